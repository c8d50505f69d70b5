package com.belnodex.smartnet.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String settings kept in the app's default shared preferences. Both methods are static, so the
 * callers that reach them through an unset PrefUtils field work as well.
 */
public class PrefUtils {

    public static void saveToPrefs(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk in the background. A read in this process sees the new value at
        // once.
        prefs.edit().putString(key, value).apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This throws ClassCastException if the key holds a non-string value.
        return prefs.getString(key, defaultValue);
    }
}
