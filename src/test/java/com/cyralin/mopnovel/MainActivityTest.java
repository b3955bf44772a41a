/*
 * Robolectric tests of the home screen, run against a stub server that is started once for the
 * class. startHome runs a MainActivity through setup and then moves the main looper's clock ahead,
 * so work posted with a delay (the login prompt, the update check) has run by the time the test
 * reads the screen. Each controller is kept in started so that closeHome destroys every one.
 * AccountManager, BookDataManager and MessageHub are singletons that outlive a test, so newReader
 * logs out and empties the shelf first. The tests drive the screen with clicks, hub codes, intents
 * and back presses, then check the shadowed dialogs, toasts, started activities and notifications.
 */
package com.cyralin.mopnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.cyralin.mopnovel.usercenter.fragment.UserCenterFragment;
import com.cyralin.mopnovel.usercenter.login.activity.LoginActivity;
import com.cyralin.mopnovel.view.dialog.CurrencyDialog;
import com.cyralin.mopnovel.view.dialog.EnforcementUpdateDialog;
import com.cyralin.mopnovel.view.dialog.NetworkHintDialog;
import com.cyralin.mopnovel.view.dialog.NotEnforcementUpdateDialog;
import com.cyralin.mopnovel.view.fragment.BookMarketFragment;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.BookDataManager;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.model.RecommendBooks;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.task.TaskManagerTest;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    /**
     * Holds the controllers in the order startHome built them: tests reach the first home screen
     * as started.get(0), and closeHome destroys all of them.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** A new reader: logged out (an earlier test's login lingers in the singleton), nothing on the shelf. */
    @Before
    public void newReader() {
        AccountManager.getInstance().logout();
        BookDataManager.getInstance().saveCollection(new ArrayList<>());
    }

    /** Destroyed, a home screen no longer counts as running (EventRegistry) for later tests. */
    @After
    public void closeHome() {
        started.forEach(ActivityController::destroy);
    }

    private MainActivity startHome(long seconds) {
        // setup() takes the activity through create, start and resume. The clock then advances by
        // the given number of seconds, so with startHome(4) any work posted up to 4 s ahead runs.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Returns the newest controller's activity, which matters when one test starts two home
        // screens.
        return started.get(started.size() - 1).get();
    }

    /** Runs the update check (5 s after start) as a phone of this version; returns the dialog it shows. */
    private Dialog updateDialogFor(String versionName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the versionName in the shadow package manager's PackageInfo before the start, so
        // the app reads this as its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        // Six seconds is past the 5 s delay before the update check.
        startHome(6);
        // The check's reply may not be in when the clock stops, so idleUntil keeps idling until
        // the latest dialog is one of the two update dialogs.
        TaskManagerTest.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EnforcementUpdateDialog
                || ShadowDialog.getLatestDialog() instanceof NotEnforcementUpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMenuSwitchesTabs() {
        MainActivity main = startHome(1);   // an empty shelf opens on the store
        assertTrue(main.findViewById(R.id.menu_store).isSelected());
        main.findViewById(R.id.menu_user).performClick();
        // 200 ms lets the work posted by the tab switch run before the selection is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(main.findViewById(R.id.menu_user).isSelected());
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof UserCenterFragment && fragment.isVisible()));
        assertFalse(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof BookMarketFragment && fragment.isVisible()));

        // After recreate, started.get(0).get() returns the rebuilt activity, not main.
        started.get(0).recreate();   // a turn of the screen: one store tab and nothing over it
        // Counting by container id rather than by type also catches a restored fragment stacked
        // with a newly added one.
        assertEquals(1, started.get(0).get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.content_frame).count());
    }

    @Test
    public void hubEventsAndTheTypeExtraSwitchTabsAndTwoBacksExit() {
        MainActivity main = startHome(1);
        main.findViewById(R.id.menu_user).performClick();
        MessageHub.getInstance().postCode(18);   // e.g. an empty history's button: to the store
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(main.findViewById(R.id.menu_store).isSelected());

        RecommendBooks book = new RecommendBooks();
        book.setBookid("1");
        BookDataManager.getInstance().addToCollection(book);
        // newIntent delivers the intent to the running activity instead of creating a new one.
        started.get(0).newIntent(new Intent(main, MainActivity.class).putExtra("type", 1));   // to the shelf, which has a book
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(main.findViewById(R.id.menu_shelf).isSelected());

        MessageHub.getInstance().postCode(3);   // a job that needs a login
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops the activity's oldest started intent, so the login screen
        // must be the first activity it started.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows a toast and leaves the activity open; the second, with
        // no looper idling in between, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSignedInReaderIsOfferedVipOnTheStoreAndThePayEndsUnpaid() throws Exception {
        AccountManager.getInstance().loginByOpenId("vip-offer", "", true, "书友", null);
        // The login is waited on with idleUntil until DeviceInfo reports a login, before the home
        // screen starts.
        TaskManagerTest.idleUntil(DeviceInfo::isLoggedIn);
        MainActivity main = startHome(1);   // an empty shelf opens on the store, which offers VIP
        // The VIP offer is the latest dialog after start; its tv_to_pay_vip button opens the pay
        // dialog, which then becomes the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_to_pay_vip).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.ll_wx_pay).performClick();
        // With the ll_wx_pay option chosen, the pay ends in the wx_install toast, and isVip must
        // stay false.
        pay.findViewById(R.id.btn_to_pay_vip).performClick();
        TaskManagerTest.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.wx_install), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isVip());
    }

    @Test
    public void aNewReaderIsAskedToLogInOnce() {
        startHome(4);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CurrencyDialog);
        // reset clears the latest dialog, so the null after the second start means that start
        // showed no dialog. newReader ran only once for this test, so the state from the first
        // start carries over.
        ShadowDialog.reset();
        startHome(4);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOptionalUpdateDownloadsTheApkWhichThePackageCheckRefuses() throws Exception {
        // Mounted storage and a connected Wi-Fi network are set before the check, so the download
        // goes ahead without a network prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The stub server's reply for version 1.0.5 is expected to be an optional update.
        Dialog dialog = updateDialogFor("1.0.5");
        assertTrue(dialog instanceof NotEnforcementUpdateDialog);

        dialog.findViewById(R.id.btn_ok).performClick();
        TaskManagerTest.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The file's length shows that the download itself wrote bytes, and the notification count
        // shows one notification was posted, even though the toast reports a failure.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "maopuovel.apk").length() > 0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());   // not signed like this app: no installer
    }

    @Test
    public void aForcedUpdateCannotBeClosedAndWarnsOnMobileData() throws Exception {
        // No network is set here, so Robolectric's default active network applies, and the update
        // button opens NetworkHintDialog instead of starting a download.
        Dialog dialog = updateDialogFor("0.9.0");
        assertTrue(dialog instanceof EnforcementUpdateDialog);
        // A forced update's dialog must not be cancelable.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.tv_update_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkHintDialog);
    }
}
