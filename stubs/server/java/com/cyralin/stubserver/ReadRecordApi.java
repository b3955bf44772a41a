package com.cyralin.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading calls (task.TaskManager, ui.presenter.RecommendPresenter): read records uploaded per
 * chapter read, listed most recent first for the history and the shelf sync (recommend_books,
 * pages counted from 1) and deleted by book id; the read time reported per book.
 */
public class ReadRecordApi implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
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
            Store.ReadRecord record = new Store.ReadRecord();
            record.bookid = book.bookid;
            record.sectionKey = key;
            record.time = System.currentTimeMillis();
            account.readRecords.remove(book.bookid);
            account.readRecords.put(book.bookid, record);
            return StubServer.ok(null);
        });
        server.route("recommend_books", request -> {
            Store.Account account = request.account();
            List<JsonObject> books = new ArrayList<>();
            if (account != null) {
                for (Store.ReadRecord record : account.readRecords.values()) {
                    Store.Book book = store.bookById.get(record.bookid);
                    JsonObject json = book.toJson();
                    json.addProperty("chapterkey", record.sectionKey);
                    json.addProperty("lastReadTitle", book.chapter(record.sectionKey).title);
                    json.addProperty("lastReadTime", record.time);
                    Store.ShelfEntry entry = account.shelfEntry(book.bookid);
                    json.addProperty("recommendtype", entry == null ? null : entry.recommendtype);
                    books.add(0, json);
                }
            }
            return StubServer.ok(StubServer.page(books, request, 1));
        });
        server.route("delete_read_records", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            for (String id : Store.split(request.param("bookIds"))) {
                account.readRecords.remove(id);
            }
            return StubServer.ok(null);
        });
        server.route("read_time_report", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            String bookId = request.param("bookId", "");
            if (!store.bookById.containsKey(bookId)) {
                return StubServer.status("1", "no such book");
            }
            long time = Math.max(0, request.intParam("readTime", 0));
            account.readTime.merge(bookId, time, Long::sum);
            return StubServer.ok(null);
        });
    }
}
