/*
 * A key/value store on the private "sdk_config" file, where callers choose both keys and defaults.
 * SPUUIDUtils keeps its record id here under "record_uuid".
 */
package com.obnovio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Generic SharedPreferences get/put on one file.
 */
public class SPUtils {
    private static final String FILE = "sdk_config";

    private static SharedPreferences sp(Context context) {
        // Android caches the instance per file name, so each call reuses the same in-memory map.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply() makes the value readable at once and writes it to disk in the background.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        // Reading a key that was stored with another type, such as a string, throws
        // ClassCastException.
        return sp(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
