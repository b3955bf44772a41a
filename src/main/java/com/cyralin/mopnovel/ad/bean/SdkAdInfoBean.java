/*
 * Carries one ad's content and its placement. of wraps an SDK ad, and copyAd moves content between
 * beans so a view can rebind without touching its placement.
 */
package com.cyralin.mopnovel.ad.bean;

import com.bdtt.sdk.wmsdk.TTNativeAd;

/**
 * One ad ready to show: the ad SDK's native ad (ggtype 2) or one of the server's ads (ggtype 0,
 * see {@link DspAdInfoBean.DataBean}). The ad views' queues (AdCache) hold these.
 */
public class SdkAdInfoBean extends AdBaseInfo {

    /** The book a click opens; empty when the ad opens its url (a web page). */
    public String targetBookId = "";
    /** The ad SDK's ad, for its own show and click tracking; null for the server's ads. */
    public transient TTNativeAd ttNativeAd;

    /** The ad SDK's native ad as the ad views show it: its text, and the placeholder image. */
    public static SdkAdInfoBean of(TTNativeAd ad) {
        SdkAdInfoBean info = new SdkAdInfoBean();
        info.ggtype = 2;
        info.topic = ad.getTitle();
        info.summary = ad.getDescription();
        info.ttNativeAd = ad;
        return info;
    }

    /**
     * Takes the ad's own content from another one; where it is placed (book, page) stays.
     */
    public void copyAd(SdkAdInfoBean ad) {
        // ad must not be null. The placement fields (bookid, pagetype, pagenum) are left out, and
        // ttNativeAd is shared by reference rather than duplicated.
        topic = ad.topic;
        summary = ad.summary;
        imgurl = ad.imgurl;
        logourl = ad.logourl;
        url = ad.url;
        advid = ad.advid;
        ggtype = ad.ggtype;
        isdownload = ad.isdownload;
        targetBookId = ad.targetBookId;
        ttNativeAd = ad.ttNativeAd;
    }
}
