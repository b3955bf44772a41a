/*
 * Callback for a request made while a view waits to show an ad.
 */
package com.cyralin.mopnovel.ad.callback.listener;

import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;

/**
 * Answer of an ad request that shows its ad at once (ad.request.AdRequester): the server's ad, or
 * null when it has none, for the view to show another.
 */
public interface AdLoadListener {
    /**
     * isSpecialHeight receives the request's isClose flag unchanged.
     */
    void showAd(DspAdInfoBean.DataBean dataBean, String pagetype, String pagenum, String bookid, boolean isSpecialHeight);
}
