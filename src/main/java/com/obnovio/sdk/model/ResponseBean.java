package com.obnovio.sdk.model;

/**
 * Reply of /btk/advice/uploadAdviceData: on status 1, data is the new cloud jianceId.
 */
public class ResponseBean {

    public int status;
    public String data;
    public String msg;
}
