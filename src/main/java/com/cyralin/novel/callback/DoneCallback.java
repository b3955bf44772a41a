/*
 * Callback with one no-argument method signalling completion.
 */
package com.cyralin.novel.callback;

public interface DoneCallback {
    void onDone();
}
