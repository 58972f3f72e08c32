package com.obnovio.sdk.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A fresh random id per saved record: saveUUID makes and stores one, getUUID reads it back.
 */
public class SPUUIDUtils {
    private static final String KEY = "record_uuid";

    public static void saveUUID(Context context) {
        SPUtils.putString(context, KEY, UUID.randomUUID().toString());
    }

    public static String getUUID(Context context) {
        return SPUtils.getString(context, KEY, "");
    }
}
