/*
 * Broadcasts NotifyMsgBean messages to java.util.Observable observers through one shared instance.
 * Each post is queued on a Handler bound to the looper of the thread that first called
 * getInstance, so observers run there later, never inside the posting call.
 */
package com.cyralin.novel.data;

import android.os.Handler;

import com.cyralin.novel.bean.NotifyMsgBean;

import java.util.Observable;

public class MessageHub extends Observable {

    private Handler handler = new Handler();

    private MessageHub() {

    }

    private static MessageHub instance;

    public static MessageHub getInstance() {
        if (instance == null) {
            instance = new MessageHub();
        }
        return instance;
    }

    public void postCode(int code) {
        final NotifyMsgBean msg = new NotifyMsgBean();
        msg.setCode(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // setChanged is needed on every post because notifyObservers does nothing unless
                // the changed flag is set, and it clears the flag after notifying.
                setChanged();
                notifyObservers(msg);
            }
        });
    }

    public void postData(int code, Object data) {
        final NotifyMsgBean msg = new NotifyMsgBean();
        msg.setCode(code);
        msg.setData(data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(msg);
            }
        });
    }
}
