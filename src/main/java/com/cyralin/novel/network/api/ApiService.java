package com.cyralin.novel.network.api;

import com.cyralin.novel.bean.ActivityDetialBean;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.bean.BookSubcribleChoicesBean;
import com.cyralin.novel.bean.BookSubscribeBean;
import com.cyralin.novel.bean.ChapterReadBean;
import com.cyralin.novel.bean.ChaptersBean;
import com.cyralin.novel.bean.CloudConfigBean;
import com.cyralin.novel.bean.CollectionsBean;
import com.cyralin.novel.bean.FlaotCloudConfigBean;
import com.cyralin.novel.bean.HideTaskCloudConfigBean;
import com.cyralin.novel.bean.MpAccountBean;
import com.cyralin.novel.bean.RecommLikeBookBean;
import com.cyralin.novel.bean.RecommendBookBean;
import com.cyralin.novel.bean.SearchBookBean;
import com.cyralin.novel.bean.ShareDoubleBean;
import com.cyralin.novel.bean.TaskCenterResponseBean;
import com.cyralin.novel.bean.TaskConfigBean;
import com.cyralin.novel.bean.UpImageBean;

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

    @GET
    Observable<MpAccountBean> getAccountInfo(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> logout(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<TaskCenterResponseBean> updateUserInfo(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<UpImageBean> uploadImage(@Url String url, @FieldMap Map<String, String> params);

    // --- cloud config ---
    @GET
    Call<CloudConfigBean> getCloudConfig(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<HideTaskCloudConfigBean> getHideTaskConfig(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<FlaotCloudConfigBean> getFloatConfig(@Url String url, @QueryMap Map<String, String> params);

    // --- shelf and recommendations ---
    @GET
    Call<RecommendBookBean> getRecommendBooks(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<RecommendBookBean> getShelfRecommendBooks(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<CollectionsBean> updateCollections(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> deleteReadRecords(@Url String url, @FieldMap Map<String, String> params);

    // --- search ---
    @GET
    Observable<SearchBookBean> searchBooks(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<RecommLikeBookBean> getRecommendBooks(@Url String url);

    // --- reader ---
    @GET
    Call<ChaptersBean> getChapters(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<ChapterReadBean> getChapterContent(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<ChapterReadBean> subscribeChapter(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BookSubscribeBean> getSubscribeState(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Call<BookSubcribleChoicesBean> getSubscribeChoices(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<ActivityDetialBean> getActivityDetail(@Url String url, @QueryMap Map<String, String> params);

    // --- tasks ---
    @GET
    Call<TaskConfigBean> getTaskConfig(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<TaskCenterResponseBean> completeTask(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<ShareDoubleBean> shareDouble(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> postShare(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> reportReadTime(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<BaseBean> uploadReadRecord(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<BaseBean> checkTask(@Url String url, @FieldMap Map<String, String> params);

    // --- logs and reports ---
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Call<ResponseBody> postBody(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> uploadLog(@Url String url, @Body RequestBody body);
}
