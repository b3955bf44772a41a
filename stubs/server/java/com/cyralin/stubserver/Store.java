package com.cyralin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stub server's in-memory state: books with their chapters, the configs, accounts with their
 * shelves, read records and task rewards, and the reports that arrived. Loaded at start from the
 * JSON files in stubs/server/data (on the class path under stubserver/); nothing is written back.
 * The server serialises all access on this object.
 */
public class Store {

    public final List<Book> books = new ArrayList<>();
    public final Map<String, Book> bookById = new LinkedHashMap<>();
    /** config.json: cloud, hide-task and float configs, tasks, hot searches, categories, ... */
    public JsonObject config;
    public final List<Account> accounts = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** SMS codes sent (LoginApi), by phone number. */
    public final Map<String, LoginApi.SmsCode> smsCodes = new HashMap<>();
    /** messages.json: the notices and messages each new account finds in its inbox. */
    public List<Message> messages = new ArrayList<>();
    private int nextAccountId = 10001;

    /** A book as the app's book beans read it, plus the server's own fields. */
    public static class Book {
        public String bookid, bookname, author, authordesc, desc, tag, imgjs, cts;
        /** "0" serialising, "1" finished. */
        public String bookstatus;
        /** "0" paid by chapter, "1" sold only whole, "2" free. */
        public String booktype;
        public String isgrounding = "1";
        /** Server-only: "1" male, "2" female channel; the category name; popularity. */
        public String gender, category;
        public int hot;
        /** Server-only: coins for the whole book (booktype "1"), chapters free, coins per paid chapter. */
        public int bookPrice, freeChapters, chapterPrice;
        /** Worked out from the chapters at load. */
        public String chapternum, endkey, words, lettercount, latestSectionTitle, latestSectionRow, latestSectionDate;
        public transient List<Chapter> chapters = new ArrayList<>();

        public JsonObject toJson() {
            return StubServer.GSON.toJsonTree(this).getAsJsonObject();
        }

        public Chapter chapter(String key) {
            for (Chapter chapter : chapters) {
                if (chapter.keys.equals(key)) {
                    return chapter;
                }
            }
            return null;
        }
    }

    /** A chapter as the app's Chapters bean reads it; its text stays out of lists. */
    public static class Chapter {
        public String keys, title;
        /** 1 when the chapter must be bought. */
        public int isvip, price;
        public int index;
        public transient String bookid, text;
    }

    /** An account: sign-in is a stand-in, so an open id is all it takes. */
    public static class Account {
        public String id, openId, nick, userName, mobile, headpic, birthday, vipEndtime;
        public String sex = "1";
        public int vipLv, coins, loginCount;
        public String token;
        /** The shelf on the server by book id, least recently added or read first. */
        public LinkedHashMap<String, ShelfEntry> shelf = new LinkedHashMap<>();
        public int shelfVersion;
        /** Reported read time per book id. */
        public Map<String, Long> readTime = new HashMap<>();
        /** Task code to the time it was last completed. */
        public Map<Integer, Long> tasksDone = new HashMap<>();
        /** Bought chapter keys and whole books ("book:" + id); billing never adds coins. */
        public Set<String> bought = new HashSet<>();
        /** Profile (user centre): city and reading tags; bound sign-in platforms (weixin, tencent, weibo). */
        public String provinceCode, provinceName, cityCode, cityName, userTag;
        public Set<String> boundPlatforms = new HashSet<>();
        /** Invites (InviteApi): the inviter's account id (its invite code) and when it was bound. */
        public String parentId;
        public long parentTime;
        /** The inbox (message centre), newest last; status 1 once read. */
        public List<Message> messages = new ArrayList<>();

        /** The fields MpAccountInfo reads; the token only where the app takes it (login). */
        public Map<String, Object> toJson(boolean withToken) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", id);
            map.put("users_id", id);
            map.put("plantforms_id", "1");
            map.put("openId", openId);
            map.put("nick", nick);
            // an account that never set a user name goes by its nickname (the avatar upload sends it)
            map.put("userName", userName != null ? userName : nick);
            map.put("mobile", mobile);
            // "1" on the account's first login: the app then asks a new user for its interests
            map.put("isReg", loginCount <= 1 ? "1" : "0");
            map.put("sex", sex);
            map.put("headpic", headpic);
            map.put("birthday", birthday);
            map.put("account_status", "1");
            map.put("login_count", loginCount);
            map.put("balance", String.valueOf(coins));
            map.put("booller_android", String.valueOf(coins));
            map.put("vipLv", vipLv);
            map.put("vip_endtime", vipEndtime);
            map.put("provinceCode", provinceCode);
            map.put("provinceName", provinceName);
            map.put("cityCode", cityCode);
            map.put("cityName", cityName);
            map.put("userTag", userTag);
            int unread = 0;
            long latest = 0;
            for (Message message : messages) {
                if (message.status == 0) {
                    unread++;
                    latest = Math.max(latest, message.createTime);
                }
            }
            map.put("unreadCount", Map.of("cnt", unread, "latest_ts", latest));
            if (withToken) {
                map.put("token", token);
            }
            return map;
        }

        /** The book's entry, moved to the most recent end (made when missing). */
        public ShelfEntry touch(String bookid) {
            ShelfEntry entry = shelf.remove(bookid);
            if (entry == null) {
                entry = new ShelfEntry();
                entry.bookid = bookid;
            }
            entry.time = System.currentTimeMillis();
            shelf.put(bookid, entry);
            return entry;
        }
    }

    /** A message as the app's UserMessageInfo reads it; msgType tells notices from messages. */
    public static class Message implements Cloneable {
        public int index, msgType, status;
        public String title, subTitle, senderName, senderImg, bookId, url;
        public long createTime;

        public Message copy() {
            try {
                return (Message) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A book on an account's shelf; sectionKey and readTime once a chapter was read. */
    public static class ShelfEntry {
        public String bookid, recommendtype, sectionKey;
        public long time, readTime;
    }

    /** A report the app sent: its params, and its body as text (un-gzipped). */
    public static class Report {
        public String path, body;
        public Map<String, String> params;
        public long time;
    }

    private static class ChapterText {
        String title, text;
    }

    public static Store load() throws IOException {
        Store store = new Store();
        store.config = read("config.json", JsonObject.class);
        List<Book> books = read("books.json", new TypeToken<List<Book>>() {}.getType());
        Map<String, List<ChapterText>> texts = read("chapters.json", new TypeToken<Map<String, List<ChapterText>>>() {}.getType());
        for (Book book : books) {
            book.chapters = new ArrayList<>();
            int words = 0;
            List<ChapterText> list = texts.get(book.bookid);
            for (int i = 0; i < list.size(); i++) {
                Chapter chapter = new Chapter();
                chapter.bookid = book.bookid;
                chapter.index = i + 1;
                chapter.keys = String.valueOf(Integer.parseInt(book.bookid) * 1000 + i + 1);
                chapter.title = list.get(i).title;
                chapter.text = list.get(i).text;
                boolean paid = !"2".equals(book.booktype) && i >= book.freeChapters;
                chapter.isvip = paid ? 1 : 0;
                chapter.price = paid && "0".equals(book.booktype) ? book.chapterPrice : 0;
                words += chapter.text.length();
                book.chapters.add(chapter);
            }
            Chapter last = book.chapters.get(book.chapters.size() - 1);
            book.chapternum = String.valueOf(book.chapters.size());
            book.endkey = last.keys;
            book.latestSectionTitle = last.title;
            book.latestSectionRow = last.keys;
            book.latestSectionDate = book.cts;
            book.words = book.lettercount = String.valueOf(words);
            store.books.add(book);
            store.bookById.put(book.bookid, book);
        }
        store.messages = read("messages.json", new TypeToken<List<Message>>() {}.getType());
        List<Account> seeded = read("accounts.json", new TypeToken<List<Account>>() {}.getType());
        for (Account account : seeded) {
            store.addAccount(account);
        }
        return store;
    }

    static <T> T read(String name, java.lang.reflect.Type type) throws IOException {
        InputStream in = Store.class.getResourceAsStream("/stubserver/" + name);
        if (in == null) {
            throw new IOException("stub server data missing: stubserver/" + name);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return StubServer.GSON.fromJson(reader, type);
        }
    }

    public JsonElement config(String name) {
        return config.get(name).deepCopy();
    }

    public Account addAccount(Account account) {
        account.id = String.valueOf(nextAccountId++);
        for (Message message : messages) {
            account.messages.add(message.copy());
        }
        accounts.add(account);
        return account;
    }

    public Account accountByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account account : accounts) {
            if (token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public Account findAccount(String openId) {
        for (Account account : accounts) {
            if (account.openId.equals(openId)) {
                return account;
            }
        }
        return null;
    }

    public Account accountByOpenId(String openId) {
        Account account = findAccount(openId);
        if (account == null) {
            throw new IllegalArgumentException("no account with open id " + openId);
        }
        return account;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isToday(long time) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()).equals(LocalDate.now());
    }

    /** Comma list to items, dropping blanks. */
    public static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }
}
