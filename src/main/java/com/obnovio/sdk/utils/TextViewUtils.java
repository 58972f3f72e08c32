package com.obnovio.sdk.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtils {

    /**
     * The text with each run of digits (e.g. a phone number) in color.
     */
    public static CharSequence setNumColor(String text, int color) {
        SpannableString s = new SpannableString(text);
        Matcher m = Pattern.compile("\\d+").matcher(text);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * "无" for a null or empty value.
     */
    public static String getValue(String value) {
        return value == null || value.isEmpty() ? "无" : value;
    }
}
