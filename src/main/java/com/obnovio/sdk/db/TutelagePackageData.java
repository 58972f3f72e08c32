package com.obnovio.sdk.db;

import java.util.List;

/**
 * The four parallel sample lists of one run, stored as JSON in Record.recordData; the field names
 * are the JSON keys.
 */
public class TutelagePackageData {
    private List<Integer> fhr1;
    private List<Integer> taidong_auto;
    private List<Integer> toco;
    private List<Integer> taidong;

    public List<Integer> getFhr1() {
        return fhr1;
    }

    public void setFhr1(List<Integer> fhr1) {
        this.fhr1 = fhr1;
    }

    public List<Integer> getTaidong_auto() {
        return taidong_auto;
    }

    public void setTaidong_auto(List<Integer> taidong_auto) {
        this.taidong_auto = taidong_auto;
    }

    public List<Integer> getToco() {
        return toco;
    }

    public void setToco(List<Integer> toco) {
        this.toco = toco;
    }

    public List<Integer> getTaidong() {
        return taidong;
    }

    public void setTaidong(List<Integer> taidong) {
        this.taidong = taidong;
    }
}
