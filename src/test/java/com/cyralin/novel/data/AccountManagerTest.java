/*
 * Checks that an openId login against the stub server leaves the app with the same token the
 * server issued. It also checks that the login survives throwing away the AccountManager
 * singleton. The callback saves the account info to PreferenceHelper, and a reflective reset of
 * the static field stands in for a new process.
 */
package com.cyralin.novel.data;

import static com.cyralin.novel.task.TaskManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyralin.novel.bean.MpAccountInfo;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Test
    public void aLoginByOpenIdIsKeptAndSurvivesARestart() throws Exception {
        StubServer server = StubServer.startForTests();
        // Logging out first keeps an earlier test's login from satisfying the isLoggedIn wait at
        // once.
        AccountManager.getInstance().logout();
        AccountManager.getInstance().loginByOpenId("restart-reader", "13800000009", true, "夜读人", new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(MpAccountInfo accountInfo) {
                PreferenceHelper.getInstance().putObject(MpAccountInfo.SAVE_KEY, accountInfo);   // as LoginActivity does
            }

            @Override
            public void onFailure2(String msg) {
            }
        });
        idleUntil(DeviceInfo::isLoggedIn);
        String token = DeviceInfo.getToken();
        // Compares against the token the server stored for this openId.
        assertEquals(server.store.findAccount("restart-reader").token, token);

        // Nulling the private static field makes the next getInstance build a fresh manager. The
        // assertions then expect the same token and the user name passed at login.
        Field instance = AccountManager.class.getDeclaredField("instance");   // a restart: a new process
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(DeviceInfo.isLoggedIn());
        assertEquals(token, DeviceInfo.getToken());
        assertEquals("夜读人", AccountManager.getInstance().getAccountInfo().getUserName());
    }
}
