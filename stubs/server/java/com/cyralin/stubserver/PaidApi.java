package com.cyralin.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paid reading (ui.chapter.ChapterRepository, ui.presenter.DownloadPresenter): subscribe_choices
 * (the products of a chapter: 1001 this chapter, 1002 and 1003 the next 3 and 5, 1004 the rest,
 * with their batch discount and, for a VIP account, 20% off on top), subscribe_chapter (buys a
 * product's chapters that are paid and not bought yet, with coins only; autoSubscribe=1 turns the
 * book's auto-subscribe on), chapter_download (a chapter's text for offline reading, AES/ECB with
 * PKCS5 padding under a key sent with it, Base64; a paid chapter not bought is bought on the way
 * at its download row's discount) and download_discount (those discounts), cache_finish_report.
 * Chapters bought are chapter keys in the account's bought set; a book sold whole (booktype "1")
 * is bought whole ("book:" + id, as DetailApi's buy_full_book does) by any of its chapters.
 */
public class PaidApi implements StubServer.Area {

    /** Chapters in products 1001-1003 (1004 is the rest). */
    private static final int[] BATCH = {1, 3, 5};
    /** Batch discounts (of 10) of products 1001-1004 and download rows 1001-1003. */
    private static final float[] DISCOUNT = {10f, 9.5f, 9f, 8.5f};
    private static final String[] DESC = {"本章", "后3章", "后5章", "后续全部"};

    private final ReaderApi reader;

    /** Turns on the reader's auto-subscribe switch when a purchase asks for it. */
    public PaidApi(ReaderApi reader) {
        this.reader = reader;
    }

    @Override
    public void register(StubServer server) {
        reader.register(server);
        Store store = server.store;
        server.route("subscribe_choices", request -> {
            Store.Chapter chapter = chapter(store, request.param("sectionKey", ""));
            if (chapter == null) {
                return StubServer.status("1", "no such chapter");
            }
            Store.Account account = request.account();
            List<Map<String, Object>> choices = new ArrayList<>();
            for (int product = 1001; product <= 1004; product++) {
                List<Store.Chapter> chapters = product(store, chapter, product);
                int origin = price(account, chapters);
                int batch = (int) (origin * DISCOUNT[product - 1001] / 10f);
                int vip = account != null && account.vipLv > 0 ? batch - (int) (batch * 0.8f) : 0;
                Map<String, Object> choice = new LinkedHashMap<>();
                choice.put("productId", product);
                choice.put("desc", DESC[product - 1001]);
                choice.put("subscribeCount", chapters.size());
                choice.put("realSubscribeCounts", unbought(account, chapters).size());
                choice.put("discount", DISCOUNT[product - 1001] / 10f);
                choice.put("originPrice", origin);
                choice.put("batchDiscount", DISCOUNT[product - 1001]);
                choice.put("batchDiscountPrice", origin - batch);
                choice.put("vipDiscount", vip > 0 ? 8f : 10f);
                choice.put("vipDiscountPrice", vip);
                choice.put("finalDiscountPrice", batch - vip);
                choices.add(choice);
            }
            return StubServer.ok(choices);
        });
        server.route("subscribe_chapter", request -> {
            Store.Account account = request.account();
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            Store.Chapter chapter = book == null ? null : book.chapter(request.param("sectionKey", ""));
            int product = request.intParam("productId", 1001);
            if (account == null) {
                return AccountApi.loginExpired();
            }
            if (chapter == null || product < 1001 || product > 1004) {
                return StubServer.status("1", "no such chapter");
            }
            Object refused = buy(account, book, product(store, chapter, product), DISCOUNT[product - 1001]);
            if (refused != null) {
                return refused;
            }
            if ("1".equals(request.param("autoSubscribe"))) {
                reader.autoSubscribe(account, book.bookid);
            }
            return StubServer.ok(reader.chapterData(book, chapter, account));
        });
        server.route("download_discount", request -> {
            Map<String, String> discounts = new LinkedHashMap<>();
            for (int row = 1001; row <= 1003; row++) {
                discounts.put(String.valueOf(row), String.valueOf(DISCOUNT[row - 1000]));
            }
            return StubServer.ok(discounts);
        });
        server.route("chapter_download", request -> {
            Store.Account account = request.account();
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            Store.Chapter chapter = book == null ? null : book.chapter(request.param("sectionKey", ""));
            if (chapter == null) {
                return StubServer.status("1", "no such chapter");
            }
            int row = request.intParam("type", 1004);
            if (chapter.isvip == 1 && account == null) {
                return AccountApi.loginExpired();
            }
            if (chapter.isvip == 1) {
                Object refused = buy(account, book, List.of(chapter), row >= 1001 && row <= 1003 ? DISCOUNT[row - 1000] : 10f);
                if (refused != null) {
                    return refused;
                }
            }
            String key = Store.newToken().substring(0, 16);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bookid", book.bookid);
            data.put("keys", chapter.keys);
            data.put("privatekey", key);
            data.put("chaptercontent", encrypt(key, chapter.text));
            return StubServer.ok(data);
        });
        server.route("cache_finish_report", request -> {
            Store.Report report = new Store.Report();
            report.path = request.path;
            report.params = request.params;
            report.time = System.currentTimeMillis();
            store.reports.add(report);
            return StubServer.ok(null);
        });
    }

    /** A chapter by its key, in whichever book holds it. */
    private static Store.Chapter chapter(Store store, String key) {
        for (Store.Book book : store.books) {
            Store.Chapter chapter = book.chapter(key);
            if (chapter != null) {
                return chapter;
            }
        }
        return null;
    }

    /** The chapters a product covers, from this chapter on. */
    private static List<Store.Chapter> product(Store store, Store.Chapter from, int product) {
        List<Store.Chapter> all = store.bookById.get(from.bookid).chapters;
        int count = product == 1004 ? all.size() : BATCH[product - 1001];
        return all.subList(from.index - 1, Math.min(all.size(), from.index - 1 + count));
    }

    private static List<Store.Chapter> unbought(Store.Account account, List<Store.Chapter> chapters) {
        List<Store.Chapter> left = new ArrayList<>();
        for (Store.Chapter chapter : chapters) {
            if (chapter.isvip == 1 && (account == null || !account.bought.contains(chapter.keys)
                    && !account.bought.contains("book:" + chapter.bookid))) {
                left.add(chapter);
            }
        }
        return left;
    }

    private static int price(Store.Account account, List<Store.Chapter> chapters) {
        int price = 0;
        for (Store.Chapter chapter : chapters) {
            price += unbought(account, List.of(chapter)).isEmpty() ? 0 : chapter.price;
        }
        return price;
    }

    /**
     * Buys the chapters not bought yet at a batch discount (of 10), 20% less for a VIP (coins
     * rounded down); a chapter of a book sold whole (booktype "1") costs the whole book. Null when
     * done (nothing to pay is done too), else the refusal: too few coins give status "3".
     */
    static Object buy(Store.Account account, Store.Book book, List<Store.Chapter> chapters, float discount) {
        List<Store.Chapter> left = unbought(account, chapters);
        if (left.isEmpty()) {
            return null;
        }
        boolean whole = "1".equals(book.booktype);
        int price = whole ? book.bookPrice : (int) (price(account, left) * discount / 10f);
        price -= !whole && account.vipLv > 0 ? price - (int) (price * 0.8f) : 0;
        if (account.coins < price) {
            return StubServer.status(DetailApi.LOW_BALANCE, "余额不足");
        }
        account.coins -= price;
        for (Store.Chapter chapter : left) {
            account.bought.add(whole ? "book:" + book.bookid : chapter.keys);
        }
        return null;
    }

    /** The protocol of chapter_download: Base64 of AES/ECB/PKCS5Padding under the key's UTF-8 bytes. */
    static String encrypt(String key, String text) throws Exception {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }
}
