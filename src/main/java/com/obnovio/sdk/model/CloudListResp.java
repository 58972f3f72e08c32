/*
 * Serializable response holding a msg, a status int and a list of DataBean records, each with ids,
 * time strings, mood and intention text, flags and counts. The list is stored as given, so it is
 * null until set and may also be empty. Serialization succeeds only if the actual List object is
 * itself serializable.
 */
package com.obnovio.sdk.model;

import java.io.Serializable;
import java.util.List;

public class CloudListResp implements Serializable {

    /**
     * Fixed so that instances serialized earlier stay readable. Changing it makes those streams
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = -615751348620704242L;
    private String msg;
    private int status;
    /**
     * Holds the list itself, not a copy, so changes made through getData show up here.
     */
    private List<DataBean> data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable because list elements are written out along with the response. Otherwise,
     * serialization would throw NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private static final long serialVersionUID = -7536456852125769365L;

        /**
         * jianceId is an int while hospitalid is a String, so the two ids are not interchangeable
         * types.
         */
        private int jianceId;
        private String jiancetime;
        private String jianceshichang;
        private String picUrl;
        private String mood;
        private String intentions;
        private int status;
        private String inside;
        /**
         * Exposed through isIsslected and setIsslected, and starts false for each new record.
         */
        private boolean isslected;
        private String hospitalid;
        /**
         * warning, outDate and showAi are ints that default to 0, and this class defines no values
         * for them.
         */
        private int warning;
        private int outDate;
        private String yunzhou;

        /**
         * Only getShowAi is declared for this field.
         */
        private int showAi;


        public int getShowAi() {
            return showAi;
        }

        public int getOutDate() {
            return outDate;
        }

        public void setOutDate(int outDate) {
            this.outDate = outDate;
        }

        public int getWarning() {
            return warning;
        }

        public void setWarning(int warning) {
            this.warning = warning;
        }

        public String getHospitalid() {
            return hospitalid;
        }

        public void setHospitalid(String hospitalid) {
            this.hospitalid = hospitalid;
        }

        public boolean isIsslected() {
            return isslected;
        }

        public void setIsslected(boolean isslected) {
            this.isslected = isslected;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getInside() {
            return inside;
        }

        public void setInside(String inside) {
            this.inside = inside;
        }

        public String getIntentions() {
            return intentions;
        }

        public void setIntentions(String intentions) {
            this.intentions = intentions;
        }

        public String getMood() {
            return mood;
        }

        public void setMood(String mood) {
            this.mood = mood;
        }

        public int getJianceId() {
            return jianceId;
        }

        public void setJianceId(int jianceId) {
            this.jianceId = jianceId;
        }

        public String getJianceshichang() {
            return jianceshichang;
        }

        public void setJianceshichang(String jianceshichang) {
            this.jianceshichang = jianceshichang;
        }

        public String getJiancetime() {
            return jiancetime;
        }

        public void setJiancetime(String jiancetime) {
            this.jiancetime = jiancetime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getYunzhou() {
            return yunzhou;
        }

        public void setYunzhou(String yunzhou) {
            this.yunzhou = yunzhou;
        }
    }
}
