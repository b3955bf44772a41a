/*
 * A single shared instance gates the reading page's ads on the cloud settings and keeps AdCache
 * stocked. Views call onAdDone or onAdShown after showing an ad, and both simply run refresh.
 * refresh puts one ad into each empty SDK list. When the bottom banner's server list is empty, it
 * also asks the server for that slot, with this object as the page listener that receives the
 * first ad.
 */
package com.cyralin.mopnovel.ad;

import com.bdtt.sdk.wmsdk.TTNativeAd;
import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.bean.SdkAdInfoBean;
import com.cyralin.mopnovel.ad.callback.listener.AdPageListener;
import com.cyralin.mopnovel.ad.request.AdRequester;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.util.ScreenUtils;

import java.util.List;

/**
 * Whether the reader's ads are on (the cloud config), and the ads waiting in AdCache: after an ad
 * is taken it fills the emptied lists again, from the ad SDK and, for the bottom banner, from the
 * server's ad list.
 */
public class AdController implements AdPageListener {
    private static final AdController instance = new AdController();

    public static AdController getInstance() {
        return instance;
    }

    /**
     * The reading page's ads (chapter middle and end, book end): the cloud config's chapter ad
     * switch.
     */
    public boolean isAdEnabled() {
        return AppSettings.getInstance().isChapterTailApp();
    }

    /**
     * The height a reading page keeps free under its text for an ad (0 while the ads are off): the
     * ad's image (half its width, the screen's less 28dp), its two text rows, and the space to the
     * page's footer.
     */
    public int getPageAdRoom() {
        // Example: on a 1080 px wide screen where 28 dp is 84 px and 110 dp is 330 px, the room is
        // (1080 - 84) / 2 + 330 = 828 px.
        return isAdEnabled() ? (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPxInt(28)) / 2 + ScreenUtils.dpToPxInt(110) : 0;
    }

    /** A page ad was shown from the lists. */
    public void onAdDone() {
        refresh();
    }

    /** The book-end ad was shown. */
    public void onAdShown() {
        refresh();
    }

    /**
     * Fills the emptied lists of the places that are on: each of the ad SDK's with one of its ads,
     * the bottom banner's with the server's ads of its slot.
     */
    public void refresh() {
        if (isAdEnabled()) {
            fill(AdCache.chapterMiddleSdkAds);
            fill(AdCache.chapterEndSdkAds);
            fill(AdCache.bookEndSdkAds);
        }
        // The bottom banner has its own switch, so its lists are filled even while the chapter ads
        // are off.
        if (AppSettings.getInstance().isChapterBottomApp()) {
            fill(AdCache.backupAdList);
            // A refresh made before an earlier answer arrives sends another request, because the
            // list is still empty, and each answer adds its ads.
            if (AdCache.bottomAdList.isEmpty()) {
                new AdRequester(this).request("neiyechapterbottom", "1", "ACHAPTERBOTTOM", null);
            }
        }
    }

    /**
     * One of the ad SDK's native ads (the SDK hands its ads at once).
     */
    public SdkAdInfoBean loadSdkAd() {
        return SdkAdInfoBean.of(new TTNativeAd());
    }

    private void fill(List<SdkAdInfoBean> list) {
        // Only an empty list gets an ad, so after fill each list holds at least one.
        if (list.isEmpty()) {
            list.add(loadSdkAd());
        }
    }

    /** The bottom banner's slot answered: its first ad joins the list (AdRequester adds the rest). */
    @Override
    public void cacheDspAd(DspAdInfoBean.DataBean dataBean, String chapterInfoId, String pagetype, String pagenum) {
        // pagetype, pagenum and chapterInfoId are not kept; the banner's list holds the bare ad.
        AdCache.bottomAdList.add(dataBean);
    }

    @Override
    public String getChapterInfoId() {
        // The banner's ads belong to no chapter, so AdRequester captures null here and passes it
        // on to cacheDspAd.
        return null;
    }
}
