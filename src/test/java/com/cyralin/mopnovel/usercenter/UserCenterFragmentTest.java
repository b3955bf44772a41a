/*
 * Follows MainActivity's user tab from signed out to signed in. First it checks the login prompt.
 * Once the server holds the reader, it checks the coins, name, VIP line and both unread dots, and
 * finally the screens opened by the message and binding rows. The main activity is started through
 * ScreenTest, so it is destroyed and the reader logged out afterwards.
 */
package com.cyralin.mopnovel.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyralin.mopnovel.MainActivity;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.message.MessageCenterActivity;
import com.cyralin.mopnovel.message.ScreenTest;
import com.cyralin.mopnovel.usercenter.login.activity.LoginActivity;
import com.cyralin.novel.data.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest extends ScreenTest {

    /**
     * A one-element array carries the intent out of the lambda, which cannot assign a local
     * variable. The poll waits until some activity has been started; if none comes before
     * idleUntil gives up, started[0] stays null and the class-name lookup throws.
     */
    private static String next(MainActivity main) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    @Test
    public void theTabOffersLoginThenShowsTheAccountWithTheUnreadDotAndOpensItsScreens() throws Exception {
        // Logs out first so that the tab starts in its signed-out state whatever an earlier test
        // left behind.
        AccountManager.getInstance().logout();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.menu_user).performClick();
        // 200 ms of looper time lets the tab switch and any posted work run before visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, main.findViewById(R.id.layUserCenterInfo).getVisibility());
        main.findViewById(R.id.tvUserCenterLogin).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));

        signIn("centre-reader");
        // The balance is set after sign-in but before the tab is tapped again, so it is the
        // refresh from that tap that must bring 25 coins to the screen.
        server.setBalance("centre-reader", 25);
        main.findViewById(R.id.menu_user).performClick();   // the tab tapped again refreshes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView coins = main.findViewById(R.id.tvUserCenterCoins);
        idleUntil(() -> "书币：25".contentEquals(coins.getText()));
        assertEquals("书币：25", coins.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tvUserCenterLogin).getVisibility());
        // Compared with the store's nick rather than a literal, so the check holds for whatever
        // nick the server gives a new account.
        assertEquals(server.store.findAccount("centre-reader").nick, ((TextView) main.findViewById(R.id.tvUserCenterName)).getText().toString());
        assertEquals("未开通 VIP", ((TextView) main.findViewById(R.id.tvUserCenterVip)).getText().toString());
        // The user-centre dot and the home menu's dot are both expected to be visible for this
        // reader.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivUserCenterMessageDot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_unread).getVisibility());   // the home menu's dot

        main.findViewById(R.id.layUserCenterMessage).performClick();
        assertEquals(MessageCenterActivity.class.getName(), next(main));
        main.findViewById(R.id.tvUserCenterBind).performClick();
        assertEquals(BindThirdAccountActivity.class.getName(), next(main));
    }
}
