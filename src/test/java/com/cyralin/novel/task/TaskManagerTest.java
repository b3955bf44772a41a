/*
 * Checks that claiming task 106 raises a new user's balance from "0" to "10", and that reporting
 * the same task again leaves it at "10". It also provides idleUntil, the polling helper that
 * several other tests import.
 */
package com.cyralin.novel.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    /**
     * Runs up to 200 rounds, each advancing the main looper clock by 10 ms and then sleeping 10 ms
     * of real time, so about 2 s of both. It returns quietly when the budget runs out, so callers
     * must assert afterwards.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void aCompletedTaskPaysItsRewardIntoTheBalanceOnce() throws Exception {
        // Logging out first makes the isLoggedIn wait depend on this login alone.
        AccountManager.getInstance().logout();   // an earlier test's login may linger in the singleton
        AccountManager.getInstance().loginByOpenId("task-reader", "", true, "", null);
        idleUntil(DeviceInfo::isLoggedIn);
        // A fresh account starts at "0".
        assertEquals("0", AccountManager.getInstance().getAccountInfo().getBalance());

        TaskManager.getInstance().claimTask106();
        idleUntil(() -> "10".equals(AccountManager.getInstance().getAccountInfo().getBalance()));
        assertEquals("10", AccountManager.getInstance().getAccountInfo().getBalance());

        TaskManager.getInstance().reportTaskComplete(106);   // done today: the server pays no more
        // The condition is never true, so the whole budget runs, giving a late second payment time
        // to show before the assertion.
        idleUntil(() -> false);
        assertEquals("10", AccountManager.getInstance().getAccountInfo().getBalance());
    }
}
