package com.obnovio.sdk.utils;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request helpers: URL and form building, the Auth/Partner headers and the PHP-host signatures.
 * Every signature is the lowercase SHA-1 hex of "k1=v1&k2=v2..." with raw (not URL-encoded) values.
 */
public class WTXUtils {
    private static long lastClickTime;

    /**
     * url?k1=v1&k2=v2 in insertion order, values URL-encoded; just url for an empty map.
     */
    public static String jointUrl(LinkedHashMap<String, String> map, String url) {
        if (map == null || map.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append('?');
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.charAt(sb.length() - 1) != '?') {
                    sb.append('&');
                }
                String v = e.getValue() == null ? "" : e.getValue();
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The Auth header: SHA-1 of partner + "&" + the query ("" for a null or empty map).
     */
    public static String getWTXAuthBdk(LinkedHashMap<String, String> map, Context context) {
        return sha1(getWTXPartner(context) + "&" + query(map));
    }

    /**
     * The Partner header: the app's package name.
     */
    public static String getWTXPartner(Context context) {
        return context.getPackageName();
    }

    public static List<NameValuePair> mapToList(LinkedHashMap<String, String> map) {
        List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return list;
    }

    /**
     * sign over the entries in the map when called, in insertion order.
     */
    public static String getSignUpPhp(LinkedHashMap<String, String> map) {
        return sha1(query(map));
    }

    /**
     * sign over the entries in the map when called, sorted by key.
     */
    public static String getSignUpPhpNew(LinkedHashMap<String, String> map) {
        return sha1(query(new TreeMap<>(map)));
    }

    /**
     * true when called again within 500 ms of the previous call.
     */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDouble = now - lastClickTime < 500;
        lastClickTime = now;
        return isDouble;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Whether the record's device recorded toco: every run from a connected doppler (one with an
     * SN) does.
     */
    public static boolean isToco(String sn) {
        return !TextUtils.isEmpty(sn);
    }

    /**
     * The chart length in whole minutes for a duration in ms: at least 20, else rounded up.
     */
    public static int monitorType(int durationMs) {
        return Math.max(20, (durationMs + 59999) / 60000);
    }

    private static String query(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    private static String sha1(String s) {
        try {
            return new SHA1().getDigestOfString(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
