/*
 * Tests the login screen end to end against the server: SMS login for new and returning readers,
 * input checks and the resend countdown. It also covers a Weibo login that binds a phone, the
 * rebind paths chosen by the login callback's code, and the agreement link. opened logs out and
 * starts the screen through SelectUserInterestActivityTest.started. codeSent requests a code and
 * reads it back from the server. loginWith enters a code and waits for either a finish or a toast.
 * The reader is logged out after every test.
 */
package com.cyralin.mopnovel.usercenter.login.activity;

import static com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivityTest.loggedIn;
import static com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivityTest.started;
import static com.cyralin.mopnovel.message.ScreenTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.view.SmsCodeTextView;
import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.novel.thirdlogin.bean.ThirdLoginCallBackBean;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * AccountManager is a single instance shared by every test, so each test ends signed out.
     */
    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    /**
     * Logs out first so the screen always opens for a signed-out reader.
     */
    static LoginActivity opened() {
        AccountManager.getInstance().logout();
        return started(LoginActivity.class, LoginActivity::start);
    }

    /**
     * True once the server has received a dftt_code_report whose connectId parameter equals the
     * channel.
     */
    public static boolean reported(StubServer server, String channel) {
        return server.reports("dftt_code_report").stream().anyMatch(report -> channel.equals(report.params.get("connectId")));
    }

    static String codeSent(StubServer server, LoginActivity activity, String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.ed_phone)).setText(phone);
        activity.findViewById(R.id.tv_sendSms).performClick();
        // The send button turns itself off once the request is made and the countdown starts; only
        // after that is the code read from the server.
        idleUntil(() -> !activity.findViewById(R.id.tv_sendSms).isEnabled());
        return server.smsCode(phone);
    }

    static void loginWith(LoginActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.ed_code)).setText(code);
        // Toasts are reset first, so any toast seen afterwards comes from this attempt. The wait
        // ends at whichever comes first, finishing or a new toast.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_login).performClick();
        idleUntil(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void anSmsLoginSavesTheAccountBindsTheInviteReportsTheChannelAndAsksANewUserForInterests() throws Exception {
        StubServer server = StubServer.startForTests();
        Store.Account inviter = loggedIn(server, "login-inviter");
        // The invite code is the inviter's account id, and dftt_code c42 is stored before the
        // screen opens. After a first phone login, the new account's parentId should be the
        // inviter's id, and a report with connectId c42 should reach the server.
        ReadPreferences.getInstance().setInviteCode(inviter.id);
        KeyValueStore.put(RuntimeEnvironment.getApplication(), "dftt_code", "c42");
        LoginActivity activity = opened();
        loginWith(activity, codeSent(server, activity, "13800000001"));
        assertTrue(activity.isFinishing());
        // A new reader is sent on to SelectUserInterestActivity. The returning reader in the next
        // test finishes with nothing started.
        assertEquals(SelectUserInterestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000001", PreferenceHelper.getInstance().getObject(MpAccountInfo.SAVE_KEY, MpAccountInfo.class).getMobile());
        // The account created by this phone login is looked up as phone_ followed by the number.
        Store.Account account = server.store.findAccount("phone_13800000001");
        // Binding the invite and reporting the channel finish only after the screen has closed, so
        // both are polled together.
        idleUntil(() -> account.parentId != null && reported(server, "c42"));
        assertEquals(inviter.id, account.parentId);
        assertTrue(reported(server, "c42"));
    }

    @Test
    public void aWrongOrUsedCodeIsRefusedAndAnOldUserJustGoesBack() throws Exception {
        StubServer server = StubServer.startForTests();
        Store.Account old = server.store.addAccount(new Store.Account());
        old.openId = "login-old";
        old.mobile = "13800000002";
        // With loginCount set to 3, the login is expected to finish without starting another
        // screen.
        old.loginCount = 3;
        LoginActivity activity = opened();
        String code = codeSent(server, activity, old.mobile);
        // A code of 1 is refused with the wrong-code toast but does not use up the real code,
        // which logs in on the next try.
        loginWith(activity, "1");
        assertEquals("验证码不正确，请确认后重试!", ShadowToast.getTextOfLatestToast());
        loginWith(activity, code);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = opened();   // the number comes back; the code is used up
        assertEquals(old.mobile, ((EditText) activity.findViewById(R.id.ed_phone)).getText().toString());
        // The same code fails a second time, so a code works only once.
        loginWith(activity, code);
        assertEquals("验证码不正确，请确认后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyElevenDigitsStartingWithOneAreAPhoneNumber() {
        LoginActivity activity = opened();
        EditText phone = activity.findViewById(R.id.ed_phone);
        // Ten digits: the login button is not clickable and checkInput(1) fails with the phone
        // toast. Eleven digits starting with 2 make the button clickable but still fail the check.
        // Only 13800000000, eleven digits starting with 1, passes.
        phone.setText("1380000000");
        assertFalse(activity.findViewById(R.id.tv_login).isClickable());
        assertFalse(activity.checkInput(1));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("23800000000");
        assertTrue(activity.findViewById(R.id.tv_login).isClickable());
        assertFalse(activity.checkInput(1));
        phone.setText("13800000000");
        assertTrue(activity.checkInput(1));
        assertFalse(activity.checkInput(0));   // logging in needs the code as well
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSendButtonWaitsAMinuteBeforeItSendsAgain() {
        SmsCodeTextView send = new SmsCodeTextView(RuntimeEnvironment.getApplication());
        // The countdown starts at 60 s. After one idle the button is disabled and shows 60. After
        // 45 s of looper time it shows 15, and after the remaining 15 s it is enabled again with
        // its send label.
        send.startCountDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(send.isEnabled());
        assertEquals("60秒后重发", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("15秒后重发", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
    }

    @Test
    public void aWeiboAccountWithoutAPhoneBindsOneAndIsLoggedIn() throws Exception {
        StubServer server = StubServer.startForTests();
        LoginActivity activity = opened();
        shadowOf(activity).clearNextStartedActivities();
        // The Weibo icon is expected to start BindPhoneActivity for result with request code 10,
        // because this account has no phone yet.
        activity.findViewById(R.id.iv_login_sina).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, bind.requestCode);
        // The bind intent is driven with the shared entered helper. Its result is then delivered
        // to the login screen with receiveResult, which completes the login.
        BindPhoneActivity bindPhone = BindPhoneActivityTest.entered(server, bind.intent, "13800000005");
        bindPhone.findViewById(R.id.tv_login).performClick();
        idleUntil(bindPhone::isFinishing);
        shadowOf(activity).receiveResult(bind.intent, Activity.RESULT_OK, shadowOf(bindPhone).getResultIntent());
        idleUntil(activity::isFinishing);
        // The shared account's mobile is the bound phone, which shows the login finished with it.
        assertEquals("13800000005", AccountManager.getInstance().getAccountInfo().getMobile());
    }

    @Test
    public void aLostPhoneOrATakenNameIsRebound() throws Exception {
        LoginActivity activity = opened();
        ThirdLoginBaseInfo info = new ThirdLoginBaseInfo(3);
        // Callback code -2 starts the rebind screen with request code 11 and needChangeName set.
        // Code 10 starts it with the flag cleared.
        activity.onLoginSuccess(new Gson().fromJson("{code:-2}", ThirdLoginCallBackBean.class), info);
        ShadowActivity.IntentForResult rebind = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, rebind.requestCode);
        assertTrue(((ThirdLoginBaseInfo) rebind.intent.getSerializableExtra("bind")).isNeedChangeName());
        activity.onLoginSuccess(new Gson().fromJson("{code:10}", ThirdLoginCallBackBean.class), new ThirdLoginBaseInfo(3));
        rebind = shadowOf(activity).getNextStartedActivityForResult();
        assertFalse(((ThirdLoginBaseInfo) rebind.intent.getSerializableExtra("bind")).isNeedChangeName());

        // The result carries uid, userName and mobile in the shape BindPhoneActivity returns them,
        // and finishing the login with it gives the account that mobile.
        shadowOf(activity).receiveResult(rebind.intent, Activity.RESULT_OK, new Intent()
                .putExtra("uid", "wb-lost").putExtra("userName", "书友").putExtra("mobile", "13800000006"));
        idleUntil(activity::isFinishing);
        assertEquals("13800000006", AccountManager.getInstance().getAccountInfo().getMobile());
    }

    @Test
    public void theAgreementOpensItsPage() {
        LoginActivity activity = opened();
        // The agreement text opens BookWebActivity with AGREEMENT_URL under web_url.
        activity.findViewById(R.id.tv_dsc).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiUrls.AGREEMENT_URL, page.getStringExtra("web_url"));
    }
}
