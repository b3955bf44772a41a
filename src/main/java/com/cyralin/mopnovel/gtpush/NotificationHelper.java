/*
 * Turns a pass-through payload into a system notification. parse builds a UserMessageInfo, and
 * show picks the title, packs the payload, the message and the msg id into a broadcast
 * PendingIntent, and posts the notification under notifyId. The single instance is created lazily
 * and holds no state, so calls don't depend on each other.
 */
package com.cyralin.mopnovel.gtpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.novel.util.JsonUtils;

/**
 * 把透传消息显示为通知；点击通知发出 "push_click" 广播，由 GetuiPushReceiver 处理。
 * The payload is a message as the message list has it (JSON); any other text is shown as the
 * body of a message of its own.
 */
public class NotificationHelper {

    /**
     * A single channel id is used for every push notification; show creates the channel when it is
     * needed.
     */
    private static final String CHANNEL_ID = "push";
    private static NotificationHelper instance;

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void show(int notifyId, Context context, String msgId, String data, Bitmap largeIcon) {
        UserMessageInfo message = parse(data);
        // A message without a title, including a plain-text payload, is titled with the app name.
        String title = TextUtils.isEmpty(message.getTitle()) ? context.getString(R.string.app_name) : message.getTitle();
        Intent click = new Intent(context, GetuiPushReceiver.class).setAction("push_click")
                .putExtra("msg_id", msgId)
                .putExtra("content_data_click", data)
                .putExtra("content_click", message);
        // notifyId doubles as the request code, so each notification gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later require a channel for every notification; creating a channel that
        // already exists doesn't reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.small_logo_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message.getSubTitle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(notifyId, notification);
    }

    private UserMessageInfo parse(String data) {
        UserMessageInfo message = JsonUtils.fromJson(data, UserMessageInfo.class);
        // 不是消息 JSON 时按纯文本显示
        if (message == null || TextUtils.isEmpty(message.getSubTitle()) && TextUtils.isEmpty(message.getTitle())) {
            message = new UserMessageInfo();
            message.setSubTitle(data);
            message.setCreateTime(System.currentTimeMillis());
        }
        return message;
    }
}
