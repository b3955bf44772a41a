/*
 * Lets the user write and publish a review of the book passed in the intent. The text is capped at
 * 500 characters with a remaining counter, and the star rating is kept in score. The title bar's
 * right button calls submitComment, which checks the network, the text, emoji and the login before
 * BookDetailPresenter2 sends the review. The result returns through onCommentSuccess or
 * onCommentFailed; success closes this screen and opens BookCommentActivity for the same book. The
 * left button and back both ask before leaving when text has been typed, and the MessageHub
 * observer added in initData is removed in onDestroy.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.CommentDetailBean;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.contract.CommentView;
import com.cyralin.novel.ui.presenter.BookDetailPresenter2;
import com.cyralin.novel.util.EmojiUtils;
import com.cyralin.novel.util.KeyboardUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.CommonDialog;
import com.cyralin.novel.view.RatingBar;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.image.ImageLoader;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 书籍详情细页面 --写评论页面
 */
public class WriteCommentActivity extends BaseActivity implements View.OnClickListener, CommentView.CommentViewListener
        , RatingBar.OnRatingChangeListener, Observer {

    private TitleBar titleBar;
    private EditText commentInput;
    /**
     * Upper bound on comment length, used both to cut the text and to show the counter.
     */
    final int maxLength = 500;
    private TextView remainingText;
    private BookDetailBean bookDetail;
    private BookDetailPresenter2 presenter;
    private RatingBar ratingBar;
    private ImageView bookCover;
    private TextView bookNameText;
    private TextView bookAuthorText;
    private CommonDialog confirmDialog;//退出时提示是否发表的弹出框
    /**
     * Sent to the presenter as a string, so the value 1 goes out as "1".
     */
    private int commentType = 1;
    /**
     * Starts at 5 until the rating bar reports a change, and is formatted by
     * CommonUtils.formatScore when submitted.
     */
    private float score = 5;
    private ActiveLogInfo logInfo;


    /**
     * Nothing is started when bookDetail is null, so this screen always gets a book, which
     * submitComment dereferences.
     */
    public static void start(Context context, BookDetailBean bookDetail, boolean showSoftInput, ActiveLogInfo logInfo) {
        if (bookDetail != null) {
            context.startActivity(new Intent(context, WriteCommentActivity.class)
                    .putExtra("book_data", bookDetail)
                    .putExtra("show_soft_input", showSoftInput)
                    .putExtra("json_log", logInfo));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_write_comment_layout);
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        commentInput = (EditText) findViewById(R.id.editComment);
        remainingText = (TextView) findViewById(R.id.txtLeftNum);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Editable editable = commentInput.getText();
                // Text over the limit is cut to its first 500 characters, and the cursor is
                // clamped. Example: with 490 characters, a 30-character paste ending at 520 is cut
                // to 500 and the cursor moves from 520 to 500. The setText call enters this
                // listener again, but the length is then 500, so it does not repeat.
                if (editable.length() > maxLength) {
                    //获取光标位置
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, maxLength);
                    commentInput.setText(newStr);
                    editable = commentInput.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows remaining/limit, e.g. 480 typed characters give "20/500". The input's own
                // text counts: after a cut to 500, s is still the longer text it replaced.
                remainingText.setText((maxLength - commentInput.length()) + "/" + maxLength);
            }
        });
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        ratingBar.setOnRatingChangeListener(this);
        bookCover = (ImageView) findViewById(R.id.ivBookCover);
        bookNameText = (TextView) findViewById(R.id.tvBookListTitle);
        bookAuthorText = (TextView) findViewById(R.id.tvBookListAuthor);
    }

    private void initData() {
        // Paired with deleteObserver in onDestroy; update ignores every notification.
        MessageHub.getInstance().addObserver(this);
        if (getIntent().hasExtra("json_log")) {
            logInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        if (getIntent().hasExtra("book_data")) {
            bookDetail = (BookDetailBean) getIntent().getSerializableExtra("book_data");
        }
        presenter = new BookDetailPresenter2(this);
        if (logInfo != null) {
            ReportManager.getInstance().sendActiveLog(logInfo);
        }
        // start never launches this screen without a book; its chapters refresh the book's detail.
        if (bookDetail != null) {
            presenter.loadChapters(bookDetail.getBookid(), true);
        }

        //封面
        if (bookDetail != null) {
            // The cover, name and author are drawn from the intent's book at once, each only when
            // its view and value are not null.
            if (bookCover != null && bookDetail.getImgjs() != null) {
                ImageLoader.loadImage(mContext, bookCover, bookDetail.getImgjs(), R.drawable.default_icon);
            }
        }
        //书籍名称
        if (bookDetail != null) {
            if (bookNameText != null && bookDetail.getBookname() != null) {
                bookNameText.setText(bookDetail.getBookname());
            }
        }
        //作者
        if (bookDetail != null) {
            if (bookAuthorText != null && bookDetail.getAuthor() != null) {
                bookAuthorText.setText(bookDetail.getAuthor());
            }
        }

    }

    //星级评论
    @Override
    public void onRatingChange(float score) {
        //当前评级本地存储
        this.score = score;
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.commentTitleBar);
        titleBar.setLeftBtnVisible(true);
        titleBar.setTitleVisible(true);
        titleBar.setLeftBtnVisible(true);
        titleBar.setRightBtnVisible(true);
        titleBar.setDividerVisibility(View.INVISIBLE);
        titleBar.setTitelTextColor(R.color.common_h1);
        titleBar.setTitleTextSize(16);
        titleBar.setRightBtnTextColor(R.color.common_h1);
        titleBar.setRightTextSize(16);
        titleBar.setTitelText("写评论");
        titleBar.setRightBtnText("发表");
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftBtnClick() {
                // Same rule as onBackPressed: with any typed text the user is asked whether to
                // publish, otherwise the screen closes.
                if (commentInput != null && commentInput.getText() != null && commentInput.getText().length() > 0) {
                    String contentText = commentInput.getText().toString();
                    showExitDialog(contentText);
                } else {
                    finish();
                }
            }
        });

        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onRightBtnClick() {
                submitComment();
            }
        });
    }

    private void submitComment() {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(R.string.net_error);
            return;
        }

        // Only an empty string is refused here; input made only of spaces passes on to the emoji
        // check.
        String comment = commentInput.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.showCenterToast("评论不能为空");
            return;
        }
        if (EmojiUtils.containsEmoji(comment)) {
            ToastUtils.showCenterToast("含有非法字符，请重新输入");
            return;
        }

        ReportManager.getInstance().reportEvent("297");
        // When ensureLogin returns false, nothing more happens here and the typed text stays in
        // place.
        if (LoginUtils.ensureLogin()) {
            // The progress dialog stays up until onCommentFailed or an unsuccessful
            // onCommentSuccess closes it; on success the activity finishes instead.
            showDialog();
            KeyboardUtils.hideSoftInput(titleBar);
            presenter.submitComment(bookDetail.getBookid(), "", comment, commentType + "", "", CommonUtils.formatScore(score));

        }
    }

    private void showExitDialog(String contentText) {
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(this).builder();
            confirmDialog.setSubTitle("是否发表？"); //设置子标题
            confirmDialog.setTitleVisibility(View.GONE);
            confirmDialog.setRightText("是");
            confirmDialog.setLeftText("否");
            confirmDialog.setupViews();
        }

        // The dialog is closed before either action. The yes button calls submitComment, which can
        // still stop on a check and leave the screen open.
        confirmDialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
            @Override
            public void onDialogClickListener(int whichButton) {
                confirmDialog.dismiss();
                if (whichButton == R.id.text_left) {//否：直接退出
                    finish();
                } else if (whichButton == R.id.text_right) {//是：发表评论
                    submitComment();
                }
            }
        });

        confirmDialog.show();
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Redraws from the bookDetail field taken from the intent, applying the same null checks as
     * initData.
     */
    @Override
    public void showBookDetail(BookDetailBean bean) {
        //封面
        if (bookDetail != null) {
            if (bookCover != null && bookDetail.getImgjs() != null) {
                ImageLoader.loadImage(mContext, bookCover, bookDetail.getImgjs(), R.drawable.default_icon);
            }
        }
        //书籍名称
        if (bookDetail != null) {
            if (bookNameText != null && bookDetail.getBookname() != null) {
                bookNameText.setText(bookDetail.getBookname());
            }
        }
        //作者
        if (bookDetail != null) {
            if (bookAuthorText != null && bookDetail.getAuthor() != null) {
                bookAuthorText.setText(bookDetail.getAuthor());
            }
        }
    }

    @Override
    public void onLoadChaptersFailed() {

    }

    @Override
    public void onCommentSuccess(CommentDetailBean result) {
        // When the response is not a success, its message is shown and the screen stays open, so
        // the text can be changed and sent again.
        if (result.isSuccess()) {
            finish();
            ActiveLogInfo logInfo = new ActiveLogInfo();
            logInfo.urlto = "xiangqing";
            logInfo.urlfrom = "neiye";
            // Started after finish with the same book and a new log entry.
            BookCommentActivity.start(mContext, bookDetail, false, logInfo);
        } else {
            dismissDialog();
            ToastUtils.showCenterToast(result.getMessage());
        }
    }

    @Override
    public void onCommentFailed() {
        dismissDialog();
        ToastUtils.showCenterToast("评论失败，稍后请重试");
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so MessageHub holds no reference to the closed activity.
        MessageHub.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (commentInput != null && commentInput.getText() != null && commentInput.getText().length() > 0) {
            String contentText = commentInput.getText().toString();
            showExitDialog(contentText);
        } else {
            finish();
        }
    }
}
