/*
 * Builds and shows toasts from the application context captured when the class loads. Plain short
 * toasts reuse one cached Toast, so a new message replaces the last one's text, while centered
 * toasts are made fresh on each call. The two custom layouts share a second cached Toast whose
 * view is swapped on each build. showToastForDuration keeps re-showing a toast on timer threads
 * until the chosen time has passed.
 */
package com.cyralin.novel.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.mopnovel.R;
import com.cyralin.novellibrary.base.AppContextHolder;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtils {

    //普通短toast
    private static Toast toast;
    //自定义toast
    private static Toast customToast;

    /**
     * Captured once at class load, so AppContextHolder must hold a context before ToastUtils is
     * first used.
     */
    private static Context context = AppContextHolder.getContext();

    public static void showToast(String text) {
        makeToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        makeToastFromResource(resId, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(String text) {
        makeCenterToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongCenterToast(String text) {
        makeCenterToast(text, Toast.LENGTH_LONG).show();
    }


    /**
     * duration only takes effect when the cached toast is first created; later calls change only
     * its text.
     */
    public static Toast makeToast(String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        } else {
            toast.setText(text);
        }
        return toast;
    }


    /**
     * Resolves the string resource and passes it to makeCenterToast, so the text shows vertically
     * centered.
     */
    public static Toast makeToastFromResource(int resId, int duration) {
        return makeCenterToast(context.getResources().getText(resId).toString(), duration);
    }

    public static Toast makeCenterToast(String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        return toast;
    }


    /**
     * 自定义的分享成功提示的Toast
     */
    public static void showCustomToast(Context context, int shareType, String infoText) {
        makeCustomToast(context, shareType, infoText, Toast.LENGTH_SHORT).show();
    }

    /**
     * 自定义的任务获得coin更新的Toast,提示获取coin任务
     */
    public static void showTaskCoinToast(Context context, String coinNum, String infoText) {
        makeTaskCoinToast(context, coinNum, infoText, Toast.LENGTH_LONG).show();
    }

    /**
     * shareType is used as the icon's drawable resource id. The shared customToast is created with
     * the first caller's context and then reused, so the newest layout replaces any earlier one.
     */
    public static Toast makeCustomToast(Context context, int shareType, String infoText, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.custome_toast_layout, null);
        LinearLayout toastView = layoutView.findViewById(R.id.custom_toast_view);
        // An alpha of 178 out of 255 leaves the background about 70% opaque.
        toastView.getBackground().setAlpha(178);
        TextView infoTv = layoutView.findViewById(R.id.toast_msg);
        infoTv.setText(infoText);
        ImageView shareTypeImg = layoutView.findViewById(R.id.share_icon);
        shareTypeImg.setImageResource(shareType);
        if (customToast == null) {
            customToast = new Toast(context);
        }
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.setDuration(duration);
        customToast.setView(layoutView);
        return customToast;
    }

    /**
     * 任务获得coin更新的Toast,提示获取coin任务
     */
    public static Toast makeTaskCoinToast(Context context, String coinNum, String infoText, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.task_coin_toast_layout, null);
        RelativeLayout toastView = layoutView.findViewById(R.id.toast_task_view);
        toastView.getBackground().setAlpha(178);
        TextView infoTv = layoutView.findViewById(R.id.tv_task_title);
        infoTv.setText(infoText);
        TextView coinNumTv = layoutView.findViewById(R.id.tv_task_coinnum);
        // The coin count is shown with a leading plus, e.g. 5 becomes +5.
        coinNumTv.setText("+" + coinNum);
        if (customToast == null) {
            customToast = new Toast(context);
        }
        // Gravity and offset are set on every build, because the shared toast may last have been
        // centered by makeCustomToast.
        customToast.setGravity(Gravity.BOTTOM, 0, 300);// 设置位置显示
        customToast.setDuration(duration);
        customToast.setView(layoutView);
        return customToast;
    }


    /**
     * 设置Toast显示的时长  参数duration决定显示的时长(毫秒)
     */
    public static void showToastForDuration(final Toast toast, int duration) {
        // The first timer calls show at once and then every 1 ms on its own background thread, so
        // the toast keeps being shown again.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        };
        timer.schedule(task, 0, 1);
        final Timer timer2 = new Timer();
        // After duration ms the second timer cancels the toast and stops the first timer, e.g.
        // 5000 keeps it showing for about five seconds.
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, duration);
    }
}
