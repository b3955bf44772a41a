/*
 * Shows or hides the soft keyboard through one InputMethodManager taken from the application
 * context when the class loads.
 */
package com.cyralin.novel.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyralin.novellibrary.base.AppContextHolder;

public class KeyboardUtils {

    private static final InputMethodManager inputMethodManager =
            (InputMethodManager) (AppContextHolder.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE));

    /**
     * 切换软键盘显示状态 showSoftInput
     */
    public static void showSoftInput() {
        // This toggles, so calling it while the keyboard is already up can hide it instead.
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(View view) {
        // A null view is ignored, and the view's window token picks which window's keyboard is
        // closed.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
