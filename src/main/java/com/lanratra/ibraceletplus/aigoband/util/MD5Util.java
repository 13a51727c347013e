/*
 * Computes a file's MD5 as 32 lowercase hex characters by memory-mapping the file read-only in
 * chunks and feeding each chunk to the digest in order. Any failure while opening, mapping or
 * hashing is printed, and the method returns null. The chunk array and its count are static and
 * rebuilt on every call.
 */
package com.lanratra.ibraceletplus.aigoband.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {
    private static MappedByteBuffer[] mappedByteBuffers;
    private static int bufferCount;	//记录mappedByteBuffers大小

    // 檔案 md5
    public static String getFileMD5(File file) {
        StringBuffer hexString = null;
        FileChannel ch = null;
        try {
            char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            ch = new FileInputStream(file).getChannel();
            long size = ch.size();
            //映射大小
            long pagesize = Integer.MAX_VALUE;
            // FileChannel.map accepts at most Integer.MAX_VALUE bytes, so the file is split into
            // full chunks plus a shorter tail. An empty file gives zero chunks, and the empty
            // input is hashed.
            bufferCount = (int) Math.ceil(size / (double) pagesize);
            mappedByteBuffers = new MappedByteBuffer[bufferCount];
            long index = 0;
            long bufferSize = pagesize;
            for (int i = 0; i < bufferCount; i++) {
                //計算此次內存映射的大小
                bufferSize = size - index < pagesize ? size - index : bufferSize;
                //創建內存映射，并保存在mappedByteBuffers數組中
                mappedByteBuffers[i] = ch.map(FileChannel.MapMode.READ_ONLY, index, bufferSize);
                //調整下一次映射的起點
                index += bufferSize;
            }

            // MD5计算器
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            for (int i = 0; i < bufferCount; i++) {
                //調用MessageDigest類的update方法計算mappedByteBuffers[i]映射的內存中的數據
                messagedigest.update(mappedByteBuffers[i]);
            }

            byte[] bytes = messagedigest.digest();
            //開始組裝16進制字符串
            int val;
            int n = bytes.length;
            hexString = new StringBuffer(n * 2);
            for (int i = 0; i < n; i++) {
                // The high nibble comes first, then the low one, each used as an index into hex.
                val = ((int) bytes[i]) & 0xf0;
                val = val >> 4;
                hexString.append(hex[val]);
                val = ((int) bytes[i]) & 0x0f;
                hexString.append(hex[val]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so the channel is closed either way.
            if (ch != null) {
                try {
                    ch.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hexString == null ? null : hexString.toString();
    }
}
