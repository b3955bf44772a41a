/*
 * Response wrapper extending BaseBean whose data is a flat record of price strings, identifier and
 * count strings, and the boolean buyFlag. Every accessor only reads or writes its field, with no
 * parsing, defaults or checks. Every field except buyFlag is a String, so an absent value stays
 * null and callers must parse any numbers themselves.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

/**
 * 选择以前 获取到的bean
 */

public class FullDownLoadSubscribeChoices extends BaseBean implements Serializable {
    private static final long serialVersionUID = -7729967853417200533L;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Both prices stay as text. Compared as Strings they order lexically, so "9" sorts after
         * "10".
         */
        private String originalPrice;
        private String currentPrice;
        /**
         * The three virtual prices are separate fields from the two plain prices above, and
         * nothing here keeps them consistent with each other.
         */
        private String virtualOriginalPrice;
        private String virtualCurrentPrice;
        private String virtualVipDiscountPrice;
        /**
         * The only boolean field: false unless set, and read through isBuyFlag.
         */
        private boolean buyFlag;
        /**
         * A String despite its name, so any test on it compares text, not a boolean.
         */
        private String tipsFlag;
        /**
         * The identifier and descriptor fields from here to activityType are stored exactly as
         * received.
         */
        private String rowkey;
        private String bookid;
        private String isdeleted;
        private String paylevel;
        private String jsonurl;
        private String booktype;
        private String endkey;
        /**
         * realprice and suggestprice are a second pair of price strings beside originalPrice and
         * currentPrice, and this class does not relate the two pairs.
         */
        private String realprice;
        private String suggestprice;
        /**
         * score, hit and collection are Strings too, so counting or ranking by them needs parsing
         * first.
         */
        private String score;
        private String hit;
        private String collection;
        private String activityType;

        /**
         * The accessors are declared in a different order from the fields, and each one pairs with
         * the field of the same name.
         */
        public String getRowkey() {
            return rowkey;
        }

        public void setRowkey(String rowkey) {
            this.rowkey = rowkey;
        }

        public String getBookid() {
            return bookid;
        }

        public void setBookid(String bookid) {
            this.bookid = bookid;
        }

        public String getIsdeleted() {
            return isdeleted;
        }

        public void setIsdeleted(String isdeleted) {
            this.isdeleted = isdeleted;
        }

        public String getPaylevel() {
            return paylevel;
        }

        public void setPaylevel(String paylevel) {
            this.paylevel = paylevel;
        }

        public String getJsonurl() {
            return jsonurl;
        }

        public void setJsonurl(String jsonurl) {
            this.jsonurl = jsonurl;
        }

        public String getEndkey() {
            return endkey;
        }

        public void setEndkey(String endkey) {
            this.endkey = endkey;
        }

        public String getBooktype() {
            return booktype;
        }

        public void setBooktype(String booktype) {
            this.booktype = booktype;
        }

        public String getSuggestprice() {
            return suggestprice;
        }

        public void setSuggestprice(String suggestprice) {
            this.suggestprice = suggestprice;
        }

        public String getRealprice() {
            return realprice;
        }

        public void setRealprice(String realprice) {
            this.realprice = realprice;
        }



        /**
         * May return null if the field was never set, as can every String getter here.
         */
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

        /**
         * Boolean getter with the is prefix, so bean tools name this property buyFlag.
         */
        public boolean isBuyFlag() {
            return buyFlag;
        }

        public void setBuyFlag(boolean buyFlag) {
            this.buyFlag = buyFlag;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getCollection() {
            return collection;
        }

        public void setCollection(String collection) {
            this.collection = collection;
        }

        public String getHit() {
            return hit;
        }

        public void setHit(String hit) {
            this.hit = hit;
        }
    }
}
