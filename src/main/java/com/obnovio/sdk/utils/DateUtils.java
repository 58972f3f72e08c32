/*
 * Formats epoch milliseconds in the default time zone, using a new SimpleDateFormat on each call.
 */
package com.obnovio.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * ms as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentLongToTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
