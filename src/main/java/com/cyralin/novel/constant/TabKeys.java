/*
 * Each tab key is an address built by appending a channel query to BOOK_STORE, whose own address
 * carries no query.
 */
package com.cyralin.novel.constant;

import com.cyralin.novel.config.ApiUrls;

/**
 * 书城频道：每个 tab 的 key 即服务器书城该频道网页的地址（推荐即书城首页）
 */
public class TabKeys {
    public static final String RECOMMEND = ApiUrls.BOOK_STORE;
    public static final String MALE = ApiUrls.BOOK_STORE + "?channel=male";
    public static final String GIRL = ApiUrls.BOOK_STORE + "?channel=girl";
    public static final String FREE = ApiUrls.BOOK_STORE + "?channel=free";
}
