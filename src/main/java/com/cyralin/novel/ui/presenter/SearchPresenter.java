/*
 * Runs book searches, search suggestions, recommendations and hot-search lists against the API and
 * hands the results to a SearchResultView. Searches are paged: a new search resets the page number
 * and three continuation values, while a load-more raises the page and sends back the values the
 * server returned with the previous page. When a new search comes back empty the presenter loads
 * recommendations instead. Every callback checks the view for null, so release stops further
 * delivery.
 */
package com.cyralin.novel.ui.presenter;

import android.text.TextUtils;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.common.BookSearchContract;
import com.cyralin.novel.base.RxPresenter;
import com.cyralin.novel.bean.BookHotSearchBean;
import com.cyralin.novel.bean.RecommLikeBookBean;
import com.cyralin.novel.bean.SearchBookBean;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍搜索-搜索结果控制
 */
public class SearchPresenter extends RxPresenter<BookSearchContract.SearchResultView> implements BookSearchContract.Presenter<BookSearchContract.SearchResultView> {

    /**
     * Page asked for by the last search: 0 for a new search, raised by each load-more and stepped
     * back when a load-more comes back empty.
     */
    private int pageNum = 0;
    /**
     * searchKey, lastColumn and splitWords are copied from each non-null search result and sent
     * back only on load-more; a new search clears them.
     */
    private String searchKey;
    private String lastColumn;
    private String splitWords;

    public SearchPresenter(BookSearchContract.SearchResultView baseView) {
        view = baseView;
    }

    @Override
    public void search(final String keyword, final boolean isLoadMore) {
        // Example: after pages 0 and 1, a load-more asks for 2; if that is empty pageNum returns
        // to 1, so the next load-more asks for 2 again.
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 0;
        }

        Map<String, String> map = new HashMap<>();
        map.put("keywords", keyword);
        map.put("novelnum", "20");
        map.put("ime", DeviceInfo.getLanguage());
        map.put("appqid", DeviceInfo.getAppKey());
        map.put("deviceid", DeviceInfo.getDeviceId());
        map.put("uid", DeviceInfo.getUid());
        map.put("apptypeid", DeviceInfo.getAppTypeId());
        map.put("softname", DeviceInfo.getSoftName());
        map.put("softtype", DeviceInfo.getSoftType());
        map.put("pgnum", pageNum + "");
        map.put("os", DeviceInfo.getOsName());
        map.put("position", DeviceInfo.getPosition());
        map.put("ver", DeviceInfo.getVersionName());
        map.put("network", DeviceInfo.getNetworkType());
        map.put("noveltype", "");
        map.put("plantform", DeviceInfo.getPlatform());
        // Only non-empty continuation values are sent, so values the previous response did not
        // carry are left out of the request.
        if (isLoadMore) {
            if (!TextUtils.isEmpty(searchKey)) {
                map.put("stkey", searchKey);
            }
            if (!TextUtils.isEmpty(lastColumn)) {
                map.put("lastcol", lastColumn);
            }
            if (!TextUtils.isEmpty(splitWords)) {
                map.put("splitwordsarr", splitWords);
            }
        } else {
            // Clearing here means that if this new search fails, a later load-more sends none of
            // the previous keyword's values.
            searchKey = null;
            lastColumn = null;
            splitWords = null;
        }
        ApiClient.requestWithRetry(0, ApiClient.createTrackService(ApiService.class).searchBooks(ApiUrls.SEARCH_BOOK, map), new ApiClient.ApiCallback<SearchBookBean>() {
            @Override
            public void onSuccess(SearchBookBean result) {
                if (result != null) {
                    // The values are taken even when the page holds no data, replacing the earlier
                    // ones.
                    searchKey = result.getStkey();
                    lastColumn = result.getLastcol();
                    splitWords = result.getSplitwordsarr();
                    // A null view also lands here, so pageNum is still rolled back on a load-more
                    // when no view is attached.
                    if (view == null || CommonUtils.isEmpty(result.getData())) {
                        if (isLoadMore) {
                            pageNum--;
                        }
                        if (view != null) {
                            if (!isLoadMore) {
                                // An empty first page is not shown as empty; recommendations are
                                // requested and shown instead, or showEmpty(false) if those are
                                // missing too.
                                loadRecommend();
                            } else {
                                view.showEmpty(isLoadMore);
                            }
                        }

                    } else {
                        if (view != null) {
                            view.showSearchResult(result.getData(), isLoadMore);
                        }
                    }
                } else {
                    // A null body is shown as an error, and the continuation values and pageNum
                    // are left as they were.
                    if (view != null) {
                        view.showError();
                    }
                }
                // onRequestFinished comes after the result, empty state or error has been passed
                // to the view.
                if (view != null) {
                    view.onRequestFinished();
                }
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.showError();
                    view.onRequestFinished();
                }
            }
        });
    }

    @Override
    public void searchSuggest(String keyword) {
        // Builds the same device parameters as search, with a different novelnum value and no
        // noveltype, and sends them to the suggestion URL; the paging state is read but not
        // changed.
        Map<String, String> map = new HashMap<>();
        map.put("keywords", keyword);
        map.put("novelnum", "10");
        map.put("ime", DeviceInfo.getLanguage());
        map.put("appqid", DeviceInfo.getAppKey());
        map.put("deviceid", DeviceInfo.getDeviceId());
        map.put("uid", DeviceInfo.getUid());
        map.put("apptypeid", DeviceInfo.getAppTypeId());
        map.put("softname", DeviceInfo.getSoftName());
        map.put("softtype", DeviceInfo.getSoftType());
        map.put("pgnum", pageNum + "");
        map.put("os", DeviceInfo.getOsName());
        map.put("position", DeviceInfo.getPosition());
        map.put("ver", DeviceInfo.getVersionName());
        map.put("network", DeviceInfo.getNetworkType());
        map.put("plantform", DeviceInfo.getPlatform());
        ApiClient.requestWithRetry(0, ApiClient.createTrackService(ApiService.class).searchBooks(ApiUrls.SEARCH_SUGGEST, map), new ApiClient.ApiCallback<SearchBookBean>() {
            @Override
            public void onSuccess(final SearchBookBean result) {
                // The result is handled through AppContextHolder's Handler, so the view is updated
                // on that handler's thread; errors call the view directly without the post.
                AppContextHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (view != null) {
                                view.showSuggestions(result.getData());
                            }
                        }
                        if (view != null) {
                            view.onRequestFinished();
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onRequestFinished();
                }
            }
        });
    }

    @Override
    public void loadRecommend() {
        ApiClient.subscribe(ApiClient.createTrackService(ApiService.class).getRecommendBooks(ApiUrls.RECOMMEND_LIKE), new ApiClient.ApiCallback<RecommLikeBookBean>() {
            @Override
            public void onSuccess(final RecommLikeBookBean result) {
                AppContextHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Missing data shows the empty state of a first page, since this is also
                        // the fallback for an empty new search.
                        if (result == null || result.getData() == null) {
                            if (view != null) {
                                view.showEmpty(false);
                            }
                        } else {
                            if (view != null) {
                                view.showRecommend(result.getData());
                            }
                        }
                        if (view != null) {
                            view.onRequestFinished();
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onRequestFinished();
                }
            }
        });
    }

    public void loadHotSearch() {
        ApiClient.subscribe(ApiClient.createTrackService(ApiService.class).getHotSearch(ApiUrls.HOT_SEARCH), new ApiClient.ApiCallback<List<BookHotSearchBean>>() {
            @Override
            public void onSuccess(final List<BookHotSearchBean> result) {
                AppContextHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A null list shows nothing but still ends the request.
                        if (result != null) {
                            if (view != null) {
                                view.showHotSearch(result);
                            }
                        }
                        if (view != null) {
                            view.onRequestFinished();
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onRequestFinished();
                }
            }
        });
    }

    @Override
    public void release() {
        // After this, pending callbacks find a null view and only do their own bookkeeping, such
        // as the pageNum rollback.
        view = null;
    }
}
