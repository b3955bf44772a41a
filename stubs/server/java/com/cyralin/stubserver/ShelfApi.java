package com.cyralin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shelf calls (data.RecommendBookSync, ui.presenter.RecommendPresenter/RecommendPresenter2,
 * task.TaskManager): the account's shelf on the server, one list that collection_update adds to
 * and removes from and that each chapter read (read_record_upload) adds to or moves up with its
 * read position; recommend_books lists it most recent first (the shelf sync and the reading
 * history), delete_read_records removes from it. shelf_recommend: books for an empty shelf.
 */
public class ShelfApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("collection_update", request -> update(store, request));
        server.route("recommend_books", request -> {
            Store.Account account = request.account();
            List<JsonObject> books = new ArrayList<>();
            if (account != null) {
                for (Store.ShelfEntry entry : account.shelf.values()) {
                    Store.Book book = store.bookById.get(entry.bookid);
                    JsonObject json = book.toJson();
                    json.addProperty("recommendtype", entry.recommendtype);
                    // when it came on the shelf or was last read: the shelf sorts by it
                    json.addProperty("recentReadingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(entry.time)));
                    if (entry.sectionKey != null) {
                        // a record's endkey is the chapter last read: the app opens the book there
                        json.addProperty("endkey", entry.sectionKey);
                        json.addProperty("chapterkey", entry.sectionKey);
                        json.addProperty("lastReadTitle", book.chapter(entry.sectionKey).title);
                        json.addProperty("lastReadTime", entry.readTime);
                    }
                    books.add(0, json);
                }
            }
            return StubServer.ok(StubServer.page(books, request, 1));
        });
        server.route("read_record_upload", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            Store.Book book = store.bookById.get(request.param("bookId", ""));
            String key = request.param("sectionKey", "");
            if (book == null || book.chapter(key) == null) {
                return StubServer.status("1", "no such chapter");
            }
            Store.ShelfEntry entry = account.touch(book.bookid);
            entry.sectionKey = key;
            entry.readTime = entry.time;
            return StubServer.ok(null);
        });
        server.route("delete_read_records", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            for (String id : Store.split(request.param("bookIds"))) {
                account.shelf.remove(id);
            }
            return StubServer.ok(null);
        });
        server.route("shelf_recommend", request -> {
            Store.Account account = request.account();
            String gender = account == null ? "1" : account.sex;
            JsonObject byGender = store.config("shelf_recommend").getAsJsonObject();
            List<JsonObject> books = new ArrayList<>();
            for (JsonElement id : byGender.getAsJsonArray(byGender.has(gender) ? gender : "1")) {
                JsonObject book = store.bookById.get(id.getAsString()).toJson();
                book.addProperty("daodu", true);
                books.add(book);
            }
            return StubServer.ok(books);
        });
    }

    /**
     * ibids: ids to add (recommendtype, or recommendtypes by position, "null" for none); dbids:
     * ids to remove. backhaul is the shelf's new version; insert says every id to add is now on it.
     */
    private Object update(Store store, Request request) {
        Store.Account account = request.account();
        if (account == null) {
            return AccountApi.loginExpired();
        }
        List<String> adds = Store.split(request.param("ibids"));
        List<String> types = Store.split(request.param("recommendtypes", request.param("recommendtype")));
        boolean insert = !adds.isEmpty();
        for (int i = 0; i < adds.size(); i++) {
            String id = adds.get(i);
            if (!store.bookById.containsKey(id)) {
                insert = false;
            } else if (!account.shelf.containsKey(id)) {
                String type = i < types.size() ? types.get(i) : null;
                account.touch(id).recommendtype = "null".equals(type) ? null : type;
            }
        }
        for (String id : Store.split(request.param("dbids"))) {
            account.shelf.remove(id);
        }
        account.shelfVersion++;
        Map<String, Object> answer = StubServer.ok(null);
        answer.put("backhaul", String.valueOf(account.shelfVersion));
        answer.put("insert", insert);
        return answer;
    }
}
