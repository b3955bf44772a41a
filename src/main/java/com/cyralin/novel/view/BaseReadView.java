/*
 * Abstract reader view that turns touch gestures into previous or next page turns, and leaves the
 * drawing and animation to subclasses through the abstract hooks. onTouchEvent sends down, move
 * and up or cancel to three handlers. These share per-gesture flags that every down resets. A down
 * can end the gesture at once as a center tap or a pay/collect tap. A move past touchSlop starts a
 * drag and loads the adjacent page once. Up then springs back through settlePageTurn or completes
 * through startTurnAnimation. After an OutOfMemoryError the view stops drawing pages into the
 * bitmaps, turns pages directly on release and lets pageFactory paint straight onto the view
 * canvas.
 */
package com.cyralin.novel.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.util.ToastUtils;

public abstract class BaseReadView extends View {
    /**
     * pageFactory draws the current page into mCurPageCanvas on each down. It draws a freshly
     * loaded adjacent page into mNextPageCanvas. The subclasses draw these two bitmaps.
     */
    protected Bitmap mCurPageBitmap, mNextPageBitmap;
    protected Canvas mCurPageCanvas, mNextPageCanvas;
    protected PageFactory pageFactory;
    protected String bookId;
    protected OnReadStateChangeListener stateListener;
    private OnReadPayListener payListener;
    protected int viewWidth, viewHeight;//view的宽和高
    protected float downX, downY;//按下时的X、Y坐标
    /**
     * These are written on down and again when a drag starts, but they are read only by the pay
     * and collect area checks.
     */
    private int lastX, lastY;//按下或开始拖动时的坐标
    /**
     * This equals touch x minus downX, so it is negative while the finger moves left. During
     * animations the subclass's computeScroll also rewrites it.
     */
    protected float moveOffset;//对bitmap的绘制的横向偏移量

    public boolean isInitialized;//图片是否初始化
    public Scroller scroller;

    /**
     * When this is true at release, onTouchUp calls pageFactory.cancelPage and settlePageTurn
     * instead of completing the turn.
     */
    private boolean shouldFinishTurn;//为 true 时松手后回弹，取消翻页
    /**
     * This is set only when the press lands outside the middle third. It decides tap turns and the
     * turns made in out-of-memory mode.
     */
    private int turnDirection;//初始化的拖动方向，-1：未知，0prev，1next
    protected PointF touchPoint;//触摸点
    /**
     * A move must go further than this horizontally before a drag starts. A release at or below
     * this drag length cancels the turn.
     */
    private int touchSlop;
    /**
     * This is false after a move failed to load a page, and onTouchUp then returns at once without
     * animating.
     */
    public boolean isTurnValid;
    private boolean isTurning;// 是否已开始翻页
    public boolean isTurningPrev;// 是否向前翻页
    private boolean isOutOfMemory;
    /**
     * onTouchUp treats a press under 10 px that lasted under a second as a tap.
     */
    public int maxMoveDistance;//本次触碰的过程中，滑动的最大距离。如果没有发生页面水平滑动的话，它小于touchslop
    public boolean isDragging;
    private long downTime;

    public boolean isCenterClick; // 记录是否是中间点击
    public boolean isPayTriggered; // 是否点击了付费按钮或者收藏按钮
    private boolean isMiddleTouch; // 中部触摸（既不是向后导航也不是向前导航区域）

    private boolean isBatteryDrawn;


    public void setOnReadPayListener(OnReadPayListener payListener) {
        this.payListener = payListener;
    }


    protected abstract void prepareFrame();

    protected abstract void updateTouchPoint(float x, float y);//设置触摸点

    /**
     * This is called after each successful page load, with the current and next page bitmaps.
     */
    protected abstract void setBitmaps(Bitmap currentBitmap, Bitmap nextBitmap);

    /**
     * onTouchUp calls this to complete a turn, but a NoAimWidget gets startScrollAnimation(0)
     * instead.
     */
    protected abstract void startTurnAnimation();

    protected abstract void drawCurPage(Canvas canvas);

    protected abstract void drawNextPage(Canvas canvas);

    protected abstract void drawOverlay(Canvas canvas);

    protected abstract void saveCanvas(Canvas canvas);

    /**
     * This is called when a release cancels a turn, after pageFactory.cancelPage has undone the
     * load.
     */
    protected abstract void settlePageTurn();

    /**
     * This is called before a newly loaded page is drawn, so a running animation stops first.
     */
    protected abstract void stopScroll();


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ret = onTouchDown(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ret = onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                ret = onTouchMove(event);
                break;
            default:
                ret = true;
        }
        return ret;
    }


    /**
     * Android stops sending the rest of a gesture to a view whose down returned false. The
     * center-tap and pay/collect branches use this to end the gesture right away.
     */
    public boolean onTouchDown(MotionEvent event) {
        downTime = System.currentTimeMillis();//记录按下时间
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        touchPoint.x = lastX;
        touchPoint.y = lastY;
        downX = lastX;
        downY = lastY;
        moveOffset = 0;
        turnDirection = -1;
        isTurning = false;
        isTurnValid = true;
        maxMoveDistance = 0;
        isDragging = false;
        shouldFinishTurn = false;
        isMiddleTouch = false;
        isPayTriggered = false;
        isCenterClick = false;

        // This redraws the current page before any turn starts. An OutOfMemoryError sets
        // isOutOfMemory, which the later touch handlers and onDraw check.
        if (!isOutOfMemory) {
            try {
                pageFactory.drawPage(mCurPageCanvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                isOutOfMemory = true;
            }
        }
        if (pageFactory != null && pageFactory.isChapterReadable()) {
            // The center is the middle third on both axes, using integer division. For a 1080x1920
            // view, x runs from 360 to 720 and y from 640 to 1280, both inclusive.
            if (downX >= viewWidth / 3 && downX <= viewWidth * 2 / 3 && downY >= viewHeight / 3 && downY <= viewHeight * 2 / 3) {
                isCenterClick = true;
                stateListener.onChapterCenterClick(pageFactory.getCurrentChapter());
                return false;
            }
        }
        //check if click on pay or collect area
        if (pageFactory.getChapterContent() != null && pageFactory.isPayChapter() && !pageFactory.isChapterReadable()) {
            if (isPayArea(lastX, lastY) && payListener != null) {
                isPayTriggered = true;
                payListener.onPayClick(pageFactory.getCurrentChapter());
                return false;
            } else if (isCollectArea(lastX, lastY)) {
                // This flips the stored collected flag for bookId and persists it. It then
                // refreshes the chapter and redraws the current page before invalidating.
                boolean isCollected = !ReadPreferences.getInstance().isCollected(bookId);
                ReadPreferences.getInstance().setCollected(bookId, isCollected);
                ReadPreferences.getInstance().saveCollectState(bookId);
                pageFactory.refreshChapter(pageFactory.getCurrentChapter());
                isPayTriggered = true;
                if (payListener != null) {
                    payListener.onCollectClick(pageFactory.getCurrentChapter());
                }
                if (!isOutOfMemory) {
                    try {
                        pageFactory.drawPage(mCurPageCanvas);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        isOutOfMemory = true;
                    }
                }
                postInvalidate();
                return false;
            }
        }
        // 检查是否是中部触摸区域
        if (downX >= viewWidth / 3 && downX <= viewWidth * 2 / 3) {
            isMiddleTouch = true;
        } else {
            isMiddleTouch = false;
            // 设置触摸点
            updateTouchPoint(downX, downY);
            // 设置翻页类型prev or next
            if (downX < viewWidth / 2) {
                turnDirection = 0;
            } else if (downX >= viewWidth / 2) {
                turnDirection = 1;
            }
        }

        return true;
    }

    /**
     * No turn starts until the horizontal distance from downX exceeds touchSlop. At that point
     * downX and downY are rebased to the current point, so later offsets start near zero, and this
     * event returns false. After that, the sign of diffX picks the direction once per gesture: a
     * finger moving left (diffX > 0) loads the next page, and a finger moving right loads the
     * previous one.
     */
    public boolean onTouchMove(MotionEvent event) {
        if (isOutOfMemory || isCenterClick || isPayTriggered) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        int diffX = (int) (downX - x);

        if (!isDragging) {
            if (Math.abs(diffX) > touchSlop) {
                isDragging = true;
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                touchPoint.x = lastX;
                touchPoint.y = lastY;
                downX = lastX;
                downY = lastY;
                isMiddleTouch = false;
                maxMoveDistance = Math.abs(diffX);
            }
            return false;
        }

        if (isMiddleTouch) {
            return true;
        }

        if (Math.abs(diffX) > maxMoveDistance) {
            maxMoveDistance = Math.abs(diffX);
        }

        if (diffX > 0) {
            if (!isTurning) {
                isTurningPrev = false;
                isTurning = true;
                // A failed load clears isTurning and marks the gesture invalid. Because isTurning
                // is false again, a later move in the same gesture retries the load and restores
                // isTurnValid if it succeeds.
                if (!loadNextPage()) {
                    isTurning = false;
                    isTurnValid = false;
                    return false;
                }
            }
        } else if (diffX < 0) {
            if (!isTurning) {
                isTurningPrev = true;
                isTurning = true;
                if (!loadPrevPage()) {
                    isTurning = false;
                    isTurnValid = false;
                    return false;
                }
            }
        }

        isTurnValid = true;

        // 判断松手后是否应取消翻页
        shouldFinishTurn = Math.abs(diffX) <= touchSlop;
        if (!shouldFinishTurn) {
            if ((isTurningPrev && diffX > 0) || (!isTurningPrev && diffX < 0)) {
                shouldFinishTurn = true;
            }
        }

        touchPoint.x = x;
        touchPoint.y = y;
        moveOffset = touchPoint.x - downX;
        postInvalidate();
        return true;
    }

    /**
     * The checks run in order: taps already handled on down, failed loads, the middle tap,
     * out-of-memory mode, tap turns, and finally completing or cancelling the turn.
     */
    public boolean onTouchUp(MotionEvent event) {
        if (isCenterClick || isPayTriggered) {
            return false;
        }
        if (!isTurnValid) {
            return isTurnValid;
        }

        // 完成移动
        moveOffset = event.getX() - downX;
        // This holds the current time, so subtracting downTime at the check below gives the length
        // of the press.
        long downDuration = System.currentTimeMillis();

        if (isMiddleTouch) {
            resetTouchPoint();
            stateListener.onCenterClick();
            return true;
        } else {
            if (isOutOfMemory) {
                // This turns by the side pressed on down, with no animation and no status check.
                // Drags have no effect in this mode because onTouchMove exits early.
                if (turnDirection == 0) {
                    pageFactory.prevPage();
                } else if (turnDirection == 1) {
                    pageFactory.nextPage();
                }
                postInvalidate();
                if (stateListener != null) {
                    stateListener.onPageChanged();
                }
                return false;
            }


            // A short tap cancels any page loaded during the drag and turns by the side pressed
            // instead. shouldFinishTurn is still false from the down, so the tap plays the full
            // turn animation.
            if (maxMoveDistance < 10 && (downDuration - downTime < 1000)) {
                // 短按时撤销拖动中已开始的翻页
                if (isTurning) {
                    pageFactory.cancelPage();
                }
                isTurning = false;
            }


            // This loads the page for a tap, or for a drag that never loaded one. A failed load
            // returns false without animating.
            if (turnDirection == 0) {
                if (!isTurning) {
                    isTurning = true;
                    isTurningPrev = true;
                    if (!loadPrevPage()) {
                        return false;
                    }
                }
            } else if (turnDirection == 1) {

                if (!isTurning) {
                    isTurning = true;
                    isTurningPrev = false;
                    if (!loadNextPage()) {
                        return false;
                    }
                }
            }


            if (shouldFinishTurn) {
                //取消翻页，页面回弹
                pageFactory.cancelPage();
                settlePageTurn();
                postInvalidate();
            } else {
                //完成翻页动画
                if (this instanceof NoAimWidget) {
                    ((NoAimWidget) this).startScrollAnimation(0);
                } else {
                    startTurnAnimation();
                }
                postInvalidate();
                // The page-changed callback fires only when a turn completes, never when it is
                // cancelled.
                if (stateListener != null) {
                    stateListener.onPageChanged();
                }
            }
        }


        return true;
    }


    /**
     * The pay area is a band from 100 dp to 45 dp above the screen bottom, inset 25 dp from both
     * side edges, measured against screen size rather than view size.
     */
    private boolean isPayArea(int x, int y) {
        float top = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(100f);
        float bottom = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(45f);
        float left = ScreenUtils.dpToPx(25f);
        float right = ScreenUtils.dpToPx(25f);
        if (y >= top && y <= bottom && x > left && x < ScreenUtils.getScreenWidth() - right) {
            return true;
        }
        return false;
    }

    /**
     * The collect area is a band from 150 dp to 115 dp above the screen bottom, limited to the
     * left quarter of the screen width.
     */
    private boolean isCollectArea(int x, int y) {
        float collectTop = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(150f);
        float collectBottom = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(115f);
        return y >= collectTop && y <= collectBottom &&
                x < ScreenUtils.getScreenWidth() / 4;
    }


    /**
     * This parks the touch point just inside the top-left corner, clears the offset and passes the
     * point to the subclass hook.
     */
    protected void resetTouchPoint() {
        touchPoint.x = 0.1f;
        touchPoint.y = 0.1f;
        moveOffset = 0;
        updateTouchPoint(touchPoint.x, touchPoint.y);
    }


    /**
     * pageFactory has already moved back when this returns true, so a cancelled turn must call
     * cancelPage. Success, the not-audited status and the two load-failure statuses draw the page
     * and notify onFlip. No previous page shows a toast, and any other status fails silently.
     */
    private boolean loadPrevPage() {

        //加载上一页
        BookStatus bookStatus = pageFactory.prevPage();


        if (bookStatus == BookStatus.NO_PRE_PAGE) {
            ToastUtils.showToast("没有上一页啦");
            return false;
        } else if (bookStatus == BookStatus.LOAD_SUCCESS) {

            stopScroll();

            pageFactory.drawPage(mNextPageCanvas);

        } else if (bookStatus == BookStatus.NOT_AUDITED ||
                bookStatus == BookStatus.NEXT_CHAPTER_LOAD_FAILURE ||
                bookStatus == BookStatus.PRE_CHAPTER_LOAD_FAILURE) {
            stopScroll();

            pageFactory.drawPage(mNextPageCanvas);
        } else {
            return false;
        }
        stateListener.onFlip();
        setBitmaps(mCurPageBitmap, mNextPageBitmap);
        return true;
    }

    /**
     * This mirrors loadPrevPage for the forward direction, showing its own toast when there is no
     * next page.
     */
    private boolean loadNextPage() {
        BookStatus bookStatus = pageFactory.nextPage();

        if (bookStatus == BookStatus.NO_NEXT_PAGE) {
            ToastUtils.showToast("没有下一页啦");
            return false;
        } else if (bookStatus == BookStatus.LOAD_SUCCESS) {

            stopScroll();
            pageFactory.drawPage(mNextPageCanvas);
        } else if (bookStatus == BookStatus.NOT_AUDITED ||
                bookStatus == BookStatus.NEXT_CHAPTER_LOAD_FAILURE ||
                bookStatus == BookStatus.PRE_CHAPTER_LOAD_FAILURE) {
            stopScroll();

            pageFactory.drawPage(mNextPageCanvas);
        } else {
            return false;
        }
        stateListener.onFlip();
        setBitmaps(mCurPageBitmap, mNextPageBitmap);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In out-of-memory mode the factory paints onto the view canvas directly, and every
        // subclass hook is skipped.
        if (isOutOfMemory) {
            if (pageFactory != null) {
                pageFactory.drawPage(canvas);
            }
            return;
        }

        prepareFrame();
        drawCurPage(canvas);
        drawNextPage(canvas);
        saveCanvas(canvas);
        drawOverlay(canvas);
    }


    /**
     * Before the bitmaps are initialized, only the factory's text size changes. Nothing is
     * redrawn, and the size is not saved to preferences.
     */
    public synchronized void setFontSize(int fontSize) {
        resetTouchPoint();
        pageFactory.setTextSize(fontSize);
        if (isInitialized) {
            pageFactory.drawPage(mCurPageCanvas);
            pageFactory.drawPage(mNextPageCanvas);
            ReadPreferences.getInstance().setFontSize(fontSize);
            postInvalidate();
        }
    }

    // 设置电池
    public void setBattery(int battery) {
        pageFactory.setBattery(battery);
        // Only the first call redraws. Later battery levels appear at the next page redraw, such
        // as on the next touch down.
        if (!isBatteryDrawn) {
            isBatteryDrawn = true;
            pageFactory.drawPage(mCurPageCanvas);
            postInvalidate();
        }
    }

    // 设置时间
    public void setTime(String time) {
        // Nothing is invalidated here, so the new time shows at the next page redraw.
        pageFactory.setTime(time);
    }


    public int[] getReadPos() {
        return pageFactory.getReadPos();
    }

    public String getHeadLine() {
        // replaceAll treats "@" as a regex, which matches the literal character, so every
        // occurrence is removed.
        return pageFactory.getHeadLine().replaceAll("@", "");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The factory is released first. Each bitmap is then recycled only if it is not recycled
        // already, and the field is set to null.
        if (pageFactory != null) {
            pageFactory.recycle();
        }
        // recyle bitmap
        if (null != mCurPageBitmap && !mCurPageBitmap.isRecycled()) {
            mCurPageBitmap.recycle();
            mCurPageBitmap = null;
            com.cyralin.novel.util.LogUtils.logDebug("mCurPageBitmap recycle");
        }

        if (null != mNextPageBitmap && !mNextPageBitmap.isRecycled()) {
            mNextPageBitmap.recycle();
            mNextPageBitmap = null;
            com.cyralin.novel.util.LogUtils.logDebug("mNextPageBitmap recycle");
        }

    }

    /**
     * pos holds a chapter id followed by two position values that go to openChapter. A result of 0
     * asks the listener to load the chapter; any other result redraws the current page in place.
     */
    public void setPosition(int[] pos) {
        int curChapterId = pos[0];
        if (0 == pageFactory.openChapter(curChapterId, new int[]{pos[1], pos[2]})) {
            stateListener.onLoadChapter(curChapterId);
        } else {
            pageFactory.drawPage(mCurPageCanvas);
            postInvalidate();
        }
    }


}
