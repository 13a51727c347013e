/*
 * Holds one sport history row as plain fields with getters and setters. The int type tells which
 * kind of record the row is, and step, distance, calorie and heartrate carry its values. sync and
 * syncGoogleFit are two separate int marks kept beside the data, and syncGoogleFitId stores a
 * string id that goes with the second. syncGoogleFit has a setter only.
 */
package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One sport_history row: a minute of steps, sleep, heart rate or a sport record.
 */
public class SportHistoryItem {

    /**
     * Starts at 0, like every int field here, until a caller sets it.
     */
    private int id;
    /**
     * macid and uid start as empty strings, so their getters never return null on a fresh item.
     * timezone, date and syncGoogleFitId start as null.
     */
    private String macid = "";
    private int step;
    private int distance;
    private int calorie;
    private int type;
    private String uid = "";
    private int heartrate;
    private String timezone;
    private long timestamp;
    /**
     * The two sync marks are independent: setting one never changes the other, so each must be
     * updated on its own.
     */
    private int sync;
    private String date;
    private int syncGoogleFit;
    private String syncGoogleFitId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMacid() {
        return macid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSyncGoogleFit(int syncGoogleFit) {
        this.syncGoogleFit = syncGoogleFit;
    }

    public String getSyncGoogleFitId() {
        return syncGoogleFitId;
    }

    public void setSyncGoogleFitId(String syncGoogleFitId) {
        this.syncGoogleFitId = syncGoogleFitId;
    }
}
