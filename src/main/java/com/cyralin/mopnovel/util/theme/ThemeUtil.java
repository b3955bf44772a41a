/*
 * Reports whether the current configuration is in night mode by masking the night bits out of
 * uiMode.
 */
package com.cyralin.mopnovel.util.theme;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The system's theme, so that a notification's own layout matches the bar it shows in.
 */
public class ThemeUtil {

    public static boolean isDarkTheme(Context context) {
        // Any other night value, undefined included, counts as light.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
