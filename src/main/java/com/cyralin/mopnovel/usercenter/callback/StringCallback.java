/*
 * Delivers one string result, such as the nickname that ThirdLoginModel.checkNickname reports.
 */
package com.cyralin.mopnovel.usercenter.callback;

public interface StringCallback {
    void onResult(String result);
}
