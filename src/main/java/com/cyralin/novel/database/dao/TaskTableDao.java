/*
 * Keeps one row per task id holding its finish state and finish time. Marking or finishing a task
 * overwrites any earlier row, and deleteTask removes the row so that queryTask returns null for it
 * again.
 */
package com.cyralin.novel.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyralin.novel.bean.TaskStatusBean;

/**
 * The state of each daily task: 0 started, 1 finished at endTime.
 */
public class TaskTableDao {

    public static final String TABLE = "task_table";

    private final SQLiteOpenHelper helper;

    public TaskTableDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * The task's row, or null when it has none.
     */
    public TaskStatusBean queryTask(String taskId) {
        // Matches on the taskId primary key, so at most one row comes back; the cursor is closed
        // in finally on every path, including the null return.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"taskId", "taskFinishType", "endTime"}, "taskId = ?", new String[]{taskId},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TaskStatusBean bean = new TaskStatusBean();
            bean.taskId = cursor.getInt(0);
            bean.taskFinishType = cursor.getInt(1);
            bean.endTime = cursor.getLong(2);
            return bean;
        } finally {
            cursor.close();
        }
    }

    public void markTaskStarted(String taskId) {
        // Resets endTime to 0 as well, so a task restarted after finishing loses its earlier end
        // time.
        save(taskId, 0, 0);
    }

    public void finishTask(String taskId) {
        save(taskId, 1, System.currentTimeMillis());
    }

    public void deleteTask(String taskId) {
        helper.getWritableDatabase().delete(TABLE, "taskId = ?", new String[]{taskId});
    }

    private void save(String taskId, int finishType, long endTime) {
        ContentValues values = new ContentValues();
        values.put("taskId", taskId);
        values.put("taskFinishType", finishType);
        values.put("endTime", endTime);
        // CONFLICT_REPLACE on the primary key turns a second save for the same task into an
        // overwrite instead of a failed insert.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
