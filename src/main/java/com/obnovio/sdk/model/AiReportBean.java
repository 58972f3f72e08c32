/*
 * Response wrapper with a status int, a msg string and a nested DataBean payload of AI report
 * values: a result text, a baseline, three counts, guidance, a prompt, an image URL and a baseline
 * variation. It only stores values. Every field stays null or 0 until its setter is called, and
 * getData returns null when no payload was set.
 */
package com.obnovio.sdk.model;

public class AiReportBean {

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
     * Static nested class, so a DataBean can be created without an AiReportBean instance.
     */
    public static class DataBean {


        private String aiResult;

        /**
         * baseline, accNum, decNum and cotoNum are plain ints, so a value that was never set reads
         * as 0 and cannot be told apart from a real zero.
         */
        private int baseline;

        private int accNum;

        private int decNum;

        private int cotoNum;

        private String guidance;

        private String prompt;
        /**
         * Kept as a plain String, and nothing here checks its form.
         */
        private String imgUrl;
        private String baselineVariation;//基线变异

        public String getBaselineVariation() {
            return baselineVariation;
        }

        public void setBaselineVariation(String baselineVariation) {
            this.baselineVariation = baselineVariation;
        }

        public String getImgUrl() {
            return imgUrl;
        }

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
