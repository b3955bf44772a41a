/*
 * Sends one-off statistics reports as form posts through ApiClient.createService. reportActive and
 * reportInstallSource post the same thirteen device and account fields, and the second adds two
 * install fields. reportAppInfo first scans the installed apps on a background task, then posts
 * that list with device parameters. Only reportActive acts on the answer, calling
 * ReportManager.reportTimestamp whenever activation is not confirmed; the other reports ignore
 * both responses and failures.
 */
package com.cyralin.novel.stat;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.InstalledAppScanner;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatReporter {

    /**
     * Every value is read from DeviceInfo at call time. The request goes over cachedClient, so its
     * ResponseCache interceptor applies, and the callbacks run on the main thread.
     */
    public static void reportActive() {
        Map<String, String> params = new HashMap<>();
        params.put("accid", DeviceInfo.getUid());
        params.put("ime", DeviceInfo.getLanguage());
        params.put("appqid", DeviceInfo.getAppKey());
        params.put("deviceid", DeviceInfo.getDeviceId());
        params.put("device", DeviceInfo.getDeviceModel());
        params.put("apptypeid", DeviceInfo.getAppTypeId());
        params.put("ver", DeviceInfo.getVersionName());
        params.put("softname", DeviceInfo.getSoftName());
        params.put("softtype", DeviceInfo.getSoftType());
        params.put("os", DeviceInfo.getOsVersion());
        params.put("position", DeviceInfo.getPosition());
        params.put("network", DeviceInfo.getNetworkType());
        params.put("appver", DeviceInfo.getAppVersionString());

        ApiService service = ApiClient.createService(ApiService.class);
        Call<ResponseBody> call = service.postForm(ApiUrls.activeUrl, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        // Status "1" is the only answer treated as confirmed, and any other status
                        // calls reportTimestamp. A body that fails to parse only prints the stack
                        // trace and calls nothing.
                        if (!"1".equals(jsonObject.getString("status"))) {
                            ReportManager.getInstance().reportTimestamp();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A missing body, as Retrofit gives for HTTP error codes, also triggers
                    // reportTimestamp.
                    ReportManager.getInstance().reportTimestamp();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures also trigger reportTimestamp.
                ReportManager.getInstance().reportTimestamp();
                t.printStackTrace();
            }
        });
    }

    /**
     * Adds coverinstall and qidsource to the active-report fields. The result is not checked, and
     * a failure is not retried.
     */
    public static void reportInstallSource(String coverInstall, String qidSource) {
        Map<String, String> params = new HashMap<>();
        params.put("accid", DeviceInfo.getUid());
        params.put("ime", DeviceInfo.getLanguage());
        params.put("appqid", DeviceInfo.getAppKey());
        params.put("deviceid", DeviceInfo.getDeviceId());
        params.put("device", DeviceInfo.getDeviceModel());
        params.put("apptypeid", DeviceInfo.getAppTypeId());
        params.put("ver", DeviceInfo.getVersionName());
        params.put("softname", DeviceInfo.getSoftName());
        params.put("softtype", DeviceInfo.getSoftType());
        params.put("os", DeviceInfo.getOsVersion());
        params.put("position", DeviceInfo.getPosition());
        params.put("network", DeviceInfo.getNetworkType());
        params.put("appver", DeviceInfo.getAppVersionString());

        params.put("coverinstall", coverInstall);
        params.put("qidsource", qidSource);

        ApiService service = ApiClient.createService(ApiService.class);
        Call<ResponseBody> call = service.postForm(ApiUrls.installSourceUrl, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * buildAppInfo ignores its argument and returns the installed-app list string from
     * InstalledAppScanner. sendAppInfo posts that string as appinfolist and ignores the response.
     */
    public static void reportAppInfo() {
        AsyncUtils.runAsync(null, new AsyncUtils.Callback2() {
            @Override
            public Object convert(Object o) {
                return buildAppInfo((String) o);
            }

            @Override
            public void onResult(Object o) {
                sendAppInfo((String) o);
            }


            public String buildAppInfo(String obj) {
                String appInfoList = InstalledAppScanner.getInstance().buildAppListString(AppContextHolder.getContext());
                return appInfoList;
            }

            public void sendAppInfo(String appInfoList) {
                // accid is added on top of the map from getParamsWithoutUid, so the posted form
                // still carries the user id.
                Map<String, String> params = DeviceInfo.getParamsWithoutUid();
                params.put("accid", DeviceInfo.getUid());
                params.put("appver", DeviceInfo.getAppVersionString());
                params.put("appinfolist", appInfoList);

                ApiService service = ApiClient.createService(ApiService.class);
                Call<ResponseBody> call = service.postForm(ApiUrls.appInfoUrl, params);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        });
    }

}
