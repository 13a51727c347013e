package com.lanratra.ibraceletplus.aigoband.bean;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders the scanned devices of the setting screen by signal, strongest (highest "tvRssi") first.
 */
public class ComparatorDevice implements Comparator<HashMap<String, Object>> {

    @Override
    public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
        int rssi1 = Integer.parseInt(String.valueOf(lhs.get("tvRssi")));
        int rssi2 = Integer.parseInt(String.valueOf(rhs.get("tvRssi")));
        return Integer.compare(rssi2, rssi1);
    }
}
