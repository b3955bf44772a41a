/*
 * Handles data delivered when the app is woken up: the callback receives it as a JSON string and
 * parseWakeUpData acts on its "type" field. Type 0 opens a book detail page, either directly or,
 * if MainActivity is not registered as running, by saving the target for MainActivity.handleWakeUp
 * and starting WelcomeActivity. Type 2 stores an invite code and type 3 a channel, and each is
 * sent to the server at once for a logged-in user. Every path ends by finishing this activity,
 * most of them through openHome.
 */
package com.cyralin.mopnovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sh.sdk.shareinstall.d.b;
import com.cyralin.mopnovel.usercenter.login.api.LoginApi;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.WakeUpDealWithBean;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.LoginUtils;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.common.EventRegistry;
import com.cyralin.novellibrary.base.storage.KeyValueStore;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenInstallWakeUpActivity extends Activity {
    /**
     * Handed over with each incoming intent in onCreate and onNewIntent; empty data leads home
     * without any parsing.
     */
    private b callback = new b() {
        @Override
        public void a(String data) {
            if(TextUtils.isEmpty(data)){
                openHome();
            }else{
                parseWakeUpData(data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //如需获取拉起动作数据，可在onCreate和onNewIntent接口处添加以下代码
        com.sh.sdk.shareinstall.b_2.a().a(getIntent(), callback);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //如需获取拉起动作数据，可在onCreate和onNewIntent接口处添加以下代码
        com.sh.sdk.shareinstall.b_2.a().a(intent, callback);
    }

    public void parseWakeUpData(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                // optString returns "" for a missing key, so data without a type falls to the
                // final else and opens home.
                String strType = obj.optString("type");
                // 0表示打开书籍详情，1表示打开app首页，2为邀请码，3为渠道包
                if ("0".equals(strType)) {
                    //如果是打开书籍详情所需字段
                    String bookId = obj.optString("bookId");
                    if (!TextUtils.isEmpty(bookId)) {
                        ActiveLogInfo logData = new ActiveLogInfo();
                        logData.isoutlink = "0";
                        logData.urlto = "xiangqing";
                        logData.urlfrom = "";
                        logData.level1 = "xiangqing";
                        logData.bookid = bookId;
                        // MainActivity's canonical name in EventRegistry counts as "running"; the
                        // detail page then opens from the current context.
                        if(EventRegistry.contains(MainActivity.class.getCanonicalName())){
                            //已经启动
                            BookDetailActivity.startClearTop(AppContextHolder.getCurrentContext(), bookId, "", logData);
                        }else{
                            //没启动,先保存，启动完成后再来读取
                            WakeUpDealWithBean bean = new WakeUpDealWithBean();
                            bean.openType = 0;
                            bean.bookId = bookId;
                            bean.jsonLogParam = logData;
                            // MainActivity.handleWakeUp reads this when MainActivity is next
                            // created and opens the book then.
                            PreferenceHelper.getInstance().putObject("wake_save", bean);
                            Intent intent=new Intent(AppContextHolder.getCurrentContext(), WelcomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        openHome();
                    }
                } else if ("1".equals(strType)) {
                    //如果是打开app首页所需字段
                    openHome();
                } else if ("2".equals(strType)) {
                    //如果是邀请码所需字段
                    String inviteCode = obj.optString("inviteCode");
                    if (!TextUtils.isEmpty(inviteCode)) {
                        // The code is stored even when logged out, but bound to the account now
                        // only for a logged-in user.
                        ReadPreferences.getInstance().setInviteCode(inviteCode);
                        if(LoginUtils.isLoggedIn()){
                            LoginApi.bindInviteCode(inviteCode);
                        }
                    }
                    openHome();
                } else if ("3".equals(strType)) {
                    //如果是渠道包所需字段
                    String connectId = obj.optString("connectId");
                    String connectType = obj.optString("connectType");
                    // The channel is set from connectType even when connectId is empty; the stored
                    // keys and the report need a non-empty connectId.
                    DeviceInfo.setChannel(connectType);
                    if (!TextUtils.isEmpty(connectId)) {
                        KeyValueStore.put(AppContextHolder.getAppContext(),"dftt_code",connectId);
                        KeyValueStore.put(AppContextHolder.getAppContext(),"dftt_type",connectType);
                        if(LoginUtils.isLoggedIn()){
                            LoginApi.reportDfttCode(connectId, connectType);
                        }
                    }
                    openHome();
                } else {
                    openHome();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                openHome();
            }
        } else {
            openHome();
        }
    }

    public void openHome() {
        // Brings up MainActivity if it is registered as started, otherwise starts WelcomeActivity;
        // in both cases this activity then finishes.
        if(EventRegistry.contains(MainActivity.class.getCanonicalName())){
            //已经启动
            startActivity(new Intent(this,MainActivity.class));
        }else {
            //还没启动,启动闪屏页面
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }
}
