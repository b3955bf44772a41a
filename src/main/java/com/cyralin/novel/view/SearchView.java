/*
 * Hosts a search screen that switches between three areas: the history and hot-search scroll area,
 * a suggestion dropdown list and a paged result list. Typed text goes to searchSuggest, and a
 * chosen keyword goes to setSearchKeyword followed by search; both hand the work to a
 * SearchPresenter. The presenter answers through the show* callbacks, which refill the shared
 * lists behind each adapter and decide which area is visible. Search history lives in
 * ChapterCache: saveSearchHistory writes it and refreshHistory copies it into historyWords for
 * display. Taps on a result, suggestion or hot word open BookDetailActivity with an ActiveLogInfo
 * recording where the tap came from.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.header.a_2;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.a;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.common.BookSearchContract;
import com.cyralin.novel.adapter.DropdownAdapter;
import com.cyralin.novel.adapter.HostSearchAdapter;
import com.cyralin.novel.adapter.SearchBookAdapter;
import com.cyralin.novel.adapter.SearchHistoryAdapter;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.BookHotSearchBean;
import com.cyralin.novel.data.ChapterCache;
import com.cyralin.novel.stat.EnterShowLogBean;
import com.cyralin.novel.stat.LogUploader;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.presenter.SearchPresenter;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novel.view.recyclerview.RecyclerViewWithEmptyView;
import com.cyralin.novel.view.recyclerview.swipe.ObservableScrollView;
import com.cyralin.novel.view.recyclerview.swipe.OtherGridView;
import com.cyralin.novel.view.recyclerview.swipe.OtherListView;
import com.cyralin.novel.view.recyclerview.swipe.ScrollViewListener;
import com.cyralin.novellibrary.utils.net.NetworkUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click handler for the clear-history button and the empty view, the item handler for
 * the suggestion list and the result adapter, and the presenter's result view, so the callbacks
 * below are entered from several sources.
 */
public class SearchView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, a, BookSearchContract.SearchResultView,
        SearchBookAdapter.OnItemClickListener {
    private LinearLayout hotSearchLayout;
    private RecyclerViewWithEmptyView recyclerView;
    private DropdownAdapter suggestAdapter;
    private SearchBookAdapter bookAdapter;
    private SearchHistoryAdapter historyAdapter;
    private HostSearchAdapter hotSearchAdapter;
    /**
     * Backing lists shared with bookAdapter and suggestAdapter; after initAdapters they are
     * cleared and refilled in place rather than replaced, so each notifyDataSetChanged call shows
     * the new contents.
     */
    private List<BookDetailBean> books, suggestions;
    /**
     * Display copy of the cached history; refreshHistory rebuilds it from ChapterCache each time,
     * and history row clicks index into it by position.
     */
    private List<String> historyWords;
    /**
     * Starts as an empty list in initHotSearch and is replaced by the presenter's list in
     * showHotSearch; grid clicks index into it by position.
     */
    private List<BookHotSearchBean> hotSearchWords;

    private View emptyView;
    private View historyLayout;
    private ImageView clearHistoryButton;
    private OtherListView historyListView;

    private SmartRefreshLayout refreshLayout;

    private TextView emptyText;
    private ImageView emptyImage;

    private SearchListener searchListener;
    private SearchPresenter presenter;
    private ObservableScrollView scrollView;

    /**
     * Keyword sent by search(); showRecommend also stamps it onto the first recommended book.
     */
    public String searchKeyword = "";
    /**
     * Last text passed to searchSuggest, handed to the suggestion adapter when suggestions arrive.
     */
    public String suggestKeyword = "";

    private OtherGridView hotSearchGrid;

    public SearchView(Context context) {
        super(context);
        initViews();
    }

    public interface SearchListener {
        void onSearchFinished();
    }

    /**
     * Inflates the layout into this view and binds the child views before initAdapters runs, since
     * initAdapters and refreshHistory use historyListView, suggestListView, emptyView and
     * scrollView.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_novel_search, this, true);
        recyclerView = (RecyclerViewWithEmptyView) findViewById(R.id.search_recyclerListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        historyLayout = findViewById(R.id.rl_history);

        clearHistoryButton = (ImageView) findViewById(R.id.clear_history);
        clearHistoryButton.setOnClickListener(this);

        historyListView = (OtherListView) findViewById(R.id.layout_history);
        suggestListView = (OtherListView) findViewById(R.id.layout_edit_search);

        suggestListView.setOnItemClickListener(this);
        emptyView = findViewById(R.id.rl_empty_view);
        emptyView.setOnClickListener(this);
        emptyImage = (ImageView) findViewById(R.id.ivEmptyView);

        emptyImage.setImageResource(R.drawable.no_data_icon);
        emptyText = (TextView) findViewById(R.id.tvEmptyView);
        hotSearchLayout = (LinearLayout) findViewById(R.id.layout_hotSearchGridView);
        hotSearchGrid = (OtherGridView) findViewById(R.id.hotSearchGridView);

        scrollView = (ObservableScrollView) findViewById(R.id.scrollview_content);
        // Any scroll of the history and hot-search area hides the soft keyboard.
        scrollView.setScrollViewListener(scrollListener);
        initAdapters();
    }

    /**
     * Creates the presenter only once, but builds fresh lists, fresh adapters and a new divider
     * decoration on every call, then loads history and requests hot search words.
     */
    public void initAdapters() {
        if (presenter == null) {
            presenter = new SearchPresenter(this);
        }

        books = new ArrayList<>();
        bookAdapter = new SearchBookAdapter(books, getContext());
        bookAdapter.setOnItemClickListener(this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.b(false);
        a_2 header = new a_2(getContext());

        refreshLayout.a(header);
        refreshLayout.a(this);

        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(),
                LinearLayoutManager.HORIZONTAL,
                1,
                CommonUtils.getColor(R.color.gay_drvier)));
        recyclerView.setAdapter(bookAdapter);

        historyWords = new ArrayList<>();
        historyAdapter = new SearchHistoryAdapter(getContext(), historyWords);

        historyListView.setAdapter(historyAdapter);
        // A tap on a history row starts a fresh first-page search for that word.
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = historyWords.get(position);
                setSearchKeyword(keyword);
                search(false);
            }
        });
        suggestions = new ArrayList<>();
        suggestAdapter = new DropdownAdapter(getContext(), suggestions);

        suggestListView.setAdapter(suggestAdapter);

        // refreshHistory runs before initHotSearch, so its empty-view choice is made before any
        // hot words arrive; showHotSearch hides the empty view again once words come in.
        refreshHistory();
        initHotSearch();
    }

    /**
     * Asks the presenter for hot words, which come back through showHotSearch, and wires grid taps
     * to the detail screen.
     */
    private void initHotSearch() {
        hotSearchWords = new ArrayList<>();

        presenter.loadHotSearch();


        hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The guard keeps a tap from indexing into the list before the presenter has
                // delivered any words.
                if (!CommonUtils.isEmpty(hotSearchWords)) {
                    ActiveLogInfo activeLog = new ActiveLogInfo();
                    String bookid = hotSearchWords.get(position).getBookId();
                    String bookName = hotSearchWords.get(position).getBookName();
                    BookDetailBean bookDetailBean = new BookDetailBean();

                    // The tapped book name moves to the front of the history before the detail
                    // screen opens.
                    saveSearchHistory(bookName);
                    bookDetailBean.setBookname(bookName);
                    bookDetailBean.setBookid(bookid);
                    activeLog.bookid = bookid;
                    activeLog.isoutlink = "0";
                    activeLog.urlto = "xiangqing";
                    // 搜索
                    activeLog.urlfrom = "remensousuo";
                    activeLog.level1 = "remensousuo";
                    // Positions are zero-based, so level2 carries a one-based rank: the third cell
                    // sends "3".
                    activeLog.level2 = (position + 1) + "";

                    ReportManager.getInstance().reportEvent("132");

                    BookDetailActivity.startWithDetail(getContext(), bookid, bookDetailBean, activeLog);
                }
            }
        });

    }

    public void setMsLearchListener(SearchListener l) {
        searchListener = l;
    }

    /**
     * Moves bookName to the front of the cached history, drops earlier copies and keeps at most
     * ten entries. For example, a cached [A, B, C] saved with B becomes [A, C] after the loop and
     * [B, A, C] after the insert; with no cache the list is just [bookName].
     */
    private void saveSearchHistory(String bookName) {
        List<String> cachedWords = ChapterCache.getInstance()
                .getSearchHistory();
        if (cachedWords == null) {
            cachedWords = new ArrayList<>();
            cachedWords.add(bookName);
        } else {
            for (Iterator<String> iter = cachedWords.iterator(); iter
                    .hasNext();) {
                String word = iter.next();
                if (TextUtils.equals(bookName, word)) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that list.remove would raise inside this loop.
                    iter.remove();
                }
            }
            cachedWords.add(0, bookName);
        }

        int size = cachedWords.size();
        if (size > 10) {
            int maxStores = 10;
            // Deletes from the tail down to index 10: eleven entries lose only index 10, which
            // leaves the ten most recent.
            for (int i = size - 1; i >= maxStores; i--) {
                cachedWords.remove(i);
            }
        }
        ChapterCache.getInstance().saveSearchHistory(cachedWords);

        // Reloads historyWords so the history on screen matches what was just stored.
        refreshHistory();
    }

    /**
     * Copies the cached history into historyWords and disables the clear button when there is
     * none. With history, the history block and scroll area show and the empty view hides. Without
     * history, the history block hides and the empty view shows only if there are also no hot
     * search words.
     */
    private void refreshHistory() {
        List<String> cachedWords = ChapterCache.getInstance()
                .getSearchHistory();
        historyWords.clear();
        if (cachedWords != null && cachedWords.size() > 0) {
            clearHistoryButton.setEnabled(true);
            historyWords.addAll(cachedWords);
        } else {
            clearHistoryButton.setEnabled(false);
        }

        if (!CommonUtils.isEmpty(historyWords)) {
            emptyView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
            emptyView.setVisibility(CommonUtils.isEmpty(hotSearchWords) ? View.VISIBLE : View.GONE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clear_history) {
            // Storing null clears the cache; refreshHistory then reads the null back and treats it
            // as an empty history.
            ChapterCache.getInstance().saveSearchHistory(null);
            refreshHistory();
            ReportManager.getInstance().reportEvent("78");
        }
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }


    /**
     * Starts a keyword search with searchKeyword. With no network it only shows a toast, and on a
     * load-more call it also calls refreshLayout.m(), as the other end-of-request paths do. A
     * first-page search hides the old result list until showSearchResult shows it again; results,
     * empty states and errors arrive through the presenter callbacks.
     */
    public void search(boolean isloadMore) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showCenterToast("网络异常，请检查网络");
            if (isloadMore) {
                refreshLayout.m();
            }
            return;
        }
        saveSearchHistory(searchKeyword);
        if (!isloadMore){
            saveSearchHistory(searchKeyword);
            recyclerView.setVisibility(View.GONE);
        }
        scrollView.setVisibility(View.GONE);
        suggestListView.setVisibility(View.GONE);

        presenter.search(searchKeyword,isloadMore);
        // The keyboard is hidden once the request has been sent.
        hideKeyboard();

    }

    /**
     * An empty keyword returns the screen to the history view: suggestions are cleared, the result
     * list hides, and the scroll area and history show again. Any other keyword asks the presenter
     * for suggestions, which arrive in showSuggestions.
     */
    public void searchSuggest(String keyword) {
        suggestKeyword =keyword;
        if (!CommonUtils.isEmpty(keyword)) {
            presenter.searchSuggest(keyword);

        } else {
            suggestions.clear();
            suggestAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            refreshHistory();
        }

    }

    @Override
    public void showSearchResult(List<BookDetailBean> list, boolean loadmore) {
        if (!loadmore && CommonUtils.isEmpty(list)) {
            books.clear();
            emptyView.setVisibility(View.VISIBLE);
            bookAdapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            suggestListView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (loadmore) {
                books.addAll(list);
            }else {
                books.clear();
                books.addAll(list);
            }
            bookAdapter.notifyDataSetChanged();
            refreshLayout.b(false);
        }
    }

    /**
     * 热门搜索上报
     *
     * @param list
     */
    private void reportHotSearch(List<BookHotSearchBean> list) {
        // Logs one EnterShowLogBean for each hot word received, each with the same batch and point
        // ids and its own book id.
        for (BookHotSearchBean bean : list) {
            EnterShowLogBean logBean = new EnterShowLogBean();
            logBean.setBookId(bean.getBookId());
            logBean.setBatchIdx("rmss");
            logBean.setPointId("10029");
            LogUploader.getInstance().logBean(logBean);
        }

    }

    @Override
    public void showSuggestions(List<BookDetailBean> list) {
        if (!CommonUtils.isEmpty(suggestions)) {
            suggestions.clear();
        }
        if (CommonUtils.isEmpty(list)) {
            suggestListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            suggestListView.setVisibility(View.VISIBLE);
            suggestions.addAll(list);
            suggestAdapter.setSearchWord(suggestKeyword);
            suggestAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showRecommend(List<BookDetailBean> list) {
        if (CommonUtils.isEmpty(list)) {
            books.clear();
            emptyView.setVisibility(View.VISIBLE);
            bookAdapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            suggestListView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            books.clear();
            list.get(0).setKeyWords(searchKeyword);
            books.addAll(list);
            bookAdapter.notifyDataSetChanged();
            refreshLayout.b(false);
        }
    }

    /**
     * 热门搜索数据展示
     *
     * @param list
     */
    @Override
    public void showHotSearch(List<BookHotSearchBean> list) {
        // Empty answers are ignored, so the grid and empty view keep their state. A non-empty list
        // replaces hotSearchWords, gets a new adapter, hides the empty view and is reported once
        // through reportHotSearch.
        if (!CommonUtils.isEmpty(list)) {
            hotSearchWords = list;
            hotSearchLayout.setVisibility(CommonUtils.isEmpty(hotSearchWords) ? View.GONE
                    : View.VISIBLE);
            hotSearchAdapter = new HostSearchAdapter(getContext(),
                    hotSearchWords);
            hotSearchGrid.setAdapter(hotSearchAdapter);
            hotSearchAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);

            reportHotSearch(hotSearchWords);
        }
    }

    @Override
    public void showEmpty(boolean noMoreData) {
        if (noMoreData) {
            refreshLayout.m();
            ToastUtils.showCenterToast(CommonUtils.getString(R.string.no_more));
        } else {//没数据也显示空状态
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        ToastUtils.showCenterToast(CommonUtils.getString(R.string.net_error));
        if (refreshLayout!=null){
            refreshLayout.m();
        }
    }

    @Override
    public void onRequestFinished() {
        if (searchListener != null) {
            searchListener.onSearchFinished();
        }

        if (refreshLayout!=null){
            refreshLayout.m();
        }
    }

    /**
     * Instance initializers run after super(context) returns but before initViews, so this
     * listener already exists when initViews registers it on scrollView.
     */
    private ScrollViewListener scrollListener = new ScrollViewListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x,
                       int y, int oldx, int oldy) {
            hideKeyboard();

        }
    };

    private AbsListView.OnScrollListener scrollStateListener=new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            hideKeyboard();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * Assigned in initViews like the other child views; it has no initializer, so its place after
     * the constructor code does not change when it gets its value.
     */
    private OtherListView suggestListView;


    /**
     * Uses this view's own window token rather than that of a particular input field, with no
     * flags.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onItemClick(int pos) {
        if (!CommonUtils.isEmpty(books)){
            openBookDetail(books.get(pos),pos);
        }
    }

    @Override
    public void a(com.scwang.smartrefresh.layout.a.h refreshlayout) {
        if(books.size()%20==0){
            search(true);
        }else{
            refreshLayout.m();
            ToastUtils.showCenterToast("没有更多了");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CommonUtils.isEmpty(suggestions)){
            BookDetailBean detailBean=suggestions.get(position);
            //搜索记录
            saveSearchHistory(detailBean.getBookname());
            openBookDetail(detailBean,position);
        }
    }

    /**
     * Does nothing for a null book. Otherwise it hides the history and scroll area and starts
     * BookDetailActivity, logging the one-based position, so row 0 is sent as "1".
     */
    private void openBookDetail(BookDetailBean book,int pos){
        if (book!=null){
            historyLayout.setVisibility(GONE);
            scrollView.setVisibility(GONE);
            ActiveLogInfo activeLog = new ActiveLogInfo();
            activeLog.bookid = book.getBookid();
            activeLog.isoutlink = "0";
            activeLog.urlto = "xiangqing";
            activeLog.urlfrom = "sousuo";//搜索结果页
            activeLog.level1 = "sousuo";
            activeLog.level2 = (pos + 1) + "";
            BookDetailActivity.startWithDetail(getContext(), book.getBookid(), book, activeLog);

        }

    }

    /**
     * Releases the presenter created in initAdapters; the field still refers to it afterwards.
     */
    public void detachPresenter(){
        if (presenter!=null){
            presenter.release();
        }
    }
}
