/*
 * Drives comment posting, comment likes, comment loading and chapter-list loading for a book,
 * forwarding each request to the CommentRepository and ChapterRepository singletons. The presenter
 * is built with one of two view types, and each constructor fills only its own field, so replies
 * reach just that view. Every callback checks the view for null first, which lets detachView stop
 * delivery. Chapter results are also stored in CacheManager under the book ID before the view is
 * told.
 */
package com.cyralin.novel.ui.presenter;

import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookCommentBean;
import com.cyralin.novel.bean.Chapters;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.CommentDetailBean;
import com.cyralin.novel.callback.ResultCallback;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.ui.contract.CommentView;
import com.cyralin.novel.ui.chapter.ChapterRepository;
import com.cyralin.novel.ui.chapter.CommentRepository;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novellibrary.base.AppContextHolder;

import java.util.List;

/**
 * 目录评论相关
 */
public class BookDetailPresenter2 {
    /**
     * Set only by the first constructor and cleared by detachView.
     */
    private CommentView.Callback commentView;
    /**
     * Set only by the second constructor and null otherwise, so the null checks below decide which
     * view hears each reply.
     */
    private CommentView.CommentViewListener detailView;

    private CommentRepository bookModel;
    private ChapterRepository chapterModel;
    /**
     * Sent as the comment type with every submitComment call; nothing here changes it.
     */
    private String commentType = "4";

    public BookDetailPresenter2(CommentView.Callback view) {
        commentView = view;
        bookModel = CommentRepository.getInstance();
        chapterModel = ChapterRepository.getInstance();
    }

    public BookDetailPresenter2(CommentView.CommentViewListener view) {
        detailView = view;
        bookModel = CommentRepository.getInstance();
        chapterModel = ChapterRepository.getInstance();
    }

    /**
     * 提交评论
     */
    public void submitComment(String bookID, String chapterId, String content, String appFrom, String uid, String score) {
        // A null bean on success is treated like an error, so the view gets onCommentFailed in
        // both cases.
        bookModel.postComment(bookID, chapterId, content, appFrom, commentType, uid, score, new ResultCallback<CommentDetailBean>() {
            @Override
            public void onSuccess(final CommentDetailBean bean) {
                if (commentView != null) {
                    if (bean == null) {
                        commentView.onCommentFailed();
                    } else {
                        commentView.onCommentSuccess(bean);
                    }
                }
                if (detailView != null) {
                    if (bean == null) {
                        detailView.onCommentFailed();
                    } else {
                        detailView.onCommentSuccess(bean);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (commentView != null) {
                    commentView.onCommentFailed();
                }
                if (detailView != null) {
                    detailView.onCommentFailed();
                }
            }
        });
    }

    /**
     * 提交点赞
     */
    public void likeComment(String uid, String bookId, final String commentId, final int position) {
        // The action is the fixed string "praise". commentId and position are handed back
        // unchanged so the view can update the row that was liked; a CommentViewListener view
        // never hears about likes.
        bookModel.likeComment(bookId, commentId, "praise", new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean bean) {
                if (commentView != null) {
                    if (bean == null) {
                        commentView.onPraiseFailed(commentId, position);
                    } else {
                        commentView.onPraiseSuccess(bean, commentId, position);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (commentView != null) {
                    commentView.onPraiseFailed(commentId, position);
                }
            }
        });
    }

    public void loadComments(final String bookId, int chapterIndex) {
        // The second argument is an empty string. Failure is reported when the bean or its data is
        // null or the request errors; on success the view gets the entity list together with the
        // whole BookComment it came from.
        CommentRepository.getInstance().loadBookComments(bookId, "", chapterIndex, new ApiClient.ApiCallback<BookCommentBean>() {
            @Override
            public void onSuccess(BookCommentBean commentBean) {
                if (commentBean == null || commentBean.getData() == null) {
                    if (commentView != null) {
                        commentView.onLoadCommentsFailed();
                    }
                    return;
                }
                BookComment bookComment = commentBean.getData();
                if (bookComment == null) {
                    if (commentView != null) {
                        commentView.onLoadCommentsFailed();
                    }
                } else {
                    if (commentView != null) {
                        commentView.showComments(bookComment.getEntityList(), bookComment);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (commentView != null) {
                    commentView.onLoadCommentsFailed();
                }
            }
        });
    }

    /**
     * 页面退出
     */
    public void detachView() {
        // Only the Callback view is cleared; replies arriving after this skip it through the null
        // checks, while a CommentViewListener view stays set.
        commentView = null;
    }

    /**
     * 请求目录信息
     */
    public void loadChapters(String bookId, final boolean showBookDetail) {
        // With showBookDetail false, failures are silent and nothing is shown, but a good result
        // is still marked and cached.
        chapterModel.loadChapters(bookId, new ApiClient.ApiCallback<ChaptersBean>() {
            @Override
            public void onSuccess(ChaptersBean chaptersBean) {
                if (chaptersBean == null || chaptersBean.getMenuDto() == null) {
                    if (showBookDetail && commentView != null) {
                        commentView.onLoadChaptersFailed();
                    }
                    if (showBookDetail && detailView != null) {
                        detailView.onLoadChaptersFailed();
                    }
                    return;
                }
                // Marks each chapter whose rowkey appears in buySections as bought, editing the
                // list inside chaptersBean in place before it is cached. For example, buySections
                // [a, c] against chapters with rowkeys a, b, c flags the first and third.
                if (chaptersBean != null && chaptersBean.getMenuDto() != null && chaptersBean.getBuySections() != null && chaptersBean.getBuySections().size() > 0) {
                    List<Chapters> chapters = chaptersBean.getMenuDto();
                    List<String> buySections = chaptersBean.getBuySections();
                    for (int i = 0; i < chapters.size(); i++) {
                        if (buySections.contains(chapters.get(i).getRowkey())) {
                            chapters.get(i).setUserHasBuy(true);
                        }
                    }
                }
                // The whole bean, including the purchase flags set above, is cached under the
                // bookId key, before either view is told.
                CacheManager.getInstance(AppContextHolder.getContext()).putObject(bookId, chaptersBean);
                if (commentView != null && showBookDetail) {
                    commentView.showBookDetail(chaptersBean.getBookDetailBean());
                }
                if (detailView != null && showBookDetail) {
                    detailView.showBookDetail(chaptersBean.getBookDetailBean());
                }
            }

            @Override
            public void onError(String message) {
                if (showBookDetail && commentView != null) {
                    commentView.onLoadChaptersFailed();
                }
                if (showBookDetail && detailView != null) {
                    detailView.onLoadChaptersFailed();
                }
            }
        });
    }
}
