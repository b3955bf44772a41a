/*
 * A JavaScript bridge for a page shown in AgentWeb. The page calls call(method, params), and the
 * "data" string inside params goes to one private handler per method name. Clipboard, image
 * saving, navigation, toast, login and reward video act on the Android side. userInfo,
 * publicParams and toWeiXin also place a result under "data" in the returned JSON. A "_dscbstub"
 * name in params is kept per method, so a later callbackJs(method, value) can invoke that JS
 * function once and then delete it.
 */
package com.cyralin.novel.http;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.just.library.AgentWeb;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.ad.reward.RewardVideoManager;
import com.cyralin.mopnovel.usercenter.BindThirdAccountActivity;
import com.cyralin.mopnovel.usercenter.login.activity.LoginActivity;
import com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.thirdlogin.manager.ThirdLoginManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.utils.ClickUtils;
import com.cyralin.novel.utils.ImageUtils;
import com.cyralin.novel.util.JsonUtils;
import com.cyralin.novel.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidJsNative {
    private Handler handler = new Handler(Looper.getMainLooper());
    private AgentWeb agentWeb;
    private Context context;
    private JsBridge.ResultCallback resultCallback;
    /**
     * Maps a bridge method name to the JS callback stub sent with it. Only one stub is kept per
     * method, so a newer call with the same method overwrites the older pending stub.
     */
    private Map<String, String> callbackMap = new HashMap<>();
    private RewardVideoManager rewardVideoManager;

    public AndroidJsNative(AgentWeb agentWeb, Context context, JsBridge.ResultCallback resultCallback) {
        this.agentWeb = agentWeb;
        this.context = context;
        this.resultCallback = resultCallback;
        // The cast means the context passed in must be an Activity; any other Context throws
        // ClassCastException while constructing the bridge.
        rewardVideoManager = new RewardVideoManager((Activity) context);
    }

    public void releaseAd() {
        // Destroys the manager built in the constructor; this class never builds a replacement.
        rewardVideoManager.destroy();
    }

    private void copyToClipboard(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "text" key falls back to the fixed default string, so the clipboard is
            // always overwritten when the data parses.
            String content = jsonObject.optString("text", "示例阅读");
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveImage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "url" hands an empty string to ImageUtils rather than skipping the save.
            String imageUrl = jsonObject.optString("url", "");
            ImageUtils.saveImage(context, imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toPage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString without a default returns "" for absent keys, so every field below is an
            // empty string, never null, when the page omits it.
            String page = jsonObject.optString("pageName");
            String url = jsonObject.optString("url");
            String title = jsonObject.optString("title");
            String jsonActivelog = jsonObject.optString("jsonLogParam");

            String content = jsonObject.optString("content");
            String login = jsonObject.optString("needLogin");
            String touming = jsonObject.optString("touming");
            com.cyralin.novellibrary.utils.common.CommonUtils.toBoolean(login);

            JSONObject jsonUrlParam = jsonObject.optJSONObject("jsonUrlParam");

            ActiveLogInfo logInfo = new ActiveLogInfo();
            // The log info is filled only when jsonLogParam is a non-empty string; otherwise an
            // empty ActiveLogInfo is passed on. A malformed jsonLogParam throws JSONException,
            // which skips navigation entirely.
            if (!TextUtils.isEmpty(jsonActivelog)) {
                JSONObject mObject2 = new JSONObject(jsonActivelog);
                logInfo.level1 = mObject2.optString("level1");
                logInfo.level2 = mObject2.optString("level2");
                logInfo.level3 = mObject2.optString("level3");
                logInfo.level4 = mObject2.optString("level4");
                logInfo.level5 = mObject2.optString("level5");
                logInfo.level6 = mObject2.optString("level6");
                logInfo.isoutlink = mObject2.optString("isoutlink");
                logInfo.bookid = mObject2.optString("bookid");
                logInfo.pgnum = mObject2.optString("pgnum");
                logInfo.pgsize = mObject2.optString("pgsize");
                logInfo.sectionid = mObject2.optString("sectionid");
                logInfo.type = mObject2.optString("type");
                logInfo.urlfrom = mObject2.optString("urlfrom");
                logInfo.urlto = mObject2.optString("urlto");
                logInfo.touming = touming;
            }
            if (!TextUtils.isEmpty(page)) {
                // Only "bind" and "readflavor" open a screen; "readflavor" also needs ClickUtils
                // to allow the click. Any other page name does nothing.
                if ("bind".equals(page)) {
                    // 绑定第三方账号
                    BindThirdAccountActivity.Companion.start(context, logInfo);
                } else if ("readflavor".equals(page) && ClickUtils.isClickAllowed()) {
                    // 选择感兴趣的阅读口味
                    String userTag = "";
                    String sex = "";
                    // With no logged-in account, userTag and sex stay empty strings when the
                    // interest screen starts.
                    MpAccountInfo readerUserInfo = AccountManager.getInstance().getAccountInfo();
                    if (readerUserInfo != null) {
                        userTag = readerUserInfo.getUserTag();
                        sex = readerUserInfo.getSex();
                    }
                    SelectUserInterestActivity.start(context, logInfo, userTag, sex, true);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void toastMsg(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String msg = jsonObject.optString("msg", "");
            // An empty or missing msg shows no toast.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns the same literal, whether or not the app was found or launched. When it is
     * installed, its launcher activity starts in a new task; a failed start is only printed.
     */
    private String toWeiXin() {
        String data = "回调数据测试";
        if (!ThirdLoginManager.getInstance().getWxApi().isWXAppInstalled()) {
            ToastUtils.showToast(R.string.wx_install);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return data;
    }

    private void login(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String from = jsonObject.optString("from", "");
            // A missing "from" starts the login screen with an empty string.
            LoginActivity.start(context, from);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the account to a JSON string and parses it back, so call() can embed it as a
     * nested object instead of a quoted string. Returns null with no account or on a parse
     * failure; null keeps "data" out of the response.
     */
    private JSONObject getUserInfo() {
        String userInfo;
        if (AccountManager.getInstance().getAccountInfo() != null) {
            userInfo = JsonUtils.toJson(AccountManager.getInstance().getAccountInfo());
        } else {
            userInfo = null;
        }
        JSONObject jsonObject = null;
        if (userInfo == null) {
            return null;
        }
        try {
            jsonObject = new JSONObject(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Collects device and app fields for the page. "sex" is added only when an account exists. A
     * JSONException stops filling, and the fields put so far are still returned.
     */
    private JSONObject getPublicParams() {
        JSONObject result = new JSONObject();
        try {
            result.put("ime",DeviceInfo.getLanguage());
            result.put("appqid",DeviceInfo.getAppKey());
            result.put("deviceid",DeviceInfo.getDeviceId());
            result.put("uid",DeviceInfo.getUid());
            result.put("apptypeid",DeviceInfo.getAppTypeId());

            result.put("ver",DeviceInfo.getVersion());
            result.put("softtype",DeviceInfo.getSoftType());
            result.put("softname",DeviceInfo.getSoftName());
            result.put("os",DeviceInfo.getOsVersion());
            result.put("position",DeviceInfo.getPosition());
            result.put("network",DeviceInfo.getNetworkType());
            result.put("platform",DeviceInfo.getPlatform());
            result.put("token",DeviceInfo.getToken());

            if (AccountManager.getInstance().getAccountInfo() != null) {
                result.put("sex",AccountManager.getInstance().getAccountInfo().getSex());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @JavascriptInterface
    @Keep
    public String call(String method, String params) {

        // "code" is 0 only when params parse as JSON. On a parse failure data stays "", so the
        // data-parsing handlers hit their own catch and do nothing.
        JSONObject jsonObject1 = new JSONObject();
        String data = "";
        JSONObject jParams = null;
        try {
            jParams = new JSONObject(params);
            data = jParams.optString("data");
            String jsCB = jParams.optString("_dscbstub");
            // A stub is stored only when both it and the method name are non-empty, so callbackJs
            // finds it later.
            if (!TextUtils.isEmpty(jsCB) && !TextUtils.isEmpty(method)) {
                callbackMap.put(method, jsCB);
            }
            jsonObject1.put("code", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Object resultData = null;
        // Unknown method names match no case and still return {"code":0} with no data.
        switch (method) {
            case "clipboard":
                copyToClipboard(data);
                break;
            case "saveImage":
                saveImage(data);
                break;
            case "toPage":
                toPage(data);
                break;
            case "toastMsg":
                toastMsg(data);
                break;
            case "toWeiXin":
                resultData = toWeiXin();
                break;
            case "login":
                login(data);
                break;

            case "userInfo":
                resultData = getUserInfo();
                break;
            case "publicParams":
                resultData = getPublicParams();
                break;
            case "rewardVideo":
                // Logged-out users are sent to the login screen instead of seeing the video.
                if (DeviceInfo.isLoggedIn()) {
                    rewardVideoManager.showRewardVideo();
                } else {
                    LoginActivity.start(context);
                }
                break;
        }
        try {
            // Only userInfo, publicParams and toWeiXin can set resultData; the other methods
            // answer with the code alone.
            if (resultData != null) {
                jsonObject1.put("data", resultData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject1.toString();
    }

    /**
     * Callbacks are one-shot: the entry is removed before the script is built, so a second call
     * for the same method returns false. Returns true only after the script is handed to AgentWeb.
     */
    public boolean callbackJs(String method, Object value) {
        if (callbackMap.containsKey(method)) {
            String jsCB = callbackMap.get(method);
            if (!TextUtils.isEmpty(jsCB)) {
                callbackMap.remove(method);
                JSONObject response = new JSONObject();
                try {
                    response.put("code", 0);
                    response.put("data", value);
                    // Example: stub "cb1" and value 5 give "cb1({"code":0,"data":5}.data);delete
                    // window.cb1". The function receives only the value, and the delete then drops
                    // the global.
                    String javascript = String.format("%s(%s.data);", jsCB, response.toString());
                    javascript += "delete window." + jsCB;
                    agentWeb.getJsEntraceAccess().callJs(javascript);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
