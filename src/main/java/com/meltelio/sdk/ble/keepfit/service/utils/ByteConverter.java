package com.meltelio.sdk.ble.keepfit.service.utils;

/**
 * @Description: 字节转换工具类 (命令帧里的数值按小端序写入)
 */
public class ByteConverter {

	/**
	 * Little-endian, as the band reads every multi-byte field: 0x12345678 gives
	 * {0x78, 0x56, 0x34, 0x12}, so the low two bytes of a small value are [0] and [1].
	 */
	public static byte[] intToBytes(int value) {
		return ConvertUtil.int2byte(value);
	}

	/**
	 * Two uppercase hex digits, e.g. (byte) 0xF5 gives "F5".
	 */
	public static String byteToHex(byte b) {
		return String.format("%02X", b & 0xff);
	}

	/**
	 * Reads hex digits two at a time; an odd count gets a leading 0, so "abcdef1" gives
	 * {0x0a, 0xbc, 0xde, 0xf1}.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * A new array holding the first length bytes in reverse order.
	 */
	public static byte[] reverseBytes(byte[] bytes, int length) {
		byte[] reversed = new byte[length];
		for (int i = 0; i < length; i++) {
			reversed[i] = bytes[length - 1 - i];
		}
		return reversed;
	}
}
