/*
 * Holds one int code, which only the constructor sets.
 */
package com.obnovio.sdk.event;

public class WebPayStatus {
    private int code;

    public WebPayStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
