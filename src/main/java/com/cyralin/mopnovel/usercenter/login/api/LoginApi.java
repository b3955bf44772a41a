/*
 * Sends login-related requests through ApiClient, each built on a DeviceInfo parameter map with
 * fields for that request added. Phone login stores the returned account in AccountManager,
 * reports it to the caller and then posts it on MessageHub with code 0. The other calls pass
 * results to a listener or callback, or ignore them. Third-party login authorizes through
 * WeiboSignIn before it sends the open id, token and nickname, and invite binding and channel
 * reporting send the current token as mf_token.
 */
package com.cyralin.mopnovel.usercenter.login.api;

import android.text.TextUtils;

import com.cyralin.mopnovel.invite.bean.BindInviateBean;
import com.cyralin.mopnovel.usercenter.listener.RequestListener;
import com.cyralin.mopnovel.usercenter.login.model.ThirdLoginModel;
import com.cyralin.novel.bean.MpAccountBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginCallBackBean;
import com.cyralin.novel.thirdlogin.callback.ThirdLoginCallback;
import com.cyralin.novel.thirdlogin.weibo.WeiboSignIn;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * 登录相关请求：短信验证码、手机号登录、第三方登录，以及登录后绑定邀请码、上报渠道
 */
public class LoginApi {

    /**
     * 发送登录短信验证码；失败时回调服务端的提示
     */
    public static void sendSmsCode(String phone, final RequestListener listener) {
        // Because answer is given false, a failed send reaches the listener as the server's
        // message, and a request error gives null.
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("mobile", phone);
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        ApiClient.subscribe(apiService.sendSmsCode(ApiUrls.SEND_SMS_CODE_URL, params), ThirdLoginModel.answer(listener, false));
    }

    /**
     * 手机号 + 验证码登录，成功后同 AccountManager.loginByOpenId：更新账号并通知登录状态（code 0）；
     * 失败回调服务端的状态码（-3 验证码错误或已失效，-6 操作频繁）
     */
    public static void login(String phone, String code, final AccountManager.AccountCallback callback) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("mobile", phone);
        params.put("code", code);
        // Uses createSyncService, while the other calls here use createServiceNoCache.
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        ApiClient.subscribe(apiService.loginByPhone(ApiUrls.PHONE_LOGIN_URL, params), new ApiClient.ApiCallback<MpAccountBean>() {
            @Override
            public void onSuccess(MpAccountBean result) {
                if (result != null && result.isSuccess()) {
                    // The account is stored before the callback runs, so the callback and the
                    // MessageHub listeners both read the updated AccountManager state.
                    AccountManager.getInstance().updateAccountInfo(result.getData());
                    if (callback != null) {
                        callback.onSuccess(AccountManager.getInstance().getAccountInfo());
                    }
                    // Posted after the caller's callback, so the caller sees the success before
                    // other listeners do.
                    MessageHub.getInstance().postData(0, AccountManager.getInstance().getAccountInfo());
                } else if (callback != null) {
                    // Passes the status code, or null when no result came back; for example, a
                    // result with status "-3" reaches onFailure2 as "-3".
                    callback.onFailure2(result == null ? null : result.getStatus());
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    // A request error carries no status, so the callback gets null, the same as
                    // for a missing result.
                    callback.onFailure2(null);
                }
            }
        });
    }

    /**
     * 第三方登录：先在平台授权，再用 open id 向服务端登录，结果（ThirdLoginCallBackBean）交给回调。
     * 1 微信、2 QQ 在各自客户端里授权，本机没有它们（登录页先检查安装）；3 微博
     */
    public static void thirdLogin(int type, final ThirdLoginCallback callback) {
        final ThirdLoginBaseInfo info = new ThirdLoginBaseInfo(type);
        // Any type other than 3 fails at once with an empty message, and no request is sent.
        if (type != 3) {
            callback.onLoginFailure("");
            return;
        }
        // Runs before the open id, access token and nickname are read from info, so the parameters
        // take whatever authorize left in it.
        WeiboSignIn.authorize(info);
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("thirdPlatform", String.valueOf(type));
        params.put("openId", info.getOpenId());
        params.put("accessToken", info.getAccessToken());
        params.put("nickname", info.getNickname());
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        ApiClient.subscribe(apiService.thirdLogin(ApiUrls.THIRD_LOGIN_URL, params), new ApiClient.ApiCallback<ThirdLoginCallBackBean>() {
            @Override
            public void onSuccess(ThirdLoginCallBackBean result) {
                if (result == null) {
                    callback.onLoginFailure("");
                } else {
                    // The same info object goes back with the result, and ThirdLoginModel's phone
                    // calls take a ThirdLoginBaseInfo of this kind.
                    callback.onLoginSuccess(result, info);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // A null result and a request error both end in onLoginFailure with an empty
                // message.
                callback.onLoginFailure("");
            }
        });
    }

    /**
     * 登录后绑定邀请码（与输入邀请码页面是同一个请求），绑定成功记下已绑定
     */
    public static void bindInviteCode(String inviteCode) {
        // Uses the parameter map without uid and adds the token as mf_token.
        Map<String, String> params = DeviceInfo.getParamsWithoutUid();
        params.put("parentCode", inviteCode);
        params.put("mf_token", DeviceInfo.getToken());
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        ApiClient.subscribe(apiService.bindParentCode(ApiUrls.BIND_PARENT_URL, params), new ApiClient.ApiCallback<BindInviateBean>() {
            @Override
            public void onSuccess(BindInviateBean result) {
                if (result != null && result.isSuccess()) {
                    // Only a successful answer sets the stored flag; failures and errors leave it
                    // unchanged and are not reported to anyone.
                    ReadPreferences.getInstance().setBindInviteCode(true);
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * 上报唤醒时带来的渠道（connectId、connectType）
     */
    public static void reportDfttCode(String code, String type) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("connectId", code);
        // A null or empty type is sent as an empty string.
        params.put("connectType", TextUtils.isEmpty(type) ? "" : type);
        params.put("mf_token", DeviceInfo.getToken());
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        // No callback is passed, so the outcome is not observed here.
        ApiClient.subscribe(apiService.reportDfttCode(ApiUrls.DFTT_CODE_REPORT_URL, params), null);
    }
}
