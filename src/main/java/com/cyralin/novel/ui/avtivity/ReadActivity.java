/*
 * Drives the reading screen for one book. The intent supplies the book bean, saved preferences
 * give currentChapter (a 1-based index into chapters), and ChapterPresenter returns the chapter
 * list and chapter text through the PageContract.ReadView methods, which open the chapter in a
 * page view built by setupReader. That page view reports turns, taps and purchases through
 * ReadStateListener and payListener, and MessageHub messages reach update(), which retries a
 * purchase or reloads the current chapter. Bars, settings, night mode, auto-read, downloads
 * through the bound DownloadFileService and a recharge popup surround this; onPause and onDestroy
 * save progress and report reading time.
 */
package com.cyralin.novel.ui.avtivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.TaskWebActivity;
import com.cyralin.mopnovel.ad.BannerAdFrameLayout;
import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.ChapterReadBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.DownLoadSubscribeDiscount;
import com.cyralin.novel.bean.HasPayChapter;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.bean.RecommLikeBookBean;
import com.cyralin.novel.bean.SectionBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.data.BookCacheManager;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.data.ReadThemeResources;
import com.cyralin.novel.download.DownloadFileService;
import com.cyralin.novel.model.BookUpdateStatusInfo;
import com.cyralin.novel.model.ChapterRead;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.share.manager.ShareManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.task.TaskManager;
import com.cyralin.novel.ui.avtivity.helper.BrightnessHelper;
import com.cyralin.novel.ui.chapter.AutoBuyManager;
import com.cyralin.novel.ui.chapter.ChapterRepository;
import com.cyralin.novel.ui.chapter.CommentRepository;
import com.cyralin.novel.ui.chapter.ReadExitHelper;
import com.cyralin.novel.ui.contract.PageContract;
import com.cyralin.novel.ui.presenter.ChapterPresenter;
import com.cyralin.novel.ui.readerengine.ReaderPageView;
import com.cyralin.novel.ui.readerengine.view.FlipReaderPageView;
import com.cyralin.novel.ui.readerengine.view.PageFlipView;
import com.cyralin.novel.util.AnimationUtils;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.utils.AutoReadManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.FileUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.AutoReadView;
import com.cyralin.novel.view.AcivityWindowView;
import com.cyralin.novel.view.AutoSubscribeView;
import com.cyralin.novel.view.CommonDialog;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.InteresteBookView;
import com.cyralin.novel.view.OnReadPayListener;
import com.cyralin.novel.view.OnReadStateChangeListener;
import com.cyralin.novel.view.ReadSettingView;
import com.cyralin.novel.view.customdialog.ChargePopWindow;
import com.cyralin.novel.view.customdialog.DownloadPopWindow;
import com.cyralin.novel.view.customdialog.OpenBookVipDialog;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.util.ColorUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.date.DateUtils;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;

/**
 * One instance serves as the click handler for its own views and for the charge and download
 * popups, as the presenter's view, as the menu's toggle listener, as the recommended-book click
 * listener and as a MessageHub observer, so all these callbacks read and write the same fields.
 */
public class ReadActivity extends BaseActivity implements View.OnClickListener, PageContract.ReadView, AutoSubscribeView.OnCheckedChangeListener, InteresteBookView.OnItemClickListener, Observer {

    private ImageView backView, menuIcon;

    private TextView tocView;

    private LinearLayout topBar;

    private LinearLayout bottomBar;

    private TextView settingsView;

    private RelativeLayout tipLayout;

    private ImageView tipImage;

    private TextView tipText;

    private ChapterPresenter presenter;

    private RelativeLayout rootLayout;

    private BannerAdFrameLayout bannerAd;

    private FrameLayout widgetContainer;

    private RecommendBooks recommendBooks;

    /**
     * The three STATE_ values are passed only to updateViewState, which picks the tip layout, bar
     * and status bar setup from them.
     */
    private final int STATE_ERROR = 4;

    private final int STATE_WITHDRAWN = 2;

    private final int STATE_NORMAL = 1;

    private String bookId;

    /**
     * Value of getIsgrounding that marks a book as on sale; since equals is called on the
     * constant, a null flag counts as withdrawn rather than throwing.
     */
    private final String GROUNDING_FLAG = "1";

    /**
     * Only ever refilled with clear and addAll, so this one list object stays the one handed to
     * the page view constructors and to the download service.
     */
    private List<Chapters> chapters = new ArrayList<>();

    /**
     * 1-based: the entry for the open chapter is chapters.get(currentChapter - 1). The default of
     * 1 is overwritten in initData by the saved position.
     */
    private int currentChapter = 1;

    private CommonLoadView loadView;

    /**
     * Once true, showChapterRead ignores plain results for the open chapter; it is set back to
     * false whenever a different chapter is requested or a paid copy of the current one arrives,
     * so that result reopens the book.
     */
    private boolean isChapterLoaded = false;

    private ReaderPageView readerView;

    /**
     * Stays -1 until initSettingView reads the saved theme, which happens before any call to
     * openBook.
     */
    private int readerTheme = -1;

    private TimeBatteryReceiver batteryReceiver;
    /**
     * Filled with its two actions once, on the first setupReader call, together with registering
     * batteryReceiver.
     */
    private IntentFilter receiverFilter = new IntentFilter();

    /**
     * 24-hour hour and minute text that TimeBatteryReceiver hands to the page view on each time
     * tick.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * While true, updateChapterIndex picks the chapter whose rowkey matches the bean's chapter key
     * instead of the saved position, and the next shown chapter is saved as the reading position
     * before the flag is cleared.
     */
    private boolean itemChapterMode = false;

    private RelativeLayout brightnessLayout;

    private AutoSubscribeView readerMenu;

    private ReadSettingView settingView;

    private AutoReadView autoReadView;

    private InteresteBookView interestBookView;

    private BrightnessHelper brightnessHelper;

    private TextView themeModeView;
    private boolean isNight;

    private BookDetailBean bookDetail;

    private TextView commentView;

    private ImageView guideImage;
    private View bottomLine;

    private View topLine;

    private View decorView;

    private ImageView shareIcon;

    private ChargePopWindow chargePopWindow;

    /**
     * 2 builds a PageFlipView in setupReader, any other value a FlipReaderPageView; the value is
     * read from and written to the "flipStyle" preference.
     */
    private int flipStyle = 2;

    /**
     * Collects every chapter index opened, duplicates included; onDestroy counts the distinct
     * values for the push report.
     */
    private List<Integer> chapterHistory = new ArrayList();

    private ActivityDetiaData activityData;

    private ReadExitHelper exitHelper;

    private ActiveLogInfo logInfo;

    /**
     * Static, so it outlives and is shared by instances. The presenter's payment checks return it;
     * update() repeats a purchase when it is 1 and then sets it to -1, and -1 right after a check
     * shows the loading view.
     */
    public static int loadState;

    /**
     * Holds the requestPosition of the last onBuyChapters call and is passed back to buyChapter
     * when update() retries the purchase.
     */
    private int payRequestCode = 1001;

    /**
     * Picks buyFullBook over buyChapter when update() retries a pending purchase; onBuyChapters
     * clears it and onBuyChapter sets it from its fullBook argument.
     */
    private boolean isFullBookBuy = false;

    /**
     * Posted 800 ms after every onResume. It shows the recharge popup when no free activity
     * applies, the parsed balance is under 100, the user is logged in and the book is on sale; for
     * example a balance of "80" passes that test, while "150" or any failed condition dismisses
     * the popup instead.
     */
    private Runnable checkPayTask = new Runnable() {
        @Override
        public void run() {
            String balance = AccountManager.getInstance().getAccountInfo().getBalance();
            if (!isFreeActivity() && CommonUtils.parseInt(balance) < 100 && LoginUtils.isLoggedIn() && "1".equals(recommendBooks.getIsgrounding())) {
                showChargePopup();
            } else {
                dismissChargePopup();
            }
        }
    };

    /**
     * Set by computeAdSize from the shorter screen side.
     */
    private int screenSize, adHeight;

    private DownloadPopWindow downloadPopWindow;

    private DownloadFileService downloadService;

    /**
     * Size of the service's download list right after startDownload; showDownloadProgress divides
     * by it, and 0 means no download started here.
     */
    private int downloadTotal;

    /**
     * The chapter download (a bound service): it reports each chapter done, and the popup shows
     * its row's progress.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Binders of any other type are ignored, leaving downloadService null so startDownload
            // shows its toast.
            if (!(binder instanceof DownloadFileService.DownloadBinder)) {
                return;
            }
            downloadService = ((DownloadFileService.DownloadBinder) binder).getService();
            // Each update type the service reports is forwarded to showDownloadProgress, which
            // fills the matching popup row.
            downloadService.setCacheListener(new DownloadFileService.CacheListener() {
                @Override
                public void onCacheUpdate(int type) {
                    showDownloadProgress(type);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so startDownload and showDownloadProgress stop using a service that is gone.
            downloadService = null;
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen;
     * isItemChapter decides whether the chapter key inside recommendBooks overrides the saved
     * reading position.
     */
    public static void start(Context context, RecommendBooks recommendBooks, boolean isItemChapter, ActiveLogInfo logInfo) {
        context.startActivity(new Intent(context, ReadActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("recommendBooksBean", recommendBooks)
                .putExtra("json_log", logInfo)
                .putExtra("isItemChapter", isItemChapter));
    }

    /**
     * Starts without FLAG_ACTIVITY_NEW_TASK, so the context must be an activity; it always opens
     * in item chapter mode, so the chapter key in the bean picks the chapter.
     */
    public static void start(Context context, RecommendBooks recommendBooks, ActiveLogInfo logInfo) {
        context.startActivity(new Intent(context, ReadActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("recommendBooksBean", recommendBooks)
                .putExtra("json_log", logInfo)
                .putExtra("isItemChapter", true));
    }

    /**
     * initViews must run before initData, which uses loadView, guideImage and brightnessLayout and
     * creates the presenter and logInfo that the read log report below needs. The download service
     * is bound afterwards and unbound in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        MessageHub.getInstance().addObserver(this);
        hideStatusBar();
        AutoBuyManager.getInstance().reset();
        // With a 1080 x 1920 screen the short side is 1080 and the size becomes 1080 * 3 / 20 =
        // 162.
        computeAdSize(3, 20);
        initViews();
        initData();
        bindService(new Intent(this, DownloadFileService.class), downloadConnection, BIND_AUTO_CREATE);
        if (logInfo != null) {
            presenter.reportReadLog(logInfo, bookId, chapters, currentChapter, logInfo.urlfrom);
        }
        if (logInfo != null && "1".equals(logInfo.ispush)) {
            ReportManager.getInstance().reportRaw(logInfo.pushData);
        }
    }

    /**
     * Only the chapter key of the new bean is taken; the book id and loaded chapter list stay.
     * With an empty chapter list no match is found and loadCurrentChapter returns at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RecommendBooks recommendBook = (RecommendBooks) intent.getSerializableExtra("recommendBooksBean");
        if (null != recommendBook) {
            recommendBooks.setChapterkey(recommendBook.getChapterkey());
            isChapterLoaded = false;
            itemChapterMode = true;
            updateChapterIndex();
            loadView.showLoading();
            loadCurrentChapter();
        }
    }

    /**
     * 按屏幕短边计算尺寸
     */
    private void computeAdSize(int numerator, int denominator) {
        // Integer arithmetic, multiplied before dividing: 1080 * 3 / 20 gives 162, while dividing
        // first would give 0.
        screenSize = Math.min(ColorUtils.getScreenWidth(mContext), ColorUtils.getScreenHeight(mContext));
        adHeight = screenSize * numerator / denominator;
    }

    private void initViews() {
        loadView = (CommonLoadView) findViewById(R.id.readLoadView);
        loadView.setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
        widgetContainer = (FrameLayout) findViewById(R.id.flReadWidget);
        backView = (ImageView) findViewById(R.id.ivBack);
        topBar = (LinearLayout) findViewById(R.id.llBookReadTop);
        tocView = (TextView) findViewById(R.id.tvBookReadToc);
        bottomBar = (LinearLayout) findViewById(R.id.llBookReadBottom);
        rootLayout = (RelativeLayout) findViewById(R.id.rlBookReadRoot);

        tipLayout = (RelativeLayout) findViewById(R.id.rl_book_tip_view);
        tipImage = (ImageView) findViewById(R.id.image_book_tip);
        tipText = (TextView) findViewById(R.id.tv_book_tip);

        interestBookView = (InteresteBookView) findViewById(R.id.intereste_book_view);

        settingsView = (TextView) findViewById(R.id.tvBookReadSettings);
        themeModeView = (TextView) findViewById(R.id.tvBookReadThemeMode);
        // Night mode lives in the "isNight" preference, default false; the theme button re-reads
        // it before toggling.
        isNight = PreferenceHelper.getInstance().getBoolean("isNight", false);

        menuIcon = (ImageView) findViewById(R.id.iv_reader_menu);
        readerMenu = (AutoSubscribeView) findViewById(R.id.llReaderMenu);
        brightnessLayout = (RelativeLayout) findViewById(R.id.llReadBrightness);
        settingView = (ReadSettingView) findViewById(R.id.llReadAaSet);
        guideImage = (ImageView) findViewById(R.id.first_guide);
        bottomLine = findViewById(R.id.bottomLine);
        topLine = findViewById(R.id.topLine);
        shareIcon = (ImageView) findViewById(R.id.ivReaderShare);

        commentView = (TextView) findViewById(R.id.iv_reader_comment);

        decorView = getWindow().getDecorView();
        //适配状态栏
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // Pushes the top bar below the status bar height, less 2 pixels, since the decor view is
        // laid out full screen under it.
        params.topMargin = ScreenUtils.getStatusBarHeight(this) - 2;
        topBar.setLayoutParams(params);

        backView.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        tocView.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        themeModeView.setOnClickListener(this);
        guideImage.setOnClickListener(this);
        findViewById(R.id.tvBookReadAuto).setOnClickListener(this);
        findViewById(R.id.tvBookReadDownload).setOnClickListener(this);
        autoReadView = (AutoReadView) findViewById(R.id.autoReadView);
        autoReadView.setListener(autoReadListener);
        commentView.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        interestBookView.setOnItemClickListener(this);

        bannerAd = (BannerAdFrameLayout) findViewById(R.id.readAdView);
        bannerAd.setAdId("5857417");

    }

    /**
     * The steps run in a fixed order: the book bean and id first, then the saved chapter, then the
     * presenter, since brightnessHelper, initSettingView and the requests below all use them. A
     * withdrawn book stops before setupReader, so it never gets a page view or the time and
     * battery receiver.
     */
    private void initData() {
        // 翻页方式设置
        flipStyle = PreferenceHelper.getInstance().getInt("flipStyle", 2);

        // 第一次进入阅读页显示指导页
        if (PreferenceHelper.getInstance().getBoolean("isfirst_guide", true)) {
            guideImage.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance().putBoolean("isfirst_guide", false);
        }

        // 获取intent 传递过来的数据
        recommendBooks = (RecommendBooks) getIntent().getSerializableExtra("recommendBooksBean");
        // A placeholder bean with only a name keeps the many calls on recommendBooks from hitting
        // null when the intent carries no book.
        if (recommendBooks == null) {
            recommendBooks = new RecommendBooks();
            recommendBooks.setBookname("错误");
        }
        bookId = recommendBooks.getBookid();
        itemChapterMode = getIntent().getBooleanExtra("isItemChapter", false);

        // 获取当前章节
        currentChapter = ReadPreferences.getInstance().getChapterPosition(bookId)[0];

        //记录用户看书历史
        chapterHistory.add(currentChapter);

        // 获取统计数据
        if (getIntent().hasExtra("json_log")) {
            logInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
            // A recommend type from the log is used only when the bean has none.
            if (TextUtils.isEmpty(recommendBooks.getRecommendtype()) && !TextUtils.isEmpty(logInfo.recommendtype)) {
                recommendBooks.setRecommendtype(logInfo.recommendtype);
            }
        }
        exitHelper = new ReadExitHelper(this, logInfo);

        BookDataManager.getInstance().touchBook(bookId);

        if (presenter == null) {
            presenter = new ChapterPresenter(this);
        }

        // The chapter list is still empty at this point, so currentChapterKey() returns "" here.
        brightnessHelper = new BrightnessHelper(brightnessLayout, bookId, currentChapterKey());
        loadView.showLoading();
        presenter.querySubscribeState(bookId);

        initSettingView();

        applyTheme(isNight);

        // 已下架书籍
        if (!GROUNDING_FLAG.equals(recommendBooks.getIsgrounding())) {
            loadView.hideLoading();
            updateViewState(STATE_WITHDRAWN);
            return;
        }
        // This first call registers the receiver and keeps the page view invisible; the chapter is
        // opened later by showChapterRead once its text arrives.
        setupReader(true);
        presenter.loadActivityDetail(bookId);
        presenter.openBookChapters(bookId);
    }

    /**
     * Needs presenter and brightnessHelper already built, which initData does before calling it.
     */
    private void initSettingView() {
        readerMenu.setBook(recommendBooks);
        readerMenu.setPresenter(presenter);
        readerMenu.setOnCheckedChangeListener(this);

        brightnessHelper.initBrightness(ScreenUtils.getSavedScreenBrightness(), this);

        readerTheme = ReadPreferences.getInstance().getReadTheme();
        settingView.setOnReadSetingListener(new ReadSettingView.OnReadSetingListener() {
            /**
             * 调整字体大小
             * @param readerSize 字体大小
             */
            @Override
            public void onFontSizeChanged(int readerSize) {
                readerView.setFontSize(readerSize);
            }

            @Override
            public void onThemeChanged(int readerTheme) {
                // The reported action code is 88 plus the theme index, so theme 2 reports "90".
                ReportManager.getInstance().reportAction(null, null, "" + (CommonUtils.parseInt("88") + readerTheme), bookId, currentChapterKey());
                readerView.onStyleChanged();
                loadView.setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
                applyTheme(false);
            }

            @Override
            public void onFlipStyleChanged(int flipStyle) {
                // Rebuilds the page view in the new style; isReplace false is passed on to
                // openBook for the current chapter.
                ReadActivity.this.flipStyle = flipStyle;
                setupReader(false);
            }
        });
    }

    /**
     * 设置部分数据
     *
     * @param chaptersBean 章节目录数据
     */
    @Override
    public void showChapterList(ChaptersBean chaptersBean) {
        // Three cases: an empty or null list with nothing loaded shows the error state; an empty
        // or null list with chapters already loaded keeps the old list; a non-empty list replaces
        // the old one, picks and loads the chapter and shows the normal state.
        if (chaptersBean == null || CommonUtils.isEmpty(chaptersBean.getMenuDto())) {
            if (chapters.size() == 0) {
                updateViewState(STATE_ERROR);
                return;
            }
        } else {
            chapters.clear();
            chapters.addAll(chaptersBean.getMenuDto());
            // Must run after the list is replaced and before loadCurrentChapter, so item chapter
            // mode resolves the key against the new entries.
            updateChapterIndex();
            loadCurrentChapter();
            updateViewState(STATE_NORMAL);
        }
        // Skipped when the bean is null and chapters were already loaded.
        if (chaptersBean != null) {
            bindBookInfo(chaptersBean);
        }
    }

    /**
     * 获取当前阅读的章节
     */
    private void updateChapterIndex() {
        // Returns at the first match. If the matching rowkey sits at index 4, currentChapter
        // becomes 5 and 5 is added to the history; with no match currentChapter keeps its previous
        // value.
        if (itemChapterMode && !TextUtils.isEmpty(recommendBooks.getBookname())) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).getRowkey().equalsIgnoreCase(recommendBooks.getChapterkey())) {
                    currentChapter = i + 1;
                    chapterHistory.add(currentChapter);
                    return;
                }
            }
        }
    }

    /**
     * 辅助接口回调
     *
     * @param chaptersBean 章节目录数据
     */
    @Override
    public void onChapterListRefreshed(ChaptersBean chaptersBean) {
        // Unlike showChapterList this neither changes currentChapter nor loads a chapter; purchase
        // marks are reapplied even when the new list is empty.
        if (!isDestroy()) {
            if (chaptersBean != null && !CommonUtils.isEmpty(chaptersBean.getMenuDto())) {
                bindBookInfo(chaptersBean);
                chapters.clear();
                chapters.addAll(chaptersBean.getMenuDto());
            }
            markBoughtChapters();
        }
    }

    private void bindBookInfo(ChaptersBean chaptersBean) {
        // Stays "0" when the response carries no book detail.
        String commentCount = "0";
        bookDetail = chaptersBean.getBookDetailBean();
        if (bookDetail != null) {
            recommendBooks.setBookname(bookDetail.getBookname());
            recommendBooks.setBookid(bookId);
            // The server's grounding flag replaces the launch value, so later isGroundingBook
            // checks for menu, comment, share and back use it.
            recommendBooks.setIsgrounding(bookDetail.getIsgrounding());
            recommendBooks.setDesc(bookDetail.getDesc());
            recommendBooks.setImgjs(bookDetail.getImgjs());
            recommendBooks.setAuthor(bookDetail.getAuthor());
            recommendBooks.setBooktype(bookDetail.getBooktype());
            if (TextUtils.isEmpty(recommendBooks.getRecommendtype())
                    && !TextUtils.isEmpty(bookDetail.getRecommendtype())) {
                recommendBooks.setRecommendtype(bookDetail.getRecommendtype());
            }
            readerView.setBookInfo(bookDetail);

            // 设置评论数
            commentCount = bookDetail.getReplynum() + "";
        }
        commentView.setText(commentCount);
    }

    /**
     * 加载章节
     */
    public void loadCurrentChapter() {
        // Nothing to load until a chapter list has arrived. currentChapter must lie between 1 and
        // chapters.size(), as the get below uses it without a range check.
        if (CommonUtils.isEmpty(chapters)) {
            return;
        }
        Chapters chapter = chapters.get(currentChapter - 1);
        // 区分是否是缓存章节 或是 免费章节
        boolean requestNet = false;
        // A VIP chapter goes to the network unless a paid copy is cached, and with auto-subscribe
        // on an unpaid cached copy forces the network again. Cache records are keyed by the book
        // id string joined to the chapter number, for example "1007" for book "100", chapter 7.
        if (chapter.isVip()) {
            requestNet = true;
            boolean isSubscribed = ReadPreferences.getInstance().isAutoSubscribe(bookId);
            ChapterRead chapterRead = BookCacheManager.getInstance().getChapter(bookId + currentChapter);
            // 已付费的缓存章节无需请求网络
            if (chapterRead != null && chapterRead.havePayed()) {
                requestNet = false;
            }
            // 开启自动订阅且缓存章节未付费时请求网络
            if (isSubscribed && chapterRead != null && !chapterRead.havePayed()) {
                requestNet = true;
            }
        }
        // Even a free chapter with a cached file is requested again when its cached record is
        // unpaid; otherwise the cached file is opened through showChapterRead with a null bean.
        if (!requestNet && ChapterCache.getInstance().getChapterFile(bookId, currentChapter) != null) {
            ChapterRead chapterRead = BookCacheManager.getInstance().getChapter(bookId + currentChapter);
            //缓存章节未付费时重新请求
            if (chapterRead != null && !chapterRead.havePayed()) {
                presenter.loadChapter(bookId, chapter.getRowkey(), currentChapter,
                        chapter.isVip(), true, false);
            } else {
                showChapterRead(null, currentChapter, false);
            }
        } else {
            presenter.loadChapter(bookId, chapter.getRowkey(), currentChapter,
                    chapter.isVip(), true, false);
        }
    }

    /**
     * 显示请求到的章节
     *
     * @param chapterReadBean 章节阅读数据
     * @param requestPosition 请求 position
     */
    @Override
    public void showChapterRead(ChapterReadBean chapterReadBean, int requestPosition, boolean fromVip) {
        // A null bean means the chapter is already in the cache and only has to be opened.
        if (isDestroy()) {
            return;
        }
        loadView.hideLoading();
        if (chapterReadBean != null && chapterReadBean.getData() != null) {
            // For example, after buying chapter 5 while reading chapter 5, the paid result clears
            // isChapterLoaded, so the branch below reopens the book with the paid text instead of
            // ignoring it.
            if (chapterReadBean.getData().havePayed() && currentChapter == requestPosition) {
                isChapterLoaded = false;
            }
            ChapterCache.getInstance().cacheChapter(bookId, requestPosition, chapterReadBean.getData());
        }
        // fromVip results are opened even when a chapter is already loaded; in item chapter mode
        // the jump target is saved as the reading position once, then the mode ends.
        if (!isChapterLoaded || fromVip) {
            if (itemChapterMode) {
                ReadPreferences.getInstance().saveChapterPosition(bookId, requestPosition, 0, 0);
                itemChapterMode = false;
            }
            isChapterLoaded = true;
            currentChapter = requestPosition;
            chapterHistory.add(currentChapter);
            readerView.openBook(readerTheme, currentChapter, true);
        }
    }

    @Override
    public void openChapter(int requestPosition) {
        if (isDestroy()) {
            return;
        }
        loadView.hideLoading();
        currentChapter = requestPosition;
        chapterHistory.add(currentChapter);
        readerView.openBook(readerTheme, currentChapter, true);
    }

    @Override
    public void reopenChapter(int requestPosition) {
        if (isDestroy()) {
            return;
        }
        loadView.hideLoading();
        if (currentChapter == requestPosition) {
            readerView.setVisibility(View.VISIBLE);
            ReadPreferences.getInstance().saveChapterPosition(bookId, requestPosition, 0, 0);
            readerView.openBook(readerTheme, requestPosition, false);
        }
    }

    @Override
    public void onRequestComplete() {
        loadView.hideLoading();
    }

    @Override
    public void onChapterListFailed() {
        loadView.hideLoading();
        if (chapters.size() == 0) {
            updateViewState(STATE_ERROR);
        }
    }

    @Override
    public void onBuyComplete() {
        loadView.hideLoading();
    }

    @Override
    public void refreshPage() {
        if (readerView != null) {
            readerView.onRefresh();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 获取阅读数据成功，记录免费状态
     */
    @Override
    public void setActivityDetail(ActivityDetiaData activityData) {
        this.activityData = activityData;
        markBoughtChapters();
    }

    /**
     * 活动期间将章节标记为已购买
     */
    private synchronized void markBoughtChapters() {
        // Activity type "2" turns isbuy on in the shared activityData and enables auto buy, so
        // isFreeActivity and the catalog also see the book as bought afterwards; when isbuy holds,
        // every chapter gets its buy mark.
        if (CommonUtils.isEmpty(chapters) || activityData == null) {
            return;
        }
        if (activityData.getLimit_free_price() != null && "2".equals(activityData.getLimit_free_price().getActivityType())) {
            activityData.setIsbuy(true);
            AutoBuyManager.getInstance().enableAutoBuy();
        }
        if (activityData != null && activityData.isIsbuy()) {
            for (int index = 0; index < chapters.size(); index++) {
                if (!chapters.get(index).isBuy()) {
                    chapters.get(index).setBuy(true);
                }
            }
        }
    }

    /**
     * 更新阅读页页面单一状态
     *
     * @param state 状态
     */
    private void updateViewState(int state) {
        if (state == STATE_WITHDRAWN) {
            tipImage.setImageResource(R.drawable.book_was_withdraw);
            tipText.setText(R.string.book_was_withdraw);
            tipLayout.setVisibility(View.VISIBLE);
            if (readerView != null) {
                readerView.setVisibility(View.INVISIBLE);

            }
            topBar.setVisibility(View.VISIBLE);
            tipLayout.setClickable(false);
            interestBookView.setVisibility(View.VISIBLE);
            loadRecommendBooks();
            showStatusBar();
            hideToolIcons();
            // Lays content out behind the status bar that was just shown.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } else if (state == STATE_ERROR) {
            tipImage.setImageResource(R.drawable.book_was_withdraw);
            tipText.setText(R.string.network_err_click);
            tipLayout.setVisibility(View.VISIBLE);
            if (readerView != null) {
                readerView.setVisibility(View.INVISIBLE);
            }
            topBar.setVisibility(View.VISIBLE);
            showStatusBar();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } else if (state == STATE_NORMAL) {
            tipLayout.setVisibility(View.GONE);
            if (readerView != null) {
                readerView.setVisibility(View.VISIBLE);
            }

        }
    }

    private void hideToolIcons() {
        shareIcon.setVisibility(View.GONE);
        commentView.setVisibility(View.GONE);
        menuIcon.setVisibility(View.GONE);
    }

    /**
     * 请求推荐列表 (已下架)
     */
    private void loadRecommendBooks() {
        // The loading view covers the list until an answer comes; a null answer and a failure both
        // end in the empty state, with different messages.
        loadView.showLoading();
        CommentRepository.getInstance().loadRecommendLikeBooks(bookId, new ApiClient.ApiCallback<RecommLikeBookBean>() {
            @Override
            public void onSuccess(RecommLikeBookBean recommLikeBookBean) {
                if (!isDestroy()) {
                    if (recommLikeBookBean == null || recommLikeBookBean.getData() == null) {
                        loadView.showEmpty(R.drawable.no_data_icon, CommonUtils.getString(R.string.no_data));
                    } else {
                        if (!isDestroy()) {
                            loadView.hideLoading();
                            interestBookView.setBookDetailList(recommLikeBookBean.getData());
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!isDestroy()) {
                    loadView.showEmpty(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
                }
            }
        });
    }

    /**
     * 设置点击事件
     */
    @Override
    public void onClick(View view) {
        // Besides this screen's views, ids from the charge popup (float_imageView, float_cancel)
        // and the download popup rows land here because both popups get this activity as their
        // click listener.
        int id = view.getId();
        if (id == R.id.ivBack) {
            //返回
            ReportManager.getInstance().reportEvent("63");
            // Not on the shelf and on sale opens the exit dialog; on the shelf but withdrawn asks
            // about removal; every other case closes the screen directly.
            if (!BookDataManager.getInstance().containsBook(bookId) && isGroundingBook()) {
                exitHelper.showExitDialog(recommendBooks, currentChapter, chapters, currentChapterKey());
            } else if (BookDataManager.getInstance().containsBook(bookId) && !isGroundingBook()) {
                showRemoveDialog();
            } else {
                finish();
            }
        } else if (id == R.id.tvBookReadToc) {
            //目录
            String limetFreePrice = "";
            String bookName = "";
            boolean isBuy = false;
            if (activityData != null) {
                if (activityData.getLimit_free_price() != null) {
                    limetFreePrice = activityData.getLimit_free_price().getActivityType();
                }
                isBuy = activityData.isIsbuy();
            }
            if (bookDetail != null) {
                bookName = bookDetail.getBookname();
            }
            BookCatalogActivity.start(this, bookId, isBuy, limetFreePrice, bookName);
            ReportManager.getInstance().reportAction(null, null, "22", bookId, currentChapterKey());
        } else if (id == R.id.rl_book_tip_view) {
            tipLayout.setVisibility(View.GONE);
            // A position of 0 is moved to the first chapter before the list is requested again.
            if (currentChapter == 0) {
                currentChapter = 1;
            }
            presenter.loadChapters(bookId, true, true, false);
        } else if (id == R.id.tvBookReadThemeMode) {
            // 切换白天/黑夜模式
            isNight = PreferenceHelper.getInstance().getBoolean("isNight", false);
            isNight = !isNight;
            PreferenceHelper.getInstance().putBoolean("isNight", isNight);
            readerView.onStyleChanged();

            applyTheme(isNight);
            settingView.refreshTheme();

            ReportManager.getInstance().reportEvent(isNight ? "146" : "147");
        } else if (id == R.id.tvBookReadSettings) {
            ReportManager.getInstance().reportAction(null, null, "85", bookId, currentChapterKey());
            // 整体设置
            if (settingView.getVisibility() == View.VISIBLE) {
                settingView.hide();
                settingsView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings_normal, 0, 0);
                settingsView.setTextColor(CommonUtils.getColor(R.color.text_color4));
                settingsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightnessLayout.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                settingsView.setTextColor(CommonUtils.getColor(R.color.nove_comm_blue_2));
                settingsView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings_press, 0, 0);
                settingView.bindBook(bookId, currentChapterKey());
                settingView.show();
                brightnessLayout.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_reader_menu) {
            // 阅读页菜单
            if (isGroundingBook()) {
                if (readerMenu.getVisibility() == View.VISIBLE) {
                    hideReaderMenu();
                } else {
                    showReaderMenu();
                }
                ReportManager.getInstance().reportEvent("138");
            }

        } else if (id == R.id.tvBookReadAuto) {
            // 自动阅读
            hideBars();
            autoReadView.updateTabStyle(flipStyle);
            autoReadView.setVisibility(View.VISIBLE);
            autoReadView.setNeedStartAutoRead(true);
            autoReadView.startAutoRead();
        } else if (id == R.id.first_guide) {
            guideImage.setVisibility(View.GONE);
        } else if (id == R.id.iv_reader_comment) {
            // 评论
            if (isGroundingBook()) {
                // Uses a fresh log object, leaving the screen's own logInfo untouched.
                ActiveLogInfo activeLogInfo = new ActiveLogInfo();
                activeLogInfo.bookid = recommendBooks.getBookid();
                activeLogInfo.isoutlink = "0";
                activeLogInfo.urlto = "shuping";
                activeLogInfo.urlfrom = "neiye";
                activeLogInfo.level1 = "neiye";
                ReportManager.getInstance().reportEvent("191");
                BookCommentActivity.start(this, bookDetail, activeLogInfo);

            }
        } else if (id == R.id.ivReaderShare) {
            // 分享
            if (isGroundingBook()) {
                readerMenu.share();
            }
        } else if (id == R.id.float_imageView) {
            // These values are written into the screen's shared logInfo, so the read log and push
            // reports sent later carry them too.
            if (logInfo == null) {
                logInfo = new ActiveLogInfo();
            }
            logInfo.isoutlink = "0";
            logInfo.urlto = "wdhy";
            logInfo.urlfrom = "neiye";
            if (!NetworkUtils.isConnected(ReadActivity.this)) {
                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_after_try));
            } else {
                ReportManager.getInstance().reportEvent("249");
                BookWebActivity.open(getActivity(), ApiUrls.RECHARGE_URL, "充值", logInfo);
            }
        } else if (id == R.id.float_cancel) {
            dismissChargePopup();
        } else if (id == R.id.tvBookReadDownload) {
            // 下载
            showDownloadPopup();
        } else if (id == R.id.rrFreeChapter) {
            // Download rows map to types 1000 to 1004, in the same order as the progress setters
            // in showDownloadProgress.
            startDownload(1000);
        } else if (id == R.id.rrSecondChapter) {
            startDownload(1001);
        } else if (id == R.id.rrThirdChapter) {
            startDownload(1002);
        } else if (id == R.id.rrFourthChapter) {
            startDownload(1003);
        } else if (id == R.id.rrFullChapter) {
            startDownload(1004);
        }
    }

    /**
     * 下载弹框：免费章节、后30章、后50章、后续全部或全本，各档的折扣和进度
     */
    private void showDownloadPopup() {
        final ChaptersBean chapterInfo = presenter.getCachedChapters(bookId);
        // Needs both the loaded chapter list and the presenter's cached list with a book detail;
        // otherwise the popup is not shown.
        if (CommonUtils.isEmpty(chapters) || chapterInfo == null || chapterInfo.getBookDetailBean() == null) {
            return;
        }
        if (downloadPopWindow == null) {
            downloadPopWindow = new DownloadPopWindow(this);
            downloadPopWindow.setChapterClickListener(this);
        }
        // The first row holds the free chapters at the book's start; the popup reads the chapters
        // from the section cache.
        int freeCount = 0;
        // Counts only the leading free chapters: with VIP flags false, false, false, true, false
        // the count is 3, as the loop stops at the first VIP chapter.
        while (freeCount < chapters.size() && !chapters.get(freeCount).isVip()) {
            freeCount++;
        }
        AcivityWindowView.freeChapterCount = freeCount;
        SectionBean sections = new SectionBean();
        sections.setMenuDto(chapters);
        CacheManager.getInstance(this).putObject(bookId + GlobalVariable.catalogTypeKey, sections);
        downloadPopWindow.setChapterInfo(chapterInfo);
        downloadPopWindow.setBookDetail(bookDetail);
        downloadPopWindow.setActivityData(activityData);
        downloadPopWindow.refreshChapterViews();
        downloadPopWindow.showAtBottom(rootLayout);
        // The popup is already showing when the discount request leaves; a successful answer
        // redraws its rows, and an error leaves them without discount data.
        ChapterRepository.getInstance().loadDownloadDiscount(bookId, new ApiClient.ApiCallback<DownLoadSubscribeDiscount>() {
            @Override
            public void onSuccess(DownLoadSubscribeDiscount discount) {
                if (!isDestroy() && discount.isSuccess()) {
                    downloadPopWindow.setDiscountData(discount.getData());
                    downloadPopWindow.refreshChapterViews();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Starts the download of a row (1000 free chapters ... 1004 the whole book) unless one runs.
     * The whole book of a VIP or sale book that is not bought offers VIP instead.
     */
    private void startDownload(int type) {
        if (type == 1004 && activityData != null && !activityData.isIsbuy() && !AccountManager.getInstance().isVip()) {
            OpenBookVipDialog vipDialog = new OpenBookVipDialog(this).buildDialog();
            if (activityData.isNeedVipFreeShow()) {
                vipDialog.showVipBookDialog();
            } else {
                vipDialog.showNonVipBookDialog();
            }
            return;
        }
        // The running-download toast appears both when the service is not bound and when the
        // global state check fails.
        if (downloadService == null || !GlobalVariable.isStateOn()) {
            ToastUtils.showToast(R.string.download_running);
            return;
        }
        downloadService.setChapters(chapters);
        downloadService.startDownload(type, bookId);
        // Read right after starting, so later progress is measured against the list's initial
        // size.
        downloadTotal = downloadService.getDownloadList().size();
    }

    private void showDownloadProgress(int type) {
        // The downloadTotal check also keeps the percentage below from dividing by zero.
        if (downloadPopWindow == null || downloadService == null || downloadTotal == 0) {
            return;
        }
        // Integer percentage of chapters done: with 30 queued and 12 left, (30 - 12) * 100 / 30
        // gives "60%". Type 1004 and any unknown type fill the full-book row.
        String progress = (downloadTotal - downloadService.getDownloadList().size()) * 100 / downloadTotal + "%";
        if (type == 1000) {
            downloadPopWindow.setFreeProgress(progress);
        } else if (type == 1001) {
            downloadPopWindow.setSecondProgress(progress);
        } else if (type == 1002) {
            downloadPopWindow.setThirdProgress(progress);
        } else if (type == 1003) {
            downloadPopWindow.setFourthProgress(progress);
        } else {
            downloadPopWindow.setFullProgress(progress);
        }
        downloadPopWindow.updateProgress(bookId);
    }

    /**
     * The argument picks the button for switching to the other mode: in night mode it shows the
     * day icon with the plain label, otherwise the night icon and label.
     */
    private void applyTheme(boolean isNight) {
        loadView.setBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
        // 修改夜间按钮状态
        int drawableId = isNight ? R.drawable.ic_menu_mode_day_manual : R.drawable.night_mode_icon;
        String themeText = isNight ? "普通" : "夜间";
        themeModeView.setText(themeText);
        themeModeView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);

    }

    private void hideReaderMenu() {
        // The slide-out runs first and the menu is hidden 300 ms later; when already hidden only
        // the icon is reset.
        if (readerMenu.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.slideOutToRight(300);
            readerMenu.setAnimation(anim);
            readerMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuIcon.setImageResource(R.drawable.read_menu);
                    readerMenu.setVisibility(View.GONE);
                    readerMenu.setVisibility(false);
                }
            }, 300);
        } else {
            menuIcon.setImageResource(R.drawable.read_menu);
        }
    }

    private void showReaderMenu() {
        // Sets both the view visibility and the menu's own boolean visibility, which
        // hideReaderMenu clears in the same pair.
        Animation anim = AnimationUtils.slideInFromRight(300);
        readerMenu.setAnimation(anim);
        readerMenu.setVisibility(View.VISIBLE);
        readerMenu.setVisibility(true);
        menuIcon.setImageResource(R.drawable.close_icon);
    }

    /**
     * 消息监听
     *
     * @param o   被观察者
     * @param arg 消息
     */
    public void update(Observable o, Object arg) {
        // With an empty list and currentChapter 1 the check 1 > 0 returns here, so the
        // get(currentChapter - 1) calls below never run on an empty list.
        if (currentChapter > chapters.size() || arg == null) {
            return;
        }
        NotifyMsgBean msg = (NotifyMsgBean) arg;
        // For codes 5, 0 and 17, a pending purchase (loadState 1) is repeated as a full-book or
        // chapter buy; otherwise a VIP current chapter is loaded again.
        if (msg.getCode() == 5 || msg.getCode() == 0 || msg.getCode() == 17) {
            if (LoginUtils.isLoggedIn()) {
                AccountManager.getInstance().refreshAccountInfo(DeviceInfo.getToken(), null);
            }
            if (loadState == 1) {
                loadView.showLoading();
                if (isFullBookBuy) {
                    presenter.buyFullBook(bookId, chapters.get(currentChapter - 1).getRowkey(), currentChapter, true,
                            recommendBooks != null ? recommendBooks.getRecommendtype() : "");
                } else {
                    presenter.buyChapter(bookId, chapters.get(currentChapter - 1).getRowkey(), currentChapter, payRequestCode, true,
                            recommendBooks != null ? recommendBooks.getRecommendtype() : "");
                }
                // Reset so a later message of the same codes does not repeat the purchase.
                loadState = -1;
            } else if (!CommonUtils.isEmpty(chapters) && chapters.get(currentChapter - 1).isVip()) {
                loadView.showLoading();
                presenter.loadChapter(bookId, chapters.get(currentChapter - 1).getRowkey(), currentChapter,
                        chapters.get(currentChapter - 1).isVip(), true, true);
            }
        } else if (msg.getCode() == 7) {
            HasPayChapter chapter = (HasPayChapter) ((NotifyMsgBean) arg).getData();
            // 更新 buy 标记
            if (!CommonUtils.isEmpty(chapters) && chapter != null && chapter.position < chapters.size()) {
                chapters.get(chapter.position).setUserHasBuy(true);
            }
        } else if (msg.getCode() == 11) {
            // Code 11 reloads the current chapter when its cached record is unpaid and deletes the
            // cached file of the next chapter when that one is unpaid.
            ChapterRead chapterRead = BookCacheManager.getInstance().getChapter(bookId + currentChapter);
            if (chapterRead != null && !chapterRead.havePayed()) {
                loadView.showLoading();
                presenter.loadChapter(bookId, chapters.get(currentChapter - 1).getRowkey(), currentChapter,
                        chapters.get(currentChapter - 1).isVip(), true, false);
            }
            // 下一章缓存未付费时删除缓存文件
            ChapterRead chapterRead2 = BookCacheManager.getInstance().getChapter(bookId + (currentChapter + 1));
            if (chapterRead2 != null && !chapterRead2.havePayed()) {
                FileUtils.deleteCacheFile(bookId, currentChapter + 1);
            }
        } else if (msg.getCode() == 13) {
            BookDetailBean detailBean = (BookDetailBean) ((NotifyMsgBean) arg).getData();
            // Updates the comment count only for the same book, comparing ids without regard to
            // case.
            if (!TextUtils.isEmpty(bookId) && detailBean != null && !TextUtils.isEmpty(detailBean.getBookid()) && bookId.equalsIgnoreCase(detailBean.getBookid())) {
                commentView.setText("" + detailBean.getReplynum());
            }
        } else if (msg.getCode() == 16) {
            hideBars();
        } else if (readerView != null && msg.getCode() == 23) {
            readerView.reloadPage();
        }
    }

    /**
     * 设置阅读view
     */
    private void setupReader(boolean isReplace) {
        // Each call builds a new page view with a new ReadStateListener and replaces the old one
        // in the container; all chapter state lives in this activity's fields, so nothing is lost.
        if (flipStyle == 2) {
            readerView = new PageFlipView(this, bookId, chapters, new ReadStateListener());
        } else {
            readerView = new FlipReaderPageView(this, bookId, chapters, new ReadStateListener());
        }

        // Before the chapter list arrives, a minimal detail built from the launch bean gives the
        // page view a type, id and name; bindBookInfo replaces it later.
        if (bookDetail == null && recommendBooks != null) {
            bookDetail = new BookDetailBean();
            bookDetail.setBooktype(recommendBooks.getBooktype());
            bookDetail.setBookid(recommendBooks.getBookid());
            bookDetail.setBookname(recommendBooks.getBookname());
        }
        readerView.setBookInfo(bookDetail);
        readerView.setOnReadPayListener(payListener);

        widgetContainer.removeAllViews();
        widgetContainer.addView(readerView);

        if (batteryReceiver == null) {
            // These strings equal Intent.ACTION_BATTERY_CHANGED and ACTION_TIME_TICK. The battery
            // broadcast is sticky, so registering delivers the current level at once, and the time
            // tick arrives each minute.
            receiverFilter.addAction("android.intent.action.BATTERY_CHANGED");
            receiverFilter.addAction("android.intent.action.TIME_TICK");
            batteryReceiver = new TimeBatteryReceiver();
            registerReceiver(batteryReceiver, receiverFilter);
            // On the first call the page stays invisible and no chapter is opened; later calls,
            // after a style change, open the current chapter right away.
            readerView.setVisibility(View.INVISIBLE);
        } else {
            readerView.openBook(readerTheme, currentChapter, isReplace);
        }
    }

    class TimeBatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after onDestroy sets readerView to null, or before a page view
            // exists.
            if (readerView == null)
                return;

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The raw "level" extra is passed on, 0 when missing; no scaling to the battery's
                // scale is done here.
                int level = intent.getIntExtra("level", 0);
                readerView.setBattery(level);
            } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                readerView.setTime(timeFormat.format(new Date()));
            }
        }
    }

    private synchronized void toggleBars() {
        // Bar visibility is judged by the top bar alone.
        if (isVisible(topBar)) {
            hideBars();
        } else {
            showBars();
        }
    }


    private synchronized void hideBars() {
        // Returns if the bars are already gone. The slide-out animations start now, but the views,
        // status bar and low-profile mode change only after 300 ms, when the animations end.
        if (topBar.getVisibility() == View.GONE)
            return;

        hideReaderMenu();
        Animation topAnim = AnimationUtils.slideOutToTop(300);
        topBar.setAnimation(topAnim);

        Animation bottomAnim = AnimationUtils.slideOutToBottom(300);
        bottomBar.setAnimation(bottomAnim);
        settingView.hide();

        bottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                topLine.setVisibility(View.GONE);
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                brightnessLayout.setVisibility(View.GONE);
                readerMenu.setVisibility(View.GONE);
                hideStatusBar();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }, 300);
    }

    private synchronized void showBars() {

        Animation topAnim = AnimationUtils.slideInFromLeft(300);
        topBar.setAnimation(topAnim);
        topBar.setVisibility(View.VISIBLE);
        brightnessLayout.setVisibility(View.VISIBLE);

        Animation bottomAnim = AnimationUtils.slideInFromBottom(300);
        bottomBar.setAnimation(bottomAnim);
        bottomBar.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);

        topLine.setVisibility(View.GONE);

        // 显示状态栏
        showStatusBar();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes the bars, then follows the same shelf prompts as the top-bar
        // back button. The default back handling runs only when no prompt is shown.
        switch (keyCode) {
            // The menu key only toggles the bars and is consumed.
            case KeyEvent.KEYCODE_MENU:
                toggleBars();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // This branch checks the bottom bar, while toggleBars checks the top bar.
                if (isVisible(bottomBar)) {
                    hideBars();
                } else if (!BookDataManager.getInstance().containsBook(bookId) && isGroundingBook()) {
                    exitHelper.showExitDialog(recommendBooks, currentChapter, chapters, currentChapterKey());
                } else if (BookDataManager.getInstance().containsBook(bookId) && !isGroundingBook()) {
                    showRemoveDialog();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showRemoveDialog() {
        // The left button closes the screen and keeps the book; the right button removes it from
        // recommendations and then closes.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.init().setMessage(getResources().getString(R.string.remove_from_recommend)).setTitleVisibility(View.GONE)
                .setLeftText(getResources().getString(R.string.cancel)).setRightText(getResources().getString(R.string.confirm)).setupButtons()
                .setDialogClickListener(new CommonDialog.DialogClickListener() {
                    @Override
                    public void onDialogClickListener(int id) {
                        dialog.dismissDialog();
                        if (id == R.id.text_left) {
                            finish();
                        } else if (id == R.id.text_right) {
                            dialog.dismissDialog();
                            removeFromRecommend();
                        }
                    }
                }).showDialog();
    }

    /**
     * 从推荐中移除
     */
    private void removeFromRecommend() {
        // Code 20 goes to other MessageHub observers; this activity's update() has no branch for
        // it.
        BookUpdateStatusInfo statusInfo = new BookUpdateStatusInfo();
        statusInfo.bookId = bookId;
        MessageHub.getInstance().postData(20, statusInfo);
        finish();
    }

    private boolean isGroundingBook() {
        return GROUNDING_FLAG.equals(recommendBooks.getIsgrounding());
    }

    @Override
    protected void onDestroy() {
        // Auto-read is released before the base class is torn down, and the receiver is
        // unregistered only when setupReader registered it, which withdrawn books never reach.
        AutoReadManager.Companion.getInstance().release();
        super.onDestroy();
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }

        if (chapters != null && chapters.size() > 0) {
            String newestName = chapters.get(chapters.size() - 1).getTitle();
            String currentName = chapters.get(currentChapter - 1).getTitle();
            String currentCap = chapters.get(currentChapter - 1).getRowkey();
            // Progress is the current chapter as a share of the list: chapter 3 of 120 gives 3 *
            // 100 / 120 = 2.5.
            BookDataManager.getInstance().updateReadProgress(bookId, newestName, currentName, currentCap, (currentChapter * 100f) / chapters.size());
        }

        if (readerView != null) {
            readerView.release();
            readerView = null;
        }
        exitHelper.release();
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }

        MessageHub.getInstance().deleteObserver(this);
        // The cache listener is removed before unbinding so no further updates reach this finished
        // screen.
        if (downloadService != null) {
            downloadService.removeCacheListener();
        }
        unbindService(downloadConnection);
        if (downloadPopWindow != null && downloadPopWindow.isShowing()) {
            downloadPopWindow.dismiss();
        }

        if (presenter != null) {
            presenter.detach();
        }
        // 取消分享
        ShareManager.getInstance().cancel();
        // Distinct chapters only: a history of 4, 4, 5, 4, 6 becomes the set 4, 5, 6 and reports
        // "3".
        if (logInfo != null && "1".equals(logInfo.ispush)) {
            // 上报读过的不同章节数
            ReportManager.getInstance().reportSectionNum(logInfo.pushData, new ArrayList<>(new TreeSet<>(chapterHistory)).size() + "");
        }
        // The same reset runs in onCreate, so each reading session starts and ends with auto buy
        // cleared.
        AutoBuyManager.getInstance().reset();
    }

    @Override
    protected void onPause() {
        // Each pause stops auto-read and the task timer, reports the visit time and stores the
        // current chapter key for the shelf entry.
        super.onPause();
        autoReadView.pauseAutoRead();
        reportReadTime();
        TaskManager.getInstance().pauseTimer();
        if (!CommonUtils.isEmpty(chapters)) {
            String currentCap = chapters.get(currentChapter - 1).getRowkey();
            BookDataManager.getInstance().updateChapterKey(bookId, currentCap);
            if (DeviceInfo.isLoggedIn()) {
                long currentTime = System.currentTimeMillis();
                // Elapsed time is sent in whole seconds: 95,400 ms since startTime gives 95.
                TaskManager.getInstance().reportReadTime(bookId, currentCap, (currentTime - startTime) / 1000);
            }
        }
    }

    /**
     * 当前章节 rowkey
     *
     * @return rowkey
     */
    private String currentChapterKey() {
        // Returns "" for an empty list, a missing entry or an index out of range, such as
        // currentChapter 0, which gives index -1.
        int index = currentChapter - 1;
        if (CommonUtils.isEmpty(chapters) || index < 0 || index >= chapters.size()) {
            return "";
        }
        Chapters chapters1 = chapters.get(index);
        if (chapters1 != null) {
            return chapters1.getRowkey();
        } else {
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the read timer and posts the balance check again, which runs 800 ms
        // later.
        autoReadView.startAutoRead();
        TaskManager.getInstance().startReadTimer(bookId);
        AppContextHolder.getHandler().postDelayed(checkPayTask, 800L);

    }

    /**
     * 是否是免费的
     *
     * @return 是否免费的
     */
    private boolean isFreeActivity() {
        // True when the activity type is "2" or the book counts as bought; checkPayTask shows no
        // recharge popup in either case.
        return activityData != null
                && ((activityData.getLimit_free_price() != null && "2".equals(activityData.getLimit_free_price().getActivityType()))
                || activityData.isIsbuy());
    }

    @Override
    public void onStateChanged() {
        // 收起菜单
        hideReaderMenu();
    }

    @Override
    public void onBookNotInShelf() {
        // 交给退出辅助类弹出提示框
        if (exitHelper != null) {
            // The exit dialog needs a recommend type, so one from the log fills the gap when the
            // book has none.
            if (TextUtils.isEmpty(recommendBooks.getRecommendtype()) && logInfo != null && !TextUtils.isEmpty(logInfo.recommendtype)) {
                recommendBooks.setRecommendtype(logInfo.recommendtype);
            }
            exitHelper.showTimedExitDialog(recommendBooks, currentChapter, chapters);
        }
    }

    /**
     * 阅读页推荐图书详情页跳转
     *
     * @param object 数据
     */
    @Override
    public void onItemClick(Object object) {
        // instanceof is already false for null; only book details open a detail page, and the
        // reading screen closes after it.
        if (object != null && object instanceof BookDetailBean) {
            ActiveLogInfo logInfo = new ActiveLogInfo();
            BookDetailBean item = (BookDetailBean) object;
            logInfo.bookid = item.getBookid();
            logInfo.isoutlink = "0";
            logInfo.urlfrom = "mytj";
            logInfo.urlto = "xiangqing";
            BookDetailActivity.startWithDetail(ReadActivity.this, item.getBookid(), item, logInfo);
            finish();
        }
    }

    public void reportReadTime() {
        // Sends the current time in milliseconds as the visit time and the seconds since startTime
        // as the duration.
        long time = System.currentTimeMillis();
        ReportManager.getInstance().reportVisit(bookId, null, time + "", ((time - startTime) / 1000) + "", "0", "neiye");
    }


    /**
     * Callbacks from the page view. Instances hold no state of their own, so the fresh ones made
     * by setupReader and by autoReadListener all act on this activity's fields.
     */
    private class ReadStateListener implements OnReadStateChangeListener {

        @Override
        public void onChapterChanged(int nextChapter) {
            // 预加载章节
            if (currentChapter <= chapters.size()) {
                currentChapter = nextChapter;
                // 记录用户当前阅读位置
                chapterHistory.add(currentChapter);
                presenter.prefetchNeighbors(bookId, chapters, currentChapter);
                //重置底部 banner 广告位背景颜色
                if (bannerAd != null && bookDetail != null && bookDetail.isFreeBook() && AppSettings.getInstance().isChapterBottomApp()) {
                    bannerAd.setIBackgroundColor(ReadThemeResources.readThemeBackgroundColor());
                    bannerAd.refreshAd(bookId, chapters.get(nextChapter - 1).getRowkey());
                }
            }
        }

        @Override
        public void onPageChanged(int nextChapter, int chapterStartPage) {
        }

        @Override
        public void onCenterClick() {
            toggleBars();
        }

        @Override
        public void onMenuHide() {
            hideBars();
        }

        @Override
        public void onChapterRequest(int chapter) {
            // Both flags make the answer count as a new jump: showChapterRead opens it and saves
            // it as the reading position.
            isChapterLoaded = false;
            itemChapterMode = true;
            loadView.showLoading();
            // chapter is 1-based, like currentChapter, hence the - 1 for the list index.
            presenter.loadChapter(bookId, chapters.get(chapter - 1).getRowkey(), chapter, chapters.get(chapter - 1).isVip(), true, false);
        }

        @Override
        public void onReachEnd() {
            loadView.hideLoading();
            presenter.reportReadLog(logInfo, bookId, chapters, currentChapter, "neiye");
        }

        @Override
        public void onNextChapter() {
            if (presenter == null || readerView == null) {
                return;
            }
            // Does nothing on the last chapter. At a chapter's end whose next chapter is not at hand
            // it loads that chapter, otherwise it turns the page and draws it.
            if (currentChapter < chapters.size()) {
                if (readerView.isChapterEnd()) {
                    // chapters.get(currentChapter) is the next chapter in 0-based terms: on
                    // chapter 4 it reads index 4, which is chapter 5, and asks for position 5.
                    presenter.preloadChapter(bookId, chapters.get(currentChapter).getRowkey(), currentChapter + 1,
                            chapters.get(currentChapter).isVip());
                } else {
                    readerView.nextPage();
                    readerView.refreshView();
                }
            }
        }

        @Override
        public boolean isMenuShowing() {
            // 是否显示上下菜单栏
            return topBar.getVisibility() == View.VISIBLE;
        }

        @Override
        public void onResetFlipStyle() {
            // Falls back to style 2, stores it and rebuilds the page view as a PageFlipView.
            flipStyle = 2;
            PreferenceHelper.getInstance().putInt("flipStyle", flipStyle);
            setupReader(false);
        }

    }

    /**
     * 充值浮层pop 弹框菜单
     */
    @Override
    public void showChargePopup() {
        // The window is built again after each dismissChargePopup, since that method clears the
        // reference.
        if (chargePopWindow == null) {
            chargePopWindow = new ChargePopWindow(mContext);
        }
        chargePopWindow.setClickListener(this);
        chargePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal stores the time, which blocks showing again for the rest of that
                // day.
                PreferenceHelper.getInstance().putLong("CURRENT_TIME", System.currentTimeMillis());
            }
        });

        View dropView = rootLayout;

        // True when the last dismissal was today; the default of 1 ms after the epoch is never
        // today, so the popup can show before any dismissal.
        boolean expired = DateUtils.isToday(PreferenceHelper.getInstance().getLong("CURRENT_TIME", 1L));

        if (!isFinishing() && !chargePopWindow.isShowing() && !expired) {
            chargePopWindow.showAt(dropView);
        }
    }

    public void dismissChargePopup() {
        // Any exception from dismissing is swallowed, and the reference is cleared in every case
        // so the next show builds a new window.
        try {
            if (chargePopWindow != null && chargePopWindow.isShowing() && !isFinishing()) {
                chargePopWindow.dismiss();
            }
        } catch (Exception e) {

        } finally {
            chargePopWindow = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 自动阅读：每到一页的时间翻到下一页，可换翻页方式
     */
    private AutoReadView.AutoReadViewListener autoReadListener = new AutoReadView.AutoReadViewListener() {
        // onNext forwards each timed turn to the same next-chapter logic the page view uses; a tab
        // switch stores the new flip style and rebuilds the page view.
        @Override
        public void onNext() {
            new ReadStateListener().onNextChapter();
        }

        @Override
        public void onTabSwitch(int tab) {
            flipStyle = tab;
            PreferenceHelper.getInstance().putInt("flipStyle", flipStyle);
            setupReader(false);
        }

        @Override
        public void onTick(long time) {
        }

        @Override
        public void onExit() {
            autoReadView.setVisibility(View.GONE);
        }
    };

    /**
     * 阅读页点击 监听
     */
    private OnReadPayListener payListener = new OnReadPayListener() {
        // A pay tap only reports the action and redraws the page; the purchase itself goes through
        // onBuyChapters or onBuyChapter.
        @Override
        public void onPayClick(final int postion) {
            ReportManager.getInstance().reportAction(null, null, "26", bookId, currentChapterKey());
            readerView.reloadPage();
        }


        @Override
        public void onTaskClick(int postion) {
            ReportManager.getInstance().reportEvent("123");
            // Stops when ensureLogin returns false; the task page gets the shared logInfo with its
            // target fields overwritten.
            if (!LoginUtils.ensureLogin()) {
                return;
            }
            if (logInfo == null) {
                logInfo = new ActiveLogInfo();
            }
            logInfo.isoutlink = "0";
            logInfo.urlfrom = "neiye";
            logInfo.urlto = "qdrw";
            logInfo.level1 = "qdrw";
            TaskWebActivity.open(getActivity(), ApiUrls.TASK_URL, "签到和任务", logInfo);
        }

        @Override
        public void onBuyChapters(int currentChapter, int requestPosition, boolean canAfford) {
            // The requested position is kept so update() can repeat this chapter purchase after a
            // payment message; the currentChapter parameter hides the field of the same name.
            payRequestCode = requestPosition;
            isFullBookBuy = false;
            loadState = presenter.checkChapterPayment(loadState, currentChapter, bookId, chapters.get(currentChapter - 1).getRowkey(), requestPosition, canAfford,
                    recommendBooks != null ? recommendBooks.getRecommendtype() : "");
            if (loadState == -1) {
                loadView.showLoading();
            }
        }

        @Override
        public void onBuyChapter(int currentChapter, boolean fullBook, boolean canAfford) {
            // The full-book choice is kept for update(), which repeats the purchase with
            // buyFullBook when it was true.
            isFullBookBuy = fullBook;
            loadState = presenter.checkSectionAccess(loadState, currentChapter, bookId, chapters.get(currentChapter - 1).getRowkey(), canAfford,
                    recommendBooks != null ? recommendBooks.getRecommendtype() : "");
            if (loadState == -1) {
                loadView.showLoading();
            }
        }

        @Override
        public void onRequestSubscribeList() {
            if (readerView != null) {
                readerView.getBookSubscribleList();
            }
        }
    };
}
