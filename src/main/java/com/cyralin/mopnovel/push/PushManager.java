/*
 * A thin wrapper over the Getui SDK's PushManager. init starts the SDK and registers
 * GetuiIntentService, and bindAlias ties the device to the account alias taken from DeviceInfo. An
 * alias can be bound only after the client id has been stored, so until then every bind attempt is
 * skipped and has to be repeated by a later call.
 */
package com.cyralin.mopnovel.push;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.mopnovel.gtpush.GetuiIntentService;
import com.cyralin.mopnovel.gtpush.PushClientManager;
import com.cyralin.novel.util.DeviceInfo;

/**
 * 推送入口：应用启动时初始化个推并注册推送服务，首页和登录状态变化时重新绑定别名。
 */
public class PushManager {

    private static PushManager instance;
    private Context context;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        // Replaced with the application context on every call, so the singleton never keeps an
        // Activity alive.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 应用启动时调用；个推在拿到 client id 后回调 GetuiIntentService
     */
    public void init() {
        com.igexin.sdk.PushManager.getInstance().initialize(context);
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context, GetuiIntentService.class);
    }

    /**
     * 首页调用：确保已初始化，bindAlias 为 true 时按当前账号重新绑定别名
     */
    public void init(boolean bindAlias) {
        init();
        if (bindAlias) {
            bindAlias();
        }
    }

    /**
     * 登录或退出后，别名跟着账号走
     */
    public void onLoginStateChanged(boolean loggedIn) {
        bindAlias();
    }

    private void bindAlias() {
        String alias = DeviceInfo.getAlias();
        if (!TextUtils.isEmpty(PushClientManager.getInstance().getClientId()) && !TextUtils.isEmpty(alias)) {
            com.igexin.sdk.PushManager.getInstance().bindAlias(context, alias);
        }
    }
}
