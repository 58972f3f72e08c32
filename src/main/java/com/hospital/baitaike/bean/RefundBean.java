package com.hospital.baitaike.bean;

/**
 * Reply of /btk/serviceSettle: status 1 means the refund request was accepted.
 */
public class RefundBean {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
