/*
 * Serializable record of one activity: a type code and four prices, a real-money pair and a coin
 * pair, each kept as a plain string with no parsing here.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class ActivityDetial implements Serializable{
    public static final long serialVersionUID = 412121021644L;
    /**
     * ActivityDetiaData compares this with "1" and "2" to decide which offer to show.
     */
    private String activityType;
    /**
     * Prices are kept as text, so a null or non-numeric value passes unchanged to whatever code
     * parses it.
     */
    private String originalPrice; // "new BigDecimal("0.00")", //元
    private String currentPrice; // "new BigDecimal("0.00")", //元
    private String virtualOriginalPrice; // "new BigDecimal("0.00")", //金币
    private String virtualCurrentPrice; // "new BigDecimal("0.00")" //金币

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
}
