/*
 * Plain holder for one monitoring record. RecordDao fills it from its table and reads it back when
 * inserting. It also implements Serializable, so a record can be passed whole, for example in an
 * Intent extra. Each field maps to a column of the same name. The getter and setter for
 * gestational weeks differ in type, which is why the DAO's insert stores a string into an INTEGER
 * column.
 */
package com.obnovio.sdk.db.bean;

import java.io.Serializable;

/**
 * One local monitoring record, a row of RecordDao's table. duration is in milliseconds;
 * recordStartTime is epoch seconds or a formatted date; recordData is the JSON of a
 * TutelagePackageData; uploadStateData/uploadStateTaiyin are 0/1 flags.
 */
public class Record implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized records readable across builds, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * queryRecords filters on this value, so it must match the id the caller later queries with.
     */
    private String userid;
    /**
     * updateStatusData finds the row to mark uploaded by this value.
     */
    private String localrecordid;
    private String inside;
    private String serialNumber;
    /**
     * Set to the parsed flag by updateStatusData once the data upload succeeds.
     */
    private int uploadStateData;
    /**
     * Updated by updateStatusTaiyin, which finds the row by its jianceid rather than this record's
     * localrecordid.
     */
    private int uploadStateTaiyin;
    private String recordStartTime;
    private int gestationalWeeks;
    /**
     * Milliseconds, so a 20-minute run is 1,200,000, well inside the int range.
     */
    private int duration;
    /**
     * A TutelagePackageData serialized as JSON, holding its four parallel sample lists.
     */
    private String recordData;
    private String soundPath;
    private int feelingId;
    private String feelingString;
    private int purposeId;
    private String purposeString;
    /**
     * A long, read and written with getLong and put, unlike the int flags.
     */
    private long cloudRecordId;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLocalrecordid() {
        return localrecordid;
    }

    public void setLocalrecordid(String localrecordid) {
        this.localrecordid = localrecordid;
    }

    public String getInside() {
        return inside;
    }

    public void setInside(String inside) {
        this.inside = inside;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getUploadStateData() {
        return uploadStateData;
    }

    public void setUploadStateData(int uploadStateData) {
        this.uploadStateData = uploadStateData;
    }

    public int getUploadStateTaiyin() {
        return uploadStateTaiyin;
    }

    public void setUploadStateTaiyin(int uploadStateTaiyin) {
        this.uploadStateTaiyin = uploadStateTaiyin;
    }

    public String getRecordStartTime() {
        return recordStartTime;
    }

    public void setRecordStartTime(String recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    /** Set as a number of weeks, read as text (the upload sends it as a string parameter). */
    public String getGestationalWeeks() {
        // An unset value gives "0".
        return String.valueOf(gestationalWeeks);
    }

    public void setGestationalWeeks(int gestationalWeeks) {
        this.gestationalWeeks = gestationalWeeks;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRecordData() {
        return recordData;
    }

    public void setRecordData(String recordData) {
        this.recordData = recordData;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public int getFeelingId() {
        return feelingId;
    }

    public void setFeelingId(int feelingId) {
        this.feelingId = feelingId;
    }

    public String getFeelingString() {
        return feelingString;
    }

    public void setFeelingString(String feelingString) {
        this.feelingString = feelingString;
    }

    public int getPurposeId() {
        return purposeId;
    }

    public void setPurposeId(int purposeId) {
        this.purposeId = purposeId;
    }

    public String getPurposeString() {
        return purposeString;
    }

    public void setPurposeString(String purposeString) {
        this.purposeString = purposeString;
    }

    public long getCloudRecordId() {
        return cloudRecordId;
    }

    public void setCloudRecordId(long cloudRecordId) {
        this.cloudRecordId = cloudRecordId;
    }
}
