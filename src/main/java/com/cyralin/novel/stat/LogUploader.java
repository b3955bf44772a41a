/*
 * Turns EnterShowLogBean events into tab-separated rows, stores them through EnterShowLogger, and
 * later uploads the stored rows gzip-compressed. uploadPending builds one request per inner group
 * of stored rows, pairing a device parameter string with that group's row contents, and posts each
 * group on its own. Only when the server answers status "0" are that group's row ids passed to
 * saveEnterShowBatch. Transport failures are retried up to three times, and other answers leave
 * the ids unsaved. getInstance lazily creates the single shared instance.
 */
package com.cyralin.novel.stat;

import android.text.TextUtils;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.bean.EnterShowDaoBean;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogUploader {

    /**
     * Created in the private constructor; the methods still check it for null before logging or
     * saving.
     */
    private EnterShowLogger logger;
    private static LogUploader instance;
    /**
     * Column separator used both for the stored rows and for the param string from buildParams.
     */
    private final String separator = "\t";

    private LogUploader() {
        logger = new EnterShowLogger();
    }

    public static LogUploader getInstance() {
        if (instance == null) {
            synchronized (LogUploader.class) {
                if (instance == null) {
                    instance = new LogUploader();
                }
            }
        }

        return instance;
    }

    /**
     * Produces 16 columns in a fixed order, joined by tabs with no trailing tab; a null bean is
     * logged and ignored. Empty or null values become the text null, so column positions never
     * shift. getPointId is joined with "" first, which also turns a null into "null".
     */
    public void logBean(final EnterShowLogBean bean) {
        if (bean == null) {
            LogUtils.logDebug("appEnterShowLogBean is null");
            return;
        }

        StringBuilder content = new StringBuilder();
        content.append(nullIfEmpty(bean.getPointId() + "") + separator)
                .append(nullIfEmpty(bean.getBatchId()) + separator)
                .append(nullIfEmpty(bean.getBatchIdx()) + separator)
                .append(nullIfEmpty(bean.getIdx()) + separator)
                .append(nullIfEmpty(bean.getPgNum()) + separator)
                .append(nullIfEmpty(bean.getType()) + separator)
                .append(nullIfEmpty(bean.getSubType()) + separator)
                .append(nullIfEmpty(bean.getUrl()) + separator)
                .append(nullIfEmpty(bean.getHotNews()) + separator)
                .append(nullIfEmpty(bean.getRecommendType()) + separator)
                .append(nullIfEmpty(bean.getRecommendUrl()) + separator)
                .append(nullIfEmpty(bean.getSupTop()) + separator)
                .append(nullIfEmpty(bean.getPgNumExtra()) + separator)
                .append(nullIfEmpty(bean.getSupTopValue()) + separator)
                .append(nullIfEmpty(bean.getExtraParam()) + separator)
                .append(nullIfEmpty(bean.getBookId()));

        if (logger != null) {
            logger.logEnterShow(content.toString());
        }
    }

    /**
     * Applied to every column and every param field except appTypeId and ver.
     */
    private String nullIfEmpty(String str) {
        return TextUtils.isEmpty(str) ? "null" : str;
    }

    /**
     * convert builds the request array from the stored rows and ignores its argument. onResult
     * casts what it receives to a JSONArray and uploads it.
     */
    public void uploadPending() {
        AsyncUtils.runAsync(null, new AsyncUtils.Callback2() {
            @Override
            public Object convert(Object o) {
                return buildEnterShowArray((String) o);
            }

            @Override
            public void onResult(Object o) {
                uploadEnterShowArray((JSONArray) o);
            }


            // Builds one request object per inner map entry. Its param comes only from the first
            // row's key JSON, and later rows' keys are not read. A null bean or any JSON error
            // jumps to the catch block, and the array built so far is returned, which may be
            // empty.
            public JSONArray buildEnterShowArray(String obj) {
                EnterShowDaoBean bean = logger.getEnterShowBean();

                JSONArray array = new JSONArray();

                try {
                    for (String accInfo : bean.map.keySet()) {
                        Map<String, List<EnterShowDaoBean.EnterShowBean>> accInfoMap = bean.map.get(accInfo);

                        for (String device : accInfoMap.keySet()) {
                            List<EnterShowDaoBean.EnterShowBean> deviceList = accInfoMap.get(device);

                            // 先找到一个参数
                            JSONObject reqParam = new JSONObject();
                            // An empty list leaves the object without param and with an empty show
                            // array, which uploadEnterShowArray then skips.
                            if (deviceList.size() > 0) {
                                EnterShowDaoBean.EnterShowBean enterShowBean = deviceList.get(0);
                                JSONObject paramObject = new JSONObject(enterShowBean.key);
                                String ver = paramObject.optString("ver");
                                String accid = paramObject.optString("accid");
                                String param = buildParams(ver, accid);
                                reqParam.put("param", param);
                            }

                            JSONArray showArray = new JSONArray();
                            JSONArray batchIds = new JSONArray();
                            for (EnterShowDaoBean.EnterShowBean enterShowBean : deviceList) {
                                showArray.put(enterShowBean.content);
                                batchIds.put(enterShowBean.id);
                            }

                            reqParam.put("show", showArray);
                            reqParam.put("id", batchIds);

                            array.put(reqParam);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return array;
            }

            public void uploadEnterShowArray(JSONArray enterShowArray) {
                if (enterShowArray == null) {
                    return;
                }

                for (int i=0; i<enterShowArray.length(); i++) {
                    try {
                        JSONObject showObject = enterShowArray.getJSONObject(i);
                        JSONArray dataArray = showObject.getJSONArray("show");
                        if (dataArray.length() <= 0) {
                            continue;
                        }
                        // The ids are captured for the success callback and removed before
                        // sending, so the uploaded body holds only param and show.
                        final JSONArray ids = showObject.getJSONArray("id");
                        showObject.remove("id");

                        // Each group is posted independently, so one group's failure does not stop
                        // the others, and only successful groups have their ids saved.
                        upload(ApiUrls.enterShowUploadUrl, showObject.toString(), new UploadCallback() {
                            @Override
                            public void onUploaded() {
                                LogUtils.logWarn("上传进屏展现数据成功");
                                if (logger != null) {
                                    logger.saveEnterShowBatch(ids);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        });

    }

    /**
     * Empty content is dropped with a debug log. The body is the gzip-compressed content sent
     * under a form-urlencoded content type, over headerClient through createServiceNoCache.
     */
    private void upload(final String url, final String content, final UploadCallback callback) {
        if (TextUtils.isEmpty(content)) {
            LogUtils.logDebug("上传进屏展现日记时数据空了");
            return;
        }

        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // 以 gzip 压缩写入请求体
                DataOutputStream outStr = new DataOutputStream(sink.outputStream());
                GZIPOutputStream gzout = new GZIPOutputStream(outStr);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                gzout.write(content.getBytes());
                gzout.flush();
                // Closing the gzip stream finishes the compressed data and writes its trailer;
                // without this step the body would be an incomplete gzip stream.
                gzout.close();
                outStr.flush();
                outStr.close();
            }
        };

        // Kept in an array so the one anonymous callback, reused for every retry, can count
        // failures across all attempts.
        final int[] errorCount = {0};
        ApiService service = ApiClient.createServiceNoCache(ApiService.class);
        Call<ResponseBody> call = service.uploadLog(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only status "0" counts as success; any other status, an empty body or a parse
                // error calls no callback, so no ids are saved.
                if (response != null && response.body() != null) {

                    try {
                        ResponseBody responseBody = response.body();
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        if ("0".equals(jsonObject.getString("status"))) {
                            if (callback != null) {
                                callback.onUploaded();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures 1, 2 and 3 each enqueue a fresh clone with this same callback, and the
                // fourth stops, so a group gets at most four attempts.
                errorCount[0]++;
                // 失败时先走3次重试，重试都失败就放弃了不再上报
                if (errorCount[0] <= 3) {
                    call.clone().enqueue(this);
                }

                t.printStackTrace();
            }
        });
    }

    /**
     * Builds a tab-separated string of 16 device fields in fixed order: language, app key, device
     * id, account id, and so on, ending with the wifi info. An empty accid becomes the text null,
     * and an empty ver falls back to DeviceInfo.getVersion(). appTypeId skips nullIfEmpty, so a
     * null still prints as null through concatenation but an empty value stays empty.
     */
    private String buildParams(String ver, String accid) {
        StringBuilder params = new StringBuilder();

        accid = nullIfEmpty(accid);
        if (TextUtils.isEmpty(ver)) {
            ver = DeviceInfo.getVersion();
        }
        String lang = nullIfEmpty(DeviceInfo.getLanguage()) + separator;
        String appQid =  nullIfEmpty(DeviceInfo.getAppKey()) + separator;
        String deviceId =  nullIfEmpty(DeviceInfo.getDeviceId()) + separator;
        String accountId =  accid + separator;
        String appTypeId =  DeviceInfo.getAppTypeId() + separator;
        String appVer =  ver + separator;
        String appVerCode =  nullIfEmpty(DeviceInfo.getAppVersionString()) + separator;
        String softName =  nullIfEmpty(DeviceInfo.getSoftName()) + separator;
        String softType =  nullIfEmpty(DeviceInfo.getSoftType()) + separator;
        String os =  nullIfEmpty(DeviceInfo.getOsVersion()) + separator;
        String position =  nullIfEmpty(DeviceInfo.getPosition()) + separator;
        String network =  nullIfEmpty(DeviceInfo.getNetworkType()) + separator;
        String imei =  nullIfEmpty(DeviceInfo.getImei()) + separator;
        String imsi =  nullIfEmpty(DeviceInfo.getImsi()) + separator;
        String sim =  nullIfEmpty(DeviceInfo.getSimSerial()) + separator;
        // This is the last field, so it has no trailing separator.
        String wifiInfo =  nullIfEmpty(DeviceInfo.getWifiInfoJson());

        params.append(lang)
                .append(appQid)
                .append(deviceId)
                .append(accountId)
                .append(appTypeId)
                .append(appVer)
                .append(appVerCode)
                .append(softName)
                .append(softType)
                .append(os)
                .append(position)
                .append(network)
                .append(imei)
                .append(imsi)
                .append(sim)
                .append(wifiInfo);

        return params.toString();
    }


    /**
     * Called only when the upload response has status "0".
     */
    public interface UploadCallback {
        void onUploaded();
    }

}
