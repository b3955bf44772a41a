/*
 * Callbacks through which a loader hands the screen a page of read books, reports a failure, or
 * signals the end of a load.
 */
package com.cyralin.novel.mvp.view;

import com.cyralin.novel.model.RecommendBooks;

import java.util.List;

/**
 * The reading-history list, as RecommendPresenter drives it.
 */
public interface ReadLogView {
    /** A page of books read; called only for a page that has books. */
    void onBooksLoaded(List<RecommendBooks> books);

    void onLoadFailed();

    /** A load was answered, with books or not. */
    void onLoadFinished();
}
