/*
 * Refreshes the stored account from the server when a logged-in account with a token exists. On
 * success it saves the new account under MpAccountInfo.SAVE_KEY and posts it with MessageHub code
 * 0. On status "2" it logs out and posts the logged-out account in the same way.
 */
package com.cyralin.mopnovel.usercenter.login.model;

import android.text.TextUtils;

import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.util.PreferenceHelper;

/**
 * 应用启动时向服务端刷新上次登录的账号（AccountManager 已从 MpAccountInfo.SAVE_KEY 恢复）；登录已失效则退出
 */
public class LoginModel {

    public void refreshUserInfo() {
        MpAccountInfo account = AccountManager.getInstance().getAccountInfo();
        // Nothing is sent without a token, even if the account reports being logged in.
        if (!account.isLogin() || TextUtils.isEmpty(account.getToken())) {
            return;
        }
        AccountManager.getInstance().refreshAccountInfo(account.getToken(), new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(MpAccountInfo accountInfo) {
                PreferenceHelper.getInstance().putObject(MpAccountInfo.SAVE_KEY, accountInfo);
                MessageHub.getInstance().postData(0, accountInfo);
            }

            @Override
            public void onFailure2(String msg) {
                // 状态 2：token 已失效
                if ("2".equals(msg)) {
                    AccountManager.getInstance().logout();
                    MessageHub.getInstance().postData(0, AccountManager.getInstance().getAccountInfo());
                }
            }
        });
    }
}
