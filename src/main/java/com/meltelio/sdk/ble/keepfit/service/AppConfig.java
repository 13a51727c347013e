/*
 * Holds the SDK's shared static settings: server addresses and request parameters, timeouts in
 * milliseconds, preference keys, and the broadcast action names and storage paths built from
 * packagePrefix. Most values are final constants. The prefix-derived strings and writeModeA,
 * protocolType, mtuSize and maxConnections are plain statics shared by all code that reads them.
 * Call setPackagePrefix before any code reads the derived action names or directories, because a
 * component that copied a string earlier keeps the old one.
 */
package com.meltelio.sdk.ble.keepfit.service;

public class AppConfig {
	/**
	 * Assigning this field directly changes nothing else; only setPackagePrefix also rebuilds the
	 * derived paths and action names.
	 */
	public static String packagePrefix = "";
	public static String logFileName = "data.log";

	public static String FILE_SUFFIX = ".bin";

	/**
	 * Recomputes the paths and action names listed here from the new prefix. The field
	 * initializers below ran once at class load with the empty prefix, so without this call
	 * logDirName stays "//logs/" and ACTION_GATT_CONNECTED stays ".ACTION_GATT_CONNECTED".
	 */
	public static void setPackagePrefix(String str) {
		packagePrefix = str;
		// With prefix "com.demo" this gives "/com.demo/logs/", and the next line gives
		// "/com.demo/media/".
		logDirName = "/" + packagePrefix + "/logs/";
		FILES_DIR = "/" + packagePrefix + "/media/";
		ACTION_BLE_SEND_CMD_TIMEOUT = packagePrefix + ".ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT";
		ACTION_BLE_SLEEPING_MODE_CHANGE = packagePrefix + ".ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE";

		// Dotted actions become, for prefix "com.demo", "com.demo.ACTION_GATT_CONNECTED".
		ACTION_GATT_CONNECTED = packagePrefix + ".ACTION_GATT_CONNECTED";
		ACTION_GATT_DISCONNECTED = packagePrefix + ".ACTION_GATT_DISCONNECTED";
		ACTION_GATT_SERVICES_DISCOVERED = packagePrefix + ".ACTION_GATT_SERVICES_DISCOVERED";
		ACTION_GATT_SERVICES_DISCOVERED_ERROR = packagePrefix + ".ACTION_GATT_SERVICES_DISCOVERED_ERROR";
		ACTION_DATA_AVAILABLE = packagePrefix + ".ACTION_DATA_AVAILABLE";
		EXTRA_DATA = packagePrefix + ".EXTRA_DATA";
		ACTION_GATT_BATTERY = packagePrefix + ".ACTION_GATT_BATTERY";

		// These firmware and download actions are joined without a dot, so prefix "com.demo" gives
		// "com.demoACTION_NOTIFY_FTP_DOWNLOADING"; receivers must match that exact string.
		ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING = packagePrefix
				+ "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING";
		ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS = packagePrefix + "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS";
		ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR = packagePrefix + "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR";

		ACTION_NOTIFY_FTP_DOWNLOADING = packagePrefix + "ACTION_NOTIFY_FTP_DOWNLOADING";
		ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS = packagePrefix + "ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS";
		ACTION_NOTIFY_FTP_DOWNLOAD_ERROR = packagePrefix + "ACTION_NOTIFY_FTP_DOWNLOAD_ERROR";
		// S follows the new logDirName, but P is not reassigned here and keeps the logFileName
		// value it had when the class loaded.
		S = logDirName;
	}

	/**
	 * Same string as Android's BluetoothAdapter.ACTION_STATE_CHANGED, so it takes no prefix and
	 * stays final.
	 */
	public static final String ACTION_BLUETOOTH_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";

	public static final int typeC = 3;

	// =================server===================
	// 服务器地址
	public static final String apiBaseUrl = "http://api.vendor.example:8081/";

	public static final String openApiBaseUrl = "https://openapi.vendor.example/";
	// API 通用请求参数
	public static final String developerName = "developer";
	public static final String appName = "YOUR_APP_NAME";
	public static final String apiVersion = "1.0";

	public static final String platformName = "Android";
	/**
	 * Two positional slots joined by a space: String.format(userAgentFormat, "a", "b") yields "a
	 * b".
	 */
	public static final String userAgentFormat = "%1$s %2$s";

	public static final String sdkVersion = "2.9.44";

	public static final int deviceTypeCode = 0xE0;

	/**
	 * String.format fills the two %s slots in order, and each becomes one path segment before
	 * update.json.
	 */
	public static final String firmwareUpdateUrlFormat = "http://download.vendor.example/apps/smartband/keepfit/fwupdater/%s/%s/update.json";

	public static final int commandA = 0;
	public static final int commandB = 1;
	public static final int commandC = 2;

	/**
	 * These reuse the values 0 to 2 of commandA to commandC, so constants from the two groups
	 * cannot both be case labels in one switch.
	 */
	public static final int commandD = 0;
	public static final int commandE = 1;
	public static final int commandF = 2;

	public static final int commandG = 1;
	public static final int commandH = 3;

	// =================Constants===================
	public static final int invalidValue = -1;
	/**
	 * Evaluated in int arithmetic: 24*60*60*1000 = 86,400,000, well under Integer.MAX_VALUE, then
	 * widened to long.
	 */
	public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000;

	public static final int stateCodeA = 0;
	public static final int stateCodeB = 1;
	/**
	 * stateCodeC equals stateCodeB (1) and stateCodeE equals stateCodeD (2), so a stored code
	 * cannot tell these pairs apart.
	 */
	public static final int stateCodeC = 1;
	public static final int stateCodeD = 2;
	public static final int stateCodeE = 2;
	
	public static final int statusCodeA = 3;
	public static final int resultA = 0;
	public static final int resultB = 1;
	public static final int resultC = 0;

	public static final int modeA = 1;
	public static final int modeB = 3;
	public static final int modeC = 2;
	public static final int modeD = 4;

	public static final int retryDelayMs = 2000;

	/**
	 * writeModeA, protocolType, mtuSize and maxConnections are not final and can change at runtime.
	 * Their final counterparts stay fixed.
	 */
	public static int writeModeA = 1;
	public static final int writeModeB = 1;

	public static int protocolType = 1;
	public static final int pollModeB = 2;

	public static final int maxRetryCount = 9999;

	public static int mtuSize = 20;

	public static final int readTimeoutMs = 5000;
	public static final int writeTimeoutMs = 3000;
	public static final int shortTimeoutMs = 10000;
	public static final int otaTimeoutMs = 10000;
	public static final int connectTimeoutMs = 30000;
	public static final int firmwareTimeoutMs = 30000;
	public static final int connectRetryMs = 5000;
	public static final int disconnectTimeoutMs = 5000;
	public static final int queueTimeoutMs = 3000;
	public static final int packetTimeoutMs = 1000;

	public static final int idleTimeoutSec = 60;

	public static final int scanDurationMs = 300;
	public static final int sampleIntervalMs = 30;

	public static int maxConnections = 6;

	public static final String SDK_TIME_KEY = "SDK_TIME";
	public static final String SDK_EXPIRE_KEY = "SDK_EXPIRE";

	public static final String DEVICE_APP_ID_KEY = "DEVICE_APP_ID";
	public static final String PRODUCT_CODE_KEY = "PRODUCT_CODE";
	public static final String DEVICE_NAME_KEY = "DEVICE_NAME";
	public static final String DEVICE_ADDRESS_KEY = "DEVICE_ADDRESS";
	public static final String DEVICE_AUTH_FLAG_KEY = "DEVICE_AUTH_FLAG";
	public static final String DEVICE_AUTH_EXPIRE_KEY = "DEVICE_AUTH_EXPIRE";

	public static final String OTA_TIME_KEY = "OTA_TIME";
	public static final String DIALMARKET_EXPIRE_KEY = "DIALMARKET_EXPIRE_TIMESTAMP";
	public static final String EMPTY_JSON = "{}";
	public static final String OTA_JSON_KEY = "OTA_JSON";
	public static final String DIALMARKET_JSON_KEY = "DIALMARKET_JSON";
	public static final long otaTimeDefault = 0;

	public static String logDirName = "/" + packagePrefix + "/logs/";

	public static String FILES_DIR = "/" + packagePrefix + "/media/";

	public static String ACTION_BLE_SEND_CMD_TIMEOUT = packagePrefix + ".ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT";
	public static String ACTION_BLE_SLEEPING_MODE_CHANGE = packagePrefix + ".ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE";

	// ======蓝牙连接GATT操作回调事件==========
	public static String ACTION_GATT_CONNECTED = packagePrefix + ".ACTION_GATT_CONNECTED";
	public static String ACTION_GATT_DISCONNECTED = packagePrefix + ".ACTION_GATT_DISCONNECTED";
	public static String ACTION_GATT_SERVICES_DISCOVERED = packagePrefix + ".ACTION_GATT_SERVICES_DISCOVERED";
	public static String ACTION_GATT_SERVICES_DISCOVERED_ERROR = packagePrefix + ".ACTION_GATT_SERVICES_DISCOVERED_ERROR";
	public static String ACTION_DATA_AVAILABLE = packagePrefix + ".ACTION_DATA_AVAILABLE";
	/**
	 * setPackagePrefix does not rebuild this action, so it keeps its load-time value
	 * ".ACTION_RAWDATA_AVAILABLE". The same holds for ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED,
	 * ACTION_NOTIFY_WIFI_CONNECT_ERROR, and the OTA and resend actions below.
	 */
	public static String ACTION_RAW_DATA_AVAILABLE = packagePrefix + ".ACTION_RAWDATA_AVAILABLE";
	public static String EXTRA_DATA = packagePrefix + ".EXTRA_DATA";
	public static String ACTION_GATT_BATTERY = packagePrefix + ".ACTION_GATT_BATTERY";

	public static String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING = packagePrefix
			+ "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING";
	public static String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS = packagePrefix
			+ "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS";
	public static String ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR = packagePrefix
			+ "ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR";

	public static String ACTION_NOTIFY_FTP_DOWNLOADING = packagePrefix + "ACTION_NOTIFY_FTP_DOWNLOADING";
	public static String ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS = packagePrefix + "ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS";
	public static String ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED = packagePrefix + "ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED";

	public static String ACTION_NOTIFY_FTP_DOWNLOAD_ERROR = packagePrefix + "ACTION_NOTIFY_FTP_DOWNLOAD_ERROR";
	public static String ACTION_NOTIFY_WIFI_CONNECT_ERROR = packagePrefix + "ACTION_NOTIFY_CONNECT_WIFI_ERROR";

	public static String ACTION_OTA_START = packagePrefix + ".ACTION_OTA_START";
	public static String ACTION_OTA_CANCEL = packagePrefix + ".ACTION_OTA_CANCEL";
	/**
	 * Sent with the last command under "bin_data" when the service resends it.
	 */
	public static String ACTION_RESEND = packagePrefix + ".ACTION_RESEND";

	/**
	 * The debug log's folder and file as they stand before openSDKLog moves logDirName and
	 * logFileName. The firmware file is kept in that folder too, as <product code> + FILE_SUFFIX,
	 * where the OTA restart looks for it.
	 */
	public static String S = logDirName;
	public static String P = logFileName;
}
