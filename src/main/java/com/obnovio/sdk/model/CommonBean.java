package com.obnovio.sdk.model;

/**
 * Reply of /btk/canAsk: status 1 means the user may ask; otherwise msg says why not.
 */
public class CommonBean {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
