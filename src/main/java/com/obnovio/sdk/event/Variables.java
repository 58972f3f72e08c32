/*
 * Process-wide static store of measurement and display state: start and stop flags, a reminder
 * flag, a timestamp, progress, begin and end time strings, counts held as strings, four timer
 * digit strings and two lists. Any code can read or write it, either through the public fields or
 * through the static accessors. Each accessor only gets or sets the same field, so every caller
 * sees whatever value was written last.
 */
package com.obnovio.sdk.event;

import java.util.List;

public class Variables {

    /**
     * Both flags start false, and they are separate fields, so nothing here keeps is_start and
     * is_stop from being true together.
     */
    public static boolean is_start;
    public static boolean is_stop;

    public static boolean isShowRemind;
    public static long currentTimeMillis;
    /**
     * values and weeks are private and stay null until their setters run. The getters return the
     * stored list itself, so a change made through it changes the shared list.
     */
    private static List<Integer> values;
    private static List<String> weeks;
    public static String endTime;
    public static String beginTime;
    public static int progress;
    /**
     * clickcount and fetalMoveCount hold counts as String, so they default to null rather than to
     * "0".
     */
    public static String clickcount;
    public static String fetalMoveCount;
    // 测量周期 分钟 秒 回显数字
    public static String min0;
    public static String min1;
    public static String second0;
    public static String second1;

    public static boolean isIs_stop() {
        return is_stop;
    }

    public static void setIs_stop(boolean is_stop) {
        Variables.is_stop = is_stop;
    }

    public static boolean isShowRemind() {
        return isShowRemind;
    }

    public static void setIsShowRemind(boolean isShowRemind) {
        Variables.isShowRemind = isShowRemind;
    }

    public static long getCurrentTimeMillis() {
        return currentTimeMillis;
    }

    public static void setCurrentTimeMillis(long currentTimeMillis) {
        Variables.currentTimeMillis = currentTimeMillis;
    }

    public static List<Integer> getValues() {
        return values;
    }

    public static void setValues(List<Integer> values) {
        Variables.values = values;
    }

    public static List<String> getWeeks() {
        return weeks;
    }

    public static void setWeeks(List<String> weeks) {
        Variables.weeks = weeks;
    }

    public static String getEndTime() {
        return endTime;
    }

    public static void setEndTime(String endTime) {
        Variables.endTime = endTime;
    }

    public static String getBeginTime() {
        return beginTime;
    }

    public static void setBeginTime(String beginTime) {
        Variables.beginTime = beginTime;
    }

    public static int getProgress() {
        return progress;
    }

    public static void setProgress(int progress) {
        Variables.progress = progress;
    }

    /**
     * A method may share the name of the is_start field because Java keeps field names and method
     * names apart.
     */
    public static boolean is_start() {
        return is_start;
    }

    public static void setIs_start(boolean is_start) {
        Variables.is_start = is_start;
    }

    public static String getClickcount() {
        return clickcount;
    }

    public static void setClickcount(String clickcount) {
        Variables.clickcount = clickcount;
    }

    public static String getFetalMoveCount() {
        return fetalMoveCount;
    }

    public static void setFetalMoveCount(String fetalMoveCount) {
        Variables.fetalMoveCount = fetalMoveCount;
    }

    public static String getMin0() {
        return min0;
    }

    public static void setMin0(String min0) {
        Variables.min0 = min0;
    }

    public static String getMin1() {
        return min1;
    }

    public static void setMin1(String min1) {
        Variables.min1 = min1;
    }

    public static String getSecond0() {
        return second0;
    }

    public static void setSecond0(String second0) {
        Variables.second0 = second0;
    }

    public static String getSecond1() {
        return second1;
    }

    public static void setSecond1(String second1) {
        Variables.second1 = second1;
    }
}
