/*
 * Holds a reply envelope of int status, String msg and a nested DataBean, whose fields are set and
 * read through plain accessors. DataBean pairs a consultant string and openServiceManual text with
 * a double price and three int values: isPay, hasService and serviceId.
 */
package com.hospital.baitaike.bean;

public class CheckServiceBean {

    private int status;
    private String msg;
    /**
     * Null until setData runs, so getData() must be checked before any DataBean field is read.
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
        private String consultant;
        /**
         * isPay and hasService are int, not boolean; no limit is placed on which int values they
         * hold, and both read 0 when unset.
         */
        private int isPay;
        private String openServiceManual;
        /**
         * Held as a double, so prices such as 0.1 plus 0.2 sum to 0.30000000000000004 rather than
         * exactly 0.3.
         */
        private double price;
        private int hasService;
        private int serviceId;

        public String getConsultant() {
            return consultant;
        }

        public void setConsultant(String consultant) {
            this.consultant = consultant;
        }

        public int getIsPay() {
            return isPay;
        }

        public void setIsPay(int isPay) {
            this.isPay = isPay;
        }

        public String getOpenServiceManual() {
            return openServiceManual;
        }

        public void setOpenServiceManual(String openServiceManual) {
            this.openServiceManual = openServiceManual;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getHasService() {
            return hasService;
        }

        public void setHasService(int hasService) {
            this.hasService = hasService;
        }

        public int getServiceId() {
            return serviceId;
        }

        public void setServiceId(int serviceId) {
            this.serviceId = serviceId;
        }
    }
}
