/*
 * Declares two callback levels for BookDetailPresenter2. CommentViewListener covers showing the
 * book and a publish result. Callback adds comment lists and praise results.
 */
package com.cyralin.novel.ui.contract;

import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.Comment;
import com.cyralin.novel.bean.CommentDetailBean;

import java.util.List;

/**
 * BookDetailPresenter2 的结果回调：写书评页（CommentViewListener），以及带书评列表和点赞的页面（Callback）
 */
public interface CommentView {

    interface CommentViewListener {
        void showBookDetail(BookDetailBean bookDetail);

        void onLoadChaptersFailed();

        void onCommentSuccess(CommentDetailBean bean);

        void onCommentFailed();
    }

    /**
     * Extends CommentViewListener, so an implementation must also provide its four methods.
     */
    interface Callback extends CommentViewListener {
        void onPraiseSuccess(BaseBean bean, String commentId, int position);

        void onPraiseFailed(String commentId, int position);

        void showComments(List<Comment> comments, BookComment bookComment);

        void onLoadCommentsFailed();
    }
}
