package com.obnovio.sdk.utils;

import com.google.gson.Gson;
import com.obnovio.sdk.db.TutelagePackageData;

import java.util.List;

/**
 * Encodes a monitoring run's sample lists (one entry per 500 ms, all the same length) for upload.
 * all: a JSON array with one [fhr1, taidong, taidong_auto] triple per sample, e.g.
 * "[[140,0,0],[142,1,0]]". toco: a JSON array of the toco values, e.g. "[12,15]".
 * JsonUtils decodes these strings when the server sends them back.
 */
public class JianhuDataUtils {

    public static String all(TutelagePackageData data) {
        List<Integer> fhr1 = data.getFhr1();
        int[][] samples = new int[fhr1.size()][];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = new int[]{fhr1.get(i), data.getTaidong().get(i), data.getTaidong_auto().get(i)};
        }
        return new Gson().toJson(samples);
    }

    public static String toco(TutelagePackageData data) {
        return new Gson().toJson(data.getToco());
    }
}
