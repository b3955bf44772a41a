/*
 * Sends the third-party account binding requests. All of them use params, which adds the platform
 * name and the token, as mf_token, to DeviceInfo's parameters without uid. Binding by type first
 * checks the platform's app, then authorizes through WeiboSignIn, keeps the open id in a static
 * map keyed by platform name and calls bindAccount, which reads the id back. Bind and unbind
 * results go through send, and the bind status comes back through BindStatusListener.
 */
package com.cyralin.mopnovel.usercenter.request;

import android.content.Context;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.bean.BindStatusBean;
import com.cyralin.mopnovel.usercenter.listener.BindStatusListener;
import com.cyralin.mopnovel.usercenter.listener.RequestListener;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.share.config.ShareConfig;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.novel.thirdlogin.manager.ThirdLoginManager;
import com.cyralin.novel.thirdlogin.weibo.WeiboSignIn;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心的第三方账号绑定请求：查询绑定状态，在平台授权后绑定，解绑。
 */
public class UserCenterRequest {

    /** 平台类型 1 微信、2 QQ、3 微博 对应的平台名 */
    private static final String[] PLATFORMS = {"", "weixin", "tencent", "weibo"};
    /** 最近一次授权得到的平台 open id，按平台名 */
    private static final Map<String, String> openIds = new HashMap<>();

    public static void fetchBindStatus(final BindStatusListener listener) {
        // Passes an empty platform name, so the status request carries the token but no platform.
        ApiClient.subscribe(service().getBindStatus(ApiUrls.BIND_STATUS_URL, params("")),
                new ApiClient.ApiCallback<BindStatusBean>() {
                    @Override
                    public void onSuccess(BindStatusBean result) {
                        // The first argument is always null here, and the result is passed on
                        // without its code being checked.
                        listener.onBindStatusResponse(null, result);
                    }

                    @Override
                    public void onError(String message) {
                        listener.onBindStatusError(message);
                    }
                });
    }

    /**
     * 先在平台授权（微信、QQ 在各自客户端里授权，没装时说明；微博），再绑定
     */
    public static void bindAccountByType(int platformType, RequestListener listener) {
        Context context = AppContextHolder.getContext();
        // The WeChat check runs only for type 1 and the QQ check only for type 2, and each fails
        // with its own install message.
        if (platformType == 1 && !ThirdLoginManager.getInstance().getWxApi().isWXAppInstalled()) {
            listener.onFailure(context.getString(R.string.wx_install));
            return;
        }
        if (platformType == 2 && !Tencent.createInstance(ShareConfig.QQ_APP_ID, context).b(context)) {
            listener.onFailure(context.getString(R.string.qq_install));
            return;
        }
        // Every type except 3 stops here with an empty message, so for types 1 and 2 the install
        // checks only decide which failure text is sent.
        if (platformType != 3) {
            listener.onFailure("");
            return;
        }
        ThirdLoginBaseInfo info = new ThirdLoginBaseInfo(platformType);
        WeiboSignIn.authorize(info);
        // Stores the open id under PLATFORMS[3], "weibo", replacing any earlier one, before
        // bindAccount reads it back under the same key.
        openIds.put(PLATFORMS[platformType], info.getOpenId());
        bindAccount(PLATFORMS[platformType], listener);
    }

    /**
     * 用该平台最近一次授权的账号绑定
     */
    public static void bindAccount(String platformName, RequestListener listener) {
        Map<String, String> params = params(platformName);
        // The open id is looked up by platform name; when nothing is stored, String.valueOf sends
        // the text "null".
        params.put("openId", String.valueOf(openIds.get(platformName)));
        send(ApiUrls.BIND_ACCOUNT_URL, params, listener);
    }

    public static void unbindAccount(String platformName, RequestListener listener) {
        // Sends only the platform name and the token, with no open id.
        send(ApiUrls.UNBIND_ACCOUNT_URL, params(platformName), listener);
    }

    private static void send(String url, Map<String, String> params, final RequestListener listener) {
        ApiClient.subscribe(service().bindAccount(url, params), new ApiClient.ApiCallback<BindStatusBean>() {
            @Override
            public void onSuccess(BindStatusBean result) {
                // The result is passed on without its code being checked, and a network error
                // gives its error message.
                listener.onSuccess(result);
            }

            @Override
            public void onError(String message) {
                listener.onFailure(message);
            }
        });
    }

    private static Map<String, String> params(String platformName) {
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("platform", platformName);
        params.put("mf_token", DeviceInfo.getToken());
        return params;
    }

    private static ApiService service() {
        return ApiClient.createServiceNoCache(ApiService.class);
    }
}
