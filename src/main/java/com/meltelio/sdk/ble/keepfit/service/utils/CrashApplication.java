/*
 * Serves as the app's Application class and as a static logging front end. Each log helper sends
 * the message to logcat when bLog is set. When bSave is set, it also adds a line tagged with the
 * level to the data log file under CommonAttributes.P_LOG_PATH. Both flags are public statics, so
 * any code can turn console or file logging on or off at runtime. On termination the process is
 * ended explicitly.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.service.CommonAttributes;

/**
 * @Description: 崩溃日志工具类
 */

public class CrashApplication extends Application {

	public int n = 1;

	public CrashApplication() {
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	public void onTerminate() {
		super.onTerminate();
		Log.i("CrashApplication", "onTerminate");
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate() {
		super.onCreate();
		Log.i("CrashApplication", "onCreate");
	}

	public static boolean bDebug = false;
	/**
	 * Off by default, so nothing goes to the log file until some code sets it.
	 */
	public static boolean bSave = false;
	public static boolean bLog = true;

	public static void logI(String tag, String sLog) {
		if (bLog)
			Log.i(tag, sLog);
		if (!bSave)
			return;

		// Reads the path and file name at call time, so changes to those CommonAttributes fields
		// take effect on the next line.
		SysUtils.writeTxtToFile("[info]"+tag + ":" + sLog, CommonAttributes.P_LOG_PATH, CommonAttributes.P_LOG_DATA_FILENAME);
	}

	public static void logD(String tag, String sLog) {
		if (bLog)
			Log.d(tag, sLog);
		if (!bSave)
			return;
		
		SysUtils.writeTxtToFile("[debug]"+tag + ":" + sLog, CommonAttributes.P_LOG_PATH, CommonAttributes.P_LOG_DATA_FILENAME);
	}

	public static void logW(String tag, String sLog) {
		if (bLog)
			Log.w(tag, sLog);
		if (!bSave)
			return;
		
		SysUtils.writeTxtToFile("[warn]"+tag + ":" + sLog, CommonAttributes.P_LOG_PATH, CommonAttributes.P_LOG_DATA_FILENAME);
	}

	public static void logE(String tag, String sLog) {
		if (bLog)
			Log.e(tag, sLog);
		if (!bSave)
			return;
			
		SysUtils.writeTxtToFile("[error]"+tag + ":" + sLog, CommonAttributes.P_LOG_PATH, CommonAttributes.P_LOG_DATA_FILENAME);
	}
}
