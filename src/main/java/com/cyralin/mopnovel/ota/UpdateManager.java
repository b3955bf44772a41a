/*
 * Runs the version check for an Activity. checkUpdate asks the server asynchronously, and a
 * successful answer with upgrade "1" or "2" goes to showUpdate. The dialog's button goes to
 * download, and startDownload hands the apk URL to UpdateDownloader. The activity and dialog
 * fields are shared across these steps. release clears both, and onResponse and startDownload
 * check activity first, so an answer arriving after release shows nothing.
 */
package com.cyralin.mopnovel.ota;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.cyralin.mopnovel.DownloadStatus;
import com.cyralin.mopnovel.util.UpdateDownloader;
import com.cyralin.mopnovel.view.dialog.EnforcementUpdateDialog;
import com.cyralin.mopnovel.view.dialog.NetworkHintDialog;
import com.cyralin.mopnovel.view.dialog.NotEnforcementUpdateDialog;
import com.cyralin.novel.bean.AppVersionBean;
import com.cyralin.novel.config.ApiUrls;
import com.cyralin.novel.network.api.ApiClient;
import com.cyralin.novel.network.api.ApiService;
import com.cyralin.novel.util.DeviceInfo;
import com.cyralin.novellibrary.utils.net.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 版本更新：asks the server for the latest version. An optional update offers
 * NotEnforcementUpdateDialog, a forced one EnforcementUpdateDialog, which can't be closed; on
 * mobile data NetworkHintDialog asks before UpdateDownloader fetches the apk.
 */
public class UpdateManager {

    private Activity activity;
    private Dialog dialog;
    /** Whether the server has answered; until then a network change (onNotify) asks again. */
    private boolean answered;

    /**
     * @param checkType 0: the home screen's check at start
     */
    public UpdateManager(Context context, int checkType) {
        // The context must be an Activity because the dialogs are built on it; any other Context
        // makes this cast throw ClassCastException.
        this.activity = (Activity) context;
    }

    public void checkUpdate() {
        ApiService apiService = ApiClient.createSyncService(ApiService.class);
        apiService.getAppVersion(ApiUrls.APP_VERSION_URL, DeviceInfo.getCommonParams()).enqueue(new Callback<AppVersionBean>() {
            @Override
            public void onResponse(Call<AppVersionBean> call, Response<AppVersionBean> response) {
                AppVersionBean bean = response.body();
                // An empty, unsuccessful or data-less answer leaves answered false, so the next
                // network change retries; a released manager ignores the answer.
                if (activity == null || bean == null || !bean.isSuccess() || bean.getData() == null) {
                    return;
                }
                answered = true;
                // answered is already true at this point, so a reply with any other upgrade value
                // ends the checks without showing anything.
                if ("1".equals(bean.getData().getUpgrade()) || "2".equals(bean.getData().getUpgrade())) {
                    showUpdate(bean.getData());
                }
            }

            // A failed request also leaves answered false, which makes onNotify the retry path.
            @Override
            public void onFailure(Call<AppVersionBean> call, Throwable t) {
            }
        });
    }

    /** The network changed (hub code 4): a check that got no answer is asked again. */
    public void onNotify() {
        if (!answered && activity != null) {
            checkUpdate();
        }
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // With the activity dropped, late responses and onNotify do nothing.
        activity = null;
    }

    private void showUpdate(final AppVersionBean.DataBean version) {
        String title = "发现新版本 " + version.getVersionName();
        // Example: upgrade "2" with versionName "3.1" shows the forced dialog titled "发现新版本 3.1",
        // and setCancelable(false) stops back presses and outside taps from closing it.
        if ("2".equals(version.getUpgrade())) {
            EnforcementUpdateDialog.Builder builder = new EnforcementUpdateDialog.Builder(activity);
            dialog = builder.build(version.getContent());
            builder.setTitle(title);
            builder.setOnUpdateListener(() -> download(version));
            dialog.setCancelable(false);
        } else {
            NotEnforcementUpdateDialog.Builder builder = new NotEnforcementUpdateDialog.Builder(activity);
            dialog = builder.build(version.getContent());
            builder.setHeader(title);
            builder.setOnConfirmListener(() -> download(version));
            // Cancelling the optional update does nothing more; answered stays true, so onNotify
            // won't ask again.
            builder.setOnCancelListener(() -> { });
        }
        dialog.show();
    }

    private void download(final AppVersionBean.DataBean version) {
        // Only the network type "mobile" brings up the data-usage prompt; every other value starts
        // the download directly.
        if (!"mobile".equals(NetworkUtils.getNetworkType(activity))) {
            startDownload(version);
            return;
        }
        NetworkHintDialog.Builder builder = new NetworkHintDialog.Builder(activity);
        NetworkHintDialog hintDialog = builder.create();
        builder.setHint("当前为移动网络，下载更新将消耗流量，是否继续？");
        builder.setOnOkListener(() -> startDownload(version));
        builder.setOnCancelListener(() -> { });
        hintDialog.show();
    }

    private void startDownload(AppVersionBean.DataBean version) {
        // Once DownloadStatus.started is set, further taps start nothing.
        if (activity != null && !DownloadStatus.started) {
            new UpdateDownloader(activity, Context.NOTIFICATION_SERVICE).startDownload(version.getUrl(), null, version.getVersionName());
        }
    }
}
