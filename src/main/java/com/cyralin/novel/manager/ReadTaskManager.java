/*
 * An eagerly built singleton that answers whether reading-page extras are on and what the task
 * alert shows.
 */
package com.cyralin.novel.manager;

import com.cyralin.novel.data.AppSettings;

/**
 * The reading page's extras that the cloud config switches on and off.
 */
public class ReadTaskManager {
    private static final ReadTaskManager instance = new ReadTaskManager();

    public static ReadTaskManager getInstance() {
        return instance;
    }

    /**
     * Whether the cloud config turns this extra on: "read_bottom" is the bottom banner ad; any
     * other name is off.
     */
    public boolean isEnabled(String name) {
        // The constant comes first, so a null name is simply false; e.g. isEnabled("read_bottom")
        // is true only while AppSettings reports isChapterBottomApp.
        return "read_bottom".equals(name) && AppSettings.getInstance().isChapterBottomApp();
    }

    /**
     * The read-task alert's data (its picture): no config of the app's or the server's carries
     * one, so there is none and ReadTaskDialog shows its placeholder.
     */
    public TaskData getTaskData() {
        return null;
    }

    public static class TaskData {
        public String imgurl;
    }
}
