/*
 * Plain holder of one share's texts, image and two links; every alias setter forwards to its main
 * setter, so whichever call comes last sets the value.
 */
package com.cyralin.novel.share.bean;

/**
 * 一次分享的内容：标题、副标题、描述、配图和链接（url 给 QQ，altUrl 给微信）。
 * 同一项的几个名字（setType/setShareType、setContent/setText/setDescription、setQqUrl/setUrl、
 * setWxUrl/setAltUrl）设置的是同一个值。
 */
public class ShareInfo {
    /**
     * Stays 0 until set; ShareManager sends it as a string in the share report.
     */
    private int shareType;
    private String title;
    private String subTitle;
    /**
     * ShareManager uses this for the WeChat text and falls back to subTitle when it is null or
     * empty.
     */
    private String description;
    /**
     * Not read for the WeChat message, which carries no image.
     */
    private String imageUrl;
    private String url;
    /**
     * The WeChat page link; it is the only link that ShareManager's WeChat path reads.
     */
    private String altUrl;

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setType(int type) {
        setShareType(type);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        setDescription(content);
    }

    public void setText(String text) {
        setDescription(text);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setQqUrl(String qqUrl) {
        setUrl(qqUrl);
    }

    public String getAltUrl() {
        return altUrl;
    }

    public void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }

    public void setWxUrl(String wxUrl) {
        setAltUrl(wxUrl);
    }
}
