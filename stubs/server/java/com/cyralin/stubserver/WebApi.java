package com.cyralin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's web pages (BookWebActivity, TaskWebActivity, MarketWebActivity, the store tab's
 * MpNovelView) as small HTML pages that call the app's JS bridge (window.mopnovel, WebJsBridge),
 * and the WeChat H5 order. The store lists the data set's books of a channel ("channel" male,
 * girl or free; none: all), most read first. Recharge and VIP pages never charge, and a WeChat
 * order can't be paid here: its pay page needs the WeChat app.
 */
public class WebApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("book_store", request -> storePage(store, request));
        server.route("task_center", request -> taskPage(store));
        server.route("recharge", request -> page("充值",
                "<p>6元 = 600书币</p><p>30元 = 3000书币</p><p>本地版本不能付款。</p>"));
        for (String path : new String[]{"vip_page", "vip_activity", "my_vip", "vip_zone"}) {
            server.route(path, request -> page("VIP会员",
                    "<p>会员免费读全站VIP书籍。</p><p>本地版本不能付款。</p>"));
        }
        server.route("agreement", request -> page("用户协议", "<p>使用本应用即表示同意本协议。</p>"));
        server.route("share_novel", request -> page("分享小说", "<p>把喜欢的书分享给好友。</p>"));
        server.route("campaign", request -> page("读书活动", "<p>本周读书活动：分享得书币。</p>"
                + "<script>function goShare(){mopnovel.share('2',JSON.stringify({title:'读书活动',"
                + "subTitle:'分享得书币',text:'来一起读书',imageUrl:'',shareId:'campaign',urlModel:{qq:'"
                + request.baseUrl() + "campaign',wx:'" + request.baseUrl() + "campaign'}}));}"
                + "function turnCard(id){}</script>"));
        server.route("wx_order", request -> {
            if (request.account() == null) {
                return AccountApi.loginExpired();
            }
            Map<String, Object> resp = new LinkedHashMap<>();
            resp.put("mwebUrl", "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx"
                    + System.nanoTime() + "&commodity=" + request.param("commodityId", ""));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("resp", resp);
            return StubServer.ok(data);
        });
    }

    /** The recommend page (no channel) groups the books by category, each with a "more" link. */
    private static StubServer.Html storePage(Store store, Request request) {
        String channel = request.param("channel", "");
        Map<String, StringBuilder> sections = new LinkedHashMap<>();
        List<Store.Book> books = new ArrayList<>(store.books);
        books.sort((a, b) -> b.hot - a.hot);
        for (Store.Book book : books) {
            if (channel.isEmpty() || ("male".equals(channel) && "1".equals(book.gender))
                    || ("girl".equals(channel) && "2".equals(book.gender))
                    || ("free".equals(channel) && "2".equals(book.booktype))) {
                sections.computeIfAbsent(channel.isEmpty() ? book.category : "", key -> new StringBuilder())
                        .append("<li id='book").append(book.bookid).append("' onclick=\"mopnovel.openBookDetail('")
                        .append(book.bookname).append("','").append(book.bookid)
                        .append("','','{&quot;urlfrom&quot;:&quot;shucheng&quot;,&quot;bookid&quot;:&quot;")
                        .append(book.bookid).append("&quot;}')\">").append(book.bookname).append(" · ")
                        .append(book.author).append(" · ").append(book.category).append("</li>");
            }
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, StringBuilder> section : sections.entrySet()) {
            if (!section.getKey().isEmpty()) {
                body.append("<h4>").append(section.getKey()).append(" <span onclick=\"mopnovel.openPage(")
                        .append("'{&quot;pageName&quot;:&quot;more&quot;,&quot;title&quot;:&quot;")
                        .append(section.getKey()).append("&quot;}')\">更多</span></h4>");
            }
            body.append("<ul>").append(section.getValue()).append("</ul>");
        }
        if (channel.isEmpty()) {
            body.append("<p onclick=\"mopnovel.openPage('{&quot;pageName&quot;:&quot;activityV2&quot;,&quot;url&quot;:&quot;")
                    .append(request.baseUrl()).append("campaign&quot;,&quot;title&quot;:&quot;读书活动&quot;}')\">读书活动</p>");
        }
        return page("书城", body.toString());
    }

    private static StubServer.Html taskPage(Store store) {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonElement element : store.config("tasks").getAsJsonArray()) {
            JsonObject task = element.getAsJsonObject();
            body.append("<li onclick=\"mopnovel.doTask('").append(task.get("code").getAsInt()).append("')\">")
                    .append(task.get("name").getAsString()).append(" +").append(task.get("reward").getAsInt())
                    .append("书币</li>");
        }
        return page("签到和任务", body.append("</ul>").toString());
    }

    private static StubServer.Html page(String title, String body) {
        return new StubServer.Html("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }
}
