/*
 * Turns the ECG DSP library's per-sample answers into a stored report and back into display text.
 * getDsp hands out one lazily configured DSP instance. getRecord condenses a list of EcgInfo
 * samples into an EcgRecord2 with heart-rate statistics, event counts, a six-flag finding string
 * and a four-character suggestion code. addRecord stores that record under its session and adds
 * its counts to the session. getEcgScore and getSuggest decode the flags and the code into
 * localized text through the resource tables, whose order must match the positions getRecord
 * writes.
 */
package com.lanratra.ibraceletplus.aigoband.util;

import android.content.Context;
import android.util.Log;

import com.gaoxin.ndk.EcgInfo;
import com.gaoxin.proxy.controller.EcgDspProxy;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgSession2;

import java.util.List;

public class EcgUtil {
    /**
     * Entry i labels finding flag i of the string getRecord builds, so the order must stay in step
     * with its findings array.
     */
    private static int[] iaEcgHeart = {
        R.string.ecg_heart_0,
        R.string.ecg_heart_1,
        R.string.ecg_heart_2,
        R.string.ecg_heart_3,
        R.string.ecg_heart_4,
        R.string.ecg_heart_5
    };
    /**
     * Suggestion texts for levels 1 to 3, stored at index level minus one.
     */
    private static int[] iaSuggestP = {
        R.string.ecg_suggest_P1,
        R.string.ecg_suggest_P2,
        R.string.ecg_suggest_P3
    };
    private static int[] iaSuggestF = {
        R.string.ecg_suggest_F1,
        R.string.ecg_suggest_F2,
        R.string.ecg_suggest_F3
    };
    private static int[] iaSuggestL = {
        R.string.ecg_suggest_L1,
        R.string.ecg_suggest_L2,
        R.string.ecg_suggest_L3
    };

    /**
     * Six levels, matching the 0 to 5 range getRecord writes to hrvScore.
     */
    public static int[] iaHrv = {
        R.string.ecg_hrv_0,
        R.string.ecg_hrv_1,
        R.string.ecg_hrv_2,
        R.string.ecg_hrv_3,
        R.string.ecg_hrv_4,
        R.string.ecg_hrv_5
    };
    public static int[] iaHrvHint = {
            R.string.ecg_hrv_0_hint,
            R.string.ecg_hrv_1_hint,
            R.string.ecg_hrv_2_hint,
            R.string.ecg_hrv_3_hint,
            R.string.ecg_hrv_4_hint,
            R.string.ecg_hrv_5_hint
    };
    public static int[] iaHeart = {
            R.string.ecg_heart_0,
            R.string.ecg_heart_1,
            R.string.ecg_heart_2,
            R.string.ecg_heart_3,
            R.string.ecg_heart_4,
            R.string.ecg_heart_5
    };
    public static int[] iaHeartHint = {
            R.string.ecg_heart_0_hint,
            R.string.ecg_heart_1_hint,
            R.string.ecg_heart_2_hint,
            R.string.ecg_heart_3_hint,
            R.string.ecg_heart_4_hint,
            R.string.ecg_heart_5_hint
    };

    // ecg 濾波器
    private static EcgDspProxy ecgDspProxy;


    // ecg 濾波器
    public static EcgDspProxy getDsp() {
        // Only the first call creates and configures the filter; later calls return the same
        // instance without reapplying the settings.
        if(ecgDspProxy == null) {
            Log.i("EcgUtil", "ecgDspProxy null");

            ecgDspProxy = EcgDspProxy.getInstance();
            ecgDspProxy.dspInit(1);

            ecgDspProxy.selectFilter(1);
            ecgDspProxy.setFilterBaseCForder(4);
            ecgDspProxy.setFilterBaseCFcuff(15);
        }
        return ecgDspProxy;
    }

    /**
     * The report of a recording of `seconds` from the DSP's answers to its samples: heart rates, the beat counts of
     * the recording (last answer less first), their shares of all beats in percent, the findings getEcgScore names,
     * the HRV level, a health score and the P, F and L suggestion levels getSuggest reads.
     */
    public static EcgRecord2 getRecord(List<EcgInfo> infos, int seconds) {
        EcgRecord2 record = new EcgRecord2();
        record.ecgdatacount = infos.size();
        // Samples with a heart rate of zero or less are left out, and min uses 0 to mean not yet
        // set. Example: rates 70, 0, 80, 90 give sum 240, count 3, max 90, min 70 and avg 80.
        int sum = 0, count = 0, max = 0, min = 0;
        for (EcgInfo info : infos) {
            if (info.heartRate > 0) {
                sum += info.heartRate;
                count++;
                max = Math.max(max, info.heartRate);
                min = min == 0 ? info.heartRate : Math.min(min, info.heartRate);
            }
        }
        int avg = count == 0 ? 0 : sum / count;
        double variance = 0;
        for (EcgInfo info : infos) {
            variance += info.heartRate > 0 ? (info.heartRate - avg) * (info.heartRate - avg) : 0;
        }
        // The level is the standard deviation of the valid rates, halved, truncated and capped at
        // 5. In the example, (100+0+100)/3 ≈ 66.7, its root is ≈ 8.2, half of that is 4.1, so the
        // level is 4.
        int hrvLevel = count == 0 ? 0 : Math.min(5, (int) (Math.sqrt(variance / count) / 2));
        record.heartavg = avg;
        record.heartmax = max;
        record.heartmin = min;
        record.heartRate = avg;

        // infos must not be empty, or get(0) throws.
        EcgInfo first = infos.get(0), last = infos.get(infos.size() - 1);
        record.t_fastBeat = last.fastBeatTimes - first.fastBeatTimes;
        record.t_slowBeat = last.slowBeatTimes - first.slowBeatTimes;
        record.t_beatStop = last.beatStopTimes - first.beatStopTimes;
        record.t_pvc = last.pvcTimes - first.pvcTimes;
        record.t_vesc = last.vescTimes - first.vescTimes;
        record.t_arrhythmia = record.t_pvc + record.t_vesc;
        // Expected beats come from the mean rate and are at least 1, so the percentages never
        // divide by zero. Example: avg 80 over 30 seconds is 40 beats, and 2 early beats give
        // p_pvc "5", with integer division dropping any fraction.
        int beats = Math.max(1, avg * seconds / 60);
        record.p_fastBeat = String.valueOf(record.t_fastBeat * 100 / beats);
        record.p_slowBeat = String.valueOf(record.t_slowBeat * 100 / beats);
        record.p_beatStop = String.valueOf(record.t_beatStop * 100 / beats);
        record.p_pvc = String.valueOf(record.t_pvc * 100 / beats);
        record.p_vesc = String.valueOf(record.t_vesc * 100 / beats);

        // The six findings: fast, slow, pauses, early, late beats, and irregular rhythm (early and
        // late beats over a tenth of all beats).
        boolean[] findings = {record.t_fastBeat > 0, record.t_slowBeat > 0, record.t_beatStop > 0,
                record.t_pvc > 0, record.t_vesc > 0, record.t_arrhythmia * 10 > beats};
        // Irregular-rhythm example: 5 early plus late beats against 40 beats gives 50 > 40, so the
        // sixth flag is set.
        int found = 0;
        StringBuilder score = new StringBuilder();
        for (int i = 0; i < findings.length; i++) {
            // Six 0/1 flags joined by ECG_SPLIT, the format getEcgScore splits.
            score.append(i == 0 ? "" : CommonAttributes.ECG_SPLIT).append(findings[i] ? "1" : "0");
            found += findings[i] ? 1 : 0;
        }
        record.ecgScore = score.toString();
        record.hrvScore = String.valueOf(hrvLevel);
        // Each finding costs 15 points, so all six leave 10.
        record.healthScore = Math.max(0, 100 - 15 * found);
        // The digits are the HRV band, the heart-rate band and the findings band, each from 1
        // (best) to 3. Example: level 4, avg 80 and two findings give "x312". An avg of 0, when no
        // rate was valid, falls into band 3.
        record.suggest = "x" + (hrvLevel <= 1 ? 1 : hrvLevel <= 3 ? 2 : 3)
                + (avg >= 60 && avg <= 100 ? 1 : avg >= 50 && avg <= 110 ? 2 : 3)
                + (found == 0 ? 1 : found <= 2 ? 2 : 3);
        return record;
    }

    /** Stores the record as the session's next one (ecg_record2) and the session with its count, end and beat counts (ecg_session2). */
    public static void addRecord(EcgSession2 session, EcgRecord2 record) {
        // The session's identity is copied onto the record before the insert, so the stored row
        // belongs to that session.
        record.memberid = session.memberid;
        record.macid = session.macid;
        record.type = session.type;
        record.sessionid = session.sessionid;
        // Seconds since the epoch; this value also becomes the session's end time.
        record.adddate = System.currentTimeMillis() / 1000;
        IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
        db.insertEcgRecord2(record);
        session.count++;
        session.endtime = record.adddate;
        session.fasttimes += record.t_fastBeat;
        session.slowtimes += record.t_slowBeat;
        session.stoptimes += record.t_beatStop;
        session.pvctimes += record.t_pvc;
        session.vesstimes += record.t_vesc;
        db.insertSession2(session);
    }

    // ecg
    public static String getEcgScore(final Context context, String flag) {
        // String.split treats ECG_SPLIT as a regular expression. Flag i picks iaEcgHeart[i], so
        // flag must hold at most six fields. Each label is followed by a space.
        String[] str = flag.split(CommonAttributes.ECG_SPLIT);
        String result = "";
        for(int i = 0; i < str.length; i++) {
            if(str[i].equals("1")) {
                result +=  context.getString(iaEcgHeart[i]) + " ";
            }
        }
        // When no flag is set, the normal-rhythm text is returned.
        if(result.isEmpty()) result = context.getString(R.string.ecg_heart_normal);
        return result;
    }

    // ecg 建議
    public static String getSuggest(final Context context, String score) {
        String suggest = "";
        // Any code not four characters long yields an empty string. Positions 1 to 3 must be the
        // digits 1 to 3, read as the P, F and L levels. Example: "x312" picks P3, F1 and L2.
        if(score.length() == 4) {
            int pos = Integer.parseInt(String.valueOf(score.charAt(1)));
            suggest += "    " + context.getString(iaSuggestP[pos - 1]) + "\n\n";
            pos = Integer.parseInt(String.valueOf(score.charAt(2)));
            suggest += "    " + context.getString(iaSuggestF[pos - 1]) + "\n\n";
            pos = Integer.parseInt(String.valueOf(score.charAt(3)));
            suggest += "    " + context.getString(iaSuggestL[pos - 1]) + "\n";
        }
        return suggest;
    }
}
