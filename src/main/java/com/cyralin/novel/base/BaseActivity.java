/*
 * Base activity that sets up the status bar, event registration and a shared loading dialog for
 * the screens built on it. onCreate tints the status bar according to statusBarColor, registers
 * with EventRegistry, and makes the status bar translucent on API 19–20. onDestroy unregisters and
 * releases the dialog. A single LoadingDialog is built on first use and shared by showDialog,
 * hideDialog and dismissDialog. onResume and onPause report to Bugtags and, unless
 * AppConfig.isDebug is set, to MobclickAgent; every touch goes through Bugtags before normal
 * dispatch.
 */
package com.cyralin.novel.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bugtags.library.Bugtags;
import com.cyralin.mopnovel.R;
import com.cyralin.novel.config.AppConfig;
import com.cyralin.novel.loading.LoadingDialog;
import com.cyralin.novel.util.PreferenceHelper;
import com.cyralin.novel.util.StatusBarUtils;
import com.cyralin.novellibrary.utils.common.CommonUtils;
import com.cyralin.novellibrary.common.EventRegistry;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

    protected Context mContext;
    /**
     * Only onCreate reads this, so a subclass must assign it before BaseActivity.onCreate runs,
     * for example in a field initializer. Because -1 is also the ARGB value of opaque white
     * (0xFFFFFFFF), white cannot be requested through this field.
     */
    protected int statusBarColor = 0;//0表示透明 -1表示不设置 其他为色值
    /**
     * Holds the view returned by StatusBarUtils when a color is applied, and stays null when
     * statusBarColor is -1; hideStatusBar and showStatusBar recolor it only when it is non-null.
     */
    protected View statusBarView = null;
    /**
     * Night-mode flag read once in onCreate from the "isNight" preference, so later changes to the
     * preference are not seen here.
     */
    private boolean mNowMode;
    private LoadingDialog dialog;//公共的加载对话框
    /**
     * Set to the wall-clock time in milliseconds on each onResume.
     */
    public long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDestroy = false;
        if (statusBarColor == 0) {
            statusBarView = StatusBarUtils.setStatusBarColor2(this, CommonUtils.getColor(R.color.transparent));
        } else if (statusBarColor != -1) {
            statusBarView = StatusBarUtils.setStatusBarColor2(this, statusBarColor);
        }
        // Paired with EventRegistry.unregister in onDestroy.
        EventRegistry.register(this);
        transparent19and20();//4.4沉侵状态栏
        mContext = this;
        mNowMode = PreferenceHelper.getInstance().getBoolean("isNight");
    }

    /**
     * 透明状态栏
     */
    protected void transparent19and20() {
        // Runs only on API 19 and 20, because from Lollipop on the status bar color is set
        // directly on the window, as showStatusBar does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    protected void gone(View... view) {
        // A null array and null entries are both skipped, so callers may pass views that were
        // never found.
        if (view != null && view.length > 0) {
            for (View v : view) {//遍历
                if (v != null)//做非空判断
                    v.setVisibility(View.GONE);//调用控件的gone方法
            }
        }
    }

    protected void visible(View... view) {
        if (view != null && view.length > 0) {
            for (View v : view) {//遍历
                if (v != null)//做非空判断
                    v.setVisibility(View.VISIBLE);//设置控件可见
            }
        }
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false; the view must not be null.
     */
    protected boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The dialog is created on the first call and kept until dismissDialog clears it. The user can
     * cancel this one, unlike the dialog BaseFragment builds.
     */
    public LoadingDialog getDialog() {
        if (dialog == null) {
            dialog = LoadingDialog.create(this);
            dialog.setCancelable(true);
        }
        return dialog;
    }


    public void showDialog() {
        getDialog().show();
    }

    public void hideDialog() {
        // Hiding keeps the instance, so the next showDialog reuses it.
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Nulling the field makes the next getDialog build a fresh dialog; onDestroy also
            // calls this.
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home/up button closes this screen; every other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * 隐藏状态栏
     */
    protected void hideStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR-ing in FLAG_FULLSCREEN keeps the window's other flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if (statusBarView != null)
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 显示状态栏
     */
    protected void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only FLAG_FULLSCREEN and leaves the other flags intact.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        // From Lollipop the window's status bar is painted white and then statusBarView is too.
        // Below Lollipop the root content child is painted white and the method returns early,
        // leaving statusBarView unchanged. It falls through to statusBarView only when there is no
        // root child or that child has no layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.WHITE);
        } else {
            //设置跟布局背景色为白色
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View rootViewItem = contentView.getChildAt(0);
            if (rootViewItem != null) {
                ViewGroup.LayoutParams layout = rootViewItem.getLayoutParams();
                if (layout != null) {
                    rootViewItem.setBackgroundColor(Color.WHITE);
                    return;
                }
            }
        }
        if (statusBarView != null)
            statusBarView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        // When AppConfig.isDebug is true these page statistics are skipped; this call pairs with
        // the one in onPause.
        if (!AppConfig.isDebug) {
            MobclickAgent.b(this);//友盟页面统计
        }
        Bugtags.onResume(this);

    }

    private boolean mIsDestroy = false;

    public boolean isDestroy() {
        return mIsDestroy;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so isDestroy already reports true during the whole teardown.
        mIsDestroy = true;
        super.onDestroy();
        dismissDialog();
        EventRegistry.unregister(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!AppConfig.isDebug) {
            MobclickAgent.a(this);//友盟页面统计
        }
        Bugtags.onPause(this);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        boolean dis = false;
        // An exception thrown while dispatching is reported to Bugtags and swallowed; the event
        // then counts as not consumed (false).
        try {
            dis = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Bugtags.sendException(e);
        }
        return dis;
    }
}
