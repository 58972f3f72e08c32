/*
 * Small static helpers: clipboard copy with a toast, a mobile number format check, and conversions
 * between sp or dp and pixels using the screen's display metrics.
 */
package com.obnovio.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.List;

public class CommonUtil {

    public static void copyText(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtil.show(context, "已复制");
    }

    /**
     * 11 digits: 1, then 3 to 9, then 9 more digits.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static int sp2px(Context context, int sp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15 sp at scaled density
        // 1.5 gives 22.5 + 0.5, so 23.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        // No rounding here; the result stays fractional.
        return px / getScreenDensity(context);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
