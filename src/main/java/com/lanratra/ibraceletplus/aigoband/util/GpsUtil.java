/*
 * Computes the great-circle distance in metres between two latitude/longitude points given in
 * degrees, using the haversine formula on a sphere with the equatorial radius in kilometres.
 */
package com.lanratra.ibraceletplus.aigoband.util;

/**
 * gps location
 */

public class GpsUtil {
    private static final double EARTH_RADIUS = 6378.137;

    // 兩點距離(公尺)
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = toRad(lat1);
        double radLat2 = toRad(lat2);
        double a = radLat1 - radLat2;
        double b = toRad(lng1) - toRad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // The kilometre distance is rounded to four decimals (0.1 m) before scaling. One degree of
        // latitude gives 111.3195 km, so 111319.5 m.
        s = Math.round(s * EARTH_RADIUS * 10000) / 10000.0;
        return s * 1000;
    }

    // 角度轉弧度
    private static double toRad(double degree) {
        return degree * Math.PI / 180;
    }
}
