package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One ecg_record row: the result of an ECG measurement.
 */
public class EcgRecord {
    public String mid, macid, timezone;
    public long timestamp;
    public int healthScore, heartRate, type;
    public String ecgScore, hrvScore, ecgPosition1, ecgPosition2, ecgPosition3, ecgPosition4, ecgPosition5, suggest;
}
