/*
 * Operations that a list adapter exposes for showing a status, loading, empty or error views,
 * headers, footers and load-more.
 */
package com.cyralin.novel.view.recyclerview.adapter;

import android.view.View;

public interface EventDelegate {

    void showStatus(int status);

    void addHeader(View header);

    void enableLoadMore(View footer, OnLoadMoreListener listener);

    void addFooter(View footer);

    void hideLoading();

    void showLoading();

    void showEmpty();

    void showError();

}
