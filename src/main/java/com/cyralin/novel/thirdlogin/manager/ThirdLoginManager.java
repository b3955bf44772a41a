/*
 * Lazily builds one IWXAPI for the app context and registers the WeChat app id the first time the
 * API is requested.
 */
package com.cyralin.novel.thirdlogin.manager;

import com.cyralin.novel.share.config.ShareConfig;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 第三方平台 SDK 入口（微信登录与支付共用一个 IWXAPI）
 */
public class ThirdLoginManager {

    private static ThirdLoginManager instance;

    /**
     * Null until getWxApi first runs.
     */
    private IWXAPI wxApi;

    public static synchronized ThirdLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdLoginManager();
        }
        return instance;
    }

    /**
     * Synchronized so that two first callers cannot create and register two instances.
     */
    public synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), ShareConfig.WX_APP_ID, true);
            wxApi.registerApp(ShareConfig.WX_APP_ID);
        }
        return wxApi;
    }
}
