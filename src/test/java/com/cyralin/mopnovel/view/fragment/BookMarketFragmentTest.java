/*
 * Tests the book store fragment, hosted in a bare FragmentActivity and served by the stub server.
 * Its tab order and which pages have loaded follow the free-channel setting and the reader's
 * gender. Its first page reloads after the refresh layout is triggered and after a long pause, and
 * its bridge and buttons start the detail, search and campaign screens. tabs() reads each tab
 * title together with the URL its page's WebView last loaded. idle() pumps the main looper with
 * real sleeps so replies from other threads can arrive.
 */
package com.cyralin.mopnovel.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.usercenter.login.presenter.InterestPresenter;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.constant.TabKeys;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.jsbridge.WebJsBridge;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.SearchActivity;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.stubserver.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMarketFragmentTest {

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    /**
     * Twenty rounds of draining the main looper, each followed by a 10 ms real sleep, give about
     * 200 ms of wall time for stub server replies to be posted back.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static ActivityController<FragmentActivity> store() {
        // setup() takes the host through create, start and resume. commitNow attaches the fragment
        // synchronously, and the following idle runs whatever it posted.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BookMarketFragment.newInstance(null)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Each tab's title with the address its page loaded ("" for a page not loaded yet). */
    private static List<String> tabs(View root) {
        TabLayout tabLayout = root.findViewById(R.id.tab_book_category);
        ViewPager pager = root.findViewById(R.id.vp_book_category);
        List<String> tabs = new ArrayList<>();
        // Pager children are assumed to be in adapter order and to match the tab at the same
        // index. A page with no child gives an empty URL, so an unloaded tab reads "男生 " with a
        // trailing space.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            // The WebView is taken to be the page's first child, the same layout firstPage relies
            // on.
            String url = page.getChildCount() == 0 ? "" : shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl();
            tabs.add(tabLayout.getTabAt(i).getText() + " " + url);
        }
        return tabs;
    }

    private static WebView firstPage(View root) {
        // Follows the same pager and page path as tabs() for index 0, which is the recommend page.
        return (WebView) ((ViewGroup) ((ViewGroup) root.findViewById(R.id.vp_book_category)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void tabsFollowTheReadersGenderAndTheFreeChannelSwitch() throws Exception {
        AppSettings.getInstance().setFreeChannelVisible(false);
        View root = store().get().findViewById(android.R.id.content);
        // With the free channel off, only the recommend page has loaded a URL; the male and female
        // tabs exist but are still empty.
        assertEquals(List.of("推荐 " + TabKeys.RECOMMEND, "男生 ", "女生 "), tabs(root));

        AppSettings.getInstance().setFreeChannelVisible(true);   // the cloud config turns it on
        idle();
        // Once the setting turns on, a fourth tab 免费 appears, and every page, the male and female
        // ones included, is expected to have loaded its URL.
        assertEquals(List.of("推荐 " + TabKeys.RECOMMEND, "男生 " + TabKeys.MALE, "女生 " + TabKeys.GIRL,
                "免费 " + TabKeys.FREE), tabs(root));

        AccountManager.getInstance().loginByOpenId("vip_reader", "", false, "", null);   // a woman
        // Waits up to 300 idle() rounds, roughly a minute, for the login to take. After that the
        // female tab moves ahead of the male one.
        for (int i = 0; i < 300 && !DeviceInfo.isLoggedIn(); i++) {
            idle();
        }
        AppSettings.getInstance().setFreeChannelVisible(false);
        idle();
        assertEquals(List.of("推荐 " + TabKeys.RECOMMEND, "女生 " + TabKeys.GIRL, "男生 " + TabKeys.MALE), tabs(root));

        new InterestPresenter(null).submitInterest(1, "");   // she picks 男生 in the interest picker
        // Waits until the tab at index 1 reads 男生 again. Each check rebuilds the whole list
        // through tabs().
        for (int i = 0; i < 300 && !tabs(root).get(1).startsWith("男生"); i++) {
            idle();
        }
        assertTrue(tabs(root).get(1).startsWith("男生") && tabs(root).get(2).startsWith("女生"));
        // This class has no @After, so the test logs out itself to keep the singleton's login from
        // reaching later tests.
        AccountManager.getInstance().logout();
    }

    @Test
    public void theStoreOpensBooksSearchAndItsFloatAndRefreshesOnAPullAndAfterAnHourAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The float config is fetched and awaited, for up to 30 idle() rounds, before the fragment
        // is built, so the float view has a target to open.
        AppSettings.getInstance().fetchFloatConfig();
        for (int i = 0; i < 30 && AppSettings.getInstance().getFloatConfigs() == null; i++) {
            idle();
        }
        ActivityController<FragmentActivity> controller = store();
        View root = controller.get().findViewById(android.R.id.content);
        WebView page = firstPage(root);

        ((SmartRefreshLayout) root.findViewById(R.id.smarkLayout)).p();
        idle();
        // The reload count is read only after the looper has settled.
        assertEquals(1, shadowOf(page).getReloadInvocations());

        controller.pause().resume();
        // A pause followed at once by a resume does not reload the page.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        controller.resume();
        // Advancing the main looper clock by 61 minutes while paused makes the next resume reload
        // once more. The test proves only that 61 minutes is enough.
        assertEquals(2, shadowOf(page).getReloadInvocations());

        ((WebJsBridge) shadowOf(page).getJavascriptInterface("mopnovel")).openBookDetail("青云剑录", "1", "", "");
        shadowOf(Looper.getMainLooper()).idle();   // a book tapped on the store page
        // Each getNextStartedActivity call consumes one start, so the three checks below must run
        // in the same order as the clicks.
        assertEquals(BookDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.iv_to_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.module_bookmark_float).performClick();   // the campaign float of the store
        // The campaign page opens as a web screen, with its URL in the "web_url" extra.
        assertEquals(ApiUrls.baseUrl + "campaign", shadowOf(app).getNextStartedActivity().getStringExtra("web_url"));
    }
}
