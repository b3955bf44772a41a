/*
 * Each view hosts one AgentWeb page inside itself; load creates it and reset drops it. The WebView
 * client set in load turns page events into RequestListener calls, while the JS bridge object
 * calls back into this view as its LoadListener. refresh, reload, onShow, onHide and release go
 * straight to the AgentWeb, so they need load to have run first.
 */
package com.cyralin.novel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.just.library.AgentWeb;
import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.http.JsBridge;
import com.cyralin.novel.jsbridge.WebJsBridge;

/**
 * 书城的一页：服务器书城某个频道的网页（key 即 TabKeys 里的页面地址），页面通过 JS 桥打开书籍详情、网页等
 */
public class MpNovelView extends FrameLayout implements WebJsBridge.LoadListener {

    private AgentWeb agentWeb;
    private String url;
    private Activity activity;
    private RequestListener requestListener;
    /**
     * Becomes true when the main frame fails and stays true until the next page starts; it keeps a
     * failed load from also reporting an end.
     */
    private boolean failed;

    public MpNovelView(Context context) {
        super(context);
    }

    public MpNovelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /** Puts the page of this key into the view; isLoaded is true from here until reset. */
    public void load(String key, Activity activity) {
        this.url = key;
        this.activity = activity;
        agentWeb = AgentWeb.with(activity).setAgentWebParent(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                .createAgentWeb().ready().go(url);
        // The bridge gets the activity and this view, so the page can open screens and reach the
        // LoadListener methods below.
        agentWeb.getJsInterfaceHolder().addJavaObject(JsBridge.WEB_BRIDGE, new WebJsBridge(agentWeb, activity, this));
        // This replaces the WebView's client with one that reports progress; start, error and end
        // each reach requestListener only if one is set.
        agentWeb.getWebCreator().get().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                failed = false;
                if (requestListener != null) {
                    requestListener.onRequestStart();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from images, scripts and other sub-requests are ignored; only the page
                // itself counts as failed.
                if (request.isForMainFrame()) {
                    failed = true;
                    if (requestListener != null) {
                        requestListener.onRequestError();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // onPageFinished also follows a failed load, so the flag keeps an error from being
                // followed by an end report.
                if (!failed && requestListener != null) {
                    requestListener.onRequestEnd();
                }
            }
        });
    }

    public boolean isLoaded() {
        return agentWeb != null;
    }

    /** Pull to refresh: the page as it stands loads again. */
    public void refresh() {
        // WebView.reload repeats the current address, which may differ from url after navigation
        // inside the page.
        agentWeb.getWebCreator().get().reload();
    }

    /** Back to the channel's own page, loaded anew. */
    public void reload() {
        // Unlike refresh, this always goes back to the address given to load.
        agentWeb.getWebCreator().get().loadUrl(url);
    }

    /** Drops the page, so that the next load may bring another channel. */
    public void reset() {
        if (agentWeb != null) {
            // release runs the web lifecycle's onDestroy before the reference is dropped; with no
            // page loaded, reset does nothing.
            release();
            agentWeb = null;
        }
    }

    public void onShow() {
        agentWeb.getWebLifeCycle().onResume();
    }

    public void onHide() {
        agentWeb.getWebLifeCycle().onPause();
    }

    public void release() {
        agentWeb.getWebLifeCycle().onDestroy();
    }

    // The page calls the bridge on its own thread; the view's work runs on the main thread.
    @Override
    public void onReload() {
        post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    @Override
    public void onShowLoadingDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown only when the hosting activity is a BaseActivity; any other
                // activity gets no dialog.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).showDialog();
                }
            }
        });
    }

    @Override
    public void onDismissLoadingDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideDialog();
                }
            }
        });
    }

    /** The page takes the touch events for itself (a banner that swipes), so the pager stays. */
    @Override
    public void onRequestEvent(final boolean enable) {
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    // True keeps the parent from intercepting, so swipes stay with the page; false
                    // hands them back to the parent.
                    getParent().requestDisallowInterceptTouchEvent(enable);
                }
            }
        });
    }

    public interface RequestListener {
        void onRequestStart();

        void onRequestEnd();

        void onRequestError();
    }
}
