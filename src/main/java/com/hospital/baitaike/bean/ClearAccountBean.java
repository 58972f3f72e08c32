package com.hospital.baitaike.bean;

/**
 * Reply of account_cancellation_judge: data holds the time/sign pair that the final
 * account_cancellation call sends back.
 */
public class ClearAccountBean {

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
        private String time;
        private String sign;

        public String getTime() {
            return time;
        }

        public String getSign() {
            return sign;
        }
    }
}
