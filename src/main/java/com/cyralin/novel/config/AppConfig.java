/*
 * Holds one mutable static flag, false until setDebug is called; readers see whatever value was
 * last set.
 */
package com.cyralin.novel.config;

/**
 * The app's one debug switch, set once at start (ReaderApplication): in debug, logs are written,
 * HTTP bodies logged, page analytics skipped and the test share page opened.
 */
public class AppConfig {

    public static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }
}
