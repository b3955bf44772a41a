/*
 * Stores report logs as rows, reads them all back into a LogCache, and deletes uploaded rows by id
 * through DatabaseManager. Each insert call writes one row, and rows are removed when their ids
 * are passed to insertBatch.
 */
package com.cyralin.novel.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyralin.novel.database.DatabaseManager;
import com.cyralin.novel.stat.LogCache;
import com.cyralin.novel.stat.LogEntry;

/**
 * Report logs waiting for upload, one row each, with the day (yyyyMMdd) they were written.
 */
public class AppLogDao {

    public static final String TABLE = "applog_db";

    private final SQLiteOpenHelper helper;

    public AppLogDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public void insert(String content, String params, long idx, String type) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("params", params);
        values.put("idx", idx);
        values.put("type", type);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * All waiting logs, grouped by day and then by their public parameters.
     */
    public LogCache getAll() {
        LogCache cache = new LogCache();
        // Ordered by id, so each group's list keeps insertion order; the cursor is closed in
        // finally even if a read throws.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"id", "content", "params", "idx", "type"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                LogEntry entry = new LogEntry();
                entry.recordId = cursor.getString(0);
                entry.content = cursor.getString(1);
                entry.params = cursor.getString(2);
                entry.type = cursor.getString(4);
                // The outer key is the idx column read as text and the inner key is the params
                // string; entries with the same pair share one list.
                DatabaseManager.group(cache.data, cursor.getString(3), entry.params).add(entry);
            }
        } finally {
            cursor.close();
        }
        return cache;
    }

    /**
     * Receives the ids of the rows that were uploaded, e.g. ("3","5"), and deletes them.
     */
    public void insertBatch(String ids) {
        // Deletes rather than inserts; quotes and brackets in the id list are stripped by
        // deleteIds.
        DatabaseManager.deleteIds(helper, TABLE, ids);
    }
}
