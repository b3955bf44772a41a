/*
 * Callback with the single method onLoadMore, passed to EventDelegate.enableLoadMore together with
 * a footer view.
 */
package com.cyralin.novel.view.recyclerview.adapter;

public interface OnLoadMoreListener {

    void onLoadMore();
}
