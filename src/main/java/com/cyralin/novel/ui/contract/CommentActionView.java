/*
 * Declares the single listener a book-detail screen implements. Through it the presenter reports
 * chapter lists, the flash-sale activity, purchase results, like-books, comment pages and praise
 * results, and obtains a Context from it.
 */
package com.cyralin.novel.ui.contract;

import android.content.Context;

import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.Comment;

import java.util.List;

/**
 * 书籍详情页：BookDetailPresenter 的结果回调
 */
public interface CommentActionView {

    interface CommentActionListener {
        void onChaptersLoaded(ChaptersBean data);

        void onChaptersEmpty();

        void onLoadFailed();

        void onLoadFinished();

        void dismissDialog();

        void onActivityDetailLoaded(ActivityDetiaData data);

        void onBuySuccess();

        void onBuyFailed();

        void onRecommendLikeBooksLoaded(List<BookDetailBean> data);

        void onBookCommentsLoaded(BookComment data);

        void onCommentListUpdated(List<Comment> data, BookComment bookComment);

        void onLikeCommentResult(BaseBean bean, String type, int position);

        void onLikeCommentFailed(String type, int position);

        Context getContext();
    }
}
