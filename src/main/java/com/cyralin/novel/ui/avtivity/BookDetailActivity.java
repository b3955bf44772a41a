/*
 * Shows a book's detail page: the book id and book data (a JSON string or a serialized bean) come
 * from the intent, and BookDetailPresenter then loads chapters, sale details, recommended books
 * and comments in parallel. Each result comes back through a callback that stores it in a field.
 * refreshComments and updateWindows both do nothing until the chapter list is non-empty, so the
 * chapter load gates the header, the comments and the purchase windows. hasVipChapter,
 * activityData and chaptersBean decide whether the seckill window or the full-book subscribe
 * window appears, both after loading and when the scroll view animates. MessageHub notifications
 * trigger reloads, and onDestroy removes the observer and detaches the presenter.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.adapter.BaseRecyclerAdapter;
import com.cyralin.novel.adapter.BookCommentAdapter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.callback.ReportCallback;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.share.manager.ShareManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.contract.CommentActionView;
import com.cyralin.novel.ui.presenter.BookDetailPresenter;
import com.cyralin.novel.util.JsonUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.AcivityWindowView;
import com.cyralin.novel.view.BookDetailHeadView;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.CustomScrollView;
import com.cyralin.novel.view.FloatWindowView;
import com.cyralin.novel.view.InteresteBookView;
import com.cyralin.novel.view.RecycleViewDivider;
import com.cyralin.novel.view.SubscribeWindowView;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novel.view.recyclerview.ScrollLinearLayoutManager;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

// ================================================
// 说明 : 书籍详细信息
// ================================================
public class BookDetailActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener, ReportCallback, CommentActionView.CommentActionListener, InteresteBookView.OnItemClickListener, Observer {

    /**
     * Intent extra keys that the start methods write and initData reads back; the log extra uses
     * the literal "json_log" instead of a field.
     */
    public static String bookIdKey = "bookId";
    public static String currentChapterKey = "currentChapter";
    public static String bookDataKey = "bookData";
    public static String bookDetailKey = "bookDetail";
    private BookDetailPresenter presenter;
    private CustomScrollView scrollView;
    private RecyclerViewWithEmptyView recyclerView;
    // 头部
    private BookDetailHeadView headView;
    //购买window
    private AcivityWindowView activityWindow;
    private FloatWindowView floatWindow;
    //订阅window
    private SubscribeWindowView subscribeWindow;
    private TitleBar titleBar;
    /**
     * Chapters from the last successful load. An empty list means nothing is loaded yet, so
     * refreshComments and updateWindows return without acting.
     */
    private List<Chapters> chapters = new ArrayList<>();
    private List<BookDetailBean> interestBookList = new ArrayList<>();
    /**
     * At most the first three entries of comments; this is what the adapter receives, and the
     * positions in the like callbacks index into this list.
     */
    private List<Comment> shownComments = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private BookDetailBean bookDetail;
    private String bookId;
    /**
     * Only ever set to true, by updateWindows when it finds a VIP chapter; the scroll animation
     * listener reads it to decide on purchase windows.
     */
    private boolean hasVipChapter;
    private BookCommentAdapter commentAdapter;
    private CommonLoadView loadView;
    //秒杀活动
    private ActivityDetiaData activityData;
    //章节实体类
    private ChaptersBean chaptersBean;
    private ActiveLogInfo activeLogInfo;
    private String bookDataJson;
    private TextView showAllView;
    /**
     * Becomes true after the first onBookCommentsLoaded, even when that result was null. Until
     * then the header's write-comment control and the interest list are left unfilled.
     */
    private boolean commentsLoaded;
    private int commentCount;
    private InteresteBookView interestBookView;
    /**
     * Makes interestBookView.onVisible fire at most once after each initInterestBook call.
     */
    private boolean interestBookShown;
    /**
     * Only index 0, "praise", changes local state in the like callbacks.
     */
    private String[] praiseReportTypes = new String[]{"praise", "report"};

    /**
     * Passes the bean itself with no JSON extra, so initData takes the serialized-bean path.
     */
    public static void startWithDetail(Context ctx, String bookId, BookDetailBean bean, ActiveLogInfo jsonActivieLog) {
        ctx.startActivity(new Intent(ctx, BookDetailActivity.class)
                .putExtra(bookIdKey, bookId)
                .putExtra(bookDetailKey, bean)
                .putExtra("json_log",jsonActivieLog));
    }

    /**
     * The JSON extra set here takes priority over any bean extra in initData.
     */
    public static void startWithJson(Context ctx, String bookId, String json,ActiveLogInfo jsonActivieLog) {
        ctx.startActivity(new Intent(ctx, BookDetailActivity.class)
                .putExtra(bookIdKey, bookId)
                .putExtra(currentChapterKey,0)
                .putExtra("json_log",jsonActivieLog)
                .putExtra(bookDataKey, json));
    }

    /**
     * NEW_TASK allows starting from a Context that is not an Activity; CLEAR_TOP brings an
     * existing instance in the task forward and finishes the activities above it.
     */
    public static void startClearTop(Context ctx, String bookId, String json,ActiveLogInfo jsonActivieLog) {
        Intent intent = new Intent(ctx, BookDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(bookIdKey, bookId)
                .putExtra(currentChapterKey,0)
                .putExtra("json_log",jsonActivieLog)
                .putExtra(bookDataKey, json);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData has to run before initView, which reads bookDetail, activeLogInfo,
        // commentAdapter and presenter.
        setContentView(R.layout.activity_book_detail);
        initData();
        initView();
    }

    private void initData() {
        // Registered here and removed in onDestroy; update is the receiving side.
        MessageHub.getInstance().addObserver(this);
        bookId = getIntent().getStringExtra(bookIdKey);
        bookDataJson = getIntent().getStringExtra(bookDataKey);

        // A non-empty JSON string wins over the bean. If neither is present, bookDetail stays null
        // and the header waits for the chapter load to supply the book.
        if (!TextUtils.isEmpty(bookDataJson)) {
            bookDetail = JsonUtils.fromJson(bookDataJson, BookDetailBean.class);
        } else {
            bookDetail = (BookDetailBean) getIntent().getSerializableExtra(bookDetailKey);
        }

        commentAdapter = new BookCommentAdapter(this);
        commentAdapter.setOnItemClickListener(this);

        presenter = new BookDetailPresenter(this);


        //activeLog上报
        if (getIntent().hasExtra("json_log")){
            activeLogInfo = (ActiveLogInfo)getIntent().getSerializableExtra("json_log");


            // Copies the recommend type from the log only when the book has none and the log has
            // one.
            if (null != bookDetail && CommonUtils.isEmpty(bookDetail.getRecommendtype()) && !CommonUtils.isEmpty(activeLogInfo.recommendtype)){
                bookDetail.setRecommendtype(activeLogInfo.recommendtype);
            }

        }

        // Runs whether or not the log extra exists, so activeLogInfo may be null here.
        presenter.reportActiveLog(activeLogInfo);
    }

    private void initView() {
        initTitleBar();

        scrollView = (CustomScrollView) findViewById(R.id.bookDetailScrollView);
        floatWindow = (FloatWindowView) findViewById(R.id.module_bookdetail_float);
        floatWindow.setType(4);

        //获取秒杀信息的Window
        activityWindow = (AcivityWindowView) findViewById(R.id.bookAcivityView);
        // Both windows start as GONE; updateWindows makes them visible after a delay.
        activityWindow.setVisibility(View.GONE);

        //订阅window
        subscribeWindow = (SubscribeWindowView) findViewById(R.id.subscribeWindowView);
        subscribeWindow.setVisibility(View.GONE);

        recyclerView = (RecyclerViewWithEmptyView) findViewById(R.id.empty_recyclerView);
        loadView = (CommonLoadView) findViewById(R.id.detailLoad);

        ScrollLinearLayoutManager manager = new ScrollLinearLayoutManager(this);
        // Scrolling is turned off on the comment list's layout manager, so page movement comes
        // through scrollView, whose listeners are set below.
        manager.setScrollEnabled(false);
        recyclerView.setLayoutManager(manager);
        // 0: 水平方向的分割线
        recyclerView.addDivider(new RecycleViewDivider(mContext, 0, 1, CommonUtils.getColor(R.color.gay_drvier)));
        recyclerView.setAdapter(commentAdapter);
        // Created now but added to the adapter only in showChapters, once a chapter load succeeds.
        headView = new BookDetailHeadView(this);
        if (bookDetail != null)
            headView.setData(bookDetail);
        headView.setmJsonLogParam(activeLogInfo);

        // With a cache hit, the cached chapters show at once with no loading view and a fresh load
        // still runs. showChapters alone does not set chaptersBean, so the windows wait for
        // onChaptersLoaded.
        ChaptersBean cached = presenter.getCachedChapters(bookId);
        if (cached != null) {
            // cached data
            showChapters(cached);
            presenter.loadChapters(bookId);
        } else {
            loadData();
        }

        // Sale details load in parallel with the chapters; updateWindows copes with either arrival
        // order.
        presenter.loadActivityDetail(bookId);
        loadView.setCommonLoadListener(new CommonLoadView.CommonLoadListener() {
            @Override
            public void onReload() {
                loadData();
            }
        });

        loadView.setNoDataStr(R.string.network_err_click);

        activityWindow.setOnClickListener(this);
        subscribeWindow.setOnClickListener(this);
        showAllView = (TextView) findViewById(R.id.tvShowAll);
        showAllView.setOnClickListener(this);

        // The show and hide callbacks repeat the conditions from updateWindows. Seckill needs an
        // unbought sale, a VIP chapter and the seckill flag. Subscribe needs an unbought book, a
        // VIP chapter, loaded sale data and no seckill. The early return only skips cases where
        // hasVipChapter is false, and the subscribe check needs it anyway.
        scrollView.setAnimListener(new CustomScrollView.AnimListener() {
            @Override
            public void onShowAnim() {
                //弹出秒杀弹框
                if (activityData != null && !activityData.isIsbuy()) {
                    if (!hasVipChapter) return;
                    if (activityData.isNeedSecKillShow()) {
                        activityWindow.show();
                    }
                }

                //弹出购买全本的弹框
                if (chaptersBean!= null && chaptersBean.getBookDetailBean() != null && !chaptersBean.getBookDetailBean().isBuyFlag() && hasVipChapter  && activityData != null && !activityData.isNeedSecKillShow()){
                    if (chaptersBean.isNeedFullBuyBook()) {
                        subscribeWindow.show();
                    }
                }

            }

            @Override
            public void onHideAnim() {
                //收起秒杀弹框
                if (activityData != null && !activityData.isIsbuy()) {
                    if (!hasVipChapter) return;
                    if (activityData.isNeedSecKillShow()) {
                        activityWindow.hide();
                    }
                }
                //收起购买全本的弹框
                if (chaptersBean!= null && chaptersBean.getBookDetailBean() != null && !chaptersBean.getBookDetailBean().isBuyFlag() && hasVipChapter){
                    if (chaptersBean.isNeedFullBuyBook()){
                        subscribeWindow.hide();
                    }
                }
            }
        });

        //猜你喜欢
        interestBookView = (InteresteBookView) findViewById(R.id.InteresteBookView);
        interestBookView.setOnItemClickListener(this);

        // Recommended books reach the screen only through refreshComments, after both chapters and
        // comments have loaded.
        presenter.loadRecommendLikeBooks(bookId);

        // Called during onCreate, when the view may not be laid out yet and its position and
        // height can still be zero.
        initInterestBook();
    }

    private void initInterestBook() {

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int[] intes_int = new int[2];
        interestBookView.getLocationOnScreen(intes_int);
        int intesLocationY = intes_int[1];
        // Uses the vertical midpoint of the view. For example, a top of 1700 and a height of 400
        // give 1900, which counts as visible on a 1920-pixel-tall screen.
        int intesDownY = intesLocationY + interestBookView.getMeasuredHeight() / 2;

        interestBookShown = false;

        // The literal "null" stands in for a missing book. The id is captured once, so the touch
        // listener does not see later changes to bookDetail.
        final String bookId = bookDetail != null ? bookDetail.getBookid() : "null";

        // A zero Y means there is no position yet, so the immediate check is skipped and left to
        // the touch listener.
        if (intesLocationY != 0 && intesDownY < screenHeight) {
            interestBookView.onVisible(bookId);
            interestBookShown = true;
        }

        // Each move recomputes the midpoint and reports visibility the first time it is above the
        // screen bottom. Returning false leaves the event to scrollView. Only ACTION_MOVE is
        // checked, so motion after the finger lifts is not checked.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int[] int2 = new int[2];
                        interestBookView.getLocationOnScreen(int2);
                        int y = int2[1] + interestBookView.getMeasuredHeight() / 2;
                        if (y < screenHeight && !interestBookShown) {
                            // 猜你喜欢
                            interestBookView.onVisible(bookId);
                            interestBookShown = true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * With no network, shows the error view without asking the presenter. Otherwise the loading
     * view stays until onChaptersLoaded, onLoadFailed or onLoadFinished replaces it.
     */
    public void loadData() {
        if (!NetworkUtils.isConnected(BookDetailActivity.this)) {
            ToastUtils.showCenterToast("网络异常，请检查网络");
            loadView.showError(R.drawable.no_novel_icon, CommonUtils.getString(R.string.network_err_click));
        } else {
            loadView.showLoading();
            presenter.loadChapters(bookId);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.detailTitleBar);
        titleBar.setTitleVisible(false);
        titleBar.setRightImgBtnVisible(true);
        titleBar.setDividerVisible(false);
        titleBar.setStyle(4);
        titleBar.setRightImgBtn(R.drawable.btn_share_icon);
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                // Shares whatever bookDetail holds at click time, which can still be null before
                // any data arrives.
                presenter.shareBook(bookDetail);
            }
        });
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_titleBarWidget_leftImgBtn:
                finish();
                break;
            // The network-error view reloads only when connected; the empty view below reloads
            // without that check.
            case R.id.rl_neterror_view:
                if (NetworkUtils.isConnected(this)) {
                    loadData();
                } else {
                    ToastUtils.showCenterToast("请检查网络");
                }
                break;
            case R.id.rl_empty_view:
                loadData();
                break;
            // tvShowAll becomes visible only in refreshComments, when more than three comments
            // exist.
            case R.id.tvShowAll:
                ActiveLogInfo jsonActivieLog = new ActiveLogInfo();
                jsonActivieLog.bookid = bookDetail.getBookid();
                jsonActivieLog.urlto = "shuping";
                jsonActivieLog.urlfrom = "xiangqing";
                ReportManager.getInstance().reportEvent("189");
                BookCommentActivity.start(this, bookDetail,jsonActivieLog);
                break;
        }
    }

    @Override
    public void onChaptersLoaded(ChaptersBean data) {
        // The presenter can answer after the activity is destroyed; such results are dropped.
        if (!isDestroy()) {
            // Stored before the calls below because updateWindows reads chaptersBean. showChapters
            // must fill chapters first, since both later calls require a non-empty list.
            chaptersBean = data;
            //显示章节目录
            showChapters(data);
            updateWindows();
            refreshComments();
        }
    }

    private void showChapters(ChaptersBean data) {
        // An empty chapter menu is treated like a failed load and shows the same error view.
        if (data.getMenuDto() == null || data.getMenuDto().size() == 0) {
            //没有加载到数据,显示失败view
            onLoadFailed();
        } else {
            // Replaces the intent's bean with the one from the server. If the server sends none,
            // the error view is shown and the chapter list keeps its old contents.
            bookDetail = data.getBookDetailBean();
            if (bookDetail != null && data.getBookDetailBean() != null) {
                bookDetail.setIsgrounding(data.getBookDetailBean().getIsgrounding());
                // Reapplies the recommend type from the log, because the replacement bean may not
                // carry one.
                if (null != bookDetail && null != activeLogInfo && CommonUtils.isEmpty(bookDetail.getRecommendtype()) && !CommonUtils.isEmpty(activeLogInfo.recommendtype)){
                    bookDetail.setRecommendtype(activeLogInfo.recommendtype);
                }
                loadView.showContent();
                headView.setData(bookDetail);
                chapters.clear();
                chapters.addAll(data.getMenuDto());
                // Called after the header gets its data. The header is added to the adapter on the
                // first successful load only, and later loads reuse it.
                headView.showLatestChapter();
                // 头部总是需要在数据加载时才会显示
                if (commentAdapter.getHeaderView() == null)
                    commentAdapter.setHeaderView(headView);
            }else {
                //加载失败的界面
                loadView.showError(R.drawable.no_novel_icon, CommonUtils.getString(R.string.network_err_click));
            }
        }
    }

    @Override
    public void onActivityDetailLoaded(ActivityDetiaData liveData) {
        // Can arrive before or after the chapters; updateWindows settles the final state either
        // way.
        activityData = liveData;

        headView.setmActivityDetiaData(activityData);
        updateWindows();
    }

    /**
     * This is called from both onChaptersLoaded and onActivityDetailLoaded. Whichever arrives
     * second finds both values set, so the windows get their final state regardless of order.
     */
    private void updateWindows() {
        // For example, with chapters [free, VIP bought, VIP unbought], this loop stops at index 2
        // and sets hasVipChapter.
        if (!CommonUtils.isEmptyList(chapters) && !isDestroy()) {
            //秒杀和订阅小说的弹框
            if (activityData != null && !activityData.isIsbuy()) {
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapters.get(i).isVip() && !chapters.get(i).isUserHasBuy()) {
                        hasVipChapter = true;
                        break;
                    }
                }
                // This return also skips the full-book section below.
                if (!hasVipChapter) return;

                if (activityData.isNeedSecKillShow()) {
                    // Binds the buy callback and data, then shows the window after 500 ms.
                    activityWindow.setBuyCallback(bookId, presenter);
                    activityWindow.bindData(activityData, (null != bookDetail) ? bookDetail.getRecommendtype() : "");
                    activityWindow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activityWindow.show();
                            activityWindow.setVisibility(View.VISIBLE);
                        }
                    },500);
                }
            } else {
                // Sale bought or absent: the hide animation runs, and the view becomes GONE 250 ms
                // later.
                activityWindow.hide();
                activityWindow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityWindow.setVisibility(View.GONE);
                    }
                },250);
            }

            // 全本购买弹框
            if (chaptersBean!= null && chaptersBean.getBookDetailBean() != null && !chaptersBean.getBookDetailBean().isBuyFlag()){
                // Unlike the first loop, this one counts any VIP chapter, bought or not.
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapters.get(i).isVip()) {
                        hasVipChapter = true;
                        break;
                    }
                }

                // Within this method, the subscribe window is shown only when sale data exists and
                // seckill is not needed, so the two windows are not both shown from here.
                if (!hasVipChapter || activityData == null || chaptersBean == null || activityData.isNeedSecKillShow()) return;
                if (chaptersBean.isNeedFullBuyBook()){
                    subscribeWindow.setBuyParams(bookId, presenter);
                    subscribeWindow.setChapter(chaptersBean, (null != bookDetail) ? bookDetail.getRecommendtype() : "");
                    subscribeWindow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            subscribeWindow.show();
                            subscribeWindow.setVisibility(View.VISIBLE);
                        }
                    },500);
                }
            }else {
                // Book already bought or no book bean: hides the window and sets it GONE after 250
                // ms.
                subscribeWindow.hide();
                subscribeWindow.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subscribeWindow.setVisibility(View.GONE);
                    }
                }, 250);
            }
        }
    }

    @Override
    public void onBuySuccess() {
        //秒杀购买成功
        if (activityData != null) {
            // Marks the sale and the book as bought locally, so that updateWindows and the scroll
            // listener stop showing either window. The header is refreshed after the 250 ms hide
            // delay.
            activityData.setIsbuy(true);
        }
        activityWindow.hide();
        activityWindow.postDelayed(new Runnable() {
            @Override
            public void run() {
                activityWindow.setVisibility(View.GONE);
                headView.setmActivityDetiaData(activityData);
            }
        }, 250);

        //订阅购买成功
        if (chaptersBean != null && chaptersBean.getBookDetailBean() != null){
            chaptersBean.getBookDetailBean().setBuyFlag(true);
        }

        subscribeWindow.hide();
        subscribeWindow.postDelayed(new Runnable() {
            @Override
            public void run() {
                subscribeWindow.setVisibility(View.GONE);
                headView.setmActivityDetiaData(activityData);
            }
        }, 250);

    }

    @Override
    public void onBuyFailed() {
        ToastUtils.showCenterToast("购买失败，请重试");
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onRecommendLikeBooksLoaded(List<BookDetailBean> data) {
        // Null or empty results are ignored, and the previous list stays.
        if (data != null && data.size() > 0 && !isDestroy()) {
            interestBookList.clear();
            interestBookList.addAll(data);
            refreshComments();
        }
    }

    @Override
    public void onBookCommentsLoaded(BookComment data) {
        // A null result sets the count to 0 but keeps the old comment list. This runs on every
        // onResume.
        commentsLoaded = true;
        if (data == null) {
            commentCount = 0;
        } else {
            comments.clear();
            comments.addAll(data.getEntityList());
            commentCount = data.getTotalCounts();
        }
        refreshComments();
    }

    @Override
    public void onLoadFailed() {
        if (!isDestroy()) {
            ToastUtils.showToast(R.string.net_error);
            loadView.showError(R.drawable.no_novel_icon, CommonUtils.getString(R.string.network_err_click));
        }
    }

    @Override
    public void onLoadFinished() {
        if (!isDestroy())
            loadView.showContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != activeLogInfo){
            // Read time is only reported for push entries: the elapsed time since startTime, in
            // whole seconds; for example, 125400 ms gives "125".
            if (activeLogInfo.ispush.equals("1")){
                long endTime = System.currentTimeMillis();
                ReportManager.getInstance().reportReadTime(activeLogInfo.pushData,"" + (endTime -startTime)/1000);
            }
        }

        if (headView != null) {
            headView.removeObserver();
            headView.releaseTextViewUtils();
        }
        // The observer is removed before the presenter is cleared, so update does not run after
        // presenter is null. onReport checks for null itself.
        MessageHub.getInstance().deleteObserver(this);
        presenter.detachView();
        presenter = null;
        ShareManager.getInstance().release();

        if (null != activityWindow) {
            activityWindow.dismissDialog();
        }
    }

    @Override
    public void onItemClick(int position, Object data) {
        // Handles clicks from the comment adapter, whose data is taken to be a Comment; the click
        // is reported and the comment detail page opens.
        Comment comment = (Comment) data;

        ActiveLogInfo jsonActivieLog = new ActiveLogInfo();
        jsonActivieLog.urlfrom = "xiangqing";
        jsonActivieLog.urlto = "spxq";
        ReportManager.getInstance().reportEvent("187");
        CommentDateilActivity.start(this, comment,jsonActivieLog);

    }

    @Override
    public void update(Observable o, Object arg) {
        // The argument is cast to NotifyMsgBean. Code 0 reloads sale details and chapters, code 22
        // reloads only chapters, and other codes are ignored.
        if (arg != null) {
            NotifyMsgBean bean = (NotifyMsgBean) arg;
            if (bean.getCode() == 0) {
                presenter.loadActivityDetail(bookId);
                presenter.loadChapters(bookId);
            } else if (bean.getCode() == 22) {
                presenter.loadChapters(bookId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Comments reload each time the page comes to the foreground, so the count and the list
        // shown are refreshed.
        presenter.loadBookComments(bookId);
        if (headView != null) {
            headView.refreshAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (headView != null) {
            headView.resetAd();
        }
    }

    /**
     * 当猜你喜欢中的item被点击时调用
     *
     * @param data
     */
    @Override
    public void onItemClick(Object data) {
        // The instanceof test alone already rejects null. A match opens another instance of this
        // activity for the clicked book.
        if (data == null || !(data instanceof BookDetailBean))
            return;

        ActiveLogInfo jsonActivieLog = new ActiveLogInfo();
        BookDetailBean bean = (BookDetailBean) data;
        jsonActivieLog.bookid = bean.getBookid();
        jsonActivieLog.urlto = "xiangqing";
        jsonActivieLog.urlfrom = "xiangqing";


        BookDetailActivity.startWithDetail(this, bean.getBookid(), bean, jsonActivieLog);
    }

    public void refreshComments() {
        // Called from the chapter, recommendation and comment callbacks; it acts only after
        // chapters exist. With 5 comments, items 0 to 2 are shown and tvShowAll is visible; with 3
        // comments, all are shown and it is hidden.
        if (!CommonUtils.isEmptyList(chapters) && !isDestroy()) {
            shownComments.clear();
            shownComments.addAll(comments.size() > 3 ? comments.subList(0, 3) : comments);
            commentAdapter.addDates(shownComments);
            showAllView.setVisibility(comments.size() > 3 ? View.VISIBLE : View.GONE);
            // The write button needs the book, which the header has only once chapters are in.
            if (commentsLoaded)
                headView.setWriteCommenControl(commentCount);
            // The interest list is filled only after comments have loaded and at least one
            // recommendation exists.
            if (commentsLoaded && interestBookList.size() > 0)
                interestBookView.setBookDetailList(interestBookList);
        }
    }

    @Override
    public void onLikeCommentFailed(String reportType, int position) {
        // Handles only praise requests whose position is still inside shownComments: the flag is
        // cleared and the count is set to its own current value.
        if (reportType.equalsIgnoreCase(praiseReportTypes[0]) && shownComments.size() > position) {
            shownComments.get(position).setPraisenum(shownComments.get(position).getPraisenum());
            shownComments.get(position).setPraiseFlag(false);
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLikeCommentResult(BaseBean bean, String reportType, int position) {
        if (bean != null) {
            // On a successful praise, the local count goes up by one (for example 7 to 8) and the
            // flag is set without reloading. Any other outcome shows the server's message.
            if (bean.isSuccess() && reportType.equalsIgnoreCase(praiseReportTypes[0]) && shownComments.size() > position) {
                shownComments.get(position).setPraisenum(shownComments.get(position).getPraisenum() + 1);
                shownComments.get(position).setPraiseFlag(true);
                commentAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.showCenterToast(bean.getMessage());
            }
        }
    }

    @Override
    public void onCommentListUpdated(List<Comment> data, BookComment bookComment) {

    }

    @Override
    public void onReport(String bookId, String replyId, String paragraphId, int position) {
        // The presenter answers through onLikeCommentResult or onLikeCommentFailed with the same
        // position.
        if (presenter != null) presenter.likeComment(bookId,replyId, paragraphId,position);
    }

    @Override
    public void onChaptersEmpty() {

    }
}
