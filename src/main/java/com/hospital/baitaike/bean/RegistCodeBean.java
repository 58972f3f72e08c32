package com.hospital.baitaike.bean;

/**
 * Reply of sending or checking an SMS code: status 1 means ok.
 */
public class RegistCodeBean {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
