/*
 * Describes one chapter entry with its title, key, status, price-related ints and purchase flags,
 * and is Serializable with a fixed serialVersionUID.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class Chapters implements Serializable {
    public static final long serialVersionUID = 121215554849825L;
    private int isvip;
    private String title;
    private String keys;
    private String status;
    private boolean isBuy;
    private int price;
    private int have_payed;
    private int balance;
    private boolean userHasBuy;//用户是否购买

    public boolean isUserHasBuy() {
        return userHasBuy;
    }

    public void setUserHasBuy(boolean userHasBuy) {
        this.userHasBuy = userHasBuy;
    }

    /**
     * The key is stored in the field keys but read and written as Rowkey.
     */
    public String getRowkey() {
        return keys;
    }

    public void setRowkey(String keys) {
        this.keys = keys;
    }

    public String getTitle() {
        // Never returns null: a missing title comes back as an empty string.
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    //1 代表vip 2 代表部分vip付费 0 代表免费
    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public boolean isVip() {
        // True only when isvip is 1. The ternary reduces to isvip == 1, so a value of 2 or 0 gives
        // false.
        return isvip == 1 ? isvip == 1 : false;
    }

    /**
     * Uses the same test as isVip, so the two always agree.
     */
    public boolean isPay() {
        return isvip == 1 ? isvip == 1 : false;
    }
}
