/*
 * Drives the reading screen: it fetches a book's chapter list and chapter content through
 * ChapterRepository, runs the single-chapter and whole-book purchase flows, and switches per-book
 * auto-subscribe and tips settings on the server. Results go to a PageContract.View and, for
 * purchase and settings outcomes, to an optional PageContract.Listener; detach clears both.
 * Purchases feed back into loading: a successful buy updates the stored pay state and reloads the
 * chapter list in the background, and a whole-book buy also reloads the current chapter. Four
 * boolean flags stop a second add, remove, open-tips or close-tips request from starting while one
 * of the same kind is in flight.
 */
package com.cyralin.novel.ui.presenter;

import android.text.TextUtils;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.ActivityDetialBean;
import com.cyralin.novel.bean.BookSubscribeBean;
import com.cyralin.novel.bean.BookTipsBean;
import com.cyralin.novel.bean.ChapterReadBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.FullBookDoBuy;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.BookCacheManager;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.task.TaskManager;
import com.cyralin.novel.ui.contract.PageContract;
import com.cyralin.novel.ui.chapter.ChapterRepository;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChapterPresenter {
  /**
   * Singleton taken in the constructor for chapter lists, content and purchases; the subscribe and
   * tips methods reach the same repository directly through getInstance().
   */
  private ChapterRepository bookRepository;
  /**
   * Null after detach; each response callback that touches the view checks it first, so a late
   * response does not reach a screen that has gone.
   */
  private PageContract.View chapterView;
  /**
   * Optional receiver of purchase and settings outcomes, set through setSubscribeListener and
   * nulled by detach.
   */
  private PageContract.Listener subscribeListener;

  /**
   * In-flight guards, one per settings request kind: each is set after its request is issued and
   * cleared in both onSuccess and onError, so a repeat call in between returns without sending.
   */
  private boolean isAddingSubscribe;
  private boolean isRemovingSubscribe;
  private boolean isOpeningTips;
  private boolean isClosingTips;

  public ChapterPresenter(PageContract.View chapterView) {
    this.chapterView = chapterView;
    bookRepository = ChapterRepository.getInstance();
  }


  public void setSubscribeListener(PageContract.Listener listener) {
    subscribeListener = listener;
  }

  /**
   * Fetches the chapter list, marks the chapters the user has bought, caches the list and forwards
   * it to the view. showNoChapter has two roles: it turns on the load-error display and picks
   * showChapters, which replaces the list, over appendChapters. updateUI false skips the view
   * entirely, which the background reloads after a purchase use. fullBookBought is only passed on
   * to MessageHub.
   */
  public void loadChapters(final String bookId, final boolean showNoChapter,
                               final boolean updateUI, boolean fullBookBought) {
    bookRepository.loadChapters(bookId, new ApiClient.ApiCallback<ChaptersBean>() {
      @Override
      public void onSuccess(final ChaptersBean chaptersBean) {
        // A null body or missing menu ends here with nothing cached; the error shows only when
        // showNoChapter is set, so silent refreshes fail quietly.
        if (chaptersBean == null || chaptersBean.getMenuDto() == null) {
          if (showNoChapter && chapterView != null) {
            chapterView.showLoadError();
          }
          return;
      }
      // Each chapter whose rowkey appears in buySections gets the bought mark; for example
      // buySections holding r3 marks only the chapter with rowkey r3. A missing or empty list sets
      // no marks, and marks are never cleared here.
      if (chaptersBean != null && chaptersBean.getMenuDto() != null && chaptersBean.getBuySections() != null
              && chaptersBean.getBuySections().size() > 0) {
        List<Chapters> chapters = chaptersBean.getMenuDto();
        List<String> buySections = chaptersBean.getBuySections();
        for (int i = 0; i < chapters.size(); i++) {
          if (buySections.contains(chapters.get(i).getRowkey())) {
            chapters.get(i).setUserHasBuy(true);
          }
        }
      }
      // The whole bean, with the marks just set, is cached under the bare bookId key, even when
      // updateUI is false.
      CacheManager.getInstance(AppContextHolder.getContext()).putObject(bookId, chaptersBean);
      // Posted after every successful load as message code 21 carrying fullBookBought;
      // buyFullBook's background reload is the shown call that passes true.
      MessageHub.getInstance().postData(21, fullBookBought);

      if (updateUI && chapterView != null) {
        if (showNoChapter) {
          chapterView.showChapters(chaptersBean);
      } else {
          chapterView.appendChapters(chaptersBean);
      }
    }
  }

    @Override
    public void onError(String error) {
      if (showNoChapter && chapterView != null) {
        chapterView.showLoadError();
      }
    }
  });
}


  /**
   * Delegates to loadChapterContent with the same arguments.
   */
  public void loadChapter(final String bookId, final String chapterId, final int position, final boolean isVip,
                          final boolean needCache, final boolean sync) {
    loadChapterContent(bookId, chapterId, position, isVip, needCache, sync);
  }

  /**
   * openBookChapters treats a null result, or a bean with an empty menu, as no cached list.
   */
  public ChaptersBean getCachedChapters(String bookId) {
    return bookRepository.getCachedChapters(bookId);
}


    /**
     * Loads one chapter's text and hands it to the view at position. With isVip set, the returned
     * data first updates the repository's pay state for that position, so the stored state matches
     * what the view is about to show. A request that throws while being started is only printed;
     * the view gets no error call in that case.
     */
    public void loadChapterContent(final String bookId, final String chapterId,
                                   final int position, final boolean isVip,
                                   final boolean needCache, final boolean sync) {
        try {
            bookRepository.loadChapterContent(bookId, chapterId, position,
                    needCache, isVip, new ApiClient.ApiCallback<ChapterReadBean>() {
                        @Override
                        public void onSuccess(ChapterReadBean chapterReadBean) {
                            // A response without data counts as a chapter error for this position,
                            // not a network error; hideProgress still runs after it.
                            if (chapterReadBean.getData() == null) {
                                if (chapterView != null) {
                                    chapterView.showChapterError(position);
                                }
                            } else {
                                if (isVip) {
                                    bookRepository.updatePayState(bookId, position, chapterReadBean.getData());
                                }
                                if (chapterView != null) {
                                    chapterView.showChapterContent(chapterReadBean, position, sync);
                                }
                            }
                            // Runs after both the data and the no-data outcome; onError below
                            // calls only showChapterError.
                            if (chapterView != null) chapterView.hideProgress();
                        }

                        @Override
                        public void onError(String error) {
                            if (chapterView != null) {
                                chapterView.showChapterError(position);
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Buys one chapter with authCode. A response with data records the pay state, refreshes the
     * chapter list in the background and notifies the view and listener. A response without data
     * reports a buy failure, and needRetry also marks the position as failed.
     * chapterIndexInChapters goes to the repository unchanged.
     */
    public void buyChapter(final String bookId, final String chapterId, final int position,
                           final int chapterIndexInChapters, final boolean needRetry,
                           String authCode) {
        bookRepository.subscribeChapter(bookId, chapterId, chapterIndexInChapters, authCode,
                new ApiClient.ApiCallback<ChapterReadBean>() {
                    @Override
                    public void onSuccess(ChapterReadBean chapterReadBean) {
                        if (chapterReadBean.getData() != null) {
                            ChapterRead read = chapterReadBean.getData();
                            if (read != null) {
                                bookRepository.updatePayState(bookId, position, read);
                            }

                            // Reloads the list with updateUI false and fullBookBought false, so
                            // only the cached bought marks change; convert does the reload and
                            // onResult has nothing to finish.
                            AsyncUtils.runAsync(null, new AsyncUtils.Callback2<String, String>() {
                                @Override
                                public String convert(String tag) {
                                    loadChapters(bookId, false, false, false);
                                    return null;
                                }

                                @Override
                                public void onResult(final String tag) {
                                    finishReload(tag);
                                }

                                private void finishReload(String tag) {

                                }
                            });
                            // Everything from the toast on, the listener notice included, needs a
                            // live view; after detach the pay state above is still recorded but
                            // nothing is shown.
                            if (chapterView != null) {
                                ToastUtils.showToast(R.string.load_subscribe_success);
                                chapterView.showSubscribeSuccess(chapterReadBean,
                                        position, needRetry);
                                // Low balance means an account balance that parses below 100 while
                                // logged in; buyFullBook and prefetchNeighbors use the same
                                // threshold.
                                if (CommonUtils.parseNumber(AccountManager.getInstance().getAccountInfo().getBalance()) < 100
                                        && LoginUtils.isLoggedIn()) {
                                    chapterView.showLowBalance();
                                }
                                // A book already marked subscribed gets auto-subscribe turned on;
                                // a book not subscribed is left as it was.
                                boolean isSubscribed = ReadPreferences.getInstance().isSubscribed(bookId);
                                if (isSubscribed) {
                                    ReadPreferences.getInstance().setAutoSubscribe(bookId, isSubscribed);
                                }

                                if (ChapterPresenter.this.subscribeListener != null) {
                                    ChapterPresenter.this.subscribeListener.onBuySuccess();
                                }
                            }
                        } else {
                            // needRetry only adds markBuyFailed; showBuyError and the toast happen
                            // either way.
                            if (chapterView != null) {
                                if (needRetry)
                                    chapterView.markBuyFailed(position);
                                chapterView.showBuyError();
                                ToastUtils.showToast(R.string.load_subscribe_err);
                            }
                        }
                        if (chapterView != null) chapterView.hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        if (chapterView != null) {
                            chapterView.showBuyError();
                            ToastUtils.showToast(R.string.load_subscribe_err);
                        }
                    }
                });
    }

    /**
     * Buys the whole book. On success it reloads the chapter at position as VIP with caching,
     * passing needRetry as the sync flag, refreshes the chapter list in the background, posts
     * message code 22, checks the balance from the response and tells the listener. Failures use a
     * second error string and, with needRetry, mark the position as failed.
     */
    public void buyFullBook(final String bookId, final String chapterId, final int position,
                            final boolean needRetry, String authCode) {
        bookRepository.buyFullBook(bookId, authCode, new ApiClient.ApiCallback<FullBookDoBuy>() {
            @Override
            public void onSuccess(FullBookDoBuy fullBookDoBuy) {
                if (fullBookDoBuy != null && fullBookDoBuy.isSuccess()) {
                    loadChapterContent(bookId, chapterId, position, true, true, needRetry);
                    AsyncUtils.runAsync(null, new AsyncUtils.Callback2<String, String>() {
                        @Override
                        public String convert(String tag) {
                            // fullBookBought true reaches MessageHub code 21 through loadChapters;
                            // the view is not updated by this reload.
                            loadChapters(bookId, false, false, true);
                            return null;
                        }

                        @Override
                        public void onResult(final String tag) {
                            finishReload(tag);
                        }

                        private void finishReload(String tag) {

                        }
                    });

                    ToastUtils.showToast(R.string.load_subscribe_success);
                    MessageHub.getInstance().postCode(22);

                    // Unlike buyChapter, the balance comes from the purchase response rather than
                    // AccountManager, and the listener is told even when no view is attached.
                    if (CommonUtils.parseNumber(fullBookDoBuy.getData().getBalance()) < 100
                            && LoginUtils.isLoggedIn() && chapterView != null) {
                        chapterView.showLowBalance();
                    }
                    if (ChapterPresenter.this.subscribeListener != null) {
                        ChapterPresenter.this.subscribeListener.onBuySuccess();
                    }
                } else {
                    if (chapterView != null) {
                        if (needRetry)
                            chapterView.markBuyFailed(position);
                        chapterView.showBuyError();
                        ToastUtils.showToast(R.string.load_subscribe_err2);
                    }
                }
                if (chapterView != null) chapterView.hideProgress();
            }

            @Override
            public void onError(String error) {
                if (chapterView != null) {
                    chapterView.showBuyError();
                    ToastUtils.showToast(R.string.load_subscribe_err2);
                }
            }
        });
    }

    /**
     * Fetches a chapter ahead of reading and stores its data in ChapterCache under bookId and
     * chapterIndex, also updating the pay state when needCache is set. The storing runs in
     * AsyncUtils' convert step; when it finishes, and when the request fails or throws, the view's
     * onPreloadFailed is called.
     */
    public void preloadChapter(final String bookId, String chapterId,
                               final int chapterIndex, final boolean needCache) {
        try {
            // The repository gets true where loadChapterContent passes needCache, and this
            // method's needCache where loadChapterContent passes isVip.
            bookRepository.loadChapterContent(bookId, chapterId, chapterIndex, true,
                    needCache, new ApiClient.ApiCallback<ChapterReadBean>() {
                        @Override
                        public void onSuccess(final ChapterReadBean chapterReadBean) {
                            AsyncUtils.runAsync(chapterReadBean, new AsyncUtils.Callback2<ChapterReadBean, ChapterReadBean>() {
                                @Override
                                public ChapterReadBean convert(ChapterReadBean tag) {
                                    // A response without data caches nothing; convert returns null
                                    // in every case, so onResult always receives null.
                                    if (tag.getData() != null) {
                                        ChapterCache.getInstance().cacheChapter(bookId, chapterIndex, tag.getData());
                                        if (needCache) {
                                            bookRepository.updatePayState(bookId, chapterIndex, tag.getData());
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                public void onResult(ChapterReadBean tag) {
                                    onCacheDone(tag);
                                }

                                private void onCacheDone(ChapterReadBean tag) {
                                    if (chapterView != null)
                                        chapterView.onPreloadFailed();
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            if (chapterView != null)
                                chapterView.onPreloadFailed();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (chapterView != null)
                chapterView.onPreloadFailed();
        }
    }

    /**
     * curChapterIndexInChapters is 1-based: chapters.get(cur - 1) is the chapter being read. The
     * loop visits cur and cur + 1 while the index stays within chapters.size(): with cur 5 and 8
     * chapters it visits 5 and 6 and fetches chapters.get(5) as the next chapter; with cur 5 and 5
     * chapters it visits only 5.
     */
    public void prefetchNeighbors(final String bookId, final List<Chapters> chapters,
                                  int curChapterIndexInChapters) {
        // Taken only when the current chapter is VIP; its cached copy then decides the reading
        // task, the read record, the auto-buy refetch and the low-balance prompt.
        if (curChapterIndexInChapters > 0
                && chapters.get(curChapterIndexInChapters - 1).isVip()) {
            for (int i = curChapterIndexInChapters;
                 i <= curChapterIndexInChapters + 1 && i <= chapters.size(); i++) {
                // The key joins bookId and the index as text, so bookId 12 with i 5 gives 125.
                ChapterRead chapterRead = BookCacheManager.getInstance().getChapter(bookId + i);
                // The reading task needs a cached, paid current chapter; the read record below
                // needs only a cached copy.
                if (i == curChapterIndexInChapters && chapterRead != null && chapterRead.havePayed()) {
                    TaskManager.getInstance().addChapterTask(bookId, curChapterIndexInChapters);
                }
                if (i == curChapterIndexInChapters && chapterRead != null) {
                    TaskManager.getInstance().uploadReadRecord(bookId,
                            chapters.get(curChapterIndexInChapters - 1).getRowkey());
                }
                boolean bookSubscribe = ReadPreferences.getInstance().isAutoSubscribe(bookId);

                // Auto-subscribe on and the chapter read now unpaid (its preview came before the
                // switch was turned on): it is fetched again, and the server buys it; the reader
                // reopens it only once it is paid.
                if (chapterRead != null && !chapterRead.havePayed() && bookSubscribe
                        && i == curChapterIndexInChapters) {
                    loadChapterContent(bookId, chapters.get(i - 1).getRowkey(), i, true, true, false);
                }

                // Checked on each iteration: a missing cached copy of either the current or the
                // next chapter, with auto-subscribe on and a balance under 100 while logged in,
                // shows the low-balance prompt.
                String balance = AccountManager.getInstance().getAccountInfo().getBalance();
                if (chapterView != null && CommonUtils.parseNumber(balance) < 100
                        && LoginUtils.isLoggedIn() && bookSubscribe && chapterRead == null) {
                    chapterView.showLowBalance();
                }

                // The next chapter is fetched on every call in this branch, without the file-cache
                // check the other branch makes, and with needCache false.
                if (i > 0 && i != curChapterIndexInChapters) {
                    loadChapterContent(bookId, chapters.get(i - 1).getRowkey(), i,
                            chapters.get(i - 1).isVip(), false, false);
                }
            }
        } else {
            // For a non-VIP current chapter only the next chapter is fetched, and only when
            // ChapterCache has no file for it.
            for (int i = curChapterIndexInChapters;
                 i <= curChapterIndexInChapters + 1 && i <= chapters.size(); i++) {
                if (i > 0 && i != curChapterIndexInChapters
                        && ChapterCache.getInstance().getChapterFile(bookId, i) == null) {
                    loadChapterContent(bookId, chapters.get(i - 1).getRowkey(), i,
                            chapters.get(i - 1).isVip(), false, false);
                }
            }

            // Unlike the VIP branch, the task and read record are sent unconditionally; this reads
            // chapters at cur - 1, so cur must be at least 1 when this branch runs.
            TaskManager.getInstance().addChapterTask(bookId, curChapterIndexInChapters);
            TaskManager.getInstance().uploadReadRecord(bookId,
                    chapters.get(curChapterIndexInChapters - 1).getRowkey());
        }
    }

    /**
     * Returns 1 when the flow ends in a login prompt or recharge page, and -1 when a purchase
     * request was started. payMode 1001 compares the chapter price with the balance and falls back
     * to the cached chapter's own balance when the account balance string is empty. For other
     * modes, a balance that can't afford the choice goes to the VIP recharge page.
     */
    public int checkChapterPayment(final int position, int index,
                                   final String bookId, final String rowkey,
                                   final int payMode, final boolean canAfford,
                                   String authCode) {
        int dealState = 1;
        // A false result from ensureLogin ends the flow with report action 24 and no purchase.
        boolean login = LoginUtils.ensureLogin();
        if (!login) {
            ReportManager.getInstance().reportAction(null, null, "24", bookId, rowkey);
            dealState = 1;
        } else if (payMode == 1001) {
            // The cached copy is looked up by bookId and index joined as text, as in
            // prefetchNeighbors. Example: price 30, an empty balance string and a cached balance
            // of 20 open recharge and return 1; a balance string of 50 starts the purchase
            // instead. With no cached copy the price check is skipped and the purchase starts.
            ChapterRead chapterRead = BookCacheManager.getInstance().getChapter(bookId + index);
            String balance = AccountManager.getInstance().getAccountInfo().getBalance();
            if (chapterRead != null &&
                    chapterRead.getPrice() > (!TextUtils.isEmpty(balance) ?
                            CommonUtils.parseNumber(balance) :
                            chapterRead.getBalance())) {
                // The log info, marked in-app by isoutlink 0, goes with the recharge page; report
                // action 25 records this outcome.
                ActiveLogInfo rechargeLogInfo = new ActiveLogInfo();
                rechargeLogInfo.isoutlink = "0";
                rechargeLogInfo.urlto = "chongzhi";
                rechargeLogInfo.urlfrom = "neiye";
                rechargeLogInfo.level1 = "neiye";
                rechargeLogInfo.bookid = bookId;
                BookWebActivity.openRecharge(chapterView.getContext(),
                        ApiUrls.RECHARGE_URL, "\u5145\u503c\u5e76\u8ba2\u9605", rechargeLogInfo);
                ReportManager.getInstance().reportAction(null, null, "25", bookId, rowkey);
                dealState = 1;
            } else {
                // index becomes buyChapter's position, payMode its chapterIndexInChapters, and
                // needRetry is false.
                buyChapter(bookId, rowkey, index, payMode, false, authCode);
                dealState = -1;
            }
        } else {
            // For modes other than 1001 the caller's canAfford decides; this path opens the VIP
            // recharge page rather than the plain one and leaves dealState at 1.
            if (!canAfford) {
                ActiveLogInfo vipRLogInfo = new ActiveLogInfo();
                vipRLogInfo.isoutlink = "0";
                vipRLogInfo.urlto = "chongzhi";
                vipRLogInfo.urlfrom = "neiye";
                vipRLogInfo.level1 = "neiye";
                vipRLogInfo.bookid = bookId;
                BookWebActivity.openVipRecharge(chapterView.getContext(), ApiUrls.RECHARGE_URL, "\u5145\u503c\u5e76\u8ba2\u9605", vipRLogInfo);
                ReportManager.getInstance().reportAction(null, null, "25", bookId, rowkey);
            } else {
                buyChapter(bookId, rowkey, index, payMode, false, authCode);
                dealState = -1;
            }
        }
        return dealState;
    }

    /**
     * Whole-book counterpart of checkChapterPayment: not logged in or a balance that can't afford
     * the book returns 1, otherwise a full-book purchase starts and -1 is returned.
     */
    public int checkSectionAccess(final int payMode, final int position, String bookId,
                                  String rowkey, boolean canAfford, String authCode) {
        int dealState = -1;
        // position is also the chapter position that buyFullBook reloads on success.
        int index = position;
        boolean login = LoginUtils.ensureLogin();
        if (!login) {
            ReportManager.getInstance().reportAction(null, null, "24", bookId, rowkey);
            dealState = 1;
        } else if (!canAfford) {
            ActiveLogInfo vipZRLogInfo = new ActiveLogInfo();
            vipZRLogInfo.isoutlink = "0";
            vipZRLogInfo.urlto = "chongzhi";
            vipZRLogInfo.urlfrom = "neiye";
            vipZRLogInfo.level1 = "neiye";
            vipZRLogInfo.bookid = bookId;

            // The plain recharge page is used here, not the VIP one that checkChapterPayment opens
            // for modes other than 1001.
            BookWebActivity.openRecharge(chapterView.getContext(),
                    ApiUrls.RECHARGE_URL, "\u5145\u503c\u5e76\u8ba2\u9605", vipZRLogInfo);
            ReportManager.getInstance().reportAction(null, null, "25", bookId, rowkey);
            dealState = 1;
        } else {
            buyFullBook(bookId, rowkey, index, false, authCode);
            dealState = -1;
        }
        return dealState;
    }

    /**
     * Reads the book's auto-subscribe state from the server into ReadPreferences, then asks for
     * the tips state. A logged-out user or an empty book id returns before either request; this
     * uses isLoggedIn, where removeSubscribe, openTips and closeTips call ensureLogin.
     */
    public void querySubscribeState(final String bookId) {
        if (!LoginUtils.isLoggedIn()) {
            return;
        }
        if (CommonUtils.isEmpty(bookId)) {
            return;
        }
        ChapterRepository.getInstance()
                .loadSubscribeState(bookId, ApiUrls.SUBSCRIBE_STATE_URL, new ApiClient.ApiCallback<BookSubscribeBean>() {
                    @Override
                    public void onSuccess(BookSubscribeBean bookSubscribeBean) {
                        // The preference is written only when the status is 0 and a listener is
                        // attached; without a listener the server's answer is dropped.
                        if ("0".equalsIgnoreCase(bookSubscribeBean.getStatus()) && subscribeListener != null) {
                            if (bookSubscribeBean.data) {
                                ReadPreferences.getInstance().setAutoSubscribe(bookId, true);
                            } else {
                                ReadPreferences.getInstance().setAutoSubscribe(bookId, false);
                            }
                            subscribeListener.onSubscribeStateLoaded(bookSubscribeBean.data);
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        // Starts right after the subscribe request is issued, not after its answer, so the two
        // responses may arrive in either order.
        queryTipsState(bookId);
    }

    /**
     * Turns on auto-subscribe for the book on the server. The listener gets onAddSubscribeChanged
     * with the inverted isSubscribe and false when the server confirms, or the unchanged
     * isSubscribe and true on refusal, a status other than 0, or an error. Toasts are shown only
     * when a listener is attached.
     */
    public void addSubscribe(final String bookId, final boolean isSubscribe) {
        if (!LoginUtils.isLoggedIn()) {
            return;
        }

        if (CommonUtils.isEmpty(bookId)) {
            return;
        }
        if (isAddingSubscribe) {
            return;
        }
        ChapterRepository.getInstance()
                .loadSubscribeState(bookId, ApiUrls.ADD_SUBSCRIBE_URL, new ApiClient.ApiCallback<BookSubscribeBean>() {
                    @Override
                    public void onSuccess(BookSubscribeBean bookSubscribeBean) {
                        isAddingSubscribe = false;
                        if (subscribeListener != null) {
                            if ("0".equalsIgnoreCase(bookSubscribeBean.getStatus())) {
                                if (bookSubscribeBean.data) {
                                    subscribeListener.onAddSubscribeChanged(!isSubscribe, false);
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.add_subscribe_sucess));

                                } else {
                                    subscribeListener.onAddSubscribeChanged(isSubscribe, true);
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.add_subscribe_fail));
                                }
                            } else {
                                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                                subscribeListener.onAddSubscribeChanged(isSubscribe, true);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        isAddingSubscribe = false;
                        if (subscribeListener != null) {
                            ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                            subscribeListener.onAddSubscribeChanged(isSubscribe, true);
                        }
                    }
                });
        // Set only after the request is issued; the early return above reads it and both callbacks
        // clear it.
        isAddingSubscribe = true;
    }

    /**
     * Removes auto-subscribe for the book, mirroring addSubscribe with two differences: a status
     * other than 0 reports false instead of the passed state, and the error toast shows even
     * without a listener.
     */
    public void removeSubscribe(final String bookId, final boolean subscribe) {
        if (!LoginUtils.ensureLogin()) {
            return;
        }

        if (CommonUtils.isEmpty(bookId)) {
            return;
        }
        if (isRemovingSubscribe) {
            return;
        }
        ChapterRepository.getInstance()
                .loadSubscribeState(bookId, ApiUrls.DEL_SUBSCRIBE_URL, new ApiClient.ApiCallback<BookSubscribeBean>() {
                    @Override
                    public void onSuccess(BookSubscribeBean bookSubscribeBean) {
                        isRemovingSubscribe = false;
                        if (subscribeListener != null) {
                            // A null bean or empty status is handled like a status other than 0, a
                            // check addSubscribe does not make.
                            if (bookSubscribeBean != null && !CommonUtils.isEmpty(bookSubscribeBean.getStatus())
                                    && "0".equalsIgnoreCase(bookSubscribeBean.getStatus())) {
                                if (bookSubscribeBean.data) {
                                    subscribeListener.onRemoveSubscribeChanged(!subscribe, false);
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.del_subscribe_sucess));
                                } else {
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.del_subscribe_fail));
                                    subscribeListener.onRemoveSubscribeChanged(subscribe, true);
                                }

                            } else {
                                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                                subscribeListener.onRemoveSubscribeChanged(false, true);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        isRemovingSubscribe = false;
                        ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                        if (subscribeListener != null) {
                            subscribeListener.onRemoveSubscribeChanged(subscribe, true);
                        }
                    }
                });
        isRemovingSubscribe = true;
    }

    /**
     * Turns tips on for the book, with the same guard, status handling and callback arguments as
     * removeSubscribe, reporting through onOpenTipsChanged.
     */
    public void openTips(final String bookId, final boolean isOpen) {
        if (!LoginUtils.ensureLogin()) {
            return;
        }
        if (CommonUtils.isEmpty(bookId)) {
            return;
        }
        if (isOpeningTips) {
            return;
        }
        ChapterRepository.getInstance()
                .loadSubscribeState(bookId, ApiUrls.OPEN_TIPS_URL, new ApiClient.ApiCallback<BookSubscribeBean>() {
                    @Override
                    public void onSuccess(BookSubscribeBean bookSubscribeBean) {
                        isOpeningTips = false;
                        if (subscribeListener != null) {
                            if (bookSubscribeBean != null && !CommonUtils.isEmpty(bookSubscribeBean.getStatus())
                                    && "0".equalsIgnoreCase(bookSubscribeBean.getStatus())) {
                                if (bookSubscribeBean.data) {
                                    subscribeListener.onOpenTipsChanged(!isOpen, false);
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.open_tips_sucess));
                                } else {
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.open_tips_fail));
                                    subscribeListener.onOpenTipsChanged(isOpen, true);
                                }
                            } else {
                                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                                subscribeListener.onOpenTipsChanged(false, true);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        isOpeningTips = false;
                        ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                        if (subscribeListener != null) {
                            subscribeListener.onOpenTipsChanged(isOpen, true);
                        }
                    }
                });
        isOpeningTips = true;
    }

    /**
     * Passes isTips to the listener only when the status is 0, data is present and a listener is
     * attached; nothing is stored locally, and errors are ignored.
     */
    public void queryTipsState(final String bookId) {
        if (!LoginUtils.isLoggedIn()) {
            return;
        }
        if (CommonUtils.isEmpty(bookId)) {
            return;
        }
        ChapterRepository.getInstance()
                .loadBookTips(bookId, ApiUrls.TIPS_STATE_URL, new ApiClient.ApiCallback<BookTipsBean>() {
                    @Override
                    public void onSuccess(BookTipsBean bookTipsBean) {
                        if ("0".equalsIgnoreCase(bookTipsBean.getStatus()) && bookTipsBean.getData() != null
                                && subscribeListener != null) {
                            subscribeListener.onTipsStateLoaded(bookTipsBean.getData().isTips());
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
    }

    /**
     * Turns tips off for the book; same pattern as openTips, reporting through onCloseTipsChanged
     * and guarded by isClosingTips.
     */
    public void closeTips(final String bookId, final boolean isClose) {
        if (!LoginUtils.ensureLogin()) {
            return;
        }
        if (CommonUtils.isEmpty(bookId)) {
            return;
        }
        if (isClosingTips) {
            return;
        }
        ChapterRepository.getInstance()
                .loadSubscribeState(bookId, ApiUrls.CLOSE_TIPS_URL, new ApiClient.ApiCallback<BookSubscribeBean>() {
                    @Override
                    public void onSuccess(BookSubscribeBean bookSubscribeBean) {
                        isClosingTips = false;
                        if (subscribeListener != null) {
                            if (bookSubscribeBean != null && !CommonUtils.isEmpty(bookSubscribeBean.getStatus())
                                    && "0".equalsIgnoreCase(bookSubscribeBean.getStatus())) {
                                if (bookSubscribeBean.data) {
                                    subscribeListener.onCloseTipsChanged(!isClose, false);
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.close_tips_sucess));
                                } else {
                                    ToastUtils.showCenterToast(CommonUtils.getString(R.string.close_tips_fail));
                                    subscribeListener.onCloseTipsChanged(isClose, true);
                                }
                            } else {
                                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                                subscribeListener.onCloseTipsChanged(false, true);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        isClosingTips = false;
                        ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_tryagin));
                        if (subscribeListener != null) {
                            subscribeListener.onCloseTipsChanged(isClose, true);
                        }
                    }
                });
        isClosingTips = true;
    }

    /**
     * Responses still in flight then find no view or listener; the in-flight flags are not reset
     * here.
     */
    public void detach() {
        chapterView = null;
        subscribeListener = null;
    }

    /**
     * Fetches activity details through a Retrofit service directly, not the repository: common
     * device parameters plus bookId and the token, sent with enqueue so the answer arrives in a
     * callback. A null response, body or data field is ignored, and failures are only printed.
     */
    public void loadActivityDetail(final String bookId) {
        ApiService service = ApiClient.createSyncService(ApiService.class);
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("bookId", bookId);
        params.put("mf_token", DeviceInfo.getToken());
        service.getActivityDetail(ApiUrls.ACTIVITY_DETAIL_URL, params).enqueue(new Callback<ActivityDetialBean>() {
            @Override
            public void onResponse(Call<ActivityDetialBean> call, Response<ActivityDetialBean> response) {
                if (null == response || null == response.body()) {
                    return;
                }
                ActivityDetialBean bean = response.body();
                if (bean != null && chapterView != null && bean.getData() != null) {
                    chapterView.showActivityDetail(bean.getData());
                }
            }

            @Override
            public void onFailure(Call<ActivityDetialBean> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void openBookChapters(String bookId) {
        // 如果本地有章节数据，先显示缓存的章节，再更新
        ChaptersBean chapters = getCachedChapters(bookId);
        boolean hasChapters = chapters != null && !CommonUtils.isEmptyList(chapters.getMenuDto());
        if (hasChapters) {
            if (chapterView != null) {
                chapterView.showChapters(chapters);
            }
            // The delayed refresh passes showNoChapter false, so fresh chapters go through
            // appendChapters and a failure shows no error; a cache with an empty menu counts as
            // none.
            rx.Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribe(new rx.functions.Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    loadChapters(bookId, false, true, false);
                }
            });
        } else {
            // showNoChapter true: a failed first load shows the error and a good one replaces the
            // list.
            loadChapters(bookId, true, true, false);
        }
    }

    /**
     * Sends the log only for in-app links (isoutlink "0"). A freshly created info object has no
     * isoutlink set by this method, so it sends only if ActiveLogInfo defaults that field to "0".
     * mCurChapterIndex is 1-based, like prefetchNeighbors.
     */
    public void reportReadLog(ActiveLogInfo rechargeLogInfo, String bookId, List<Chapters> chapters, int mCurChapterIndex, String urlFrom) {
        // A missing info object is created with the bookId; urlfrom is overwritten in every case.
        if (rechargeLogInfo == null) {
            rechargeLogInfo = new ActiveLogInfo();
            rechargeLogInfo.bookid = bookId;
        }
        rechargeLogInfo.urlfrom = urlFrom;

        if (rechargeLogInfo != null && "0".equals(rechargeLogInfo.isoutlink)) {
            rechargeLogInfo.bookid = bookId;
            // sectionid is set only for an index from 1 to chapters.size(); index 3 with 10
            // chapters takes chapters.get(2), and any other index sends the log without it.
            if(chapters.size() >= mCurChapterIndex && mCurChapterIndex > 0){
                rechargeLogInfo.sectionid = chapters.get(mCurChapterIndex - 1).getRowkey()+"";
            }
            ReportManager.getInstance().sendActiveLog(rechargeLogInfo);
        }
    }


}
