/*
 * A comment or reply as sent by the server. Its identity, author and text fields are read-only,
 * while praisenum and praiseFlag have setters so that a like can be updated in place.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * One comment on a book, or one reply to a comment (then replyname names the user replied to).
 */
public class Comment implements Serializable {
    /**
     * Declared explicitly, so Java serialization does not compute one from the class's shape.
     */
    public static final long serialVersionUID = 412121021650L;
    private String commentid;
    private String bookid;
    private String userid;
    private String username;
    private String headpic;
    private String content;
    /**
     * score and cts are kept as the strings sent, not parsed.
     */
    private String score;
    private String cts;
    private String replyname;
    private int replynum;
    private int praisenum;
    private boolean praiseFlag;

    public String getCommentid() {
        return commentid;
    }

    public String getBookid() {
        return bookid;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getContent() {
        return content;
    }

    public String getScore() {
        return score;
    }

    public String getCts() {
        return cts;
    }

    public String getReplyname() {
        return replyname;
    }

    public int getReplynum() {
        return replynum;
    }

    public int getPraisenum() {
        return praisenum;
    }

    /**
     * Nothing here ties this count to praiseFlag; each setter changes only its own field.
     */
    public void setPraisenum(int praisenum) {
        this.praisenum = praisenum;
    }

    public boolean isPraiseFlag() {
        return praiseFlag;
    }

    public void setPraiseFlag(boolean praiseFlag) {
        this.praiseFlag = praiseFlag;
    }
}
