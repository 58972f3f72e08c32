/*
 * Gson maps the payType 5 reply of the pay service onto this bean by field name. The nested
 * DataBean carries the parameters that the WeChat app-pay request is built from. Only getters
 * exist, so instances are filled solely by deserialization.
 */
package com.hospital.baitaike.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /btk/payService with payType 5: data holds WeChat's app-pay parameters.
 */
public class WeichatPayInfoBean {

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

    /**
     * Field names must equal the JSON keys exactly, since nothing but packageField has an explicit
     * name mapping. A key the server renames leaves its field null.
     */
    public static class DataBean {
        private String appId;
        private String partnerId;
        private String prePayId;
        private String noncestr;
        /**
         * timestamp is kept as text, so it is passed on exactly as the server sent it.
         */
        private String timestamp;
        /** The JSON key is "package", a Java keyword. */
        @SerializedName("package")
        private String packageField;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrePayId() {
            return prePayId;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageField() {
            return packageField;
        }

        public String getSign() {
            return sign;
        }
    }
}
