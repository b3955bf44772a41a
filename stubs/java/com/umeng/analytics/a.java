package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's config class under the name the app calls it by: a(Context)
 * gives the app key, which this stand-in does not have (empty).
 */
public class a {

    public static String a(Context context) {
        return "";
    }
}
