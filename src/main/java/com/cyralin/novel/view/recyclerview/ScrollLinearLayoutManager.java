/*
 * Lets a caller stop the list's own vertical scrolling with setScrollEnabled(false).
 * canScrollVertically ANDs the flag with the base answer, so a horizontal list keeps scrolling
 * sideways.
 */
package com.cyralin.novel.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager whose scrolling can be switched off, for a list that a scroll
 * view around it scrolls.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
