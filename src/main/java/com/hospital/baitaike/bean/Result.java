package com.hospital.baitaike.bean;

/**
 * Common envelope of the /btk login replies: state 1 means success. Subclasses add the other
 * fields, so no field here may share a JSON name with theirs (Gson rejects duplicates).
 */
public class Result {

    private int state;

    public int getState() {
        return state;
    }
}
