/*
 * Shows a book's comment count and one of two write-comment entry points, and opens
 * WriteCommentActivity for the book when either entry is tapped. updateCommentCount must run
 * first: it stores the book, and taps do nothing while the book is null.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.ui.avtivity.WriteCommentActivity;

public class WriteCommenControl extends LinearLayout implements View.OnClickListener {
    /**
     * Set only by updateCommentCount; openWriteComment does nothing while it is null.
     */
    private BookDetailBean book;

	private TextView commentCountText;
    private TextView writeCommentText;
    private RelativeLayout writeCommentLayout;

    public WriteCommenControl(Context context) {
        super(context);
        initViews();
    }

    public WriteCommenControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WriteCommenControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.module_view_edit_comment_btn_layout, this);

        commentCountText = findViewById(R.id.tvUserCommetNum);
        writeCommentText = findViewById(R.id.tvWriteComment);
        writeCommentLayout = findViewById(R.id.rlBtnWriteComment);

        writeCommentText.setOnClickListener(this);
        writeCommentLayout.setOnClickListener(this);
    }

    public void updateCommentCount(int commentCount, BookDetailBean book) {
        this.book = book;
        // A positive count reads "共5条" for 5; zero or a negative count clears the text.
        commentCountText.setText(commentCount > 0 ?  "共" + commentCount + "条" : "");
        // With comments, the plain text entry shows; without them, the layout entry shows instead,
        // so only one entry is visible at a time.
        if (commentCount > 0) {
            writeCommentLayout.setVisibility(GONE);
            writeCommentText.setVisibility(VISIBLE);
        } else {
            writeCommentText.setVisibility(GONE);
            writeCommentLayout.setVisibility(VISIBLE);
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
         // A tap on either entry opens the comment screen with true.
         if (id == R.id.tvWriteComment || id == R.id.rlBtnWriteComment) {
            openWriteComment(true);
        } else if (id == R.id.rlBtnWriteComment) {
            openWriteComment(false);
        }
    }

    private void openWriteComment(boolean isLastComment) {
        // Builds a log that names the detail page as the source and passes the flag through to
        // WriteCommentActivity unchanged.
        if (book != null) {
            ActiveLogInfo activeLog = new ActiveLogInfo();
            activeLog.bookid = book.getBookid();
            activeLog.urlfrom = "xiangqing";
            activeLog.urlto = "spwrite";
            WriteCommentActivity.start(getContext(), book, isLastComment,
                    activeLog);
        }
    }
}
