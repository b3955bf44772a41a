/*
 * A bottom popup with a seek bar and minus and plus buttons that set the brightness of the
 * activity's window and save it through ScreenUtils. When it is built it turns off system auto
 * brightness if that is on, and it starts the slider at the saved brightness. Dragging applies the
 * new level to the window at once, while the save runs in a background task after a 400 ms wait,
 * with only one such task pending at a time. A ContentObserver on the system brightness setting
 * moves the slider when that setting changes. It is registered in the constructor, registered
 * again in showAt and removed in dismiss.
 */
package com.cyralin.novel.view;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyralin.novel.AppResourceIds;
import com.cyralin.novel.AppResourceIds.ResId;
import com.cyralin.novel.stat.ReportManager;
import com.cyralin.novel.util.ScreenUtils;
import com.cyralin.novellibrary.base.AppContextHolder;

public class ReadBrightnesPopWindow extends PopupWindow {
    private SeekBar brightnessSeekBar;
    private Activity activity;
    /**
     * Read again after trying to stop auto mode; while it stays true, dragging the slider changes
     * nothing.
     */
    private boolean autoBrightness;
    private String trackPage;
    private int trackPosition;
    /**
     * True while a delayed save is pending; it is set on the UI thread and cleared by the
     * background task.
     */
    private boolean brightnessThrottled;

    public ReadBrightnesPopWindow(Activity act) {
        super();
        this.activity = act;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupWindowView = inflater.inflate(AppResourceIds.ResLayout.novel_brightnes_pop, null);

        setContentView(popupWindowView);

        setBackgroundDrawable(new ColorDrawable(0));

        setFocusable(true);

        // 设置弹出窗体的View
        this.setContentView(popupWindowView);

        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        this.setAnimationStyle(AppResourceIds.ResStyle.AnimBottom);

        // 注册ContentObserver，监听亮度的变化
        activity.getContentResolver()
                .registerContentObserver(
                        Settings.System
                                .getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                        brightnessObserver);

        // 读取系统是否自动调节亮度
        autoBrightness = ScreenUtils.isAutoBrightness(activity);
        // 设置为非自动调节亮度
        if (autoBrightness) {
            ScreenUtils.stopAutoBrightness(activity);
            // Read again so the flag shows whether stopping auto mode took effect; if it is still
            // on, slider drags are ignored for the life of this popup.
            autoBrightness = ScreenUtils.isAutoBrightness(activity);
        }

        brightnessSeekBar = (SeekBar) popupWindowView
                .findViewById(ResId.seekbarLightness);
        // Slider progress and saved brightness share one scale; the buttons below move it in steps
        // of 2 and cap it at 255.
        brightnessSeekBar.setProgress(ScreenUtils.getSavedScreenBrightness());

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // When a drag ends, reports action "84" with the page and position last passed to
                // showAt.
                ReportManager.getInstance().reportAction(null, null, "84", trackPage, trackPosition + "");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress,
                                          boolean fromUser) {
                if (!autoBrightness) {
                    // Calls to setProgress from the observer or the buttons arrive with fromUser
                    // false, so they neither apply nor save a second time.
                    if (fromUser) {
                        // 设置当前窗口亮度值，原理就是计算出当前亮度对应BrightnessValue占最大BrightnessValue的百分比，然后去改变它
                        setScreenBrightness(progress, activity);
                        // 亮度值的保存放在另一个线程中完成，400毫秒内只保存一次
                        if (!brightnessThrottled) {
                            // Set before the task is posted, so further drags during the wait do
                            // not queue more saves; the window brightness still follows every
                            // drag.
                            brightnessThrottled = true;
                            AppContextHolder.execute(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // The 400 ms wait runs on the executor's thread, not the
                                        // UI thread.
                                        Thread.sleep(400);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Resetting in finally means an interrupted sleep still
                                        // reopens the throttle. The save then runs with the
                                        // slider's progress at the time of saving.
                                        brightnessThrottled = false;
                                    }
                                    ScreenUtils.setScreenBrightness(brightnessSeekBar.getProgress());
                                }
                            });

                        }

                    }
                }

            }
        });

        popupWindowView.findViewById(ResId.ivBrightnessMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from the saved brightness rather than the slider position. Saved 8 gives
                // 6, which is applied; saved 7 gives 5, which fails the check below, so this
                // button never goes below 6.
                int curBrightness = ScreenUtils.getSavedScreenBrightness();
                int newBrightness = curBrightness - 2;
                if (newBrightness > 5) {
                    // Unlike the slider, which uses the field read at construction, the buttons
                    // check the system auto mode each time.
                    if (!ScreenUtils.isAutoBrightness(activity)) {
                        brightnessSeekBar.setProgress(newBrightness);
                        setScreenBrightness(newBrightness, activity);
                        // Button presses save at once, with no throttle.
                        ScreenUtils.setScreenBrightness(newBrightness);
                    }
                }
            }
        });

        popupWindowView.findViewById(ResId.ivBrightnessPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int curBrightness = ScreenUtils.getSavedScreenBrightness();
                // Saved 253 gives 255, which is allowed; saved 254 gives 256, which is rejected,
                // so this button can stop one short of the top.
                int newBrightness = curBrightness + 2;
                if (newBrightness <= 255) {
                    if (!ScreenUtils.isAutoBrightness(activity)) {
                        brightnessSeekBar.setProgress(newBrightness);
                        setScreenBrightness(newBrightness, activity);
                        ScreenUtils.setScreenBrightness(newBrightness);
                    }
                }
            }
        });

    }

    /**
     * Field initializers run before the constructor body, so this observer exists when the
     * constructor registers it; new Handler() binds to the constructing thread's Looper, which is
     * where onChange is delivered.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 如果当前是自动调节亮度则返回
            if (ScreenUtils.isAutoBrightness(activity)) {
                return;
            }
            // Moves the slider to the current system value, not the saved one; since fromUser is
            // false, nothing is saved.
            brightnessSeekBar.setProgress(ScreenUtils.getScreenBrightness());

        }
    };



    /**
     * 设置当前屏幕亮度值，范围1-255，超出范围时取边界值
     */
    public static void setScreenBrightness(int paramInt, Activity activity) {
        // Clamps to 1–255, so 0 becomes 1 and 300 becomes 255.
        if (paramInt < 1) {
            paramInt = 1;
        } else if (paramInt > 255) {
            paramInt = 255;
        }
        WindowManager.LayoutParams localLayoutParams = activity.getWindow()
                .getAttributes();
        // Maps to the 0–1 window scale, for example 128 / 255 ≈ 0.502 and 1 / 255 ≈ 0.0039; this
        // overrides the brightness only for this activity's window.
        float f = paramInt / 255.0F;
        localLayoutParams.screenBrightness = f;
        activity.getWindow().setAttributes(localLayoutParams);
    }

    public void showAt(View parent, String trackPage, int trackPosition) {
        this.trackPage = trackPage;
        this.trackPosition = trackPosition;
        // Removing the observer before adding it keeps repeated showAt calls from registering it
        // more than once.
        activity.getContentResolver().unregisterContentObserver(brightnessObserver);
        activity.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                brightnessObserver);
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The observer stays off until the next showAt.
        activity.getContentResolver().unregisterContentObserver(brightnessObserver);
    }
}
