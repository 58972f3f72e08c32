package com.obnovio.sdk.model;

/**
 * Reply of /btk/deljiance: state 1 means the record was deleted.
 */
public class CommonsBean {

    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
