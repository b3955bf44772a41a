/*
 * Receives a bind-status answer or an error message; UserCenterRequest always passes null as the
 * first argument.
 */
package com.cyralin.mopnovel.usercenter.listener;

import com.cyralin.mopnovel.usercenter.bean.BindStatusBean;

/**
 * 第三方账号绑定状态的回调
 */
public interface BindStatusListener {
    void onBindStatusResponse(Object object, BindStatusBean bean);

    void onBindStatusError(String message);
}
