/*
 * Records a value in static fields together with the elapsedRealtime reading taken when it was
 * set, so the time since the mark is a later reading minus markTime; onStateChanged does nothing.
 */
package com.cyralin.novel.data;

import android.os.SystemClock;

/**
 * 单调时间
 * SystemClock.elapsedRealtime()
 */
public class ElapsedTimer  {
    private static ElapsedTimer instance;

    public static ElapsedTimer getInstance() {
        if (instance == null) {
            instance = new ElapsedTimer();
        }

        return instance;
    }

    public static long markTime = 0;
    public static long markValue = 0;

    public static void setMarkValue(long value) {
        markValue = value;
        markTime = SystemClock.elapsedRealtime();
    }

    public synchronized void onStateChanged(int state) {
        // 暂不处理状态变化
    }
}
