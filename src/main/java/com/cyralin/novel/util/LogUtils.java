/*
 * Gates Android log output on AppConfig.isDebug and a numeric level threshold. Every method except
 * logErrorWithTag logs under the tag "LogUtils".
 */
package com.cyralin.novel.util;

import android.util.Log;

import com.cyralin.novel.config.AppConfig;

/**
 * 日志输出工具类
 */
public class LogUtils {
    private static String TAG = LogUtils.class.getSimpleName();
    /**
     * WARN is 5 in android.util.Log, so all four level checks pass by default. Output still
     * depends on AppConfig.isDebug.
     */
    private static int logLevel = Log.WARN;
    private static final Object lock = new Object();
    private static long lastLogTime = 0L;

    // 是否开启输出日志的功能
    public static boolean isDebugEnabled() {
        return AppConfig.isDebug;
    }

    public static void logDebug(String message) {
        // Each method compares logLevel with its own literal threshold, from 2 to 5, so lowering
        // logLevel silences logError first. At Log.INFO (4), debug, info and warn still print but
        // error does not.
        if ((logLevel >= 2) && isDebugEnabled()) {
            Log.d(TAG, message);
        }
    }

    public static void logInfo(String message) {
        if ((logLevel >= 3) && isDebugEnabled()) {
            Log.i(TAG, message);
        }
    }

    public static void logWarn(String message) {
        if ((logLevel >= 4) && isDebugEnabled()) {
            Log.w(TAG, message);
        }
    }

    public static void logError(String message) {
        if ((logLevel >= 5) && isDebugEnabled()) {
            Log.e(TAG, message);
        }
    }

    public static void logErrorWithTag(String tag, String message) {
        // Ignores logLevel; only the debug flag controls this method.
        if (isDebugEnabled()) {
            Log.e(tag, message);
        }
    }
}
