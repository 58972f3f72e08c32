/*
 * Response wrapper with a status int, a msg string and a nested DataBean of counters and settings.
 * The DataBean holds inTaiDong, inThreeDay, myTotalNum, myNum, num, ptSettingId and ptStatus as
 * ints, and ptTime, ptTitle and ptKeyOption as strings. Unlike the other response models here, it
 * is not Serializable, and it only stores values.
 */
package com.obnovio.sdk.model;

public class GetFetalMoveNumBean {

    private int status;
    private String msg;
    /**
     * Null until setData is called, so reading counts through getData needs a null check first.
     */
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
     * Static nested class, so it can be built on its own. Every int defaults to 0 and every String
     * to null until set.
     */
    public static class DataBean {

        private int inTaiDong;

        /**
         * ptTime is kept as text and is not parsed into a time value here.
         */
        private String ptTime;
        private String ptTitle;
        private String ptKeyOption;
        private int ptSettingId;
        private int inThreeDay;
        /**
         * myTotalNum, myNum and num are independent ints, and nothing here keeps one from
         * exceeding another.
         */
        private int myTotalNum;
        private int myNum;
        private int num;
        private int ptStatus;

        public int getMyTotalNum() {
            return myTotalNum;
        }

        public void setMyTotalNum(int myTotalNum) {
            this.myTotalNum = myTotalNum;
        }

        public int getMyNum() {
            return myNum;
        }

        public void setMyNum(int myNum) {
            this.myNum = myNum;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getInTaiDong() {
            return inTaiDong;
        }

        public void setInTaiDong(int inTaiDong) {
            this.inTaiDong = inTaiDong;
        }

        public String getPtTime() {
            return ptTime;
        }

        public void setPtTime(String ptTime) {
            this.ptTime = ptTime;
        }

        public String getPtTitle() {
            return ptTitle;
        }

        public void setPtTitle(String ptTitle) {
            this.ptTitle = ptTitle;
        }

        public String getPtKeyOption() {
            return ptKeyOption;
        }

        public void setPtKeyOption(String ptKeyOption) {
            this.ptKeyOption = ptKeyOption;
        }

        public int getPtSettingId() {
            return ptSettingId;
        }

        public void setPtSettingId(int ptSettingId) {
            this.ptSettingId = ptSettingId;
        }

        public int getInThreeDay() {
            return inThreeDay;
        }

        public void setInThreeDay(int inThreeDay) {
            this.inThreeDay = inThreeDay;
        }

        public int getPtStatus() {
            return ptStatus;
        }

        public void setPtStatus(int ptStatus) {
            this.ptStatus = ptStatus;
        }
    }
}
