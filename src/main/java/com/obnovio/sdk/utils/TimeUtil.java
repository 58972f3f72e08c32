package com.obnovio.sdk.utils;

public class TimeUtil {

    /**
     * The current time in ms.
     */
    public static long getCurrentMmTime() {
        return System.currentTimeMillis();
    }
}
