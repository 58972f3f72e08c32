/*
 * Provides form-input checks that return true when input fails and show the given message as a
 * toast. Also provides two regex validators for mobile numbers and passwords that return a plain
 * boolean without any toast.
 */
package com.hospital.baitaike.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.obnovio.sdk.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    /**
     * 是否是空
     */
    public static boolean isEmpty(Context context, EditText et, String string) {
        String s = et.getText().toString();
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(context, string);
            return true;
        }
        return false;
    }

    public static boolean isCode(Context context, EditText et, String s1, String s2) {
        String s = et.getText().toString();
        // Emptiness is tested on the raw text but length after removing spaces, so "   " passes
        // here and then fails the length check with s2.
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(context, s1);
            return true;
        } else {
            if (et.getText().toString().replace(" ", "").length() < 6) {
                ToastUtil.show(context, s2);
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是空
     */
    public static boolean isEmpty(Context context, String s, String str) {
        if (TextUtils.isEmpty(s)) {
            ToastUtil.show(context, str);
            return true;
        }
        return false;
    }

    /**
     * 匹配手机号码是否有效
     */
    public static boolean isMobileNO(String mobileNumbers) {
        // Needs a non-null argument, since this runs outside the try. Spaces are removed first, so
        // "138 0013 8000" becomes "13800138000", which matches: 1, a digit 3 to 9, then nine more
        // digits, 11 in all.
        mobileNumbers = mobileNumbers.replace(" ", "");
        /**
         * 判断手机号码是否是11位
         */
        boolean isMatch = false;
        try {
            Pattern p = Pattern
                    .compile("^((1[3-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
            Matcher m = p.matcher(mobileNumbers);
            isMatch = m.matches();
        } catch (Exception e) {
            isMatch = false;
        }
        return isMatch;
    }

    /**
     * 判断是否是合法密码
     */
    public static boolean isPsw(String phone) {
        // Lookaheads require an uppercase letter, a lowercase letter and a digit, and only letters
        // and digits of length 6 to 20 are accepted, so "Abc123" passes and "abc123" fails.
        Pattern p = Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])[0-9A-Za-z]{6,20}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

}
