package com.obnovio.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Pregnancy date maths: the gestational age is counted back from the due date at 40 weeks.
 */
public class DateTimeTool {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Completed gestational days today for this due date; 0 for a null date.
     */
    private static int gestationalDays(Date dueDate) {
        if (dueDate == null) {
            return 0;
        }
        // whole calendar days left, counted between local dates
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        long left = (dueDate.getTime() + zone.getOffset(dueDate.getTime())) / DAY - (now + zone.getOffset(now)) / DAY;
        return (int) Math.max(0, 280 - left);
    }

    public static int getGestationalWeek(Date dueDate) {
        return gestationalDays(dueDate) / 7;
    }

    /**
     * e.g. "孕12周+3天".
     */
    public static String getGestationalWeekText(Date dueDate) {
        int days = gestationalDays(dueDate);
        return "孕" + days / 7 + "周+" + days % 7 + "天";
    }

    /**
     * A due date as stored ("yyyy年MM月dd日"); null if it does not parse.
     */
    public static Date toDate(String s) {
        return str2Date(s, "yyyy年MM月dd日");
    }

    /**
     * null if s does not parse.
     */
    public static Date str2Date(String s, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * ms as "mm:ss".
     */
    public static String millis2mms(long ms) {
        long s = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
