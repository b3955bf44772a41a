/*
 * Shows a paged list of recommended books for the tag named in the launching intent, loaded
 * through BookListPresenter and answered through the BookListContract callbacks. loadData is the
 * shared entry for requests: it checks the network, then asks for the page held in page, resetting
 * it to 1 unless refreshing is set. onDataLoaded either replaces or appends to the books list the
 * adapter shows, and advances page only on a non-empty result. The empty view's three layouts
 * switch between loading, net-error and empty states.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.a;
import com.scwang.smartrefresh.layout.d.c;
import com.cyralin.mopnovel.MainActivity;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.constants.GlobalVariable;
import com.cyralin.novel.adapter.BookListCommAdapter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.manager.MainTabManager;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.ui.contract.BookListContract;
import com.cyralin.novel.ui.presenter.BookListPresenter;
import com.cyralin.novel.view.CommonRefreshHeader;
import com.cyralin.novel.view.RecycleViewDivider;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the refresh layout under both interfaces it implements; method a sets refreshing
 * before loading, while a_ clears it.
 */
public class RecommMoreActivity extends BaseActivity implements View.OnClickListener, a,
        c, BookListCommAdapter.OnItemClickListener, BookListContract.BookListCallback {

    private RecyclerViewWithEmptyView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout netErrorLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private TitleBar titleBar;
    private CommonRefreshHeader refreshHeader;

    private BookListPresenter presenter;
    private BookListCommAdapter adapter;
    private List<RecommendBooks> books;
    /**
     * True while a load-more request is in flight. loadData only keeps the current page
     * while it is set, and onDataLoaded only appends while it is set.
     */
    private boolean refreshing; // 是否正在刷新
    /**
     * Next page to request. Starts at 1 and is incremented by onDataLoaded for each non-empty
     * result, so after pages 1 and 2 arrive it holds 3.
     */
    private int page = 1;
    /**
     * Tag text from the launching log info, used both as the title bar text and as the query sent
     * to loadRecommendBooks; stays null when no log info came with the intent.
     */
    private String title;
    private String traceNum;
    /**
     * Set once a book is opened from the list, after which every onResume reloads page 1; only
     * onDestroy clears it.
     */
    private boolean needReload;
    private ActiveLogInfo logInfo;

    /**
     * logInfo travels as the serializable extra json_log, which initData reads back; the new-task
     * flag lets a context that is not an activity start this screen.
     */
    public static void start(Context context, ActiveLogInfo logInfo) {
        Intent intent = new Intent(context, RecommMoreActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("json_log", logInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomm_more);
        // initViews must run first because initData binds the adapter to recyclerView and loadData
        // may switch the state layouts; initTitleBar follows initData because title is only read
        // there.
        initViews();
        initData();
        initTitleBar();
        reportLogInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            // Clearing refreshing makes loadData ask for page 1 and onDataLoaded replace the list
            // rather than append to it.
            refreshing = false;
            loadData();
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setStyle(4);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        titleBar.showLeftButton(true);
        titleBar.showTitle(true);
        titleBar.showBottomLine(true);
        titleBar.setTitelText(title);
    }

    /**
     * Reached from the empty view's btnToAdd button: opens MainActivity, asks MainTabManager to
     * select tab 18, then closes this screen.
     */
    private void backToMain() {
        startActivity(new Intent(this, MainActivity.class));
        MainTabManager.getInstance().selectTab(18);
        finish();
    }

    private void initViews() {

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The casts choose between the two overloads of a, registering this activity under each
        // listener interface it implements.
        refreshLayout.a((c) this);
        refreshHeader = (CommonRefreshHeader) findViewById(R.id.refreshHeader);
        refreshHeader.setTextTips(R.string.common_refresh_tips);
        refreshLayout.a((a) this);


        recyclerView = (RecyclerViewWithEmptyView) findViewById(R.id.recyclerListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The three state layouts live inside the empty view, and showLoading, showNetError and
        // showEmpty all rely on them being found here.
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            emptyView.findViewById(R.id.btnToAdd).setOnClickListener(this);
            emptyLayout = (LinearLayout) emptyView.findViewById(R.id.layEmpty);
            netErrorLayout = (LinearLayout) emptyView.findViewById(R.id.layNetError);
            loadingLayout = (LinearLayout) emptyView.findViewById(R.id.layLoading);
            showLoading();
        }

        recyclerView.addDivider(new RecycleViewDivider(mContext,
                0, 1, CommonUtils.getColor(R.color.gay_drvier)));
    }

    private void initData() {

        // Without the json_log extra logInfo stays null, so title and traceNum stay null and
        // reportLogInfo sends nothing.
        if (getIntent().hasExtra("json_log")) {
            logInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        if (logInfo != null) {
            title = logInfo.hTag;
            traceNum = logInfo.traceNum;
        }
        // books is handed to the adapter here; onDataLoaded changes this list in place and then
        // calls notifyDataSetChanged.
        books = new ArrayList<>();
        if (presenter == null) {
            presenter = new BookListPresenter(this);
        }
        adapter = new BookListCommAdapter(this, books, GlobalVariable.modeTwo);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        loadData();
    }

    private void showLoading() {
        emptyLayout.setVisibility(View.INVISIBLE);
        netErrorLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showNetError() {
        emptyLayout.setVisibility(View.INVISIBLE);
        netErrorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    private void loadData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.net_error);
            showNetError();
            refreshLayout.m();
            return;
        }
        if (presenter != null) {
            // A fresh load or a pull starts again from page 1. A load-more keeps the page it has.
            if (!refreshing) {
                page = 1;
            }
            // Example: with pages 1 and 2 already loaded page is 3, so a call with refreshing set
            // asks for page 3 and any other call asks for page 1.
            presenter.loadRecommendBooks(page, title);
        }
    }

    /**
     * Sends the incoming log info once for each onCreate.
     */
    private void reportLogInfo() {
        if (logInfo != null) {
            ReportManager.getInstance().sendActiveLog(logInfo);
        }
    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.h refreshlayout) {
        refreshing = true;
        loadData();
    }

    @Override
    public void onItemClick(int position) {
        needReload = true;
        RecommendBooks temp = adapter.getItem(position);
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.hTag = title;
        logInfo.bookid = temp.getBookid();
        logInfo.traceNum = traceNum;
        ReportManager.getInstance().reportClick(logInfo, true);
        BookDetailActivity.startWithJson(this, temp.getBookid(), "", logInfo);
    }

    @Override
    public void a_(com.scwang.smartrefresh.layout.a.h refreshlayout) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network the refresh ends after 1000, counted as the layout's own delay
            // unit, and no request is sent.
            refreshlayout.h(1000);
            ToastUtils.showToast(R.string.net_error);
            return;
        }
        // A pull refresh starts again from page 1 and replaces the list.
        refreshing = false;
        loadData();
    }

    @Override
    public void onDataLoaded(List<RecommendBooks> books) {
        // A fresh load or a refresh replaces the list. A load-more keeps the list and stops the
        // layout's spinner.
        if (!refreshing) {
            this.books.clear();
        } else {
            refreshLayout.m();
        }
        // Example: with page 2 and refreshing set, a 20-book result is appended and page becomes
        // 3; an empty result leaves page at 2, so the same page is asked for again next time.
        if (this.books == null) {
            this.books = new ArrayList<>();
        }
        if (!CommonUtils.isEmpty(books)) {
            page++;
            this.books.addAll(books);
        }
        // Cleared after each result, so the next load that does not set it starts again at page 1.
        refreshing = false;
        showEmpty();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError() {
        if (refreshLayout != null) {
            refreshLayout.l();
            refreshLayout.m();
            // When books are already listed, a toast shows. Otherwise the net-error state shows.
            if (books.size() != 0) {
                ToastUtils.showToast(CommonUtils.getString(R.string.net_error));
            } else {
                showNetError();
            }
        }
    }

    @Override
    public void onLoadEmpty() {
        if (refreshLayout != null) {
            refreshLayout.l();
            refreshLayout.m();
            showEmpty();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnToAdd) {
            backToMain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // needReload is cleared and the presenter detached as the activity goes away.
        needReload = false;
        presenter.detach();
    }
}
