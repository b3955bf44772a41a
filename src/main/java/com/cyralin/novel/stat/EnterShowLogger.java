/*
 * Stores enter-show rows in the entershow_table DAO and reads them back as an EnterShowDaoBean.
 * logEnterShow writes a row on a background task, with the same account and version key JSON and
 * time index that AppLogger builds. After a successful upload, saveEnterShowBatch passes the DAO a
 * parenthesised list of row ids.
 */
package com.cyralin.novel.stat;

import com.cyralin.novel.database.DatabaseManager;
import com.cyralin.novel.database.dao.EnterShowDao;
import com.cyralin.novel.bean.EnterShowDaoBean;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.utils.date.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterShowLogger {

    private EnterShowDao enterShowDao;

    public EnterShowLogger() {
        enterShowDao = (EnterShowDao) DatabaseManager.getDao("entershow_table");
    }

    /**
     * LogUploader passes a whole tab-joined row here, not just a point id.
     */
    public void logEnterShow(final String pointId) {
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                String key = buildParamJson();
                String date = DateUtils.getCurrentTime();
                long idx = CommonUtils.parseLong(date.replaceAll("-", ""));
                enterShowDao.insert(pointId, key, idx);
            }
        }, 50);
    }

    public void saveEnterShowBatch(final JSONArray array) {
        AppContextHolder.execute(new Runnable() {
            @Override
            public void run() {
                // Same bracket swap as in AppLogger, so ids [4,9] become (4,9).
                String data = array.toString().toString().replaceAll("\\[", "(").replaceAll("\\]", ")");
                enterShowDao.insertBatch(data);
            }
        });
    }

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

    /**
     * Returns null when the DAO lookup in the constructor gave null.
     */
    public EnterShowDaoBean getEnterShowBean() {
        return enterShowDao != null ? enterShowDao.getAll() : null;
    }

}
