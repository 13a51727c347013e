package com.meltelio.sdk.ble.keepfit.service.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: 系统工具类
 */
public class SysUtils {

	/**
	 * Appends one time-stamped line to path + fileName under the external storage root.
	 */
	public static void writeTxtToFile(String content, String path, String fileName) {
		appendLine(new File(Environment.getExternalStorageDirectory(), path), fileName, content);
	}

	/**
	 * Creates the folder when needed and appends "yyyy-MM-dd HH:mm:ss: content" to the file. A
	 * write that fails is only printed.
	 */
	static void appendLine(File dir, String fileName, String content) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		try {
			dir.mkdirs();
			FileWriter writer = new FileWriter(new File(dir, fileName), true);
			try {
				writer.write(date + ": " + content + "\r\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
