/*
 * Reads and writes single settings in the private preferences file novellibrary_store, which is
 * opened afresh from the given Context on each call. getString, putString, getInt and putInt all
 * pass through put and get.
 */
package com.cyralin.novellibrary.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value settings in one SharedPreferences file. put keeps the value's own type, and get
 * returns the stored value, or the default when the key is absent.
 */
public class KeyValueStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("novellibrary_store", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Double and any other type are stored as their toString text; a null value goes to
            // putString, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after this sees the new value.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        Object value = prefs(context).getAll().get(key);
        // A Double was saved as text, so a Double default turns it back: put 2.5, then get with
        // 0.0, gives 2.5.
        if (value instanceof String && defaultValue instanceof Double) {
            return (T) Double.valueOf((String) value);
        }
        return value != null ? (T) value : defaultValue;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }
}
