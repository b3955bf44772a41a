/*
 * Requests one chapter's download content and reports the result to the download view. The request
 * carries the device parameters, the book id, the chapter's rowkey, the download type and the
 * login token. It is queued with Retrofit directly, and each answer leads to exactly one view
 * call.
 */
package com.cyralin.novel.ui.presenter;

import com.cyralin.novel.bean.DownLoadChapterDetail;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.ui.contract.DownloadContract;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one chapter for the download; a paid chapter not bought is bought with it at the price
 * of its download row (type).
 */
public class DownloadPresenter {

    /**
     * The only receiver of results, called from Retrofit's callback.
     */
    private final DownloadContract.View view;

    public DownloadPresenter(DownloadContract.View view) {
        this.view = view;
    }

    /**
     * type is sent as text and returned in both results. chapter is not sent; it is only handed
     * back to the view.
     */
    public void loadChapter(final int type, final String bookId, final int chapter, String rowkey) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bookId", bookId);
        params.put("sectionKey", rowkey);
        params.put("type", String.valueOf(type));
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.createSyncService(ApiService.class).downloadChapter(ApiUrls.CHAPTER_DOWNLOAD_URL, params)
                .enqueue(new Callback<DownLoadChapterDetail>() {
                    @Override
                    public void onResponse(Call<DownLoadChapterDetail> call, Response<DownLoadChapterDetail> response) {
                        DownLoadChapterDetail detail = response.body();
                        // A missing body, an answer that is not a success, and an answer without
                        // data all count as failure. For example, a non-2xx response has a null
                        // body and ends in onChapterDownloadFailed.
                        if (detail != null && detail.isSuccess() && detail.getData() != null) {
                            view.onChapterDownloaded(type, bookId, chapter, detail);
                        } else {
                            view.onChapterDownloadFailed(type, chapter, bookId);
                        }
                    }

                    @Override
                    public void onFailure(Call<DownLoadChapterDetail> call, Throwable t) {
                        // A transport failure gives the same report as a refused answer, and the
                        // throwable is not passed on.
                        view.onChapterDownloadFailed(type, chapter, bookId);
                    }
                });
    }
}
