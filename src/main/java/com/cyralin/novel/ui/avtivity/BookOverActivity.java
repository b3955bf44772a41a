/*
 * Shows the page a reader reaches at the end of a book. The title bar carries the book's name, a
 * line says whether it is finished, and a book-end ad can appear. Below them a list of recommended
 * books is loaded from CommentRepository, and the load view moves from loading to empty, error or
 * the list. Tapping a recommended book logs the jump and opens its detail. The incoming log info
 * is kept only to name the source of that jump.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.AdController;
import com.cyralin.mopnovel.ad.view.BookOverAdFragment;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.RecommLikeBookBean;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.chapter.CommentRepository;
import com.cyralin.novel.view.CommonLoadView;
import com.cyralin.novel.view.InteresteBookView;
import com.cyralin.novel.view.widget.TitleBar;
import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * The end of a book: whether it is finished or still being written, and books the reader may like,
 * each opening its detail.
 */
public class BookOverActivity extends BaseActivity implements InteresteBookView.OnItemClickListener {

    /**
     * This is never null after onCreate: a missing extra becomes an empty bean, so the getters
     * below can be called without checks.
     */
    private BookDetailBean bookDetail;
    /**
     * This may be null. onItemClick then falls back to "mytj" as the source.
     */
    private ActiveLogInfo logInfo;
    private CommonLoadView loadView;
    private InteresteBookView interestBookView;

    public static void start(Context context, BookDetailBean bookDetail, ActiveLogInfo logInfo) {
        context.startActivity(new Intent(context, BookOverActivity.class)
                .putExtra("bookDetail", bookDetail)
                .putExtra("json_log", logInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_over);
        // The key is "bookDetail", which must match start.
        bookDetail = (BookDetailBean) getIntent().getSerializableExtra("bookDetail");
        logInfo = (ActiveLogInfo) getIntent().getSerializableExtra("json_log");
        if (bookDetail == null) {
            bookDetail = new BookDetailBean();
        }
        TitleBar titleBar = (TitleBar) findViewById(R.id.bookOverTitleBar);
        titleBar.setTitelText(bookDetail.getBookname());
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
        // Book status "1" is finished; anything else is still being written.
        ((TextView) findViewById(R.id.tvBookOverState)).setText(
                "1".equals(bookDetail.getBookstatus()) ? R.string.book_over_finished : R.string.book_over_serial);
        // the book-end ad: free books, while the cloud config has the reader's ads on
        if (bookDetail.isFreeBook() && AdController.getInstance().isAdEnabled()) {
            AdController.getInstance().refresh();
            ((BookOverAdFragment) findViewById(R.id.bookOverAdView)).showPageAd("bookend", "1", bookDetail.getBookid(), 1, false);
        }
        loadView = (CommonLoadView) findViewById(R.id.bookOverLoadView);
        interestBookView = (InteresteBookView) findViewById(R.id.bookOverInterestView);
        interestBookView.setOnItemClickListener(this);
        loadView.showLoading();
        // The recommendations are looked up by this book's id. The callback can come after the
        // screen has closed.
        CommentRepository.getInstance().loadRecommendLikeBooks(bookDetail.getBookid(), new ApiClient.ApiCallback<RecommLikeBookBean>() {
            @Override
            public void onSuccess(RecommLikeBookBean result) {
                // A late answer after the screen is gone touches no views.
                if (isDestroy()) {
                    return;
                }
                // A null result or an empty data list both count as nothing to recommend.
                if (result == null || CommonUtils.isEmpty(result.getData())) {
                    loadView.showEmpty(R.drawable.no_data_icon, CommonUtils.getString(R.string.no_data));
                } else {
                    // onVisible is handed the current book's id once the list is filled, so it
                    // runs only when there is something to show.
                    loadView.hideLoading();
                    interestBookView.setBookDetailList(result.getData());
                    interestBookView.onVisible(bookDetail.getBookid());
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Any error shows the tap-to-retry state. There is no retry listener set here,
                // though.
                if (!isDestroy()) {
                    loadView.showError(R.drawable.no_data_icon, CommonUtils.getString(R.string.network_err_click));
                }
            }
        });
    }

    @Override
    public void onItemClick(Object data) {
        if (data instanceof BookDetailBean) {
            BookDetailBean book = (BookDetailBean) data;
            ActiveLogInfo info = new ActiveLogInfo();
            info.bookid = book.getBookid();
            // The source of this jump is where the end page itself was opened to, taken from its
            // incoming log.
            info.urlfrom = logInfo != null ? logInfo.urlto : "mytj";
            info.urlto = "xiangqing";
            ReportManager.getInstance().sendActiveLog(info);
            // The tapped bean is passed along, so the detail screen gets the book's data as well
            // as its id.
            BookDetailActivity.startWithDetail(this, book.getBookid(), book, info);
        }
    }
}
