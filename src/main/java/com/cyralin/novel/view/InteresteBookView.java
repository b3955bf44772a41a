/*
 * Holds the shown books in a list and rebuilds one row of item views from it on each
 * setBookDetailList. A click hands the row's book to the listener, and onVisible reports one
 * exposure for each book in that same list. The view starts hidden and shows only when it has at
 * least one book.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.stat.EnterShowLogBean;
import com.cyralin.novel.stat.LogUploader;
import com.cyralin.novellibrary.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 猜你喜欢：一行推荐书（封面和书名），点击交给 OnItemClickListener；出现在屏幕上时上报曝光
 */
public class InteresteBookView extends LinearLayout {
    private static final int MAX_BOOKS = 4;
    private final LinearLayout bookList;
    private final List<BookDetailBean> books = new ArrayList<>();
    private OnItemClickListener listener;

    public InteresteBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_intereste_book, this);
        bookList = findViewById(R.id.interestBookList);
        setVisibility(GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBookDetailList(List<BookDetailBean> list) {
        books.clear();
        // At most four books are kept: a list of six shows its first four, and an empty list shows
        // none.
        books.addAll(list.subList(0, Math.min(MAX_BOOKS, list.size())));
        // The old rows are removed, so a second call replaces the row instead of adding to it.
        bookList.removeAllViews();
        // Each row's listener captures its own book, so a tap reports the book of that row.
        for (final BookDetailBean book : books) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_intereste_book, bookList, false);
            ImageLoader.load(getContext(), (ImageView) item.findViewById(R.id.ivBookCover), book.getImgjs(), R.drawable.default_icon);
            ((TextView) item.findViewById(R.id.tvBookName)).setText(book.getBookname());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set after binding still
                    // receives clicks.
                    if (listener != null) {
                        listener.onItemClick(book);
                    }
                }
            });
            bookList.addView(item);
        }
        setVisibility(books.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * 曝光上报：详情页（bookId）上显示的每本推荐书
     */
    public void onVisible(String bookId) {
        // Reports only the books kept by the last bind, each with fixed point and batch ids and
        // the detail page's bookId as supTop; with no books, nothing is sent.
        for (BookDetailBean book : books) {
            EnterShowLogBean bean = new EnterShowLogBean();
            bean.setBookId(book.getBookid());
            bean.setPointId("10028");
            bean.setBatchIdx("cainixihuan");
            bean.setSupTop(bookId);
            LogUploader.getInstance().logBean(bean);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object data);
    }
}
