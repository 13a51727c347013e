package com.lanratra.ibraceletplus.aigoband.util;

import java.util.Locale;

/**
 * 单位与格式转换: distance and calories from steps, temperatures, times, the weekly alarm mask
 * and the sport modes exchanged with the server.
 */
public class ConvertUtil {

    /**
     * Capitals of a few countries by ISO code, the map position used before the first GPS fix:
     * { latitude, longitude }.
     */
    private static final String[] NATION_CODES = { "CN", "TW", "HK", "JP", "KR", "US", "GB", "DE", "FR", "IN" };
    private static final double[][] NATION_POSITIONS = {
            { 39.9042, 116.4074 }, { 25.0330, 121.5654 }, { 22.3193, 114.1694 }, { 35.6762, 139.6503 },
            { 37.5665, 126.9780 }, { 38.9072, -77.0369 }, { 51.5074, -0.1278 }, { 52.5200, 13.4050 },
            { 48.8566, 2.3522 }, { 28.6139, 77.2090 } };

    /**
     * Week bits of an alarm as checks: index 0 (Monday) to 6 (Sunday), bit i of weekly.
     */
    public static boolean[] getWeekArray(int weekly) {
        boolean[] checked = new boolean[7];
        for (int i = 0; i < 7; i++) {
            checked[i] = ((weekly >> i) & 1) == 1;
        }
        return checked;
    }

    /**
     * The reverse of getWeekArray: check i sets bit i.
     */
    public static int getWeekCode(boolean[] checked) {
        int weekly = 0;
        for (int i = 0; i < checked.length && i < 7; i++) {
            if (checked[i]) {
                weekly |= 1 << i;
            }
        }
        return weekly;
    }

    /**
     * Names the checked days with week (Monday to Sunday, then "workday" and "everyday"): all
     * seven days give week[8], Monday to Friday alone week[7], otherwise the day names.
     */
    public static String getWeekText(boolean[] checked, String[] week) {
        int weekly = getWeekCode(checked);
        if (weekly == 0x7F) {
            return week[8];
        }
        if (weekly == 0x1F) {
            return week[7];
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (checked[i]) {
                if (text.length() > 0) {
                    text.append(" ");
                }
                text.append(week[i]);
            }
        }
        return text.toString();
    }

    public static float getFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }

    /**
     * Sport calories are stored in cal; shown in kcal with one decimal, e.g. 12345 gives "12.3".
     */
    public static String formatCalor(int calor) {
        return String.format(Locale.US, "%.1f", calor / 1000f);
    }

    /**
     * Seconds as hours, minutes and seconds joined by separator, the hours left out when there
     * are none: (3725, ":") gives "01:02:05", (330, "'") gives "05'30". A negative value gives 0.
     */
    public static String formatTime(int second, String separator) {
        if (second < 0) {
            second = 0;
        }
        int hour = second / 3600;
        int minute = second % 3600 / 60;
        int sec = second % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d%s%02d%s%02d", hour, separator, minute, separator, sec);
        }
        return String.format(Locale.US, "%02d%s%02d", minute, separator, sec);
    }

    /**
     * Distance in metres of step steps, a stride of 0.45 of the height in cm.
     */
    public static float getDistance(int step, float height) {
        return step * height * 0.45f / 100f;
    }

    /**
     * Distance in metres with the band's newer stride, 0.415 of the height.
     */
    public static float getDistance2(int step, float height) {
        return step * height * 0.415f / 100f;
    }

    /**
     * Distance in metres with the third stride, 0.37 of the height.
     */
    public static float getDistance3(int step, float height) {
        return step * height * 0.37f / 100f;
    }

    /**
     * kcal burnt walking distance metres at weight kg: weight × km × 1.036.
     */
    public static float getCalorie(float distance, float weight) {
        return weight * distance / 1000f * 1.036f;
    }

    /**
     * kcal for the third distance formula: weight × km × 0.8.
     */
    public static float getCalorie3(float distance, float weight) {
        return weight * distance / 1000f * 0.8f;
    }

    public static double getNationLatitude(String nation) {
        int index = getNationIndex(nation);
        return index < 0 ? 0 : NATION_POSITIONS[index][0];
    }

    public static double getNationLongitude(String nation) {
        int index = getNationIndex(nation);
        return index < 0 ? 0 : NATION_POSITIONS[index][1];
    }

    private static int getNationIndex(String nation) {
        for (int i = 0; i < NATION_CODES.length; i++) {
            if (NATION_CODES[i].equalsIgnoreCase(nation)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Little-endian bytes to an int, as the SDK reads them.
     */
    public static int byte2int(byte[] bytes) {
        return com.meltelio.sdk.ble.keepfit.service.utils.ConvertUtil.byte2int(bytes);
    }

    /**
     * Server sport mode of a sport_history type: a band sport (type 101 and up, type = mode + 100)
     * is sent as its band mode, the other types (steps 1, sleep 2 ...) as type + 200.
     */
    public static int getModeServer(int type) {
        return type > 100 ? type - 100 : type + 200;
    }

    /**
     * The reverse of getModeServer.
     */
    public static int getModeClient(int mode) {
        return mode > 200 ? mode - 200 : mode + 100;
    }
}
