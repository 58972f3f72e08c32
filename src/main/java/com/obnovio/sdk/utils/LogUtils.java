/*
 * Writes error and info lines to logcat; the one-argument forms share the tag below, while e(tag,
 * msg) takes the caller's.
 */
package com.obnovio.sdk.utils;

import android.util.Log;

/**
 * android.util.Log wrappers with a default tag.
 */
public class LogUtils {
    private static final String TAG = "obnovio";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
