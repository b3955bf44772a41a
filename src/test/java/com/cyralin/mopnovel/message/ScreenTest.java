/*
 * Base class for the screen tests. Each test instance starts the server, and every activity
 * started through start is destroyed and the reader logged out after each test. idleUntil is the
 * polling helper that these tests and others use to wait for server-backed results on the main
 * looper.
 */
package com.cyralin.mopnovel.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The message and user-centre screen tests: the stub server, a signed-in reader, screens they start and close. */
public abstract class ScreenTest {

    /**
     * Created for each test instance; subclasses read server.store and server.baseUrl() from it.
     */
    protected final StubServer server = StubServer.startForTests();
    /**
     * Controllers created by start, destroyed in closeScreens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Idles the main looper until done, for up to 20 s of real time. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        // Returns quietly when time runs out instead of failing, so each caller follows it with
        // its own assertion to report the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real-time sleep between idles lets work on other threads, such as server
            // replies, make progress.
            Thread.sleep(10);
        }
    }

    /** Signs the reader in on the stub server, as the login screens do. */
    protected static void signIn(String openId) throws InterruptedException {
        AccountManager.getInstance().loginByOpenId(openId, "", true, "", null);
        // Waiting for both conditions means an earlier, different signed-in account cannot satisfy
        // the wait; the openId must be the current account.
        idleUntil(() -> DeviceInfo.isLoggedIn() && AccountManager.getInstance().isCurrentAccount(openId));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        // Logging out after the screens are destroyed leaves the single AccountManager signed out
        // for the next test.
        started.forEach(ActivityController::destroy);
        AccountManager.getInstance().logout();
    }
}
