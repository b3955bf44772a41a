/*
 * App ids read whenever the WeChat and QQ SDK objects are created.
 */
package com.cyralin.novel.share.config;

/**
 * 分享与第三方登录所用的 QQ、微信开放平台 AppID（此处为占位值：这里没有已登记的应用）
 */
public class ShareConfig {
    public static final String QQ_APP_ID = "100000000";
    public static final String WX_APP_ID = "wx0000000000000000";
}
