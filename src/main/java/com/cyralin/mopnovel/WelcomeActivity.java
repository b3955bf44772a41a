/*
 * Decides at launch whether the reader goes to the permission screen or to MainActivity. onCreate
 * checks the three permissions. If any is missing it hands off to PermissionActivity and finishes.
 * Otherwise it posts a delayed start on a handler bound to the main thread, and onDestroy clears
 * that handler so a splash closed early never opens the home screen.
 */
package com.cyralin.mopnovel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.cyralin.novel.base.BaseActivity;
import com.cyralin.novel.ui.avtivity.PermissionActivity;

/**
 * 闪屏页，启动入口。A reader who has not granted the permissions that PermissionActivity asks for
 * goes there first (from "1": the grant comes back here); else the home screen follows, which
 * opens a saved wake-up target ("wake_save") itself.
 */
public class WelcomeActivity extends BaseActivity {

    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final long SPLASH_TIME = 1500;

    private final Handler handler = new Handler();

    public static void start(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Finishing here keeps the splash off the back stack, and the return skips the delayed
        // start.
        if (!hasPermissions()) {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.putExtra(PermissionActivity.IntentKeys.getIntentKey(), "1");
            startActivity(intent);
            finish();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This covers the case where the activity is already finishing when the 1500 ms
                // delay ends.
                if (!isFinishing()) {
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, SPLASH_TIME);
    }

    private boolean hasPermissions() {
        // Below Android 6.0 permissions are granted at install, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, so the delayed start to MainActivity cannot
        // fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
