/*
 * Lets a caller stop the grid's own vertical scrolling with setScrollEnabled(false).
 * canScrollVertically ANDs the flag with the base answer, so a horizontal grid is unaffected and
 * keeps scrolling sideways.
 */
package com.cyralin.novel.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager whose scrolling can be switched off, for a grid that a scroll view around
 * it scrolls.
 */
public class ScrollGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
