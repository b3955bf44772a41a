package com.cyralin.mopnovel.ad.bean;

/**
 * Cached DSP ad of a reading page.
 */
public class ReadPageDspInfo {

    /**
     * The entry is only usable while chapterInfoId matches the current chapter; isDspInfoValid
     * enforces this.
     */
    public String chapterInfoId;
    public DspAdInfoBean.DataBean mDspAdInfo;
    public String pagetype;
    public String pagenum;
}
