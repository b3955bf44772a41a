/*
 * Sends the phone-related requests that follow a third-party login: sending a code, binding a
 * phone, registering with a phone and checking a nickname. All of them build on
 * DeviceInfo.getCommonParams and createServiceNoCache. answer turns a BaseBean reply into
 * RequestListener calls, and LoginApi.sendSmsCode shares it: that method picks the message
 * variant, while sendSmsCode here picks the status variant.
 */
package com.cyralin.mopnovel.usercenter.login.model;

import com.cyralin.mopnovel.usercenter.callback.StringCallback;
import com.cyralin.mopnovel.usercenter.listener.RequestListener;
import com.cyralin.novel.bean.BaseBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginRegisterBean;
import com.cyralin.novel.util.DeviceInfo;

import java.util.Map;

/**
 * 第三方登录后的手机号绑定：发验证码、绑定（新绑定）、用手机号注册（重新绑定）、检查昵称
 */
public class ThirdLoginModel {

    /**
     * bindType 0 绑定，1 更换绑定；失败回调状态码：-3、-6，或 unbind（手机号已绑定其他账号，验证码照发）、
     * not_change_name（不必再改昵称）
     */
    public static void sendSmsCode(String phone, int thirdPlatform, int bindType, final RequestListener listener) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("mobile", phone);
        // Both numbers are sent as decimal strings; for example, thirdPlatform 3 and bindType 1
        // become "3" and "1".
        params.put("thirdPlatform", String.valueOf(thirdPlatform));
        params.put("bindType", String.valueOf(bindType));
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        // byStatus is true, so a failure reaches the listener as the status code rather than the
        // message.
        ApiClient.subscribe(apiService.sendSmsCode(ApiUrls.SEND_SMS_CODE_URL, params), answer(listener, true));
    }

    /**
     * 把手机号绑定到刚登录的第三方账号（凭服务端给的 m_token）；失败回调服务端的提示
     */
    public static void bindPhone(ThirdLoginBaseInfo info, String phone, String code, final RequestListener listener) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("m_token", String.valueOf(info.getMaoPuToken()));
        params.put("mobile", phone);
        params.put("code", code);
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        // byStatus is false, so a failure reaches the listener as the server's message.
        ApiClient.subscribe(apiService.bindPhone(ApiUrls.BIND_PHONE_URL, params), answer(listener, false));
    }

    /**
     * 第三方账号用手机号注册（重新绑定），昵称为空时沿用账号原来的；结果的 code 由调用方判断
     */
    public static void registerWithPhone(ThirdLoginBaseInfo info, String phone, String code, final RequestListener listener) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("thirdPlatform", String.valueOf(info.getThirdPlatform()));
        params.put("openId", String.valueOf(info.getOpenId()));
        params.put("accessToken", String.valueOf(info.getAccessToken()));
        // A null nickname is sent as an empty string, while the other info fields go through
        // String.valueOf.
        params.put("nickname", info.getNickname() == null ? "" : info.getNickname());
        params.put("mobile", phone);
        params.put("code", code);
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        ApiClient.subscribe(apiService.registerWithPhone(ApiUrls.REGISTER_WITH_PHONE_URL, params), new ApiClient.ApiCallback<ThirdLoginRegisterBean>() {
            @Override
            public void onSuccess(ThirdLoginRegisterBean result) {
                // Any non-null result counts as success here, whatever its code, so the listener
                // must check the code.
                if (result != null) {
                    listener.onSuccess(result);
                } else {
                    // A missing result and a request error both reach onFailure with null.
                    listener.onFailure(null);
                }
            }

            @Override
            public void onError(String errorMsg) {
                listener.onFailure(null);
            }
        });
    }

    /**
     * 检查昵称，回调可用的昵称（被占用时服务端给出加了数字的昵称）
     */
    public static void checkNickname(final String nickname, final StringCallback callback) {
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("nickname", nickname);
        ApiService apiService = ApiClient.createServiceNoCache(ApiService.class);
        ApiClient.subscribe(apiService.checkNickname(ApiUrls.NICKNAME_CHECK_URL, params), new ApiClient.ApiCallback<ThirdLoginRegisterBean>() {
            @Override
            public void onSuccess(ThirdLoginRegisterBean result) {
                // Only code 0 reports a name; a non-zero code, a null result or an error leave the
                // callback uncalled.
                if (result != null && result.getCode() == 0) {
                    // The callback gets the server's userName, which can differ from the nickname
                    // that was sent.
                    callback.onResult(result.getUserName());
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * Hands a BaseBean answer to the listener: success, or the failure's status code (byStatus) or
     * the server's message; null when the request itself failed.
     */
    public static ApiClient.ApiCallback<BaseBean> answer(final RequestListener listener, final boolean byStatus) {
        return new ApiClient.ApiCallback<BaseBean>() {
            @Override
            public void onSuccess(BaseBean result) {
                if (result != null && result.isSuccess()) {
                    listener.onSuccess(result);
                } else {
                    // Chooses the failure text: null for no result, otherwise the status when
                    // byStatus is true, otherwise the message. For example, a failed reply with
                    // status "-6" gives "-6" only when byStatus is true.
                    listener.onFailure(result == null ? null : byStatus ? result.getStatus() : result.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg) {
                // A request error always gives null, whatever errorMsg says.
                listener.onFailure(null);
            }
        };
    }
}
