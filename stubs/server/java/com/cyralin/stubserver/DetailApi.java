package com.cyralin.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Book detail calls (ui.chapter.BookRepository, ChapterRepository, CommentRepository): chapter_list
 * (the book with its prices and chapters, and which the account bought), activity_detail (the
 * flash sale of detail.json, whether the book is bought, the balance), recommend_like (books like
 * a book: its category first; without a book the most popular), buy_full_book (a book sold only
 * whole, at its price) and seckill_buy (a book at its flash-sale price). The book of chapter_list
 * carries its comment count (replynum). Purchases take coins
 * only: too few give status "3"; a bought book is "book:" + id in the account's bought set.
 */
public class DetailApi implements StubServer.Area {

    /** status "3": the balance is below the price. */
    public static final String LOW_BALANCE = "3";

    private final CommentApi comments;
    private Map<String, Integer> flashSales;

    /** Serves the comment calls too: a book carries its comment count. */
    public DetailApi(CommentApi comments) {
        this.comments = comments;
    }

    @Override
    public void register(StubServer server) {
        comments.register(server);
        Store store = server.store;
        try {
            JsonObject detail = Store.read("detail.json", JsonObject.class);
            flashSales = StubServer.GSON.fromJson(detail.get("flash_sales"), new com.google.gson.reflect.TypeToken<Map<String, Integer>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.route("chapter_list", request -> {
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            if (book == null) {
                return StubServer.status("1", "no such book");
            }
            Store.Account account = request.account();
            boolean wholeBought = bought(account, book);
            JsonObject data = book.toJson();
            if ("1".equals(book.booktype)) {
                data.addProperty("virtualCurrentPrice", String.valueOf(book.bookPrice));
                data.addProperty("virtualOriginalPrice", String.valueOf(book.bookPrice));
                data.addProperty("currentPrice", yuan(book.bookPrice));
                data.addProperty("originalPrice", yuan(book.bookPrice));
            }
            data.addProperty("buyFlag", wholeBought);
            data.addProperty("replynum", comments.count(book.bookid));
            List<Map<String, Object>> sections = new ArrayList<>();
            List<String> buySections = new ArrayList<>();
            for (Store.Chapter chapter : book.chapters) {
                Map<String, Object> section = new LinkedHashMap<>();
                section.put("keys", chapter.keys);
                section.put("title", chapter.title);
                section.put("isvip", chapter.isvip);
                section.put("price", chapter.price);
                section.put("status", "1");
                sections.add(section);
                if (chapter.isvip == 1 && (wholeBought || (account != null && account.bought.contains(chapter.keys)))) {
                    buySections.add(chapter.keys);
                }
            }
            Map<String, Object> answer = StubServer.ok(data);
            answer.put("sections", sections);
            answer.put("buySections", buySections);
            return answer;
        });
        server.route("activity_detail", request -> {
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            if (book == null) {
                return StubServer.status("1", "no such book");
            }
            Store.Account account = request.account();
            Map<String, Object> data = new LinkedHashMap<>();
            Integer sale = flashSales.get(book.bookid);
            if (sale != null) {
                Map<String, Object> price = new LinkedHashMap<>();
                price.put("activityType", "1");
                price.put("currentPrice", yuan(sale));
                price.put("virtualCurrentPrice", String.valueOf(sale));
                data.put("limit_special_price", price);
            }
            data.put("isbuy", bought(account, book));
            data.put("balance", account == null ? "" : String.valueOf(account.coins));
            return StubServer.ok(data);
        });
        server.route("recommend_like", request -> {
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            List<Store.Book> books = new ArrayList<>(store.books);
            books.remove(book);
            books.sort(Comparator.comparing((Store.Book other) -> book == null || !book.category.equals(other.category))
                    .thenComparing(other -> -other.hot));
            List<JsonObject> likes = new ArrayList<>();
            for (Store.Book like : books.subList(0, Math.min(6, books.size()))) {
                likes.add(like.toJson());
            }
            return StubServer.ok(likes);
        });
        server.route("buy_full_book", request -> {
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            return buy(request.account(), book, book != null && "1".equals(book.booktype) ? book.bookPrice : null);
        });
        server.route("seckill_buy", request -> {
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            return buy(request.account(), book, book == null ? null : flashSales.get(book.bookid));
        });
    }

    private static boolean bought(Store.Account account, Store.Book book) {
        return account != null && account.bought.contains("book:" + book.bookid);
    }

    private static String yuan(int coins) {
        return String.format("%d.%02d", coins / 100, coins % 100);
    }

    /** The whole book for price coins (null: not for sale so). */
    private static Object buy(Store.Account account, Store.Book book, Integer price) {
        if (account == null) {
            return AccountApi.loginExpired();
        }
        if (price == null) {
            return StubServer.status("1", "not for sale");
        }
        if (bought(account, book)) {
            return StubServer.status("1", "already bought");
        }
        if (account.coins < price) {
            return StubServer.status(LOW_BALANCE, "余额不足");
        }
        account.coins -= price;
        account.bought.add("book:" + book.bookid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", String.valueOf(account.coins));
        return StubServer.ok(data);
    }
}
