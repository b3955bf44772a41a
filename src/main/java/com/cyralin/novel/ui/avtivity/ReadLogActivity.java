/*
 * Shows the user's reading record as a paged list, which a RecommendPresenter loads and hands back
 * through onBooksLoaded, onLoadFailed and onLoadFinished. Pull-to-refresh, the Observer update and
 * onResume after a book was opened all restart at page 1 and replace the list. Load-more keeps the
 * page index, and onBooksLoaded advances it after each non-empty page. The isRefreshing flag
 * carries the kind of load from loadBooks to onBooksLoaded. A manage mode held in isEditMode shows
 * checkboxes and lets items be selected. After a confirm dialog, a task passes the joined ids to
 * the presenter and removes those items from the shared books list.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.a;
import com.scwang.smartrefresh.layout.d.c;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.mvp.view.ReadLogView;
import com.cyralin.novel.adapter.BookReadLogAdapter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.presenter.RecommendPresenter;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.CommonDialog;
import com.cyralin.novel.view.CommonRefreshHeader;
import com.cyralin.novel.view.RecycleViewDivider;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novellibrary.util.ColorUtils;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 阅读记录
 */
public class ReadLogActivity extends BaseActivity implements View.OnClickListener, a, c,
        ReadLogView, BookReadLogAdapter.OnItemClickListener, Observer {

    private SmartRefreshLayout refreshLayout;
    private RecyclerViewWithEmptyView recyclerView;
    private CommonRefreshHeader refreshHeader;

    private RecommendPresenter presenter;

    /**
     * The adapter is built over this same list instance in initData, so every change to it has to
     * be followed by a notify call on the adapter.
     */
    private List<RecommendBooks> books; //数据源
    private BookReadLogAdapter adapter;
    private boolean isEditMode;//是否进入管理模式
    private TextView leftTextBtn;
    private TextView rightTextBtn;
    private ImageView leftImgBtn;
    //删除弹出窗
    private CommonDialog deleteDialog;
    private LinearLayout emptyLayout; //空页面
    private LinearLayout netErrorLayout; //网络异常页面
    private LinearLayout loadingLayout; //网络加载页面
    /**
     * Set when a book is opened from the list, so each later onResume reloads page 1; it is
     * cleared only in onDestroy.
     */
    private boolean needReload; //是否需要从新加载数据
    /**
     * True only while a load-more is running; onBooksLoaded resets it so the next load counts as a
     * normal one unless a caller sets it again.
     */
    private boolean isRefreshing;
    /**
     * Next page to request. Example: a normal load asks for 1; a non-empty result moves it to 2,
     * and the next load-more asks for 2.
     */
    private int pageIndex = 1; //分页id
    private ActiveLogInfo logInfo;

    /**
     * The "json_log" extra is read back in initData and reported once from onCreate.
     */
    public static void start(Context context, ActiveLogInfo logInfo) {
        context.startActivity(new Intent(context, ReadLogActivity.class)
                .putExtra("json_log", logInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_log);
        // initViews reaches initData, which reads logInfo from the intent, so it must run before
        // reportLogInfo; in the other order logInfo would still be null and nothing would be
        // reported.
        initViews();
        reportLogInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // False on the first resume, because onCreate has already started a load through initData,
        // so the list is not requested twice.
        if (needReload) {
            isRefreshing = false;
            loadBooks();
        }
    }

    /**
     * Load-more callback from the refresh layout: isRefreshing makes loadBooks keep the current
     * page index and makes onBooksLoaded keep the existing list.
     */
    @Override
    public void a(h refreshlayout) {
        isRefreshing = true;
        loadBooks();
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The casts choose which overload of a receives the activity, so it is registered under
        // both listener interfaces it implements.
        refreshLayout.a((c) this);
        refreshHeader = (CommonRefreshHeader) findViewById(R.id.refreshHeader);
        refreshHeader.setTextTips(R.string.common_refresh_tips);
        refreshLayout.a((a) this);
        recyclerView = (RecyclerViewWithEmptyView) findViewById(R.id.recyclerListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        leftTextBtn = (TextView) findViewById(R.id.tv_readlog_top_leftBtn);
        leftTextBtn.setOnClickListener(this);
        leftImgBtn = (ImageView) findViewById(R.id.img_readlog_top_leftBtn);
        leftImgBtn.setOnClickListener(this);
        rightTextBtn = (TextView) findViewById(R.id.tv_readlog_top_rightBtn);
        rightTextBtn.setOnClickListener(this);

        // The three state layouts are looked up only when an empty view exists, but showLoading,
        // showNetError and showEmpty use them without checks, so they rely on it being present.
        View emptyView = recyclerView.getEmptyView();
        if (emptyView != null) {
            View btnToAdd = emptyView.findViewById(R.id.btnToAdd);
            btnToAdd.setOnClickListener(this);
            emptyLayout = (LinearLayout) emptyView.findViewById(R.id.layEmpty);
            netErrorLayout = (LinearLayout) emptyView.findViewById(R.id.layNetError);
            loadingLayout = (LinearLayout) emptyView.findViewById(R.id.layLoading);
            showLoading();
        }
        recyclerView.addDivider(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 1,
                CommonUtils.getColor(R.color.gay_drvier)));
        initData();
    }

    private void initData() {
        if (getIntent().hasExtra("json_log")) {
            logInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        }
        books = new ArrayList<>();
        if (presenter == null) {
            presenter = new RecommendPresenter(this);
        }
        adapter = new BookReadLogAdapter(this, books);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The first load runs here with isRefreshing false, so it requests page 1.
        loadBooks();
    }

    /**
     * Each of these three helpers makes exactly one of the empty, net-error and loading layouts
     * visible and hides the other two.
     */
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

    /**
     * Without a network the error page is shown, a load-more stops and the page index is not
     * touched; otherwise a normal load starts again from page 1.
     */
    private void loadBooks() {
        if (!NetworkUtils.isNetworkAvailable(ReadLogActivity.this)) {
            ToastUtils.showToast(R.string.net_error);
            showNetError();
            refreshLayout.m();
            return;
        }

        if (presenter != null) {
            // Only a normal load resets the page; a load-more asks for the pageIndex that the last
            // non-empty result left behind.
            if (!isRefreshing) {
                pageIndex = 1;
            }
            presenter.loadRecommendBooks(pageIndex);
        }
    }

    private void reportLogInfo() {
        if (logInfo != null) {
            ReportManager.getInstance().sendActiveLog(logInfo);
        }
    }

    @Override
    public void onItemClick(int position) {
        // In edit mode a tap flips the item's selection and then scans the whole list, so the
        // delete button is highlighted while at least one item is selected.
        if (isEditMode) {
            boolean isSeleted = adapter.getItem(position).isSeleted;
            adapter.getItem(position).isSeleted = !isSeleted;
            adapter.notifyItemChanged(position);
            boolean flage = false;
            for (RecommendBooks book : books) {
                if (book.isSeleted) {
                    flage = true;
                    break;
                }
            }
            updateManageButton(flage);
        } else {
            // Makes onResume reload the list when the user comes back from the reader.
            needReload = true;
            RecommendBooks book = adapter.getItem(position);

            //记录动作行为日志上报
            ActiveLogInfo logInfo = new ActiveLogInfo();
            // The chapter key is overwritten with the end key before it is logged as sectionid and
            // used for the download check below.
            book.setChapterkey(adapter.getItem(position).getEndkey());
            logInfo.isoutlink = "0";//表示内链
            logInfo.urlto = "neiye";//内页
            logInfo.urlfrom = "ydjl";//源链接来源,这里是阅读记录
            logInfo.bookid = book.getBookid();//返回图书id
            logInfo.sectionid = book.getChapterkey() + "";//返回当前章节id
            // The stored state of that chapter, as ReadPreferences reports it, decides which of
            // the two ReadActivity.start overloads is used.
            if (ReadPreferences.getInstance().isChapterDownloaded(book.getBookid(), book.getChapterkey())) {
                ReadActivity.start(ReadLogActivity.this, book, false, logInfo);
            } else {
                ReadActivity.start(ReadLogActivity.this, book, logInfo);
            }
        }
    }


    /**
     * Observer callback: it reloads from page 1 as a normal load, so onBooksLoaded replaces the
     * list with the fresh first page.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (!NetworkUtils.isNetworkAvailable(ReadLogActivity.this)) {
            ToastUtils.showToast(R.string.net_error);
            return;
        }
        isRefreshing = false;
        loadBooks();

    }

    @Override
    public void a_(h refreshlayout) {
        // A pull refresh is not allowed in edit mode; the call to h(1000) just ends its
        // animation. Otherwise it starts again from page 1 and replaces the list.
        if (isEditMode) {
            refreshlayout.h(1000);
        } else {
            if (!NetworkUtils.isNetworkAvailable(ReadLogActivity.this)) {
                refreshlayout.h(1000);
                ToastUtils.showToast(R.string.net_error);
                return;
            }
            isRefreshing = false;
            loadBooks();
        }
    }

    @Override
    public void onBooksLoaded(List<RecommendBooks> result) {
        // A normal load replaces the list, while a load-more appends to it. Example: page 1
        // returns 20 items, giving 20 items and pageIndex 2; a load-more returns 20 more, giving
        // 40 items and pageIndex 3; an empty page leaves both unchanged.
        if (!isRefreshing) {
            books.clear();
        } else {
            refreshLayout.m();
        }
        if (books == null) {
            books = new ArrayList<>();
        }
        if ((!CommonUtils.isEmpty(result))) {
            pageIndex = pageIndex + 1;
            books.addAll(result);
        }
        isRefreshing = false;
        // This sets only which state the empty view shows once it is visible; the loading state is
        // left behind.
        showEmpty();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onLoadFailed() {

        // The null check keeps this callback from touching views when initViews has not assigned
        // the refresh layout.
        if (refreshLayout != null) {
            refreshLayout.l();
            refreshLayout.m();
            // When books are already listed, a toast shows. Otherwise the net-error state shows.
            if ((books.size() != 0)) {
                ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error));
            } else {
                showNetError();
            }
            dismissDialog();
        }
    }

    @Override
    public void onLoadFinished() {

        if (refreshLayout != null) {
            refreshLayout.l();
            refreshLayout.m();
            showEmpty();
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add button closes this screen and then posts a code through MessageHub and reports
        // an event.
        if (id == R.id.btnToAdd) {
            finish();
            MessageHub.getInstance().postCode(18);
            ReportManager.getInstance().reportEvent("32");
        } else if (id == R.id.tv_readlog_top_leftBtn) {
            // isEditMode must be false before exitEditMode, because refreshEditViews reads it to
            // pick the button texts and refresh settings.
            isEditMode = false;
            exitEditMode();
            ReportManager.getInstance().reportEvent("220");
        } else if (id == R.id.tv_readlog_top_rightBtn) {
            onManageClick();
        } else if (id == R.id.img_readlog_top_leftBtn) {
            finish();
        }
    }

    /**
     * One button serves three roles: with an empty list it shows a toast; outside edit mode it
     * enters edit mode; in edit mode it deletes the selection, which needs a network.
     */
    private void onManageClick() {
        if (books.size() == 0) {
            ToastUtils.showCenterToast(CommonUtils.getString(R.string.book_empty_to_add));
        } else if (!isEditMode) { //非编辑模式点管理进入编辑模式
            ReportManager.getInstance().reportEvent("218");
            isEditMode = true;
            enterEditMode();
        } else { // 编辑模式点删除进行删除
            ReportManager.getInstance().reportEvent("219");
            if (!NetworkUtils.isNetworkAvailable(ReadLogActivity.this)) {
                ToastUtils.showToast(R.string.net_error);
                return;
            }
            deleteSelected();
        }
    }

    //进入编辑模式
    private void enterEditMode() {
        for (RecommendBooks bean : books) {
            bean.showCheckBox = true;
        }
        adapter.notifyDataSetChanged();
        refreshEditViews();
    }

    //刷新编辑样式
    private void refreshEditViews() {
        // Both refresh-layout settings follow the inverse of edit mode and are passed false while
        // editing.
        refreshLayout.b(!isEditMode);
        refreshLayout.a(!isEditMode);
        rightTextBtn.setText(isEditMode ? "删除" : "管理");
        leftTextBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        leftImgBtn.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        // Right after a mode change no item counts as selected, so the button starts in its plain
        // color.
        updateManageButton(false);
    }

    public void updateManageButton(boolean canDelete) {
        // The highlight needs both edit mode and a selection, so a stale true passed outside edit
        // mode still gives the plain color.
        if (canDelete && isEditMode) {
            rightTextBtn.setTextColor(ColorUtils.getColor(R.color.nove_comm_blue));
        } else {
            rightTextBtn.setTextColor(ColorUtils.getColor(R.color.text_color5));
        }
    }

    //退出编辑模式
    public void exitEditMode() {
        // Returns early when initData has not yet built the adapter.
        if (adapter == null) return;
        // Clearing both flags means the next entry into edit mode starts with nothing selected.
        for (RecommendBooks bean : books) {
            bean.showCheckBox = false;
            bean.isSeleted = false;
        }
        adapter.notifyDataSetChanged();
        leftTextBtn.setVisibility(View.GONE);
        leftImgBtn.setVisibility(View.VISIBLE);
        refreshEditViews();
    }

    //删除选中的列表项
    public void deleteSelected() {

        final List<RecommendBooks> selected = new ArrayList<>();
        for (RecommendBooks bean : books) {
            if (bean.isSeleted) {
                selected.add(bean);
            }
        }
        // With no selection a toast is shown instead of the dialog, so showDeleteDialog always
        // receives at least one book.
        if (selected.isEmpty()) {
            ToastUtils.showCenterToast(CommonUtils.getString(R.string.has_not_selected_delete_book));
            return;
        }
        showDeleteDialog(selected);
    }


    private void showDeleteDialog(final List<RecommendBooks> selected) {

        // The dialog is built once and reused, but its listener is replaced on each call so that
        // the confirm button acts on the current selection.
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(this).builder();
            deleteDialog.setTitle(mContext.getString(R.string.remove_selected_book));
            deleteDialog.setSubTitle("");
            deleteDialog.setRightText(mContext.getString(R.string.confirm));
            deleteDialog.setLeftText(mContext.getString(R.string.cancel));
            deleteDialog.setupViews();
        }
        deleteDialog.setDialogClickListener(new CommonDialog.DialogClickListener() {
            @Override
            public void onDialogClickListener(int whichButton) {
                if (whichButton == R.id.text_left) {//取消
                    deleteDialog.dismiss();
                } else if (whichButton == R.id.text_right) {//确定
                    // Cleared before the task starts; exitEditMode, which runs in removeBooks,
                    // then restores the normal buttons from this value.
                    isEditMode = false;
                    deleteDialog.dismiss();
                    showDialog();
                    // convert is applied to the selected list and its return value goes to
                    // onResult, so the same books passed to the presenter are the ones removed
                    // locally.
                    AsyncUtils.runAsync(selected, new AsyncUtils.Callback2() {

                        //拼接选中书籍的id并删除阅读记录
                        public List<RecommendBooks> deleteBooks(List<RecommendBooks> data) {
                            // Ids are joined with a trailing comma that is then cut off. Example:
                            // ids 12 and 34 give "12,34," and then "12,34". The list is never
                            // empty here, so the cut cannot go below zero.
                            String bookIds = "";
                            for (RecommendBooks book : selected) {
                                bookIds += book.getBookid() + ",";
                            }
                            bookIds = bookIds.substring(0, bookIds.length() - 1);
                            presenter.deleteReadingRecords(bookIds);
                            return data;
                        }

                        @Override
                        public Object convert(Object data) {
                            return deleteBooks((List<RecommendBooks>) data);
                        }

                        @Override
                        public void onResult(Object result) {
                            removeBooks((List<RecommendBooks>) result);
                        }

                        public void removeBooks(List<RecommendBooks> deletedBooks) {
                            // Skips the removal when recyclerView is null.
                            if (recyclerView == null) return;
                            for (RecommendBooks bean : deletedBooks) {
                                // remove uses equals, so each selected object leaves the list
                                // once.
                                books.remove(bean);
                            }
                            // Closes the progress dialog opened by showDialog in the confirm
                            // branch.
                            hideDialog();
                            showEmpty(); //显示缺省页面
                            exitEditMode();
                        }

                    });
                }
            }
        });

        deleteDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != deleteDialog) {
            deleteDialog.destroy();
        }
        dismissDialog();
        needReload = false;
        // presenter is always set, because initData creates it during onCreate.
        presenter.detachView();
    }

}
