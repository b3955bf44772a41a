/*
 * Book detail record that adds pricing, VIP and purchase fields to BaseBook, each kept as given,
 * plus two derived answers. getImgjs turns a JSON list of image entries into the first entry's
 * URL, and isFreeBook reads booktype.
 */
package com.cyralin.novel.bean;

import android.text.TextUtils;

import com.cyralin.novel.util.JsonUtils;

import java.util.List;

public class BookDetailBean extends BaseBook {
    private String realprice;
    private String tipsFlag;
    private String activityType;
    private int maxVip;
    /**
     * All money and coin amounts are strings; nothing here parses or checks them.
     */
    private String originalPrice; // "new BigDecimal("0.00"), //元
    private String currentPrice; // "new BigDecimal("0.00"), //元
    private String vipDiscount; // "new BigDecimal("0.00"), //折扣率： 100:不增加,80：8折
    private String virtualOriginalPrice; // "new BigDecimal("0.00"), //金币
    private String virtualCurrentPrice; // "new BigDecimal("0.00"), //金币
    private String virtualVipDiscountPrice; // "new BigDecimal("0.00") //折扣计算后金额
    private boolean buyFlag;
    private String booktype;
    private String keyWords;

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getBooktype() {
        return booktype;
    }

    public void setBooktype(String booktype) {
        this.booktype = booktype;
    }

    public String getRealprice() {
        return realprice;
    }

    public void setRealprice(String realprice) {
        this.realprice = realprice;
    }

    public String getTipsFlag() {
        return tipsFlag;
    }

    public void setTipsFlag(String tipsFlag) {
        this.tipsFlag = tipsFlag;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public int getMaxVip() {
        return maxVip;
    }

    public void setMaxVip(int maxVip) {
        this.maxVip = maxVip;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getVipDiscount() {
        return vipDiscount;
    }

    public void setVipDiscount(String vipDiscount) {
        this.vipDiscount = vipDiscount;
    }

    public String getVirtualOriginalPrice() {
        return virtualOriginalPrice;
    }

    public void setVirtualOriginalPrice(String virtualOriginalPrice) {
        this.virtualOriginalPrice = virtualOriginalPrice;
    }

    public String getVirtualCurrentPrice() {
        return virtualCurrentPrice;
    }

    public void setVirtualCurrentPrice(String virtualCurrentPrice) {
        this.virtualCurrentPrice = virtualCurrentPrice;
    }

    public String getVirtualVipDiscountPrice() {
        return virtualVipDiscountPrice;
    }

    public void setVirtualVipDiscountPrice(String virtualVipDiscountPrice) {
        this.virtualVipDiscountPrice = virtualVipDiscountPrice;
    }

    public boolean isBuyFlag() {
        return buyFlag;
    }

    public void setBuyFlag(boolean buyFlag) {
        this.buyFlag = buyFlag;
    }
    private String imgjs;

    public String getImgjs() {
        // When imgjs is non-empty and valid JSON, it is parsed as a list of ImgjsBean and replaced
        // by the first element's URL; otherwise it is returned as stored. The result is written
        // back into the field, so later calls return that URL. An empty or unparsed list leaves
        // the field as it was, and a null URL on the first element makes the field null.
        if (!TextUtils.isEmpty(imgjs) && JsonUtils.isValidJson(imgjs)) {
            List list = JsonUtils.fromJsonList(imgjs, ImgjsBean.class);
            if (list != null && list.size() > 0) {
                imgjs = ((ImgjsBean) list.get(0)).getUrl();
            }
        }
        return imgjs;
    }

    public void setImgjs(String imgjs) {
        this.imgjs = imgjs;
    }

    /**
     * True only when booktype is exactly "2"; a null booktype gives false.
     */
    public boolean isFreeBook() {
        return "2".equals(booktype);
    }
}
