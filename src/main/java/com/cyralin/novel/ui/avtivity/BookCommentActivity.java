/*
 * Lists every comment on one book, page by page, under a header view that shows the book and the
 * count used for its write-comment control. onReload clears the list and asks the presenter for
 * page 1. load-more (the a callback) asks for the current pageIndex. The presenter answers through
 * showComments, or through onLoadCommentsFailed. Likes go out through onReport and come back to
 * onPraiseSuccess, which updates the comment at that position. All of this shares the comments
 * list and pageIndex.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.adapter.BaseRecyclerAdapter;
import com.cyralin.novel.adapter.BookCommentAdapter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.bean.CommentDetailBean;
import com.cyralin.novel.callback.ReportCallback;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.contract.CommentView;
import com.cyralin.novel.ui.presenter.BookDetailPresenter2;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.BookCommentHeadView;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.RecycleViewDivider;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 书评列表：书的全部书评（分页，上拉加载更多），头部是书的信息和写书评入口；点击一条进入书评详情，可点赞
 */
public class BookCommentActivity extends BaseActivity implements CommentView.Callback, ReportCallback,
        BaseRecyclerAdapter.OnItemClickListener, a, CommonLoadView.CommonLoadListener {

    private BookDetailBean bookDetail;
    private BookDetailPresenter2 presenter;
    private BookCommentHeadView headView;
    private BookCommentAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The comments loaded so far, in page order. A like's position is an index into this list.
     */
    private final List<Comment> comments = new ArrayList<>();
    /**
     * The next page to ask for, starting at 1. It moves on only when a page comes back non-empty,
     * so a failed or empty load asks for the same page again.
     */
    private int pageIndex = 1;

    public static void start(Context context, BookDetailBean bookDetail, ActiveLogInfo logInfo) {
        start(context, bookDetail, false, logInfo);
    }

    /**
     * fromWrite：刚写完书评时为 true（写书评页此处传 false）；目前列表对两者一视同仁
     */
    public static void start(Context context, BookDetailBean bookDetail, boolean fromWrite, ActiveLogInfo logInfo) {
        // With no book nothing opens, so onCreate can read bookDetail without a null check as long
        // as callers come through here.
        if (bookDetail != null) {
            context.startActivity(new Intent(context, BookCommentActivity.class)
                    .putExtra("book_data", bookDetail)
                    .putExtra("json_log", logInfo));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_comment);
        // The screen needs "book_data": the code below reads bookDetail's name and id without a
        // null check.
        bookDetail = (BookDetailBean) getIntent().getSerializableExtra("book_data");
        ActiveLogInfo logInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        // The visit is logged once, on open, when the caller passed log info.
        if (logInfo != null) {
            ReportManager.getInstance().sendActiveLog(logInfo);
        }
        presenter = new BookDetailPresenter2(this);

        TitleBar titleBar = (TitleBar) findViewById(R.id.bookCommentTitleBar);
        titleBar.setTitelText(getString(R.string.book_comment_title));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        titleBar.refresh();

        headView = new BookCommentHeadView(this);
        headView.setData(bookDetail);
        headView.getCommonLoadView().setCommonLoadListener(this);
        adapter = new BookCommentAdapter(this);
        adapter.setOnItemClickListener(this);
        adapter.setHeaderView(headView);
        RecyclerViewWithEmptyView recyclerView = (RecyclerViewWithEmptyView) findViewById(R.id.bookCommentRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addDivider(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 1, CommonUtils.getColor(R.color.gay_drvier)));
        recyclerView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.bookCommentRefreshLayout);
        refreshLayout.b(false);
        refreshLayout.a(this);

        // 只带书籍 id 打开时（如书评详情页的"查看书评"），书的信息从目录接口取
        if (CommonUtils.isEmpty(bookDetail.getBookname())) {
            // The title-bar-free header is filled again from showBookDetail when this answer
            // arrives. The comment load runs at the same time, either way.
            presenter.loadChapters(bookDetail.getBookid(), true);
        }
        // This same path is the load view's retry, because the header's CommonLoadView calls
        // onReload on this screen.
        onReload();
    }

    /**
     * Clearing comments here lets showComments and onLoadCommentsFailed tell a first load (empty
     * list) from a later page.
     */
    @Override
    public void onReload() {
        pageIndex = 1;
        comments.clear();
        headView.getCommonLoadView().showLoading();
        presenter.loadComments(bookDetail.getBookid(), pageIndex);
    }

    /**
     * 加载更多
     */
    @Override
    public void a(h refreshLayout) {
        // This uses the same pageIndex as onReload. After a page of comments arrives it has
        // already moved on, so it names the next page.
        presenter.loadComments(bookDetail.getBookid(), pageIndex);
    }

    @Override
    public void showComments(List<Comment> list, BookComment bookComment) {
        refreshLayout.m();
        // A non-empty page is appended, and the adapter gets the whole accumulated list, not only
        // the new page.
        if (list != null && list.size() > 0) {
            pageIndex++;
            comments.addAll(list);
            adapter.addDates(comments);
        } else if (comments.size() > 0) {
            // This is an empty page after earlier ones, meaning the end of the list. An empty
            // first page falls through to the empty state below.
            refreshLayout.x();
        }
        // The total count comes from each answer, so it is refreshed on every page.
        headView.setWriteCommenControl(bookComment.getTotalCounts());
        // The header's load view shows the empty state only while nothing at all has been loaded.
        // Otherwise it is hidden and the list shows.
        if (comments.isEmpty()) {
            headView.getCommonLoadView().showEmpty(R.drawable.no_data_icon, getString(R.string.no_comment));
        } else {
            headView.getCommonLoadView().hide();
        }
    }

    @Override
    public void onLoadCommentsFailed() {
        refreshLayout.m();
        // A failed later page leaves the loaded comments on screen. Only a failed first load shows
        // the tap-to-retry error.
        if (comments.isEmpty()) {
            headView.getCommonLoadView().showError(R.drawable.no_novel_icon, getString(R.string.network_err_click));
        }
    }

    @Override
    public void showBookDetail(BookDetailBean bean) {
        if (bean != null) {
            // A null answer keeps the book passed in. A real one replaces it, so the header shows
            // the fetched name and details.
            bookDetail = bean;
            headView.setData(bean);
        }
    }

    @Override
    public void onLoadChaptersFailed() {
    }

    @Override
    public void onItemClick(int position, Object data) {
        // Opening a comment's detail is logged as going from this list to the detail page.
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.urlfrom = "shuping";
        logInfo.urlto = "spxq";
        CommentDateilActivity.start(this, (Comment) data, logInfo);
    }

    /**
     * 点赞一条书评
     */
    @Override
    public void onReport(String bookId, String commentId, String type, int position) {
        // Logged-out readers get no like request. Only ensureLogin's true result lets it through.
        if (LoginUtils.ensureLogin()) {
            presenter.likeComment("", bookId, commentId, position);
        }
    }

    @Override
    public void onPraiseSuccess(BaseBean bean, String commentId, int position) {
        // The like is applied only when the server says it succeeded and the position still falls
        // inside the list. For example, a comment with 12 likes shows 13 and is marked liked. Any
        // other case shows the server's message.
        if (bean.isSuccess() && position < comments.size()) {
            Comment comment = comments.get(position);
            comment.setPraisenum(comment.getPraisenum() + 1);
            comment.setPraiseFlag(true);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showCenterToast(bean.getMessage());
        }
    }

    @Override
    public void onPraiseFailed(String commentId, int position) {
        ToastUtils.showCenterToast(getString(R.string.net_error_after_try));
    }

    @Override
    public void onCommentSuccess(CommentDetailBean bean) {
    }

    @Override
    public void onCommentFailed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header's observer and detaches this screen from the presenter, so later
        // answers are not handled by a closed screen.
        headView.unregisterObserver();
        presenter.detachView();
    }
}
