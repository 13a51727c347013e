/*
 * Holds one health reading as plain fields. Only the timestamp and the two values have getters;
 * type, ids, date and upload mark can be set but not read back through this class.
 */
package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One health_history row: a heart rate, blood pressure, oxygen or temperature reading.
 */
public class BodyInfoItem {

    private int type;
    private String mid;
    private String macid;
    private int timestamp;
    private String addDate;
    /**
     * Two float slots let one row hold a reading made of two numbers. The class itself ties
     * neither slot to any type.
     */
    private float value1;
    private float value2;
    private int isUpload;

    public void setType(int type) {
        this.type = type;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public float getValue1() {
        return value1;
    }

    public void setValue1(float value1) {
        this.value1 = value1;
    }

    public float getValue2() {
        return value2;
    }

    public void setValue2(float value2) {
        this.value2 = value2;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }
}
