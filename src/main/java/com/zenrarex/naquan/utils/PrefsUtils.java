package com.zenrarex.naquan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. init must run first (NqApp does it in the main process);
 * every other method reads or writes that file. Writes use apply(), so they return at once.
 */
public class PrefsUtils {
    private static final String PREFS_NAME = "naquan_prefs";

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }
}
