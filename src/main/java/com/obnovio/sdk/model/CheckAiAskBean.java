/*
 * Gson-style bean for the check of whether a hospital offers AI consultation. The mode is nested
 * under data, so a reply without data leaves getData null.
 */
package com.obnovio.sdk.model;

/**
 * Reply of /btk/isOpenAiHospital: data.state is the hospital's AI-consultation mode (0 = none).
 */
public class CheckAiAskBean {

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
        /**
         * A missing state key stays 0, which reads as the none mode.
         */
        private int state;

        public int getState() {
            return state;
        }
    }
}
