/*
 * Holds the two bridge names as constants and the callback a host uses to deliver results that
 * arrive later.
 */
package com.cyralin.novel.http;

/**
 * The names under which the web screens hand their JS bridges to the page, and the host's side
 * of AndroidJsNative: results that reach the page later, through its waiting callback.
 */
public class JsBridge {
    /** window.mopnovel: WebJsBridge's methods (openBookDetail, payFinish, doTask, ...). */
    public static final String WEB_BRIDGE = "mopnovel";
    /** window._dsbridge.call(method, params): AndroidJsNative, in the DSBridge manner. */
    public static final String NATIVE_BRIDGE = "_dsbridge";

    /**
     * The method argument identifies which call the value answers, so one callback can serve
     * several pending calls.
     */
    public interface ResultCallback {
        void onResult(String method, Object value);
    }
}
