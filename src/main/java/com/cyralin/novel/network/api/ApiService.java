/*
 * Declares the backend endpoints for Retrofit, and every method gets its target from its @Url
 * argument. Form POSTs send their map as urlencoded fields, GETs send it as query parameters, and
 * the few @Body methods send whatever RequestBody the caller built. Methods returning
 * rx.Observable make the request when subscribed; those returning Call make it when executed or
 * enqueued, and a Call can be sent only once. Retrofit rejects a null key or value in a @FieldMap
 * or @QueryMap, so the maps must hold no nulls.
 */
package com.cyralin.novel.network.api;

import com.cyralin.mopnovel.message.bean.UserMessageBean;
import com.cyralin.mopnovel.message.bean.UserMessageStatusBean;
import com.cyralin.mopnovel.usercenter.bean.BindStatusBean;
import com.cyralin.mopnovel.usercenter.bean.CityInfoBean;
import com.cyralin.novel.bean.ActivityDetialBean;
import com.cyralin.novel.bean.AppVersionBean;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookHotSearchBean;
import com.cyralin.novel.bean.BookCommentBean;
import com.cyralin.novel.bean.BookDoBuyBean;
import com.cyralin.novel.bean.BookSubcribleChoicesBean;
import com.cyralin.novel.bean.BookSubscribeBean;
import com.cyralin.novel.bean.BookTipsBean;
import com.cyralin.novel.bean.ChapterReadBean;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.CloudConfigBean;
import com.cyralin.novel.bean.CollectionsBean;
import com.cyralin.novel.bean.CommentDetailBean;
import com.cyralin.novel.bean.FlaotCloudConfigBean;
import com.cyralin.novel.bean.DownLoadChapterDetail;
import com.cyralin.novel.bean.DownLoadSubscribeDiscount;
import com.cyralin.novel.bean.FullBookDoBuy;
import com.cyralin.novel.bean.HideTaskCloudConfigBean;
import com.cyralin.novel.bean.MpAccountBean;
import com.cyralin.novel.bean.RecommLikeBookBean;
import com.cyralin.novel.bean.RecommendBookBean;
import com.cyralin.novel.bean.SearchBookBean;
import com.cyralin.novel.bean.ShareDoubleBean;
import com.cyralin.novel.bean.TaskCenterResponseBean;
import com.cyralin.novel.bean.TaskConfigBean;
import com.cyralin.novel.bean.UpImageBean;
import com.cyralin.novel.bean.WxOrderBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The backend's calls. Each takes its full address (an ApiUrls constant) first; reads send their
 * parameters in the query, writes as a form.
 */
public interface ApiService {

    // --- account ---
    @FormUrlEncoded
    @POST
    Observable<MpAccountBean> loginByOpenId(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Same reply type as loginByOpenId, so account data from either call is read through one bean.
     */
    @GET
    Observable<MpAccountBean> getAccountInfo(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Returns the raw ResponseBody, which the caller must close whether it reads it or not.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> logout(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Answers with TaskCenterResponseBean, the reply type that completeTask uses too.
     */
    @FormUrlEncoded
    @POST
    Observable<TaskCenterResponseBean> updateUserInfo(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Form variant of the image upload; uploadImageFile sends the image as a body instead, and
     * both answer with UpImageBean.
     */
    @FormUrlEncoded
    @POST
    Observable<UpImageBean> uploadImage(@Url String url, @FieldMap Map<String, String> params);

    // --- cloud config ---
    @GET
    Call<CloudConfigBean> getCloudConfig(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Returns a Call, not an Observable, like the other cloud-config reads.
     */
    @GET
    Call<HideTaskCloudConfigBean> getHideTaskConfig(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<FlaotCloudConfigBean> getFloatConfig(@Url String url, @QueryMap Map<String, String> params);

    // --- shelf and recommendations ---
    @GET
    Call<RecommendBookBean> getRecommendBooks(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Declared exactly like getRecommendBooks with a map, down to the reply bean; the two differ
     * only in name, so what they fetch depends on the address passed.
     */
    @GET
    Call<RecommendBookBean> getShelfRecommendBooks(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Answers with CollectionsBean rather than the generic BaseBean that deleteReadRecords
     * returns.
     */
    @FormUrlEncoded
    @POST
    Call<CollectionsBean> updateCollections(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> deleteReadRecords(@Url String url, @FieldMap Map<String, String> params);

    // --- search ---
    @GET
    Observable<SearchBookBean> searchBooks(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Overloads getRecommendBooks by parameter count; with only an address it returns an
     * Observable of RecommLikeBookBean, so any parameters must already be in the address.
     */
    @GET
    Observable<RecommLikeBookBean> getRecommendBooks(@Url String url);

    /**
     * The reply decodes straight into a list rather than into a wrapping bean.
     */
    @GET
    Observable<List<BookHotSearchBean>> getHotSearch(@Url String url);

    // --- reader ---
    @GET
    Call<ChaptersBean> getChapters(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<ChapterReadBean> getChapterContent(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Answers with ChapterReadBean, the same bean as getChapterContent, so its reply can be read
     * like fetched content.
     */
    @FormUrlEncoded
    @POST
    Call<ChapterReadBean> subscribeChapter(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Sent as a form POST although it is named as a getter; the same holds for getBookTips.
     */
    @FormUrlEncoded
    @POST
    Call<BookSubscribeBean> getSubscribeState(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Call<BookSubcribleChoicesBean> getSubscribeChoices(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BookTipsBean> getBookTips(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Call<ActivityDetialBean> getActivityDetail(@Url String url, @QueryMap Map<String, String> params);

    // --- paid: download ---
    @GET
    Call<DownLoadChapterDetail> downloadChapter(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<DownLoadSubscribeDiscount> getDownloadDiscount(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Returns a raw ResponseBody again, which the caller must close.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> reportCacheFinished(@Url String url, @FieldMap Map<String, String> params);

    // --- book detail and comments ---
    @FormUrlEncoded
    @POST
    Call<FullBookDoBuy> buyFullBook(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Answers with BookDoBuyBean, not the FullBookDoBuy that buyFullBook returns.
     */
    @FormUrlEncoded
    @POST
    Call<BookDoBuyBean> buySeckill(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Returns RecommLikeBookBean through a Call, while the address-only getRecommendBooks returns
     * the same bean through an Observable.
     */
    @GET
    Call<RecommLikeBookBean> getLikeBooks(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<BookCommentBean> getBookComments(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CommentDetailBean> getCommentDetail(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Publishing answers with CommentDetailBean, the bean that getCommentDetail returns.
     */
    @FormUrlEncoded
    @POST
    Call<CommentDetailBean> publishComment(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> operateComment(@Url String url, @FieldMap Map<String, String> params);

    // --- tasks ---
    @GET
    Call<TaskConfigBean> getTaskConfig(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<TaskCenterResponseBean> completeTask(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<ShareDoubleBean> shareDouble(@Url String url, @FieldMap Map<String, String> params);

    /**
     * postShare and the two report calls below answer only with BaseBean.
     */
    @FormUrlEncoded
    @POST
    Call<BaseBean> postShare(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> reportReadTime(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> uploadReadRecord(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The only Observable among the task calls; every other call in this group returns a Call.
     */
    @FormUrlEncoded
    @POST
    Observable<BaseBean> checkTask(@Url String url, @FieldMap Map<String, String> params);

    // --- pay: WeChat H5 order (presenter.WxPayPresenter) ---
    @FormUrlEncoded
    @POST
    Observable<WxOrderBean> getWxOrder(@Url String url, @FieldMap Map<String, String> params);

    // --- app: latest version (ota.UpdateManager) ---
    @GET
    Call<AppVersionBean> getAppVersion(@Url String url, @QueryMap Map<String, String> params);

    // --- messages (message centre) ---
    @GET
    Observable<UserMessageBean> getMessageList(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Answers with UserMessageStatusBean rather than the message-list bean.
     */
    @FormUrlEncoded
    @POST
    Observable<UserMessageStatusBean> updateMessageStatus(@Url String url, @FieldMap Map<String, String> params);

    // --- user centre: city list, the picked avatar image, bound sign-in platforms ---
    @GET
    Observable<CityInfoBean> getCityList(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Not form-encoded, so the RequestBody goes out as built; CommonInterceptor, where it runs,
     * adds device parameters only when that body is a FormBody.
     */
    @POST
    Observable<UpImageBean> uploadImageFile(@Url String url, @Body RequestBody image);

    @GET
    Observable<BindStatusBean> getBindStatus(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Answers with BindStatusBean, the same bean that getBindStatus returns.
     */
    @FormUrlEncoded
    @POST
    Observable<BindStatusBean> bindAccount(@Url String url, @FieldMap Map<String, String> params);

    // --- login and sign-up (usercenter.login) ---
    @FormUrlEncoded
    @POST
    Observable<BaseBean> sendSmsCode(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Answers with MpAccountBean, like loginByOpenId and getAccountInfo.
     */
    @FormUrlEncoded
    @POST
    Observable<MpAccountBean> loginByPhone(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<com.cyralin.novel.thirdlogin.bean.ThirdLoginCallBackBean> thirdLogin(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<BaseBean> bindPhone(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<com.cyralin.novel.thirdlogin.bean.ThirdLoginRegisterBean> registerWithPhone(@Url String url, @FieldMap Map<String, String> params);

    /**
     * A GET that decodes into ThirdLoginRegisterBean, the same bean as registerWithPhone.
     */
    @GET
    Observable<com.cyralin.novel.thirdlogin.bean.ThirdLoginRegisterBean> checkNickname(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<com.cyralin.mopnovel.usercenter.login.bean.TagsBean> getInterestTags(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<BaseBean> submitInterest(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<BaseBean> reportDfttCode(@Url String url, @FieldMap Map<String, String> params);

    // --- invites (presenter.InvitePresenter) ---
    @GET
    Observable<com.cyralin.mopnovel.invite.bean.ParentInviterInfoBean> getParentInviter(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<com.cyralin.mopnovel.invite.bean.InviteInfoBean> getInviteInfo(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<com.cyralin.mopnovel.invite.bean.BindInviateBean> bindParentCode(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Observable<com.cyralin.mopnovel.invite.bean.InviteListBean> getInviteList(@Url String url, @QueryMap Map<String, String> params);

    // --- ads (mopnovel.ad.request.AdRequester) ---
    @GET
    Call<com.cyralin.mopnovel.ad.bean.DspAdInfoBean> getDspAds(@Url String url, @QueryMap Map<String, String> params);

    // --- logs and reports ---
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Call<ResponseBody> postBody(@Url String url, @Body RequestBody body);

    /**
     * Identical in shape to postBody, so the body must already be encoded the way it is to be
     * sent.
     */
    @POST
    Call<ResponseBody> uploadLog(@Url String url, @Body RequestBody body);
}
