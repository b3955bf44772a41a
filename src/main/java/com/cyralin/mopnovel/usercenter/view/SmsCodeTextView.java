/*
 * Runs one countdown at a time on a send-code button. startCountDown disables the view and starts
 * a CountdownTimer whose ticks rewrite the label with the seconds left. The finish callback and
 * stopCountDown both cancel the timer, clear the field, re-enable the view and restore the send
 * label; the timer field is the only shared state.
 */
package com.cyralin.mopnovel.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyralin.mopnovel.R;
import com.cyralin.mopnovel.util.CountdownTimer;

/**
 * 发送短信验证码按钮：发送成功后倒计时60秒，倒计时期间不可再次点击
 */
public class SmsCodeTextView extends TextView {

    /**
     * Length of one countdown; with the 1000 ms tick passed below, the label is refreshed about
     * sixty times.
     */
    public static final long COUNT_DOWN_MILLIS = 60 * 1000L;

    private CountdownTimer timer;

    public SmsCodeTextView(Context context) {
        super(context);
    }

    public SmsCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown() {
        // Cancels any running timer first, so a second call restarts the count instead of leaving
        // two timers writing the label.
        stopCountDown();
        // Must come after stopCountDown, which re-enables the view and would otherwise undo this.
        setEnabled(false);
        timer = new CountdownTimer(COUNT_DOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59001 ms left shows 60, and 1 ms left shows 1.
                setText(getContext().getString(R.string.sms_resend_seconds, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                stopCountDown();
            }
        };
        timer.start();
    }

    /**
     * 停止倒计时，恢复可点击
     */
    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText(R.string.sms_send_code);
    }
}
