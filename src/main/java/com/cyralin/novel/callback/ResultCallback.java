/*
 * Generic callback delivering either a typed result or an error message.
 */
package com.cyralin.novel.callback;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String msg);
}
