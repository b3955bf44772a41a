/*
 * The server's answer for one slot. Its success flag comes from BaseBean, and data may be null,
 * which AdRequester treats as no ads.
 */
package com.cyralin.mopnovel.ad.bean;

import com.cyralin.novel.bean.BaseBean;

import java.util.List;

/**
 * The server's own ad list (DSP) for one ad slot.
 */
public class DspAdInfoBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One of the server's ads: its id (advid), text, image, logo, and its target (url, or
     * targetBookId).
     */
    public static class DataBean extends SdkAdInfoBean {
        public String getAdv_id() {
            return advid;
        }
    }
}
