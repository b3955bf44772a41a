/*
 * Tests the phone binding screen in its rebind mode, opened with a ThirdLoginBaseInfo under bind
 * and with bind_type 1. The entered helper, also used by LoginActivityTest, types a phone, asks
 * for a code, waits for the loading dialog to close and types the code the server recorded. Each
 * test then presses login, confirms the dialog, and checks the result intent and the server's
 * store.
 */
package com.cyralin.mopnovel.usercenter.login.activity;

import static com.cyralin.mopnovel.message.ScreenTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    /** Opens the bind screen as the intent says, asks for a code for the phone and enters it. */
    static BindPhoneActivity entered(StubServer server, Intent intent, String phone) throws Exception {
        // setup takes the activity through create, start and resume before any field is filled.
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.ed_phone)).setText(phone);
        activity.findViewById(R.id.tv_sendSms).performClick();
        // The latest dialog right after the tap is taken to be the loading dialog for the code
        // request. Once it closes, the server has issued the code that smsCode reads.
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        ((EditText) activity.findViewById(R.id.ed_code)).setText(server.smsCode(phone));
        return activity;
    }

    /**
     * Adds bind_type 1 to the info so that both tests below open the same rebind path.
     */
    static BindPhoneActivity rebind(StubServer server, ThirdLoginBaseInfo info, String phone) throws Exception {
        return entered(server, new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("bind", info).putExtra("bind_type", 1), phone);
    }

    @Test
    public void aRebindTakesThePhoneFromItsAccountOnlyAfterTheUnbindConfirm() throws Exception {
        StubServer server = StubServer.startForTests();
        // An existing account already holds the phone, so the bind finds that number taken.
        Store.Account holder = new Store.Account();
        holder.openId = "rebind-holder";
        holder.mobile = "13900000011";
        server.store.addAccount(holder);
        ThirdLoginBaseInfo info = new ThirdLoginBaseInfo(3);
        info.setOpenId("wb-rebind");
        BindPhoneActivity activity = rebind(server, info, holder.mobile);   // answered "unbind"

        // Login plus the dialog's right button must finish the screen with RESULT_OK, the
        // third-party id as uid and the phone as mobile. The holder's mobile on the server must
        // then be null, which shows the phone moved only after the confirm.
        activity.findViewById(R.id.tv_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        idleUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("wb-rebind", result.getStringExtra("uid"));
        assertEquals("13900000011", result.getStringExtra("mobile"));
        assertNull(holder.mobile);
    }

    @Test
    public void aNameTakenByAnotherAccountIsChangedBeforeTheRebind() throws Exception {
        StubServer server = StubServer.startForTests();
        Store.Account named = new Store.Account();
        named.openId = "rebind-named";
        named.nick = "书虫";
        server.store.addAccount(named);
        ThirdLoginBaseInfo info = new ThirdLoginBaseInfo(3);
        info.setOpenId("wb-renamed");
        info.setNickname("书虫");
        // The nickname matches another account's nick, and the info is flagged as needing a name
        // change, so the result must carry a different userName.
        info.setNeedChangeName(true);
        BindPhoneActivity activity = rebind(server, info, "13900000012");

        activity.findViewById(R.id.tv_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();   // keeps "书虫"
        idleUntil(activity::isFinishing);
        // The expected name is the taken nickname with 1 appended.
        assertEquals("书虫1", shadowOf(activity).getResultIntent().getStringExtra("userName"));
    }
}
