/*
 * Two outcomes of a third-party login; on success the result arrives as an Object and must be
 * cast.
 */
package com.cyralin.novel.thirdlogin.callback;

import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;

/**
 * 第三方登录回调：成功时得到服务端的 ThirdLoginCallBackBean 和平台账号信息，失败时 "cancel" 表示用户取消
 */
public interface ThirdLoginCallback {
    void onLoginSuccess(Object result, ThirdLoginBaseInfo thirdLoginBaseInfo);

    void onLoginFailure(String errorMsg);
}
