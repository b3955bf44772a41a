/*
 * Formats the current time with a pattern chosen by the caller, and turns word counts into short
 * strings with a unit suffix.
 */
package com.cyralin.novel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

    /**
     * One formatter is reused across calls; each call re-applies its pattern before formatting.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat();

    public static String formatNow(String pattern) {
        // A null, empty or whitespace-only pattern falls back to date-time with milliseconds.
        if (pattern != null && !pattern.trim().equals("")) {
            formatter.applyPattern(pattern);
        } else {
            formatter.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");
        }
        return formatter.format(new Date());
    }

    public static String formatWordCount(int wordCount) {
        // Rounds half up within the chosen unit: 15500 gives 2 ten-thousands, 1500 gives 2
        // thousands, and 999 stays as is.
        if (wordCount / 10000 > 0) {
            return (int) (wordCount / 10000.0f + 0.5) + "万字";
        } else if (wordCount / 1000 > 0) {
            return (int) (wordCount / 1000.0f + 0.5) + "千字";
        } else {
            return wordCount + "字";
        }
    }
}
