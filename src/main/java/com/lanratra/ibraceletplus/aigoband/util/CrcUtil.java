/*
 * Computes a reflected CRC-32 (polynomial 0xEDB88320, inverted before and after) over an array of
 * longs, working out each table entry bit by bit instead of reading a stored table.
 */
package com.lanratra.ibraceletplus.aigoband.util;

public class CrcUtil {

    private static long crcUpdate(long data, long crc) {
        // Only the low 8 bits of each element affect the result, because of the 0xff mask.
        return jy_crc_table(((int) crc ^ data) & 0xffL) ^ (crc >> 8);
    }

    public static long jy_crc32(long crc, long buf[]) {
        if (buf == null)
            return 0;
        int len = buf.length;
        crc ^= 0xffffffffL;
        for (int i = 0; i < len; i++) {
            crc = crcUpdate(buf[i], crc);
        }
        crc ^= 0xffffffffL;
        return crc;
    }

    private static long jy_crc_table(long num) {
        for (int j = 0; j < 8; j++) {
            if ((num & 1) != 0)
                num = (num >> 1) ^ 0xedb88320L;
            else
                num = num >> 1;
        }
        return num;
    }
}
