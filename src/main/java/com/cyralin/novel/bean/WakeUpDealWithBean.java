/*
 * Serializable carrier for a pending open action: openType selects the target, and bookId, object
 * and jsonLogParam supply its data. OPEN_TYPE_SAVE_KEY is a fixed string key for storing it.
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class WakeUpDealWithBean implements Serializable {
    private static final long serialVersionUID = 111189511333331111L;
    public static final String OPEN_TYPE_SAVE_KEY = "wake_save";
    /**
     * 打开书籍详情
     */
    public static final int  TYPE_OPEN_BOOK_DETAIL=0;

    /**
     * 打开推送详情
     */
    public static final int  TYPE_OPEN_PUSH_DETAIL=1;
    /**
     *    打开类型
     */
    public   int   openType=-1;
    /**
     *   传对象
     */
    public   Object  object;
    /**
     *   传则bookid
     */
    public   String  bookId;
    /**
     *   知道则添加相应日志
     */
    public   ActiveLogInfo  jsonLogParam;

}
