/*
 * Reads display metrics and system brightness settings, and converts between dp, sp and pixels
 * using the application context's density. It saves a reading-page brightness through
 * PreferenceHelper and sizes a view from the screen's shorter side.
 */
package com.cyralin.novel.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.cyralin.novellibrary.base.AppContextHolder;

public class ScreenUtils {
    //判断手机屏幕大小
    public static int getScreenWidth() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics().widthPixels;// 屏幕宽度
    }

    public static int getScreenHeight() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(float dp) {
        return dp * AppContextHolder.getContext().getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.75
        // gives 27.5, then 28.
        return (int) (dpToPx(dp) + .5F);
    }

    public static float pxToDp(float px) {
        return px / AppContextHolder.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * px转dp
     */
    public static int pxToDpInt(float px) {
        return (int) (pxToDp(px) + .5F);
    }

    public static float spToPx(float sp) {
        return sp * AppContextHolder.getContext().getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 获取当前屏幕亮度, 获取失败时为255
     */
    public static int getScreenBrightness() {
        // 255 is returned when the setting can't be read, e.g. when it is missing.
        int maxBrightness = 255;
        try {
            maxBrightness = Settings.System.getInt(AppContextHolder.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxBrightness;
    }

    /**
     * 保存阅读页面屏幕亮度
     */
    public static void setScreenBrightness(int brightValue) {
        // Stored under screenLight in the helper's file, so PreferenceHelper.init must have run or
        // getInstance returns null.
        PreferenceHelper.getInstance().putInt("screenLight", brightValue);
    }

    public static int getSavedScreenBrightness() {
        // With nothing saved yet, the fallback is the current system brightness when it is above
        // 0, or 80 otherwise; the system value is read twice.
        return PreferenceHelper.getInstance().getInt("screenLight",getScreenBrightness()>0 ? getScreenBrightness():80);
    }

    /**
     * Whether the system adjusts the screen brightness by itself.
     */
    public static boolean isAutoBrightness(Activity activity) {
        // A missing mode setting counts as manual, so this returns false.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Turns the system's automatic brightness off; without leave to change system settings it
     * stays on.
     */
    public static void stopAutoBrightness(Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setViewLayout(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (view != null){
            int windowVisibleWidth = Math.min(getScreenWidth(), getScreenHeight());
            // The height is 3/7 of the shorter screen side plus what that call returns for 15. On
            // a 1080x1920 screen the first part is 3240/7, which integer division makes 462.
            int height = windowVisibleWidth*3/7+ com.scwang.smartrefresh.layout.e.b.a(15.0F);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(windowVisibleWidth,height);
            layoutParams.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }
}
