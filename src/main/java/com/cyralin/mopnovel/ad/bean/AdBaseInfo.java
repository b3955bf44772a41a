package com.cyralin.mopnovel.ad.bean;

import java.util.List;

/**
 * Basic ad info.
 */
public class AdBaseInfo {

    /**
     * Every string field starts as "" rather than null, so text views and URL checks can read an
     * unset field without a null test.
     */
    public String topic = "";//主题
    public String summary = "";//summary

    public String imgurl = "";//main image url

    public String logourl = "";//logo url
    public String url = "";//landing page url
    public String gdturl = "";
    public String advid = "";//ad id
    /**
     * -1 means no source has been set yet; neither 2 nor 4 matches it.
     */
    public int ggtype = -1;//ad source type, 2 is a TT SDK ad, 4 a local ad
    public int isclientreport = 0;
    public int isdownload = 0;//1 means a download ad
    public String reporturl = "";
    public String reporturlapi = "";
    public String downloadurl = "";//app download url
    /**
     * Width and height form a ratio, not pixels. The defaults give 1:2 until a source sets real
     * values.
     */
    public int imgWidth = 1;//image width ratio
    public int imgHeight = 2;//image height ratio
    public String bookid;
    public String pagenum;
    public String pagetype;
    /**
     * The four report lists stay null until filled, so callers must null-check before iterating.
     */
    public List<String> clickrep = null;//click report urls
    public List<String> showrep = null;//show report urls
    public List<String> inviewrep = null;//in-view report urls
    public List<String> downloadrep = null;//download report urls
}
