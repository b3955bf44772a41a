/*
 * Receives the outcome of an input prompt: onConfirm gets the entered text, and onCancel gets a
 * message.
 */
package com.cyralin.mopnovel.usercenter.callback;

/**
 * 输入框确认/取消回调
 */
public interface InputCallback {
    void onConfirm(String inputText);

    void onCancel(String msg);
}
