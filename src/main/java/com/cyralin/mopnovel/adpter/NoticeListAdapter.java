/*
 * A notice list adapter that behaves exactly like MessageListAdapter; the listener interface only
 * gives the notice screen a type name of its own.
 */
package com.cyralin.mopnovel.adpter;

import android.content.Context;

import com.cyralin.mopnovel.message.bean.UserMessageInfo;

import java.util.List;

/**
 * 通知列表：行与消息列表相同。
 */
public class NoticeListAdapter extends MessageListAdapter {

    public NoticeListAdapter(List<UserMessageInfo> messages, Context context) {
        super(messages, context);
    }

    public interface NoticeItemClickListener extends ItemClickListener {
    }
}
