package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One ecg_history row: the samples of an ECG measurement.
 */
public class EcgHistory {
    public String mid, macid, timezone, ecg, heart, blood_high, blood_low;
    public long timestamp, timestamp_record;
}
