/*
 * Serializable payload holding two activity price records, a bought flag and a balance string. Its
 * checks pick, from each record's activityType, which offer should be shown.
 */
package com.cyralin.novel.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ActivityDetiaData implements Serializable{
    /**
     * Fixed so that serialized instances keep the same version id even after recompiling.
     */
    public static final long serialVersionUID = 412121021640L;
    private ActivityDetial limit_free_price; //免费活动
    private ActivityDetial limit_special_price;//秒杀活动
    private boolean isbuy;
    private String  balance; //余额

    public ActivityDetial getLimit_free_price() {
        return limit_free_price;
    }

    public ActivityDetial getLimit_special_price() {
        return limit_special_price;
    }

    public void setLimit_special_price(ActivityDetial limit_special_price) {
        this.limit_special_price = limit_special_price;
    }

    public boolean isIsbuy() {
        return isbuy;
    }

    public void setIsbuy(boolean isbuy) {
        this.isbuy = isbuy;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    private boolean isShow;

    /**
     * True only when the special-price record exists and its activityType is "1", ignoring case.
     * For "2" isNeedFullBuyShow answers instead, so these two checks never both hold.
     */
    public boolean isNeedSecKillShow(){
        if (null != limit_special_price && !TextUtils.isEmpty(limit_special_price.getActivityType())
                && "1".equalsIgnoreCase(limit_special_price.getActivityType())) {
            return true;
        }
        return false;
    }

    /** The free activity makes the book free for VIP accounts (activityType "1"). */
    public boolean isNeedVipFreeShow() {
        // The exact match also gives false when the record or its activityType is null.
        return null != limit_free_price && "1".equals(limit_free_price.getActivityType());
    }

    /** The book is sold whole (a special price of activityType "2"). */
    public boolean isNeedFullBuyShow() {
        return null != limit_special_price && "2".equals(limit_special_price.getActivityType());
    }

}
