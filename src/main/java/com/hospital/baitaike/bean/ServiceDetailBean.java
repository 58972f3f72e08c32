/*
 * Holds a service detail reply in three levels: an outer int status and msg, then a DataBean with
 * order, rent, time, pricing, contract and refund fields, and inside it a ServiceBean with user,
 * hospital, doctor, usage count, flag and charge fields. Each field is reached only through its
 * own getter and setter, with no checks, defaults or derived values. A reader therefore walks
 * getData() and then getService(), and must check each for null first. Several names repeat across
 * the levels with different types, as noted at each field.
 */
package com.hospital.baitaike.bean;

import java.util.List;

public class ServiceDetailBean {

    /**
     * The outer int status. DataBean and ServiceBean each have their own status field, an int and
     * a boolean, which hold separate values set through separate setters.
     */
    private int status;
    private String msg;
    /**
     * Null until setData runs, so getData().getService() needs both levels checked for null.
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
     * Order-level fields. Ids and counts are int and read 0 when never set, while the Strings and
     * the service and useRecordList references read null.
     */
    public static class DataBean {
        private int id;
        private int orderId;
        private int serviceId;
        /**
         * The nested ServiceBean, stored by reference, so changes made through it after setService
         * also show up through this DataBean.
         */
        private ServiceBean service;
        /**
         * Shares its name with ServiceBean.serialnum; the two are set independently, and nothing
         * here keeps them equal.
         */
        private String serialnum;
        private int status;
        private int serviceType;
        private String hospitalName;
        /**
         * hospitalId also exists in ServiceBean, while hospitalName exists only here.
         */
        private int hospitalId;
        private int rentType;
        private String rentTypeName;
        private int askNum;
        private int useDays;
        /**
         * beginTime, endTime and deadline are Strings here, whereas ServiceBean holds begintime,
         * endtime and dateline as int, so comparing values across the levels needs a conversion.
         */
        private String beginTime;
        private String endTime;
        private String deadline;
        private String areaName;
        /**
         * canPay, showMoney, needContract and isShow are int values, not boolean; any int can be
         * stored, and 0 is the unset value.
         */
        private int canPay;
        private int showMoney;
        /**
         * totalAmount, consultPrice and refundPrice are double, so sums of them carry binary
         * rounding. For example, 0.1 + 0.2 gives 0.30000000000000004, so an equality test on a
         * computed amount can fail where decimal arithmetic would succeed.
         */
        private double totalAmount;
        private int needContract;
        private String contractUrl;
        private int isShow;
        /**
         * Declared as List<?>, so elements come back as Object and nothing but null can be added
         * through this reference; callers must cast each element to the type they expect.
         */
        private List<?> useRecordList;
        private String refundAddress;
        /**
         * refundList is a single String, not a List like useRecordList.
         */
        private String refundList;
        private double consultPrice;
        private double refundPrice;
        private String btkLinkMan;
        private String expireRemin;

        public String getExpireRemin() {
            return expireRemin;
        }

        public void setExpireRemin(String expireRemin) {
            this.expireRemin = expireRemin;
        }

        public String getBtkLinkMan() {
            return btkLinkMan;
        }

        public void setBtkLinkMan(String btkLinkMan) {
            this.btkLinkMan = btkLinkMan;
        }

        public String getRefundAddress() {
            return refundAddress;
        }

        public void setRefundAddress(String refundAddress) {
            this.refundAddress = refundAddress;
        }

        /**
         * Reads this DataBean's consultPrice. ServiceBean has a separate consultprice field,
         * differing only in case, with its own accessors.
         */
        public double getConsultPrice() {
            return consultPrice;
        }

        public void setConsultPrice(double consultPrice) {
            this.consultPrice = consultPrice;
        }

        public double getRefundPrice() {
            return refundPrice;
        }

        public void setRefundPrice(double refundPrice) {
            this.refundPrice = refundPrice;
        }

        public String getRefundList() {
            return refundList;
        }

        public void setRefundList(String refundList) {
            this.refundList = refundList;
        }

        /**
         * This id, ServiceBean.id and serviceId are three separate int fields, and nothing here
         * links serviceId to getService().getId().
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getOrderId() {
            return orderId;
        }

        public void setOrderId(int orderId) {
            this.orderId = orderId;
        }

        public int getServiceId() {
            return serviceId;
        }

        public void setServiceId(int serviceId) {
            this.serviceId = serviceId;
        }

        /**
         * Returns the stored ServiceBean itself, which may be null.
         */
        public ServiceBean getService() {
            return service;
        }

        public void setService(ServiceBean service) {
            this.service = service;
        }

        public String getSerialnum() {
            return serialnum;
        }

        public void setSerialnum(String serialnum) {
            this.serialnum = serialnum;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Sets only DataBean.status; the outer and ServiceBean status fields are left untouched.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public int getHospitalId() {
            return hospitalId;
        }

        public void setHospitalId(int hospitalId) {
            this.hospitalId = hospitalId;
        }

        /**
         * rentType is an int and rentTypeName is a String set separately, so nothing keeps the
         * name in step with the number.
         */
        public int getRentType() {
            return rentType;
        }

        public void setRentType(int rentType) {
            this.rentType = rentType;
        }

        public String getRentTypeName() {
            return rentTypeName;
        }

        public void setRentTypeName(String rentTypeName) {
            this.rentTypeName = rentTypeName;
        }

        public int getAskNum() {
            return askNum;
        }

        public void setAskNum(int askNum) {
            this.askNum = askNum;
        }

        public int getUseDays() {
            return useDays;
        }

        public void setUseDays(int useDays) {
            this.useDays = useDays;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public int getCanPay() {
            return canPay;
        }

        public void setCanPay(int canPay) {
            this.canPay = canPay;
        }

        public int getShowMoney() {
            return showMoney;
        }

        public void setShowMoney(int showMoney) {
            this.showMoney = showMoney;
        }

        /**
         * Shares its name with ServiceBean.totalAmount; both are double and are set independently.
         */
        public double getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(double totalAmount) {
            this.totalAmount = totalAmount;
        }

        public int getNeedContract() {
            return needContract;
        }

        public void setNeedContract(int needContract) {
            this.needContract = needContract;
        }

        /**
         * Stored as given. The URL format is not checked, and needContract is not tied to whether
         * this value is null.
         */
        public String getContractUrl() {
            return contractUrl;
        }

        public void setContractUrl(String contractUrl) {
            this.contractUrl = contractUrl;
        }

        public int getIsShow() {
            return isShow;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it show in this
         * bean.
         */
        public List<?> getUseRecordList() {
            return useRecordList;
        }

        public void setUseRecordList(List<?> useRecordList) {
            this.useRecordList = useRecordList;
        }

        /**
         * Per-service fields held inside DataBean. Booleans read false and numbers read 0 when
         * never set, and references read null.
         */
        public static class ServiceBean {
            private int id;
            private int userId;
            private String username;
            private String mobile;
            private int hospitalId;
            private int doctorId;
            private String serialnum;
            /**
             * recordNum is a String, while the other *Num fields here, usedNum, totalNum and
             * indexNum, are int.
             */
            private String recordNum;
            /**
             * saletype is a boolean, so it carries only two states.
             */
            private boolean saletype;
            /**
             * usedNum and totalNum are independent ints. No check here ties usedNum to totalNum or
             * derives a remainder from them.
             */
            private int usedNum;
            private int totalNum;
            /**
             * begintime, endtime, updatetime and dateline are int, so each holds at most
             * 2147483647; a larger value cannot be stored in these fields.
             */
            private int begintime;
            private int endtime;
            private int updatetime;
            private boolean unmake;
            private int dateline;
            private int indexNum;
            /**
             * isPay and isPaid are separate booleans with separate setters.
             */
            private boolean isPay;
            private double totalAmount;
            private int totalCouplant;
            /**
             * isXiane, isRefundment and isGrant are int, isBeginrent is a String, and isPay,
             * isDelete and isPaid are boolean, so each flag must be read as its own type.
             */
            private int isXiane;
            private int isRefundment;
            private String isBeginrent;
            /**
             * foregift, rentprice and couplantprice are whole ints, while consultprice, actualpay
             * and the charge fields below are double.
             */
            private int foregift;
            private int rentprice;
            private int couplantprice;
            private double consultprice;
            private double actualpay;
            private boolean inside;
            private boolean isDelete;
            private boolean status;
            private boolean isPaid;
            private double servicecharge;
            private double extensionfee;
            /**
             * confirmReceipt and confirmRefund are typed Object, so any value can be stored and
             * readers must check its type and cast it. confirmStatus beside them is a plain
             * boolean.
             */
            private Object confirmReceipt;
            private Object confirmRefund;
            private boolean confirmStatus;
            private double lostdevice;
            private double backsupplies;
            private double gathersupplies;
            private double advicesupplies;
            private int isGrant;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public int getHospitalId() {
                return hospitalId;
            }

            public void setHospitalId(int hospitalId) {
                this.hospitalId = hospitalId;
            }

            public int getDoctorId() {
                return doctorId;
            }

            public void setDoctorId(int doctorId) {
                this.doctorId = doctorId;
            }

            public String getSerialnum() {
                return serialnum;
            }

            public void setSerialnum(String serialnum) {
                this.serialnum = serialnum;
            }

            public String getRecordNum() {
                return recordNum;
            }

            public void setRecordNum(String recordNum) {
                this.recordNum = recordNum;
            }

            public boolean isSaletype() {
                return saletype;
            }

            public void setSaletype(boolean saletype) {
                this.saletype = saletype;
            }

            public int getUsedNum() {
                return usedNum;
            }

            public void setUsedNum(int usedNum) {
                this.usedNum = usedNum;
            }

            public int getTotalNum() {
                return totalNum;
            }

            public void setTotalNum(int totalNum) {
                this.totalNum = totalNum;
            }

            public int getBegintime() {
                return begintime;
            }

            public void setBegintime(int begintime) {
                this.begintime = begintime;
            }

            public int getEndtime() {
                return endtime;
            }

            public void setEndtime(int endtime) {
                this.endtime = endtime;
            }

            public int getUpdatetime() {
                return updatetime;
            }

            public void setUpdatetime(int updatetime) {
                this.updatetime = updatetime;
            }

            public boolean isUnmake() {
                return unmake;
            }

            public void setUnmake(boolean unmake) {
                this.unmake = unmake;
            }

            public int getDateline() {
                return dateline;
            }

            public void setDateline(int dateline) {
                this.dateline = dateline;
            }

            public int getIndexNum() {
                return indexNum;
            }

            public void setIndexNum(int indexNum) {
                this.indexNum = indexNum;
            }

            /**
             * The getter is named isIsPay. Under the JavaBeans naming rule a boolean getter isX
             * maps to property x, so tools that read accessors see a property called isPay. The
             * same holds for isIsDelete and isIsPaid.
             */
            public boolean isIsPay() {
                return isPay;
            }

            public void setIsPay(boolean isPay) {
                this.isPay = isPay;
            }

            public double getTotalAmount() {
                return totalAmount;
            }

            public void setTotalAmount(double totalAmount) {
                this.totalAmount = totalAmount;
            }

            public int getTotalCouplant() {
                return totalCouplant;
            }

            public void setTotalCouplant(int totalCouplant) {
                this.totalCouplant = totalCouplant;
            }

            public int getIsXiane() {
                return isXiane;
            }

            public void setIsXiane(int isXiane) {
                this.isXiane = isXiane;
            }

            public int getIsRefundment() {
                return isRefundment;
            }

            public void setIsRefundment(int isRefundment) {
                this.isRefundment = isRefundment;
            }

            public String getIsBeginrent() {
                return isBeginrent;
            }

            public void setIsBeginrent(String isBeginrent) {
                this.isBeginrent = isBeginrent;
            }

            public int getForegift() {
                return foregift;
            }

            public void setForegift(int foregift) {
                this.foregift = foregift;
            }

            public int getRentprice() {
                return rentprice;
            }

            public void setRentprice(int rentprice) {
                this.rentprice = rentprice;
            }

            public int getCouplantprice() {
                return couplantprice;
            }

            public void setCouplantprice(int couplantprice) {
                this.couplantprice = couplantprice;
            }

            /**
             * Reads ServiceBean.consultprice, not DataBean.consultPrice.
             */
            public double getConsultprice() {
                return consultprice;
            }

            public void setConsultprice(double consultprice) {
                this.consultprice = consultprice;
            }

            public double getActualpay() {
                return actualpay;
            }

            public void setActualpay(double actualpay) {
                this.actualpay = actualpay;
            }

            public boolean isInside() {
                return inside;
            }

            public void setInside(boolean inside) {
                this.inside = inside;
            }

            public boolean isIsDelete() {
                return isDelete;
            }

            public void setIsDelete(boolean isDelete) {
                this.isDelete = isDelete;
            }

            /**
             * Returns this ServiceBean's boolean status, which is unrelated to the int status
             * fields of DataBean and the outer bean.
             */
            public boolean isStatus() {
                return status;
            }

            public void setStatus(boolean status) {
                this.status = status;
            }

            public boolean isIsPaid() {
                return isPaid;
            }

            public void setIsPaid(boolean isPaid) {
                this.isPaid = isPaid;
            }

            public double getServicecharge() {
                return servicecharge;
            }

            public void setServicecharge(double servicecharge) {
                this.servicecharge = servicecharge;
            }

            public double getExtensionfee() {
                return extensionfee;
            }

            public void setExtensionfee(double extensionfee) {
                this.extensionfee = extensionfee;
            }

            /**
             * Returns whatever Object was stored, possibly null, so callers test its type before
             * casting.
             */
            public Object getConfirmReceipt() {
                return confirmReceipt;
            }

            public void setConfirmReceipt(Object confirmReceipt) {
                this.confirmReceipt = confirmReceipt;
            }

            public Object getConfirmRefund() {
                return confirmRefund;
            }

            public void setConfirmRefund(Object confirmRefund) {
                this.confirmRefund = confirmRefund;
            }

            public boolean isConfirmStatus() {
                return confirmStatus;
            }

            public void setConfirmStatus(boolean confirmStatus) {
                this.confirmStatus = confirmStatus;
            }

            /**
             * lostdevice, backsupplies, gathersupplies and advicesupplies are doubles with no link
             * to totalAmount or actualpay in this class.
             */
            public double getLostdevice() {
                return lostdevice;
            }

            public void setLostdevice(double lostdevice) {
                this.lostdevice = lostdevice;
            }

            public double getBacksupplies() {
                return backsupplies;
            }

            public void setBacksupplies(double backsupplies) {
                this.backsupplies = backsupplies;
            }

            public double getGathersupplies() {
                return gathersupplies;
            }

            public void setGathersupplies(double gathersupplies) {
                this.gathersupplies = gathersupplies;
            }

            public double getAdvicesupplies() {
                return advicesupplies;
            }

            public void setAdvicesupplies(double advicesupplies) {
                this.advicesupplies = advicesupplies;
            }

            public int getIsGrant() {
                return isGrant;
            }

            public void setIsGrant(int isGrant) {
                this.isGrant = isGrant;
            }
        }
    }
}
