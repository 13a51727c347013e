package com.lanratra.ibraceletplus.aigoband.util;

import android.content.Context;
import android.util.Log;

import com.gaoxin.proxy.controller.EcgDspProxy;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;

public class EcgUtil {
    /**
     * Index i names the i-th field of the flag string in getEcgScore, so the order must match that
     * field order.
     */
    private static int[] iaEcgHeart = {
        R.string.ecg_heart_0,
        R.string.ecg_heart_1,
        R.string.ecg_heart_2,
        R.string.ecg_heart_3,
        R.string.ecg_heart_4,
        R.string.ecg_heart_5
    };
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
        // Created and configured only on the first call. Later callers share the same instance and
        // its filter settings.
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

    // ecg
    public static String getEcgScore(final Context context, String flag) {
        // Each field equal to "1" adds the label at its index plus a space. For example, fields 0
        // 1 0 0 0 1 give labels 1 and 5. More than six fields would index past iaEcgHeart. With no
        // field set, the normal text is returned.
        String[] str = flag.split(CommonAttributes.ECG_SPLIT);
        String result = "";
        for(int i = 0; i < str.length; i++) {
            if(str[i].equals("1")) {
                result +=  context.getString(iaEcgHeart[i]) + " ";
            }
        }
        if(result.isEmpty()) result = context.getString(R.string.ecg_heart_normal);
        return result;
    }

    // ecg 建議
    public static String getSuggest(final Context context, String score) {
        String suggest = "";
        // Any other length gives an empty string. Character 0 is not read. Characters 1 to 3 must
        // be digits 1 to 3 and pick the P, F and L suggestions: "x213" gives P2, F1, L3. A 0 or a
        // digit above 3 throws ArrayIndexOutOfBoundsException, and a non-digit throws
        // NumberFormatException.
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
