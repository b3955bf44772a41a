/*
 * Builds the parameters for a paged book-list request, queues it and reports the answer to a
 * BookListCallback. Both public loads start from pageParams(), add their own keys and share
 * load(). detach() clears the callback, so answers that arrive after the screen is gone are
 * dropped.
 */
package com.cyralin.novel.ui.presenter;

import android.text.TextUtils;

import com.cyralin.novel.bean.RecommendBookBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.ui.contract.BookListContract;
import com.cyralin.novel.util.DeviceInfo;

import java.util.List;
import java.util.Map;

/**
 * Loads a book list page by page (pages count from 1): the books of a tag in a sort order, or the
 * books behind a recommendation's "more".
 */
public class BookListPresenter {

    /**
     * Not final because detach() sets it to null; every answer checks it before use.
     */
    private BookListContract.BookListCallback callback;
    /**
     * Sent as pgsize on every request; nothing in the class changes it.
     */
    private int pageSize = 20;

    public BookListPresenter(BookListContract.BookListCallback callback) {
        this.callback = callback;
    }

    /**
     * @param sort  GlobalVariable.flagTwo (popularity), flagThirtyTwo (finished) or flagEight (newest)
     * @param tagId the tag's id where the caller has one
     */
    public void loadTagBooks(int page, String tag, int sort, String tagId) {
        Map<String, String> params = pageParams(page);
        params.put("tag", tag);
        // The sort code is sent as decimal text.
        params.put("sort", sort + "");
        // tagid is left out when it is null or empty, since TextUtils.isEmpty treats both the
        // same.
        if (!TextUtils.isEmpty(tagId)) {
            params.put("tagid", tagId);
        }
        load(ApiUrls.TAG_BOOKS_URL, params);
    }

    public void loadRecommendBooks(int page, String title) {
        Map<String, String> params = pageParams(page);
        params.put("title", title);
        load(ApiUrls.RECOMMEND_MORE_URL, params);
    }

    private Map<String, String> pageParams(int page) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        // Page 3 sends pgnum "3" and pgsize "20".
        params.put("pgnum", page + "");
        params.put("pgsize", pageSize + "");
        return params;
    }

    private void load(String url, Map<String, String> params) {
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        ApiClient.enqueueWithRetry(0, apiService.getRecommendBooks(url, params), new ApiClient.ApiCallback<RecommendBookBean>() {
            @Override
            public void onSuccess(RecommendBookBean bean) {
                if (callback != null) {
                    // The load is finished first, as in RecommendPresenter; a page with books follows.
                    callback.onLoadEmpty();
                    List<RecommendBooks> books = bean.getData();
                    // A null or empty list stops after onLoadEmpty, so the screen shows its empty
                    // state without an onDataLoaded call.
                    if (books != null && !books.isEmpty()) {
                        callback.onDataLoaded(books);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // The error text is not passed on, since onLoadError takes none.
                if (callback != null) {
                    callback.onLoadError();
                }
            }
        });
    }

    /** Later answers reach no one. */
    public void detach() {
        callback = null;
    }
}
