/*
 * Carries the details of a download ad, such as report urls, ad id, page number and flags, as one
 * serializable object whose values are all strings. Most fields are private with a getter and a
 * setter each. gg_url, gg_id and pagetype are public and also have accessors.
 */
package com.cyralin.mopnovel.ad.bean;

import java.io.Serializable;

public class AdDownloadInfoBean implements Serializable {
    /**
     * A fixed version id keeps objects serialized by one build readable by another while the
     * fields stay compatible; changing it makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 2138071233952799292L;
    private String bookid;
    private String topic;
    /**
     * Flags such as isdownload, isclientreport and isretreatad are strings here, not ints, so an
     * unset flag is null rather than zero and any check on it compares text.
     */
    private String isdownload;
    private String isclientreport;
    private String isretreatad;
    private String pgnum;
    private String reqtype;
    private String adv_id;
    private String reporturl;
    private String reporturlapi;
    private String gdturl;
    private String gdtDownLoadurl;

    public String getGg_url() {
        return gg_url;
    }

    public void setGg_url(String gg_url) {
        this.gg_url = gg_url;
    }

    public String getGg_id() {
        return gg_id;
    }

    public void setGg_id(String gg_id) {
        this.gg_id = gg_id;
    }

    /**
     * These fields are public and also have accessors, so a direct write and setGg_url or setGg_id
     * change the same value.
     */
    public String gg_url;
    public String gg_id;

    public String getPagetype() {
        return pagetype;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public String pagetype;

    public String getIsretreatad() {
        return isretreatad;
    }

    public void setIsretreatad(String isretreatad) {
        this.isretreatad = isretreatad;
    }


    public String getGdtDownLoadurl() {
        return gdtDownLoadurl;
    }

    public void setGdtDownLoadurl(String gdtDownLoadurl) {
        this.gdtDownLoadurl = gdtDownLoadurl;
    }


    /**
     * Static, so it is called on the class and returns the same constant for every instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


    public String getReporturlapi() {
        return reporturlapi;
    }

    public void setReporturlapi(String reporturlapi) {
        this.reporturlapi = reporturlapi;
    }

    public String getReporturl() {
        return reporturl;
    }

    public void setReporturl(String reporturl) {
        this.reporturl = reporturl;
    }


    public String getGdturl() {
        return gdturl;
    }

    public void setGdturl(String gdturl) {
        this.gdturl = gdturl;
    }


    public String getAdv_id() {
        return adv_id;
    }

    public void setAdv_id(String adv_id) {
        this.adv_id = adv_id;
    }

    public String getReqtype() {
        return reqtype;
    }

    public void setReqtype(String reqtype) {
        this.reqtype = reqtype;
    }


    public String getPgnum() {
        return pgnum;
    }

    public void setPgnum(String pgnum) {
        this.pgnum = pgnum;
    }


    public String getIsclientreport() {
        return isclientreport;
    }

    public void setIsclientreport(String isclientreport) {
        this.isclientreport = isclientreport;
    }


    public String getIsdownload() {
        return isdownload;
    }

    public void setIsdownload(String isdownload) {
        this.isdownload = isdownload;
    }


    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }


    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
