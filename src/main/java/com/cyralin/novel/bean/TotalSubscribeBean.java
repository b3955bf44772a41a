/*
 * Response wrapper extending BaseBean whose data holds three text fields, a list of chapter
 * strings and three int amounts. The accessors are plain and do no checks. The ints read 0 when
 * unset, so a zero cannot be told apart from a missing value.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订阅后返回的实体
 */

public class TotalSubscribeBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = -84539167928314981L;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String desc;
        private String payDesc;
        private String userId;
        /**
         * Null when unset, and this class does not tie its size to realSubscribeCounts.
         */
        private List<String> subscribeChapters;
        /**
         * Whole ints, unlike the String prices in FullDownLoadSubscribeChoices, so a difference
         * such as 100 - 80 = 20 needs no parsing.
         */
        private int originPrice;
        private int finalDiscountPrice;
        /**
         * An int count that stays 0 until its setter is called.
         */
        private int realSubscribeCounts;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPayDesc() {
            return payDesc;
        }

        public void setPayDesc(String payDesc) {
            this.payDesc = payDesc;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getOriginPrice() {
            return originPrice;
        }

        public void setOriginPrice(int originPrice) {
            this.originPrice = originPrice;
        }

        public int getFinalDiscountPrice() {
            return finalDiscountPrice;
        }

        public void setFinalDiscountPrice(int finalDiscountPrice) {
            this.finalDiscountPrice = finalDiscountPrice;
        }

        public int getRealSubscribeCounts() {
            return realSubscribeCounts;
        }

        public void setRealSubscribeCounts(int realSubscribeCounts) {
            this.realSubscribeCounts = realSubscribeCounts;
        }

        public List<String> getSubscribeChapters() {
            return subscribeChapters;
        }

        public void setSubscribeChapters(List<String> subscribeChapters) {
            this.subscribeChapters = subscribeChapters;
        }
    }
}
