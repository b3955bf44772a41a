/*
 * Serializable so that a message can travel in Intent extras, as NotificationHelper does with the
 * "content_click" extra. Only subTitle, createTime and status have setters. The first two let
 * NotificationHelper build a message from plain text, and status lets a message be marked as read.
 */
package com.cyralin.mopnovel.message.bean;

import java.io.Serializable;

/**
 * 一条消息（通知或消息），列表、推送和详情共用。
 * A message opens a book's detail when it names a book, a web page when it names a url, and its
 * own detail page otherwise.
 */
public class UserMessageInfo implements Serializable {
    /**
     * Fixed so that a message serialized into an Intent or a saved object still reads back after
     * the class changes, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1111111111111931L;
    private int index;
    private int msgType;
    private String title;
    private String subTitle;
    private String senderName;
    private String senderImg;
    private long createTime;
    /** 1 已读，0 未读 */
    private int status;
    private String bookId;
    private String url;

    public int getIndex() {
        return index;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public String getUrl() {
        return url;
    }
}
