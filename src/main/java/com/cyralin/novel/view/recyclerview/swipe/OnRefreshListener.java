package com.cyralin.novel.view.recyclerview.swipe;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Told when an {@link com.cyralin.novel.view.recyclerview.EasyRecyclerView} is pulled down to refresh.
 */
public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
}
