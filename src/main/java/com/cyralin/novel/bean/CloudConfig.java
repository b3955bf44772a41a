/*
 * Gathers app-wide config in one object: an iOS in-review version string, three share beans, a
 * BookMallVipBean alert and a hide-task status string, each with a plain getter and setter.
 */
package com.cyralin.novel.bean;

public class CloudConfig {
    private String iosInreviewVersion;
    private BookShareBean shareBookUrl;
    private AppWapShareBean shareFlopH5;
    private AppShareBean shareApp;
    private BookMallVipBean bookMallVipAlert;
    private String hideTaskStatus;

    public BookMallVipBean getBookMallVipAlert() {
        return bookMallVipAlert;
    }

    public void setBookMallVipAlert(BookMallVipBean bookMallVipAlert) {
        this.bookMallVipAlert = bookMallVipAlert;
    }

    public String getIosInreviewVersion() {
        return iosInreviewVersion;
    }

    public void setIosInreviewVersion(String iosInreviewVersion) {
        this.iosInreviewVersion = iosInreviewVersion;
    }

    /**
     * The Bookshare accessors read and write shareBookUrl, which holds a BookShareBean rather than
     * a string.
     */
    public BookShareBean getBookshare() {
        return shareBookUrl;
    }

    public void setBookshare(BookShareBean bookshare) {
        this.shareBookUrl = bookshare;
    }

    /**
     * The Appwapshare accessors map to shareFlopH5, and the Appshare accessors to shareApp, so
     * field names differ from accessor names.
     */
    public AppWapShareBean getAppwapshare() {
        return shareFlopH5;
    }

    public void setAppwapshare(AppWapShareBean appwapshare) {
        this.shareFlopH5 = appwapshare;
    }

    public AppShareBean getAppshare() {
        return shareApp;
    }

    public void setAppshare(AppShareBean appshare) {
        this.shareApp = appshare;
    }

    public String getHideTaskStatus() {
        return hideTaskStatus;
    }

    public void setHideTaskStatus(String hideTaskStatus) {
        this.hideTaskStatus = hideTaskStatus;
    }
}
