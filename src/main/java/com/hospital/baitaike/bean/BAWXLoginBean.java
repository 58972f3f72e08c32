package com.hospital.baitaike.bean;

/**
 * Reply of /btk/appLoginSms: status 1 means logged in, and data carries the user id.
 */
public class BAWXLoginBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long userId;

        public long getUserId() {
            return userId;
        }
    }
}
