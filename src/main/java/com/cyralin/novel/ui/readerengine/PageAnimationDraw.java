/*
 * Turns touch events on the reading page into page-flip decisions for a PageFlipCallback.
 * onTouchDown sorts the press into the reload area, the centre third or the left or right side;
 * onTouchMove starts a drag past the slop distance, picks the flip direction and tracks the
 * finger; onTouchUp reports a centre click, turns the page, or cancels the flip. The three share
 * gesture flags reset on each touch down, so they rely on down, move, up order.
 */
package com.cyralin.novel.ui.readerengine;

import android.view.MotionEvent;

import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.view.OnReadStateChangeListener;

/**
 * 基类：翻页动画Drawer
 */
public class PageAnimationDraw {
    protected PageFactory pageProvider = null;

    public enum Direction {
        NONE(true), NEXT(true), PRE(true), UP(false), DOWN(false);
        public final boolean isHorizontal;

        Direction(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
        }
    }

    protected PageFlipCallback flipCallback;
    private ReaderPageView pageListener;
    protected int width;
    protected int height;
    protected float pageX;
    protected float pageY;

    protected Direction direction = Direction.NONE;
    protected boolean isMoving;
    protected boolean isMoved;
    private long downTime = 0;

    /**
     * When true, onTouchUp restores the page state and cancels the flip instead of finishing it.
     */
    protected boolean shouldTurnPage = false;

    protected OnReadStateChangeListener stateListener;

    private boolean isCenterArea = false;
    private int tapDirection = -1;
    private boolean isMenuTap;
    private boolean isLocked;

    /**
     * 移动的距离
     */
    protected int moveOffset;
    /**
     * 用户手指在整个移动过程中距离屏幕第一次触摸时历史坐标最远的位置，即最大跨度
     */
    private int maxMoveOffset;
    private float moveDelta;

    /**
     * Both come from 10 dp in pixels: touchSlop separates a tap from a drag, moveThreshold decides
     * how near its start a drag counts as going back.
     */
    private int touchSlop;
    protected int moveThreshold;

    //方向
    private final int directionPre = 0;
    private final int directionNext = 1;
    private boolean isAnimStarted = false;
    private boolean hasPage = true;

    public int getOffset() {
        return moveOffset;
    }

    public void setOffset(int moveDistance) {
        this.moveOffset = moveDistance;
    }

    /**
     * Forgets the last gesture, before a chapter is opened.
     */
    public void reset() {
        direction = Direction.NONE;
        isMoved = false;
        moveOffset = 0;
    }

    protected float touchDownX;
    protected float touchDownY;

    public PageAnimationDraw(final PageFactory provider, OnReadStateChangeListener stateListener, int width, int height, PageFlipCallback flipCallback, ReaderPageView pageView) {
        this.pageProvider = provider;
        this.stateListener = stateListener;
        this.width = width;
        this.height = height;
        this.flipCallback = flipCallback;
        this.pageListener = pageView;
        this.touchSlop = ScreenUtils.dpToPxInt(10.0F);
        this.moveThreshold = ScreenUtils.dpToPxInt(10.0F);
    }

    //当翻页改变时调用
    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    protected boolean isPreDirection = true;

    public void resetDirection() {
        isPreDirection = true;
    }

    public void updatePagePosition() {
        // Puts the flip point at the side edge inset by touchSlop, and at the top (y = 1) only for
        // a right-side tap in the upper two thirds. Example at 1080 x 1920: a tap at (900, 600)
        // gives (1080 - touchSlop, 1); at (200, 600) it gives (touchSlop, 1920).
        if (touchDownX > width / 2) {
            pageX = width - touchSlop;
        } else {
            pageX = touchSlop;
        }
        if (touchDownY <= 2 * height / 3 && tapDirection == 1) {
            pageY = 1;
        } else {
            pageY = height;
        }

    }

    public void setPagePosition(float x, float y) {
        this.pageX = x;
        this.pageY = y;
    }

    public void setTouchDown(float x, float y) {
        this.touchDownX = x;
        this.touchDownY = y;
    }

    public boolean onTouchDown(MotionEvent event) {
        boolean needRefresh = false;
        downTime = System.currentTimeMillis();
        setTouchDown((int) event.getX(), (int) event.getY());
        tapDirection = -1;
        isAnimStarted = false;
        maxMoveOffset = 0;
        hasPage = true;
        isMoving = false;
        shouldTurnPage = false;
        isCenterArea = false;
        isMenuTap = false;
        isLocked = false;
        isMoved = false;

        setDirection(Direction.NONE);
        onPageStart();
        // A failed chapter is reloaded by a press in the middle third on both axes unless the
        // chapter is not audited; returning false asks for no redraw.
        if (pageProvider != null && pageProvider.isLoadFailed()
                && touchDownX >= width / 3 && !pageProvider.isChapterNotAudited() && touchDownX <= width * 2 / 3
                && touchDownY >= height / 3 && touchDownY <= height * 2 / 3) {
            isMenuTap = true;
            stateListener.onReloadChapter(pageProvider.getChapterIndex());
            return false;
        }
        // With width 1080 the centre band is 360 to 720: a press at 500 is central, at 200 gets
        // tapDirection 0 and at 900 gets 1. The bounds use integer division.
        if (touchDownX >= width / 3 && touchDownX <= width * 2 / 3) {
            isCenterArea = true;
        } else {
            moveOffset = 0;
            isCenterArea = false;
            if (touchDownX < width / 2) {
                // tap pre
                tapDirection = 0;
            } else if (touchDownX >= width / 2) {
                // tap next
                tapDirection = 1;
            }
        }
        needRefresh = true;

        return needRefresh;
    }

    public boolean onTouchMove(MotionEvent event) {
        boolean needRefresh = true;
        if (isMenuTap) {
            return false;
        }
        if (isLocked) {
            return needRefresh;
        }
        int touchX = (int) event.getX();
        // Positive when the finger moved left of the recorded down point, which leads to the next
        // page; negative leads to the previous one.
        int offset = (int) (touchDownX - touchX);

        if (!isMoving) {
            // The first move past touchSlop only arms the drag: the down point moves here so later
            // offsets count from where the drag began, and a drag begun in the centre becomes a
            // side drag.
            if (Math.abs(offset) > touchSlop) {
                isMoving = true;
                setTouchDown((int) event.getX(), (int) event.getY());
                isCenterArea = false;
                maxMoveOffset = Math.abs(offset);
            }
        } else if (!isCenterArea) {
            if (Math.abs(offset) > maxMoveOffset) {
                maxMoveOffset = Math.abs(offset);
            }

            moveDelta = event.getX() - touchDownX;
            moveOffset = (int) moveDelta;

            if (offset > 0) {//往左进
                if (!isAnimStarted) {
                    setDirection(Direction.NEXT);
                    isPreDirection = false;
                    isAnimStarted = true;
                    // The neighbour is asked for once per gesture; if there is none, isAnimStarted
                    // is cleared so a later move asks again, and hasPage stays false so onTouchUp
                    // returns early.
                    hasPage = flipCallback.hasNextPage();
                    if (!hasPage) {
                        isAnimStarted = false;
                        return hasPage;
                    }
                }
            } else if (offset < 0) {
                if (!isAnimStarted) {
                    setDirection(Direction.PRE);
                    isPreDirection = true;
                    isAnimStarted = true;
                    hasPage = flipCallback.hasPrevPage();
                    if (!hasPage) {
                        isAnimStarted = false;
                        return hasPage;
                    }
                }
            }
            isMoved = true;
            hasPage = true;
            // Example with a 30 px threshold on a NEXT drag: offset 100 lets the release finish
            // the flip, while offset 20, or -50 back past the start, cancels it.
            shouldTurnPage = ((Math.abs(offset) <= moveThreshold));
            if (!shouldTurnPage) {
                if ((isPreDirection && offset > 0) || (!isPreDirection && offset < 0)) {
                    shouldTurnPage = true;
                }
            }
            setPagePosition(event.getX(), event.getY());

            flipCallback.updateFlip();
        }

        return needRefresh;
    }

    public boolean onTouchUp(MotionEvent event) {
        boolean needRefresh = false;

        isMoving = false;
        if (isMenuTap) {
            return needRefresh;
        }
        if (isLocked) {
            return needRefresh;
        }

        if (!hasPage) {
            return hasPage;
        }

        long currentTimeMillis = System.currentTimeMillis();
        needRefresh = true;
        if (isCenterArea) {
            stateListener.onCenterClick();
            flipCallback.onCenterTap();
        } else {
            // Less than touchSlop of movement within 1000 ms is a tap: any started drag state is
            // rolled back and the flip point goes to the edge. A longer still press skips this but
            // is still turned by its side below.
            if (maxMoveOffset < touchSlop && currentTimeMillis - downTime < 1000) {
                if (isAnimStarted) {
                    pageProvider.restoreState();
                }
                isAnimStarted = false;
                updatePagePosition();
            }

            // Only a gesture that chose no direction while moving takes one from the tap side; a
            // missing neighbour returns false without finishing or cancelling.
            if (tapDirection == 0) {
                //点击
                if (!isAnimStarted) {
                    setDirection(Direction.PRE);
                    isAnimStarted = true;
                    isPreDirection = true;
                    if (!flipCallback.hasPrevPage()) {
                        return false;
                    }
                }
            } else if (tapDirection == 1) {
                if (!isAnimStarted) {
                    setDirection(Direction.NEXT);
                    isAnimStarted = true;
                    isPreDirection = false;
                    if (!flipCallback.hasNextPage()) {
                        return false;
                    }
                }
            }

            // A press with no drag never sets shouldTurnPage, so it finishes the flip.
            if (shouldTurnPage) {
                pageProvider.restoreState();
                flipCallback.cancelFlip();
            } else {
                flipCallback.finishFlip();
                if (stateListener != null) {
                    stateListener.onPageChanged();
                }
            }
        }
        return needRefresh;
    }

    /**
     * 处理页面的初始化
     */
    public void onPageStart() {
    }


}
