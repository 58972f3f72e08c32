/*
 * Holds a message as an int handleType plus a nested HandleDataBean with eleven String fields
 * about a doctor, a question, a pay service and a user. Both classes only store and return values
 * through getters and setters, with no validation or derived values. An unset handleType therefore
 * reads as 0, and an unset handleData or string field reads as null.
 */
package com.obnovio.sdk.net.model;

public class UmengQWZMsg {

    /**
     * A plain int, so a message without this value reads 0; no constants for its values are
     * defined in this class.
     */
    private int handleType;
    /**
     * Stays null until setHandleData is called, so callers must check it before reading the nested
     * fields.
     */
    private HandleDataBean handleData;

    public HandleDataBean getHandleData() {
        return handleData;
    }

    public void setHandleData(HandleDataBean handleData) {
        this.handleData = handleData;
    }

    public int getHandleType() {
        return handleType;
    }

    public void setHandleType(int handleType) {
        this.handleType = handleType;
    }

    /**
     * Being a static nested class, it can be instantiated without an enclosing UmengQWZMsg, which
     * lets it be built or filled on its own.
     */
    public static class HandleDataBean {
        private String doctor_id;
        private String dhead_pic;
        private String doctor_name;
        /**
         * is_evaluate and question_state are Strings, not boolean or int, so any check against
         * them compares text.
         */
        private String is_evaluate;
        private String office;
        private String pay_service_id;
        /**
         * price and remain are kept as text; any arithmetic needs the caller to parse them, and a
         * null or non-numeric value is not caught here.
         */
        private String price;
        private String question_id;
        private String question_state;
        private String remain;
        /**
         * userId uses camelCase while the other fields use underscores; any name-based mapping
         * must match each spelling exactly.
         */
        private String userId;

        public String getDoctor_id() {
            return doctor_id;
        }

        public void setDoctor_id(String doctor_id) {
            this.doctor_id = doctor_id;
        }

        public String getDhead_pic() {
            return dhead_pic;
        }

        public void setDhead_pic(String dhead_pic) {
            this.dhead_pic = dhead_pic;
        }

        public String getDoctor_name() {
            return doctor_name;
        }

        public void setDoctor_name(String doctor_name) {
            this.doctor_name = doctor_name;
        }

        public String getIs_evaluate() {
            return is_evaluate;
        }

        public void setIs_evaluate(String is_evaluate) {
            this.is_evaluate = is_evaluate;
        }

        public String getOffice() {
            return office;
        }

        public void setOffice(String office) {
            this.office = office;
        }

        public String getPay_service_id() {
            return pay_service_id;
        }

        public void setPay_service_id(String pay_service_id) {
            this.pay_service_id = pay_service_id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getQuestion_id() {
            return question_id;
        }

        public void setQuestion_id(String question_id) {
            this.question_id = question_id;
        }

        public String getQuestion_state() {
            return question_state;
        }

        public void setQuestion_state(String question_state) {
            this.question_state = question_state;
        }

        public String getRemain() {
            return remain;
        }

        public void setRemain(String remain) {
            this.remain = remain;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
