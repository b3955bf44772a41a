/*
 * Wraps one ItemBookCommentView with a reply count and a load view. The owner binds the comment,
 * calls setPraiseInfo after a praise goes through, and drives the reply list's states on the
 * CommonLoadView it gets from getCommonLoadView.
 */
package com.cyralin.novel.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.callback.ReportCallback;

/**
 * 书评详情页的头部：书评本身、回复数，以及回复列表的加载/空/出错提示
 */
public class CommentDetailHeadView extends LinearLayout {
    private final ItemBookCommentView commentView;
    private final TextView replyNumText;
    private final CommonLoadView loadView;

    public CommentDetailHeadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_comment_detail_head, this);
        commentView = findViewById(R.id.ItemBookCommentView);
        replyNumText = findViewById(R.id.tvReplyTotal);
        loadView = findViewById(R.id.commonLoadView);
    }

    public CommonLoadView getCommonLoadView() {
        return loadView;
    }

    public void bindComment(Comment comment, ReportCallback callback, int position) {
        // The position is passed on so that the comment view's praise report can say which row it
        // came from.
        commentView.bindData(comment, callback, position);
    }

    public void setReplyNum(int replyNum) {
        // A count of 12 shows as 全部回复（12）.
        replyNumText.setText("全部回复（" + replyNum + "）");
    }

    public void setPraiseInfo(int praiseNum, boolean praised) {
        commentView.setPraiseInfo(praiseNum, praised);
    }
}
