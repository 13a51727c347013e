/*
 * Holds shared constants for the BLE keep-fit service: polling periods and timeouts, broadcast
 * action names, server path segments, log file locations, and integer codes for connection types,
 * modes and states. Most entries are final. The log path and file names, app_count, ble_type,
 * ble_connect_mode, ble_protocol_type and ble_maxCmdLen are plain static fields, so any code can
 * change them at runtime and every later reader sees the new value. CrashApplication reads the log
 * path and data file name each time it writes a log line.
 */
package com.meltelio.sdk.ble.keepfit.service;

/**
 * @Description: 常用属性
 */
public class CommonAttributes {

	/**
	 * These waiting periods and timeouts are plain integers; their unit depends on the code that
	 * uses them.
	 */
	public static final int readRssiPeriod = 1000;
	public static final int detectBleStateChangingPeriod = 2000;
	public static final int noNewerHistorydataWatingPeriod = 3000;
	public static final int detectBleCmdTimeout = 5000;
	public static final int detectBleCmdPeriod = 100;
	public static final int detectBleSyncHistoryCmdTimeout = 10000;
	public static final int reconnectDeviceTimeout = 2000;
	public static final int connectBleDeviceTimeout = 15000;
	
	/**
	 * Intent action strings, shared by the code that sends these broadcasts and the code that
	 * receives them, so both sides must use the same value.
	 */
	public static final String ACTION_NEW_SMS = "WANNAFIT.NEWSMS_BROADCAST";
	public static final String ACTION_NEW_CALL = "WANNAFIT.NEWCALL_BROADCAST";	
	
	// notification
	public static final String ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS = "WANNAFIT.ACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS";
	public static final String ACTION_NOTIFY_NLS = "WANNAFIT.ACTION_NOTIFY_NLS";
	public static final String ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT = "WANNAFIT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT";
	public static final String ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE = "WANNAFIT.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE";
	public static final String ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT = "WANNAFIT.ACTION_NOTIFY_SCAN_DEVICE_TIMEOUT";

	// device
	public static final int MAX_SCAN_DEVICE = 3;
	public static final int SYNC_DELAY_MINUTES_IN_PIECE = 1;

	// ANCS, max uid's value
	public static final int ANCS_MAX_UID_VALUE = 9999;

	// system error priority level
	public static final int SYSTEM_ERROR_LEVEL_CRITICAL = 0;
	public static final int SYSTEM_ERROR_LEVEL_WARNING = 1;

	// phone name
	public static final String PHONENAME_FMT = "%1$s %2$s";

	// server url
	
	public static final String SERVER_URL = "http://api.band-service.example:8081/";
	
	public static final String OPENAPI_SERVER_URL = "https://openapi.band-service.example/";
	
	public static final String VERIFY_CODE = "abcdef";
	
	public static final String IPSVR_URL = "ronaldo-ipsvr";
	public static final String IPSVR_URL_GEAR = "ronaldo-gearcenter";
	public static final String IPSVR_URL_MEMBER = "ronaldo-member";
	public static final String IPSVR_URL_GPS = "ronaldo-dc";
	public static final String IPSVR_URL_DEVELOPER = "developer";
	public static final String IPSVR_URL_QUERY = "query";
	public static final String IPSVR_VERSION = "1.0";

	public static final String OS = "Android";
	
	// log file path
	public static String P_LOG_PATH = "/jy/logs/";
	public static String P_LOG_DATA_FILENAME = "data.log";
	public static String P_LOG_DOWN_FILENAME = "down.log";
	public static String P_LOG_BLE_FILENAME = "ble.log";
	public static String P_LOG_GPS_FILENAME = "gps_running.log";
	
	// app_count
	public static int app_count = 6;
	
	// BLE
	// ble connect type
	public static final int ble_connect_type_premier = 1;
	public static final int ble_connect_type_xd = 2;
	
	/**
	 * Mutable and starts as ble_connect_type_premier; ble_connect_type_xd is the only other type
	 * code defined here.
	 */
	public static int ble_type = ble_connect_type_premier;
	
	public static final int ble_connect_mode_forever = 1;
	public static final int ble_connect_mode_once = 2;
	
	/**
	 * Mutable and starts as ble_connect_mode_forever.
	 */
	public static int ble_connect_mode = ble_connect_mode_forever;
	
	/**
	 * Connection state codes run from 0 to 5; code that compares states must use these constants,
	 * not the raw numbers.
	 */
	public static final int ble_disconnected = 0;
	public static final int ble_connecting = 1;
	public static final int ble_connected = 2;
	public static final int ble_connected_completed = 3;
	public static final int ble_connected_failed = 4;
	public static final int ble_send_data_failed = 5;
	
	/**
	 * Service discovery progress codes run from 0 (init) to 2 (success).
	 */
	public static final int DISCOVERY_SERVICE_INIT = 0;
	public static final int DISCOVERY_SERVICE_PROCCESSING = 1;
	public static final int DISCOVERY_SERVICE_SUCCESS = 2;
	
	public static final int ble_protocol_type_no_response = 1;
	public static final int ble_protocol_type_has_response = 2;
	
	/**
	 * Mutable and starts as ble_protocol_type_no_response.
	 */
	public static int ble_protocol_type = ble_protocol_type_no_response;
	
	/**
	 * Mutable command length limit that starts at 20.
	 */
	public static int ble_maxCmdLen = 20;
	
	// build no
	public static final String BUILD_NO = "20161215";
}
