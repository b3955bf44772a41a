/*
 * A header for a book's comment list that shows the cover, title, author and comment count, with a
 * write-comment button and a CommonLoadView sized to fill the screen below the header. The
 * constructor registers the view with MessageHub, and update ignores every message, so the owner
 * should call unregisterObserver to end that registration. Until setData receives a non-null book,
 * the write button does nothing.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.ui.avtivity.WriteCommentActivity;
import com.cyralin.novel.util.DateFormatUtils;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.image.ImageLoader;

import java.util.Observable;
import java.util.Observer;

public class BookCommentHeadView extends LinearLayout implements Observer {

    private Context context;
    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private TextView commentButton;
    private TextView replyNumText;
    private CommonLoadView loadView;
    private BookDetailBean bookDetail;
    private String bookId;
    private String words;

    public BookCommentHeadView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Registered during construction; unregisterObserver is the only place that removes it.
        MessageHub.getInstance().addObserver(this);
        inflate(context, R.layout.book_comment_item_header_layout, this);
        coverImage = (ImageView) findViewById(R.id.ivBookCover);
        titleText = (TextView) findViewById(R.id.tvBookListTitle);
        authorText = (TextView) findViewById(R.id.tvBookListAuthor);
        commentButton = (TextView) findViewById(R.id.tvComment);
        // Does nothing until setData has stored a book; the tracking fields carry that book's id.
        commentButton.setOnClickListener(new OnClickListener() {//去写评论
            @Override
            public void onClick(View v) {
                if (bookDetail != null) {
                    ActiveLogInfo activeLogInfo = new ActiveLogInfo();
                    activeLogInfo.bookid = bookDetail.getBookid();
                    activeLogInfo.urlfrom = "spxq";
                    activeLogInfo.urlto = "spwrite";
                    WriteCommentActivity.start(getContext(), bookDetail, true, activeLogInfo);
                }
            }
        });
        replyNumText = (TextView) findViewById(R.id.tvUserCommetNum);
        loadView = (CommonLoadView) findViewById(R.id.commonLoadView);
        // Height is the screen height minus 300 dp converted by ScreenUtils.dpToPxInt. For
        // example, a 1920 px screen and a 900 px conversion give 1020 px.
        loadView.getLayoutParams().height = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxInt(300.0F);
    }

    public CommonLoadView getCommonLoadView() {
        return loadView;
    }

    public void setData(BookDetailBean bookDetail) {
        // A null book is ignored, and the previous book's values stay on screen.
        if (bookDetail != null) {
            this.bookDetail = bookDetail;
            // A book without an image URL leaves the previous cover in place.
            if (bookDetail.getImgjs() != null) {
                ImageLoader.load(context, coverImage, bookDetail.getImgjs(), R.drawable.default_icon);
            }
            bookId = this.bookDetail.getBookid();
            titleText.setText(this.bookDetail.getBookname());
            authorText.setText(this.bookDetail.getAuthor());
            words = this.bookDetail.getWords();
            // An empty word count becomes an empty string instead of being parsed and formatted.
            if (!TextUtils.isEmpty(words)) {
                words = DateFormatUtils.formatWordCount(CommonUtils.toInt(words));
            } else {
                words = "";
            }
            setWriteCommenControl(bookDetail.getReplynum());

        }
    }


    public void unregisterObserver() {
        MessageHub.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * A positive count shows "共N条", for example 12 gives "共12条"; zero or a negative count clears
     * the text.
     */
    public void setWriteCommenControl(int replynum) {
        replyNumText.setText(replynum > 0 ? "共" + replynum + "条" : "");
    }
}
