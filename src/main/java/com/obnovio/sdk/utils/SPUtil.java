/*
 * Keeps per-user values in the private "sdk_user" preferences file, apart from SPUtils'
 * "sdk_config". Strings go through the put helper, and booleans are written directly. The current
 * user is stored as Gson JSON and rebuilt on each read. getYuChanQi reads two keys: a due date
 * saved on its own, and, when that is empty, the due date inside the stored user.
 */
package com.obnovio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obnovio.sdk.model.BindMobileBean;

/**
 * The SDK's user/session store: user id, login flag, last phone number, due date, avatar, name,
 * the in-hospital monitoring flag and the current user's info (as JSON).
 */
public class SPUtil {
    /**
     * Each constant below is a key in this file; changing one orphans values that are already
     * stored.
     */
    private static final String FILE = "sdk_user";
    private static final String USER_ID = "user_id";
    private static final String IS_LOGIN = "is_login";
    private static final String USER_INFO = "user_info";
    private static final String REMEMBER_NUMBER = "remember_number";
    private static final String MONITOR_LOCATION = "monitor_location";
    private static final String YUCHANQI = "yuchanqi";
    private static final String USER_IMG = "user_img";
    private static final String USER_NAME = "user_name";

    /**
     * Looked up on every call. Android caches the instance per file name, so repeated calls share
     * one in-memory map.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after this sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getUserId(Context context) {
        // Returns "" when no user id has been saved.
        return sp(context).getString(USER_ID, "");
    }

    public static void saveUserId(Context context, String userId) {
        put(context, USER_ID, userId);
    }

    public static boolean isLogin(Context context) {
        // Returns false until setLogin(true) has been called.
        return sp(context).getBoolean(IS_LOGIN, false);
    }

    public static void setLogin(Context context, boolean login) {
        sp(context).edit().putBoolean(IS_LOGIN, login).apply();
    }

    /**
     * A new object on each call; null when nothing is stored.
     */
    public static BindMobileBean.UserModelBean getCurrentUserInfo(Context context) {
        String json = sp(context).getString(USER_INFO, "");
        // Empty covers both "never saved" and "cleared", because setCurrentUserInfo(null) writes
        // "".
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, BindMobileBean.UserModelBean.class);
    }

    /**
     * null clears the stored user.
     */
    public static void setCurrentUserInfo(Context context, BindMobileBean.UserModelBean user) {
        // Clearing stores "" rather than removing the key, which getCurrentUserInfo treats as no
        // user.
        put(context, USER_INFO, user == null ? "" : new Gson().toJson(user));
    }

    public static void saveRememberNumber(Context context, String number) {
        put(context, REMEMBER_NUMBER, number);
    }

    public static String getRememberNumber(Context context) {
        // Returns "" when no number is remembered.
        return sp(context).getString(REMEMBER_NUMBER, "");
    }

    /**
     * true while monitoring in hospital.
     */
    public static boolean getMonitorLocation(Context context) {
        // Defaults to false until ConnectBleActivity writes it.
        return sp(context).getBoolean(MONITOR_LOCATION, false);
    }

    /**
     * Written by ConnectBleActivity when it connects the doppler.
     */
    public static void setMonitorLocation(Context context, boolean inHospital) {
        sp(context).edit().putBoolean(MONITOR_LOCATION, inHospital).apply();
    }

    /**
     * The due date ("yyyy年MM月dd日"). Only MonitorRecordActivity saves it; otherwise it is the
     * current user's.
     */
    public static String getYuChanQi(Context context) {
        // A saved value wins. For example, with nothing saved but a stored user, the user's due
        // date is returned; with neither, the result is "".
        String yuchanqi = sp(context).getString(YUCHANQI, "");
        BindMobileBean.UserModelBean user = getCurrentUserInfo(context);
        if (TextUtils.isEmpty(yuchanqi) && user != null) {
            yuchanqi = user.getYuchanqi();
        }
        return yuchanqi;
    }

    public static void saveYuChanQi(Context context, String yuchanqi) {
        put(context, YUCHANQI, yuchanqi);
    }

    public static void saveUserImg(Context context, String img) {
        put(context, USER_IMG, img);
    }

    public static void saveUserName(Context context, String name) {
        put(context, USER_NAME, name);
    }

    public static String getUserName(Context context) {
        return sp(context).getString(USER_NAME, "");
    }
}
