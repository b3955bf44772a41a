/*
 * Chooses what a native ad slot shows based on where it sits, and each loadAd first needs the view
 * to be attached. Without a page factory it requests the book detail's server ad, and showAd falls
 * back to an SDK ad when none comes. With a page factory it reads the current page, shows the
 * middle or end ad once per chapter and page, then preloads the next page's ad. The constructor
 * points the superclass's page cache at the shared AdCache map, so every reading page sees ads
 * that any of them fetched.
 */
package com.cyralin.mopnovel.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.cyralin.mopnovel.ad.bean.DspAdInfoBean;
import com.cyralin.mopnovel.ad.callback.listener.AdLoadListener;
import com.cyralin.mopnovel.ad.request.AdRequester;
import com.cyralin.mopnovel.ad.view.SimulationPageAdFrameLayout;
import com.cyralin.novel.bean.BookPageBean;
import com.cyralin.novel.data.AppSettings;

/**
 * The native ad slot the reading pages and the book detail place. On a reading page (a page
 * factory is set) it shows the chapter-middle or chapter-end ad when the page shown is such a
 * page, and asks the server ahead for the next page's; on the book detail it shows the detail's
 * ad. Nothing shows while the cloud config has these ads off.
 */
public class NativeStreamAdFrameLayout extends SimulationPageAdFrameLayout {

    /** The page whose ad shows now (chapter and page), so a page drawn again keeps its ad. */
    private String shownPage;

    public NativeStreamAdFrameLayout(Context context) {
        this(context, null);
    }

    public NativeStreamAdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dspPageCache = AdCache.pageDspAds;
        setVisibility(GONE);
    }

    /**
     * adId names the ad SDK's slot (its stand-in needs none). A slot not placed yet (the curl page
     * makes its ad before it adds it) shows nothing.
     */
    public void loadAd(String adId) {
        if (getParent() == null) {
            return;
        }
        if (pageFactory == null) {
            if (AppSettings.getInstance().isBookDetailApp()) {
                // The cast picks AdRequester's AdLoadListener constructor, so the answer comes
                // back to showAd here.
                adRequester = new AdRequester((AdLoadListener) this);
                // The two times add up to a 2500 ms limit on the whole call.
                adRequester.request("bookdetail_ad1", "1", "ABOOKDETAIL", null, false, 1000L, 1500L);
            } else {
                clearAd();
            }
            return;
        }
        BookPageBean page = pageFactory.getBookPage(pageFactory.getContentOffset());
        // Clearing shownPage on a page without an ad means a return to an ad page shows its ad
        // again.
        if (page == null || !pageFactory.isAdEnabled() || !(page.isAdPage || page.isLastAdPage)) {
            shownPage = null;
            setVisibility(GONE);
        } else if (!pageKey(page).equals(shownPage)) {
            shownPage = pageKey(page);
            // The lists are topped up before the next ad is taken from them.
            AdController.getInstance().refresh();
            // pagenum "1" marks the chapter middle and "3" the chapter end.
            if (page.isAdPage) {
                showPageAd("neiye_chapter_middle", "1", pageFactory.getBookId(), 1, false);
            } else {
                showPageAd("neiye_chapter_end", "3", pageFactory.getBookId(), 1, false);
            }
        }
        // This runs on every reading-page path, hidden or not, so the next page's ad is asked for
        // ahead of time.
        preloadAds();
    }

    private String pageKey(BookPageBean page) {
        // Example: chapter id "c7" on page 3 gives "c7/3"; a null chapter id gives "null/3".
        return getChapterInfoId() + "/" + page.currentPage;
    }

    /**
     * The book detail's slot: show says whether the book takes an ad at all (free books).
     */
    public void refreshAd(boolean show, String adId) {
        if (show) {
            loadAd(adId);
        } else {
            clearAd();
        }
    }

    public void clearAd() {
        // This is reset so the next loadAd on the same page shows an ad again.
        shownPage = null;
        clearContent();
    }

    /**
     * Without an ad of the server's, the book detail shows one of the ad SDK's.
     */
    @Override
    public void showAd(DspAdInfoBean.DataBean dataBean, String pagetype, String pagenum, String bookid, boolean isSpecialHeight) {
        // Only the book detail gets this fallback; other page types pass a null ad straight on to
        // the superclass.
        if (dataBean == null && "bookdetail_ad1".equals(pagetype)) {
            bindSdkAd(AdController.getInstance().loadSdkAd());
        }
        super.showAd(dataBean, pagetype, pagenum, bookid, isSpecialHeight);
    }
}
