package com.obnovio.sdk.model;

/**
 * Minimal {status, msg} reply, here of account_cancellation. Only msg is read.
 */
public class Bean {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
