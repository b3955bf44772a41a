package com.cyralin.mopnovel;

import static com.cyralin.mopnovel.usercenter.login.activity.LoginActivityTest.reported;
import static com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivityTest.loggedIn;
import static com.cyralin.mopnovel.message.ScreenTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyralin.novel.bean.WakeUpDealWithBean;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.ReadPreferences;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novellibrary.base.storage.KeyValueStore;
import com.cyralin.novellibrary.common.EventRegistry;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenInstallWakeUpActivityTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    /** Follows a wake-up link as the system does (the manifest's filter) and says what opened. */
    static String wake(String query) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mopnovel://wakeup?" + query));
        // The assertion on the resolved name proves that the manifest's filter routes this link,
        // not only that the activity could handle the intent.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(OpenInstallWakeUpActivity.class.getName(), target);
        // Only create() is run, because the activity must decide where to go and finish inside
        // onCreate. The isFinishing check relies on that.
        Activity activity = Robolectric.buildActivity(OpenInstallWakeUpActivity.class, link).create().get();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity takes the intent off the queue, so each wake() call sees only the
        // screen its own link started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachWakeUpTypeOpensItsScreenAndKeepsWhatItBrings() throws Exception {
        StubServer server = StubServer.startForTests();
        Store.Account inviter = loggedIn(server, "wake-inviter");
        Store.Account child = loggedIn(server, "wake-child");
        EventRegistry.clear();   // the screens of earlier tests are gone: the app is not running

        assertEquals(WelcomeActivity.class.getName(), wake("type=0&bookId=1001"));   // not running: for the splash
        // The type 0 payload is stored as a WakeUpDealWithBean under wake_save, so the book can
        // still be opened after the splash.
        assertEquals("1001", PreferenceHelper.getInstance().getObject("wake_save", WakeUpDealWithBean.class).bookId);
        assertEquals(WelcomeActivity.class.getName(), wake("type=2&inviteCode=" + inviter.id));
        assertEquals(inviter.id, ReadPreferences.getInstance().getInviteCode());
        // Binding the invite code to the logged-in child reaches the stub server asynchronously,
        // so the test waits for the child's parentId to be set before comparing it.
        idleUntil(() -> child.parentId != null);
        assertEquals(inviter.id, child.parentId);
        assertEquals(WelcomeActivity.class.getName(), wake("type=3&connectId=c9&connectType=5"));
        // The connect id and type from the link are kept as the strings "c9" and "5" under
        // dftt_code and dftt_type.
        assertEquals("c9", KeyValueStore.getString(RuntimeEnvironment.getApplication(), "dftt_code", ""));
        assertEquals("5", KeyValueStore.getString(RuntimeEnvironment.getApplication(), "dftt_type", ""));
        idleUntil(() -> reported(server, "c9"));
        assertTrue(reported(server, "c9"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).get();
        EventRegistry.register(home);   // the app is running
        // The try/finally unregisters home even when an assertion fails, so later tests do not see
        // the app as running.
        try {
            assertEquals(BookDetailActivity.class.getName(), wake("type=0&bookId=1001"));
            assertEquals(MainActivity.class.getName(), wake("type=1"));
        } finally {
            EventRegistry.unregister(home);
        }
    }
}
