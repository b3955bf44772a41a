/*
 * Declares callbacks for a message list and for message status updates. The status result also
 * carries the index of the message it concerns.
 */
package com.cyralin.mopnovel.contract;

import com.cyralin.mopnovel.message.bean.UserMessageInfo;

import java.util.List;

/**
 * 消息相关契约
 */
public class MessageContract {

    public interface MessageListView {
        void onMessagesLoaded(List<UserMessageInfo> list);

        void onMessagesFailed();
    }

    public interface MessageStatusView {
        void onStatusResult(boolean success, int idx);

        void onStatusFailed();
    }
}
