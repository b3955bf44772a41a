package com.cyralin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shelf calls (data.RecommendBookSync, ui.presenter.RecommendPresenter2): the account's shelf on
 * the server, changed by collection_update and listed by recommend_book_list, and the books
 * recommended for an empty shelf (shelf_recommend, by the account's channel).
 */
public class ShelfApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("collection_update", request -> update(store, request));
        server.route("recommend_book_list", request -> {
            Store.Account account = request.account();
            List<JsonObject> books = new ArrayList<>();
            if (account != null) {
                for (Store.ShelfEntry entry : account.shelf) {
                    JsonObject book = store.bookById.get(entry.bookid).toJson();
                    book.addProperty("recommendtype", entry.recommendtype);
                    books.add(book);
                }
            }
            return StubServer.ok(StubServer.page(books, request, 0));
        });
        server.route("shelf_recommend", request -> {
            Store.Account account = request.account();
            String gender = account == null ? "1" : account.sex;
            JsonObject byGender = store.config("shelf_recommend").getAsJsonObject();
            List<JsonObject> books = new ArrayList<>();
            for (JsonElement id : byGender.getAsJsonArray(byGender.has(gender) ? gender : "1")) {
                JsonObject book = store.bookById.get(id.getAsString()).toJson();
                book.addProperty("recommendtype", "shelf_recommend");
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
            } else if (account.shelfEntry(id) == null) {
                Store.ShelfEntry entry = new Store.ShelfEntry();
                entry.bookid = id;
                String type = i < types.size() ? types.get(i) : null;
                entry.recommendtype = "null".equals(type) ? null : type;
                entry.time = System.currentTimeMillis();
                account.shelf.add(0, entry);
            }
        }
        for (String id : Store.split(request.param("dbids"))) {
            account.shelf.remove(account.shelfEntry(id));
        }
        account.shelfVersion++;
        Map<String, Object> answer = StubServer.ok(null);
        answer.put("backhaul", String.valueOf(account.shelfVersion));
        answer.put("insert", insert);
        return answer;
    }
}
