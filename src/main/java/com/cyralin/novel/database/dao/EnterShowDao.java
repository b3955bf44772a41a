/*
 * Keeps ad-show logs the way AppLogDao keeps report logs, but with no type column and with the
 * grouping keys the other way round: parameters outside, day inside. Rows are read back into an
 * EnterShowDaoBean and removed by id through insertBatch.
 */
package com.cyralin.novel.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyralin.novel.bean.EnterShowDaoBean;
import com.cyralin.novel.database.DatabaseManager;

/**
 * Ad-show logs waiting for upload, one row each, with the day (yyyyMMdd) they were written.
 */
public class EnterShowDao {

    public static final String TABLE = "entershow_table";

    private final SQLiteOpenHelper helper;

    public EnterShowDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insert(String content, String params, long idx) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("params", params);
        values.put("idx", idx);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * All waiting logs, grouped by their parameters (account and version) and then by day.
     */
    public EnterShowDaoBean getAll() {
        EnterShowDaoBean bean = new EnterShowDaoBean();
        // Ordered by id, so each list holds rows in insertion order; the cursor closes in finally.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"id", "content", "params", "idx"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                EnterShowDaoBean.EnterShowBean show = new EnterShowDaoBean.EnterShowBean();
                show.id = cursor.getString(0);
                show.content = cursor.getString(1);
                show.key = cursor.getString(2);
                // The params column becomes both show.key and the outer key, and idx the inner
                // key, the reverse of AppLogDao's nesting.
                DatabaseManager.group(bean.map, show.key, cursor.getString(3)).add(show);
            }
        } finally {
            cursor.close();
        }
        return bean;
    }

    /**
     * Receives the ids of the rows that were uploaded, e.g. (3,5), and deletes them.
     */
    public void insertBatch(String ids) {
        // Deletes the listed rows; unquoted (3,5) and quoted forms both work, since deleteIds
        // strips the quotes.
        DatabaseManager.deleteIds(helper, TABLE, ids);
    }
}
