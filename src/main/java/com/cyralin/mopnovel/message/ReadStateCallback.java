/*
 * Callback the message center uses to pass a read-all result to each list.
 */
package com.cyralin.mopnovel.message;

public interface ReadStateCallback {

    /**
     * 刷新自己的未读状态
     */
    void onReadStateChanged(boolean success);
}
