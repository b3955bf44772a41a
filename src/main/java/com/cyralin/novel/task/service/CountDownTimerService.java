/*
 * Counts the remaining milliseconds down from real elapsed time by rescheduling one Runnable on
 * the main looper, and exposes start, pause and stop around it.
 */
package com.cyralin.novel.task.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cyralin.novel.task.TickListener;

/**
 * Counts a time down on the main thread and ticks the listener once a second until it reaches 0.
 * States: 0 not started or stopped, 1 running, 2 paused.
 */
public class CountDownTimerService {

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private long remaining;
    /**
     * The elapsed-realtime instant at which remaining was last brought up to date.
     */
    private long lastTick;
    private int state;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            // Subtracting the real time that passed, not a fixed second, keeps late callbacks from
            // drifting: 2500 left ticks to 1500, then to 500, and a final 500 ms wait ends at 0.
            remaining = Math.max(0, remaining - (now - lastTick));
            lastTick = now;
            if (remaining > 0) {
                handler.postDelayed(this, Math.min(TICK_MS, remaining));
            } else {
                state = 0;
            }
            // Called after the state change, so the final tick already sees state 0.
            listener.onTick();
        }
    };

    private CountDownTimerService(TickListener listener, long remaining) {
        this.listener = listener;
        this.remaining = remaining;
    }

    /**
     * The time given is what is left today; the caller has already reset it on a new day.
     */
    public static CountDownTimerService create(TickListener listener, long remainingMs, boolean today) {
        return new CountDownTimerService(listener, remainingMs);
    }

    public int getState() {
        return state;
    }

    public long getRemainingTime() {
        if (state == 1) {
            return Math.max(0, remaining - (SystemClock.elapsedRealtime() - lastTick));
        }
        return remaining;
    }

    public void start() {
        if (state == 1 || remaining <= 0) return;
        state = 1;
        lastTick = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, Math.min(TICK_MS, remaining));
    }

    public void pause() {
        if (state != 1) return;
        // Freezes the live remainder before the callback is removed.
        remaining = getRemainingTime();
        handler.removeCallbacks(tick);
        state = 2;
    }

    public void stop() {
        // remaining keeps its value from the last tick, so a later start continues from there.
        handler.removeCallbacks(tick);
        state = 0;
    }
}
