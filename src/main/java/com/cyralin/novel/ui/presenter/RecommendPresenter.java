/*
 * Loads recommended books page by page for a ReadLogView and deletes reading records on the
 * server. loadRecommendBooks builds the common parameters with page number, a fixed page size of
 * 20 and the token, and sends them through ApiClient.enqueueWithRetry. Results go to the view,
 * which is null after detachView. deleteReadingRecords only logs its result and never calls the
 * view.
 */
package com.cyralin.novel.ui.presenter;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.mvp.view.ReadLogView;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.RecommendBookBean;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LogUtils;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendPresenter {

    private ReadLogView view;
    /**
     * Every page request asks for 20 books.
     */
    private int pageSize = 20;

    public RecommendPresenter(ReadLogView view) {
        this.view = view;
    }

    public void loadRecommendBooks(int pgnum) {
        // The catch only covers building and enqueuing the request; errors in the callbacks are
        // not caught here.
        try {
            ApiService apiService = ApiClient.createSyncService(ApiService.class);
            Map<String, String> params = DeviceInfo.getParamsWithoutUid();
            // Page 2 is sent as pgnum "2" and pgsize "20".
            params.put("pgnum", pgnum+"");
            params.put("pgsize", pageSize+"");
            params.put("mf_token", DeviceInfo.getToken());
            Call<RecommendBookBean> bookCall = apiService.getRecommendBooks(ApiUrls.RECOMMEND_BOOKS_URL, params);
            // This passes 0 as the first argument of enqueueWithRetry, where the repositories pass
            // 1.
            ApiClient.enqueueWithRetry(0, bookCall, new ApiClient.ApiCallback<RecommendBookBean>() {
                @Override
                public void onSuccess(RecommendBookBean bean) {
                    if(view != null) {
                        // onLoadFinished is always called first, and onBooksLoaded only follows
                        // when the page has at least one book, so an empty page just ends loading.
                        view.onLoadFinished();
                        List<RecommendBooks> recommendBooksList = bean.getData();
                        if(recommendBooksList != null && recommendBooksList.size() > 0) {
                            view.onBooksLoaded(recommendBooksList);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if(view != null) {
                        view.onLoadFailed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteReadingRecords(String ids) {
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        // The ids string is sent as the bookIds value exactly as the caller gives it.
        params.put("bookIds", ids);
        params.put("mf_token", DeviceInfo.getToken());
        Call<BaseBean> call = apiService.deleteReadRecords(ApiUrls.DELETE_READ_RECORDS_URL, params);
        call.enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                // A response whose body reports no success logs nothing; only a missing body or a
                // network failure logs the failure message.
                if(response != null && response.body()!= null) {
                    if(response.body().isSuccess()) {
                        LogUtils.logDebug("删除阅读记录OK了");
                    }
                } else {
                    LogUtils.logDebug("删除阅读记录失败了");
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                LogUtils.logDebug("删除阅读记录失败了");
            }
        });
    }

    public void detachView() {
        // Later page results are then dropped by the null checks in the callbacks.
        view = null;
    }
}
