/*
 * Declares the hooks a page animator calls on its page view during a turn: whether a neighbour
 * page exists, finishing, cancelling or updating the turn, a centre tap, a redraw, and the end of
 * the animation.
 */
package com.cyralin.novel.ui.readerengine;

/**
 * What the page animators (PageAnimationDraw, ReadPageDrawer) ask of the page view during a turn.
 */
public interface PageFlipCallback {

    boolean hasPrevPage();

    boolean hasNextPage();

    void finishFlip();

    void cancelFlip();

    void updateFlip();

    void onCenterTap();

    void refreshPage();

    void onAnimationFinished();
}
