// Stand-in for the Getui push SDK's PushManager (no registry serves the SDK; the push service
// can't be had). Each time it is given the app's GTIntentService, it hands that service the
// client id, and pushTransmission / pushCommandResult deliver a message to it as the SDK would:
// by starting the declared service with an intent, so the app's own service code runs.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        // Here this only keeps the application context, whereas the Getui SDK's initialize also
        // starts its push service and connects it to the server.
        this.context = context.getApplicationContext();
    }

    /** Like the SDK on every start, hands the service this client's id (made on the first start). */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
        if (clientId == null) {
            // The id is a random one made on the device in this stub, while the real SDK gets the
            // client id from the Getui server once it has connected.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        deliver(GTIntentService.EVENT_CLIENT_ID, clientId);
    }

    /** Acknowledges a received message; there is no push server to tell, so it only reports whether the client is online. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return clientId != null;
    }

    /** Binds an alias to this client on the push server; with no server there is nothing to keep. */
    public boolean bindAlias(Context context, String alias) {
        return clientId != null;
    }

    /** The push server's side: delivers a transmitted message to the app's service; false while there is no client id. */
    public boolean pushTransmission(String taskId, String messageId, byte[] payload) {
        return clientId != null && deliver(GTIntentService.EVENT_MESSAGE_DATA, new GTTransmitMessage(
                context.getPackageName(), taskId, messageId, payload, context.getPackageName(), clientId));
    }

    /** The push server's side: delivers the result of a command (e.g. a QueryTagCmdMessage) to the app's service. */
    public boolean pushCommandResult(GTCmdMessage message) {
        return clientId != null && deliver(GTIntentService.EVENT_COMMAND_RESULT, message);
    }

    private boolean deliver(int event, Serializable data) {
        Intent intent = new Intent(context, serviceClass)
                .putExtra(GTIntentService.EXTRA_EVENT, event)
                .putExtra(GTIntentService.EXTRA_DATA, data);
        return context.startService(intent) != null;
    }
}
