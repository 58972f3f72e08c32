package com.obnovio.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast wrappers. They use the application context, so a stale activity context still works.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
