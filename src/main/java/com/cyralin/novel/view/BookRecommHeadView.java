/*
 * Shows the bookshelf header for one book. setData either fills the cover, title, author, read
 * percentage, read-button label and new-chapter dot, or with null switches to the empty layout.
 * Clicks route through onClick to select the book in edit mode, open the sign-in task page or
 * resume reading. refreshSignState updates the sign labels and, after a sign click, asks
 * AccountManager for fresh account data, which arrives through onSuccess. The shown book is kept
 * in book and returned by getBookDetail.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.TaskWebActivity;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.callback.DoneCallback;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.avtivity.ReadActivity;
import com.cyralin.novellibrary.image.ImageLoader;

import java.text.DecimalFormat;

/**
 * 书架中的头部
 */
public class BookRecommHeadView extends LinearLayout implements View.OnClickListener, AccountManager.AccountCallback {
    private ImageView coverImage;
    private TextView titleView;
    private TextView authorView;
    private TextView progressView;
    private TextView readButton;
    private TextView signButton;
    private TextView signCommentView;
    private Context context;
    private RecommendBooks book;
    private RelativeLayout deleteLayout;
    private CheckBox selectBox;
    /**
     * Two fixed decimals: 12.5 becomes "12.50" and 0.001 becomes "0.00".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.00");
    private LinearLayout emptyLayout;
    private RelativeLayout topLayout;
    /**
     * Called after each selection toggle of the delete row.
     */
    private DoneCallback topClickListener;
    private FrameLayout signLayout;
    private ImageView unreadDot;
    /**
     * Set when the sign task page opens; refreshSignState consumes it to refresh account info
     * once.
     */
    private boolean signRequested = false;

    public BookRecommHeadView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BookRecommHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void setTopClickListener(DoneCallback topClickListener) {
        this.topClickListener = topClickListener;
    }

    private void initViews() {
        inflate(this.context, R.layout.book_recommed_item_header_layout, this);
        coverImage = (ImageView) findViewById(R.id.ivBookCover);
        titleView = (TextView) findViewById(R.id.tvBookListTitle);
        authorView = (TextView) findViewById(R.id.tvBookListAuthor);
        progressView = (TextView) findViewById(R.id.tvBookProgress);
        readButton = (TextView) findViewById(R.id.btnToRead);
        signButton = (TextView) findViewById(R.id.btnToSign);
        signCommentView = (TextView)findViewById(R.id.tvSignComment);
        deleteLayout = (RelativeLayout) findViewById(R.id.rlRecommendDel);
        selectBox = (CheckBox) findViewById(R.id.ckBoxSelect);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_history);
        topLayout = (RelativeLayout) findViewById(R.id.rlTopView);
        signLayout = (FrameLayout)findViewById(R.id.frSignView);
        unreadDot = (ImageView)findViewById(R.id.ivUnReadDot);
        deleteLayout.setOnClickListener(this);
        signButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
    }

    public void setData(RecommendBooks bookInfo) {
        // The delete and select row is hidden on every call, so edit mode must be reapplied with
        // setEditBook after new data.
        deleteLayout.setVisibility(GONE);
        if (bookInfo == null) {
            book = null;
            emptyLayout.setVisibility(VISIBLE);
            topLayout.setVisibility(GONE);
            return;
        } else {
            emptyLayout.setVisibility(GONE);
            topLayout.setVisibility(VISIBLE);
        }
        book = bookInfo;
        if (bookInfo.getImgjs() != null) {
            ImageLoader.load(context, coverImage, bookInfo.getImgjs(), R.drawable.default_icon);
        }
        titleView.setText(book.getBookname());
        authorView.setText(book.getAuthor());
        progressView.setText("已读" + percentFormat.format(book.getReadPercent()) + "%");
        // A percentage of exactly 0.001 marks the book as not yet started; any other value,
        // including 0, shows the continue label.
        if(bookInfo.getReadPercent() == 0.001f){
            readButton.setText("开始阅读");
        }else {
            readButton.setText("继续阅读");
        }

        boolean hasNewChapter = false;
        // Example: a latest row of "120" against a stored read row of "118" shows the dot; equal
        // rows, an empty stored row or zero progress keep it invisible while it still takes up its
        // space.
        if (!TextUtils.isEmpty(bookInfo.getLatestSectionRow()) && book.getReadPercent() > 0) {//有阅读过该书籍才判断是否更新了章节
            String readLatestSectionRow = BookDataManager.getInstance().getReadSectionRow(bookInfo.getBookid());//从数据库中查询最新阅读的章节
            hasNewChapter = !TextUtils.isEmpty(readLatestSectionRow) && !bookInfo.getLatestSectionRow().equals(readLatestSectionRow);
        }
        unreadDot.setVisibility(hasNewChapter ? VISIBLE:INVISIBLE);
    }

    public void setSiginVisibility(boolean isSignIn){
        // Hides the whole sign block, not just the button, once the user has signed in.
        signLayout.setVisibility(isSignIn ? GONE:VISIBLE);
    }

    public void continueReading() {
        // Nothing happens without a book. The latest section row is stored both as extra data and
        // as the latest read before the reader opens.
        if (book != null) {
            ReportManager.getInstance().reportEvent("213");
            BookDataManager.getInstance().saveBookExtra(book.getBookid(), book.getLatestSectionRow());
            BookDataManager.getInstance().updateLatestRead(book.getBookid(),book.getLatestSectionRow());
            ActiveLogInfo mActiveLogInfo = new ActiveLogInfo();
            mActiveLogInfo.isoutlink = "0";
            mActiveLogInfo.urlto = "neiye";
            mActiveLogInfo.urlfrom = "shujia";//入口
            RecommendBooks readingbook = new RecommendBooks();
            readingbook.setBookid(book.getBookid());
            readingbook.setBookname(book.getBookname());
            readingbook.setChapterkey(book.getChapterkey());
            readingbook.setIsgrounding(book.getIsgrounding());
            readingbook.setBooktype(book.getBooktype());
            // A downloaded chapter uses the overload with false; otherwise the shorter overload is
            // used.
            if (ReadPreferences.getInstance().isChapterDownloaded(book.getBookid(), book.getChapterkey())) {//判断当前章节是否已经下载
                ReadActivity.start(context, readingbook, false, mActiveLogInfo);
            } else {
                ReadActivity.start(context, readingbook, mActiveLogInfo);
            }
        }

    }

    public void setEditBook(boolean isEdit) {
        // Ignored while empty. Entering edit mode unchecks the box and leaving it checks it, and
        // book.isSeleted is not changed here.
        if (book != null) {
            deleteLayout.setVisibility(isEdit ? VISIBLE : GONE);
            selectBox.setVisibility(isEdit ? VISIBLE : GONE);
            selectBox.setChecked(!isEdit);
        }
    }

    @Override
    public void onClick(View v) {
        //@formatter:off
        switch (v.getId()){
            case R.id.rlRecommendDel:
                //列表是否选中

                selectBox.setChecked(!selectBox.isChecked());
                if(book != null) {
                    book.isSeleted = selectBox.isChecked();
                }
                if (topClickListener != null) {
                    topClickListener.onDone();
                }
                break;
            case R.id.btnToSign:
                // Signed and unsigned users report different events; the page opens only if
                // ensureLogin succeeds.
                if(AccountManager.getInstance().getAccountInfo().isSign()) {
                    ReportManager.getInstance().reportEvent("254");
                }else{
                    //用户上报埋点 书籍添加签到入口点击
                    ReportManager.getInstance().reportEvent("215");
                }
                if (LoginUtils.ensureLogin()) {
                    ActiveLogInfo mActiveLogInfo = new ActiveLogInfo();
                    mActiveLogInfo.isoutlink = "0";
                    mActiveLogInfo.urlfrom = "shujia";
                    mActiveLogInfo.urlto = "qdrw";
                    mActiveLogInfo.level1 = "qdrw";
                    TaskWebActivity.start(getContext(), ApiUrls.SIGN_TASK_URL, "签到&任务", mActiveLogInfo);
                    signRequested = true;
                }
                break;
            case R.id.btnToRead:
                // The label switches before reading starts, so the header shows continue when the
                // user comes back.
                readButton.setText("继续阅读");
                continueReading();
                break;
        }
        //@formatter:on
    }

    public RecommendBooks getBookDetail() {
        return book;
    }

    public void refreshSignState() {
        // Labels follow the login and sign state. The account refresh runs only on the first call
        // after a sign click while logged in, and the flag is cleared either way.
        if(LoginUtils.isLoggedIn() && AccountManager.getInstance().getAccountInfo().isSign()){
            signButton.setText("开始任务");
            signCommentView.setText("做任务赚海量书币");
        }else {
            signButton.setText("立即签到");
            signCommentView.setText("签到7日，送纪念T恤、马克杯");
        }

        if (signRequested && DeviceInfo.isLoggedIn()) {
            AccountManager.getInstance().refreshAccountInfo(DeviceInfo.getToken(), this);
        }
        signRequested = false;
    }

    /**
     * Same empty state as setData(null), but the delete row is left as it was.
     */
    public void showEmpty() {
        book = null;
        emptyLayout.setVisibility(VISIBLE);
        topLayout.setVisibility(GONE);
    }

    @Override
    public void onSuccess(MpAccountInfo info) {
        // Rechecks the state through AccountManager rather than the passed info, and checks
        // signButton for null before updating.
        if(LoginUtils.isLoggedIn() && AccountManager.getInstance().getAccountInfo().isSign() && signButton != null){
            signButton.setText("开始任务");
            signCommentView.setText("做任务赚海量书币");
        }
    }

    @Override
    public void onFailure2(String errMsg) {

    }
}
