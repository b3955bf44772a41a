/*
 * One shared instance shows a single share panel at a time and remembers what is being shared
 * until a button is pressed. Every public share method funnels into show, which replaces any open
 * panel and sets shareInfo, shareId and turnId; onClick then reads those fields. A WeChat or
 * Moments tap builds a web-page message from altUrl, hands it to the WeChat SDK and, once the SDK
 * accepts it, reports the share to TaskManager.
 */
package com.cyralin.novel.share.manager;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyralin.mopnovel.R;
import com.cyralin.novel.data.AppSettings;
import com.cyralin.novel.share.bean.ShareInfo;
import com.cyralin.novel.share.config.ShareConfig;
import com.cyralin.novel.task.TaskManager;
import com.cyralin.novel.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 分享：弹出分享面板（微信好友、朋友圈、QQ、QQ 空间），经微信 OpenSDK 或 QQ 分享出去，并上报分享。
 * 未安装微信或 QQ 时只提示。
 */
public class ShareManager implements View.OnClickListener {
    /**
     * Platform codes sent to reportShare as "1" and "2"; the QQ buttons have none because their
     * path never reports.
     */
    private static final int PLATFORM_WECHAT = 1, PLATFORM_MOMENTS = 2;
    private static ShareManager instance;
    private Dialog dialog;
    private ShareInfo shareInfo;
    /**
     * shareId goes into every report; turnId is non-null only for shareSign, and then it also
     * triggers reportShareSuccess.
     */
    private String shareId, turnId;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * 分享一本书（shareId：书籍 id）
     */
    public void share(Context context, ShareInfo info, String bookId) {
        // No turnId is passed, so a share from here is reported but not as a turn success.
        show(context, info, bookId, null);
    }

    public void shareBook(Context context, ShareInfo info, String bookId) {
        share(context, info, bookId);
    }

    public void shareActivity(Context context, ShareInfo info, String shareId) {
        show(context, info, shareId, null);
    }

    /**
     * 签到/任务分享：分享成功后上报 turnId
     */
    public void shareSign(Context context, String subTitle, String turnId, String url) {
        ShareInfo info = new ShareInfo();
        info.setTitle(context.getString(R.string.app_name));
        info.setSubTitle(subTitle);
        // Both links get the same url, so either platform receives it; shareType stays 0, and
        // turnId also serves as the shareId.
        info.setUrl(url);
        info.setAltUrl(url);
        show(context, info, turnId, turnId);
    }

    /**
     * 按类型分享，type 1：分享 App（info 为空时用云端配置的 App 分享链接）
     */
    public void shareByType(Context context, int type, ShareInfo info) {
        // Without info, a default is built from the app name and the share links in AppSettings;
        // with info, the caller's own object gets its type overwritten.
        if (info == null) {
            info = new ShareInfo();
            info.setTitle(context.getString(R.string.app_name));
            info.setUrl(AppSettings.getInstance().getQqShareApp());
            info.setAltUrl(AppSettings.getInstance().getWxShareApp());
        }
        info.setShareType(type);
        // The report then carries an empty shareId.
        show(context, info, "", null);
    }

    private void show(Context context, ShareInfo info, String shareId, String turnId) {
        // Closing the old panel first keeps only one open, since the fields below are overwritten
        // for the new share.
        cancel();
        this.shareInfo = info;
        this.shareId = shareId;
        this.turnId = turnId;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_share);
        // All five buttons, cancel included, are handled in onClick.
        for (int id : new int[]{R.id.shareWechat, R.id.shareMoments, R.id.shareQq, R.id.shareQzone, R.id.shareCancel}) {
            dialog.findViewById(id).setOnClickListener(this);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The context is taken before cancel(), because cancel() sets dialog to null.
        Context context = dialog.getContext();
        int id = v.getId();
        // Every tap closes the panel; the cancel button does nothing more because no branch below
        // matches it.
        cancel();
        if (id == R.id.shareWechat || id == R.id.shareMoments) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, ShareConfig.WX_APP_ID, true);
            if (!api.isWXAppInstalled()) {
                ToastUtils.showCenterToast(context.getString(R.string.share_no_wechat));
                return;
            }
            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(shareInfo.getAltUrl()));
            message.title = shareInfo.getTitle();
            message.description = TextUtils.isEmpty(shareInfo.getDescription()) ? shareInfo.getSubTitle() : shareInfo.getDescription();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            req.scene = id == R.id.shareWechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // The share is reported as soon as sendReq returns true, without waiting for any reply
            // from WeChat.
            if (api.sendReq(req)) {
                reported(id == R.id.shareWechat ? PLATFORM_WECHAT : PLATFORM_MOMENTS, shareInfo.getAltUrl());
            }
        } else if (id == R.id.shareQq || id == R.id.shareQzone) {
            // QQ 分享要经 QQ 的 SDK，这里只有它的替身，它总是回答未安装 QQ
            if (!Tencent.createInstance(ShareConfig.QQ_APP_ID, context).b(context)) {
                // This toast is the only thing the QQ buttons can lead to; nothing is sent through
                // reported.
                ToastUtils.showCenterToast(context.getString(R.string.share_no_qq));
            }
        }
    }

    private void reported(int platform, String url) {
        TaskManager.getInstance().reportShare(String.valueOf(platform), url, String.valueOf(shareInfo.getShareType()), shareId);
        if (turnId != null) {
            TaskManager.getInstance().reportShareSuccess(turnId);
        }
    }

    /**
     * 关闭分享面板
     */
    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 页面销毁时调用：关闭面板，不再持有页面
     */
    public void release() {
        cancel();
        // shareId and turnId keep their values until the next call to show.
        shareInfo = null;
    }
}
