/*
 * Handles callbacks from the Getui push service. A pass-through message is acknowledged and
 * logged, then shown through NotificationHelper and recorded through PushHandler as event 2. When
 * a client id arrives, the client is marked online, the device alias is bound if one exists, and
 * the client id is stored in PushClientManager. Tag query results are stored there too. The
 * counters are static, so they are shared by every instance of the service in the process.
 */
package com.cyralin.mopnovel.gtpush;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.QueryTagCmdMessage;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LogUtils;
import com.cyralin.novellibrary.base.AppContextHolder;

public class GetuiIntentService extends GTIntentService {
    private PushHandler pushHandler = new PushHandler();
    private final static String logTag = GetuiIntentService.class.getName();
    /**
     * Cycles 1, 2, 1, 2 and is passed to NotificationHelper with each shown message.
     */
    private static int notifyIndex = 0;
    private static int maxNotifyIndex = 2;

    /**
     * Suffix appended to payloads equal to the configured transmission string, so repeats of that
     * string become "<text>-0", "<text>-1", and so on.
     */
    private static int transmitCount = 0;

    @Override
    public void onReceiveServicePid(Context context, int i) {
        LogUtils.logInfo("onReceiveServicePid -> " + i);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        String appId = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String cid = msg.getClientId();

        // Feedback is sent only when both ids are present; its result is only logged.
        if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(messageId)) {
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
            LogUtils.logInfo("call sendFeedbackMessage = " + (result ? "success" : "failed"));
        }

        LogUtils.logInfo("onReceiveMessageData -> " + "appid = " + appId
                + "\ntaskid = " + taskId
                + "\nmessageid = " + messageId
                + "\npkg = " + pkgName
                + "\ncid = " + cid);

        // A message with no payload is logged and dropped. No notification is shown and nothing is
        // recorded.
        if (payload == null) {
            LogUtils.logErrorWithTag(logTag, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            LogUtils.logInfo("receiver payload = " + data);

            if (data.equals(getResources().getString(R.string.push_transmission_data))) {
                data = data + "-" + transmitCount;
                transmitCount++;
            }
            // Traced: from 0 it becomes 1. From 1 it becomes 2. From 2 it becomes 3, which exceeds
            // maxNotifyIndex and resets to 1.
            notifyIndex++;
            if(notifyIndex > maxNotifyIndex){
                notifyIndex = 1;
            }
            NotificationHelper.getInstance().show(notifyIndex, context, messageId, data, BitmapFactory.decodeResource(context.getResources(), R.drawable.small_logo_icon));

            // Records the possibly suffixed data, not the raw payload.
            pushHandler.record(2, data, messageId);
        }

    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogUtils.logErrorWithTag(logTag, "onReceiveClientId -> " + "clientid = " + clientId);
        // The client is marked online before the alias binding and before the client id is stored.
        PushClientManager.getInstance().setOnline(true);
        String alias = DeviceInfo.getAlias();
        // A null or empty alias skips binding; the client id is still stored.
        if (alias != null && !alias.equals("")) {
            PushManager.getInstance().bindAlias(AppContextHolder.getContext(), alias);
        }

        PushClientManager.getInstance().setClientId(clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.logInfo("onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.logInfo("onReceiveCommandResult -> " + cmdMessage);
        int action = cmdMessage.getAction();
        // 10012: tag query result
        if(action == 10012){
            // The cast relies on action 10012 always carrying a QueryTagCmdMessage.
            handleQueryTags((QueryTagCmdMessage) cmdMessage);
        }
    }

    private void handleQueryTags(QueryTagCmdMessage message){
        Tag[] tags = message.getTags();
        PushClientManager.getInstance().setTags(tags);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

}
