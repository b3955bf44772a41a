/*
 * Checks both outcomes of WxPayPresenter.pay for commodity 100013. With false, the order ends at
 * the install toast and no activity is started. With true, a web page is started whose URL is
 * TASK_WEB_URL with the commodity id as a query parameter.
 */
package com.cyralin.mopnovel.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxPayPresenterTest {

    /**
     * Started once for the class, because this test does not extend ScreenTest.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    @Test
    public void aVipPurchaseEndsUnpaidOrOnThePayPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().loginByOpenId("wx_buyer", "", true, "书友", null);
        // Polls at most 300 times with 10 ms sleeps, about 3 s plus idle time, and carries on even
        // if the login has not finished.
        for (int i = 0; i < 300 && !DeviceInfo.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // WeChat H5: the server's order needs the WeChat app, which is not installed here.
        new WxPayPresenter(app).pay("100013", false);
        // Waits for any toast at all; the next assertion checks that it is the install message.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(app.getString(R.string.wx_install), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // the other choice pays on the web page, which gets the commodity
        new WxPayPresenter(app).pay("100013", true);
        // Checked right after pay returns, with no idling, so the web activity is expected to
        // start synchronously.
        assertEquals(ApiUrls.TASK_WEB_URL + "?commodityId=100013",
                shadowOf(app).getNextStartedActivity().getStringExtra("web_url"));
        AccountManager.getInstance().logout();
    }
}
