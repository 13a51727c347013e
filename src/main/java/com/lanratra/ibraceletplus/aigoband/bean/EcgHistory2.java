package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One ecg_history2 row: a sample of an ECG session.
 */
public class EcgHistory2 {
    public int dataind, heart, issync, originSample, procSample;
    public String ecgid, sessionid;
    public double baseFilterData;
}
