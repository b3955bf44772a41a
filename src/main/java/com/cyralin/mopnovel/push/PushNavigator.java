/*
 * Picks the target page by checking the message's fields in a fixed order and passes the caller's
 * ActiveLogInfo on to that page; a null message opens nothing.
 */
package com.cyralin.mopnovel.push;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.mopnovel.message.MessageDetailActivity;
import com.cyralin.mopnovel.message.bean.UserMessageInfo;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;

/**
 * 打开一条消息（消息列表、通知点击、启动时保存的推送）：书籍详情、网页或消息详情。
 */
public class PushNavigator {

    public static void openMessage(Context context, UserMessageInfo message, ActiveLogInfo activeLog) {
        if (message == null) {
            return;
        }
        // bookId wins over url: a message that has both opens the book detail, and its url is
        // ignored.
        if (!TextUtils.isEmpty(message.getBookId())) {
            BookDetailActivity.startClearTop(context, message.getBookId(), "", activeLog);
        } else if (!TextUtils.isEmpty(message.getUrl())) {
            BookWebActivity.open(context, message.getUrl(), message.getTitle(), activeLog);
        } else {
            MessageDetailActivity.start(context, activeLog, message);
        }
    }
}
