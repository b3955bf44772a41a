/*
 * Sends the book-comment requests: the like-books list, a page of comments or replies, one
 * comment's detail, publishing a comment or reply, and praising or reporting one. Every request
 * starts from params(), which holds the device parameters plus the login token. Each request then
 * adds its own fields and is queued on a service from service(). The two list loads take an
 * ApiClient.ApiCallback directly, and the rest wrap a ResultCallback with result().
 */
package com.cyralin.novel.ui.chapter;

import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookCommentBean;
import com.cyralin.novel.bean.CommentDetailBean;
import com.cyralin.novel.bean.RecommLikeBookBean;
import com.cyralin.novel.callback.ResultCallback;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * 书评数据仓库：书评列表、书评详情、发表书评或回复、点赞与举报，以及猜你喜欢
 * The ResultCallback calls get the server's answer as it is (the screens read its status and
 * message); onError(null) when the call failed.
 */
public class CommentRepository {

    /**
     * Created on first use by getInstance and shared afterwards.
     */
    private static CommentRepository instance;

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized CommentRepository getInstance() {
        if (instance == null) {
            instance = new CommentRepository();
        }
        return instance;
    }

    /**
     * 猜你喜欢：与这本书相近的书
     */
    public void loadRecommendLikeBooks(String bookId, ApiClient.ApiCallback<RecommLikeBookBean> callback) {
        Map<String, String> params = params();
        params.put("bookId", bookId);
        ApiClient.enqueueWithRetry(0, service().getLikeBooks(ApiUrls.RECOMMEND_LIKE, params), callback);
    }

    /**
     * 书评列表（第 pgnum 页）；书籍 id 为空时是书评 commentId 的回复列表
     */
    public void loadBookComments(String bookId, String commentId, int pgnum, ApiClient.ApiCallback<BookCommentBean> callback) {
        Map<String, String> params = params();
        params.put("bookId", bookId);
        params.put("commentid", commentId);
        // The page number goes out as decimal text, e.g. page 2 is sent as "2".
        params.put("pgnum", String.valueOf(pgnum));
        ApiClient.enqueueWithRetry(0, service().getBookComments(ApiUrls.COMMENT_LIST_URL, params), callback);
    }

    public void loadCommentDetail(String commentId, ResultCallback<CommentDetailBean> callback) {
        Map<String, String> params = params();
        params.put("commentid", commentId);
        ApiClient.enqueueWithRetry(0, service().getCommentDetail(ApiUrls.COMMENT_DETAIL_URL, params), result(callback));
    }

    /**
     * 发表书评（commentId 为空）或回复书评 commentId（pcid：被回复的那条回复）
     */
    public void publishComment(String bookId, String content, String kind, String commentId, String type,
                               String pcid, String score, ResultCallback<CommentDetailBean> callback) {
        Map<String, String> params = params();
        params.put("bookId", bookId);
        params.put("content", content);
        params.put("kind", kind);
        // Every field is put in the map as given, including the empty strings that postComment
        // passes for commentid and pcid.
        params.put("commentid", commentId);
        params.put("type", type);
        params.put("pcid", pcid);
        params.put("score", score);
        ApiClient.enqueueWithRetry(0, service().publishComment(ApiUrls.COMMENT_PUBLISH_URL, params), result(callback));
    }

    /**
     * 发表书评：publishComment 的另一种参数顺序
     */
    public void postComment(String bookId, String chapterId, String content, String kind, String type,
                            String uid, String score, ResultCallback<CommentDetailBean> callback) {
        // commentid and pcid go out as empty strings, so the request is a new comment rather than
        // a reply.
        publishComment(bookId, content, kind, "", type, "", score, callback);
    }

    /**
     * 点赞（type "praise"）或举报（type "report"）一条书评
     */
    public void likeComment(String bookId, String commentId, String type, ResultCallback<BaseBean> callback) {
        Map<String, String> params = params();
        params.put("bookId", bookId);
        params.put("commentid", commentId);
        params.put("type", type);
        // The same request serves praise and report; only the type value tells them apart.
        ApiClient.enqueueWithRetry(0, service().operateComment(ApiUrls.COMMENT_OPERATE_URL, params), result(callback));
    }

    private static ApiService service() {
        return ApiClient.createSyncService(ApiService.class);
    }

    /**
     * The map returned by getParamsWithoutUid gets the token, and each caller then adds its own
     * keys to that same map.
     */
    private static Map<String, String> params() {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("mf_token", DeviceInfo.getToken());
        return params;
    }

    /**
     * Adapts a ResultCallback to the ApiCallback the queue expects. It passes beans and error
     * messages straight through and does not check the bean's status.
     */
    private static <T> ApiClient.ApiCallback<T> result(final ResultCallback<T> callback) {
        return new ApiClient.ApiCallback<T>() {
            @Override
            public void onSuccess(T bean) {
                callback.onSuccess(bean);
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        };
    }
}
