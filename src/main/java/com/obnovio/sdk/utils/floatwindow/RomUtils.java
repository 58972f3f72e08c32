/*
 * Reports whether the device manufacturer name contains "huawei", ignoring case.
 */
package com.obnovio.sdk.utils.floatwindow;

import android.os.Build;

public class RomUtils {

    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("huawei");
    }
}
