/*
 * A reader-menu panel with auto-subscribe and update-reminder toggles, a link to the book's detail
 * page, and a share action. Tapping a toggle row does not flip its checkbox. It sends a request
 * through ChapterPresenter, and the presenter reports back through the PageContract.Listener
 * methods, which setPresenter registers. Those callbacks set the local flags and checkboxes, store
 * the subscribe flag in ReadPreferences, and may tell an optional OnCheckedChangeListener. setBook
 * must run before the toggles or share use bookId, and setPresenter before any toggle.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.share.bean.ShareInfo;
import com.cyralin.novel.share.manager.ShareManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.contract.PageContract;
import com.cyralin.novel.ui.presenter.ChapterPresenter;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * 自动订阅 更新提醒 开关
 */
public class AutoSubscribeView extends LinearLayout implements View.OnClickListener, PageContract.Listener {
    private LinearLayout autoLayout;
    private LinearLayout notifyLayout;
    private CheckBox subscribeCheckBox;
    private CheckBox notifyCheckBox;
    /**
     * Optional; every use checks it for null first.
     */
    private OnCheckedChangeListener checkedListener;
    private LinearLayout readerMenuLayout;
    private boolean visible;
    /**
     * Last known subscribe state; toggleSubscribe reads it to choose between adding and removing,
     * and only callbacks or refreshSubscribeState change it.
     */
    private boolean subscribed = false;
    /**
     * Starts false and changes only through presenter callbacks, so the first tap asks to open
     * reminders unless setNotifyChecked ran earlier.
     */
    private boolean notifyChecked = false;
    private String bookId;
    /**
     * Read by openBookDetail, which checks it for null, and by share, which does not.
     */
    private RecommendBooks recommendBooks;
    private ChapterPresenter presenter;

    public interface OnCheckedChangeListener {

        void onStateChanged();

        void onBookNotInShelf();

    }

    public AutoSubscribeView(Context context) {
        super(context);
        initViews();
    }

    public AutoSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AutoSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * book is dereferenced at once, so it must not be null.
     */
    public void setBook(RecommendBooks book) {
        this.recommendBooks = book;
        this.bookId = book.getBookid();
    }

    public void setPresenter(ChapterPresenter presenter) {
        this.presenter = presenter;
        // Registers this view to receive the presenter's subscribe and reminder results.
        this.presenter.setSubscribeListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Overloads View.setVisibility(int) with a boolean. It only records the flag and re-reads the
     * stored auto-subscribe state; the view's real visibility is not changed.
     */
    public void setVisibility(boolean visible) {
        this.visible = visible;
        refreshSubscribeState();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_auto_subscribe, this);
        readerMenuLayout = (LinearLayout) findViewById(R.id.llReaderMenu);
        autoLayout = (LinearLayout) findViewById(R.id.llReaderAuto);
        notifyLayout = (LinearLayout) findViewById(R.id.llReaderNotify);
        subscribeCheckBox = (CheckBox) findViewById(R.id.checkBoxSubscribe);
        notifyCheckBox = (CheckBox) findViewById(R.id.checkBoxNotify);
        readerMenuLayout.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        findViewById(R.id.ll_to_book_detail).setOnClickListener(this);
        // Runs before setBook, so this first read uses a null bookId; setVisibility re-reads it
        // once a book is set.
        refreshSubscribeState();
    }

    private void refreshSubscribeState() {
        if (subscribeCheckBox != null) {
            // Only the subscribe state is stored locally; the reminder state comes only from
            // setNotifyChecked and the reminder callbacks.
            subscribed = ReadPreferences.getInstance().isAutoSubscribe(bookId);
            subscribeCheckBox.setChecked(subscribed);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on llReaderMenu also arrive here and match no case; because it has a listener,
        // that layout takes the click and does nothing with it.
        switch (view.getId()) {
            case R.id.llReaderAuto://自动订阅
                toggleSubscribe();
                break;

            case R.id.llReaderNotify://更新提醒
                toggleNotify();
                break;

            case R.id.ll_to_book_detail://小说详情
                openBookDetail();
                break;

        }
    }

    /**
     * Starts the detail screen with a minimal BookDetailBean that holds only the name and id.
     */
    private void openBookDetail() {
        if (recommendBooks != null) {
            ActiveLogInfo activeLogInfo = new ActiveLogInfo();
            BookDetailBean bookDetailBean = new BookDetailBean();
            bookDetailBean.setBookname(recommendBooks.getBookname());
            bookDetailBean.setBookid(bookId);
            activeLogInfo.urlto = "xiangqing";
            activeLogInfo.urlfrom = "neiye";
            ReportManager.getInstance().report("253");
            BookDetailActivity.startWithDetail(getContext(), bookId, bookDetailBean, activeLogInfo);
        }
    }

    //自动订阅
    public void toggleSubscribe() {
        // Checks run in order: login, then network (a toast if offline), then a request chosen by
        // the current flag. Event "139" is for subscribe and "140" for unsubscribe.
        if (LoginUtils.ensureLogin()) {
            if (!NetworkUtils.isConnected(AppContextHolder.getContext())) {
                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error));
            } else {
                if (!subscribed) {
                    ReportManager.getInstance().report("139");
                    presenter.addSubscribe(bookId, subscribed);
                } else {
                    ReportManager.getInstance().report("140");
                    presenter.removeSubscribe(bookId, subscribed);
                }
            }
        }
    }

    //更新提醒
    public void toggleNotify() {
        // Same order as toggleSubscribe; the reminder events are "150" to open and "151" to close.
        if (LoginUtils.ensureLogin()) {
            if (!NetworkUtils.isConnected(AppContextHolder.getContext())) {
                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error));
            } else {
                if (!notifyChecked) {
                    ReportManager.getInstance().report("150");
                    presenter.openTips(bookId, notifyChecked);
                } else {
                    ReportManager.getInstance().report("151");
                    presenter.closeTips(bookId, notifyChecked);
                }
            }
        }
    }

    //仅同步自动订阅状态 不执行请求操作
    @Override
    public void setSubscribed(boolean subscribed) {
        // Unlike onSubscribeResult, this never posts to MessageHub or calls the listener.
        this.subscribed = subscribed;
        ReadPreferences.getInstance().setAutoSubscribe(bookId, this.subscribed);
        subscribeCheckBox.setChecked(subscribed);
    }

    //订阅 true 取消订阅 false
    @Override
    public void onSubscribeResult(boolean subscribed, boolean autoSubscribed) {

        this.subscribed = subscribed;
        ReadPreferences.getInstance().setAutoSubscribe(bookId, this.subscribed);
        subscribeCheckBox.setChecked(subscribed);
        // autoSubscribed suppresses both the broadcast and onStateChanged. Example: (true, false)
        // saves true, posts code 11, runs promptSubscribe and calls onStateChanged. (true, true)
        // only saves and runs promptSubscribe.
        if (subscribed && !autoSubscribed) {//订阅成功后发送通知
            MessageHub.getInstance().postCode(11);
        }

        if (this.subscribed) {
            promptSubscribe();
        }

        if (!autoSubscribed && checkedListener != null) {
            checkedListener.onStateChanged();
        }
    }

    @Override
    public void onUnsubscribeResult(boolean subscribed, boolean autoSubscribed) {
        this.subscribed = subscribed;
        ReadPreferences.getInstance().setAutoSubscribe(bookId, this.subscribed);
        subscribeCheckBox.setChecked(this.subscribed);
        if (!autoSubscribed && checkedListener != null) {
            checkedListener.onStateChanged();
        }

    }

    /**
     * 书架中没有该书时提示
     */
    @Override
    public void promptSubscribe() {
        // Fires onBookNotInShelf only when a listener is set and BookDataManager does not hold
        // this book.
        if (checkedListener != null && !BookDataManager.getInstance().containsBook(bookId)) {
            checkedListener.onBookNotInShelf();
        }
    }

    //同步更新提醒状态
    @Override
    public void setNotifyChecked(boolean notifyChecked) {
        // Unlike subscribe, the reminder state is not written to ReadPreferences.
        this.notifyChecked = notifyChecked;
        notifyCheckBox.setChecked(this.notifyChecked);
    }

    //更新提醒 true false
    @Override
    public void onNotifyResult(boolean notifyChecked, boolean autoSubscribed) {

        this.notifyChecked = notifyChecked;
        notifyCheckBox.setChecked(this.notifyChecked);

        // Turning reminders on, like subscribing, prompts to add the book to the shelf if it is
        // missing.
        if (this.notifyChecked) {
            promptSubscribe();
        }

        if (!autoSubscribed && checkedListener != null) {
            checkedListener.onStateChanged();
        }

    }

    @Override
    public void onNotifyOffResult(boolean notifyChecked, boolean autoSubscribed) {

        this.notifyChecked = notifyChecked;
        notifyCheckBox.setChecked(this.notifyChecked);

        // Posts data code 1 with a null payload only when the result leaves reminders off.
        if (!this.notifyChecked) {
            MessageHub.getInstance().postData(1, null);
        }

        if (!autoSubscribed && checkedListener != null) {
            checkedListener.onStateChanged();
        }

    }


    /**
     * 分享本书
     */
    public void share() {
        // Checks only the network before sharing; no login is required, unlike the toggles.
        if (!NetworkUtils.isConnected(AppContextHolder.getContext())) {
            ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error));
        } else {
            ReportManager.getInstance().report("113");

            ShareManager shareManager = ShareManager.getInstance();
            ShareInfo shareBean = new ShareInfo();
            shareBean.setType(2);
            shareBean.setImageUrl(recommendBooks.getImgjs());
            if (TextUtils.isEmpty(recommendBooks.getDesc())) {
                // An empty or null description falls back to this fixed text.
                shareBean.setContent("书香20年，与您一起开启移动阅读新体验");
            } else {
                shareBean.setContent(recommendBooks.getDesc());
            }
            shareBean.setTitle("好书就要和值得的人分享：《" + recommendBooks.getBookname() + "》");
            // Both links add the same bookId, qid and channelCode query; the QQ-named setting
            // fills url and the WeChat-named one fills altUrl.
            shareBean.setUrl(AppSettings.getInstance().getQqShareBookUrl() + "?bookId=" + bookId + "&qid=xshare&channelCode=xshareapp");
            shareBean.setAltUrl(AppSettings.getInstance().getWxShareBookUrl() + "?bookId=" + bookId + "&qid=xshare&channelCode=xshareapp");
            shareManager.share(getContext(), shareBean, bookId);
        }
    }

}
