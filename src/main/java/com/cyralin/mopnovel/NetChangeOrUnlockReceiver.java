/*
 * On each broadcast it receives, when the device has a network it flushes and uploads the stored
 * logs and then posts message code 4 to the hub. Without a network it does nothing, and every
 * broadcast that finds one repeats all three calls.
 */
package com.cyralin.mopnovel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.stat.LogUploader;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

/**
 * 网络变化的广播接收者（首页注册）：有网时上报本地缓存的日志，并通知首页的版本更新（消息 4）。
 */
public class NetChangeOrUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            ReportManager.getInstance().flushLogs();
            LogUploader.getInstance().uploadPending();
            MessageHub.getInstance().postCode(4);
        }
    }
}
