/*
 * Keeps one static timestamp on the monotonic elapsedRealtime clock, and every caller in the app
 * shares it.
 */
package com.cyralin.novel.utils;

import android.os.SystemClock;

/**
 * Debounce for taps that open a screen: a second tap within a second of the last allowed one is
 * dropped.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 1000;
    private static long lastClickTime;

    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no tap has been allowed yet, and dropped taps leave the time alone: a tap at
        // 5000 is allowed, one at 5800 is dropped and one at 6000 is allowed.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
