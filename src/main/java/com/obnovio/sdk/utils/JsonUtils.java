package com.obnovio.sdk.utils;

import com.google.gson.Gson;

import java.util.ArrayList;

import cn.cwkj.bluetooth.data.ByteEntity;

/**
 * Decodes a cloud record's curve strings, as JianhuDataUtils writes them, into one ByteEntity per
 * 500 ms sample. data: "[[fhr1, taidong, taidong_auto], ...]"; tocodata: "[toco, ...]".
 */
public class JsonUtils {

    public static ArrayList<ByteEntity> generateByteEntityList(String data, String tocodata) {
        ArrayList<ByteEntity> list = generateByteEntityList(data);
        int[] toco = new Gson().fromJson(tocodata, int[].class);
        for (int i = 0; i < list.size() && i < toco.length; i++) {
            list.get(i).setToco(toco[i]);
        }
        return list;
    }

    /**
     * Without toco data; toco stays 0.
     */
    public static ArrayList<ByteEntity> generateByteEntityList(String data) {
        ArrayList<ByteEntity> list = new ArrayList<>();
        for (int[] sample : new Gson().fromJson(data, int[][].class)) {
            ByteEntity entity = new ByteEntity();
            entity.setFhr1(sample[0]);
            entity.setTaidong(sample[1]);
            entity.setTaidong_auto(sample[2]);
            list.add(entity);
        }
        return list;
    }
}
