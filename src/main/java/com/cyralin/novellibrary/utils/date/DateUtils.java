/*
 * Works in the device's default time zone and locale. isToday compares the calendar year and the
 * day of the year, and each formatter uses one fixed pattern. formatTimeAgo takes an elapsed time,
 * not a timestamp.
 */
package com.cyralin.novellibrary.utils.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts and day checks. A new SimpleDateFormat per call, since callers run on several threads.
 */
public class DateUtils {

    public static boolean isToday(long timeMillis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        // Both fields are compared, so the same day of the year in another year does not count as
        // today.
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
    }

    public static String formatDate(long timeMillis) {
        return formatTime(timeMillis);
    }

    /**
     * A duration as "刚刚", "N分钟前", "N小时前" or "N天前".
     */
    public static String formatTimeAgo(long durationMillis) {
        // Integer division floors each step: 59 999 ms gives "刚刚", 90 minutes "1小时前" and 1500
        // minutes "1天前"; a negative duration also gives "刚刚".
        long minutes = durationMillis / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }
}
