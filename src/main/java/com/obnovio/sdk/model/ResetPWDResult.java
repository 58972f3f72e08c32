package com.obnovio.sdk.model;

/**
 * Reply of /btk/repass: state 1 means the password was reset; message says why not otherwise.
 */
public class ResetPWDResult {

    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
