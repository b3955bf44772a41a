/*
 * Holds one chapter's text together with its pricing and payment flags. The two int flags have
 * boolean views that treat only the value 1 as true, so 0, 2 or any other number reads as false.
 * Price, balance and the VIP fields are settable, while id, key, content and limitFree have
 * getters only.
 */
package com.cyralin.novel.model;

import com.cyralin.novel.bean.BookDetailBean;

import java.io.Serializable;

/**
 * A chapter's text with its price and pay state (ispay 1 = paid chapter, have_payed 1 = bought).
 */
public class ChapterRead implements Serializable {
    private String bookid;
    private String keys;
    private String content;
    private int ispay;
    private int have_payed;
    private boolean limitFree;
    private int price;
    private int balance;
    /**
     * vipPrice and vipDiscount are separate fields: a price as a number and a discount kept as
     * text.
     */
    private int vipPrice;
    private String vipDiscount;
    /**
     * Because the class is Serializable, serialization writes the book too; Java throws
     * NotSerializableException if a non-null book is not Serializable.
     */
    private BookDetailBean book;

    public String getBookid() {
        return bookid;
    }

    public String getKeys() {
        return keys;
    }

    public String getContent() {
        return content;
    }

    public boolean isPay() {
        return ispay == 1;
    }

    public int getIspay() {
        return ispay;
    }

    public void setIspay(int ispay) {
        this.ispay = ispay;
    }

    public boolean havePayed() {
        return have_payed == 1;
    }

    public int getHave_payed() {
        return have_payed;
    }

    public void setHave_payed(int have_payed) {
        this.have_payed = have_payed;
    }

    public boolean isLimitFree() {
        return limitFree;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(int vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(String vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public BookDetailBean getBook() {
        return book;
    }

    public void setBook(BookDetailBean book) {
        this.book = book;
    }
}
