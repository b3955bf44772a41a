/*
 * Wraps the chapter, content, subscription and purchase requests of the reading flow in one shared
 * instance. Each request method starts from DeviceInfo's common parameter map without uid, adds
 * the token and its own keys, builds a call through ApiClient.createSyncService and sends it
 * asynchronously. loadChapters and loadSubscribeChoices enqueue the call directly and hand back
 * the raw body, while the others go through ApiClient.enqueueWithRetry with 1 as its first
 * argument. When loadChapterContent does not forward its result, it runs updatePayState and then
 * ChapterCache, which writes payment flags to ReadPreferences-independent caches:
 * BookCacheManager, the CacheManager chapter list keyed by bookId, and the account balance.
 */
package com.cyralin.novel.ui.chapter;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.BookSubcribleChoicesBean;
import com.cyralin.novel.bean.BookSubscribeBean;
import com.cyralin.novel.bean.BookTipsBean;
import com.cyralin.novel.bean.ChapterReadBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.DownLoadSubscribeDiscount;
import com.cyralin.novel.bean.FullBookDoBuy;
import com.cyralin.novel.bean.HasPayChapter;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.BookCacheManager;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 章节相关数据仓库
 * 处理章节列表、章节内容、订阅、购买等功能
 */
public class ChapterRepository {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static ChapterRepository instance;

    private ChapterRepository() {
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot create two instances.
     */
    public static synchronized ChapterRepository getInstance() {
        if (instance == null) {
            instance = new ChapterRepository();
        }
        return instance;
    }

    /**
     * 加载章节列表
     *
     * @param bookId   书籍ID
     * @param callback 回调
     */
    public void loadChapters(final String bookId, final ApiClient.ApiCallback<ChaptersBean> callback) {
        final ApiService apiService = ApiClient.createSyncService(ApiService.class);
        String baseUrl = ApiUrls.CHAPTER_LIST_URL;
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bookId", bookId);
        // The chapter list request always sends sectionFlag "1" together with the book id and
        // token.
        params.put("sectionFlag", "1");
        params.put("mf_token", DeviceInfo.getToken());
        Call<ChaptersBean> call = apiService.getChapters(baseUrl, params);
        call.enqueue(new Callback<ChaptersBean>() {
            @Override
            public void onResponse(Call<ChaptersBean> call, Response<ChaptersBean> response) {
                // Retrofit calls onResponse for error HTTP statuses too, and body() is then null,
                // so the callback can get onSuccess(null) and must check for it.
                if (callback != null) {
                    callback.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<ChaptersBean> call, Throwable t) {
                // A network failure prints the stack trace and reports an empty message, so
                // callers cannot tell failures apart.
                t.printStackTrace();
                if (callback != null) {
                    callback.onError("");
                }
            }
        });
    }

    /**
     * 加载章节内容
     *
     * @param bookId      书籍ID
     * @param sectionKey  章节Key
     * @param chapterIndex 章节索引
     * @param goNext      是否直接把结果交给回调
     * @param isPay       是否使用付费章节接口并更新付费状态
     * @param callback    回调
     */
    public void loadChapterContent(final String bookId, final String sectionKey, final int chapterIndex,
                                    boolean goNext, final boolean isPay, ApiClient.ApiCallback<ChapterReadBean> callback) {
        final ApiService apiService = ApiClient.createSyncService(ApiService.class);
        String baseUrl = ApiUrls.CHAPTER_CONTENT_URL;
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bkid", bookId);
        params.put("keys", sectionKey);
        params.put("mf_token", DeviceInfo.getToken());
        Call<ChapterReadBean> call;
        // The paid and free chapter URLs get exactly the same parameters; isPay only picks the
        // endpoint here and later decides whether updatePayState runs.
        if (isPay) {
            call = apiService.getChapterContent(ApiUrls.PAID_CHAPTER_CONTENT_URL, params);
        } else {
            call = apiService.getChapterContent(baseUrl, params);
        }
        // With goNext the caller's callback gets the result as it is, and nothing is cached and no
        // pay state is updated.
        if (goNext) {
            ApiClient.enqueueWithRetry(1, call, callback);
        } else {
            // In this branch the result only goes to the pay-state update and the chapter cache;
            // the callback passed in gets neither success nor error.
            ApiClient.enqueueWithRetry(1, call, new ApiClient.ApiCallback<ChapterReadBean>() {
                @Override
                public void onSuccess(final ChapterReadBean bean) {
                    // The work is posted as a Runnable through AppContextHolder instead of running
                    // inside the network callback.
                    AppContextHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bean == null || bean.getData() == null) return;
                            final ChapterRead data = bean.getData();
                            if (data == null) return;
                            // updatePayState runs before caching, so a limit-free chapter is
                            // stored with have_payed already set to 1.
                            if (isPay) {
                                updatePayState(bookId, chapterIndex, data);
                            }
                            // The cache key uses the book id from the response, not the bookId
                            // argument, together with the chapter index.
                            ChapterCache.getInstance().cacheChapter(data.getBookid(), chapterIndex, data);
                        }
                    });
                }

                @Override
                public void onError(String errorMsg) {

                }
            });
        }
    }

    /**
     * 订阅章节
     *
     * @param bookId       书籍ID
     * @param chapterKey   章节Key
     * @param productId    产品ID
     * @param recommendType 推荐类型
     * @param callback     回调
     */
    public void subscribeChapter(final String bookId, final String chapterKey, final int productId,
            final String recommendType, final ApiClient.ApiCallback<ChapterReadBean> callback) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        // Once a book is subscribed, the auto-subscribe flag is forced on and saved. For example,
        // isSubscribed true and isAutoSubscribe false store true and send autoSubscribe "1"; both
        // false send "0" and store nothing.
        boolean isAutoSubscribe = ReadPreferences.getInstance().isAutoSubscribe(bookId);
        if (ReadPreferences.getInstance().isSubscribed(bookId) || isAutoSubscribe) {
            isAutoSubscribe = true;
            ReadPreferences.getInstance().setAutoSubscribe(bookId, isAutoSubscribe);
        }
        params.put("autoSubscribe", isAutoSubscribe ? "1" : "0");
        params.put("bookId", bookId);
        params.put("sectionKey", chapterKey);
        params.put("mf_token", DeviceInfo.getToken());
        params.put("productId", CommonUtils.intToString(productId));
        // recommendtype is only sent when it is non-empty, so null or "" leaves the key out.
        if (!CommonUtils.isEmpty(recommendType)) {
            params.put("recommendtype", recommendType);
        }
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Call call = apiService.subscribeChapter(ApiUrls.SUBSCRIBE_CHAPTER_URL, params);
        ApiClient.enqueueWithRetry(1, call, callback);
    }

    /**
     * 购买整本书
     *
     * @param bookId       书籍ID
     * @param recommendType 推荐类型
     * @param callback     回调
     */
    public void buyFullBook(String bookId, String recommendType, ApiClient.ApiCallback<FullBookDoBuy> callback) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bookId", bookId);
        params.put("mf_token", DeviceInfo.getToken());
        // The mobile number is read from the current account info held by AccountManager.
        params.put("mobile", AccountManager.getInstance().getAccountInfo().getMobile());
        if (!CommonUtils.isEmpty(recommendType)) {
            params.put("recommendtype", recommendType);
        }
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Call call = apiService.buyFullBook(ApiUrls.BUY_FULL_BOOK_URL, params);
        ApiClient.enqueueWithRetry(1, call, callback);
    }

    /**
     * 更新章节付费状态
     */
    public void updatePayState(String bookId, int chapterIndex, ChapterRead data) {
        // Three cases: a limit-free chapter is marked as paid locally and AutoBuyManager is
        // refreshed; a paid chapter has its payment data cached and, for a logged-in user, the
        // chapter list and balance are updated; any other chapter changes nothing.
        if (data.isLimitFree()) {
            if (data.isLimitFree()) {
                data.setHave_payed(1);
            }
            AutoBuyManager.getInstance().refresh();
        } else if (data.isPay()) {
            // Only the balance, payment, price, VIP price, VIP discount and book fields are copied
            // into the cached object.
            ChapterRead dataForCache = new ChapterRead();
            dataForCache.setBalance(data.getBalance());
            dataForCache.setHave_payed(data.getHave_payed());
            dataForCache.setIspay(data.getIspay());
            dataForCache.setPrice(data.getPrice());
            dataForCache.setVipPrice(data.getVipPrice());
            dataForCache.setVipDiscount(data.getVipDiscount());
            dataForCache.setBook(data.getBook());
            // The key is the book id joined with the index as text, for example book "123" and
            // chapter 5 give "1235".
            BookCacheManager.getInstance().saveChapter(bookId + chapterIndex, dataForCache);
            if (DeviceInfo.isLoggedIn()) {
                if(data.havePayed()) {
                    ChaptersBean chaptersBean = (ChaptersBean) CacheManager.getInstance(AppContextHolder.getContext()).getObject(bookId);
                    if (chaptersBean != null && !CommonUtils.isListEmpty(chaptersBean.getMenuDto())) {
                        // chapterIndex is 1-based here: chapter 5 marks menu entry 4, and an index
                        // outside 1 to the list size makes get throw.
                        Chapters chapters = chaptersBean.getMenuDto().get(chapterIndex - 1);
                        chapters.setUserHasBuy(true);
                        CacheManager cacheManager = CacheManager.getInstance(AppContextHolder.getContext());
                        // The changed list is written back under the same bookId key that
                        // getCachedChapters and loadChapters' callers read.
                        cacheManager.putObject(bookId, chaptersBean);
                    }
                    // Other parts of the app learn about the purchase through MessageHub code 7
                    // with the book id, 0-based position and chapter key.
                    HasPayChapter hasPayChapter = new HasPayChapter();
                    hasPayChapter.bookId = bookId;
                    hasPayChapter.position = chapterIndex - 1;
                    hasPayChapter.key = data.getKeys();
                    MessageHub.getInstance().postData(7, hasPayChapter);
                }
                // The balance is updated for every logged-in paid chapter, bought or not, and
                // stored as text, for example 120 becomes "120".
                AccountManager.getInstance().getAccountInfo().setBalance("" + data.getBalance());
            }
        }
    }

    /**
     * 获取缓存的章节列表
     *
     * @param bookId 书籍ID
     * @return ChaptersBean
     */
    public ChaptersBean getCachedChapters(String bookId) {
        CacheManager cacheManager = CacheManager.getInstance(AppContextHolder.getContext());
        // Returns whatever CacheManager holds under the book id, the same entry updatePayState
        // updates, cast to ChaptersBean.
        return (ChaptersBean) cacheManager.getObject(bookId);
    }

    /**
     * 加载订阅状态
     *
     * @param bookId     书籍ID
     * @param flagUrl    接口地址
     * @param callback   回调
     */
    public void loadSubscribeState(final String bookId, String flagUrl,
            final ApiClient.ApiCallback<BookSubscribeBean> callback) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        // The batch subscribe-state URL takes the id as "bookIds" and any other URL as "bookId";
        // the comparison ignores case and flagUrl must not be null.
        if (flagUrl.equalsIgnoreCase(ApiUrls.BOOKS_SUBSCRIBE_STATE_URL)) {
            params.put("bookIds", bookId);
        } else {
            params.put("bookId", bookId);
        }
        params.put("mf_token", DeviceInfo.getToken());
        ApiClient.enqueueWithRetry(1, ApiClient.createSyncService(ApiService.class).getSubscribeState(flagUrl, params), callback);
    }

    /**
     * 加载书籍提示
     *
     * @param bookId    书籍ID
     * @param editTime  接口地址
     * @param callback  回调
     */
    public void loadBookTips(String bookId, String editTime, final ApiClient.ApiCallback<BookTipsBean> callback) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bookId", bookId);
        params.put("mf_token", DeviceInfo.getToken());
        // editTime is used as the request URL, as the parameter comment says, not as a time value.
        ApiClient.enqueueWithRetry(1, ApiClient.createSyncService(ApiService.class).getBookTips(editTime, params), callback);
    }

    /**
     * 加载下载各档的折扣
     *
     * @param bookId   书籍ID
     * @param callback 回调
     */
    public void loadDownloadDiscount(String bookId, final ApiClient.ApiCallback<DownLoadSubscribeDiscount> callback) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("bookId", bookId);
        params.put("mf_token", DeviceInfo.getToken());
        // Discount tiers for downloads use the fixed discount URL with the book id and token.
        ApiClient.enqueueWithRetry(1, ApiClient.createSyncService(ApiService.class).getDownloadDiscount(ApiUrls.DOWNLOAD_DISCOUNT_URL, params), callback);
    }

    /**
     * 加载订阅选项
     *
     * @param sectionkey 章节Key
     * @param callback   回调
     */
    public void loadSubscribeChoices(String sectionkey, final ApiClient.ApiCallback<BookSubcribleChoicesBean> callback) {
        final ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("mf_token", DeviceInfo.getToken());
        params.put("sectionKey", sectionkey);
        Call<BookSubcribleChoicesBean> call = apiService.getSubscribeChoices(ApiUrls.SUBSCRIBE_CHOICES_URL, params);
        // Like loadChapters, an HTTP error status reaches onSuccess with a null body, and a
        // network failure reports an empty message.
        call.enqueue(new Callback<BookSubcribleChoicesBean>() {
            @Override
            public void onResponse(Call<BookSubcribleChoicesBean> call, Response<BookSubcribleChoicesBean> response) {
                if (callback != null) {
                    callback.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<BookSubcribleChoicesBean> call, Throwable t) {
                t.printStackTrace();
                if (callback != null) {
                    callback.onError("");
                }
            }
        });
    }
}
