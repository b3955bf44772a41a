/*
 * Reads the login flag held by AccountManager, and when a caller needs a logged-in user and there
 * is none, posts code 3 to MessageHub.
 */
package com.cyralin.novel.util;

import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;

public class LoginUtils {

    /**
     * 如果没登录过就去登录
     *
     * @return true 已登录， false 未登录
     */
    public static boolean ensureLogin() {
        boolean isLoggedIn;
        if (isLoggedIn()) {
            isLoggedIn = true;
        } else {
            // Only the not-logged-in path posts this code.
            MessageHub.getInstance().postCode(3);
            isLoggedIn = false;
        }
        return isLoggedIn;
    }

    /**
     * 是否已登录
     *
     */
    public static boolean isLoggedIn() {
        return AccountManager.getInstance().getAccountInfo().isLogin();
    }

}
