package com.obnovio.sdk.net.model;

/**
 * The generic {status, msg} envelope, parsed first to test status == 1 before a reply is parsed
 * into its full bean.
 */
public class TestModel {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
