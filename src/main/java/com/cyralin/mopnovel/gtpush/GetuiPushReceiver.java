/*
 * Reacts to "push_click" broadcasts when a push notification is tapped. It passes the message
 * object and its data to PushHandler.handleClick. It then updates the first-open-of-the-day flags
 * and records the click as event 1. Broadcasts with any other action are ignored.
 */
package com.cyralin.mopnovel.gtpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.cyralin.novellibrary.utils.date.DateUtils;

public class GetuiPushReceiver extends BroadcastReceiver
{
    private PushHandler pushHandler = new PushHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("push_click".equals(action)) {
            String msgId = intent.getExtras().getString("msg_id");
            String data = intent.getExtras().getString("content_data_click");
            UserMessageInfo content = (UserMessageInfo) intent.getExtras().getSerializable("content_click");

            pushHandler.handleClick(content, data);
            // The flag is cleared first and set again only when the stored day is not today. That
            // day is then stored as now, so only the first click of a day leaves it true. The
            // default of 0 makes the first click ever count as a new day.
            KeyValueStore.put(AppContextHolder.getContext(), "is_push_app_today_first_open", false);
            if (!DateUtils.isToday(KeyValueStore.get(AppContextHolder.getContext(), "push_today_days", 0L))) {
                KeyValueStore.put(AppContextHolder.getContext(), "is_push_app_today_first_open", true);
                KeyValueStore.put(AppContextHolder.getContext(), "push_today_days", System.currentTimeMillis());
            }
            // Event 1 marks a click, while GetuiIntentService records an arrived message as event
            // 2.
            pushHandler.record(1, data, msgId);
        }
    }
}
