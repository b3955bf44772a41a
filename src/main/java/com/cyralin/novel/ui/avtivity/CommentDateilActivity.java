/*
 * Shows one book comment with its replies and lets the user reply, praise or report it. onCreate
 * reads the comment, log info and a flag from the launching intent, builds the header and list,
 * and asks the presenter for fresh comment detail and the first page of replies. Presenter
 * callbacks then fill the view. Paging state (pageIndex, loadingMore, the comments list) and the
 * reply state (replyTarget, replyCount) are shared between the load, publish and click handlers,
 * so they must be changed together.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.scwang.smartrefresh.header.a_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.a;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.adapter.BaseRecyclerAdapter;
import com.cyralin.novel.adapter.CommentDetailAdapter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.bean.CommentDetailBean;
import com.cyralin.novel.callback.ReportCallback;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.presenter.CommentPresenter;
import com.cyralin.novel.ui.view.CommentView;
import com.cyralin.novel.util.EmojiUtils;
import com.cyralin.novel.util.KeyboardUtils;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.CommentDetailHeadView;
import com.cyralin.novel.view.CommonDialog;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.RecycleViewDivider;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 书评详情页
 */

public class CommentDateilActivity extends BaseActivity implements View.OnClickListener,
        a, BaseRecyclerAdapter.OnItemClickListener, ReportCallback, CommentView.CommentCallback, CommonLoadView.CommonLoadListener {


    private TitleBar titleBar;
    private RecyclerViewWithEmptyView recyclerView;
    private CommentDetailAdapter adapter;
    private CommonLoadView deleteLoadView;

    private SmartRefreshLayout refreshLayout;
    private CommentDetailHeadView headView;
    private CommonLoadView commonLoadView;

    /**
     * True only between a load-more request and its result, so onCommentsLoaded can tell an empty
     * first page from an empty later page.
     */
    private boolean loadingMore;
    private EditText commentInput;
    private CommentPresenter presenter;
    /**
     * Sent as the string "2" with every reply in sendComment.
     */
    private int commentType = 2;
    private Button submitButton;

    private CommonDialog reportDialog;
    /**
     * Index 0 is compared against the controller in onLikeCommentResult, and index 1 is sent when
     * a report is confirmed.
     */
    private String[] actions = {"praise", "report"};
    private Comment comment;
    /**
     * Next page to request: starts at 1, goes up by one after each non-empty page, and is reset to
     * 1 by onReload.
     */
    private int pageIndex = 1;
    /**
     * Accumulated replies; a newly published reply is inserted at index 0.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Seeded from the comment's reply number in setComment and raised by one for each reply
     * published here.
     */
    private int replyCount;

    private ActiveLogInfo activeLog;
    private boolean intentForm;

    /**
     * Stays "" here and is passed as the last sendReply argument.
     */
    private String replyExtra = "";
    private String replyHint;
    /**
     * The reply being answered; null means the next reply goes to the main comment.
     */
    private Comment replyTarget;

    /**
     * 跳转详情页
     */
    public static void start(Context context, Comment bookCommentList, ActiveLogInfo activeLogInfo) {
        // The extra keys must match those read in initIntentData; NEW_TASK lets a non-activity
        // context start this screen.
        context.startActivity(new Intent(context, CommentDateilActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("book_data", bookCommentList)
                .putExtra("intent_form", false)
                .putExtra("json_log", activeLogInfo));
    }

    /**
     * intentForm 为 true 时右上角按钮为查看书评，否则为举报
     */
    public static void startWithFormFlag(Context context, Comment bookCommentList, boolean intentForm, ActiveLogInfo activeLogInfo) {
        // Same intent as start, but the caller chooses intentForm; start always passes false.
        context.startActivity(new Intent(context, CommentDateilActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("book_data", bookCommentList)
                .putExtra("intent_form", intentForm)
                .putExtra("json_log", activeLogInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_comment_detail_layout);
        // Must run first, because initTitleBar and initViews read comment, intentForm and
        // presenter.
        initIntentData();
        initTitleBar();
        initViews();
        reportActiveLog();
    }

    private void initViews() {
        recyclerView = (RecyclerViewWithEmptyView) findViewById(R.id.commentDetailRecyclerView);
        deleteLoadView = (CommonLoadView) findViewById(R.id.load_delete);

        headView = new CommentDetailHeadView(this);
        // The load view lives inside the header, so empty and error messages appear under the
        // comment instead of replacing the list.
        commonLoadView = headView.getCommonLoadView();
        commonLoadView.setCommonLoadListener(this);//加载点击事件

        // Binds the copy from the intent so the header has content before the network detail
        // arrives; setComment rebinds it later.
        headView.bindComment(comment, this, -1);//加载书评

        adapter = new CommentDetailAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setHeaderView(headView);
        headView.setReplyNum(comment.getReplynum());

        headView.setPraiseInfo(comment.getPraisenum(), comment.isPraiseFlag());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addDivider(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 1, CommonUtils.getColor(R.color.gay_drvier)));
        recyclerView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.commentDetailRefreshLayout);
        refreshLayout.b(false);//禁止下拉刷新
        refreshLayout.a(new a_2(this));
        // Registers this activity, whose a(h) method below requests the next page of replies.
        refreshLayout.a(this);

        submitButton = (Button) findViewById(R.id.btnSubimtComment);
        submitButton.setText("回复");
        submitButton.setOnClickListener(this);

        commentInput = (EditText) findViewById(R.id.editComment);
        initInputWatcher();

        // Also seeds replyCount from the intent copy, so a publish before the detail returns still
        // counts up from a sensible number.
        setComment(comment);
        // Detail and replies are requested together behind one dialog, and each of their callbacks
        // dismisses it.
        presenter.loadCommentDetail(comment.getCommentid());
        showDialog();
        presenter.loadReplies(comment.getCommentid(), pageIndex);

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header clears any reply hint and the reply target for typing a
                // top-level reply.
                commentInput.setHint("");
                replyTarget = null;
                KeyboardUtils.showSoftInput();
            }
        });
    }

    /**
     * 初始化输入控件监听
     */
    private void initInputWatcher() {

        // The watcher fires only on changes, so the button's starting state is set here: disabled
        // and dimmed to alpha 100 of 255.
        if (TextUtils.isEmpty(commentInput.getText().toString())) {
            submitButton.setClickable(false);
            submitButton.getBackground().setAlpha(100);
        }
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: clearing the last character disables the button and dims it again, and
                // typing one character restores full alpha and clickability.
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    submitButton.setClickable(false);
                    submitButton.getBackground().setAlpha(100);
                } else {
                    submitButton.getBackground().setAlpha(255);
                    submitButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.commentDetailTitleBar);
        titleBar.setLeftBtnVisible(true);
        titleBar.setTitelText("书评详情");
        titleBar.setTitleStyle(4);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        titleBar.setRightBtnVisible(true);
        titleBar.setRightBtnText(intentForm ? "查看书评" : "举报");
        titleBar.setRightTextSize(14);
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onRightBtnClick() {
                // Returns early when there is no comment or ensureLogin returns false, for both
                // the book-comment and report actions.
                if (comment == null || !LoginUtils.ensureLogin()) {//登录后再跳转到我的书评界面
                    return;
                }
                if (intentForm) {
                    // Builds a book detail holding only the book id, plus log info for an internal
                    // link from "mytj" to "shuping", then opens that book's comment list.
                    BookDetailBean bookDetailBean = new BookDetailBean();
                    bookDetailBean.setBookid(comment.getBookid());
                    ActiveLogInfo logInfo = new ActiveLogInfo();
                    logInfo.bookid = bookDetailBean.getBookid();
                    logInfo.isoutlink = "0";//0为内链 1为外链
                    logInfo.urlfrom = "mytj";
                    logInfo.urlto = "shuping";
                    BookCommentActivity.start(CommentDateilActivity.this, bookDetailBean, logInfo);
                } else {
                    // The event is reported when the dialog opens, whether or not the user
                    // confirms.
                    ReportManager.getInstance().reportEvent("197");
                    showReportDialog();
                }
            }
        });

        titleBar.setBottomLineVisible(true);
        titleBar.refresh();
    }

    /**
     * 初始化Intent数据
     */
    private void initIntentData() {
        // Each extra is read only if present; a missing log leaves activeLog null, so
        // reportActiveLog sends nothing.
        if (getIntent().hasExtra("json_log")) {
            activeLog = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        if (getIntent().hasExtra("book_data")) {
            comment = (Comment) getIntent().getSerializableExtra("book_data");
        }

        if (getIntent().hasExtra("intent_form")) {
            intentForm = getIntent().getBooleanExtra("intent_form", false);
        }
        // Created here because initViews calls the presenter right away.
        presenter = new CommentPresenter(this);
    }


    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        if (v.getId() == R.id.btnSubimtComment) {//发表评论
            // Checks run in order: network, then empty text, then emoji, and only input that
            // passes all three is sent.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(R.string.net_error);
                return;
            }
            String content = commentInput.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showCenterToast("评论不能为空");
            } else if (EmojiUtils.containsEmoji(content)) {
                ToastUtils.showCenterToast("含有非法字符，请重新输入");
            } else {
                sendComment(content);
                // Reported after sendComment is called, even when the login check inside it stops
                // the send.
                ReportManager.getInstance().reportEvent("196");
                KeyboardUtils.hideSoftInput(commentInput);
            }

        }
    }

    /**
     * 发表评论
     */
    private void sendComment(String content) {
        if (LoginUtils.ensureLogin()) {
            showDialog();
            // Replying to one's own reply is turned into a reply to the main comment by dropping
            // the target, so pcid below becomes empty.
            if (replyTarget != null && AccountManager.getInstance().isCurrentAccount(replyTarget.getUserid())) {
                commentInput.setHint("");
                replyTarget = null;
            }
            KeyboardUtils.hideSoftInput(submitButton);
            String pcid = replyTarget != null ? replyTarget.getCommentid() : "";
            // Sends book id, text, the type as a string, the main comment id, the parent reply id
            // (empty for a top-level reply) and replyExtra.
            presenter.sendReply(comment.getBookid(), content, "" + commentType, comment.getCommentid(), pcid, replyExtra);
            // Cleared right after sending, so the next reply goes to the main comment unless
            // another item is tapped.
            replyTarget = null;
        }
    }


    /**
     * 上报用户打开详情页的行为
     */
    private void reportActiveLog() {
        if (activeLog != null) {
            ReportManager.getInstance().sendActiveLog(activeLog);
        }
    }


    /**
     * 加载更多
     */
    @Override
    public void a(h refreshLayout) {
        // Requests the stored pageIndex only once at least one reply has been loaded; otherwise it
        // just calls x() on the passed layout.
        if (comments.size() > 0) {
            loadingMore = true;
            presenter.loadReplies(comment.getCommentid(), pageIndex);
        } else {
            refreshLayout.x();
        }
    }

    @Override
    public void onLikeCommentFailed(String errMsg, int errCode) {
        ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error_after_try));
    }

    @Override
    public void onLikeCommentResult(BaseBean bookBean, String controller, int position) {
        // Example: praise succeeds with praisenum 10, so the local count becomes 11 and the header
        // shows it as praised. The updated comment is then posted to MessageHub under code 15.
        if (bookBean.isSuccess() && controller.equalsIgnoreCase(actions[0])) {//点赞
            if (bookBean.isSuccess() && headView != null) {
                comment.setPraisenum(comment.getPraisenum() + 1);
                headView.setPraiseInfo(comment.getPraisenum(), true);
            }
            MessageHub.getInstance().postData(15, comment);
            KeyboardUtils.hideSoftInput(submitButton);
        } else {
            ToastUtils.showCenterToast(bookBean.getMessage());
        }
    }

    @Override
    public void onCommentsLoaded(List<Comment> datas, BookComment bookcomment) {
        dismissDialog();
        refreshLayout.m();
        if (datas != null && datas.size() > 0) {
            // pageIndex goes up only for a non-empty page, so an empty page is requested again on
            // the next load-more.
            pageIndex++;
            comments.addAll(datas);
            adapter.addDates(comments);
        }
        if (bookcomment != null) {
            // The server total overrides the header count, and replyCount is left as it was.
            headView.setReplyNum(bookcomment.getTotalCounts());
        }
        // Example: an empty first page with loadingMore false shows the no-data message as not
        // clickable, while an empty later page just hides the view.
        if (comments.size() == 0 && !loadingMore) {//没有数据
            commonLoadView.setClickable(false);
            commonLoadView.showMessage(R.drawable.no_data_icon, CommonUtils.getString(R.string.no_comment));
        } else {
            commonLoadView.hide();
        }
        loadingMore = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentsFailed() {
        dismissDialog();
        refreshLayout.m();
        headView.setVisibility(View.VISIBLE);
        // The error message, made clickable to trigger onReload, appears only when no replies are
        // held; a failed load-more leaves the list as it was.
        if (comments.size() == 0) {
            commonLoadView.setClickable(true);
            commonLoadView.showMessage(R.drawable.no_novel_icon, CommonUtils.getString(R.string.network_err_click));
        }
    }

    @Override
    public void onCommentDetailFailed() {
        dismissDialog();
    }
    @Override
    public void onCommentDetailLoaded(CommentDetailBean data) {
        dismissDialog();
        // A response with data rebinds the header. A successful response without data means the
        // comment is gone: a white view covers the screen and the right button is hidden. Any
        // other response only closes the dialog.
        if (data != null && data.getData() != null) {
            setComment(data.getData());
        } else if (data != null && data.isSuccess()) {
            deleteLoadView.setBackgroundColor(Color.WHITE);
            deleteLoadView.showMessage(R.drawable.no_novel_icon, "该书评已删除");
            titleBar.setRightBtnVisible(false);
        }
    }

    private void setComment(Comment comment) {
        // A null comment is ignored, so the intent copy stays bound.
        if (comment != null) {
            this.comment = comment;
            headView.bindComment(this.comment, this, -1);
            replyCount = comment.getReplynum();
            headView.setReplyNum(replyCount);
        }
    }

    @Override
    public void onPublishCommentSuccess(CommentDetailBean model) {
        dismissDialog();
        // Example: with replyCount 5, a published reply clears the input, goes to the top of both
        // list and adapter, and the header shows 6.
        if (model.isSuccess() && model.getData() != null) {
            commentInput.setText("");
            Comment data = model.getData();
            if (data != null) {
                commonLoadView.hide();
                comments.add(0, data);
                adapter.addPositionData(0, data);
                replyCount++;
                headView.setReplyNum(replyCount);
            }
        } else {//评论失败
            ToastUtils.showCenterToast(model.getMessage());
        }
    }

    /**
     * 举报弹框
     */
    private void showReportDialog() {
        // Built once and reused; the confirm handler reads the comment field when tapped, so it
        // reports the latest detail.
        if (reportDialog == null) {
            reportDialog = new CommonDialog(this).build();
            reportDialog.setTitleVisibility(View.GONE);
            reportDialog.setContent("确定举报当前评论?");
            reportDialog.setRightText("确定");
            reportDialog.setLeftText("取消");
            reportDialog.initButtons();
            reportDialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
                @Override
                public void onDialogClickListener(int id) {
                    if (id == R.id.text_left) {//取消
                        reportDialog.dismiss();
                    } else if (id == R.id.text_right) {//确定
                        // Reports the main comment with type -1 through the same presenter call
                        // that onReport uses.
                        presenter.operateComment(comment.getBookid(), comment.getCommentid(), actions[1], -1);
                        reportDialog.dismiss();
                    }
                }
            });
        }
        reportDialog.show();
    }


    @Override
    public void onPublishCommentFailed() {
        dismissDialog();
        ToastUtils.showCenterToast("评论失败，稍后请重试");
    }

    /**
     * 弹出软键盘，填充内容
     */
    @Override
    public void onItemClick(int positon, Object item) {
        if (item != null) {
            replyTarget = (Comment) item;
            // Tapping one's own reply behaves like tapping the header; for anyone else the hint
            // becomes "回复<name>: " and the cursor moves to the end of the existing text.
            if (LoginUtils.isLoggedIn() && replyTarget != null && AccountManager.getInstance().isCurrentAccount(replyTarget.getUserid())) {
                commentInput.setHint("");
                replyTarget = null;
            } else {//回复别人
                replyHint = "回复" + replyTarget.getUsername() + ": ";
                commentInput.setHint(replyHint);
                commentInput.setSelection(commentInput.getText().length());
            }
            KeyboardUtils.showSoftInput();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the activity's window.
        if (reportDialog != null) {
            reportDialog.dismiss();
        }
        presenter.detach();
    }

    @Override
    public void onReport(String bookid, String commentid, String controller, int commentType) {
        // Forwards reports raised from elsewhere with their own ids, controller and type.
        if (presenter != null) {
            presenter.operateComment(bookid, commentid, controller, commentType);
        }
    }

    @Override
    public void onReload() {
        // Restarts paging at page 1 without clearing comments; the load view is made clickable
        // only in onCommentsFailed while no replies are held.
        loadingMore = false;
        pageIndex = 1;
        presenter.loadReplies(comment.getCommentid(), pageIndex);
    }
}
