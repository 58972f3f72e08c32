package com.obnovio.sdk.model;

/**
 * Reply of the gettime URL: times is the server time in seconds.
 */
public class UploadTimeBean {

    private int status;
    private String times;

    public int getStatus() {
        return status;
    }

    public String getTimes() {
        return times;
    }
}
