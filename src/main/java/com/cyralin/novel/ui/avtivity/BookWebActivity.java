/*
 * Hosts a web page in an AgentWeb view. Every static entry point funnels into the protected start,
 * which packs url, title, log info, the refresh flag and the header flag into the intent, and
 * subclasses can pass their own class. onCreate loads the page, optionally sends the common
 * request headers, and registers two JS objects: WebJsBridge, and an AndroidJsNative kept in
 * jsNative. The bridge's callbacks arrive off the main thread and are posted to it. Pause, resume
 * and destroy are forwarded to the web view, and the enableRefresh and paused flags together
 * reload the page after the screen comes back.
 */
package com.cyralin.novel.ui.avtivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.library.AgentWeb;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.http.AndroidJsNative;
import com.cyralin.novel.http.JsBridge;
import com.cyralin.novel.jsbridge.WebJsBridge;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novel.view.widget.TitleBar;


/**
 * 网页：充值、会员、协议、活动等 H5 页面，页面通过 JS 桥调用本地功能
 */
public class BookWebActivity extends BaseActivity implements WebJsBridge.LoadListener, JsBridge.ResultCallback {

    protected TitleBar titleBar;
    protected AgentWeb webFragment;
    protected View webContainer;
    protected String webUrl;
    protected ActiveLogInfo logInfo;
    /**
     * Pages opened with enableRefresh load again when the screen comes back to the front, so a
     * balance or a task state changed elsewhere shows.
     */
    private boolean enableRefresh;
    /**
     * Set on every pause and cleared by the reload it triggers. This keeps the first onResume
     * after onCreate from reloading a page that has only just started.
     */
    private boolean paused;
    /**
     * The same object is registered as the native JS bridge, receives onResult values and releases
     * its ad on destroy.
     */
    private AndroidJsNative jsNative;

    public static void open(Context context, String url, String title, ActiveLogInfo logInfo) {
        start(context, BookWebActivity.class, url, title, logInfo, false, false);
    }

    /** 打开网页并带上公共参数的请求头 */
    public static void openWithHeader(Context context, String url, String title, ActiveLogInfo logInfo) {
        start(context, BookWebActivity.class, url, title, logInfo, false, true);
    }

    /** The recharge page; needRefresh loads it again when the screen comes back. */
    public static void openRecharge(Context context, boolean needRefresh, ActiveLogInfo logInfo) {
        start(context, BookWebActivity.class, ApiUrls.RECHARGE_URL, "充值", logInfo, needRefresh, false);
    }

    /** param, when given, goes to the page as the query parameter commodityId. */
    public static void open(Context context, String url, boolean enableRefresh, String param) {
        // For example, a url with no query and a param of 42 becomes that url with ?commodityId=42
        // added. A null or empty param leaves the url unchanged.
        if (!TextUtils.isEmpty(param)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("commodityId", param).toString();
        }
        start(context, BookWebActivity.class, url, "", null, enableRefresh, false);
    }

    public static void start(Context context, String url, String title, boolean enableRefresh) {
        start(context, BookWebActivity.class, url, title, null, enableRefresh, false);
    }

    // The callers' other names for open(Context, String, String, ActiveLogInfo).
    public static void start(Context context, String url) {
        open(context, url, "", null);
    }

    public static void start(Context context, String url, String title, ActiveLogInfo logInfo) {
        open(context, url, title, logInfo);
    }

    public static void launchPage(Context context, String url, String title, ActiveLogInfo logInfo) {
        open(context, url, title, logInfo);
    }

    public static void openRecharge(Context context, String url, String title, ActiveLogInfo logInfo) {
        open(context, url, title, logInfo);
    }

    public static void openVipRecharge(Context context, String url, String title, ActiveLogInfo logInfo) {
        open(context, url, title, logInfo);
    }

    protected static void start(Context context, Class<? extends BookWebActivity> screen, String url, String title,
                                ActiveLogInfo logInfo, boolean enableRefresh, boolean webHead) {
        // The extra keys here must match the ones onCreate reads.
        Intent intent = new Intent(context, screen)
                .putExtra("web_url", url)
                .putExtra("web_title", title)
                .putExtra("json_log", logInfo)
                .putExtra("enableRefresh", enableRefresh)
                .putExtra("web_head", webHead);
        // Callers may hand in the application context (MainActivity's pay path).
        if (!(context instanceof android.app.Activity)) {
            // Android needs a new-task flag to start an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = -1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_web);
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("web_url");
        enableRefresh = intent.getBooleanExtra("enableRefresh", false);
        logInfo = (ActiveLogInfo) intent.getSerializableExtra("json_log");
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        webContainer = findViewById(R.id.webContainer);
        // This is final so the chrome client below can check whether a title was given.
        final String title = intent.getStringExtra("web_title");
        titleBar.setTitelText(title);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftBtnClick() {
                // Back goes through onBackPressed, so the title bar's button first walks back
                // through the page history.
                onBackPressed();
            }
        });

        AgentWeb.AgentBuilder builder = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) webContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The common parameters go along as extra request headers only when opened with
        // "web_head", as openWithHeader does.
        if (intent.getBooleanExtra("web_head", false)) {
            builder.additionalHttpHeaders(DeviceInfo.getCommonParams());
        }
        // The page starts loading here, before the JS objects are added just below.
        webFragment = builder.createAgentWeb().ready().go(webUrl);
        jsNative = new AndroidJsNative(webFragment, this, this);
        // JsBridge.WEB_BRIDGE and JsBridge.NATIVE_BRIDGE are the names the page's scripts use to
        // reach the two objects.
        webFragment.getJsInterfaceHolder()
                .addJavaObject(JsBridge.WEB_BRIDGE, new WebJsBridge(webFragment, this, this))
                .addJavaObject(JsBridge.NATIVE_BRIDGE, jsNative);
        // With no title given, the page's own title shows.
        webFragment.getWebCreator().get().setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    titleBar.setTitelText(pageTitle);
                }
            }
        });
        if (logInfo != null) {
            ReportManager.getInstance().sendActiveLog(logInfo);
        }
    }

    /** Loads the page again when it was opened with enableRefresh and the screen was left. */
    protected void resumeWebPage() {
        // A reload needs both the caller's flag and a pause since the last reload.
        if (enableRefresh && paused) {
            paused = false;
            reloadPage();
        }
    }

    protected void reloadPage() {
        // This reloads the page currently shown, which can differ from webUrl once the page has
        // navigated.
        webFragment.getWebCreator().get().reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view's lifecycle is resumed before any reload, so the reload runs on an active
        // view.
        webFragment.getWebLifeCycle().onResume();
        resumeWebPage();
    }

    @Override
    protected void onPause() {
        webFragment.getWebLifeCycle().onPause();
        // The flag is set on every pause, whether or not refresh is enabled. Only resumeWebPage
        // reads it.
        paused = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // AgentWeb's back returns false when the page has no history to go back to. Only then does
        // the screen close.
        if (!webFragment.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The bridge's ad is released before the web view is destroyed.
        jsNative.releaseAd();
        webFragment.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    // The page calls the bridge on its own thread; the screen's work runs on the main thread.
    @Override
    public void onReload() {
        // reloadPage, showDialog and hideDialog touch views, so each bridge callback is posted to
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadPage();
            }
        });
    }

    @Override
    public void onShowLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        });
    }

    @Override
    public void onDismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
            }
        });
    }

    /** Only a page inside a swiping pager (the store) needs the touch events for itself. */
    @Override
    public void onRequestEvent(boolean enable) {
    }

    /** A result for the page (the rewarded video's reward) goes to its waiting JS callback. */
    @Override
    public void onResult(String method, Object value) {
        // The value is forwarded unchanged under the method name the page registered.
        jsNative.callbackJs(method, value);
    }
}
