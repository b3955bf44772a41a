/*
 * Connects a book detail screen's CommentActionListener to BookRepository and CommentRepository.
 * Each method starts one request and turns its result into a call on the view: chapters, activity
 * details, chapter and full-book purchases, recommended books, the first page of comments, and
 * comment likes. The view field is the only shared state; every callback checks it for null, so
 * detachView can be called while requests are still running. getCachedChapters reads the same
 * CacheManager entry that ChapterRepository updates, and shareBook builds a ShareInfo from the
 * book details and hands it to ShareManager.
 */
package com.cyralin.novel.ui.presenter;

import android.text.TextUtils;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.ActivityDetiaData;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookComment;
import com.cyralin.novel.bean.BookCommentBean;
import com.cyralin.novel.bean.BookDetailBean;
import com.cyralin.novel.bean.BookDoBuy;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.FullBookDoBuy;
import com.cyralin.novel.bean.RecommLikeBookBean;
import com.cyralin.novel.callback.ResultCallback;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.share.bean.ShareInfo;
import com.cyralin.novel.share.manager.ShareManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.chapter.BookRepository;
import com.cyralin.novel.ui.chapter.CommentRepository;
import com.cyralin.novel.ui.contract.CommentActionView.CommentActionListener;
import com.cyralin.novel.util.CacheManager;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

public class BookDetailPresenter {
    /**
     * Set to null by detachView; callbacks that arrive afterwards do nothing.
     */
    private CommentActionListener view;
    private BookRepository repository;

    public BookDetailPresenter(CommentActionListener view) {
        this.view = view;
        this.repository = BookRepository.getInstance();
    }

    public void loadChapters(String bookId) {
        repository.loadChapters(bookId, new ResultCallback<ChaptersBean>() {
            @Override
            public void onSuccess(ChaptersBean bean) {
                if (view != null) {
                    // A missing chapter list counts as empty, not as a failure.
                    if (bean == null) {
                        view.onChaptersEmpty();
                    } else {
                        view.onChaptersLoaded(bean);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    // A failed chapter load first closes the dialog and then reports the failure.
                    view.dismissDialog();
                    view.onLoadFailed();
                }
            }
        });
    }

    public void loadActivityDetail(String activityId) {
        repository.loadActivityDetail(activityId, new ResultCallback<ActivityDetiaData>() {
            @Override
            public void onSuccess(ActivityDetiaData data) {
                // Errors and null data are ignored, so the view only hears about a successful
                // load.
                if (data != null && view != null) {
                    view.onActivityDetailLoaded(data);
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    public void buyChapter(String channel, String mobile) {
        repository.buyChapter(channel, mobile, new ResultCallback<BookDoBuy>() {
            @Override
            public void onSuccess(BookDoBuy buy) {
                // A null purchase result triggers neither onBuySuccess nor onBuyFailed.
                if (view != null && buy != null) {
                    view.onBuySuccess();
                }
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onBuyFailed();
                }
            }
        });
    }

    public void buyFullBook(String bookId, String mobile) {
        // BookRepository's version returns FullBookDoBuy.DataBean and takes the mobile number from
        // the caller, unlike ChapterRepository.buyFullBook.
        repository.buyFullBook(bookId, mobile, new ResultCallback<FullBookDoBuy.DataBean>() {
            @Override
            public void onSuccess(FullBookDoBuy.DataBean bean) {
                if (view != null && bean != null) {
                    view.onBuySuccess();
                }
            }

            @Override
            public void onError(String message) {
                if (view != null) {
                    view.onBuyFailed();
                }
            }
        });
    }

    public void loadRecommendLikeBooks(String bookId) {
        CommentRepository.getInstance().loadRecommendLikeBooks(bookId, new ApiClient.ApiCallback<RecommLikeBookBean>() {
            @Override
            public void onSuccess(RecommLikeBookBean bean) {
                // Recommendations reach the view only when both the bean and its data are present;
                // errors are ignored.
                if (bean != null && bean.getData() != null && view != null) {
                    view.onRecommendLikeBooksLoaded(bean.getData());
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    public void loadBookComments(String bookId) {
        // An empty comment id with page 1 asks for the first page of this book's comments, as
        // opposed to CommentPresenter.loadReplies.
        CommentRepository.getInstance().loadBookComments(bookId, "", 1, new ApiClient.ApiCallback<BookCommentBean>() {
            @Override
            public void onSuccess(BookCommentBean bean) {
                // A null bean, null data, an empty entity list and an error all pass null to the
                // view, so it shows the same "no comments" state for each.
                if (bean == null || bean.getData() == null) {
                    if (view != null) {
                        view.onBookCommentsLoaded((BookComment) null);
                    }
                } else {
                    BookComment comment = bean.getData();
                    if (comment == null || CommonUtils.isListEmpty(comment.getEntityList())) {
                        if (view != null) {
                            view.onBookCommentsLoaded((BookComment) null);
                        }
                    } else {
                        if (view != null) {
                            view.onBookCommentsLoaded(comment);
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (view != null) {
                    view.onBookCommentsLoaded((BookComment) null);
                }
            }
        });
    }

    public void likeComment(String accountId, String replyId, final String type, final int position) {
        // type and position are passed back so the view can update the row that was liked.
        CommentRepository.getInstance().likeComment(accountId, replyId, type, new ResultCallback<BaseBean>() {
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

    public void detachView() {
        this.view = null;
    }

    public ChaptersBean getCachedChapters(String bookId) {
        // Reads the chapter list that ChapterRepository stores and updates under the book id.
        CacheManager cacheManager = CacheManager.getInstance(AppContextHolder.getContext());
        return (ChaptersBean) cacheManager.getObject(bookId);
    }

    public void reportActiveLog(ActiveLogInfo report) {
        // Only a non-null report whose isoutlink is exactly "0" is sent; null and any other value
        // are dropped.
        if (report != null && "0".equals(report.isoutlink)) {
            ReportManager.getInstance().sendActiveLog(report);
        }
    }

    public void shareBook(BookDetailBean bookDetailBean) {
        if (bookDetailBean != null) {
            // With no network only a toast is shown, and neither the share nor the event report
            // happens.
            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                ToastUtils.showToast(CommonUtils.getString(R.string.net_error));
            } else {
                // The share event is reported before the share starts, whether or not the share
                // later succeeds.
                ReportManager.getInstance().reportEvent("141");
                final ShareManager shareManager = ShareManager.getInstance();
                final ShareInfo shareInfo = new ShareInfo();
                shareInfo.setShareType(2);
                shareInfo.setImageUrl(bookDetailBean.getImgjs());
                // An empty book description is replaced with a fixed default text.
                if (TextUtils.isEmpty(bookDetailBean.getDesc())) {
                    shareInfo.setDescription("书海20年，与您一起开启移动阅读新体验");
                } else {
                    shareInfo.setDescription(bookDetailBean.getDesc());
                }
                shareInfo.setTitle("好书就要和值得的人分享：《" + bookDetailBean.getBookname() + "》");
                // The main URL comes from the QQ share setting and the alternate from the WeChat
                // setting, both with the same query; book id 88 gives
                // "?bookId=88&qid=xshare&channelCode=xshareapp" after each base URL.
                shareInfo.setUrl(AppSettings.getInstance().getQqShareBookUrl() + "?bookId=" + bookDetailBean.getBookid() + "&qid=xshare&channelCode=xshareapp");
                String altShareUrl = AppSettings.getInstance().getWxShareBookUrl() + "?bookId=" + bookDetailBean.getBookid() + "&qid=xshare&channelCode=xshareapp";
                shareInfo.setAltUrl(altShareUrl);
                // The context comes from the view, so this must only be called while the view is
                // attached.
                shareManager.share(this.view.getContext(), shareInfo, bookDetailBean.getBookid());
            }
        }
    }
}
