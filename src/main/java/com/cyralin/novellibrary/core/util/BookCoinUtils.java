/*
 * Coin texts parse through CommonUtils.parseInt, so "12.5" reads as 12 and unparsable text as 0;
 * colours resolve against the application from AppContextHolder.
 */
package com.cyralin.novellibrary.core.util;

import com.cyralin.novellibrary.utils.common.CommonUtils;

/**
 * Book-coin amounts as the pay views show and compare them.
 */
public class BookCoinUtils {

    /**
     * Amounts are shown bare, followed by "书币".
     */
    public static String getCoinPrefix() {
        return "";
    }

    public static int parseCoin(String amount) {
        return CommonUtils.parseInt(amount);
    }

    public static int getColor(int resId) {
        return CommonUtils.getColor(resId);
    }
}
