package com.cyralin.mopnovel.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyralin.novel.data.AppSettings;

/**
 * The reader's banner ad slot at the chapter bottom. It shows only while the cloud config turns
 * the chapter-bottom ad on; it holds no ad of its own yet (the ad SDK fills it).
 */
public class BannerAdFrameLayout extends FrameLayout {

    private String adId;

    public BannerAdFrameLayout(Context context) {
        this(context, null);
    }

    public BannerAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshAd();
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setIBackgroundColor(int backgroundColor) {
        setBackgroundColor(backgroundColor);
    }

    public void refreshAd() {
        setVisibility(AppSettings.getInstance().isChapterBottomApp() ? VISIBLE : GONE);
    }
}
