package com.cyralin.mopnovel.usercenter.login.model;

import android.text.TextUtils;

import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.util.PreferenceHelper;

/**
 * 应用启动时恢复上次登录保存的账号（MpAccountInfo.SAVE_KEY），再向服务端刷新；登录已失效则退出
 */
public class LoginModel {

    public void refreshUserInfo() {
        MpAccountInfo saved = PreferenceHelper.getInstance().getObject(MpAccountInfo.SAVE_KEY, MpAccountInfo.class);
        if (saved == null || TextUtils.isEmpty(saved.getToken())) {
            return;
        }
        AccountManager.getInstance().updateAccountInfo(saved);
        AccountManager.getInstance().refreshAccountInfo(saved.getToken(), new AccountManager.AccountCallback() {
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
                    PreferenceHelper.getInstance().remove(MpAccountInfo.SAVE_KEY);
                    MessageHub.getInstance().postData(0, AccountManager.getInstance().getAccountInfo());
                }
            }
        });
    }
}
