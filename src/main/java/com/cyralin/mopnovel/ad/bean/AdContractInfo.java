/*
 * Groups a DSP ad bean with its slot, page type and page number.
 */
package com.cyralin.mopnovel.ad.bean;

public class AdContractInfo {
    public String slotid;
    public String pagetype;
    public String pagenum;
    public DspAdInfoBean.DataBean dataBean;
}
