/*
 * Records reading and navigation events as `$@$`-joined text lines through an AppLogger, and
 * reports them to the server either one by one or in batches. Click, visit, timestamp and active
 * records go to the logger through its four logEventType methods. sendActiveLog posts one active
 * record at once and hands it to storeActiveLog when the reply is missing or its status is not
 * "1". flushLogs reads the logger's cache, groups the entries into JSON batches, gzips each batch
 * and posts it; only after the server answers status "1" are the batch's record ids passed to
 * saveEventBatch and its batch number stored. The remaining report methods post a single form and
 * ignore the reply.
 */
package com.cyralin.novel.stat;

import android.text.TextUtils;

import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.AsyncUtils;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.cyralin.novellibrary.utils.common.CommonUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 日志上报管理
 */
public class ReportManager {
    /**
     * Set to true just before a live active-log request and back to false when its response or
     * failure callback runs.
     */
    private boolean           sending;
    private AppLogger         logStore;
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an instance.
     */
    public static ReportManager instance;    //单例

    private ReportManager() {
        sending = false;
        logStore = new AppLogger();
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each create their own
     * instance.
     */
    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * 记录当前时间戳
     */
    public void reportTimestamp() {
        // The millisecond clock as decimal text is the whole record; no other field is joined to
        // it.
        String text = System.currentTimeMillis() + "";
        logStore.logEventType4(text);
    }

    //记录访问日志
    public void reportVisit(String urlfrom, String urlto, String pgnum, String level1, String level2, String apptypeid) {
        // The fields are joined in a different order from the parameters: pgnum is the third
        // parameter but the sixth field, after apptypeid.
        String log = String.format("%s$@$%s$@$%s$@$%s$@$%s$@$%s",
                orNullText(urlfrom), orNullText(urlto), orNullText(level1), orNullText(level2), orNullText(apptypeid),
                orNullText(pgnum));
        logStore.logEventType3(log);
    }

    //记录事件日志
    public void reportEvent(String eventType) {
        // The event type goes into the third field, the recommendurl position. For example,
        // reportEvent("x") gives "null$@$null$@$x$@$null$@$null$@$" followed by the current
        // millis.
        reportAction(null, null, eventType, null, null);
    }

    /**
     * Only delegates to reportEvent, so both names produce the same record.
     */
    public void report(String eventType) {
        reportEvent(eventType);
    }

    //记录列表点击日志: the active log, with the list's title and trace number, sent at once or kept for the next batch
    public void reportClick(ActiveLogInfo item, boolean sendNow) {
        if (sendNow) {
            sendActiveLog(item);
        } else {
            storeActiveLog(item);
        }
    }

    //记录点击日志
    public void reportAction(String ishot, String recommendtype, String recommendurl, String bookid, String sectionid) {
        // The sixth field is the current time in milliseconds, added here rather than passed in;
        // empty or null arguments become the text "null".
        String log = String.format("%s$@$%s$@$%s$@$%s$@$%s$@$%s",
                orNullText(ishot), orNullText(recommendtype), orNullText(recommendurl), orNullText(bookid), orNullText
                        (sectionid), System.currentTimeMillis());
        logStore.logEventType1(log);
    }

    /**
     * Null items are dropped silently, so callers such as the network callbacks need no null check
     * of their own.
     */
    private void storeActiveLog(ActiveLogInfo item) {
        if (item == null) {
            return;
        }

        // Builds nineteen fields, with the current millis as the thirteenth, between sectionid and
        // ishot. hTag and traceNum, which sendActiveLog sends live, are not part of this stored
        // line.
        String log = String.format("%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s",
                orNullText(item.urlfrom), orNullText(item.urlto), orNullText(item.pgnum), orNullText(item.pgsize),
                orNullText(item.level1), orNullText(item.level2), orNullText(item.level3), orNullText(item.level4),
                orNullText(item.level5), orNullText(item.level6),
                orNullText(item.bookid), orNullText(item.sectionid), System.currentTimeMillis(),
                orNullText(item.ishot), orNullText(item.recommendtype),
                orNullText(item.recommendurl), orNullText(item.ispush), orNullText(item.batcheid), orNullText(item
                        .batcheidx));

        logStore.logEventType2(log);
    }

    /**
     * 上报活跃（在线）日志，失败时缓存到本地
     */
    public void sendActiveLog(final ActiveLogInfo item) {
        // Only items whose isoutlink is exactly "0" are sent; a null or any other value returns
        // before any request or storage.
        if (item == null || !"0".equals(item.isoutlink)) {
            return;
        }

        // Form fields for the live request. Values from the item pass through orNullText, so empty
        // fields reach the server as "null" rather than as blanks.
        HashMap<String, String> params = new HashMap<>();
        // qid and browser are always the literal text "null", the same placeholder orNullText
        // produces.
        params.put("qid", "null");
        params.put("uid", DeviceInfo.getLanguage());
        params.put("softname", DeviceInfo.getSoftName());
        params.put("softtype", DeviceInfo.getSoftType());
        params.put("urlfrom", orNullText(item.urlfrom));
        params.put("urlto", orNullText(item.urlto));
        params.put("pgnum", orNullText(item.pgnum));
        params.put("pgsize", orNullText(item.pgsize));
        params.put("level1", orNullText(item.level1));
        params.put("level2", orNullText(item.level2));
        params.put("level3", orNullText(item.level3));
        params.put("level4", orNullText(item.level4));
        params.put("level5", orNullText(item.level5));
        params.put("level6", orNullText(item.level6));
        params.put("bookid", orNullText(item.bookid));
        params.put("sectionid", orNullText(item.sectionid));
        params.put("ver", orNullText(DeviceInfo.getVersionName()));
        params.put("os", DeviceInfo.getOsVersion());
        params.put("browser", "null");
        params.put("accid", orNullText(DeviceInfo.getUid()));
        params.put("ime", DeviceInfo.getLanguage());
        params.put("appqid", DeviceInfo.getAppKey());
        params.put("deviceid", DeviceInfo.getDeviceId());
        params.put("position", orNullText(DeviceInfo.getPosition()));
        params.put("iswifi", orNullText(DeviceInfo.getNetworkType()));
        params.put("apptypeid", DeviceInfo.getAppTypeId());
        params.put("platform", DeviceInfo.getPlatform());
        params.put("ishot", orNullText(item.ishot));
        params.put("recommendtype", orNullText(item.recommendtype));
        params.put("recommendurl", orNullText(item.recommendurl));
        params.put("ispush", orNullText(item.ispush));
        params.put("batcheid", orNullText(item.batcheid));
        params.put("batcheidx", orNullText(item.batcheidx));
        // The form key is lower-case htag, although the item's field is hTag.
        params.put("htag", orNullText(item.hTag));
        params.put("tracenum", orNullText(item.traceNum));
        // Set before enqueueing; each callback below clears it.
        sending = true;
        ApiClient.createService(ApiService.class).postForm(ApiUrls.ACTIVE_LOG_URL, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sending = false;
                // A missing response or body counts as a failed send, so the item is kept through
                // storeActiveLog for a later batch.
                if (response == null || response.body() == null) {
                    storeActiveLog(item);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The item is stored again whenever the reply's status is not "1";
                        // optString yields an empty string when the key is missing, so a missing
                        // status also leads to storage.
                        if (!"1".equals(jsonObject.optString("status"))) {
                            storeActiveLog(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure clears the flag, cancels the call and stores the item, so it
                // is not lost.
                sending = false;
                call.cancel();
                storeActiveLog(item);
            }
        });
    }

    /**
     * 批量上报缓存的日志
     */
    public void flushLogs() {
        // convert builds the batch array from the cache, and onResult casts that same array and
        // sends it; the null input is never read by collectBatches.
        AsyncUtils.runAsync(null, new AsyncUtils.Callback2() {
            @Override
            public void onResult(Object result) {
                sendBatches((JSONArray) result);
            }

            @Override
            public Object convert(Object input) {
                return collectBatches((String) input);
            }

            // Builds one JSON object per group of entries inside each cache key. Each object holds
            // a batch number, a pubparam string taken from the group's first entry, four arrays of
            // contents split by entry type, and the ids of every entry in the group.
            public JSONArray collectBatches(String input) {
                // The cache maps a key to groups of entries; each group becomes one batch.
                LogCache cache = logStore.getCachedEvents();
                JSONArray data = new JSONArray();
                try {
                    // Any exception anywhere in the loops, such as an entry whose params is not
                    // valid JSON, leads to the catch below, which drops every batch built so far.
                    for (String key : cache.data.keySet()) {
                        Map<String, List<LogEntry>> logByPublicInfo = cache.data.get(key);
                        Set<String> keySet = logByPublicInfo.keySet();

                        Iterator<String> it = keySet.iterator();

                        while (it.hasNext()) {
                            // Read on every iteration, but nothing in this loop writes the value,
                            // so all groups under one key in one pass get the same number.
                            String batchNumber = KeyValueStore.getString(AppContextHolder.getContext(), "batchnumber", "");
                            int batchNumberNum = 0;
                            if (!TextUtils.isEmpty(batchNumber)) {
                                String[] split = batchNumber.split("_");
                                // The saved number only continues when it belongs to this key. For
                                // example, a saved "k_4" with key "k" gives "k_5"; a saved value
                                // for another key, or a key that itself contains "_" (so the split
                                // has more than two parts), gives number 0.
                                if (split != null && split.length == 2 && key.equals(split[0])) {
                                    String tmp = split[1];
                                    batchNumberNum = CommonUtils.toInt(tmp);
                                    batchNumberNum++;
                                }
                            }

                            JSONObject jsonObject = new JSONObject();
                            // The batch number is "<key>_<n>"; sendBatches later stores this exact
                            // string once the batch is accepted.
                            jsonObject.put("batchnumber", key + "_" + batchNumberNum);
                            // 开始拼接pubparam$@$：这个字段只解析第一条日志对应的包含的参数
                            List<LogEntry> logs = logByPublicInfo.get(it.next());
                            if (logs.size() > 0) {
                                LogEntry entry = logs.get(0);
                                // The public parameters come only from the first entry's params
                                // JSON; the rest of the group is assumed to share them. An empty
                                // group gets no pubparam field.
                                JSONObject params = new JSONObject(entry.params);
                                jsonObject.put("pubparam", buildPubParam(params.optString("ver"), params.optString
                                        ("accid")));
                            }

                            JSONArray clickArray = new JSONArray();
                            JSONArray onLineArray = new JSONArray();
                            JSONArray activeArray = new JSONArray();
                            JSONArray openArray = new JSONArray();
                            JSONArray idArray = new JSONArray();
                            // Entries are split by type: "1" into click, "2" into active, "3" into
                            // online, and any other value, including null, into open.
                            for (int i = 0; i < logs.size(); i++) {
                                LogEntry logEntry = logs.get(i);
                                if ("2".equals(logEntry.type)) {
                                    activeArray.put(logEntry.content);
                                } else if ("1".equals(logEntry.type)) {
                                    clickArray.put(logEntry.content);
                                } else if ("3".equals(logEntry.type)) {
                                    onLineArray.put(logEntry.content);
                                } else {
                                    openArray.put(logEntry.content);
                                }

                                // Every entry's id is collected, whatever its type, so the whole
                                // group can be passed to saveEventBatch after a successful send.
                                idArray.put(logEntry.recordId);
                            }

                            jsonObject.put("click", clickArray);
                            jsonObject.put("online", onLineArray);
                            jsonObject.put("active", activeArray);
                            jsonObject.put("open", openArray);
                            jsonObject.put("id", idArray);
                            data.put(jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure an empty array is returned, so sendBatches posts nothing in
                    // this pass.
                    data = new JSONArray();
                }
                return data;
            }

            // Sends each non-empty batch on its own request; a JSON error in one batch is printed
            // and the loop goes on with the next.
            public void sendBatches(JSONArray result) {
                if (result == null) {
                    return;
                }
                for (int i = 0; i < result.length(); i++) {
                    try {
                        final JSONObject jsonObject = result.getJSONObject(i);
                        // A batch whose four content arrays are all empty is skipped, which covers
                        // empty groups.
                        boolean valid = jsonObject.getJSONArray("click").length() > 0 ||
                                jsonObject.getJSONArray("online").length() > 0 ||
                                jsonObject.getJSONArray("active").length() > 0 ||
                                jsonObject.getJSONArray("open").length() > 0;
                        if (valid) {
                            final String batchnumber = jsonObject.getString("batchnumber");
                            String readCacheKey = batchnumber.split("_")[0];
                            final JSONArray ids = jsonObject.getJSONArray("id");
                            // The ids are held in the captured array and removed before
                            // serializing, so they are not part of the posted body.
                            jsonObject.remove("id");
                            String json = jsonObject.toString();
                            // The onSent callback runs only when the server answers status "1".
                            postBatch(ApiUrls.BATCH_LOG_URL, json, new SendCallback() {
                                @Override
                                public void onSent() {
                                    // The ids are handed to saveEventBatch and the batch number is
                                    // stored only after acceptance, so a rejected batch keeps its
                                    // ids out of saveEventBatch and the next pass reuses the same
                                    // number.
                                    logStore.saveEventBatch(ids);
                                    KeyValueStore.putString(AppContextHolder.getContext(), "batchnumber", batchnumber);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // gzip压缩后发送，失败时最多重试3次
    private void postBatch(final String url, final String json, final SendCallback callback) {
        // An empty body skips the request, so the callback is never called.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                // The JSON is gzip-compressed straight into the request sink, while the declared
                // media type stays form-urlencoded UTF-8.
                DataOutputStream wr = new DataOutputStream(bufferedSink.outputStream());
                GZIPOutputStream gzipOut = new GZIPOutputStream(wr);
                // getBytes uses the platform default charset.
                gzipOut.write(json.getBytes());
                gzipOut.flush();
                // Closing the gzip stream writes the gzip trailer; a body cut off before this
                // would not be a complete gzip stream.
                gzipOut.close();

                wr.flush();
                wr.close();
            }
        };

        // A one-element array serves as a counter the anonymous callback can change. Because the
        // retry reuses the same callback object, all retries share this count.
        final int[] cnt = {0};
        ApiClient.createServiceNoCache(ApiService.class).postBody(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing response or body ends the send without calling the callback and
                // without a retry.
                if (response == null || response.body() == null) {
                    return;
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body().string());
                    // getString throws when status is missing; the catch below treats that like
                    // any status other than "1": no callback.
                    if ("1".equals(jsonObject.getString("status"))) {
                        if (callback != null) {
                            callback.onSent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only transport failures are retried. With the count checked after incrementing,
                // the first three failures each enqueue a clone, and the fourth stops, giving at
                // most four attempts.
                cnt[0]++;
                if (cnt[0] <= 3) {
                    // A clone is needed because a Call that has already been executed cannot be
                    // enqueued again.
                    call.clone().enqueue(this);
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * Invoked by postBatch only after the server reply's status is "1".
     */
    public interface SendCallback {
        void onSent();
    }

    //    公共参数
    private String buildPubParam(String version, String accid) {
        accid = orNullText(accid);
        // An empty version falls back to DeviceInfo.getVersion, while sendActiveLog uses
        // getVersionName for its ver field.
        version = TextUtils.isEmpty(version) ? DeviceInfo.getVersion() : version;
        // Twelve `$@$`-joined fields in a fixed order: softtype, softname, version, os, accid,
        // language, app key, device id, position, network type, app type id and platform.
        String pubparam = String.format("%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s$@$%s", DeviceInfo
                        .getSoftType(), DeviceInfo.getSoftName(), version,
                DeviceInfo.getOsVersion(), accid, orNullText(DeviceInfo.getLanguage()), orNullText(DeviceInfo.getAppKey
                        ()),
                orNullText(DeviceInfo.getDeviceId()), orNullText(DeviceInfo.getPosition()), orNullText(DeviceInfo
                        .getNetworkType()),
                DeviceInfo.getAppTypeId(), DeviceInfo.getPlatform());
        return pubparam;
    }

    /**
     * 对于null或空字符串转化为字符串null
     */
    public String orNullText(String value) {
        // For example, null and "" both become "null", while "abc" stays "abc".
        return TextUtils.isEmpty(value) ? "null" : value;
    }

    /**
     * 上报阅读时间
     */
    public void reportReadTime(String data, String readTime) {
        // Common parameters plus data and readTime; the empty callbacks mean that neither a reply
        // nor a failure is retried or stored.
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("data", data);
        params.put("readTime", readTime);
        // No retry and no local storage: a failed request simply drops this report.
        ApiClient.createService(ApiService.class).postForm(ApiUrls.READ_TIME_URL, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 上报章节数
     */
    public void reportSectionNum(String data, String sectionNum) {
        // Same pattern as reportReadTime, with sectionNum as the extra field.
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("data", data);
        params.put("sectionNum", sectionNum);
        ApiClient.createService(ApiService.class).postForm(ApiUrls.SECTION_NUM_URL, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 上报数据
     */
    public void reportRaw(String data) {
        // Only data is added to the common parameters before posting; the reply is ignored.
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("data", data);
        ApiClient.createService(ApiService.class).postForm(ApiUrls.RAW_REPORT_URL, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 上报数据
     */
    public void reportDetail(String data) {
        // Same form as reportRaw but sent to the detail URL; failures are ignored as well.
        Map<String, String> params = DeviceInfo.getCommonParams();
        params.put("data", data);
        ApiClient.createService(ApiService.class).postForm(ApiUrls.DETAIL_REPORT_URL, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
