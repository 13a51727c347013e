/*
 * Converts between number and text forms: hex strings, bit strings, little-endian byte arrays and
 * decimal values, plus an MD5 hex digest. Every method is static and stateless. Several of them
 * return 0 or null instead of throwing when their input is rejected.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description: 转换工具类
 */
public class ConvertUtil {
	/**
	 * 将单个十进制数字转换成十六进制，仅作为辅助工具，不建议外部调用
	 * @param decimal 十进制数字
	 */
	private static String toHexUtil(int decimal) {
		String hex = "";
		// Digits 0 to 9 and any value outside 10 to 15 are added as decimal text, so -1 gives
		// "-1".
		switch (decimal) {
		case 10:
			hex += "A";
			break;
		case 11:
			hex += "B";
			break;
		case 12:
			hex += "C";
			break;
		case 13:
			hex += "D";
			break;
		case 14:
			hex += "E";
			break;
		case 15:
			hex += "F";
			break;
		default:
			hex += decimal;
		}
		return hex;
	}
	
	/**
	 * 十进制转化成十六进制
	 * @param decimal 十进制数字
	 * @return 十六进制数字
	 */
	public static String toHex(int decimal) {
		// Builds the digits from least to most significant. For example, 255 gives 15 ("F") with
		// quotient 15, then 15 ("F") with quotient 0, so the result is "FF". Zero gives "0".
		String hex = "";
		while (true) {
			int remainder = decimal / 16;
			hex = toHexUtil(decimal % 16) + hex;
			decimal = remainder;
			if (remainder == 0) break;
		}
		return hex;
	}
	
	/**
	 * 将字符串转化成ASCII码
	 * @param value 输入的字符串
	 * @return 输出的字符串
	 */
	public static String parseAscii(String value) {
		StringBuffer sbu = new StringBuffer();
		// Uses the platform default charset. Each byte becomes hex with no padding, so byte 10
		// gives "A" and bytes above 0x7F are negative, which puts a minus sign in the output.
		byte[] chars = value.getBytes();
		
		for (int i = 0; i < chars.length; i++) {
			sbu.append(toHex(chars[i]));
		}
		return sbu.toString();
	}
	
	/**
	 * 将一个byte值转成八位的二进制数
	 * @param b 一个byte
	 * @return 八位的二进制字符串
	 */
	public static String byte2Bit(byte b) {
		// Builds the bits from most to least significant. Each bit is masked after the shift, so
		// sign extension does no harm; (byte) 5 gives "00000101".
		return ""
				+ (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
				+ (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
				+ (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
				+ (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
	}
	
	/**
	 * 将二进制字符串转成一个byte值
	 * @param bString 二进制字符串，可以是四位或八位字符串
	 * @return 字符串对应的byte值
	 */
	public static byte Bit2Byte(String bString) {
		byte result = 0;
		if(null == bString)
			return result;

		int nPosLength = bString.length();
		
		if(nPosLength != 4 && nPosLength != 8)
			return result;
		
		// An 8-character string that starts with 1 parses to 128 to 255, and subtracting 256 gives
		// the signed value: "11111111" is 255 - 256 = -1. A 4-character string gives 0 to 15.
		// Characters other than 0 and 1 make parseInt throw.
		if (nPosLength  == 8) {
			if (bString.charAt(0) == '0') {
				result = (byte)Integer.parseInt(bString, 2);
			} else {
				result = (byte)(Integer.parseInt(bString, 2) - 256);
			}
		} else {
			result = (byte)Integer.parseInt(bString, 2);
		}
		return result;
	}
	
	/**
	 * 将int转成byte数组 
	 * @param num
	 * @return byte数组
	 */
	public static byte[] int2byte(int num) {
		
		// Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
		byte[] byteNum = new byte[4];

		byteNum[0] = (byte) (num & 0xff);
		byteNum[1] = (byte) ((num >> 8) & 0xff);
		byteNum[2] = (byte) ((num >> 16) & 0xff);
		byteNum[3] = (byte) (num >>> 24);
		
		return byteNum;
	}
	
	/**
	 * 将byte数组转成int
	 * @param byteNum byte数组
	 * @return int数值
	 */
	public static int byte2int(byte[] byteNum) {
		
		int num = 0;
		int temp;
		
		// Reverses int2byte and needs at least four elements. The masks remove the sign extension
		// of bytes 0 to 2, and shifting left by 24 then right by 8 without sign places byte 2 in
		// bits 16 to 23.
		temp = (0x000000ff & (byteNum[0])) | (0x0000ff00 & (byteNum[1] << 8));
		num = (0xffff0000 & (byteNum[2] << 24 >>> 8)) | temp;
		num = (byteNum[3] << 24) | num;
		
		return num;
	}
	
	/**
	 * 十六进制字符串直接转行字符串
	 */
	public static String hexStr2Str(String hex) {
		char[] hexs = hex.toCharArray();
		byte[] bytes = new byte[hex.length() / 2];
		int n;
		for (int i = 0; i < bytes.length; i++) {
			// Each pair of uppercase hex digits becomes one byte: "4142" gives bytes 0x41 and
			// 0x42. A trailing odd character is ignored, and the bytes are decoded with the
			// default charset.
			n = "0123456789ABCDEF".indexOf(hexs[2 * i]) * 16;
			n += "0123456789ABCDEF".indexOf(hexs[2 * i + 1]);
			bytes[i] = (byte) (n & 0xff);
		}
		return new String(bytes);
	}
	
	/**
	 * 十六进制转化成十进制
	 * @param hexStr 十六进制字符串
	 * @return 十进制数字
	 */
	public static int hexToDecimal(String hexStr) {
		int decStr = 0;
		// The anchored regex removes the "0x" just added. A failed parse is printed and gives 0,
		// so "1F" gives 31, while "zz" or anything above 7FFFFFFF gives 0.
		hexStr = "0x" + hexStr.trim();
		try {
			String regex = "^0[x|X]";
			hexStr = hexStr.replaceAll(regex, "");
			decStr = Integer.parseInt(hexStr, 16);
			return decStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decStr;
	}
	
	/**
	 * 长整型macId转成字符串
	 * @param macId macId值
	 * @return mac地址值
	 */
	public static String macIdToMacString(long macId) {
		// Gives lowercase hex with no separators and no leading zeros.
		return Long.toHexString(macId);
	}

	/**
	 * MD5摘要，返回十六进制字符串
	 */
	public static String stringToMD5(String str) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// Pads each byte to two hex digits, so the result is always 32 lowercase characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
