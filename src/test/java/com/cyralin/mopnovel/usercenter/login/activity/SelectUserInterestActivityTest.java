/*
 * Tests the interest picker screen against the stub server. The first test has a new user pick a
 * gender and a tag, then opens a second picker for the same user that skips and keeps only the
 * gender. The second test opens the picker from the profile screen and checks the tags it hands
 * back. Logins go through the AccountManager singleton, so every test logs out afterwards to keep
 * it from leaking into the next test.
 */
package com.cyralin.mopnovel.usercenter.login.activity;

import static com.cyralin.mopnovel.message.ScreenTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.UserInfoActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.stubserver.Store;
import com.cyralin.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SelectUserInterestActivityTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    /**
     * Logging out first keeps a login left over in the singleton from satisfying the wait at once.
     * The method waits until the app reports a login, then returns the server's own record for
     * that openId, whose fields the tests read to see what the app sent.
     */
    public static Store.Account loggedIn(StubServer server, String openId) throws Exception {
        AccountManager.getInstance().logout();
        AccountManager.getInstance().loginByOpenId(openId, "", false, "", null);
        idleUntil(() -> AccountManager.getInstance().getAccountInfo().isLogin());
        return server.store.findAccount(openId);
    }

    /** Runs a start method from a screen (as the app does) and builds the screen it started. */
    public static <T extends Activity> T started(Class<T> type, Consumer<Activity> start) {
        // A bare activity acts as the caller. The class-name check fails early if start launched
        // some other screen, before its intent is used to build the target.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list once its rows are laid out. */
    public static RecyclerView shown(RecyclerView list) throws Exception {
        // Passes once at least one row is attached, so getChildAt(0) on the result has a row to
        // click.
        idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void aNewUserPicksGenderAndTagsOrSkipsWithTheGenderAlone() throws Exception {
        Store.Account account = loggedIn(StubServer.startForTests(), "interest-reader");
        // Built from an empty ActiveLogInfo, as a caller with no logging context would pass.
        Activity picker = started(SelectUserInterestActivity.class, host -> SelectUserInterestActivity.start(host, new ActiveLogInfo()));
        picker.findViewById(R.id.ll_women).performClick();
        // Clicks the first interest row after ll_women is chosen. The account is then expected to
        // carry the tag 古言.
        shown(picker.findViewById(R.id.recycle_interest)).getChildAt(0).performClick();
        picker.findViewById(R.id.tv_go).performClick();
        idleUntil(picker::isFinishing);
        // The server stores "2" after ll_women; further down, ll_man leads to "1".
        assertEquals("2", account.sex);
        assertEquals("古言", account.userTag);

        // Reuses the first picker's intent, so the second picker opens for the same logged-in
        // user.
        picker = Robolectric.buildActivity(SelectUserInterestActivity.class, picker.getIntent()).setup().get();
        picker.findViewById(R.id.ll_man).performClick();
        picker.findViewById(R.id.titleBarRightBtn).performClick();   // skip
        // The screen is already finishing when the click returns, but the server update comes
        // later, hence the wait on sex. Skipping stores an empty userTag.
        assertTrue(picker.isFinishing());
        idleUntil(() -> "1".equals(account.sex));
        assertEquals("", account.userTag);
    }

    @Test
    public void theProfileGetsTheChangedTagsBack() throws Exception {
        Store.Account account = loggedIn(StubServer.startForTests(), "interest-profile");
        // Setting tags and sex before the profile is built means the picker it opens starts from
        // 玄幻 and 星际, so clicking the first row leaves only 星际.
        AccountManager.getInstance().getAccountInfo().setUserTag("玄幻,星际");
        AccountManager.getInstance().getAccountInfo().setSex("1");
        Activity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        profile.findViewById(R.id.layUserInfoInterest).performClick();
        // The profile starts the picker for a result, so its intent comes from
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectUserInterestActivity.class, intent).setup().get();
        shown(picker.findViewById(R.id.recycle_interest)).getChildAt(0).performClick();   // 玄幻 off
        // A back key, not a button, ends the picker. It returns RESULT_OK with the remaining tags
        // under UserInfoActivity's tags key.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("星际", shadowOf(picker).getResultIntent().getStringExtra(UserInfoActivity.Companion.getTagsKey()));
    }
}
