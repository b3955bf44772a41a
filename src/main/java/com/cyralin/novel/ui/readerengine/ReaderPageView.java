/*
 * Abstract FrameLayout base for reading views: the constructor builds a PageFactory for the book's
 * chapters and a PageAnimationDraw that uses this view as its flip callback. Gesture callbacks
 * from that drawer turn into overridable hooks that do nothing or return false here, so subclasses
 * supply the real turning and drawing, plus drawPage. It also receives subscription choices for
 * the current chapter and passes them to another hook. After release the engine is gone, and
 * methods that check for it skip their work.
 */
package com.cyralin.novel.ui.readerengine;

import android.content.Context;
import android.widget.FrameLayout;

import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.BookSubcribleChoicesBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.ui.chapter.AutoBuyManager;
import com.cyralin.novel.ui.chapter.ChapterRepository;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.view.OnReadPayListener;
import com.cyralin.novel.view.OnReadStateChangeListener;

import java.util.List;

/**
 * 所有阅读页面的基类
 */
public abstract class ReaderPageView extends FrameLayout implements ApiClient.ApiCallback<BookSubcribleChoicesBean>, PageFlipCallback {
    protected PageFactory pageEngine = null;
    public OnReadPayListener payListener;
    protected final int animationDuration = 250;
    protected final int frameDelay = 16;
    protected OnReadStateChangeListener stateListener;
    protected String bookId;
    protected BookDetailBean bookDetail;

    protected int screenWidth;
    protected int screenHeight;
    protected PageAnimationDraw pageAnimator;

    protected ReaderPageView(Context context, String bookId, List<Chapters> chapters, OnReadStateChangeListener stateListener) {
        super(context);
        this.stateListener = stateListener;
        this.bookId = bookId;
        pageEngine = new PageFactory(context, bookId, chapters);
        pageEngine.setReadStateListener(stateListener);
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        // This view is passed twice, as flip callback and as page view, and the drawer shares
        // pageEngine with it.
        pageAnimator = new PageAnimationDraw(pageEngine, stateListener, screenWidth, screenHeight, this, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only recycles the engine's background; unlike release, the engine itself stays.
        super.onDetachedFromWindow();
        if (pageEngine != null) {
            pageEngine.recycleBackground();
        }
    }

    public void release() {
        // pageEngine becomes null here, so setBookInfo, applyLayout and getBookSubscribleList,
        // which do not check it, must not be called afterwards.
        if (pageEngine != null) {
            pageEngine.recycleBackground();
            pageEngine = null;
        }
    }

    public void setBookInfo(BookDetailBean bookDetailBean) {
        bookDetail = bookDetailBean;
        if (bookDetailBean != null) {
            pageEngine.setSavedTitle(bookDetailBean.getBookname());
            pageEngine.setBookKind(bookDetailBean.getBooktype());
        }
    }

    public BookDetailBean getmBookDetailBean() {
        return bookDetail;
    }

    public void onResume() {
        if (pageEngine != null) {
            pageEngine.refreshColors();
        }
    }

    public void setOnReadPayListener(OnReadPayListener listener) {
        payListener = listener;
    }

    public void setTime(String str) {
        if (pageEngine != null) {
            pageEngine.setChapterSource(str);
        }
    }

    public void setBattery(int bet) {
        if (pageEngine != null) {
            pageEngine.setReadPercent(bet);
        }

    }

    /**
     * 设置字体大小
     */
    public void setFontSize(int fontSize) {
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    public boolean isIdle() {
        // True without an engine, or when it is neither busy nor pending, since && binds before
        // ||.
        return pageEngine == null || !pageEngine.isBusy() && !pageEngine.isPending();
    }

    /**
     * The flip callbacks run, unless a subclass answers them itself (PageFlipView), through the
     * turn steps below (FlipReaderPageView): the ad goes before a turn, an animation finishes or
     * cancels the turn.
     */
    @Override
    public boolean hasPrevPage() {
        // Each neighbour check first runs prepareTurn, then the prePage or nextPage hook decides
        // whether a turn is possible; with the base hooks it never is.
        prepareTurn();
        return prePage();
    }

    @Override
    public boolean hasNextPage() {
        prepareTurn();
        return nextPage();
    }


    @Override
    public void finishFlip() {
        // Finishing and cancelling both only start the turn here; which way it ends is decided in
        // onAnimationFinished.
        onTurnStart();
    }

    @Override
    public void cancelFlip() {
        onTurnStart();
    }

    @Override
    public void updateFlip() {
        invalidatePage();
    }

    @Override
    public void onCenterTap() {
    }

    @Override
    public void refreshPage() {
        invalidatePage();
    }

    @Override
    public void onAnimationFinished() {
        // Follows the same shouldTurnPage rule as onTouchUp: true ends as a cancelled turn, false
        // as a completed one.
        if (pageAnimator.shouldTurnPage) {
            onTurnCancel();
        } else {
            onTurnEnd();
        }
    }

    public boolean prePage() {
        return false;
    }

    public boolean nextPage() {
        return false;
    }

    public void prepareTurn() {
    }

    public void onTurnStart() {
    }

    public void invalidatePage() {
    }

    public void onTurnEnd() {
    }

    public void onTurnCancel() {
    }

    public void onLayoutChanged() {
    }

    public void resetPage() {
    }

    public void refreshView() {
    }

    /**
     * Loads the open chapter again: true when it is there now.
     */
    public boolean retry() {
        // Only reports whether the engine has the chapter loaded; no load is started here.
        return pageEngine != null && pageEngine.isChapterLoaded();
    }

    protected void applyLayout() {
        pageEngine.refreshColors();
    }

    public void onRefresh() {
        refreshView();
    }

    public void reloadPage() {
        onRefresh();
    }

    public void onStyleChanged() {
        onLayoutChanged();
    }

    /**
     * The last page of a chapter whose next chapter's text is not at hand yet.
     */
    public boolean isChapterEnd() {
        // Reads as a null engine, or the end of the chapter with the next index (5 after 4) found
        // in neither the auto-buy cache nor the chapter file cache.
        return pageEngine == null || pageEngine.isChapterEnd()
                && AutoBuyManager.getInstance().getCachedContent(pageEngine.getChapterIndex() + 1) == null
                && ChapterCache.getInstance().getChapterFile(bookId, pageEngine.getChapterIndex() + 1) == null;
    }

    /**
     * theme is handed to drawPage as its direction argument and chapter as its offset.
     */
    public void openBook(int theme, int chapter, boolean replace) {
        drawPage(theme, chapter, replace);
    }

    public void applySubscribeChoices(BookSubcribleChoicesBean data) {
        onSubscribleChoicesLoaded(data);
    }

    public void onSubscribleChoicesLoaded(BookSubcribleChoicesBean data) {
    }

    public void onSubscribleChoicesError(String message) {
    }

    @Override
    public void onSuccess(BookSubcribleChoicesBean data) {
        applySubscribeChoices(data);
    }

    @Override
    public void onError(String msg) {
        onSubscribleChoicesError(msg);
    }

    public void getBookSubscribleList() {
        // Results come back through this view's onSuccess and onError, which pass them to the
        // subscription-choice hooks.
        String rowkey = pageEngine.getCurrentRowkey();
        ChapterRepository.getInstance().loadSubscribeChoices(rowkey, this);
    }

    public abstract void drawPage(int direction, int offset, boolean jumpState);

}
