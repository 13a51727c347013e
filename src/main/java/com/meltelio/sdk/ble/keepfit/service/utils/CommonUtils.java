package com.meltelio.sdk.ble.keepfit.service.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.service.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * @Description: SDK 通用工具类 (日志, 文件, 手机信息, 相册)
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/**
	 * Uppercase hex of every byte without separators, e.g. {0x01, (byte) 0xAB} gives "01AB".
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(ByteConverter.byteToHex(b));
		}
		return sb.toString();
	}

	/**
	 * The eight low bits of value, bit 0 first: 5 gives {true, false, true, false, ...}.
	 */
	public static boolean[] bitsOf(int value) {
		boolean[] bits = new boolean[8];
		for (int i = 0; i < 8; i++) {
			bits[i] = (value & (1 << i)) != 0;
		}
		return bits;
	}

	/**
	 * Joins the arrays in order into one new array.
	 */
	public static boolean[] concatBitsAll(boolean[]... arrays) {
		int length = 0;
		for (boolean[] array : arrays) {
			length += array.length;
		}
		boolean[] all = new boolean[length];
		int pos = 0;
		for (boolean[] array : arrays) {
			System.arraycopy(array, 0, all, pos, array.length);
			pos += array.length;
		}
		return all;
	}

	/**
	 * Appends a time-stamped line to fileName in the app's external files folder dirName.
	 */
	public static void appendLog(Context context, String log, String dirName, String fileName) {
		File dir = context.getExternalFilesDir(dirName);
		if (dir != null) {
			SysUtils.appendLine(dir, fileName, log);
		}
	}

	public static void logInfo(Context context, String message) {
		Log.i(TAG, message);
		appendLog(context, "[info]" + TAG + ":" + message, AppConfig.logDirName, AppConfig.logFileName);
	}

	public static String getLibVersion() {
		return AppConfig.sdkVersion;
	}

	/**
	 * The app's external files folder subPath, created when missing.
	 */
	public static String getExternalDir(Context context, String subPath) {
		File dir = context.getExternalFilesDir(subPath);
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * An id built from the lengths of the build properties, the same on every start of the same
	 * phone model and build.
	 */
	public static String getPhoneId(Context context) {
		return "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
	}

	/**
	 * "manufacturer model".
	 */
	public static String getPhoneName() {
		return String.format(AppConfig.userAgentFormat, Build.MANUFACTURER, Build.MODEL);
	}

	/**
	 * getPhoneName, URL-encoded.
	 */
	public static String getEncodedDeviceModel() {
		return urlEncode(getPhoneName());
	}

	/**
	 * "Android:release", URL-encoded.
	 */
	public static String getPhoneOs(Context context) {
		return urlEncode(AppConfig.platformName + ":" + Build.VERSION.RELEASE);
	}

	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (IOException e) {
			return text;
		}
	}

	/**
	 * "C0" gives "192".
	 */
	public static String hexToDecimalString(String hex) {
		return String.valueOf(ConvertUtil.hexToDecimal(hex));
	}

	/**
	 * Writes the bytes to path, creating its folder; a failed write is only printed.
	 */
	public static void saveBytes(String path, byte[] bytes) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lowercase hex MD5 of the file's content, or "" when it cannot be read.
	 */
	public static String md5Of(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			return bytesToHex(digest.digest()).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * MediaStore's MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO by the file name (a download's ".tmp"
	 * ending left out), else MEDIA_TYPE_NONE.
	 */
	public static int getMediaType(String path) {
		String mime = URLConnection.guessContentTypeFromName(mediaName(path));
		if (mime == null) {
			return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
		}
		if (mime.startsWith("image/")) {
			return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		}
		if (mime.startsWith("video/")) {
			return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		}
		return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
	}

	/**
	 * Adds an image or video file to the gallery (DCIM) with the given time taken in ms. Returns
	 * the new item's Uri, or null for other files and failures.
	 */
	public static Uri saveMediaToGallery(Context context, String path, long timestamp) {
		String name = mediaName(path);
		int type = getMediaType(path);
		if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			return ImageSaver.saveImageToGallery(context, BitmapFactory.decodeFile(path), name, timestamp);
		}
		if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
			logInfo(context, "not a media file: " + name);
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Video.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
		values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp);
		values.put(MediaStore.Video.Media.DATE_ADDED, timestamp / 1000);
		try {
			Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) {
				logInfo(context, "insert video failed");
				return null;
			}
			try (InputStream in = new FileInputStream(path);
				 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			return uri;
		} catch (Exception e) {
			logInfo(context, "insert video exception: " + e.getMessage());
			return null;
		}
	}

	private static String mediaName(String path) {
		String name = new File(path).getName();
		return name.endsWith(".tmp") ? name.substring(0, name.length() - 4) : name;
	}
}
