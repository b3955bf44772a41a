/*
 * The single hook an ad view uses to report that a server ad was shown.
 */
package com.cyralin.mopnovel.ad.callback.listener;

/**
 * An ad view that reports when its ad is shown (BaseAdFragment's exposure reports).
 */
public interface AdShowListener {
    void reportDspExposure(String pagetype, String pagenum, String bookid);
}
