/*
 * Colors an activity's status bar. On API 21 and above it does this through the window; on API 19
 * to 20 it places a plain view of status-bar height, filled with the color, in the activity's
 * content view. A color of -1 means use the white color resource.
 */
package com.cyralin.novel.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cyralin.mopnovel.R;

public class StatusBarUtils {

    /**
     * @param activity 目标页面
     * @param color    色值
     */

     @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static View setStatusBarColor2(Activity activity, int color) {
        // This stays null on API 21 and above and below 19, so only the 19 to 20 path returns the
        // colored view.
        View mStatusBarView = null;
        int defaultColor = ContextCompat.getColor(activity, R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (color == -1) {
                color = defaultColor;
            }
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            if (color == -1) {
                color = defaultColor;
            }
            // Child 0 is reused when its measured height equals the status bar height, so repeated
            // calls recolor one view instead of stacking new ones. An unmeasured child, with
            // height 0, fails the check.
            View statusBarView = contentView.getChildAt(0);
            //改变颜色时避免重复添加statusBarView
            if (statusBarView != null && statusBarView.getMeasuredHeight() == getStatusBarHeight(activity)) {
                statusBarView.setBackgroundColor(color);
                mStatusBarView = statusBarView;
            }else {
                mStatusBarView = new View(activity);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
                mStatusBarView.setBackgroundColor(color);
                // addView without an index appends the view after the existing children.
                contentView.addView(mStatusBarView, lp);
            }
        }
        return mStatusBarView;
    }


    /**
     * 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
