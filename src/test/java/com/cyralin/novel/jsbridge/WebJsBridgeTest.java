/*
 * Calls from Java the two JavaScript interfaces a BookWebActivity puts on its WebView: WebJsBridge
 * under "mopnovel" and AndroidJsNative under "_dsbridge". Each test opens the recharge page afresh
 * in openPage and is logged out in logout. next() drains the main looper and then pops the next
 * intent started on the application, so each assertion checks exactly one start.
 */
package com.cyralin.novel.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyralin.mopnovel.MarketWebActivity;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.TaskWebActivity;
import com.cyralin.mopnovel.usercenter.login.activity.LoginActivity;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.data.AccountManager;
import com.cyralin.novel.http.AndroidJsNative;
import com.cyralin.novel.ui.avtivity.BookDetailActivity;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Under Robolectric a WebView runs no JS: the tests call the bridges as the page would. */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {
    /**
     * Reset for every test by openPage.
     */
    private Application app;
    private BookWebActivity activity;
    private WebView web;

    @BeforeClass
    public static void startServer() {
        StubServer.startForTests();
    }

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        // The page to show arrives in the "web_url" extra.
        Intent intent = new Intent(app, BookWebActivity.class).putExtra("web_url", ApiUrls.RECHARGE_URL);
        activity = Robolectric.buildActivity(BookWebActivity.class, intent).setup().get();
        // The WebView is the first child of webContainer.
        web = (WebView) ((ViewGroup) activity.findViewById(R.id.webContainer)).getChildAt(0);
    }

    @After
    public void logout() {
        AccountManager.getInstance().logout();   // later tests sign in afresh
    }

    private WebJsBridge bridge() {
        // Looked up on the WebView's shadow on every call, under the name the page script uses.
        return (WebJsBridge) shadowOf(web).getJavascriptInterface("mopnovel");
    }

    private Intent next() {
        // Drains the looper first, since starts may be posted rather than made at once.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void login() throws InterruptedException {
        // Waits up to 300 rounds of draining the looper and sleeping 10 ms, about 3 s of real
        // time.
        AccountManager.getInstance().loginByOpenId("page_reader", "", true, "书友", null);
        for (int i = 0; i < 300 && !DeviceInfo.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void thePageOpensTheAppsScreens() {
        // The last argument is a JSON string. The book id "3" reaches the detail screen under
        // bookIdKey.
        bridge().openBookDetail("都市神医", "3", "", "{\"urlfrom\":\"shucheng\"}");
        Intent intent = next();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra(BookDetailActivity.bookIdKey));

        bridge().openWebPage("协议", ApiUrls.AGREEMENT_URL, "");
        assertEquals(ApiUrls.AGREEMENT_URL, next().getStringExtra("web_url"));
        // Task "102" opens the recharge URL as a web page.
        bridge().doTask("102");
        assertEquals(ApiUrls.RECHARGE_URL, next().getStringExtra("web_url"));
        // openPage chooses the screen by pageName: "taskcenter" opens TaskWebActivity, and
        // "activityV2" with a url opens MarketWebActivity.
        bridge().openPage("{\"pageName\":\"taskcenter\"}");
        assertEquals(TaskWebActivity.class.getName(), next().getComponent().getClassName());
        bridge().openPage("{\"pageName\":\"activityV2\",\"url\":\"" + ApiUrls.baseUrl + "campaign\"}");
        assertEquals(MarketWebActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void payFinishedSetsTheBalanceThePageReportsAndClosesThePage() throws Exception {
        login();
        // The balance "120" passed to payFinish is read back as the "balance" field of
        // getUserInfo's JSON, and the page is closing.
        bridge().payFinish("120");
        assertEquals("120", new JSONObject(bridge().getUserInfo()).getString("balance"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNativeBridgeLogsInAndHandsTheRewardToThePage() throws Exception {
        AndroidJsNative jsNative = (AndroidJsNative) shadowOf(web).getJavascriptInterface("_dsbridge");
        // The "data" field is itself a JSON string, hence the escaped quotes. Called while logged
        // out, "login" opens LoginActivity.
        jsNative.call("login", "{\"data\":\"{\\\"from\\\":\\\"h5\\\"}\"}");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        login();
        // Once logged in, the answer's "data" object carries a token.
        String answer = jsNative.call("userInfo", "{}");
        assertTrue(new JSONObject(answer).getJSONObject("data").has("token"));
        // "_dscbstub" names the page callback. After the looper drains, the WebView evaluates
        // dscb7 with code 0 and data true.
        jsNative.call("rewardVideo", "{\"_dscbstub\":\"dscb7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("dscb7({\"code\":0,\"data\":true}"));
    }
}
