/*
 * Serializable holder of public fields that callers fill in directly, all strings except
 * needPayLog; isoutlink and ispush start as "0".
 */
package com.cyralin.novel.bean;

import java.io.Serializable;

public class ActiveLogInfo implements Serializable {
    /**
     * Matches the ispush code "1", so comparing ispush with this constant tests for that case.
     */
    public static final String TYPE_IS_PUSH="1";
    public static final String NEED_UP = "0";
    public String level1;
    public String level2;
    public String level3;
    public String level4;
    public String level5;
    public String level6;
    public String isoutlink = "0";
    public String recommendtype;
    public String bookid;
    public String ispush = "0";//0 本地预取/无推送 1 全量推送 2 频道推送
    public String type;
    public String recommendurl;
    public String urlfrom;
    public String urlto;
    public String pushData;
    public String pgnum;
    public String batcheid;
    public String pgsize;
    public String batcheidx;
    public String sectionid;
    public String ishot;
    public String touming;
    public String hTag;     // title of the list page that was opened
    public String traceNum;
    public String payType;
    public boolean needPayLog;
    public String signAgainTime;//补签天数

}
