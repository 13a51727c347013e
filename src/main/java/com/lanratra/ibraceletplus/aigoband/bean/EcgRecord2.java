package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One ecg_record2 row: the report of an ECG session measurement.
 */
public class EcgRecord2 {
    public String memberid, macid, ecgid, ecgScore, hrvScore, sessionid, suggest;
    public long timestamp, adddate;
    public int dbp, sbp, type, ecgdatacount, healthScore, heartRate, heartavg, heartmax, heartmin;
    public String p_beatStop, p_fastBeat, p_pvc, p_slowBeat, p_vesc;
    public int t_arrhythmia, t_beatStop, t_fastBeat, t_pvc, t_slowBeat, t_vesc;
}
