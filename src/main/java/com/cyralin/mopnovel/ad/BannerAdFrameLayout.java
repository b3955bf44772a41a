/*
 * The bottom banner view, built on the page-bottom ad view. It is hidden when created and at once
 * asks AdController to stock the ad lists. Each refreshAd records the book and then loads the ad
 * for the given chapter.
 */
package com.cyralin.mopnovel.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.cyralin.mopnovel.ad.view.ReadPageBottomSuspensionAdFragment;

/**
 * The reader's bottom banner ad: hidden until the reader's chapter changes with the cloud config's
 * bottom ad on; then it shows an ad and the next one every 30 s.
 */
public class BannerAdFrameLayout extends ReadPageBottomSuspensionAdFragment {

    public BannerAdFrameLayout(Context context) {
        this(context, null);
    }

    public BannerAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        // the server's ads for the banner are asked for now, so the first one can be among them
        AdController.getInstance().refresh();
    }

    /**
     * The ad SDK's slot (its stand-in needs none).
     */
    public void setAdId(String adId) {
    }

    public void setIBackgroundColor(int backgroundColor) {
        setBackgroundColor(backgroundColor);
    }

    /**
     * The book read and its chapter now: shows the next ad.
     */
    public void refreshAd(String bookId, String chapterId) {
        // bookId is stored before loadAd runs, so loadAd already sees the new book.
        this.bookId = bookId;
        loadAd(chapterId);
    }
}
