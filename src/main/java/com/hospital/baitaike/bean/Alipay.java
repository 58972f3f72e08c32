package com.hospital.baitaike.bean;

/**
 * Reply of /btk/payService with payType 6: data.alibaba is the signed order string for PayTask.
 */
public class Alipay {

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
        private String alibaba;

        public String getAlibaba() {
            return alibaba;
        }
    }
}
