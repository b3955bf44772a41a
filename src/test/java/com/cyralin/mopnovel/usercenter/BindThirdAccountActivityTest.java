/*
 * Drives the third-party binding screen for one signed-in reader. The Weibo row binds and then
 * unbinds, and after each tap the state label and the server's boundPlatforms are checked. The
 * WeChat row is shown to stop at the install toast and stay unbound.
 */
package com.cyralin.mopnovel.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.message.ScreenTest;
import com.cyralin.stubserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindThirdAccountActivityTest extends ScreenTest {

    @Test
    public void weiboBindsAndUnbindsThroughItsSignInWhileWeChatIsNotInstalled() throws Exception {
        signIn("bind-reader");
        Application app = RuntimeEnvironment.getApplication();
        // start is called through Companion, and the intent it fires is read back from the
        // application shadow.
        BindThirdAccountActivity.Companion.start(app, null);
        BindThirdAccountActivity activity = start(BindThirdAccountActivity.class, shadowOf(app).getNextStartedActivity());
        TextView weibo = activity.findViewById(R.id.tvBindStateWeibo);
        // The initial label comes from the server's answer, so it is polled before it is asserted.
        idleUntil(() -> "未绑定".contentEquals(weibo.getText()));
        assertEquals("未绑定", weibo.getText().toString());

        Store.Account account = server.store.findAccount("bind-reader");
        activity.findViewById(R.id.tvBindWeibo).performClick();
        idleUntil(() -> "已绑定".contentEquals(weibo.getText()));
        assertEquals("已绑定", weibo.getText().toString());
        // A Weibo binding is stored on the account as a string that starts with weibo:.
        assertTrue(account.boundPlatforms.stream().anyMatch(bound -> bound.startsWith("weibo:")));

        activity.findViewById(R.id.tvBindWeibo).performClick();
        idleUntil(() -> "未绑定".contentEquals(weibo.getText()));
        // The same button toggles. The second tap unbinds and leaves the list empty, since Weibo
        // was the only binding.
        assertTrue(account.boundPlatforms.isEmpty());

        activity.findViewById(R.id.tvBindWeixin).performClick();
        // Asserted without idling, so the toast is expected synchronously on the tap, and the
        // WeChat label keeps the unbound text.
        assertEquals(activity.getString(R.string.wx_install), ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", ((TextView) activity.findViewById(R.id.tvBindStateWeixin)).getText().toString());
    }
}
