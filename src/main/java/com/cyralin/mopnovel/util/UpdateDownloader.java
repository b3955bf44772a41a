/*
 * Downloads an update APK to external storage and shows its progress in a custom status-bar
 * notification. Before handing the file to the system installer, it checks that the file comes
 * from the same package and signer as the running app. startDownload creates the notification
 * first and then starts the HTTP download. Download callbacks post progress messages to a Handler,
 * which updates the notification's remote views. On success the notification's click action is
 * switched to the installer, and the installer is also opened at once. Static flags in
 * DownloadStatus track whether a download has started and is still running.
 */
package com.cyralin.mopnovel.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyralin.mopnovel.DownloadStatus;
import com.cyralin.mopnovel.MainActivity;
import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.util.theme.ThemeUtil;
import com.cyralin.novel.util.ToastUtils;
import com.cyralin.novellibrary.base.AppContextHolder;
import com.cyralin.novellibrary.base.storage.KeyValueStore;

import java.io.File;
import java.util.Arrays;

public class UpdateDownloader {
    private Activity activity;
    private String notificationServiceName;
    private NotificationManager notificationManager = null; //通知管理者
    private Notification notification; //通知
    int downloadThreads = 3;
    int lastProgress = 0;
    private String appName;
    /**
     * 下载完成的APK文件
     */
    private File apkFile;

    /**
     * notificationServiceName is passed to getSystemService, so it must name the notification
     * service for the cast in createNotification to succeed.
     */
    public UpdateDownloader(Activity activity, String notificationServiceName) {
        this.activity = activity;
        this.notificationServiceName = notificationServiceName;
    }

    //开始下载
    public void startDownload(String url, ProgressBar progressBar, String appName) {
        this.appName = appName;
        // notificationManager is null only until createNotification runs, so each instance
        // downloads at most once and a second call is ignored. The notification must exist before
        // the download starts, because progress updates write into its content view.
        if (notificationManager == null) {
            createNotification();
            downloadApk(url, progressBar);
        }
    }

    //用Handler对象更新进度  
    protected void updateProgress(int percent, int max) {
        notification.contentView.setTextViewText(R.id.content_view_text1,
                activity.getApplication().getString(R.string.app_name) + "_" + appName);
        notification.contentView.setTextViewText(R.id.content_view_text2,
                getFileExtension(percent + "%"));
        notification.contentView.setProgressBar(R.id.content_view_progress, 100,
                percent, false);
        notificationManager.notify(0, notification);
        // Reaching 100 percent clears the shared downloading flag, and any lower value sets it.
        if (percent < 100) {
            DownloadStatus.downloading = true;
        } else {
            DownloadStatus.downloading = false;
        }
    }

    /**
     * Returns the text after the last dot, or the whole string when there is none. For "45%",
     * lastIndexOf gives -1 and the result is "45%".
     */
    private String getFileExtension(String str) {
        return str.substring(str.lastIndexOf(".") + 1);
    }

    //Handler对象,更新消息
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The switch tests a constant, so every message takes the progress branch whatever its
            // what value. The success message of type 1 with 100 therefore also ends in
            // updateProgress(100).
            switch (0) {
                case 0:
                    int percent = msg.arg1;
                    int max = 100;
                    updateProgress(percent, max);
                    break;
            }
        }
    };

    /**
     * The APK is saved under a fixed name in the root of external storage. When storage is not
     * mounted, no request is made and no callback runs, though the notification already exists.
     */
    protected void downloadApk(final String url, ProgressBar progressBar) {

        //获取外部存储设备状态,如果mount
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //外部存储设备根目录下的apk文件路径
            final String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/maopuovel.apk";
            HttpUtils http = new HttpUtils();
            DownloadStatus.started = true;
            http.c(3);

            http.download(url, path, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    System.out.println("下载成功!!!");
                    ToastUtils.showLongCenterToast("文件下载完成");
                    DownloadStatus.downloading = false;
                    File apkFile = responseInfo.result;
                    sendProgressMessage(1, 100);
                    // The file is installed only if its package name and signing certificates
                    // match the installed app. Otherwise a failure toast is shown and the started
                    // flag is cleared.
                    if (!isSignedLikeInstalledApp(apkFile)) {
                        DownloadStatus.started = false;
                        Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    installApk(apkFile);
                    KeyValueStore.put(AppContextHolder.getContext(), "success_loaded", true);
                    DownloadStatus.started = false;
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // The percentage is computed in long arithmetic before the cast. For example,
                    // 512 of 2048 bytes gives 51200 / 2048 = 25.
                    int percent = (int) ((current * 100) / total);
                    sendProgressMessage(0, percent);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    DownloadStatus.started = false;
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();

                    error.printStackTrace();
                }
            });
        }
    }

    //检查APK的包名和签名是否与当前应用一致
    private boolean isSignedLikeInstalledApp(File apk) {
        // A missing path or a directory counts as a mismatch.
        if (apk == null || !apk.isFile()) {
            return false;
        }
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // The archive must carry at least one signature and declare the same package name as
            // this app.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element and in order, so
            // the archive must have exactly the same signers as the installed app. Any exception
            // from the package manager also counts as a mismatch.
            return installedInfo.signatures != null
                    && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private void sendProgressMessage(int type, int percent) {
        Message message = new Message();
        message.what = type;
        message.arg1 = percent;
        progressHandler.sendMessage(message);
    }

    /** 设置安装的意图
     * Called when download completed.
     * @param apkFile the apk file
     *              void 返回类型
     */
    private void setInstallIntent(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(apkUri(apkFile),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The installer intent becomes the notification's click action, replacing the one from
        // createNotification that opened MainActivity. Notifying with id 0 again updates the
        // existing notification.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        notification.contentIntent = contentIntent;
        notificationManager.notify(0, notification);
    }

    /** 安装APK文件
     * Install the downloaded apk file.
     * @param apkUri the apk file
     *               void 返回类型
     */
    private void installApk(File apkUri) {
        this.apkFile = apkUri;
        setInstallIntent(apkFile);
        // Besides the notification action, the installer is launched right away.
        // FLAG_GRANT_READ_URI_PERMISSION lets it read the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(apkUri(apkFile),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 0);
    }

    // Android 7+ lets no file:// address leave the app: the installer reads the apk through the FileProvider
    private Uri apkUri(File file) {
        // The authority is the package name plus ".fileprovider". It must match a provider
        // declared for the app whose paths cover the file, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    /** 在栏中创建通知
     * Creates the notification in the status bar.
     * void 返回类型
     */
    private void createNotification() {

        // The channel id "update" passed here must match the channel created below for Android 8
        // and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "update");
        //设置小图标
        builder.setSmallIcon(R.mipmap.small_logo_icon);
        //执行之后就自动让该notification消失
        builder.setAutoCancel(true);

        Intent downloaderIntent = new Intent(activity, MainActivity.class); //点击通知打开主界面

        //最后一个参数FLAG_CANCEL_CURRENT:如果已存在相同的PendingIntent,先取消再创建
        PendingIntent intent = PendingIntent.getActivity(activity, 0, downloaderIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //获取通知管理者
        notificationManager = (NotificationManager) activity.getSystemService(notificationServiceName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8+ shows a notification only in a channel
            notificationManager.createNotificationChannel(new NotificationChannel("update", "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        builder.setContentIntent(intent);
        notification = builder.build(); //创建通知
        notification.tickerText = "开始下载"; //标题
        // Assigning flags replaces any flags the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL; //点击后自动取消

        // The layout follows the current theme, and updateProgress later fills its text and
        // progress views.
        int resId = ThemeUtil.isDarkTheme(activity) ? R.layout.dark_notitfication_content_view : R.layout.normal_notitfication_content_view ;
        RemoteViews contentView = new RemoteViews(activity.getPackageName(), resId);
        notification.contentView = contentView;

        // Every notify call uses id 0, so later updates replace this notification instead of
        // adding new ones.
        notificationManager.notify(0, notification);
    }
}
