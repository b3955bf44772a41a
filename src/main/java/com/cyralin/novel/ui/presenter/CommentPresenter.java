/*
 * Connects a comment screen's CommentCallback to CommentRepository for posting replies, liking
 * comments, loading one comment's detail and paging through its replies. Each method forwards to
 * the repository and turns the result into a success or failure call on the view. The view field
 * is the only state; every callback checks it for null, so detach can be called while requests are
 * still running.
 */
package com.cyralin.novel.ui.presenter;

import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookCommentBean;
import com.cyralin.novel.bean.CommentDetailBean;
import com.cyralin.novel.callback.ResultCallback;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.ui.chapter.CommentRepository;
import com.cyralin.novel.ui.view.CommentView.CommentCallback;

public class CommentPresenter {
    private CommentCallback view;
    private CommentRepository repository;
    /**
     * Every reply sent through sendReply uses this fixed type "4".
     */
    private String commentType = "4";

    public CommentPresenter(CommentCallback view) {
        this.view = view;
        this.repository = CommentRepository.getInstance();
    }

    public void sendReply(String bookId, String content, String accountId,
                                String replyId, String replyContent, String sectionId) {
        repository.publishComment(bookId, content, accountId, replyId, commentType, replyContent, sectionId,
                new ResultCallback<CommentDetailBean>() {
            @Override
            public void onSuccess(CommentDetailBean bean) {
                if (view != null) {
                    // A null result counts as a failed post, just like an error.
                    if (bean == null) {
                        view.onPublishCommentFailed();
                    } else {
                        view.onPublishCommentSuccess(bean);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onPublishCommentFailed();
                }
            }
        });
    }

    /**
     * type and position are passed back so the view can update the matching row.
     */
    public void operateComment(String accountId, String replyId, final String type, final int position) {
        repository.likeComment(accountId, replyId, type, new ResultCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean bean) {
                if (view != null) {
                    view.onLikeCommentResult(bean, type, position);
                }
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onLikeCommentFailed(type, position);
                }
            }
        });
    }

    public void loadCommentDetail(String replyId) {
        repository.loadCommentDetail(replyId, new ResultCallback<CommentDetailBean>() {
            @Override
            public void onSuccess(CommentDetailBean bean) {
                // Unlike sendReply, a null detail is passed to the view as it is, not treated as a
                // failure.
                if (view != null) {
                    view.onCommentDetailLoaded(bean);
                }
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onCommentDetailFailed();
                }
            }
        });
    }

    public void loadReplies(String commentId, int pgnum) {
        // An empty book id combined with a comment id asks for that comment's replies instead of
        // one book's comments.
        CommentRepository.getInstance().loadBookComments("", commentId, pgnum, new ApiClient.ApiCallback<BookCommentBean>() {
            @Override
            public void onSuccess(BookCommentBean bean) {
                // A null bean or null data counts as failure, but an empty entity list is passed
                // on as it is, so the view must treat an empty page as the end of the list.
                if (bean == null || bean.getData() == null) {
                    if (view != null) {
                        view.onCommentsFailed();
                    }
                } else {
                    BookComment comment = bean.getData();
                    if (comment == null) {
                        if (view != null) {
                            view.onCommentsFailed();
                        }
                    } else {
                        if (view != null) {
                            view.onCommentsLoaded(comment.getEntityList(), comment);
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (view != null) {
                    view.onCommentsFailed();
                }
            }
        });
    }

    /**
     * Callbacks that arrive after this no longer reach the view.
     */
    public void detach() {
        this.view = null;
    }
}
