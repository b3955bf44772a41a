/*
 * Drives the campaign web screen against the stub server. It opens the screen as another activity
 * would and finds the WebView as the first child of the web container. It then checks two things:
 * a tap on the title bar's right image makes the page run goShare(), and code 6 posted on
 * MessageHub reloads the page once.
 */
package com.cyralin.mopnovel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketWebActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    @Test
    public void theCampaignSharesThroughItsPageAndReloadsWhenThePageAsks() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The start intent is only recorded by the caller's shadow, so the next statement builds
        // the screen from exactly that intent.
        MarketWebActivity.openWithoutShareLog(from, ApiUrls.baseUrl + "campaign", "读书活动", null);
        MarketWebActivity activity = Robolectric.buildActivity(MarketWebActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.webContainer)).getChildAt(0);

        activity.findViewById(R.id.titleBarRightImg).performClick();
        // Idling the main looper runs the work posted by the click before the last evaluated
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("goShare()", shadowOf(web).getLastEvaluatedJavascript());

        MessageHub.getInstance().postCode(6);   // the page's finishRefresh
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
