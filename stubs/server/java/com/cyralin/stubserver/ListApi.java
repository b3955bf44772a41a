package com.cyralin.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Search and book lists (ui.presenter.SearchPresenter, ui.presenter.BookListPresenter):
 * search_book finds a keyword's words in titles, authors and tags (a title counts most) and pages
 * the matches by a cursor (stkey, lastcol: where the last page ended) or else by pgnum from 0;
 * search_suggest is its first novelnum matches; hot_search the book each configured hot search
 * word finds first. tag_books: the books of a tag or category, sort 2 most popular, 32 finished
 * only, 8 newest first; recommend_more: the books of the tag or category a list title names (all
 * books when it names none), most popular first. Both page by pgnum from 1.
 */
public class ListApi implements StubServer.Area {

    private static final int SORT_FINISHED = 32, SORT_NEWEST = 8;

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        server.route("search_book", request -> {
            String keyword = request.param("keywords", "").trim();
            List<Store.Book> found = search(store, keyword);
            int size = Math.max(1, request.intParam("novelnum", 20));
            int from = request.intParam("pgnum", 0) * size;
            if (keyword.equals(request.param("stkey")) && request.intParam("lastcol", -1) >= 0) {
                from = request.intParam("lastcol", 0);
            }
            List<Object> page = json(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
            Map<String, Object> answer = StubServer.ok(page);
            answer.put("novelsize", found.size());
            answer.put("splitwordsarr", String.join(",", words(keyword)));
            answer.put("stkey", keyword);
            answer.put("lastcol", String.valueOf(from + page.size()));
            return answer;
        });
        server.route("search_suggest", request -> {
            List<Store.Book> found = search(store, request.param("keywords", "").trim());
            return StubServer.ok(json(found.subList(0, Math.min(found.size(), Math.max(1, request.intParam("novelnum", 10))))));
        });
        server.route("hot_search", request -> {
            Map<String, Map<String, String>> hot = new LinkedHashMap<>();
            for (JsonElement word : store.config("hot_searches").getAsJsonArray()) {
                List<Store.Book> found = search(store, word.getAsString());
                if (!found.isEmpty() && !hot.containsKey(found.get(0).bookid)) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("bookId", found.get(0).bookid);
                    item.put("bookName", found.get(0).bookname);
                    hot.put(found.get(0).bookid, item);
                }
            }
            return new ArrayList<>(hot.values());
        });
        server.route("tag_books", request -> {
            int sort = request.intParam("sort", 2);
            List<Store.Book> books = new ArrayList<>();
            for (Store.Book book : ofTag(store, request.param("tag", ""))) {
                if (sort != SORT_FINISHED || "1".equals(book.bookstatus)) {
                    books.add(book);
                }
            }
            if (sort == SORT_NEWEST) {
                books.sort(Comparator.comparing((Store.Book book) -> book.cts).reversed());
            }
            return StubServer.ok(json(StubServer.page(books, request, 1)));
        });
        server.route("recommend_more", request -> {
            List<Store.Book> books = ofTag(store, request.param("title", ""));
            return StubServer.ok(json(StubServer.page(books.isEmpty() ? byHot(store.books) : books, request, 1)));
        });
    }

    /** The books with a tag or category named so, most popular first. */
    private static List<Store.Book> ofTag(Store store, String tag) {
        List<Store.Book> books = new ArrayList<>();
        for (Store.Book book : store.books) {
            if (tag.equals(book.category) || Store.split(book.tag).contains(tag)) {
                books.add(book);
            }
        }
        return byHot(books);
    }

    /** Matches by score (3 a word in the title, 2 in the author, 1 in a tag), then popularity. */
    private static List<Store.Book> search(Store store, String keyword) {
        Map<Store.Book, Integer> scores = new LinkedHashMap<>();
        for (Store.Book book : byHot(store.books)) {
            int score = 0;
            for (String word : words(keyword)) {
                score += (book.bookname.contains(word) ? 3 : 0) + (book.author.contains(word) ? 2 : 0)
                        + (book.tag != null && book.tag.contains(word) ? 1 : 0);
            }
            if (score > 0) {
                scores.put(book, score);
            }
        }
        List<Store.Book> found = new ArrayList<>(scores.keySet());
        found.sort(Comparator.comparing(scores::get).reversed());
        return found;
    }

    private static List<String> words(String keyword) {
        List<String> words = new ArrayList<>(Arrays.asList(keyword.trim().split("\\s+")));
        words.remove("");
        return words;
    }

    private static List<Store.Book> byHot(List<Store.Book> books) {
        List<Store.Book> sorted = new ArrayList<>(books);
        sorted.sort(Comparator.comparingInt((Store.Book book) -> book.hot).reversed());
        return sorted;
    }

    private static List<Object> json(List<Store.Book> books) {
        List<Object> list = new ArrayList<>();
        for (Store.Book book : books) {
            list.add(book.toJson());
        }
        return list;
    }
}
