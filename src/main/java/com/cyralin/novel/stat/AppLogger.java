/*
 * Queues app log rows into the applog_db DAO from background tasks and reads them back for upload.
 * Each logEventType method stores the given content with a JSON key holding the account id and app
 * version, a numeric index made from the current time, and a type tag from "1" to "4".
 * saveEventBatch hands the DAO a parenthesised id list built from a JSON array. getCachedEvents
 * returns every stored row as a LogCache.
 */
package com.cyralin.novel.stat;

import com.cyralin.novel.database.DatabaseManager;
import com.cyralin.novel.database.dao.AppLogDao;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.date.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogger {

    /**
     * Looked up by name from DatabaseManager in the constructor; every method uses it without a
     * null check.
     */
    private AppLogDao cacheDb;

    public AppLogger() {
        cacheDb = (AppLogDao) DatabaseManager.getDao("applog_db");
    }

    /**
     * The four logEventType methods differ only in the type tag passed to insert. The key JSON and
     * the time are computed inside the task, so they reflect when the task runs rather than when
     * the method was called.
     */
    public void logEventType3(final String content) {
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                String key = buildParamJson();
                String date = DateUtils.getCurrentTime();
                // Every dash is removed before parsing, so a value made of digits and dashes, such
                // as 12-34, becomes the long 1234 used as the row index.
                long idx = CommonUtils.parseLong(date.replaceAll("-", ""));
                cacheDb.insert(content, key, idx, "3");
            }
        }, 50);
    }

    public void logEventType1(final String content) {
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                String key = buildParamJson();
                String date = DateUtils.getCurrentTime();
                long idx = CommonUtils.parseLong(date.replaceAll("-", ""));
                cacheDb.insert(content, key, idx, "1");
            }
        }, 50);
    }

    public void logEventType2(final String content) {
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                String key = buildParamJson();
                String date = DateUtils.getCurrentTime();
                long idx = CommonUtils.parseLong(date.replaceAll("-", ""));
                cacheDb.insert(content, key, idx, "2");
            }
        }, 50);
    }

    public void logEventType4(final String content) {
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                String key = buildParamJson();
                String date = DateUtils.getCurrentTime();
                long idx = CommonUtils.parseLong(date.replaceAll("-", ""));
                cacheDb.insert(content, key, idx, "4");
            }
        }, 50);
    }

    public LogCache getCachedEvents() {
        return cacheDb.getAll();
    }

    public void saveEventBatch(final JSONArray array) {
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                // The second toString on a String returns it unchanged; the bracket swap turns a
                // JSON array such as [3,7] into (3,7) for insertBatch.
                String data = array.toString().toString().replaceAll("\\[", "(").replaceAll("\\]", ")");
                cacheDb.insertBatch(data);
            }
        });
    }

    /**
     * Without a logged-in user, accid is the literal text null, giving for example
     * {"accid":"null","ver":...}. If a JSONException occurs, the partly filled object is still
     * returned.
     */
    public String buildParamJson() {
        JSONObject object = new JSONObject();

        String accid = "null";
        // true：已经登录
        if (DeviceInfo.isLoggedIn()) {
            accid = DeviceInfo.getUid();
        }

        try {
            object.put("accid", accid);
            object.put("ver", DeviceInfo.getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

}
