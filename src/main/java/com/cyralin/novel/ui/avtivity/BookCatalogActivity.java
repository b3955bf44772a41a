/*
 * Shows the catalogue in two steps: the cached chapter list is drawn at once if it has entries,
 * and the server's list is always requested and replaces it when it arrives non-empty.
 * showChapters is the single path into the list: it keeps the book detail, marks bought chapters,
 * refills the list shared with the adapter and scrolls to the saved chapter. A tap builds a
 * RecommendBooks for that chapter, opens ReadActivity and closes this screen.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.adapter.ChapterListAdapter;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.ui.chapter.ChapterRepository;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalogue: its chapters (the cached list first, then the server's), the chapter read
 * last marked and the paid ones not bought locked; a tap opens the reader at that chapter.
 */
public class BookCatalogActivity extends BaseActivity implements ChapterListAdapter.ItemClickListener {

    private String bookId;
    private String bookName;
    /**
     * Null until a chapter bean with detail arrives; while it is null, onItemClick falls back to
     * the intent values.
     */
    private BookDetailBean bookDetail;
    /**
     * The same list object the adapter draws from, so it is cleared and refilled in place, never
     * replaced.
     */
    private final List<Chapters> chapters = new ArrayList<>();
    private ChapterListAdapter adapter;
    private RecyclerView listView;
    private CommonLoadView loadView;

    /**
     * isBuy: the whole book is bought; activityType "2": a free activity. Either unlocks every
     * chapter.
     */
    public static void start(Context context, String bookId, boolean isBuy, String activityType, String name) {
        context.startActivity(new Intent(context, BookCatalogActivity.class)
                .putExtra("bookId", bookId)
                .putExtra("isBuy", isBuy || "2".equals(activityType))
                .putExtra("name", name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_catalog);
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("name");
        TitleBar titleBar = (TitleBar) findViewById(R.id.catalogTitleBar);
        titleBar.setTitelText(bookName);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        loadView = (CommonLoadView) findViewById(R.id.catalogLoadView);
        listView = (RecyclerView) findViewById(R.id.catalogList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChapterListAdapter(this, chapters, bookId, -1, getIntent().getBooleanExtra("isBuy", false));
        adapter.setClickListener(this);
        listView.setAdapter(adapter);

        ChaptersBean cached = ChapterRepository.getInstance().getCachedChapters(bookId);
        // The loading view appears only when the cache has no chapters to show.
        if (!showChapters(cached)) {
            loadView.showLoading();
        }
        // The request is made even when the cache was shown, so that a fresh list replaces the
        // cached one.
        ChapterRepository.getInstance().loadChapters(bookId, new ApiClient.ApiCallback<ChaptersBean>() {
            @Override
            public void onSuccess(ChaptersBean result) {
                // An empty reply shows the error only if nothing is on screen yet; a shown cache
                // stays, and a destroyed screen is left alone.
                if (!isDestroy() && !showChapters(result) && chapters.isEmpty()) {
                    loadView.showError(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
                }
            }

            @Override
            public void onError(String errorMsg) {
                // A failed request is likewise silent while cached chapters are listed.
                if (!isDestroy() && chapters.isEmpty()) {
                    loadView.showError(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
                }
            }
        });
    }

    private boolean showChapters(ChaptersBean bean) {
        // Returning false leaves the current list and views untouched.
        if (bean == null || CommonUtils.isEmpty(bean.getMenuDto())) {
            return false;
        }
        // A bean without detail keeps the detail from an earlier one.
        if (bean.getBookDetailBean() != null) {
            bookDetail = bean.getBookDetailBean();
        }
        if (bean.getBuySections() != null) {
            for (Chapters chapter : bean.getMenuDto()) {
                // Chapters whose rowkey is in the bought list are flagged; this method only ever
                // sets the flag and never clears it.
                if (bean.getBuySections().contains(chapter.getRowkey())) {
                    chapter.setUserHasBuy(true);
                }
            }
        }
        chapters.clear();
        chapters.addAll(bean.getMenuDto());
        loadView.hideLoading();
        adapter.update();
        adapter.notifyDataSetChanged();
        // Element 0 is treated as a 1-based chapter number: 5 scrolls to row 4, and a number above
        // the list size skips the scroll.
        int current = ReadPreferences.getInstance().getChapterPosition(bookId)[0];
        if (current <= chapters.size()) {
            listView.scrollToPosition(current - 1);
        }
        return true;
    }

    @Override
    public void onItemClick(int position) {
        RecommendBooks book = new RecommendBooks();
        book.setBookid(bookId);
        book.setBookname(bookName);
        // These defaults apply when no detail has arrived: the intent's name and an isgrounding of
        // "1".
        book.setIsgrounding("1");
        if (bookDetail != null) {
            book.setBookname(bookDetail.getBookname());
            book.setIsgrounding(bookDetail.getIsgrounding());
            book.setBooktype(bookDetail.getBooktype());
            book.setImgjs(bookDetail.getImgjs());
            book.setAuthor(bookDetail.getAuthor());
        }
        // position indexes the shared list, so the reader opens at the tapped chapter's rowkey.
        book.setChapterkey(chapters.get(position).getRowkey());
        ActiveLogInfo logInfo = new ActiveLogInfo();
        logInfo.bookid = bookId;
        logInfo.urlfrom = "mulu";
        logInfo.urlto = "neiye";
        ReadActivity.start(this, book, logInfo);
        // Because the catalogue is closed here, leaving the reader does not return to it.
        finish();
    }
}
