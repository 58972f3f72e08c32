package com.hospital.baitaike.bean;

/**
 * Reply of app_user_is_cancellation: status 1 means the account has been cancelled.
 */
public class CancelBean {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
