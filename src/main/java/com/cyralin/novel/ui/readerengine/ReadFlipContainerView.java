/*
 * Hosts one reading page. It inflates a text view, a loading/error/pay overlay, a footer bar and a
 * native ad slot, and keeps them in step with a PageFactory. setFlipEnabled, showStatus and
 * refresh with saveProgress use the factory without a null check, so setPageFactory must come
 * first. A refresh runs updateStatusView, which picks text or overlay from the factory's state and
 * fills the footer. It then attaches the factory to an empty text view, redraws it and asks the ad
 * slot to load. The factory and pay listener are passed down to the overlay, whose clicks report
 * chapter indexes.
 */
package com.cyralin.novel.ui.readerengine;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.ad.NativeStreamAdFrameLayout;
import com.cyralin.novel.AppResourceIds;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.view.OnReadPayListener;

public class ReadFlipContainerView extends FrameLayout {

    /**
     * Draws the page text. Its content source is the page factory, attached by loadChapter or
     * reloadContent.
     */
    private ReadTextContentView readerView;

    private PageFactory pageFactory;

    /**
     * Sits over the text for the spinner, the error message or the pay panel. updateStatusView
     * decides which of these, if any, is visible.
     */
    private ReadLoadAndShowView loadShowView;

    //底部信息栏
    private RelativeLayout bottomBar;
    private ProgressBar batteryBar;
    private TextView progressText;
    private TextView timeText;

    /**
     * Kept only to forward to the overlay. This class never calls it itself.
     */
    private OnReadPayListener readPayListener;

    private NativeStreamAdFrameLayout nativeAdView;

    /**
     * Every constructor inflates the layout through initViews, so all child views exist before any
     * setter runs.
     */
    public ReadFlipContainerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ReadFlipContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadFlipContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReadFlipContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The overlay receives the listener at once. The null check guards against findViewById having
     * returned null.
     */
    public void setReadPayListener(OnReadPayListener readPayListener) {
        this.readPayListener = readPayListener;
        if (null != this.loadShowView){
            this.loadShowView.setmOnReadPayListener(this.readPayListener);
        }
    }

    public void setPageFactory(PageFactory pageFactory) {
        this.pageFactory = pageFactory;
        // The ad slot, unlike the overlay, is used without a null check, so the layout must
        // contain it.
        nativeAdView.setPageFactory(pageFactory);
        if (null != this.loadShowView){
            this.loadShowView.setmPageFactory(this.pageFactory);
        }

    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(AppResourceIds.ResLayout.base_read_text, this);

        readerView = (ReadTextContentView) findViewById(AppResourceIds.ResId.reader_view);

        loadShowView = (ReadLoadAndShowView) findViewById(AppResourceIds.ResId.readLoadShowView);

        // Colours the background from the theme at creation. applyTheme repeats this when the
        // theme changes.
        setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());

        //底部信息
        bottomBar = (RelativeLayout) findViewById(AppResourceIds.ResId.rlReadBottom);
        batteryBar = (ProgressBar) findViewById(AppResourceIds.ResId.progreeBarBattery);
        progressText = (TextView) findViewById(AppResourceIds.ResId.tvProgreeRead);
        timeText = (TextView) findViewById(AppResourceIds.ResId.tvTimeRead);
        nativeAdView = (NativeStreamAdFrameLayout) findViewById(AppResourceIds.ResId.readNativeAdView);
    }

    /**
     * Whether the page factory draws the footer under the text (the bar below then hides).
     */
    public void setFlipEnabled(boolean flipEnabled) {
        // The footer's visibility only follows this on the next updateStatusView pass.
        pageFactory.setFlipEnabled(flipEnabled);
    }

    /**
     * Shows the page factory's current page; saveProgress keeps it as the reading place.
     */
    public void refresh(boolean loading, boolean saveProgress) {
        // The page is always shown. With saveProgress, showStatus also re-checks the no-chapter
        // case and calls the factory's updateBookMap.
        loadChapter(loading);
        if (saveProgress) {
            showStatus();
        }
    }

    /**
     * Drops the page's content and takes the theme again, before the factory restyles.
     */
    public void resetPage() {
        // The theme is applied first, then the text view's source is cleared. The next loadChapter
        // re-attaches the factory whenever the text view reports empty content.
        applyTheme();
        readerView.setContentSource(null);
    }

    /**
     * The subscribe choices came (or failed): the pay panel shows the page's state again.
     */
    public void updateSubscribeState(PageFactory pageFactory, boolean loaded) {
        // Passes the factory down again to the ad slot and overlay, then re-evaluates the overlay
        // and footer as not loading.
        setPageFactory(pageFactory);
        updateStatusView(false);
    }

    public NativeStreamAdFrameLayout getReadNativeAdView() {
        return nativeAdView;
    }

    public void applyTheme() {
        setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());

        loadShowView.applyTheme();

        // The footer texts take the VIP price colour rather than the content colour.
        // postInvalidate queues a redraw so the new background shows.
        progressText.setTextColor(ReadThemeResources.chapterVipPriceColor());
        timeText.setTextColor(ReadThemeResources.chapterVipPriceColor());

        postInvalidate();
    }

    public void loadChapter(boolean loading) {
        //显示正文状态
        updateStatusView(loading);
        // The overlay state is settled first. The factory is attached only when the text view is
        // empty, so repeated calls just redraw the existing source. The ad slot is asked to load
        // on every call.
        if (readerView.isContentEmpty()) {
            //重载
            readerView.setContentSource(pageFactory);
        }

        //刷新正文
        readerView.refreshContent();
        // the chapter-middle or chapter-end ad, when the page is such a page
        nativeAdView.loadAd("5854507");
    }

    private void updateInfoBar() {
        // The bar is the footer unless the page factory draws its own under the text.
        bottomBar.setVisibility(pageFactory.isFlipEnabled() ? GONE : VISIBLE);
        // These values are read from the factory when updateStatusView runs. Nothing here
        // refreshes them on a timer.
        progressText.setText(pageFactory.getReadProgress());
        timeText.setText(pageFactory.getCurrentTime());
        batteryBar.setProgress(pageFactory.getBatteryLevel());
    }

    public void setTest(String test) {
    }

    /**
     * Acts only when the factory has no chapter. If loading has finished, it goes through
     * loadChapter(false), which also redraws the text, footer and ad. Otherwise it just hides the
     * text and swaps in the review image or the network error image, leaving the footer alone.
     * updateBookMap runs in every case, chapter or not.
     */
    public void showStatus() {
        //更新提示状态
        if (!pageFactory.hasChapter()) {
            if(pageFactory.isLoadFinished()){
                loadChapter(false);
            }else{
                //显示提示信息
                if (readerView.getVisibility() == VISIBLE) {
                    readerView.setVisibility(INVISIBLE);
                }
                if (loadShowView.getVisibility() != VISIBLE) {
                    loadShowView.setVisibility(VISIBLE);
                }
                if (pageFactory.isUnderReview()){
                    loadShowView.showError(AppResourceIds.ResDrawable.book_not_reviewed,"章节审核中...");
                }else {
                    loadShowView.showError(AppResourceIds.ResDrawable.no_novel_icon,"网络异常,点击屏幕刷新");
                }

            }
        }
        //更新bookMap
        pageFactory.updateBookMap();
    }

    /**
     * Unlike loadChapter, this attaches the factory even when the text view already has content.
     * It does not call refreshContent and always treats the page as not loading.
     */
    public void reloadContent() {
        updateStatusView(false);
        readerView.setContentSource(pageFactory);
    }

    /**
     * With no factory nothing changes, footer included. Example: a chapter that is present, not
     * under review, paid, with its data loaded and not unlocked gives visible text with the pay
     * panel on top. Once that chapter is unlocked, the text stays visible and the overlay hides.
     */
    private void updateStatusView(boolean loading) {
        if (pageFactory != null) {
            if (pageFactory.hasChapter()) {//有章节
                if (pageFactory.isUnderReview()) {//没审核
                    if (readerView.getVisibility() == VISIBLE) {
                        readerView.setVisibility(INVISIBLE);
                    }
                    if (loadShowView.getVisibility() != VISIBLE) {
                        loadShowView.setVisibility(VISIBLE);
                    }

                    loadShowView.showError(AppResourceIds.ResDrawable.book_not_reviewed,"章节审核中...");
                } else {
                    if (readerView.getVisibility() != VISIBLE) {
                        readerView.setVisibility(VISIBLE);
                    }
                    if (pageFactory.isPayChapter()){//付费章
                        //获取付费章节信息
                        ChapterRead chapterRead =     pageFactory.getChapterRead();
                        // A paid chapter whose ChapterRead is still null is treated like an
                        // unlocked one: the overlay hides and the text shows.
                        if (chapterRead != null && !pageFactory.isChapterUnlocked()) {
                            loadShowView.showPayInfo(chapterRead.getPrice(),
                                           chapterRead.getBalance(),
                                           pageFactory.getBookId());
                            loadShowView.setVisibility(VISIBLE);
                            invalidate();
                        }else{
                            loadShowView.setVisibility(INVISIBLE);
                        }
                    }else{
                        loadShowView.setVisibility(INVISIBLE);
                    }
                }
            } else {
                if (readerView.getVisibility() == VISIBLE) {
                    readerView.setVisibility(INVISIBLE);
                }
                if (loadShowView.getVisibility() != VISIBLE) {
                    loadShowView.setVisibility(VISIBLE);
                }
                if (pageFactory.isUnderReview()){
                    loadShowView.showError(AppResourceIds.ResDrawable.book_not_reviewed,"章节审核中...");
                }else{
                    // Only loadChapter's callers can pass true here. updateSubscribeState and
                    // reloadContent pass false, so a missing chapter then shows the network error
                    // rather than the spinner.
                    if (loading) {
                        loadShowView.showLoading();
                    } else {
                        loadShowView.showError(AppResourceIds.ResDrawable.no_novel_icon,"网络异常,点击屏幕刷新");
                    }
                }
            }
            // The footer is refreshed after whichever branch ran, including the no-chapter and
            // review cases.
            updateInfoBar();
        }
    }
}
