/*
 * Lists the books of one tag in pages, with three tabs that choose the sort order sent to
 * BookListPresenter.loadTagBooks. The tag text from the launching intent serves as both title and
 * query, and sortOrder holds the active tab's flag, passed on every loadData call. Paging follows
 * the refreshing flag: loadData restarts at page 1 unless it is set, and onDataLoaded either
 * replaces or appends to the books list the adapter shows, advancing page on each non-empty
 * result. switchSort restyles the tabs, empties the list and calls the presenter for page 1 itself
 * rather than through loadData. The empty view's layouts switch between loading, net-error and
 * empty states.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.cyralin.novel.view.recyclerview.LinearLayoutWrapManager;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the refresh layout under both interfaces it implements; method a requests the
 * current page and appends, while a_ restarts at page 1.
 */
public class TagBookActivity extends BaseActivity implements View.OnClickListener, a,
        c, BookListCommAdapter.OnItemClickListener, BookListContract.BookListCallback {

    private RecyclerViewWithEmptyView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout netErrorLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private TitleBar titleBar;
    private CommonRefreshHeader refreshHeader;

    /**
     * Sort tabs; the selected one gets the selected shape and white text, and the others the
     * normal shape and hint_text_color2, as set in initData and switchSort.
     */
    private TextView popularityTab;
    private TextView overTab;
    private TextView newTab;

    private BookListPresenter presenter;
    private BookListCommAdapter adapter;
    private List<RecommendBooks> books;
    /**
     * Set only by a; while it is true loadData keeps page and onDataLoaded appends. a_, onResume
     * and onDataLoaded clear it.
     */
    private boolean refreshing; // 是否正在刷新
    /**
     * Next page to request; after pages 1 and 2 arrive it holds 3. switchSort and loadData put it
     * back to 1.
     */
    private int page = 1;
    /**
     * Flag of the active sort tab, one of flagTwo, flagThirtyTwo or flagEight as onClick sets it;
     * it starts at flagTwo, matching the popularity tab that initData highlights.
     */
    private int sortOrder = GlobalVariable.flagTwo;
    private String title;
    /**
     * Set when a book is opened, so every later onResume reloads page 1 in the current sort; only
     * onDestroy clears it.
     */
    private boolean needReload;
    private ActiveLogInfo logInfo;

    /**
     * logInfo travels as the serializable extra json_log, which initData reads back; the new-task
     * flag lets a context that is not an activity start this screen.
     */
    public static void start(Context context, ActiveLogInfo logInfo) {
        Intent intent = new Intent(context, TagBookActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("json_log", logInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_book);
        // initViews must run first because initData styles the tabs and binds the adapter;
        // initTitleBar follows initData because title is only read there.
        initViews();
        initData();
        initTitleBar();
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
        // The right button shows the book_market string in text_blue_color; tapping it reports
        // event 533 and then leaves through backToMain.
        titleBar.showRightButton(true);
        titleBar.setTitelText(title);
        titleBar.setRightBtnText(getString(R.string.book_market));
        titleBar.setRightTextColor(R.color.text_blue_color);
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {

            @Override
            public void onRightBtnClick() {
                ReportManager.getInstance().reportEvent("533");
                backToMain();
            }
        });
    }

    /**
     * Opens MainActivity, asks MainTabManager to select tab 18 and closes this screen; reached
     * from the title bar's right button and from the empty view's btnToAdd.
     */
    private void backToMain() {
        startActivity(new Intent(this, MainActivity.class));
        MainTabManager.getInstance().selectTab(18);
        finish();
    }

    private void initViews() {

        popularityTab = (TextView) findViewById(R.id.tvOrderPopularity);
        overTab = (TextView) findViewById(R.id.tvOrderOver);
        newTab = (TextView) findViewById(R.id.tvOrderNew);

        // All three tabs go through onClick, which ignores a tap on the tab already selected.
        popularityTab.setOnClickListener(this);
        overTab.setOnClickListener(this);
        newTab.setOnClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.a((c) this);
        refreshHeader = (CommonRefreshHeader) findViewById(R.id.refreshHeader);
        refreshHeader.setTextTips(R.string.common_refresh_tips);
        refreshLayout.a((a) this);

        recyclerView = (RecyclerViewWithEmptyView) findViewById(R.id.recyclerListView);

        recyclerView.setLayoutManager(new LinearLayoutWrapManager(this));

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
        // Only hTag is taken from the log info here; without the json_log extra title stays null
        // and is sent as the query as it is.
        if (getIntent().hasExtra("json_log")) {
            logInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        if (logInfo != null) {
            title = logInfo.hTag;
        }
        // books is handed to the adapter here; onDataLoaded and switchSort change this list in
        // place and then call notifyDataSetChanged.
        books = new ArrayList<>();
        if (presenter == null) {
            presenter = new BookListPresenter(this);
        }
        adapter = new BookListCommAdapter(this, books, GlobalVariable.modeThree);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The popularity tab is highlighted and sortOrder set to flagTwo before the first load, so
        // the tab styling and the requested order agree.
        popularityTab.setBackgroundResource(R.drawable.shape_catagory_textview_selected);
        popularityTab.setTextColor(CommonUtils.getColor(R.color.white));
        sortOrder = GlobalVariable.flagTwo;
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
        // Without a network nothing is requested: a toast and the net-error layout show, and
        // refreshLayout.m is called before returning.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.net_error);
            showNetError();
            refreshLayout.m();
            return;
        }
        if (presenter != null) {
            // Only a load-more keeps the current page. Every other call, a pull too, restarts at
            // page 1.
            if (!refreshing) {
                page = 1;
            }
            // sortOrder goes with each request, so paging and reloads keep the chosen tab; the
            // last argument is always an empty string here. Example: page 3 with refreshing set
            // asks for page 3 in that order, and any other call asks for page 1.
            presenter.loadTagBooks(page, title, sortOrder, "");
        }
    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.h refreshlayout) {
        refreshing = true;
        loadData();
    }

    @Override
    public void onItemClick(int position) {
        // Opens the book's detail screen with a new ActiveLogInfo whose fields are left unset, and
        // reports no click; needReload makes the next onResume reload page 1.
        needReload = true;
        RecommendBooks temp = adapter.getItem(position);
        ActiveLogInfo log = new ActiveLogInfo();
        BookDetailActivity.startWithJson(this, temp.getBookid(), "", log);
    }

    @Override
    public void a_(com.scwang.smartrefresh.layout.a.h refreshlayout) {
        // Without a network the request is skipped and refreshlayout.h is called with 1000 before
        // the toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network the refresh spinner is finished after 1000, counted as the
            // layout's own delay unit, and nothing is sent.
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
        // The list is cleared on a fresh load or refresh. On load-more the new page is appended
        // and the spinner is stopped.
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
            // page is still 1 only when no non-empty result has arrived since the last reset, so
            // the list is emptied and the empty layout shown; after pages 1 and 2 page is 3, and a
            // failed request keeps the loaded books.
            if (page == 1) {
                books.clear();
                showEmpty();
                adapter.notifyDataSetChanged();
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

    /**
     * Each tab compares sort with its own flag, so the tab whose flag equals sort is styled as
     * selected and the others as normal.
     */
    private void switchSort(int sort) {
        popularityTab.setBackgroundResource(sort == GlobalVariable.flagTwo ?
                R.drawable.shape_catagory_textview_selected : R.drawable.shape_catagory_textview_normal);
        popularityTab.setTextColor(sort == GlobalVariable.flagTwo ?
                CommonUtils.getColor(R.color.white) : CommonUtils.getColor(R.color.hint_text_color2));
        overTab.setBackgroundResource(sort == GlobalVariable.flagThirtyTwo ? R.drawable.shape_catagory_textview_selected
                : R.drawable.shape_catagory_textview_normal);
        overTab.setTextColor(sort == GlobalVariable.flagThirtyTwo ?
                CommonUtils.getColor(R.color.white) : CommonUtils.getColor(R.color.hint_text_color2));
        newTab.setBackgroundResource(sort == GlobalVariable.flagEight ? R.drawable.shape_catagory_textview_selected
                : R.drawable.shape_catagory_textview_normal);
        newTab.setTextColor(sort == GlobalVariable.flagEight ?
                CommonUtils.getColor(R.color.white) : CommonUtils.getColor(R.color.hint_text_color2));
        // The list is emptied and the loading layout shown before page 1 is requested in the new
        // order; refreshing is left as it was, and no network check is made here.
        page = 1;
        books.clear();
        showLoading();
        adapter.notifyDataSetChanged();
        presenter.loadTagBooks(page, title, sort, "");
    }

    @Override
    public void onClick(View v) {
        // A tab click only acts when it picks a different order: sortOrder is updated before
        // switchSort so later loadData calls keep the new order, then an event id is reported.
        switch (v.getId()) {
            case R.id.btnToAdd:
                backToMain();
                break;
            case R.id.tvOrderPopularity:
                if (sortOrder != GlobalVariable.flagTwo) {
                    sortOrder = GlobalVariable.flagTwo;
                    switchSort(sortOrder);
                    ReportManager.getInstance().reportEvent("530");
                }
                break;
            case R.id.tvOrderOver:
                if (sortOrder != GlobalVariable.flagThirtyTwo) {
                    sortOrder = GlobalVariable.flagThirtyTwo;
                    switchSort(sortOrder);
                    ReportManager.getInstance().reportEvent("531");
                }
                break;
            case R.id.tvOrderNew:
                if (sortOrder != GlobalVariable.flagEight) {
                    sortOrder = GlobalVariable.flagEight;
                    switchSort(sortOrder);
                    ReportManager.getInstance().reportEvent("532");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // needReload is cleared and the presenter detached as the activity goes away.
        super.onDestroy();
        needReload = false;
        presenter.detach();
    }
}
