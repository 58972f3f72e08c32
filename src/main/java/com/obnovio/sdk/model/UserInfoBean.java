package com.obnovio.sdk.model;

/**
 * Reply of /btk/getUserinfo. status and data are read as public fields, status and msg also
 * through getters.
 */
public class UserInfoBean {

    public int status;
    private String msg;
    public DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean {
        public BindMobileBean.UserModelBean userInfo;
    }
}
