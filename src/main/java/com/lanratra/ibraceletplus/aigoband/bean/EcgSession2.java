package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One ecg_session2 row: an ECG session and its beat counts.
 */
public class EcgSession2 {
    public String memberid, macid, sessionid;
    public long starttime, endtime;
    public int count, fasttimes, issync, pvctimes, slowtimes, stoptimes, type, vesstimes;
}
