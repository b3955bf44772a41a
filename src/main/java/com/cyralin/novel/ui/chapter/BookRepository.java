/*
 * Fetches a book's chapter list and its flash-sale activity, and runs the two purchases (the
 * flash-sale buy and the full-book buy), turning each network answer into a ResultCallback call.
 * The activity detail and the flash-sale buy build their own parameter map from DeviceInfo plus
 * the login token. Both purchases end in bought(), which writes the remaining balance into the
 * shared AccountManager account before it reports success.
 */
package com.cyralin.novel.ui.chapter;

import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.ActivityDetialBean;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookDoBuy;
import com.cyralin.novel.bean.BookDoBuyBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.FullBookDoBuy;
import com.cyralin.novel.callback.ResultCallback;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.Map;

/**
 * 书籍详情数据仓库：章节目录、秒杀活动、秒杀购买、全本购买
 * The chapter list and the whole-book purchase go through ChapterRepository, which the reader
 * shares; a failed call or an answer that is not a success reaches onError with its message.
 */
public class BookRepository {

    /**
     * Created on first use by getInstance and then returned to every caller.
     */
    private static BookRepository instance;

    /**
     * Synchronized so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized BookRepository getInstance() {
        if (instance == null) {
            instance = new BookRepository();
        }
        return instance;
    }

    /**
     * 章节目录：已购章节打上标记，并缓存在书籍 id 下，供下次先显示
     */
    public void loadChapters(final String bookId, final ResultCallback<ChaptersBean> callback) {
        ChapterRepository.getInstance().loadChapters(bookId, new ApiClient.ApiCallback<ChaptersBean>() {
            @Override
            public void onSuccess(ChaptersBean bean) {
                // Each chapter's flag comes from whether its rowkey is in buySections. With no
                // menu or no buySections list, the flags are left as the server sent them.
                if (bean != null && bean.getMenuDto() != null && bean.getBuySections() != null) {
                    for (Chapters chapter : bean.getMenuDto()) {
                        chapter.setUserHasBuy(bean.getBuySections().contains(chapter.getRowkey()));
                    }
                }
                // Only a list with at least one chapter is written to the cache, so an empty
                // answer does not replace an earlier cached list.
                if (bean != null && !CommonUtils.isListEmpty(bean.getMenuDto())) {
                    CacheManager.getInstance(AppContextHolder.getContext()).putObject(bookId, bean);
                }
                // Reached even when bean is null, so the callback must cope with a null list.
                callback.onSuccess(bean);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    public void loadActivityDetail(String bookId, final ResultCallback<ActivityDetiaData> callback) {
        // The map from getParamsWithoutUid gets the book id and the login token added before the
        // request is queued.
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bookId", bookId);
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.enqueueWithRetry(0, ApiClient.createSyncService(ApiService.class).getActivityDetail(ApiUrls.ACTIVITY_DETAIL_URL, params),
                new ApiClient.ApiCallback<ActivityDetialBean>() {
                    @Override
                    public void onSuccess(ActivityDetialBean bean) {
                        // Only the data part is passed on. Unlike the purchases, the bean's
                        // success flag is not checked here.
                        callback.onSuccess(bean.getData());
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
    }

    /**
     * 秒杀购买：以秒杀价（书币）购买全本
     */
    public void buyChapter(String bookId, String recommendType, final ResultCallback<BookDoBuy> callback) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bookId", bookId);
        params.put("mf_token", DeviceInfo.getToken());
        // recommendtype is sent only when the caller has a non-empty value. Otherwise the key is
        // left out entirely.
        if (!CommonUtils.isEmpty(recommendType)) {
            params.put("recommendtype", recommendType);
        }
        ApiClient.enqueueWithRetry(0, ApiClient.createSyncService(ApiService.class).buySeckill(ApiUrls.SECKILL_BUY_URL, params),
                new ApiClient.ApiCallback<BookDoBuyBean>() {
                    @Override
                    public void onSuccess(BookDoBuyBean bean) {
                        BookDoBuy data = bean.getData();
                        // A null data part gives a null balance, but bought() then takes its error
                        // branch, so that null is not written to the account.
                        bought(bean, data, data == null ? null : data.getBalance(), callback);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
    }

    public void buyFullBook(String bookId, String recommendType, final ResultCallback<FullBookDoBuy.DataBean> callback) {
        ChapterRepository.getInstance().buyFullBook(bookId, recommendType, new ApiClient.ApiCallback<FullBookDoBuy>() {
            @Override
            public void onSuccess(FullBookDoBuy bean) {
                FullBookDoBuy.DataBean data = bean.getData();
                // Same path as the flash-sale buy: the balance is read from the data part only
                // when there is one.
                bought(bean, data, data == null ? null : data.getBalance(), callback);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * A purchase's answer: the balance left goes into the account; a refusal (e.g. too few coins)
     * reaches onError with the server's message.
     */
    private static <T> void bought(BaseBean bean, T data, String balance, ResultCallback<T> callback) {
        // Both the success flag and a data part are needed. A success answer with no data still
        // reaches onError with the server's message.
        if (bean.isSuccess() && data != null) {
            // The balance is stored before the callback runs, so a screen that reads the account
            // in onSuccess already sees the new figure.
            AccountManager.getInstance().getAccountInfo().setBalance(balance);
            callback.onSuccess(data);
        } else {
            callback.onError(bean.getMessage());
        }
    }
}
