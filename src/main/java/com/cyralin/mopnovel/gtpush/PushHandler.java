/*
 * Entry point for push messages once they reach the app. record reports an arrival or a click
 * through ReportManager, and handleClick opens the message at once or defers it until startup.
 * Both build their log with pushLog, so every report and every opened page carries the source
 * "push" and the raw payload.
 */
package com.cyralin.mopnovel.gtpush;

import android.content.Context;
import android.content.Intent;

import com.cyralin.mopnovel.MainActivity;
import com.cyralin.mopnovel.WelcomeActivity;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.mopnovel.push.PushNavigator;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.WakeUpDealWithBean;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.common.EventRegistry;

/**
 * 推送消息的处理：记录到达和点击，点击时打开消息。
 */
public class PushHandler {

    /**
     * 记录推送日志，type 1 为点击，2 为到达
     */
    public void record(int type, String data, String msgId) {
        // A fresh log is built on each call, so the type and msg id set here never leak into logs
        // built elsewhere.
        ActiveLogInfo activeLog = pushLog(data);
        activeLog.level1 = String.valueOf(type);
        activeLog.batcheid = msgId;
        ReportManager.getInstance().sendActiveLog(activeLog);
    }

    /**
     * 点击通知：首页已启动就打开消息对应的页面，否则先保存，启动完成后首页再来读取
     */
    public void handleClick(UserMessageInfo content, String data) {
        if (content == null) {
            return;
        }
        Context context = AppContextHolder.getContext();
        if (EventRegistry.contains(MainActivity.class.getName())) {
            PushNavigator.openMessage(context, content, pushLog(data));
        } else {
            WakeUpDealWithBean bean = new WakeUpDealWithBean();
            bean.openType = WakeUpDealWithBean.TYPE_OPEN_PUSH_DETAIL;
            bean.object = content;
            bean.jsonLogParam = pushLog(data);
            // The bean is saved under OPEN_TYPE_SAVE_KEY for the home screen to read after
            // startup. WelcomeActivity needs NEW_TASK because the application context is not an
            // activity.
            PreferenceHelper.getInstance().putObject(WakeUpDealWithBean.OPEN_TYPE_SAVE_KEY, bean);
            context.startActivity(new Intent(context, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private ActiveLogInfo pushLog(String data) {
        ActiveLogInfo activeLog = new ActiveLogInfo();
        activeLog.urlfrom = "push";
        activeLog.ispush = ActiveLogInfo.TYPE_IS_PUSH;
        activeLog.pushData = data;
        return activeLog;
    }
}
