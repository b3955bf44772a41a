/*
 * Pulls three server configurations over Retrofit, copies selected fields into local key-value
 * storage, and offers getters that read those keys back. Each fetch method enqueues its request,
 * so the callbacks store values later and off the calling path. Until a fetch has stored
 * something, the getters fall back to built-in defaults. Both fetchCloudConfig and
 * fetchHideTaskConfig write the hide-task status, so whichever response arrives last wins. A
 * failed request stores nothing and leaves earlier values in place, and a change to the
 * free-channel flag posts message code 27 through MessageHub.
 */
package com.cyralin.novel.data;

import android.text.TextUtils;

import com.cyralin.novel.bean.AdConfigBean;
import com.cyralin.novel.bean.AppShareBean;
import com.cyralin.novel.bean.AppWapShareBean;
import com.cyralin.novel.bean.BookShareBean;
import com.cyralin.novel.bean.CloudConfig;
import com.cyralin.novel.bean.CloudConfigBean;
import com.cyralin.novel.bean.FlaotCloudConfigBean;
import com.cyralin.novel.bean.FloatColdeConfig;
import com.cyralin.novel.bean.HideTaskCloudConfig;
import com.cyralin.novel.bean.HideTaskCloudConfigBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 应用配置的本地存储。
 */
public class AppSettings{
    /**
     * Single shared instance with no other state; every value lives in KeyValueStore or
     * PreferenceHelper.
     */
    private static volatile AppSettings instance = null;

    public static AppSettings getInstance(){
        if (instance != null)
            return instance;

        instance = new AppSettings();
        return instance;
    }

    public void fetchCloudConfig(){
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Map<String,String> args = DeviceInfo.getParamsWithoutUid();
        // enqueue returns at once and onResponse or onFailure runs later, so the new values are
        // not yet stored when fetchCloudConfig returns.
        apiService.getCloudConfig(ApiUrls.CLOUD_CONFIG_URL,args).enqueue(new Callback<CloudConfigBean>() {
            @Override
            public void onResponse(Call<CloudConfigBean> call, Response<CloudConfigBean> response) {
                // Retrofit gives a null body for a non-2xx response, so an HTTP error stores
                // nothing here, just as onFailure does.
                if(response.body()!= null){
                    CloudConfigBean cloudConfigBean = response.body();
                    if (cloudConfigBean.getData()!=null){
                        CloudConfig cloudConfig = cloudConfigBean.getData();

                        if (cloudConfig!=null){
                            BookShareBean bookShare = cloudConfig.getBookshare();
                            // A share URL is saved only when TextUtils.isEmpty reports it is
                            // neither null nor empty. A blank server value therefore keeps the URL
                            // stored earlier, or the ApiUrls default the getter falls back to.
                            if (bookShare != null && !TextUtils.isEmpty(bookShare.getQq())){
                                saveQqShareBookUrl(bookShare.getQq());
                            }
                            if (bookShare != null && !TextUtils.isEmpty(bookShare.getWx())){
                                saveWxShareBookUrl(bookShare.getWx());
                            }

                            AppShareBean appShare = cloudConfig.getAppshare();
                            if (appShare != null && !TextUtils.isEmpty(appShare.getQq())){
                                saveQqShareApp(appShare.getQq());
                            }
                            if (appShare != null && !TextUtils.isEmpty(appShare.getWx())){
                                saveWxShareApp(appShare.getWx());
                            }

                            AppWapShareBean appWapShareBean = cloudConfig.getAppwapshare();
                            if (appWapShareBean != null && !TextUtils.isEmpty(appWapShareBean.getQq())){
                                saveQqShareSignUrl(appWapShareBean.getQq());
                            }
                            if (appWapShareBean != null && !TextUtils.isEmpty(appWapShareBean.getWx())){
                                saveWxShareSignUrl(appWapShareBean.getWx());
                            }

                            // Unlike the share URLs, the VIP alert title and id are saved exactly
                            // as received, with no emptiness check, whenever the alert object is
                            // present.
                            if (cloudConfig.getBookMallVipAlert() != null){
                                saveVipAlertTitle(cloudConfig.getBookMallVipAlert().getButtonTitle());
                                saveVipAlertId(cloudConfig.getBookMallVipAlert().getCId());
                            }

                            // Shares its key with fetchHideTaskConfig. If this response stores
                            // value A and a later hide-task response stores value B,
                            // getHideTaskStatus returns B.
                            if (cloudConfig.getHideTaskStatus() != null){
                                saveHideTaskStatus(cloudConfig.getHideTaskStatus());
                            }
                        }

                    }
                }
            }

            // A network or conversion failure logs nothing, and all stored values stay as they
            // were.
            @Override
            public void onFailure(Call<CloudConfigBean> call, Throwable t) {

            }
        });
    }


    //隐藏任务云配置
    public void fetchHideTaskConfig(){
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Map<String,String> args = DeviceInfo.getParamsWithoutUid();
        // Same asynchronous pattern as fetchCloudConfig. This response carries the hide-task
        // status, the free-channel switch and four ad switches.
        apiService.getHideTaskConfig(ApiUrls.HIDE_TASK_CONFIG_URL,args).enqueue(new Callback<HideTaskCloudConfigBean>() {
            @Override
            public void onResponse(Call<HideTaskCloudConfigBean> call, Response<HideTaskCloudConfigBean> response) {

                if (response.body() != null){
                    HideTaskCloudConfigBean hideTaskCloudConfigBean = response.body();
                    if (hideTaskCloudConfigBean.getData() != null){
                        HideTaskCloudConfig data = hideTaskCloudConfigBean.getData();
                        if (data!=null){
                            if (data.getHideTaskStatus() != null){
                                saveHideTaskStatus(data.getHideTaskStatus());//保存是否开启隐藏任务
                            }

                            if (data.getChannelConfig() != null){
                                if (data.getChannelConfig() != null){
                                    boolean freeChannelH5 = data.getChannelConfig().isFreeChannelH5();//免费频道
                                    // setFreeChannelVisible compares against the stored value, so
                                    // sending the same value again posts no notification.
                                    setFreeChannelVisible(freeChannelH5);
                                }
                            }
                            //得到广告配置
                            AdConfigBean adConfig = data.getAdConfig();
                            // When adConfig is present, all four ad switches are overwritten with
                            // the server values in one pass. When it is missing, they keep their
                            // previous values, which are false by default.
                            if (null != adConfig){
                                //书籍详情页(原生)
                                setBookDetailApp(adConfig.isBookDetailAPP());
                                //章节底部(原生)
                                setChapterBottomApp(adConfig.isChapterBottomAPP());
                                //章节尾部(原生)
                                setChapterTailApp(adConfig.isChapterTailAPP());
                                //启动页(原生)
                                setLaunchFullApp(adConfig.isLaunchFullAPP());
                            }
                        }
                    }
                }
            }

            // The failure is ignored silently, and the stored switches stay unchanged.
            @Override
            public void onFailure(Call<HideTaskCloudConfigBean> call, Throwable t) {

            }
        });
    }


    /**获取浮窗配置*/
    public void fetchFloatConfig(){
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        Map<String,String> args = DeviceInfo.getParamsWithoutUid();
        // Unlike the other two fetches, a response with a body but no data clears the float list
        // by saving an empty one. A null body leaves the old list untouched.
        apiService.getFloatConfig(ApiUrls.FLOAT_CONFIG_URL,args).enqueue(new Callback<FlaotCloudConfigBean>() {
            @Override
            public void onResponse(Call<FlaotCloudConfigBean> call, Response<FlaotCloudConfigBean> response) {
                if(response.body()!= null){
                    FlaotCloudConfigBean cloudConfigBean = response.body();
                   if (cloudConfigBean!=null && cloudConfigBean.getData()!=null){
                       saveFloatConfigs(cloudConfigBean.getData());
                   }else {
                       List<FloatColdeConfig> data = new ArrayList<>();
                       saveFloatConfigs(data);
                   }

                }
            }

            @Override
            public void onFailure(Call<FlaotCloudConfigBean> call, Throwable t) {
                // Only this fetch reports its failures, by printing the stack trace; the stored
                // configs are kept.
                t.printStackTrace();
            }
        });

    }

    private void saveVipAlertTitle(String buttonTitle){
        KeyValueStore.put(AppContextHolder.getContext(), "vip_alert_title", buttonTitle);
    }
    public String  getVipAlertTitle(){
        // This default title is returned until fetchCloudConfig stores a VIP alert; getVipAlertId
        // likewise falls back to its own fixed id.
        return KeyValueStore.get(AppContextHolder.getContext(), "vip_alert_title", "激活三个月会员（30元）");
    }
    private void saveVipAlertId(String vipAlertId){
        KeyValueStore.put(AppContextHolder.getContext(), "vip_alert_id", vipAlertId);
    }
    public String getVipAlertId(){
        return KeyValueStore.get(AppContextHolder.getContext(), "vip_alert_id", "100013");
    }


    public void saveFloatConfigs(List<FloatColdeConfig> floatColdeConfigs){
        // Stores the whole list as one object under a single key and replaces any earlier list. An
        // empty list is stored the same way.
        PreferenceHelper.getInstance().putObject("conifg_folat_activity",floatColdeConfigs);

    }

    public List<FloatColdeConfig> getFloatConfigs(){
       return PreferenceHelper.getInstance().getObject("conifg_folat_activity",List.class);

    }

    /**
     * Within this class, only fetchCloudConfig fills the share keys, from its appshare,
     * appwapshare and bookshare sections. The app, sign and book getters fall back to
     * ApiUrls.APP_SHARE_URL, SIGN_SHARE_URL and BOOK_SHARE_URL, so the Qq and Wx getters of a pair
     * return the same URL until the server sends one.
     */
    public void saveQqShareApp(String shareUrl){
        KeyValueStore.put(AppContextHolder.getContext(), "conifg_qq_share_app", shareUrl);
    }
    public String getQqShareApp(){
        return KeyValueStore.get(AppContextHolder.getContext(), "conifg_qq_share_app", ApiUrls.APP_SHARE_URL);
    }

    public void saveWxShareApp(String shareUrl){
        KeyValueStore.put(AppContextHolder.getContext(), "conifg_wx_share_app", shareUrl);
    }
    public String getWxShareApp(){
        return KeyValueStore.get(AppContextHolder.getContext(), "conifg_wx_share_app", ApiUrls.APP_SHARE_URL);
    }

    private void saveQqShareSignUrl(String shareUrl){
        KeyValueStore.put(AppContextHolder.getContext(), "conifg_qq_share_sign_url", shareUrl);
    }
    public String getQqShareSignUrl(){
        return KeyValueStore.get(AppContextHolder.getContext(), "conifg_qq_share_sign_url", ApiUrls.SIGN_SHARE_URL);
    }

    private void saveWxShareSignUrl(String shareUrl){
        KeyValueStore.put(AppContextHolder.getContext(), "conifg_wx_share_sign_url", shareUrl);
    }
    public String getWxShareSignUrl(){
        return KeyValueStore.get(AppContextHolder.getContext(), "conifg_wx_share_sign_url", ApiUrls.SIGN_SHARE_URL);
    }

    private void saveQqShareBookUrl(String bookShareUrl){
        KeyValueStore.put(AppContextHolder.getContext(), "conifg_qq_share_book_url", bookShareUrl);
    }
    public String getQqShareBookUrl(){
        return KeyValueStore.get(AppContextHolder.getContext(), "conifg_qq_share_book_url", ApiUrls.BOOK_SHARE_URL);
    }

    private void saveWxShareBookUrl(String bookShareUrl){
        KeyValueStore.put(AppContextHolder.getContext(), "conifg_wx_share_book_url", bookShareUrl);
    }
    public String getWxShareBookUrl(){
        return KeyValueStore.get(AppContextHolder.getContext(), "conifg_wx_share_book_url", ApiUrls.BOOK_SHARE_URL);
    }

    /**是否开启隐藏任务（云配置）*/
    private void saveHideTaskStatus(String status){
        KeyValueStore.put(AppContextHolder.getContext(),"hide_task_status",status);
    }

    public String getHideTaskStatus(){
        // The status is kept as a string, and "0" is returned until a fetch stores one.
        return KeyValueStore.get(AppContextHolder.getContext(),"hide_task_status","0");
    }
    /**
     * 是否展示章节尾部（原生广告）
     *
     * @return true 展示  false：不展示
     */
    public boolean isChapterTailApp() {
        // Every ad switch reads false until fetchHideTaskConfig has stored an adConfig.
        return KeyValueStore.get(AppContextHolder.getContext(), "chapterTailAPP", false);
    }

    /**
     * 是否展示章节尾部（原生广告）
     */
    public void setChapterTailApp(boolean chapterTailAPP) {
        KeyValueStore.put(AppContextHolder.getContext(), "chapterTailAPP", chapterTailAPP);
    }

    public boolean isFreeChannelVisible(){
        return KeyValueStore.get(AppContextHolder.getContext(), "free_channel_visibility", false);
    }

    /**
     * Reads the old value before overwriting it so that code 27 is posted only on a real change.
     * With false stored, a call with true posts once, a second call with true posts nothing, and a
     * call with false then posts again.
     */
    public void setFreeChannelVisible(boolean freeChannelVisible){
        boolean visible = isFreeChannelVisible();
        KeyValueStore.put(AppContextHolder.getContext(),"free_channel_visibility",freeChannelVisible);
        if (freeChannelVisible){//如果true 为展示
            if (!visible){
                MessageHub.getInstance().postCode(27);//可见性变化时发送通知
            }
        }else {//如果false 为不展示
            if (visible){
                MessageHub.getInstance().postCode(27);//可见性变化时发送通知
            }
        }
    }

    /**
     * 启动页广告
     */
    public boolean isLaunchFullApp() {
        // The key begins with two spaces, and setLaunchFullApp writes the identical string. The
        // bookDetailAPP and chapterBottomAPP keys below follow the same pattern, so any other
        // reader must use these exact strings.
        return KeyValueStore.get(AppContextHolder.getContext(), "  launchFullAPP", false);
    }

    public void setLaunchFullApp(boolean isLaunchFullApp) {
        KeyValueStore.put(AppContextHolder.getContext(), "  launchFullAPP", isLaunchFullApp);
    }

    /**
     * 是否开启书籍详情原生
     */
    public boolean isBookDetailApp() {
        return KeyValueStore.get(AppContextHolder.getContext(), "  bookDetailAPP", false);
    }

    public void setBookDetailApp(boolean detailAPP) {
        KeyValueStore.put(AppContextHolder.getContext(), "  bookDetailAPP", detailAPP);
    }

    /**
     * 是否开启章节底部原生
     */
    public boolean isChapterBottomApp() {
        return KeyValueStore.get(AppContextHolder.getContext(), "  chapterBottomAPP", false);
    }

    public void setChapterBottomApp(boolean chapterBottomApp) {
        KeyValueStore.put(AppContextHolder.getContext(), "  chapterBottomAPP", chapterBottomApp);
    }
}
