/*
 * Bean for the consultation-fee check. The outcome sits in data.payStatus, with desc as its text,
 * while status describes the call itself.
 */
package com.obnovio.sdk.model;

/**
 * Reply of /service/adviceCost: data.payStatus 1 = paid, 2 = unpaid, with a description.
 */
public class CheckPayResp {

    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Unset, this stays 0, which is neither the paid nor the unpaid value.
         */
        private int payStatus;
        private String desc;

        public int getPayStatus() {
            return payStatus;
        }

        public String getDesc() {
            return desc;
        }
    }
}
