/*
 * Robolectric tests for the in-app web screens. A static launch method starts a screen from a
 * context; `started` then takes the intent Robolectric recorded, checks that it targets the
 * expected class and builds that screen from it. The web view that the screen's web fragment
 * creates is read through its shadow, which records loaded URLs, extra HTTP headers and reloads.
 */
package com.cyralin.novel.ui.avtivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.cyralin.mopnovel.TaskWebActivity;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookWebActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, since every test here loads app URLs.
        StubServer.startForTests();
    }

    private static <T extends BookWebActivity> ActivityController<T> started(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        // `getNextStartedActivity` removes the intent it returns, so a second launch is read by
        // the next call, not this one again.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void aPageOpensInTheWebViewUnderItsTitle() {
        BookWebActivity.launchPage(RuntimeEnvironment.getApplication(), ApiUrls.VIP_ACTIVITY_URL, "会员", null);
        BookWebActivity activity = started(BookWebActivity.class).get();
        WebView web = activity.webFragment.getWebCreator().get();
        assertEquals(ApiUrls.VIP_ACTIVITY_URL, shadowOf(web).getLastLoadedUrl());
        // A plain launch adds no extra HTTP headers.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());

        BookWebActivity.openWithHeader(activity, ApiUrls.AGREEMENT_URL, "协议", null);
        web = started(BookWebActivity.class).get().webFragment.getWebCreator().get();
        // `openWithHeader` loads its URL with an "appqid" header added.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("appqid"));
    }

    @Test
    public void theTaskPageLoadsAgainWhenTheScreenComesBack() {
        TaskWebActivity.start(RuntimeEnvironment.getApplication(), ApiUrls.TASK_CENTER_URL, "签到&任务", null);
        ActivityController<TaskWebActivity> controller = started(TaskWebActivity.class);
        WebView web = controller.get().webFragment.getWebCreator().get();
        assertEquals(0, shadowOf(web).getReloadInvocations());
        // The reload fires on the resume that follows a pause, not on the first resume inside
        // `setup()`.
        controller.pause().resume();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
