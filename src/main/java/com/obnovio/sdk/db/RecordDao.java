/*
 * Keeps monitoring records in a SQLite file, records.db, through one SQLiteOpenHelper per
 * instance. addRecord inserts a row, and queryRecords lists a user's rows. The two update methods
 * first tie a local row to its server id and later flag its sound upload by that id. The soundPath
 * lookups find the newest matching row's file. Every call opens the database and closes the helper
 * in a finally block, so no connection stays open between calls, and each call reopens it.
 */
package com.obnovio.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnovio.sdk.db.bean.Record;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The local table of monitoring records. A row's jianceid is the server's id of the record once
 * it is uploaded (updateStatusData); a record downloaded from the cloud has that id as its
 * localrecordid.
 */
public class RecordDao {

    private static final String TABLE = "record";
    private final SQLiteOpenHelper helper;

    public RecordDao(Context context) {
        // The application context is used so the helper does not hold on to a short-lived Activity
        // that may be passed in.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "records.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The AUTOINCREMENT _id rises with each insert, which is what the "_id DESC"
                // orderings rely on for newest first.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT,"
                        + " localrecordid TEXT, jianceid TEXT, inside TEXT, serialNumber TEXT, uploadStateData INTEGER,"
                        + " uploadStateTaiyin INTEGER, recordStartTime TEXT, gestationalWeeks INTEGER, duration INTEGER,"
                        + " recordData TEXT, soundPath TEXT, feelingId INTEGER, feelingString TEXT, purposeId INTEGER,"
                        + " purposeString TEXT, cloudRecordId INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Inserts the record at once, when called (a caller may not subscribe), and returns an
     * Observable of the new row id, -1 when the insert failed.
     */
    public Observable<Long> addRecord(Context context, Record record) {
        // jianceid is not written here and stays null until updateStatusData sets it after upload.
        ContentValues values = new ContentValues();
        values.put("userid", record.getUserid());
        values.put("localrecordid", record.getLocalrecordid());
        values.put("inside", record.getInside());
        values.put("serialNumber", record.getSerialNumber());
        values.put("uploadStateData", record.getUploadStateData());
        values.put("uploadStateTaiyin", record.getUploadStateTaiyin());
        values.put("recordStartTime", record.getRecordStartTime());
        // getGestationalWeeks returns text such as "32", and the INTEGER column's affinity stores
        // it back as the number 32.
        values.put("gestationalWeeks", record.getGestationalWeeks());
        values.put("duration", record.getDuration());
        values.put("recordData", record.getRecordData());
        values.put("soundPath", record.getSoundPath());
        values.put("feelingId", record.getFeelingId());
        values.put("feelingString", record.getFeelingString());
        values.put("purposeId", record.getPurposeId());
        values.put("purposeString", record.getPurposeString());
        values.put("cloudRecordId", record.getCloudRecordId());
        long id;
        try {
            // insert itself returns -1 when the row can't be written. A RuntimeException from
            // opening or inserting is folded into the same -1, so the caller sees one failure
            // value.
            id = helper.getWritableDatabase().insert(TABLE, null, values);
        } catch (RuntimeException e) {
            id = -1;
        } finally {
            // This runs on success and on failure, leaving the helper closed for the next call to
            // reopen.
            helper.close();
        }
        // The id is already computed at this point, so the Observable only carries the result and
        // does no work on subscribe.
        return Observable.just(id);
    }

    /** The user's records, newest first. */
    public List<Record> queryRecords(String userid) {
        List<Record> records = new ArrayList<>();
        // Try-with-resources closes the cursor before the finally block closes the helper, so the
        // cursor is never read from a closed database.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, "userid = ?", new String[]{userid},
                null, null, "_id DESC")) {
            // The cursor starts before the first row, so an unknown userid simply returns an empty
            // list.
            while (c.moveToNext()) {
                Record r = new Record();
                r.setUserid(c.getString(c.getColumnIndexOrThrow("userid")));
                r.setLocalrecordid(c.getString(c.getColumnIndexOrThrow("localrecordid")));
                r.setInside(c.getString(c.getColumnIndexOrThrow("inside")));
                r.setSerialNumber(c.getString(c.getColumnIndexOrThrow("serialNumber")));
                r.setUploadStateData(c.getInt(c.getColumnIndexOrThrow("uploadStateData")));
                r.setUploadStateTaiyin(c.getInt(c.getColumnIndexOrThrow("uploadStateTaiyin")));
                r.setRecordStartTime(c.getString(c.getColumnIndexOrThrow("recordStartTime")));
                r.setGestationalWeeks(c.getInt(c.getColumnIndexOrThrow("gestationalWeeks")));
                r.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
                r.setRecordData(c.getString(c.getColumnIndexOrThrow("recordData")));
                r.setSoundPath(c.getString(c.getColumnIndexOrThrow("soundPath")));
                r.setFeelingId(c.getInt(c.getColumnIndexOrThrow("feelingId")));
                r.setFeelingString(c.getString(c.getColumnIndexOrThrow("feelingString")));
                r.setPurposeId(c.getInt(c.getColumnIndexOrThrow("purposeId")));
                r.setPurposeString(c.getString(c.getColumnIndexOrThrow("purposeString")));
                // cloudRecordId is a long, so it is read with getLong rather than getInt to keep
                // values above the int range.
                r.setCloudRecordId(c.getLong(c.getColumnIndexOrThrow("cloudRecordId")));
                records.add(r);
            }
        } finally {
            helper.close();
        }
        return records;
    }

    /** The sound file of the local copy of a cloud record (uploaded from here or downloaded), "" if none. */
    public String queryLocalSound(String jianceId) {
        // The same id fills both placeholders, matching a row that was uploaded from this device
        // (jianceid) or downloaded from the cloud (localrecordid).
        return soundPath("jianceid = ? OR localrecordid = ?", jianceId, jianceId);
    }

    /** The sound file of the local record that was uploaded as jianceId, "" if none. */
    public String querySound(String jianceId) {
        return soundPath("jianceid = ?", jianceId);
    }

    public void updateStatusTaiyin(String jianceId, String flag) {
        ContentValues values = new ContentValues();
        // A non-numeric flag throws NumberFormatException here, before the database is opened.
        values.put("uploadStateTaiyin", Integer.parseInt(flag));
        update(values, "jianceid = ?", jianceId);
    }

    /** Marks the local record's data uploaded and keeps the server's id of it. */
    public void updateStatusData(String localrecordid, String flag, String soundPath, String jianceId) {
        ContentValues values = new ContentValues();
        values.put("uploadStateData", Integer.parseInt(flag));
        values.put("soundPath", soundPath);
        values.put("jianceid", jianceId);
        // Every row sharing this localrecordid gets the status, the sound path and the server id.
        update(values, "localrecordid = ?", localrecordid);
    }

    private void update(ContentValues values, String where, String arg) {
        try {
            helper.getWritableDatabase().update(TABLE, values, where, new String[]{arg});
        } finally {
            helper.close();
        }
    }

    private String soundPath(String where, String... args) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"soundPath"}, where, args,
                null, null, "_id DESC", "1")) {
            // No match and a null soundPath both give "", so callers need only check for an empty
            // string.
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            helper.close();
        }
    }
}
