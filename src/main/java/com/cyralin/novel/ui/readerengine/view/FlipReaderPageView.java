/*
 * Hosts a page-flipping reader made of three stacked children: a PageView drawn by a
 * ReadPageDrawer animator over a PageFactory2 engine, a ReadLoadAndShowView overlay for loading,
 * review, locked and subscription states, and a native ad frame placed under the last line of a
 * chapter. drawPage must run first, because it opens the chapter at the saved position, builds the
 * children once and sets hasInitialized, and touches are ignored until then. Touches go to the
 * animator, whose turn callbacks hide the ad before a turn and re-evaluate overlay and ad
 * afterwards. refreshPageContent and updateReadState walk the same decision tree over chapter
 * state; only updateReadState also decides which view the engine keeps as its overlay.
 */
package com.cyralin.novel.ui.readerengine.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.NativeStreamAdFrameLayout;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookSubcribleChoicesBean;
import com.cyralin.novel.bean.BookSubscribleChoice;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.ui.avtivity.BookOverActivity;
import com.cyralin.novel.ui.chapter.AutoBuyManager;
import com.cyralin.novel.ui.readerengine.PageFactory2;
import com.cyralin.novel.ui.readerengine.ReadPageDrawer;
import com.cyralin.novel.ui.readerengine.ReaderPageView;
import com.cyralin.novel.view.BookStatus;
import com.cyralin.novel.view.OnReadStateChangeListener;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

public class FlipReaderPageView extends ReaderPageView {

    private PageView pageView;
    private ReadLoadAndShowView loadView;
    private NativeStreamAdFrameLayout adView;
    /**
     * Set by a down that arrives while no animation runs and cleared when an animation is running;
     * an up or cancel without it is handled as a new down.
     */
    private boolean touchDown = false;
    /**
     * Becomes true at the end of a successful drawPage; until then onTouchEvent returns false
     * without touching pageView.
     */
    private boolean hasInitialized = false;
    /**
     * The product id whose cached subscription choice decides whether the choice list still has to
     * be fetched; it is the first of the ids 1001 to 1004 prefetched after a paid chapter.
     */
    private String productId = "1001";
    /**
     * Holds isLoadSubscrible from the last refresh that requested the choice list, so
     * onSubscribleChoicesLoaded knows whether to hide the content and install the overlay.
     */
    private boolean loadFlag = true;
    /**
     * True from onTurnStart until the end of onTurnEnd, so an ad shown at the end of a turn is
     * only repositioned, not loaded again.
     */
    private boolean flipping = false;

    /**
     * Engine and animator are built here, but pageView, loadView and adView are created lazily in
     * drawPage.
     */
    public FlipReaderPageView(Context context, String bookId, List<Chapters> chapters, OnReadStateChangeListener mOnReadListener) {
        super(context, bookId, chapters, mOnReadListener);
        pageEngine = new PageFactory2(context, bookId, chapters);
        pageEngine.setReadStateListener(mOnReadListener);
        pageAnimator = new ReadPageDrawer(pageEngine, mOnReadListener, screenWidth, screenHeight, this, this);
    }

    @Override
    public void drawPage(int pos, int chapterId, boolean isPreChpaterLast) {
        try {
            // Clears animator state left from the previous chapter before a new one is opened.
            pageAnimator.reset();
            // The saved array holds the chapter at index 0 and a two-part position inside it at
            // indexes 1 and 2.
            int[] lines = ReadPreferences.getInstance().getChapterPosition(bookId);
            int preStatus;
            // A chapterId of -1 resumes the saved chapter at its saved position. Otherwise the
            // saved position is kept only if it belongs to the requested chapter: with {5, 12, 3}
            // saved, chapterId 7 opens at {0, 0} and chapterId 5 opens at {12, 3}.
            if (chapterId == -1) {
                preStatus = pageEngine.openChapter(lines[0], new int[]{lines[1], lines[2]});
                // After resuming, chapterId is 0, and that value is what saveProgress receives at
                // the end.
                chapterId = 0;
            } else {
                if(lines[0] != chapterId){
                    lines[1] = 0;
                    lines[2] = 0;
                }
                preStatus = pageEngine.openChapter(chapterId, new int[]{lines[1], lines[2]});
            }
            // An openChapter status of 1 (loaded) makes the previous chapter available. Any other
            // value turns backward flipping off, both in the engine and, further down, in
            // pageView.
            if (preStatus == 1) {
                pageEngine.enablePreChapter();
            } else {
                pageEngine.disablePreChapter();
            }
            // Runs only on the first call. The FrameLayout draws later children on top, so the
            // order gives pages at the bottom, the load overlay above them and the ad on top.
            if (pageView == null) {
                this.removeAllViews();
                pageView = new PageView(getContext());
                pageView.setDrawView((ReadPageDrawer) pageAnimator);
                this.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                loadView = new ReadLoadAndShowView(getContext());
                loadView.setmOnReadPayListener(payListener);
                loadView.setmPageFactory(pageEngine);
                loadView.setVisibility(VISIBLE);
                this.addView(loadView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The ad is loaded at once but stays invisible until showAd places it on an end
                // page.
                adView = new NativeStreamAdFrameLayout(getContext());
                adView.setPageFactory(pageEngine);
                adView.loadAd("5854507");
                adView.setIBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
                adView.setVisibility(INVISIBLE);
                this.addView(adView);
            }
            // isPreChpaterLast is passed both as showSubcribleChoice and as isLoadSubscrible, and
            // loadAd is true so an end page can show its ad right away.
            refreshPageContent(false, isPreChpaterLast, isPreChpaterLast, true);

            updateReadState(false, isPreChpaterLast, isPreChpaterLast, true);

            if (preStatus == 1) {
                pageView.setPreChapterReady(true);
            } else {
                pageView.setPreChapterReady(false);
            }
            pageView.redraw();
            // Set only after pageView exists, because onTouchEvent dereferences pageView without a
            // null check.
            hasInitialized = true;

            pageEngine.onPagesReady();
            if (pageEngine != null) {
                pageEngine.saveProgress(chapterId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the ad at the given top offset, hands it with that offset to the engine's
     * captureBackground and refreshes the page so it is redrawn with the ad; with isLoad false the
     * ad is only repositioned.
     */
    private void showAd(int height, boolean isLoad){
        if (adView != null && pageEngine != null) {
            adView.setVisibility(VISIBLE);
            adView.setIBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
            ScreenUtils.setViewLayout(adView,0,height,0,com.scwang.smartrefresh.layout.e.b.a(15.0F));
            pageEngine.captureBackground(adView, height);
            if (pageView != null) {
                pageView.refresh();
            }
            if(isLoad){
                adView.loadAd("5854507");
            }
        }
    }

    /**
     * Shows the ad only on an END_PAGE whose end offset is non-zero, and hides a visible ad
     * anywhere else. On an end page with isLoad false nothing changes. For example, onTurnEnd
     * landing on an end page with offset 800 calls showAd(800, false) because flipping is still
     * true.
     */
    private void updateAdVisibility(boolean isLoad){
        if (adView != null && pageEngine != null) {
            int height = pageEngine.getEndOffset();
            if(pageEngine.pageStatus == BookStatus.END_PAGE && height != 0){
                if(isLoad){
                    showAd(height, !flipping);
                }
            }else{
                if (adView.getVisibility() == VISIBLE) {
                    hideAd();
                }
            }
        }
    }


    /**
     * Hides the ad and clears and recycles the captured background, so the next page is drawn
     * without it; prepareTurn runs this before every turn.
     */
    private void hideAd(){
        if (adView != null) {
            adView.setVisibility(INVISIBLE);
        }

        if (pageEngine != null) {
            pageEngine.captureBackground(null, 0);
            pageEngine.recycleBackground();
            if (pageView != null) {
                pageView.refresh();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean tuchAble = false;
        if (!hasInitialized) {
            return false;
        }
        if (stateListener.isMenuShowing()) {
            stateListener.onMenuHide();
            return false;
        }
        if (pageView.isAnimating()) {
            touchDown = false;
            return true;
        }
        if (loadView != null) {
            loadView.setVisibility(View.INVISIBLE);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                // reTry true makes an unloaded chapter show the loading state instead of the
                // network error message.
                updateReadState(true, false,false,false);
                tuchAble = pageAnimator.onTouchDown(event);
                loadView.setTuchUp(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pageView.isAnimating()) {
                    touchDown = false;
                    break;
                }
                if (touchDown) {
                    tuchAble = pageAnimator.onTouchMove(event);
                    loadView.setTuchUp(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pageView.isAnimating()) {
                    touchDown = false;
                    break;
                }
                // The gesture began while an animation was running, so its up starts a fresh down
                // in the animator and returns false.
                if (!touchDown) {
                    touchDown = true;
                    pageAnimator.onTouchDown(event);
                    break;
                }
                tuchAble = pageAnimator.onTouchUp(event);
                // Only a real ACTION_UP passes the animator's result to the overlay; a cancel
                // always passes false.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadView.setTuchUp(tuchAble);
                } else {
                    loadView.setTuchUp(false);
                }
                break;
            default:
                // Actions other than down, move, up and cancel are reported as handled.
                tuchAble = true;
                break;
        }
        return tuchAble;
    }

    @Override
    public boolean prePage() {
        if (pageEngine != null) {
            BookStatus status = pageEngine.prePage();
            if(status == BookStatus.NO_PRE_PAGE){
                ToastUtils.showToast("没有上一页啦");
                return false;
            } else if(status == BookStatus.LOAD_SUCCESS){
                updateReadState(true, true,false,false);
                if (pageView != null) {
                    pageView.refresh();
                }
            } else if(status == BookStatus.NOT_AUDITED || status == BookStatus.NEXT_CHAPTER_LOAD_FAILURE
                    || status == BookStatus.PRE_CHAPTER_LOAD_FAILURE){
                updateReadState(true, true,false,false);
                if (pageView != null) {
                    pageView.refresh();
                }
            } else {
                return false;
            }
            stateListener.onMenuHide();
            return true;
        }
        return false;
    }

    @Override
    public boolean nextPage() {
        if (pageEngine != null) {
            BookStatus status = pageEngine.nextPage();
            if(status == BookStatus.NO_NEXT_PAGE){
                ActiveLogInfo nActiveLogInfo = new ActiveLogInfo();
                nActiveLogInfo.urlfrom = "neiye";
                nActiveLogInfo.urlto = "mytj";
                BookOverActivity.start(getContext(),bookDetail, nActiveLogInfo);
                return false;
            } else if(status == BookStatus.LOAD_SUCCESS){
                updateReadState(true, true,false,false);
                if (pageView != null) {
                    pageView.refresh();
                }
            } else if(status == BookStatus.NOT_AUDITED || status == BookStatus.NEXT_CHAPTER_LOAD_FAILURE
                    || status == BookStatus.PRE_CHAPTER_LOAD_FAILURE){
                updateReadState(true, true,false,false);
                if (pageView != null) {
                    pageView.refresh();
                }
            } else {
                return false;
            }
            stateListener.onMenuHide();
            return true;
        }
        return false;
    }

    @Override
    public void onTurnStart() {
        if (pageView != null) {
            pageView.onTurnStart();
            flipping = true;
        }
    }

    @Override
    public void prepareTurn() {
        if (pageView != null) {
            hideAd();
            pageView.prepareTurn();
        }
    }

    @Override
    public void invalidatePage() {
        if (pageView != null) {
            pageView.postInvalidate();
        }
    }

    @Override
    public void onTurnEnd() {
        if (loadView != null) {
            loadView.setVisibility(VISIBLE);
        }
        refreshPageContent(false, false, false, false);
        if(pageEngine.isAdEnabled()){
            updateAdVisibility(true);
        }
        flipping = false;
    }

    @Override
    public void onTurnCancel() {
        if (loadView != null) {
            loadView.setVisibility(VISIBLE);
        }
        refreshPageContent(false, false, false, false);
    }

    @Override
    public void setFontSize(int size) {
        pageEngine.setFontSize(size);
        if (pageView != null) {
            pageView.redraw();
        }
        refreshPageContent(false, false, false, true);
    }

    @Override
    public void onLayoutChanged() {
        applyLayout();
        if (pageView != null) {
            pageView.redraw();
        }
        refreshPageContent(false, false, false, true);
    }

    @Override
    public void setBattery(int battery) {
        super.setBattery(battery);
        pageEngine.setReadPercent(battery);
    }

    @Override
    public void resetPage() {
        if (pageView != null) {
            pageView.reset();
        }
        refreshPageContent(false, false, false, false);
    }

    @Override
    public void reloadPage() {
        if (pageView != null) {
            if (pageEngine.isPreChapterEnabled()) {
                pageEngine.disablePreChapter();
            }
            updateReadState(false, true,true,false);
            pageView.redraw();
        }

    }

    @Override
    public boolean retry() {
        boolean result = super.retry();
        if(result){
            refreshPageContent(true, true, true, false);
        }
        return result;
    }

    /**
     * Checks in this order: chapter not loaded, under review, locked with booktype "1", unpaid pay
     * chapter with auto-buy on, then normal content. Each case sets content visibility and what
     * the overlay shows, and only the normal content case updates the ad. Unlike updateReadState,
     * it never changes the engine's overlay view.
     */
    private void refreshPageContent(boolean reTry, boolean showSubcribleChoice, boolean isLoadSubscrible, boolean loadAd) {
        if (pageEngine == null || loadView == null) {
            return;
        }
        if (pageEngine.isChapterLoaded()) {
            if (pageEngine.isNotAudited()) {
                pageEngine.setContentVisible(false);
                if (loadView.getVisibility() != VISIBLE) {
                    loadView.setVisibility(VISIBLE);
                }
                loadView.showMessage(R.drawable.book_not_reviewed, "章节审核中...");
            } else {
                ChapterRead chapter = pageEngine.getChapterRead();
                // The string comparison is written so that a null booktype falls through to the
                // next branch.
                if (chapter != null && !pageEngine.isChapterUnlocked() && chapter.getBook() != null && "1".equals(chapter.getBook().getBooktype())) {
                    pageEngine.setContentVisible(false);
                    loadView.showChapter(chapter);
                } else {
                    if(pageEngine.isPayChapter() && AutoBuyManager.getInstance().isEnabled()){
                        if (chapter != null && !chapter.havePayed()) {
                            pageEngine.setContentVisible(false);
                            // A missing cached choice for productId triggers the list request only
                            // when showSubcribleChoice is set, and onSubscribleChoicesLoaded then
                            // shows the subscribe state. Otherwise the subscribe state is shown at
                            // once.
                            if(pageEngine.getSubscribeChoice(productId) == null && showSubcribleChoice){
                                loadFlag = isLoadSubscrible;
                                getBookSubscribleList();
                            }else{
                                loadView.showSubscribeState(pageEngine.getBookId(), 1);
                            }
                        } else {
                            pageEngine.setContentVisible(true);
                            loadView.setVisibility(INVISIBLE);
                            if(pageEngine.isAdEnabled()){
                                updateAdVisibility(loadAd);
                            }

                            if (chapter != null && chapter.havePayed()) {
                                // Once the chapter is paid, choices for the later product ids are
                                // requested in the background, and the empty onResult drops the
                                // returned value.
                                AsyncUtils.runAsync(null, new AsyncUtils.Callback2<String, String>() {

                                    // runs for product ids 1001 to 1004 off the main thread
                                    @Override
                                    public String convert(String param) {
                                        for (int i = 1; i<5; i++) {
                                            pageEngine.getSubscribeChoice(CommonUtils.asString(i+1000));
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onResult(String result) {

                                    }
                                });


                            }
                            return;
                        }
                    } else{
                        pageEngine.setContentVisible(true);
                        loadView.setVisibility(INVISIBLE);
                        if(pageEngine.isAdEnabled()){
                            updateAdVisibility(loadAd);
                        }
                    }
                }
            }
        } else {
            // Without a loaded chapter the content is hidden, and the overlay shows the review
            // message, the loading state when retrying, or a network error prompt to tap and
            // refresh.
            pageEngine.setContentVisible(false);
            if (loadView.getVisibility() != VISIBLE) {
                loadView.setVisibility(VISIBLE);
            }
            if (pageEngine.isNotAudited()) {
                loadView.showMessage(R.drawable.book_not_reviewed, "章节审核中...");
            }else{
                if (reTry) {
                    loadView.showLoading();
                    loadView.startLoading();
                } else {
                    loadView.showMessage(R.drawable.no_novel_icon, "网络异常,点击屏幕刷新");
                }
            }
        }
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        super.updateViewLayout(view, params);
    }

    /**
     * Walks the same tree as refreshPageContent but also manages the engine's overlay: it is
     * cleared where content shows normally, and every branch that does not return installs
     * loadView at the end.
     */
    public void updateReadState(boolean reTry, boolean showSubcribleChoice, boolean isLoadSubscrible, boolean loadAd) {
        if (pageEngine == null || loadView == null) {
            return;
        }
        if (pageEngine.isChapterLoaded()) {
            if (pageEngine.isNotAudited()) {
                // Unlike refreshPageContent, the content stays visible here, with the review
                // message over it as the overlay.
                pageEngine.setContentVisible(true);
                loadView.showMessage(R.drawable.book_not_reviewed, "章节审核中...");
            } else {
                ChapterRead chapter = pageEngine.getChapterRead();
                if (chapter != null && !pageEngine.isChapterUnlocked() && chapter.getBook() != null && "1".equals(chapter.getBook().getBooktype())) {
                    pageEngine.setContentVisible(false);
                    loadView.showChapter(chapter);
                } else {
                    if(pageEngine.isPayChapter() && AutoBuyManager.getInstance().isEnabled()){
                        if (chapter != null && !chapter.havePayed()) {
                            pageEngine.setContentVisible(false);
                            if(pageEngine.getSubscribeChoice(productId) == null && showSubcribleChoice){
                                loadFlag = isLoadSubscrible;
                                getBookSubscribleList();
                            }else{
                                loadView.showSubscribeState(pageEngine.getBookId(), 1);
                            }
                        } else {
                            pageEngine.setContentVisible(true);
                            // The overlay is cleared, and the return below skips the final
                            // setOverlayView.
                            pageEngine.setOverlayView(null);
                            if(pageEngine.isAdEnabled()){
                                updateAdVisibility(loadAd);
                            }

                            if (chapter != null && chapter.havePayed()) {
                                AsyncUtils.runAsync(null, new AsyncUtils.Callback2<String, String>() {

                                    // runs for product ids 1001 to 1004 off the main thread
                                    @Override
                                    public String convert(String param) {
                                        for (int i = 1; i<5; i++) {
                                            pageEngine.getSubscribeChoice(CommonUtils.asString(i+1000));
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onResult(String result) {

                                    }
                                });


                            }
                            return;
                        }
                    } else{
                        pageEngine.setContentVisible(true);
                        loadView.setVisibility(INVISIBLE);
                        pageEngine.setOverlayView(null);
                        if(pageEngine.isAdEnabled()){
                            updateAdVisibility(loadAd);
                        }
                        return;
                    }
                }
            }
        } else {
            pageEngine.setContentVisible(false);
            if (pageEngine.isNotAudited()) {
                loadView.showMessage(R.drawable.book_not_reviewed, "章节审核中...");
            }else{
                if (reTry) {
                    loadView.showLoading();
                    loadView.startLoading();
                } else {
                    loadView.showMessage(R.drawable.no_novel_icon, "网络异常,点击屏幕刷新");
                }
            }
        }
        // Reached for the review, locked, unpaid and not-loaded cases.
        pageEngine.setOverlayView(loadView);
    }


    @Override
    public void refreshView() {
        if (pageView != null) {
            pageView.redraw();
        }
    }

    @Override
    public void onSubscribleChoicesLoaded(BookSubcribleChoicesBean data) {
        if (data != null && pageEngine != null) {
            List<BookSubscribleChoice> choicesBeanList = data.getData();
            if (choicesBeanList == null) {
                return;
            }
            for (int i = 0; i < choicesBeanList.size(); i++) {
                BookSubscribleChoice choice = choicesBeanList.get(i);
                pageEngine.saveSubscribeChoice(CommonUtils.asString(choice.getProductId()), choice);
            }

            if(loadView != null){
                loadView.showSubscribeState(pageEngine.getBookId(), 1);
                // loadFlag comes from the request that asked for the list, and only then are the
                // content hidden and the overlay installed.
                if(loadFlag){
                    pageEngine.setContentVisible(false);
                    pageEngine.setOverlayView(loadView);
                    refreshView();
                }
            }
        }
    }

    @Override
    public void onSubscribleChoicesError(String message) {
        if (loadView != null && pageEngine != null) {
            pageEngine.setContentVisible(true);
            loadView.showMessage(R.drawable.no_novel_icon, "网络异常,点击屏幕刷新");
            pageEngine.setOverlayView(loadView);
            refreshView();
        }
    }
}
