package com.cyralin.stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reader calls (ui.chapter.ChapterRepository, ui.presenter.ChapterPresenter): chapter_content and
 * paid_chapter_content (a chapter's text; a paid chapter's text only once the account bought it,
 * alone or with the whole book, else its first paragraph, which the reader shows under the pay
 * panel, with the price and the balance; with the book's auto-subscribe on, paid_chapter_content
 * buys the chapter first when the coins suffice), and each
 * account's per-book switches: auto-subscribe (subscribe_state, add_subscribe, del_subscribe) and
 * update tips (tips_state, open_tips, close_tips).
 */
public class ReaderApi implements StubServer.Area {

    /** Account id to the book ids whose switch is on. */
    private final Map<String, Set<String>> autoSubscribe = new HashMap<>();
    private final Map<String, Set<String>> tips = new HashMap<>();

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("chapter_content", request -> content(store, request));
        server.route("paid_chapter_content", request -> content(store, request));
        server.route("subscribe_state", request -> state(request, autoSubscribe, null));
        server.route("add_subscribe", request -> state(request, autoSubscribe, true));
        server.route("del_subscribe", request -> state(request, autoSubscribe, false));
        server.route("open_tips", request -> state(request, tips, true));
        server.route("close_tips", request -> state(request, tips, false));
        server.route("tips_state", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            return StubServer.ok(Map.of("tips", books(tips, account).contains(request.param("bookId", ""))));
        });
    }

    private Object content(Store store, Request request) {
        Store.Book book = store.bookById.get(request.param("bkid", ""));
        Store.Chapter chapter = book == null ? null : book.chapter(request.param("keys", ""));
        if (chapter == null) {
            return StubServer.status("1", "no such chapter");
        }
        Store.Account account = request.account();
        if (account != null && "paid_chapter_content".equals(request.path) && "0".equals(book.booktype)
                && books(autoSubscribe, account).contains(book.bookid)) {
            PaidApi.buy(account, book, java.util.List.of(chapter), 10f);   // auto-subscribe: bought as it is fetched
        }
        return StubServer.ok(chapterData(book, chapter, account));
    }

    /** A chapter as the reader gets it (PaidApi answers a purchase with it too). */
    Map<String, Object> chapterData(Store.Book book, Store.Chapter chapter, Store.Account account) {
        boolean readable = chapter.isvip == 0 || (account != null
                && (account.bought.contains(chapter.keys) || account.bought.contains("book:" + book.bookid)));
        JsonObject bookJson = book.toJson();
        if ("1".equals(book.booktype)) {
            bookJson.addProperty("virtualCurrentPrice", String.valueOf(book.bookPrice));
            bookJson.addProperty("virtualOriginalPrice", String.valueOf(book.bookPrice));
            bookJson.addProperty("virtualVipDiscountPrice", "0");   // the whole-book pay panel's VIP line: no VIP price
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bookid", book.bookid);
        data.put("keys", chapter.keys);
        data.put("content", readable ? chapter.text : chapter.text.split("\n")[0]);
        data.put("ispay", chapter.isvip);
        data.put("have_payed", readable ? 1 : 0);
        data.put("limitFree", false);
        data.put("price", "1".equals(book.booktype) ? book.bookPrice : chapter.price);   // sold whole: a chapter costs the book
        data.put("balance", account == null ? 0 : account.coins);
        data.put("book", bookJson);
        return data;
    }

    /** Turns the account's auto-subscribe on for the book (a purchase that asked for it). */
    void autoSubscribe(Store.Account account, String bookId) {
        books(autoSubscribe, account).add(bookId);
    }

    /** on: null reads the switch, else sets it; data says the switch is (now) on, or the change took. */
    private Object state(Request request, Map<String, Set<String>> switches, Boolean on) {
        Store.Account account = request.account();
        if (account == null) {
            return AccountApi.loginExpired();
        }
        String bookId = request.param("bookId", "");
        Set<String> books = books(switches, account);
        if (on == null) {
            return StubServer.ok(books.contains(bookId));
        }
        if (on) {
            books.add(bookId);
        } else {
            books.remove(bookId);
        }
        return StubServer.ok(true);
    }

    private static Set<String> books(Map<String, Set<String>> switches, Store.Account account) {
        return switches.computeIfAbsent(account.id, id -> new HashSet<>());
    }
}
