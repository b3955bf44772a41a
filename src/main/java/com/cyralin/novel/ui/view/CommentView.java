/*
 * Declares the callbacks CommentPresenter sends to the comment-detail screen: the comment itself,
 * a page of its replies, a publish result, and a praise or report result, each with a failure
 * counterpart.
 */
package com.cyralin.novel.ui.view;

import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.bean.CommentDetailBean;

import java.util.List;

/**
 * 书评详情页：CommentPresenter 的结果回调
 */
public interface CommentView {

    interface CommentCallback {
        void onCommentDetailLoaded(CommentDetailBean data);

        void onCommentDetailFailed();

        void onCommentsLoaded(List<Comment> replies, BookComment bookComment);

        void onCommentsFailed();

        void onPublishCommentSuccess(CommentDetailBean bean);

        void onPublishCommentFailed();

        void onLikeCommentResult(BaseBean bean, String type, int position);

        void onLikeCommentFailed(String type, int position);
    }
}
