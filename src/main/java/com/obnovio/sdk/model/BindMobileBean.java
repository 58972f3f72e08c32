/*
 * Result of a mobile-binding request: an int code, a msg string and a nested UserModelBean that
 * describes the user profile. BindMobileBean.toString embeds the user model through
 * UserModelBean.toString, so printing the outer object prints every profile field listed there.
 * Both classes only store what their setters or public fields are given and check nothing. Until
 * set, object fields are null and numeric fields are 0.
 */
package com.obnovio.sdk.model;

public class BindMobileBean {


    /**
     * Puts msg in single quotes but not code or userModel. String concatenation prints a null
     * userModel or msg as the word null, so this does not throw on unset fields.
     */
    @Override
    public String toString() {
        return "BindMobileBean{" +
                "userModel=" + userModel +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Null until setUserModel is called. getUserModel then returns that same instance, so edits
     * made to it show through this object.
     */
    private UserModelBean userModel;
    private int code;
    private String msg;

    public UserModelBean getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModelBean userModel) {
        this.userModel = userModel;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * code is a bare int, and this class defines and checks no values for it.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Static nested class, so it can be built and filled on its own and then attached with
     * setUserModel.
     */
    public static class UserModelBean {

        /**
         * Lists every field except userBalance, in declaration order. String fields are wrapped in
         * single quotes and int fields are not, e.g. id=3, age='30'. A field added to the class
         * appears in this output only if it is added here by hand.
         */
        @Override
        public String toString() {
            return "UserModelBean{" +
                    "id=" + id +
                    ", gid=" + gid +
                    ", jiuzhenNum='" + jiuzhenNum + '\'' +
                    ", username='" + username + '\'' +
                    ", tel='" + tel + '\'' +
                    ", headpic='" + headpic + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", age='" + age + '\'' +
                    ", yuchanqi='" + yuchanqi + '\'' +
                    ", yunzhou='" + yunzhou + '\'' +
                    ", hospitalid=" + hospitalid +
                    ", hospitalname='" + hospitalname + '\'' +
                    ", doctorid=" + doctorid +
                    ", doctorName='" + doctorName + '\'' +
                    ", serialnum='" + serialnum + '\'' +
                    ", idCard='" + idCard + '\'' +
                    ", bookCode='" + bookCode + '\'' +
                    ", hospitalAreaName='" + hospitalAreaName + '\'' +
                    ", hospitalCityName='" + hospitalCityName + '\'' +
                    ", hospitalName='" + hospitalName + '\'' +
                    ", hospitalProvinceName='" + hospitalProvinceName + '\'' +
                    ", linkManMobile='" + linkManMobile + '\'' +
                    ", loginDeviceid='" + loginDeviceid + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", personStatus=" + personStatus +
                    ", themePic='" + themePic + '\'' +
                    ", yunjilunum='" + yunjilunum + '\'' +
                    '}';
        }

        /**
         * id, gid, hospitalid and doctorid are ints that default to 0. age and birthday are stored
         * as strings and are not parsed here.
         */
        private int id;
        private int gid;
        /**
         * jiuzhenNum and serialnum are strings, so leading zeros or letters are kept exactly as
         * given.
         */
        private String jiuzhenNum;
        private String username;
        private String tel;
        private String headpic;
        private String birthday;
        private String age;
        private String yuchanqi;
        private String yunzhou;
        private int hospitalid;
        /**
         * hospitalname here and hospitalName further down are two separate fields whose names
         * differ only in case. Each has its own getter and setter (getHospitalname versus
         * getHospitalName), so a value written to one is not seen through the other.
         */
        private String hospitalname;
        private int doctorid;
        private String doctorName;
        private String serialnum;
        /**
         * idCard, like tel and the other identity strings, is stored as given, with no format
         * check.
         */
        private String idCard;
        /**
         * The fields from bookCode to yunjilunum are public, so callers can change them directly
         * without going through the setters. The setters below only assign these same fields.
         */
        public String bookCode;
        public String hospitalAreaName;
        public String hospitalCityName;
        public String hospitalName;
        public String hospitalProvinceName;
        public String linkManMobile;
        public String loginDeviceid;
        public String nickName;
        /**
         * personStatus is an int that defaults to 0 when never set, and nothing here limits its
         * range.
         */
        public int personStatus;
        public String themePic;
        public String yunjilunum;
        /**
         * The only double field. It has accessors but is not part of the toString output.
         */
        private double userBalance;

        public double getUserBalance() {
            return userBalance;
        }

        public void setUserBalance(double userBalance) {
            this.userBalance = userBalance;
        }

        public String getHospitalname() {
            return hospitalname;
        }

        public void setHospitalname(String hospitalname) {
            this.hospitalname = hospitalname;
        }

        public String getBookCode() {
            return bookCode;
        }

        public void setBookCode(String bookCode) {
            this.bookCode = bookCode;
        }

        public String getHospitalAreaName() {
            return hospitalAreaName;
        }

        public void setHospitalAreaName(String hospitalAreaName) {
            this.hospitalAreaName = hospitalAreaName;
        }

        public String getHospitalCityName() {
            return hospitalCityName;
        }

        public void setHospitalCityName(String hospitalCityName) {
            this.hospitalCityName = hospitalCityName;
        }


        public String getHospitalProvinceName() {
            return hospitalProvinceName;
        }

        public void setHospitalProvinceName(String hospitalProvinceName) {
            this.hospitalProvinceName = hospitalProvinceName;
        }

        public String getLinkManMobile() {
            return linkManMobile;
        }

        public void setLinkManMobile(String linkManMobile) {
            this.linkManMobile = linkManMobile;
        }

        public String getLoginDeviceid() {
            return loginDeviceid;
        }

        public void setLoginDeviceid(String loginDeviceid) {
            this.loginDeviceid = loginDeviceid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getPersonStatus() {
            return personStatus;
        }

        public void setPersonStatus(int personStatus) {
            this.personStatus = personStatus;
        }

        public String getThemePic() {
            return themePic;
        }

        public void setThemePic(String themePic) {
            this.themePic = themePic;
        }

        public String getYunjilunum() {
            return yunjilunum;
        }

        public void setYunjilunum(String yunjilunum) {
            this.yunjilunum = yunjilunum;
        }


        public String getHospitalName() {
            return hospitalName;
        }

        /**
         * Writes only the camel-case hospitalName field. The all-lowercase hospitalname is set by
         * setHospitalname.
         */
        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getGid() {
            return gid;
        }

        public void setGid(int gid) {
            this.gid = gid;
        }

        public String getJiuzhenNum() {
            return jiuzhenNum;
        }

        public void setJiuzhenNum(String jiuzhenNum) {
            this.jiuzhenNum = jiuzhenNum;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getHeadpic() {
            return headpic;
        }

        public void setHeadpic(String headpic) {
            this.headpic = headpic;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getYuchanqi() {
            return yuchanqi;
        }

        public void setYuchanqi(String yuchanqi) {
            this.yuchanqi = yuchanqi;
        }

        public String getYunzhou() {
            return yunzhou;
        }

        public void setYunzhou(String yunzhou) {
            this.yunzhou = yunzhou;
        }

        public int getHospitalid() {
            return hospitalid;
        }

        public void setHospitalid(int hospitalid) {
            this.hospitalid = hospitalid;
        }

        public int getDoctorid() {
            return doctorid;
        }

        public void setDoctorid(int doctorid) {
            this.doctorid = doctorid;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getSerialnum() {
            return serialnum;
        }

        public void setSerialnum(String serialnum) {
            this.serialnum = serialnum;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }
    }
}
