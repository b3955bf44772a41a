/*
 * Response wrapper extending BaseBean with a top-level remainTimes string beside a data list of
 * DataBean records. Each record mixes ints, Strings, one boolean and two fields typed as Object,
 * all behind plain accessors that only read or write. Unset ints read 0 and the boolean reads
 * false. Strings, Objects and the list stay null.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 请求的vip页面的bean
 */

public class VipInfoBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = -5426292042494552883L;

    /**
     * Sits outside the data list, so it holds one value per response, not one per record.
     */
    private String remainTimes;
    private List<DataBean> data;

    public String getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(String remainTimes) {
        this.remainTimes = remainTimes;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * commodityId and vipLv are ints, so 0 is also the unset value.
         */
        private int commodityId;
        private int vipLv;
        private String desc;
        /**
         * Kept as text; no parsing happens in this class.
         */
        private String discount;
        private int signTimes;
        private int amountPerD;
        /**
         * Typed as Object, so it holds whatever the deserializer built for this key. Check its
         * runtime type before casting.
         */
        private Object surplusDay;
        private int price;
        /**
         * Also typed as Object; check its runtime type before casting, as with surplusDay.
         */
        private Object yearCardVipGiftbagId;
        /**
         * receiveStatus is an int while vipStatus below is a String, so the two are compared in
         * different ways.
         */
        private int receiveStatus;
        private String vipStatus;
        private int totalProfitAmount;
        private int totalProfitDays;
        /**
         * The only boolean in the record; false unless set.
         */
        private boolean amountDayAvailable;

        public int getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(int commodityId) {
            this.commodityId = commodityId;
        }

        public int getVipLv() {
            return vipLv;
        }

        public void setVipLv(int vipLv) {
            this.vipLv = vipLv;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public int getSignTimes() {
            return signTimes;
        }

        public void setSignTimes(int signTimes) {
            this.signTimes = signTimes;
        }

        public int getAmountPerD() {
            return amountPerD;
        }

        public void setAmountPerD(int amountPerD) {
            this.amountPerD = amountPerD;
        }

        /**
         * Returns the stored Object as it is, and casting it to a type it does not hold throws
         * ClassCastException.
         */
        public Object getSurplusDay() {
            return surplusDay;
        }

        public void setSurplusDay(Object surplusDay) {
            this.surplusDay = surplusDay;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public Object getYearCardVipGiftbagId() {
            return yearCardVipGiftbagId;
        }

        public void setYearCardVipGiftbagId(Object yearCardVipGiftbagId) {
            this.yearCardVipGiftbagId = yearCardVipGiftbagId;
        }

        public int getReceiveStatus() {
            return receiveStatus;
        }

        public void setReceiveStatus(int receiveStatus) {
            this.receiveStatus = receiveStatus;
        }

        public String getVipStatus() {
            return vipStatus;
        }

        public void setVipStatus(String vipStatus) {
            this.vipStatus = vipStatus;
        }

        public int getTotalProfitAmount() {
            return totalProfitAmount;
        }

        public void setTotalProfitAmount(int totalProfitAmount) {
            this.totalProfitAmount = totalProfitAmount;
        }

        public int getTotalProfitDays() {
            return totalProfitDays;
        }

        public void setTotalProfitDays(int totalProfitDays) {
            this.totalProfitDays = totalProfitDays;
        }

        /**
         * The is prefix makes the bean property name amountDayAvailable.
         */
        public boolean isAmountDayAvailable() {
            return amountDayAvailable;
        }

        public void setAmountDayAvailable(boolean amountDayAvailable) {
            this.amountDayAvailable = amountDayAvailable;
        }

    }
}
