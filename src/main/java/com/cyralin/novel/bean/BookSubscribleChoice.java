/*
 * Holds one subscription choice: a product id, display and payment texts, two subscription counts,
 * an order number, a user id, a VIP ceiling and several price and discount values. Every member is
 * a plain getter or setter with no checks, so a field left unset keeps its Java default of 0, 0.0f
 * or null. No value here is computed from another. For example, finalDiscountPrice is not derived
 * from originPrice and the discounts, so whoever fills the object must keep these values
 * consistent.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class BookSubscribleChoice implements Serializable
{

    private int productId;

    private String desc;

    private String payDesc;

    /**
     * subscribeCount and realSubscribeCounts are two separate ints, and neither setter changes the
     * other.
     */
    private int subscribeCount;

    private int realSubscribeCounts;

    /**
     * discount is a float, unlike the int prices, and nothing here limits its range.
     */
    private float discount;

    private int orderNum;

    private String userId;

    private int maxVip;

    /**
     * Batch and VIP each come as an int price paired with a float discount, and each field is set
     * on its own.
     */
    private int batchDiscountPrice;
    private float batchDiscount;
    
    private int vipDiscountPrice;
    private float vipDiscount;
    /**
     * originPrice and finalDiscountPrice are set directly, with no check that one is lower than
     * the other.
     */
    private int originPrice;
    private int finalDiscountPrice;
    
    public int getProductId()
    {
        return productId;
    }

    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    public String getDesc()
    {
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public String getPayDesc()
    {
        return payDesc;
    }

    public void setPayDesc(String payDesc)
    {
        this.payDesc = payDesc;
    }

    public int getSubscribeCount()
    {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount)
    {
        this.subscribeCount = subscribeCount;
    }

    public int getRealSubscribeCounts()
    {
        return realSubscribeCounts;
    }

    public void setRealSubscribeCounts(int realSubscribeCounts)
    {
        this.realSubscribeCounts = realSubscribeCounts;
    }

    public float getDiscount()
    {
        return discount;
    }

    public void setDiscount(float discount)
    {
        this.discount = discount;
    }

    public int getOrderNum()
    {
        return orderNum;
    }

    public void setOrderNum(int orderNum)
    {
        this.orderNum = orderNum;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public int getMaxVip()
    {
        return maxVip;
    }

    public void setMaxVip(int maxVip)
    {
        this.maxVip = maxVip;
    }

    public int getBatchDiscountPrice()
    {
        return batchDiscountPrice;
    }

    public void setBatchDiscountPrice(int batchDiscountPrice)
    {
        this.batchDiscountPrice = batchDiscountPrice;
    }

    public float getBatchDiscount()
    {
        return batchDiscount;
    }

    public void setBatchDiscount(float batchDiscount)
    {
        this.batchDiscount = batchDiscount;
    }

    public int getVipDiscountPrice()
    {
        return vipDiscountPrice;
    }

    public void setVipDiscountPrice(int vipDiscountPrice)
    {
        this.vipDiscountPrice = vipDiscountPrice;
    }

    public float getVipDiscount()
    {
        return vipDiscount;
    }

    public void setVipDiscount(float vipDiscount)
    {
        this.vipDiscount = vipDiscount;
    }

    public int getOriginPrice()
    {
        return originPrice;
    }

    public void setOriginPrice(int originPrice)
    {
        this.originPrice = originPrice;
    }

    public int getFinalDiscountPrice()
    {
        return finalDiscountPrice;
    }

    public void setFinalDiscountPrice(int finalDiscountPrice)
    {
        this.finalDiscountPrice = finalDiscountPrice;
    }

}
