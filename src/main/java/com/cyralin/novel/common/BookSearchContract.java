/*
 * Declares the search screen's two sides: the presenter runs searches, suggestions and
 * recommendations, and the view receives each outcome through one callback per kind, followed by
 * onRequestFinished.
 */
package com.cyralin.novel.common;

import com.cyralin.novel.base.BaseContract;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.BookHotSearchBean;

import java.util.List;

/**
 * Book search: the presenter asks the server, the result view shows what comes back.
 */
public interface BookSearchContract {

    interface SearchResultView extends BaseContract.BaseView {
        /** A page of results; loadMore appends it to the pages shown. */
        void showSearchResult(List<BookDetailBean> list, boolean loadMore);

        /** Books the reader may like, shown when a search finds nothing. */
        void showRecommend(List<BookDetailBean> list);

        /** Nothing more: loadMore true after the last page, false when not even a recommendation came. */
        void showEmpty(boolean loadMore);

        /**
         * A failed request; the view still gets onRequestFinished afterwards, so shared clean-up
         * belongs there and not here.
         */
        void showError();

        /**
         * Suggestions arrive as full book entries, not plain strings.
         */
        void showSuggestions(List<BookDetailBean> list);

        void showHotSearch(List<BookHotSearchBean> list);

        /** Each request ends here, answered or not. */
        void onRequestFinished();

        // The search shows no loading state of its own.
        @Override
        default void showLoading() {
        }

        @Override
        default void hideLoading() {
        }
    }

    interface Presenter<T> extends BaseContract.BasePresenter<T> {
        /**
         * The isLoadMore flag pairs with the loadMore flag the view receives in showSearchResult
         * and showEmpty.
         */
        void search(String keyword, boolean isLoadMore);

        void searchSuggest(String keyword);

        void loadRecommend();

        void release();
    }
}
