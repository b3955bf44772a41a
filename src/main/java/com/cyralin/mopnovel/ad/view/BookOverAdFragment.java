/*
 * Shows the book end ad and reuses the reading-page ad view to do it. On a first refresh with ads
 * enabled it starts a new request for the book end slot instead of reading the per-chapter cache.
 * Otherwise the inherited showAd renders a queued or local ad, and each showAd call here also
 * reports the show to AdController.
 */
package com.cyralin.mopnovel.ad.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyralin.mopnovel.ad.AdController;
import com.cyralin.mopnovel.ad.callback.listener.AdLoadListener;
import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.request.AdRequester;

/**
 * Ad view shown on the book end page.
 */
public class BookOverAdFragment extends ReadPageAdFrameLayout {

    public BookOverAdFragment(@NonNull Context context) {
        super(context);
    }

    public BookOverAdFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookOverAdFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showPageAd(String pagetype,String pagenum,String bookid,int refreshTime,boolean isClose) {
        normalLayout.setVisibility(View.VISIBLE);
        // Cleared so that a late cacheDspAd from an earlier preload is ignored while this page is
        // shown.
        dspLoaded = false;
        if (refreshTime == 1 && AdController.getInstance().isAdEnabled()) {

            adRequester = new AdRequester((AdLoadListener) this);
            // getAdWidth sizes the pair "bookend" and "1" as a banner half as high as it is wide.
            // This path does not call showAd itself.
            adRequester.request("bookend", "1", "ABOOKEND", bookid, isClose, 1000L, 1500L);

        } else {
            showAd(null,pagetype, pagenum, bookid, false);
        }
    }

    @Override
    public void showAd(DspAdInfoBean.DataBean dataBean,String pagetype,String pagenum, String bookid,boolean isSpecialHeight) {
        super.showAd(dataBean,pagetype, pagenum, bookid,isSpecialHeight);

        //notify the controller that an ad was shown
        AdController.getInstance().onAdShown();
    }


}
