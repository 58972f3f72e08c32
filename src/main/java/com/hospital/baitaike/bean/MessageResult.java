package com.hospital.baitaike.bean;

/**
 * One bean for two reply shapes: the forgot-password SMS replies {state, message} and REGISTER
 * replies {status, msg}. The fields of the shape not sent stay 0 / null.
 */
public class MessageResult {

    private int state;
    private String message;
    private int status;
    private String msg;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
