/*
 * Shows a web page through BookWebActivity with a share button in the title bar, and answers
 * MessageHub notices by reloading or by calling the page's JavaScript. open and
 * openWithoutShareLog start it with the same extras, except that the latter turns off the share
 * click report through the "share_click" extra. A card id placed in pendingCardId waits for a code
 * 10 notice, is passed to the page's "turnCard" function, and is then cleared.
 */
package com.cyralin.mopnovel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyralin.novel.bean.ActiveLogInfo;
import com.cyralin.novel.bean.NotifyMsgBean;
import com.cyralin.novel.data.MessageHub;
import com.cyralin.novel.share.manager.ShareManager;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.ui.avtivity.BookWebActivity;
import com.cyralin.novel.view.widget.TitleBar;

import java.util.Observable;
import java.util.Observer;

public class MarketWebActivity extends BookWebActivity implements Observer {
    /**
     * Static, so it is shared by every instance; it is read and cleared only when a code 10 notice
     * arrives, and stays pending until then.
     */
    public static String pendingCardId = null;
    private static String shareClickKey = "share_click";
    /**
     * Set from the intent in onCreate; true when the extra is absent, as with open.
     */
    public boolean shareLogEnabled = true;

    public static void open(Context context, String url, String title, ActiveLogInfo activeLogInfo) {
        Intent intent = new Intent(context, MarketWebActivity.class);
        intent.putExtra("web_url", url)
                .putExtra("web_title", title)
                .putExtra("json_log", activeLogInfo)
                .putExtra("enableRefresh", true)
                .putExtra("web_head", false);
        context.startActivity(intent);
    }

    public static void openWithoutShareLog(Context context, String url, String title, ActiveLogInfo activeLogInfo) {
        Intent intent = new Intent(context, MarketWebActivity.class);
        intent.putExtra("web_url", url)
                .putExtra("web_title", title)
                .putExtra("json_log", activeLogInfo)
                .putExtra("enableRefresh", true)
                .putExtra(shareClickKey, false)
                .putExtra("web_head", false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MessageHub.getInstance().addObserver(this);
        shareLogEnabled = getIntent().getBooleanExtra(shareClickKey, true);
        setupShareButton();
    }

    private void setupShareButton() {
        // A share tap reports event 160 only when logging is enabled; the page's "goShare"
        // function is called either way.
        titleBar.setRightBtnVisible(true);
        titleBar.setRightImgBtn(R.drawable.btn_share_icon);
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                if (shareLogEnabled) {
                    ReportManager.getInstance().reportEvent("160");
                }
                webFragment.getJsEntraceAccess().quickCallJs("goShare");
            }
        });
    }

    @Override
    public void onResume() {
        // The web fragment's lifecycle and the page resume before super.onResume; the null check
        // skips the fragment step if none exists.
        if (webFragment != null) {
            webFragment.getWebLifeCycle().onResume();
        }
        resumeWebPage();
        super.onResume();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            NotifyMsgBean bean = (NotifyMsgBean) arg;
            // Code 6 reloads the page. Code 10 with a non-empty pendingCardId calls "turnCard" 100
            // ms later and then clears the id; an empty id does nothing.
            if (bean.getCode() == 6) {
                reloadPage();
            } else if (bean.getCode() == 10) {
                if (!TextUtils.isEmpty(pendingCardId)) {
                    webContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webFragment.getJsEntraceAccess().quickCallJs("turnCard", pendingCardId);
                            pendingCardId = null;
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareManager.getInstance().release();
        // Removes only this activity from the hub, undoing the addObserver in onCreate.
        MessageHub.getInstance().deleteObserver(this);
    }
}
