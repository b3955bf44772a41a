/*
 * Gives two entry points to the task page. Both go to BookWebActivity's start with this class as
 * the activity to open. open and start make the same call, so callers may use either name.
 */
package com.cyralin.mopnovel;

import android.content.Context;

import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.ui.avtivity.BookWebActivity;

/**
 * 签到和任务：任务中心的网页。回到本页时重新加载，显示别处完成的任务和新的余额
 */
public class TaskWebActivity extends BookWebActivity {

    public static void open(Context context, String url, String title, ActiveLogInfo logInfo) {
        start(context, TaskWebActivity.class, url, title, logInfo, true, false);
    }

    public static void start(Context context, String url, String title, ActiveLogInfo logInfo) {
        open(context, url, title, logInfo);
    }
}
