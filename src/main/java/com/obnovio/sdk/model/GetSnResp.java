/*
 * Serializable response with a status, a msg and a nested DataBean holding fuweiType, sn and
 * inside. Both classes override toString, and the outer one embeds the nested text, e.g.
 * GetSnResp{status=0, msg='ok', data=DataBean{fuweiType=1, sn='A1', inside='x'}}.
 */
package com.obnovio.sdk.model;

import java.io.Serializable;

public class GetSnResp implements Serializable {

    private static final long serialVersionUID = 5392413397726415791L;
    private int status;
    private String msg;
    private DataBean data;

    @Override
    public String toString() {
        // String concatenation prints a null data as data=null instead of throwing.
        return "GetSnResp{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Must stay Serializable because the outer data field is serialized with the response.
     */
    public static class DataBean implements Serializable {
        /**
         * Fixed UID. Changing it makes DataBean streams serialized earlier unreadable.
         */
        private static final long serialVersionUID = 5556882121889292621L;
        @Override
        public String toString() {
            return "DataBean{" +
                    "fuweiType=" + fuweiType +
                    ", sn='" + sn + '\'' +
                    ", inside='" + inside + '\'' +
                    '}';
        }

        private int fuweiType;
        private String sn;
        private String inside;

        public String getInside() {
            return inside;
        }

        public void setInside(String inside) {
            this.inside = inside;
        }

        public int getFuweiType() {
            return fuweiType;
        }

        public void setFuweiType(int fuweiType) {
            this.fuweiType = fuweiType;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }
    }
}
