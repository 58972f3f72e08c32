/*
 * Serializable response holding a status int, a msg string and a nested DataBean with one record's
 * details: mostly strings, plus an int status and a boolean toco flag. Both levels carry fixed
 * serialVersionUID values, so serialized instances stay readable as long as the fields stay
 * compatible. Nothing here validates or converts the strings.
 */
package com.obnovio.sdk.model;

import java.io.Serializable;

public class CloudDetailsResp implements Serializable {

    /**
     * Changing this value makes CloudDetailsResp streams serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 3697947600472118837L;
    private int status;
    private String msg;
    private DataBean data;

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
     * Must stay Serializable because the outer data field is not transient. Otherwise, serializing
     * the response would throw NotSerializableException.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 3270484691252712416L;

        private String hospitalid;
        private String intentions;
        private String mood;
        private String jianceshichang;
        /**
         * This data String is a separate field from the outer data field. tocodata, taiyin and the
         * other strings are likewise text that this class neither parses nor checks.
         */
        private String data;
        private String tocodata;
        private String taiyin;
        /**
         * The accessors isIsContainToco and setIsContainToco expose this field under the bean
         * property name isContainToco, which is taken from the method names. It defaults to false.
         */
        private boolean isContainToco;
        /**
         * This status belongs to the record and is separate from the outer response status. Both
         * default to 0.
         */
        private int status;
        private String inside;
        private String linkManMobile;
        private String workTime;

        public String getHospitalid() {
            return hospitalid;
        }

        public void setHospitalid(String hospitalid) {
            this.hospitalid = hospitalid;
        }

        public String getInside() {
            return inside;
        }

        public void setInside(String inside) {
            this.inside = inside;
        }

        public String getLinkManMobile() {
            return linkManMobile;
        }

        public void setLinkManMobile(String linkManMobile) {
            this.linkManMobile = linkManMobile;
        }

        public String getWorkTime() {
            return workTime;
        }

        public void setWorkTime(String workTime) {
            this.workTime = workTime;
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

        public String getJianceshichang() {
            return jianceshichang;
        }

        public void setJianceshichang(String jianceshichang) {
            this.jianceshichang = jianceshichang;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getTocodata() {
            return tocodata;
        }

        public void setTocodata(String tocodata) {
            this.tocodata = tocodata;
        }

        public String getTaiyin() {
            return taiyin;
        }

        public void setTaiyin(String taiyin) {
            this.taiyin = taiyin;
        }

        public boolean isIsContainToco() {
            return isContainToco;
        }

        public void setIsContainToco(boolean isContainToco) {
            this.isContainToco = isContainToco;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
