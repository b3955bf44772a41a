/*
 * Follows a push message from the push SDK through to the message screen. runStartedServices
 * drains the service intents the application started and runs each through GetuiIntentService; in
 * this test that is how the client id, pushed payloads and command results reach the app. After a
 * transmission and a tag query result are pushed, the tags must be saved under push_tags and a
 * notification posted. Its content intent is handed to GetuiPushReceiver. No screen is running, so
 * WelcomeActivity starts, and a MainActivity started through ScreenTest then opens
 * MessageDetailActivity with the message.
 */
package com.cyralin.mopnovel.gtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyralin.mopnovel.MainActivity;
import com.cyralin.mopnovel.WelcomeActivity;
import com.cyralin.mopnovel.message.MessageDetailActivity;
import com.cyralin.mopnovel.message.ScreenTest;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.QueryTagCmdMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetuiIntentServiceTest extends ScreenTest {

    /** Runs what the push SDK started, as Android would start the declared service. */
    private static void runStartedServices(Application app) {
        // Takes intents until the queue is empty, so a service started while an earlier one runs
        // is handled as well.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            // Each intent gets a fresh service instance, created and then given one start command
            // with flags 0 and start id 1.
            Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void aPushedMessageBecomesANotificationWhoseClickOpensTheMessage() {
        Application app = RuntimeEnvironment.getApplication();   // its start ran PushManager.init()
        runStartedServices(app);
        // A non-empty client id shows that the services started during the app's start were run.
        assertFalse(PushClientManager.getInstance().getClientId().isEmpty());

        String payload = "{\"index\":7,\"title\":\"新书上架\",\"subTitle\":\"快来看看\"}";
        com.igexin.sdk.PushManager.getInstance().pushTransmission("task1", "msg1", payload.getBytes());
        com.igexin.sdk.PushManager.getInstance().pushCommandResult(new QueryTagCmdMessage(new Tag[]{new Tag("male"), new Tag("vip")}));
        runStartedServices(app);
        // The queried tags are joined in order with a comma: male and vip give "male,vip".
        assertEquals("male,vip", KeyValueStore.get(app, "push_tags", ""));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, which must be the one built from the pushed
        // payload's title.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新书上架", shadowOf(notification).getContentTitle());
        // The intent saved in the PendingIntent is delivered straight to the receiver, as a tap on
        // the notification would deliver it.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        new GetuiPushReceiver().onReceive(app, click);

        // the app is not running: it starts, and its home screen opens the message
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // start comes from ScreenTest. The message screen must be the next activity that home
        // starts.
        Intent opened = shadowOf(start(MainActivity.class, null)).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The message travels as a Serializable extra under message_data, and its subtitle comes
        // from the payload's subTitle.
        UserMessageInfo message = (UserMessageInfo) opened.getSerializableExtra("message_data");
        assertNotNull(message);
        assertEquals("快来看看", message.getSubTitle());
    }
}
