package com.meltelio.sdk.ble.keepfit.service.utils;

import java.nio.charset.StandardCharsets;

/**
 * CRC校验
 *
 */

public class CrcUtils {

	private static long crc;

    // Update a crc with newData
    private static void crcUpdate(long newData) {
        // Only the low 8 bits of each element are used, one byte per element.
        crc = jy_crc_table(((int) crc ^ newData) & 0xff) ^ (crc >> 8);
    }

    /**
     * 计算CRC校验码
     *
     * @param crcPrev 上次的校验码
     * @param buff    长整型数据数组
     * @return        校验值
     */
    public static long computeCrc(long crcPrev, long[] buff) {

        // Null returns 0 without touching crc.
        if (buff == null)

            return 0;
        int len;
        len = buff.length;

        // Pre-inverting crcPrev lets a prior result continue over more data. 0 starts a new
        // checksum.
        crc = crcPrev ^ 0xffffffffL;

        	for (int i = 0; i < len; i++) {
        		crcUpdate(buff[i]);
        	}

        crc = crc ^ 0xffffffffL;
        return crc;
    }

    /**
     * Runs the CRC register on over the UTF-8 bytes of the text, with no inversion before or
     * after, so calls can be chained: update(update(0xffffffff, name), content).
     */
    public static int update(int crc, String text) {
        long value = crc & 0xffffffffL;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            value = jy_crc_table((value ^ b) & 0xff) ^ (value >> 8);
        }
        return (int) value;
    }

    /**
     * 计算CRC查表值
     */
    private static long jy_crc_table(long num) {
        for (int j = 0; j < 8; j++) {
            if ((num & 1) != 0) {
                num = (num >> 1) ^ 0xEDB88320L;
            } else {
                num = num >> 1;
            }
        }
        return num;
    }
}
