/*
 * Gathers device, app and account attributes into the values the app sends with requests. Most
 * getters read static app state (AppInitializer, KeyValueStore, AccountManager) or system services
 * through AppContextHolder, so they depend on that holder having a context. getCommonParams
 * combines them into one map and wraps several values with valueOrNull, which turns a blank into
 * the text "null". getWifiInfoJson packs network and battery readings into a JSON string.
 */
package com.cyralin.novel.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.AppInitializer;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.util.ColorUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息工具类
 */
public class DeviceInfo {
    /**
     * Set through setChannel and sent as the accsource parameter; it stays empty until set. It is
     * separate from AppInitializer.channelId, which getAppSource returns.
     */
    private static String channel = "";

    public static void setChannel(String channel) {
        DeviceInfo.channel = channel;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * 操作系统版本
     */
    public static String getOsVersion() {
        return "Android " + ColorUtils.getSystemVersion();
    }

    /**
     * 操作系统名称
     */
    public static String getOsName() {
        return "Android";
    }

    /**
     * 语言
     */
    public static String getLanguage() {
        String appLanguage = ColorUtils.getLanguage(AppContextHolder.getContext());
        // Lower-cases the language code; a null from ColorUtils is passed through as null.
        return appLanguage != null ? appLanguage.toLowerCase() : appLanguage;
    }

    /**
     * 应用程序编号
     */
    public static String getAppKey() {
        // The app key is the value held in AppInitializer.sessionId. SignUtils.generateSessionId
        // also mixes this value into its input.
        return AppInitializer.sessionId;
    }

    /**
     * 产品编号
     */
    public static String getProductId() {
        // Reads the stored product id and defaults to an empty string when none was saved.
        return com.cyralin.novellibrary.base.storage.KeyValueStore.getString(AppContextHolder.getApplication(), "product_id", "");
    }

    /**
     * 推广Id
     */
    public static String getExtensionId() {
        return com.cyralin.novellibrary.base.storage.KeyValueStore.getString(AppContextHolder.getApplication(), "extension_id", "");
    }

    /**
     * 渠道号
     */
    public static String getAppSource() {
        return AppInitializer.channelId;
    }

    /**
     * 登录来源
     */
    public static String getPlatform() {
        return "APP";
    }

    /**
     * 应用编号
     */
    public static String getAppTypeId() {
        return "MPWX";
    }

    /**
     * 应用版本号
     */
    public static String getVersion() {
        // Returns the same version name as getVersionName.
        return ColorUtils.getVersionName(AppContextHolder.getContext());
    }

    /**
     * 应用版本名
     */
    public static String getVersionName() {
        return ColorUtils.getVersionName(AppContextHolder.getContext());
    }

    /**
     * 设备唯一号
     */
    public static String getDeviceId() {
        return ColorUtils.getDeviceId(AppContextHolder.getContext());
    }

    /**
     * 设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 位置
     */
    public static String getPosition() {
        // Always empty, so getCommonParams sends the literal "null" as the position.
        return "";
    }

    /**
     * 网络类型
     */
    public static String getNetworkType() {
        return com.cyralin.novellibrary.utils.net.NetworkUtils.getNetworkType(AppContextHolder.getContext());
    }

    /**
     * 用户id
     */
    public static String getUid() {
        MpAccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        // When the account is not logged in, the uid is empty even if one is stored, so uid-based
        // values such as getAlias are blank too.
        if (!accountInfo.isLogin()) {
            return "";
        }
        // A null or empty stored uid is normalised to an empty string.
        return TextUtils.isEmpty(accountInfo.getUid()) ? "" : accountInfo.getUid();
    }

    /**
     * Token
     */
    public static String getToken() {
        MpAccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        if (!accountInfo.isLogin()) {
            return "";
        }
        return TextUtils.isEmpty(accountInfo.getToken()) ? "" : accountInfo.getToken();
    }

    /**
     * 推送别名：登录用户的 uid，未登录时为空
     */
    public static String getAlias() {
        return getUid();
    }

    /**
     * 软件名
     */
    public static String getSoftName() {
        return "MPWXANDROID";
    }

    /**
     * 软件类型
     */
    public static String getSoftType() {
        return "MaoPu";
    }

    /**
     * 获取APP版本信息
     */
    public static String getAppVersionString() {
        return com.cyralin.novellibrary.utils.common.CommonUtils.getString(AppContextHolder.getContext(), R.string.appver);
    }

    /**
     * 是否登录
     */
    public static boolean isLoggedIn() {
        MpAccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        return accountInfo.isLogin();
    }

    /**
     * 获取通用参数（包含登录参数）
     */
    public static Map<String, String> getCommonParams() {
        // Keys wrapped in valueOrNull (appqid, deviceid, uid, position, network) send "null" when
        // blank. The others, such as ime, ver, accsource and logproductid, are put in unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("ime", getLanguage());
        params.put("appqid", valueOrNull(getAppKey()));
        params.put("deviceid", valueOrNull(getDeviceId()));
        // For a logged-out user getUid returns an empty string, so uid is sent as "null".
        params.put("uid", valueOrNull(getUid()));
        params.put("apptypeid", getAppTypeId());
        params.put("ver", getVersionName());
        params.put("softname", getSoftName());
        params.put("softtype", getSoftType());
        params.put("os", getOsVersion());
        params.put("position", valueOrNull(getPosition()));
        params.put("network", valueOrNull(getNetworkType()));
        params.put("platform", getPlatform());
        params.put("accsource", getChannel());
        params.put("logproductid", getProductId());
        params.put("logExtensionId", getExtensionId());
        return params;
    }

    /**
     * 获取通用参数（不含uid）
     */
    public static Map<String, String> getParamsWithoutUid() {
        // Builds the full map first so every other parameter stays identical, then drops only the
        // uid entry.
        Map<String, String> params = getCommonParams();
        params.remove("uid");
        return params;
    }

    /**
     * Null or empty input becomes the four-character string "null", not a Java null.
     */
    public static String valueOrNull(String str) {
        if (TextUtils.isEmpty(str)) {
            return "null";
        } else {
            return str;
        }
    }

    public static String getImei() {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getSimSerial() {
        return "";
    }

    public static String getWifiInfoJson() {
        String macAddr = MacAddressUtils.getMacAddress();
        String ssid = "null";
        String bssid = "null";
        // ssid and bssid keep their default "null" unless three things hold: the Wi-Fi service
        // exists, Wi-Fi is enabled, and connection info is available.
        WifiManager wifiManager = (WifiManager) AppContextHolder.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                ssid = wifiInfo.getSSID();
                bssid = wifiInfo.getBSSID();
            }
        }
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("mac", TextUtils.isEmpty(macAddr) ? "null" : macAddr);
            // Android reports SSIDs wrapped in double quotes, and removeWrapping strips them, so
            // "\"Home\"" becomes Home.
            jsonObj.put("ssid", TextUtils.isEmpty(ssid) ? "null" : removeWrapping(ssid, "\""));
            jsonObj.put("bssid", TextUtils.isEmpty(bssid) ? "null" : bssid);
            // Location is not collected here; lat and lng are fixed to "null".
            jsonObj.put("lat", "null");
            jsonObj.put("lng", "null");
            // Battery level, state and temperature all come from one BatteryInfo snapshot taken
            // while the JSON is built.
            BatteryInfo batteryInfo = BatteryInfo.fromContext(AppContextHolder.getContext());
            jsonObj.put("ele", batteryInfo.getLevel());
            jsonObj.put("state", batteryInfo.getState());
            jsonObj.put("temperature", batteryInfo.getTemperature());
        } catch (JSONException e) {
            // A JSONException is only logged. The keys added before it stay in place and the
            // partial object is still returned.
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    /**
     * Strips at most one leading and one trailing occurrence of wrapping, each checked
     * independently: "\"a\"" gives a, "\"a" gives a, and a lone "\"" gives an empty string. Null
     * or empty input is returned unchanged; wrapping must be non-null.
     */
    public static String removeWrapping(final String input,
                                        final String wrapping) {
        if (!TextUtils.isEmpty(input)) {
            String result = input;
            if (result.startsWith(wrapping)) {
                result = result.substring(wrapping.length());
            }
            if (result.endsWith(wrapping)) {
                result = result
                        .substring(0, result.length() - wrapping.length());
            }
            return result;
        }
        return input;
    }
}
