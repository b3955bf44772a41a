/*
 * Implements a cover-style page turn for the reader: three reused page containers are stacked in
 * this layout, and the page being turned slides horizontally away from, or over, the page beneath
 * it. Touch input goes to pageAnimator, whose offset is copied into dragOffset.
 * hasNextPage/hasPrevPage ask pageEngine to move, then flipTo restacks the children and sets
 * pageMode, and onLayout places the pages from pageMode and dragOffset. finishFlip or cancelFlip
 * animate dragOffset to a screen edge or back to zero, and a finished turn rotates the containers
 * through pageHolder. drawPage must run first: until it sets ready and creates the containers,
 * touches are ignored and flipTo does nothing.
 */
package com.cyralin.novel.ui.readerengine.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookSubcribleChoicesBean;
import com.cyralin.novel.bean.BookSubscribleChoice;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.ui.avtivity.BookOverActivity;
import com.cyralin.novel.ui.readerengine.ReadFlipContainerView;
import com.cyralin.novel.ui.readerengine.ReaderPageView;
import com.cyralin.novel.ui.readerengine.ReadFlipViews;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.BookStatus;
import com.cyralin.novel.view.OnReadStateChangeListener;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;

/**
 * 滑动覆盖翻页
 */
public class PageFlipView extends ReaderPageView {
    /**
     * Page that slides off to the left in pageMode 2 and lies under prevPage in mode 3; flipTo
     * reloads it from pageHolder.prevView.
     */
    private ReadFlipContainerView currentPage;
    /**
     * Page lying underneath in pageMode 2, revealed as currentPage slides away; flipTo reloads it
     * from pageHolder.curView.
     */
    private ReadFlipContainerView nextPage;
    /**
     * Page that slides in from the left in pageMode 3, covering currentPage; flipTo reloads it
     * from pageHolder.nextView.
     */
    private ReadFlipContainerView prevPage;
    /**
     * hasPrevPage/hasNextPage set -1 when there is no page to go to; layoutPages then acts as in
     * mode 1 and dispatchDraw draws no shadow.
     */
    public int pageMode = 1;//1 中间页面 2 显示的下一页 3 显示的前一页

    /**
     * True while cancelFlip or finishFlip animates; onTouchEvent consumes and drops events
     * meanwhile.
     */
    private boolean animating = false;
    /**
     * Set after the first layout pass in pageMode 2, so the still pages are placed once per
     * gesture while only currentPage keeps moving; cleared on each touch start.
     */
    private boolean nextLaidOut = false;
    /**
     * Same as nextLaidOut, for pageMode 3.
     */
    private boolean prevLaidOut = false;

    /**
     * Holds the three containers in rotating roles; its prevView is the page treated as visible by
     * refreshes, font and style changes, and finishFlip reassigns the roles after a completed
     * turn.
     */
    private ReadFlipViews pageHolder = new ReadFlipViews();
    private ValueAnimator flipAnimator;

    private boolean touching = false;//正在拖动翻页
    /**
     * Set by drawPage; until then onTouchEvent ignores every event.
     */
    private boolean ready = false;

    /**
     * Horizontal pixel offset of the moving page, copied from pageAnimator while dragging and
     * driven by the animators; 0 is at rest, -screenWidth is fully off to the left in mode 2.
     */
    private int dragOffset = 0;

    public PageFlipView(Context context, String bookId, List<Chapters> mTocList, OnReadStateChangeListener listener) {
        super(context, bookId, mTocList, listener);
    }

    @Override
    public synchronized void drawPage(int preChapterId, int chapterCode, boolean pageStyle) {
        try {
            pageAnimator.reset();
            // Saved position: [0] is the chapter, [1] and [2] are the offsets handed to
            // openChapter.
            int[] postiton = ReadPreferences.getInstance().getChapterPosition(bookId);
            int result = 0;

            // -1 reopens the saved chapter at its saved offsets; chapterCode becomes 0, and that 0
            // is what saveProgress receives below.
            if (chapterCode == -1) {
                chapterCode = 0;
                result = pageEngine.openChapter(postiton[0], new int[]{postiton[1],
                        postiton[2]});
            } else {
                // Opening a chapter other than the saved one starts at offsets 0,0; the saved
                // chapter resumes where it was.
                if (postiton[0] != chapterCode) {
                    postiton[1] = 0;
                    postiton[2] = 0;
                }
                result = pageEngine.openChapter(chapterCode, new int[]{postiton[1],
                        postiton[2]});
            }

            // Any result other than 1 is recorded in the engine as a failed chapter load.
            if (result == 1) {
                pageEngine.setLoadSuccess();
            } else {
                pageEngine.setNextChapterLoadFailed();
            }

            // The first call builds the three containers. Each is inserted at index 0, so prevPage
            // (added last) ends at the bottom and currentPage on top. Only currentPage is bound
            // with pageStyle.
            if (currentPage == null) {
                removeAllViews();
                currentPage = pageEngine.createPageView();
                this.addView(currentPage, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                pageEngine.bindFlipView(currentPage, payListener, pageStyle);
                currentPage.setTest("这个是中间一张");
                // Holder roles differ from the field names: holder.prevView is the visible page,
                // curView the next and nextView the previous; flipTo reads them back in this
                // mapping.
                pageHolder.prevView = currentPage;


                nextPage = pageEngine.createPageView();
                this.addView(nextPage, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                pageEngine.bindFlipView(nextPage, payListener);
                nextPage.setTest("这个是下一张");
                pageHolder.curView = nextPage;


                prevPage = pageEngine.createPageView();
                this.addView(prevPage, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                pageEngine.bindFlipView(prevPage, payListener);
                prevPage.setTest("这个是上一张");
                pageHolder.nextView = prevPage;
                currentPage.refresh(false, pageStyle);

            } else {
                // Later calls only re-render the visible page.
                if (pageHolder.prevView != null) {
                    pageHolder.prevView.refresh(false, pageStyle);
                }
            }
            ready = true;
            pageEngine.onPagesReady();
            if (pageEngine != null) pageEngine.saveProgress(chapterCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ready) {
            // While the listener's updateFlip reports true, the event is not consumed and the
            // listener's hasPrevPage is called instead.
            if (stateListener.updateFlip()) {
                stateListener.hasPrevPage();
                return false;
            }

            // During an animation every event is consumed and the drag dropped, so a finger cannot
            // move a page mid-animation.
            if (animating) {
                this.touching = false;
                return true;
            }

            boolean handled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touching = true;
                    // Clearing both flags makes the next layout place the still pages afresh for
                    // this gesture.
                    this.prevLaidOut = false;
                    this.nextLaidOut = false;

                    handled = pageAnimator.onTouchDown(event);
                    this.dragOffset = pageAnimator.getOffset();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (this.animating) {
                        this.touching = false;
                        break;
                    } else if (this.touching) {
                        handled = pageAnimator.onTouchUp(event);
                        this.dragOffset = pageAnimator.getOffset();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.animating) {
                        this.touching = false;
                        break;
                    }

                    // A move with no tracked drag, such as one whose down arrived during an
                    // animation, starts the drag here as a down would; onTouchDown's result is not
                    // used.
                    if (!this.touching) {
                        this.touching = true;
                        this.prevLaidOut = false;
                        this.nextLaidOut = false;

                        pageAnimator.onTouchDown(event);
                        this.dragOffset = pageAnimator.getOffset();
                    } else {
                        handled = pageAnimator.onTouchMove(event);
                        this.dragOffset = pageAnimator.getOffset();
                    }
                    break;
                // Other actions, such as extra pointers, are consumed without effect.
                default:
                    handled = true;
                    break;
            }
            return handled;
        }
        return false;
    }

    @Override
    public void updateFlip() {
        // Re-runs layoutPages so pages follow the current dragOffset.
        requestLayout();
    }

    public void onPageShown2() {

    }

    public void onPageHidden2() {

    }

    @Override
    public boolean hasPrevPage() {
        boolean result = false;
        if (pageEngine != null) {
            BookStatus status = pageEngine.prePage();
            if (status == BookStatus.NO_PRE_PAGE) {
                ToastUtils.showToast("没有上一页啦");
                pageMode = -1;
            } else if (status == BookStatus.LOAD_SUCCESS) {
                flipTo(3);
                stateListener.hasPrevPage();
                result = true;
            } else if (status == BookStatus.NOT_AUDITED || status == BookStatus.NEXT_CHAPTER_LOAD_FAILURE || status == BookStatus.PRE_CHAPTER_LOAD_FAILURE) {
                flipTo(3);
                stateListener.hasPrevPage();
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean hasNextPage() {
        boolean result = false;
        if (pageEngine != null) {
            BookStatus status = pageEngine.nextPage();
            if (status == BookStatus.NO_NEXT_PAGE) {
                pageMode = -1;
                ActiveLogInfo info = new ActiveLogInfo();
                info.urlfrom = "neiye";
                info.urlto = "mytj";
                BookOverActivity.start(getContext(), this.bookDetail, info);
            } else if (status == BookStatus.LOAD_SUCCESS) {
                flipTo(2);
                stateListener.hasPrevPage();
                result = true;
            } else if (status == BookStatus.NOT_AUDITED || status == BookStatus.NEXT_CHAPTER_LOAD_FAILURE || status == BookStatus.PRE_CHAPTER_LOAD_FAILURE) {
                flipTo(2);
                stateListener.hasPrevPage();
                result = true;
            }
        }
        return result;
    }

    /**
     * Turns to the next page without a finger (auto-read): the turn's animation runs by itself.
     */
    @Override
    public boolean nextPage() {
        // finishFlip animates dragOffset from its current value to -screenWidth, since hasNextPage
        // has just set pageMode 2.
        boolean turned = hasNextPage();
        if (turned) {
            finishFlip();
        }
        return turned;
    }

    /**
     * Loads the fields from pageHolder, then restacks children so the moving page is drawn on top:
     * for 2, bottom to top is prevPage, nextPage, currentPage; for 3 it is nextPage, currentPage,
     * prevPage. The page being revealed or slid in is refreshed. Does nothing before drawPage has
     * filled pageHolder.
     */
    private void flipTo(int pageMode) {
        if (pageHolder.prevView != null) {
            this.prevPage = pageHolder.nextView;
            this.nextPage = pageHolder.curView;
            this.currentPage = pageHolder.prevView;

            if (2 == pageMode) {
                this.removeAllViews();
                this.addView(pageHolder.nextView);
                this.addView(pageHolder.curView);
                this.addView(pageHolder.prevView);
                pageHolder.curView.refresh(true, true);
            } else {
                this.removeAllViews();
                this.addView(pageHolder.curView);
                this.addView(pageHolder.prevView);
                this.addView(pageHolder.nextView);
                pageHolder.nextView.refresh(true, true);
            }
            this.pageMode = pageMode;
            // bindPageFactory reads the new pageMode, so it must follow the assignment.
            this.bindPageFactory();
        }
    }

    private void bindPageFactory() {
        // Hands the engine to the ad view of the page shown in this mode; pageMode -1 matches no
        // branch.
        if (pageMode == 2) {
            nextPage.getReadNativeAdView().setPageFactory(pageEngine);
        } else if (pageMode == 3) {
            prevPage.getReadNativeAdView().setPageFactory(pageEngine);
        } else if (pageMode == 1) {
            currentPage.getReadNativeAdView().setPageFactory(pageEngine);
        }
    }

    /**
     * 在父视图画阴影
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // left is the x of the moving page's trailing edge. In mode 2, currentPage spans
        // dragOffset to dragOffset+screenWidth, so with screenWidth 1080 and dragOffset -300 the
        // edge is 1080-300 = 780. In mode 3, prevPage ends at dragOffset.
        int left = 0;
        if (pageMode == 2) {
            if (dragOffset < 0) {
                left = screenWidth - Math.abs(dragOffset);
            } else {
                left = Math.abs(dragOffset);
            }
        } else if (pageMode == 3) {
            left = dragOffset;
        }

        // No shadow at rest (edge at 0), with the page fully across (edge at screenWidth), or in
        // any other mode, where left stays 0.
        if (left == 0 || left == screenWidth) {
            return;
        }

        int shadowsize = 16;
        RectF rectF = new RectF(left, 0, screenWidth, screenHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Fades from half-transparent to clear over 16 px; CLAMP keeps the rest of the rect, up to
        // screenWidth, clear.
        paint.setShader(new LinearGradient(left, 0, left + shadowsize, 0, 0x7F333333, 0x00333333, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectF, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The given bounds are ignored; pages are placed from pageMode and dragOffset, and
        // invalidate redraws the edge shadow.
        layoutPages();
        invalidate();
    }


    private boolean layoutPages() {

        // Still pages are placed only on the first pass after a touch start or mode switch,
        // guarded by nextLaidOut/prevLaidOut; the moving page is placed on every pass.
        if (pageMode == 2) {
            this.prevLaidOut = false;
            if (nextPage != null && !nextLaidOut) {
                nextPage.layout(0, 0, nextPage.getMeasuredWidth(), nextPage.getMeasuredHeight());
            }

            if (prevPage != null && !nextLaidOut) {
                // prevPage is parked one width to the left, off-screen.
                prevPage.layout(-prevPage.getMeasuredWidth(), 0, 0, prevPage.getMeasuredHeight());
            }

            if (currentPage != null) {
                // Follows dragOffset: at -540 on a 1080-wide page it spans -540 to 540.
                currentPage.layout(dragOffset, 0, dragOffset + currentPage.getMeasuredWidth(), currentPage.getMeasuredHeight());
            }

            this.nextLaidOut = true;
        } else if (pageMode == 3) {
            this.nextLaidOut = false;
            if (currentPage != null && !prevLaidOut) {
                currentPage.layout(0, 0, currentPage.getMeasuredWidth(), currentPage.getMeasuredHeight());
            }

            if (nextPage != null && !prevLaidOut) {
                nextPage.layout(0, 0, nextPage.getMeasuredWidth(), nextPage.getMeasuredHeight());
            }

            if (prevPage != null) {
                // Its right edge sits at dragOffset, so it slides in from the left as dragOffset
                // grows toward screenWidth.
                prevPage.layout(dragOffset - prevPage.getMeasuredWidth(), 0, dragOffset, prevPage.getMeasuredHeight());
            }
            this.prevLaidOut = true;
        } else {
            // Modes 1 and -1: only the visible holder page is laid out, sized by currentPage's
            // measurements.
            this.prevLaidOut = false;
            this.nextLaidOut = false;
            if (pageHolder.prevView != null) {
                pageHolder.prevView.layout(0, 0, currentPage.getMeasuredWidth(), currentPage.getMeasuredHeight());
            }
        }
        return true;
    }

    @Override
    public void cancelFlip() {
        // Animates dragOffset linearly back to 0 over 250 ms, laying out each frame: in mode 2
        // currentPage returns over the screen, in mode 3 prevPage returns off to the left. Pages
        // and pageHolder are not rotated.
        animating = true;
        cancelAnimation();
        flipAnimator = ValueAnimator.ofInt(this.dragOffset, 0);
        flipAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Only modes 2 and 3 take the animated value; in other modes frames just request
                // layout.
                if (pageMode == 2) {
                    dragOffset = value;
                    pageAnimator.setOffset(dragOffset);
                } else if (pageMode == 3) {
                    dragOffset = value;
                    pageAnimator.setOffset(dragOffset);
                }
                requestLayout();
            }
        });

        flipAnimator.setInterpolator(new LinearInterpolator());
        flipAnimator.setDuration(250);
        flipAnimator.start();
    }

    @Override
    public void finishFlip() {
        // Completes a turn with easing over 250 ms: in mode 2 dragOffset goes to -screenWidth so
        // currentPage leaves to the left; otherwise to +screenWidth so prevPage covers the screen.
        animating = true;
        cancelAnimation();

        if (pageMode == 2) {
            flipAnimator = ValueAnimator.ofInt(this.dragOffset, -screenWidth);
        } else {
            flipAnimator = ValueAnimator.ofInt(this.dragOffset, screenWidth);
        }

        flipAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The roles rotate so the revealed page becomes holder.prevView, and the next
                // flipTo reads them back into the fields. For mode 2, old nextPage becomes
                // currentPage, old prevPage becomes nextPage, and the page just turned away
                // becomes prevPage.
                if (pageHolder != null) {
                    if (pageMode == 2) {
                        if (stateListener != null) {
                            stateListener.finishFlip();
                        }

                        pageHolder.prevView = nextPage;
                        pageHolder.curView = prevPage;
                        pageHolder.nextView = currentPage;
                    } else if (pageMode == 3) {
                        if (stateListener != null) {
                            stateListener.finishFlip();
                        }
                        // Mode 3: old prevPage becomes the visible page, old currentPage the next
                        // one, old nextPage the reusable previous one.
                        pageHolder.prevView = prevPage;
                        pageHolder.curView = currentPage;
                        pageHolder.nextView = nextPage;
                    }
                    animating = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled turn only clears animating; pageHolder keeps its roles.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (pageMode == 2) {
                    dragOffset = value;
                    pageAnimator.setOffset(dragOffset);
                } else if (pageMode == 3) {
                    dragOffset = value;
                    pageAnimator.setOffset(dragOffset);
                }
                requestLayout();
            }
        });

        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator.setDuration(250);
        flipAnimator.start();
    }

    public void cancelAnimation() {
        // Stops any running turn animation before flipAnimator is replaced.
        if (flipAnimator != null) {
            flipAnimator.cancel();
        }
    }

    @Override
    public void setFontSize(int size) {
        // Re-lays text in the engine and re-renders only the visible page; the other two are
        // refreshed when flipTo brings them in.
        pageEngine.setFontSize(size);
        if (pageHolder.prevView != null) {
            pageHolder.prevView.refresh(false, false);
        }
    }

    @Override
    public void onStyleChanged() {
        // drawPage creates all three containers together, so a non-null prevView stands for all of
        // them; every page is reset before the colors change.
        if (pageHolder.prevView != null) {
            pageHolder.nextView.resetPage();
            pageHolder.prevView.resetPage();
            pageHolder.curView.resetPage();

            pageEngine.refreshColors();
            pageHolder.prevView.refresh(false, false);
        }
    }


    @Override
    public void setBattery(int mBatteryLevel) {
        super.setBattery(mBatteryLevel);
        pageEngine.setReadPercent(mBatteryLevel);
    }

    @Override
    public void onRefresh() {
        // Reloads the visible page's content; does nothing before drawPage has run.
        if (pageHolder != null && pageHolder.prevView != null) {
            pageHolder.prevView.reloadContent();
        }
    }

    @Override
    public void onPageShown() {
        if (pageHolder != null && pageHolder.prevView != null) {
            pageHolder.prevView.reloadContent();
        }
    }

    @Override
    public void setTime(String mTime) {
        super.setTime(mTime);
    }

    /**
     * 订阅控件
     */
    @Override
    public void getBookSubscribleList() {
        super.getBookSubscribleList();
    }

    /**
     * 设置自动订阅成功后更新界面
     */
    @Override
    public void applySubscribeChoices(BookSubcribleChoicesBean subcribleChoicesBean) {
        if (subcribleChoicesBean == null) return;

        if (pageEngine != null) {
            List<BookSubscribleChoice> datas = subcribleChoicesBean.getData();
            if (datas != null) {
                // Each non-null choice is stored under a key derived from its product id, so
                // choices sharing an id map to the same key. The page update below runs only when
                // the list is non-null.
                for (int i = 0; i < datas.size(); i++) {
                    BookSubscribleChoice data = datas.get(i);
                    if (data != null) {
                        String key = CommonUtils.getProductKey(data.getProductId());
                        pageEngine.saveSubscribeChoice(key, data);
                    }
                }

                //更新界面
                if (pageMode == 2) {
                    // Updates the page shown in the current mode: nextPage for 2, prevPage for 3,
                    // otherwise currentPage; true marks a successful request.
                    nextPage.updateSubscribeState(pageEngine, true);
                } else if (pageMode == 3) {
                    prevPage.updateSubscribeState(pageEngine, true);
                } else {
                    currentPage.updateSubscribeState(pageEngine, true);
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        // Picks the shown page by pageMode as applySubscribeChoices does, passing false for a
        // failed request.
        if (pageMode == 2) {
            //请求失败，根据当前状态重置
            nextPage.updateSubscribeState(pageEngine, false);
        } else if (pageMode == 3) {
            prevPage.updateSubscribeState(pageEngine, false);
        } else {
            currentPage.updateSubscribeState(pageEngine, false);
        }
    }
}
