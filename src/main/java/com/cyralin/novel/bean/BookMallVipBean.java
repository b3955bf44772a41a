/*
 * Holder of two strings, a button title and an id; the id's accessors are spelled getCId and
 * setCId.
 */
package com.cyralin.novel.bean;

/**
 * 书城取 vip 实体
 */
public class BookMallVipBean {
    /**
     * buttonTitle : 开通VIP
     * cId : 1
     */
    private String buttonTitle;
    private String cId;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }
}
