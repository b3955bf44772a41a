// Stand-in for the Getui push SDK's GTIntentService (no registry serves the SDK): the base of the
// app's push service. PushManager starts the service with an intent naming the event; the event is
// handed to the callback the app overrides.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    static final String EXTRA_EVENT = "gt_event";
    static final String EXTRA_DATA = "gt_data";
    static final int EVENT_CLIENT_ID = 1;
    static final int EVENT_MESSAGE_DATA = 2;
    static final int EVENT_COMMAND_RESULT = 3;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Only client-id, message-data and command-result events are dispatched. The pid,
            // online-state and notification callbacks are never called here, unlike the Getui SDK,
            // which delivers them too.
            switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
                case EVENT_CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra(EXTRA_DATA));
                    break;
                case EVENT_MESSAGE_DATA:
                    onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_DATA));
                    break;
                case EVENT_COMMAND_RESULT:
                    onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_DATA));
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
