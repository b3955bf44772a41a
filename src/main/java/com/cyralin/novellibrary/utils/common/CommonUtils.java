package com.cyralin.novellibrary.utils.common;

import android.content.Context;

import com.cyralin.novellibrary.base.AppContextHolder;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Text, number, collection and resource helpers. Numbers that do not parse read as 0.
 */
public class CommonUtils {

    /**
     * The whole text must be 1 followed by ten more digits: eleven characters, with no spaces or
     * plus sign.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Used with find, so one character in this range anywhere is enough: "abc中" matches.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isTextEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isEmptyList(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isListEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static String getString(int resId) {
        return getString(AppContextHolder.getContext(), resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(int resId) {
        return AppContextHolder.getContext().getResources().getColor(resId);
    }

    public static double toDouble(String text) {
        try {
            // A null text throws on trim and is caught as well, so null gives 0, just as "abc"
            // does.
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(String text) {
        return (float) toDouble(text);
    }

    /**
     * Reads "12" and "12.5" alike (as 12).
     */
    public static int parseInt(String text) {
        // The cast truncates toward zero and clamps: "-2.7" gives -2, and "3e9" gives
        // Integer.MAX_VALUE.
        return (int) toDouble(text);
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static int parseNumber(String text) {
        return parseInt(text);
    }

    public static long parseLong(String text) {
        try {
            // No fraction is allowed here: "12.5" gives 0, unlike parseInt.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean toBoolean(String text) {
        // True for "1" or for "true" in any case; "yes", "0" and null are false.
        return "1".equals(text) || Boolean.parseBoolean(text);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String asString(int value) {
        return intToString(value);
    }

    /**
     * Subscribe choices are keyed by their product id as text.
     */
    public static String getProductKey(int productId) {
        return intToString(productId);
    }

    /**
     * Drops a zero fraction: 9.0 gives "9", 8.5 gives "8.5".
     */
    public static String floatToString(float value) {
        // The values are equal only when the float has no fraction and fits in an int; a larger
        // value such as 3e9 keeps the float form "3.0E9".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    public static String formatScore(float score) {
        return floatToString(score);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * Chapter text as it is cached and paged; null becomes empty.
     */
    public static String encode(String content) {
        return content == null ? "" : content;
    }
}
