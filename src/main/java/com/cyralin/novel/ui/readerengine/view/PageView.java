/*
 * A plain View that hands all drawing to a ReadPageDrawer set after construction. Until a drawer
 * is set it draws nothing, isAnimating is false, and refresh and redraw only invalidate.
 */
package com.cyralin.novel.ui.readerengine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.cyralin.novel.ui.readerengine.ReadPageDrawer;

/**
 * The surface of the page-curl style: it draws what its ReadPageDrawer holds (the page, or the
 * curl during a turn) and has the drawer render the page factory's pages into its bitmaps.
 */
public class PageView extends View {

    private ReadPageDrawer drawer;
    private boolean preChapterReady;

    public PageView(Context context) {
        super(context);
    }

    public void setDrawView(ReadPageDrawer drawer) {
        this.drawer = drawer;
    }

    public void setPreChapterReady(boolean preChapterReady) {
        this.preChapterReady = preChapterReady;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawer yet, the canvas stays blank.
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    /**
     * The page the factory has moved to goes into the bitmap under the curl.
     */
    public void refresh() {
        if (drawer != null) {
            drawer.drawNextPage();
        }
        // postInvalidate may be called from any thread; the redraw happens on a later UI frame.
        postInvalidate();
    }

    /**
     * The factory's page is drawn again and shown.
     */
    public void redraw() {
        if (drawer != null) {
            drawer.drawCurrentPage();
        }
        postInvalidate();
    }

    public void reset() {
        if (drawer != null) {
            drawer.stopAnimation();
        }
        // The animation is stopped first so the redraw shows the still page rather than a frame of
        // the curl.
        redraw();
    }

    public boolean isAnimating() {
        // False until a drawer has been set.
        return drawer != null && drawer.isAnimating();
    }

    /**
     * The finger let go: the curl runs to its end (or back).
     */
    public void onTurnStart() {
        if (drawer != null) {
            drawer.startAnimation();
        }
    }

    /**
     * Before a turn the page being left is drawn afresh, without the ad.
     */
    public void prepareTurn() {
        if (drawer != null) {
            drawer.drawCurrentPage();
        }
    }
}
