package com.cyralin.mopnovel.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.ui.readerengine.PageFactory;

/**
 * A native ad slot (book detail, chapter end). It shows only while the cloud config turns that
 * ad on (the reading page shows its chapter-end slot itself); it holds no ad of its own yet (the
 * ad SDK fills it).
 */
public class NativeStreamAdFrameLayout extends FrameLayout {

    private String adId;
    private PageFactory pageFactory;

    public NativeStreamAdFrameLayout(Context context) {
        this(context, null);
    }

    public NativeStreamAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void loadAd(String adId) {
        this.adId = adId;
    }

    /**
     * The book detail's slot: show says whether the book takes an ad at all (free books).
     */
    public void refreshAd(boolean show, String adId) {
        this.adId = adId;
        setVisibility(show && AppSettings.getInstance().isBookDetailApp() ? VISIBLE : GONE);
    }

    public void clearAd() {
        adId = null;
        setVisibility(GONE);
    }

    public void setIBackgroundColor(int backgroundColor) {
        setBackgroundColor(backgroundColor);
    }

    /**
     * The reading page whose end this ad sits at.
     */
    public void setPageFactory(PageFactory pageFactory) {
        this.pageFactory = pageFactory;
    }
}
