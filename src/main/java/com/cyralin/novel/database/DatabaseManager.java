/*
 * Opens one SQLite file through a private helper and registers one DAO per table in a static map
 * keyed by table name; callers fetch a DAO with getDao and cast it. init must run before getDao,
 * which returns null until then. The two log DAOs share deleteIds to remove uploaded rows and
 * group to sort rows into nested maps.
 */
package com.cyralin.novel.database;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyralin.novel.database.dao.AppLogDao;
import com.cyralin.novel.database.dao.EnterShowDao;
import com.cyralin.novel.database.dao.TaskTableDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite database: the cached report logs, the cached ad-show logs and the daily task
 * states. getDao hands out each table's DAO by the table's name.
 */
public class DatabaseManager {

    /**
     * Filled only by init; init and getDao both hold the class lock while touching it.
     */
    private static final Map<String, Object> daos = new HashMap<>();

    public static synchronized void init(Application application) {
        // Each init call makes a new helper and replaces all three DAOs, so DAOs fetched earlier
        // keep the old helper.
        SQLiteOpenHelper helper = new Helper(application);
        daos.put(AppLogDao.TABLE, new AppLogDao(helper));
        daos.put(EnterShowDao.TABLE, new EnterShowDao(helper));
        daos.put(TaskTableDao.TABLE, new TaskTableDao(helper));
    }

    /**
     * Returns Object; the caller casts to the DAO class matching the table name, e.g.
     * (TaskTableDao) getDao(TaskTableDao.TABLE).
     */
    public static synchronized Object getDao(String table) {
        return daos.get(table);
    }

    /**
     * Deletes the rows whose ids are in a list such as (3,5) or ("3","5"), as the loggers hand
     * over the ids of uploaded rows.
     */
    public static void deleteIds(SQLiteOpenHelper helper, String table, String idList) {
        // Strips parentheses, quotes, brackets and whitespace, then splits on commas, so ("3","5")
        // becomes ["3","5"]; "()" leaves an empty string, which split turns into one empty
        // element, and the check below returns without touching the table.
        String[] ids = idList.replaceAll("[()\"\\[\\]\\s]", "").split(",");
        if (ids.length == 0 || ids[0].isEmpty()) {
            return;
        }
        // One placeholder per id, e.g. two ids give "?,?", so the ids are bound as arguments
        // rather than pasted into the SQL.
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < ids.length; i++) {
            marks.append(",?");
        }
        helper.getWritableDatabase().delete(table, "id IN (" + marks + ")", ids);
    }

    /**
     * The list under outer and inner keys, made empty when absent: how both log tables are grouped.
     */
    public static <T> List<T> group(Map<String, Map<String, List<T>>> groups, String outer, String inner) {
        // Creates and stores each missing level, so the returned list is live and adding to it
        // adds to groups: group(groups, "a", "b") on an empty map stores {a={b=[]}} and returns
        // that list.
        Map<String, List<T>> byInner = groups.get(outer);
        if (byInner == null) {
            byInner = new HashMap<>();
            groups.put(outer, byInner);
        }
        List<T> list = byInner.get(inner);
        if (list == null) {
            list = new ArrayList<>();
            byInner.put(inner, list);
        }
        return list;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "novel.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only the app log table has a type column; the task table keys on taskId, which lets
            // TaskTableDao's replace keep one row per task.
            db.execSQL("CREATE TABLE " + AppLogDao.TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, params TEXT, idx INTEGER, type TEXT)");
            db.execSQL("CREATE TABLE " + EnterShowDao.TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, params TEXT, idx INTEGER)");
            db.execSQL("CREATE TABLE " + TaskTableDao.TABLE
                    + " (taskId INTEGER PRIMARY KEY, taskFinishType INTEGER, endTime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
