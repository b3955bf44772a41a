/*
 * Keeps every comment and reply in one in-memory list, seeded from detail.json when the routes are
 * registered, and each publish, praise and report changes only that list. Nothing is written back,
 * so a restart brings back the seeded comments alone.
 */
package com.cyralin.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Comment calls (ui.chapter.CommentRepository): comment_list (a book's comments, or with no book a
 * comment's replies; newest first, paged by pgnum from 1), comment_detail (one comment; answers
 * success without data when there is none), comment_publish (a comment with its score, or a reply
 * to commentid, pcid being the reply answered; signed-in accounts only, 1 to 500 characters),
 * comment_operate (type praise: once per account; report: kept). Seeded from detail.json.
 */
public class CommentApi implements StubServer.Area {

    public static final int MAX_LENGTH = 500;

    /** A comment or reply; praisedBy and reportedBy hold open ids. */
    private static class Comment {
        String commentid, bookid, parentid, pcid, userid, username, headpic, content, score, cts;
        Set<String> praisedBy = new HashSet<>();
        Set<String> reportedBy = new HashSet<>();
    }

    private final List<Comment> comments = new ArrayList<>();
    private int nextId = 1001;

    @Override
    public void register(StubServer server) {
        try {
            JsonObject detail = Store.read("detail.json", JsonObject.class);
            comments.addAll(StubServer.GSON.<List<Comment>>fromJson(detail.get("comments"), new TypeToken<List<Comment>>() {}.getType()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.route("comment_list", request -> {
            String bookId = request.param("bookId", "");
            String parentId = bookId.isEmpty() ? request.param("commentid", "") : null;
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = comments.size() - 1; i >= 0; i--) {
                Comment comment = comments.get(i);
                if (parentId == null ? comment.parentid == null && comment.bookid.equals(bookId) : parentId.equals(comment.parentid)) {
                    list.add(json(comment, request.account()));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalCounts", list.size());
            data.put("entityList", StubServer.page(list, request, 1));
            return StubServer.ok(data);
        });
        server.route("comment_detail", request -> {
            Comment comment = find(request.param("commentid"));
            return StubServer.ok(comment == null ? null : json(comment, request.account()));
        });
        server.route("comment_publish", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            String content = request.param("content", "").trim();
            if (content.isEmpty() || content.length() > MAX_LENGTH) {
                return StubServer.status("1", "评论须为 1 到 " + MAX_LENGTH + " 个字");
            }
            Comment comment = new Comment();
            String parentId = request.param("commentid", "");
            if (!parentId.isEmpty()) {
                Comment parent = find(parentId);
                if (parent == null) {
                    return StubServer.status("1", "该书评已删除");
                }
                comment.parentid = parentId;
                comment.bookid = parent.bookid;
                comment.pcid = request.param("pcid", "").isEmpty() ? null : request.param("pcid");
            } else {
                comment.bookid = request.param("bookId", "");
                comment.score = request.param("score", "5");
            }
            comment.commentid = String.valueOf(nextId++);
            comment.userid = account.openId;
            comment.username = account.nick;
            comment.headpic = account.headpic;
            comment.content = content;
            comment.cts = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            comments.add(comment);
            return StubServer.ok(json(comment, account));
        });
        server.route("comment_operate", request -> {
            Store.Account account = request.account();
            if (account == null) {
                return AccountApi.loginExpired();
            }
            Comment comment = find(request.param("commentid"));
            if (comment == null) {
                return StubServer.status("1", "该书评已删除");
            }
            if ("report".equals(request.param("type"))) {
                comment.reportedBy.add(account.openId);
                return StubServer.status("0", "举报成功");
            }
            return comment.praisedBy.add(account.openId) ? StubServer.ok(null) : StubServer.status("1", "您已经赞过了");
        });
    }

    /** A book's comments, replies aside. */
    public int count(String bookId) {
        int count = 0;
        for (Comment comment : comments) {
            if (comment.parentid == null && comment.bookid.equals(bookId)) {
                count++;
            }
        }
        return count;
    }

    private Comment find(String commentId) {
        for (Comment comment : comments) {
            if (comment.commentid.equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    /** The fields the app's Comment bean reads, praiseFlag for the asking account. */
    private Map<String, Object> json(Comment comment, Store.Account account) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("commentid", comment.commentid);
        map.put("bookid", comment.bookid);
        map.put("userid", comment.userid);
        map.put("username", comment.username);
        map.put("headpic", comment.headpic);
        map.put("content", comment.content);
        map.put("score", comment.score);
        map.put("cts", comment.cts);
        Comment answered = comment.pcid == null ? null : find(comment.pcid);
        map.put("replyname", answered == null ? null : answered.username);
        int replies = 0;
        for (Comment other : comments) {
            if (comment.commentid.equals(other.parentid)) {
                replies++;
            }
        }
        map.put("replynum", replies);
        map.put("praisenum", comment.praisedBy.size());
        map.put("praiseFlag", account != null && comment.praisedBy.contains(account.openId));
        return map;
    }
}
