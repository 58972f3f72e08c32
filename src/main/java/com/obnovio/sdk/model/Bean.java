package com.obnovio.sdk.model;

/**
 * Minimal {status, msg} reply, here of account_cancellation.
 */
public class Bean {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
