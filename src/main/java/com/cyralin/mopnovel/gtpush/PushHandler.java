package com.cyralin.mopnovel.gtpush;

import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.mopnovel.push.PushNavigator;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novellibrary.base.AppContextHolder;

/**
 * 推送消息的处理：记录到达和点击，点击时打开消息。
 */
public class PushHandler {

    /**
     * 记录推送日志，type 1 为点击，2 为到达
     */
    public void record(int type, String data, String msgId) {
        ActiveLogInfo activeLog = pushLog(data);
        activeLog.level1 = String.valueOf(type);
        activeLog.batcheid = msgId;
        ReportManager.getInstance().sendActiveLog(activeLog);
    }

    /**
     * 点击通知：打开消息对应的页面
     */
    public void handleClick(UserMessageInfo content, String data) {
        if (content == null) {
            return;
        }
        PushNavigator.openMessage(AppContextHolder.getContext(), content, pushLog(data));
    }

    private ActiveLogInfo pushLog(String data) {
        ActiveLogInfo activeLog = new ActiveLogInfo();
        activeLog.urlfrom = "push";
        activeLog.ispush = ActiveLogInfo.TYPE_IS_PUSH;
        activeLog.pushData = data;
        return activeLog;
    }
}
