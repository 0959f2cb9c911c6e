package com.liu.mframe.helps;

import android.content.Context;
import android.content.SharedPreferences;

import com.liu.mframe.MainApplication;

/**
 * Static get/put on the app's one preferences file. It needs no Context of its own: it uses the
 * application context, so it works once MainApplication.onCreate has run.
 */
public class PreferenceHelper {
    private static final String FILE_NAME = "mframe_preferences";

    private static SharedPreferences getPreferences() {
        return MainApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
