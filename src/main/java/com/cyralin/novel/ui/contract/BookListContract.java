/*
 * Declares what BookListPresenter reports to a paged book list: the end of a load, a page's books,
 * or a failed call.
 */
package com.cyralin.novel.ui.contract;

import com.cyralin.novel.model.RecommendBooks;

import java.util.List;

/**
 * Book lists that load page by page (a tag's books, a recommendation's "more").
 */
public interface BookListContract {

    interface BookListCallback {
        /** A page with books; it comes after onLoadEmpty. */
        void onDataLoaded(List<RecommendBooks> books);

        /**
         * Called only when the request itself failed; no message is passed.
         */
        void onLoadError();

        /** A page was answered: the list stops its spinners and shows its empty state if it has no rows. */
        void onLoadEmpty();
    }
}
