package com.meltelio.sdk.ble.keepfit.service.utils;

import java.math.BigInteger;

public class HexParser {
    /**
     * 从字符串中提取有效的16进制字符
     * @param hex 输入的16进制字符串，可能包含 "0x" 前缀、空格等
     * @return 清理后的16进制字符串
     */
    private static String normalizeHex(String hex) {
        return hex.trim().replace("0x", "").replace(" ", "");
    }

    /**
     * 将字符串解析为 int
     * @param hex 16进制字符串
     * @return 解析后的 int 值
     */
    public static int parseHexInt(String hex) {
        hex = normalizeHex(hex); // 清理字符串
        return new BigInteger(hex, 16).intValue();
    }

    /**
     * 将字符串解析为 short
     * @param hex 16进制字符串
     * @return 解析后的 short 值
     */
    public static short parseHexShort(String hex) {
        hex = normalizeHex(hex);
        return new BigInteger(hex, 16).shortValue();
    }

    /**
     * 将字符串解析为 long
     * @param hex 16进制字符串
     * @return 解析后的 long 值
     */
    public static long parseHexLong(String hex) {
        hex = normalizeHex(hex);
        return new BigInteger(hex, 16).longValue();
    }

}
