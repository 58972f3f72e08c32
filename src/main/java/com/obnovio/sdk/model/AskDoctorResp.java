package com.obnovio.sdk.model;

/**
 * Reply of the old /user/askdoctor endpoint: data is a message text.
 */
public class AskDoctorResp {

    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
