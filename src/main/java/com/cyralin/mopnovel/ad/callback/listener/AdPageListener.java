/*
 * Callback for ads fetched ahead of a page.
 */
package com.cyralin.mopnovel.ad.callback.listener;

import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;

/**
 * Answer of an ad request made ahead of a page (ad.request.AdRequester): the server's ad, kept for
 * the chapter that was being read when it was asked for.
 */
public interface AdPageListener {
    /**
     * chapterInfoId is the value getChapterInfoId gave when the request was sent, not when the
     * answer arrived.
     */
    void cacheDspAd(DspAdInfoBean.DataBean dataBean, String chapterInfoId, String pagetype, String pagenum);

    /** The chapter being read now. */
    String getChapterInfoId();
}
