/*
 * Every method has an empty body, so nothing is recorded or sent, unlike the Bugtags SDK.
 */
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Stand-in for the Bugtags SDK (crash and feedback reporting), which no registry serves: it
 * reports nothing.
 */
public class Bugtags {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void sendException(Throwable throwable) {
    }
}
