/*
 * Holds a reply made of an int status, a String msg and a nested DataBean, each set and read
 * through plain accessors with no checks or conversion. The nested DataBean carries an image URL,
 * an aiResult string, four int counts and two text fields, guidance and prompt.
 */
package com.hospital.baitaike.bean;

public class AiReportBean {
    private int status;
    private String msg;
    /**
     * Stays null until setData is called, so callers that read getData().getX() must check it for
     * null first.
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

    public static class DataBean {
        private String imgUrl;
        private String aiResult;
        /**
         * The four int fields default to 0, so a value that was never set reads the same as an
         * explicit 0.
         */
        private int baseline;
        private int accNum;
        private int decNum;
        private int cotoNum;
        private String guidance;
        private String prompt;

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * Stores the given string as is; no URL format is checked.
         */
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getAiResult() {
            return aiResult;
        }

        public void setAiResult(String aiResult) {
            this.aiResult = aiResult;
        }

        public int getBaseline() {
            return baseline;
        }

        public void setBaseline(int baseline) {
            this.baseline = baseline;
        }

        public int getAccNum() {
            return accNum;
        }

        public void setAccNum(int accNum) {
            this.accNum = accNum;
        }

        public int getDecNum() {
            return decNum;
        }

        public void setDecNum(int decNum) {
            this.decNum = decNum;
        }

        public int getCotoNum() {
            return cotoNum;
        }

        public void setCotoNum(int cotoNum) {
            this.cotoNum = cotoNum;
        }

        public String getGuidance() {
            return guidance;
        }

        public void setGuidance(String guidance) {
            this.guidance = guidance;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }
    }
}
