/*
 * Stateless lookups on the given Context or the platform; the colour goes through CommonUtils, and
 * so through the application context rather than the caller's.
 */
package com.cyralin.novellibrary.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * Colour, screen and device helpers.
 */
public class ColorUtils {

    public static int getColor(int resId) {
        return CommonUtils.getColor(resId);
    }

    public static int getScreenWidth(Context context) {
        // Pixels of the display that the context's resources describe, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getVersionName(Context context) {
        // Any failure, such as an unknown package name, gives an empty string instead of an
        // exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        // Reads the Settings.Secure ANDROID_ID string afresh on each call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
