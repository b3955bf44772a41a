/*
 * Tests the invite code screen with accounts created on the stub server. opened() starts
 * BindInviteCodeActivity through the shared started helper. submit() types a code, taps submit and
 * waits until a toast appears. The first test checks the toasts for an empty, an unknown and a
 * valid code, and that after binding the input row hides and the inviter's nick shows. The second
 * adds 25 invited friends and checks that the list fills 20 rows at a time. The logout after each
 * test keeps the account from carrying over.
 */
package com.cyralin.mopnovel.invite;

import static com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivityTest.loggedIn;
import static com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivityTest.shown;
import static com.cyralin.mopnovel.usercenter.login.activity.SelectUserInterestActivityTest.started;
import static com.cyralin.mopnovel.message.ScreenTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindInviteCodeActivityTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    static BindInviteCodeActivity opened() {
        return started(BindInviteCodeActivity.class, host -> BindInviteCodeActivity.start(host, null));
    }

    static void submit(Activity activity, String code) throws Exception {
        // Without the reset, a toast left by the previous submit would end the wait at once.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.editInviationCode)).setText(code);
        activity.findViewById(R.id.tvSubmitInviationCode).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aCodeIsBoundOnceAndThenTheInviterIsShown() throws Exception {
        StubServer server = StubServer.startForTests();
        Store.Account inviter = loggedIn(server, "invite-parent");
        inviter.nick = "邀请人";
        loggedIn(server, "invite-child");
        Activity activity = opened();
        View input = activity.findViewById(R.id.llInputInviationCode);
        // The input row appears only after the screen's load, so the test waits for it before
        // submitting.
        idleUntil(() -> input.getVisibility() == View.VISIBLE);

        submit(activity, "");
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
        // No account on the stub server has this id, so the code is unknown.
        submit(activity, "99999");
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        // The inviter's account id serves as the invite code.
        submit(activity, inviter.id);
        assertEquals("验证成功，奖励将在3天内发放到账户", ShadowToast.getTextOfLatestToast());
        // Once the code is bound, the input row is hidden and the inviter's nick is shown instead.
        idleUntil(() -> input.getVisibility() == View.GONE);
        assertEquals("邀请人", ((TextView) activity.findViewById(R.id.tvInviterNickname)).getText().toString());
    }

    @Test
    public void theInvitedFriendsComeTwentyAPageAndAPullStartsAgainAtTheFirst() throws Exception {
        StubServer server = StubServer.startForTests();
        Store.Account inviter = loggedIn(server, "invite-many");
        for (int i = 0; i < 25; i++) {
            Store.Account friend = server.store.addAccount(new Store.Account());
            friend.openId = "invite-friend-" + i;
            friend.nick = "好友" + i;
            friend.parentId = inviter.id;
            // parentTime grows with i, so friend 24 is the most recent invite; the list is
            // expected to show that friend first.
            friend.parentTime = i;
        }
        BindInviteCodeActivity activity = opened();
        InviationFriendsListFragment list = (InviationFriendsListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.inviationFriendsFragment);
        // The RecyclerView is the first child of the inviationFriendRecycler container.
        RecyclerView rows = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.inviationFriendRecycler)).getChildAt(0);
        // With 25 friends and 20 per page, the first load shows 20 rows.
        assertEquals(20, shown(rows).getAdapter().getItemCount());
        assertEquals("好友24", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_invite_name)).getText().toString());

        list.a(null);   // load more
        // Waits until all 25 rows are shown: the first 20 plus the remaining 5.
        idleUntil(() -> rows.getAdapter().getItemCount() == 25);
        list.a_(null);   // pull to refresh
        idleUntil(() -> rows.getAdapter().getItemCount() == 20);
        // The wait returns quietly on timeout, so this assertion is what fails if the list never
        // went back to the first 20 rows.
        assertEquals(20, rows.getAdapter().getItemCount());
    }
}
