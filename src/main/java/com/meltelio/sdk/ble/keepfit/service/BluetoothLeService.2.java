package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfo;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfo;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;
import com.meltelio.sdk.ble.keepfit.service.bean.AncsItem;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.ota.OtaBroadcast;
import com.meltelio.sdk.ble.keepfit.service.utils.AssetXmlConfigReader;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.HttpClient;
import com.meltelio.sdk.ble.keepfit.service.utils.RetryManager;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android service behind the IRemoteService binder. It keeps one GATT link to a band, queues
 * outgoing commands for processCmdRunnable, and routes GATT events through broadcasts to
 * mGattUpdateReceiver.
 */
public class BluetoothLeService extends Service {
    public static final String TAG = "BluetoothLeService";
    /**
     * These statics are shared by every instance of the service.
     */
    private static int bleState;
    private static int serviceDiscoveryStatus;
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    private static Handler reconnectHandler;
    private static Runnable reconnectRunnable;
    private static Handler discoveryDelayHandler;
    private static Runnable discoveryServicesDelayRunnable;
    private Runnable delayedTask;
    private String targetWifiSsid;
    protected IServiceCallback serviceCallback;
    private StringBuilder logBuffer;
    protected String vendorId;
    private String appId;
    private String appSecret;
    private byte[] currentCommand;
    private BleClientOption clientOption;
    private long lastCommandTime;
    private int timeZoneOffset;
    private int userHeight;
    private int userWeight;
    private Runnable syncTimeoutRunnable;
    private int userAge;
    private int userGender;
    private int userStride;
    private Runnable delayedSyncRunnable;
    private RetryManager retryManager;
    private String deviceAddress;
    private String deviceName;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    private boolean debugLogEnabled = false;
    private boolean autoReconnect = true;
    private Thread workerThread = null;
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> gattCharacteristics = new ArrayList<>();
    private Thread syncThread = null;
    private long lastSyncTime = 0L;
    public boolean isBusy = false;
    private boolean isStateChanging = false;
    private long stateChangeTime = 0L;
    private boolean mUserDisconnected = false;
    private boolean autoConnect = false;
    private final int MAX_RETRY;
    private Handler workHandler;
    private int ftpState;
    private int ftpTimeoutSeconds;
    private Handler ftpTimeoutHandler;
    private final Runnable ftpTimeoutRunnable;
    private Thread commandThread;
    private final IRemoteService.Stub mBinder;
    private final ParamRunnable checkDialServerInfoRunnable;
    private int mAuthResult;
    private int authRetryCount;
    private int lastAuthResult;
    private boolean phoneModeOn;
    private boolean gSensorIndOn;
    private boolean temperatureModeOn;
    private int sleepStartHour;
    private int sleepStartMinute;
    private int sleepEndHour;
    private int sleepEndMinute;
    private boolean antiLostOn;
    private boolean heartRateModeOn;
    private int hourFormat;
    private int touchMode;
    private List<Weather> weatherList;
    private List<AlarmInfoItem> alarmList;
    private boolean wakeLockHeld;
    private PowerManager.WakeLock wakeLock;
    /**
     * -1 means no state has been seen yet, so any callback state counts as new.
     */
    private int mConnectionState;
    private final BluetoothGattCallback mGattCallback;
    private HashMap<String, BluetoothGattService> gattServiceMap;
    private final Runnable idleRunnable;
    private final ArrayList<BluetoothGatt> gattList;
    private String[] serviceUuids;
    private String[] characteristicUuids;
    private boolean useCustomUuid;
    private boolean inSyncMode;
    /**
     * true when no session command is waiting for its reply, and so the next queued command may be
     * written.
     */
    private boolean sessionIdle;
    /**
     * Written from binder calls and drained by the command loop. CopyOnWriteArrayList lets
     * remove(0) run while other threads add.
     */
    private final CopyOnWriteArrayList<byte[]> commandQueue;
    private boolean firstConnect;
    Runnable processStateChangingRunnable;
    /**
     * Gate for the command loop. It becomes true only after discovery plus the 500 ms delay, and
     * false on every new connection or discovery error.
     */
    private boolean bInitGattServices;
    private boolean bNeedReconnectWhenStart;
    private int ftpDownloadPercent;
    private final BroadcastReceiver mGattUpdateReceiver;
    private int otaProgress;
    private ArrayList<AncsItem> ancsItems;
    private String lastNotifyPackage;
    private final BluetoothAdapter.LeScanCallback mLeScanCallback;
    private int scanCount;
    private boolean isScanning;
    private int channelIndex;
    private boolean scanStarted;
    private boolean firstScan;
    private int reconnectAttempts;
    Runnable processCmdRunnable;
    private boolean historySyncing;
    private int historyDayIndex;
    private int historyTypeIndex;
    private int historyPacketIndex;
    private final Runnable syncHistoryDataRunnable;
    private boolean otaStarted;
    private Ota ota;
    private int retryIntervalMillis;
    private Handler mainHandler;

    /** A runnable that takes its arguments before it is posted. */
    public interface ParamRunnable extends Runnable {
        /**
         * Stores the arguments and returns this, so it can be posted in one expression.
         */
        ParamRunnable withArgs(String... args);
    }

    /**
     * Every field is set here because the anonymous runnables, callbacks and receiver below
     * capture this instance.
     */
    public BluetoothLeService() {
        MAX_RETRY = 1;
        workHandler = null;
        ftpState = 0;
        ftpTimeoutSeconds = 60;
        ftpTimeoutHandler = null;
        // The broadcast carries retryTimes 0, so the error branch of the receiver gives up at once
        // instead of retrying.
        ftpTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                BluetoothLeService.this.logWarnSafely(TAG, "Ftp download task timeout");
                Intent intent = new Intent(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR);
                intent.putExtra("errMessage", "task timeout");
                intent.putExtra("retryTimes", 0);
                BluetoothLeService.this.sendBroadcast(intent);
            }
        };
        commandThread = null;
        mBinder = new IRemoteService.Stub() {
            @Override
            public void closeConnection() {
                logInfoSafely(TAG, "closeConnection");
                deviceName = null;
                deviceAddress = null;
                SharedPrefsHelper.put("DEVICE_ADDRESS", "");
                mUserDisconnected = true;
                closeGatt();
            }

            @Override
            public int connectAiServerNotification(boolean enabled) {
                return sendAiServerNotification(enabled);
            }

            @Override
            public int connectBt(String name, String address) {
                logInfoSafely(TAG, "connectBt " + address);
                mUserDisconnected = false;
                mConnectionState = -1;
                if (mAuthResult == 200) {
                    deviceName = name;
                    deviceAddress = address;
                    SharedPrefsHelper.put("DEVICE_NAME", deviceName);
                    SharedPrefsHelper.put("DEVICE_ADDRESS", deviceAddress);
                    autoConnect = true;
                    logWarnSafely(TAG, "reconnectDevice when app require connect action.");
                    reconnectDevice(false);
                } else {
                    Log.e(TAG, "called connect error:" + mAuthResult);
                }
                return mAuthResult;
            }

            @Override
            public int connectFtp(String server, String username, String password, int port) {
                return connectFtp2(server, username, password, port);
            }

            @Override
            public void disconnectBt(boolean user) {
                logInfoSafely(TAG, "disconnectBt " + user);
                if (user) {
                    deviceName = null;
                    deviceAddress = null;
                    SharedPrefsHelper.put("DEVICE_ADDRESS", "");
                }
                mUserDisconnected = user;
                disconnect();
            }

            @Override
            public int editDeviceDialCustom(int deviceCode, int id, int x, int y) {
                return sendDialCustom(deviceCode, id, x, y);
            }

            @Override
            public int getBandFunction() {
                return requestBandFunction();
            }

            @Override
            public String getConnectedDevice() {
                return deviceAddress;
            }

            @Override
            public int getCurSportData() {
                return requestSportData();
            }

            @Override
            public int getDataByDay(int type, int day) {
                return requestDataByDay(type, day);
            }

            @Override
            public int getDeviceBatery() {
                return getDeviceBattery();
            }

            @Override
            public int getDeviceCode() {
                return requestDeviceCode();
            }

            @Override
            public int getDeviceDial() {
                return requestDeviceDial();
            }

            @Override
            public int getDeviceDialCustom() {
                return getDeviceDialCustom2();
            }

            @Override
            public int getDeviceFileState() {
                return queryZero();
            }

            @Override
            public int getDeviceInfo() {
                return requestDeviceInfo();
            }

            @Override
            public int getDeviceRssi() {
                return requestRssi();
            }

            @Override
            public int getDeviceSystemStateInfo() {
                return requestSystemState();
            }

            @Override
            public int getDialServerInfo(String firmware) {
                return requestDialServerInfo(firmware);
            }

            @Override
            public int getEcgHistory(int index) {
                return getEcgData(index);
            }

            @Override
            public int getEqInfo() {
                return sendGetEqInfo();
            }

            @Override
            public int getMediaFileState() {
                return sendGetMediaFileState();
            }

            @Override
            public int getMultipleSportData(int day) {
                return getMultipleSportDataByDay(day);
            }

            @Override
            public int getOtaInfo(boolean success) {
                return getOtaInfo2(success);
            }

            @Override
            public int getOxygenOfflineData(int key) {
                return requestOxygenOfflineData(key);
            }

            @Override
            public int getWifiState() {
                return readZero();
            }

            @Override
            public int isAuthrize() {
                return mAuthResult;
            }

            @Override
            public boolean isConnectBt() {
                return isAbnormalState();
            }

            @Override
            public int notifyDownloadFtpFileCompleted() {
                return sendFtpCompleted();
            }

            @Override
            public int openRawDataNotification(boolean open) {
                return openRawDataNotification2(open);
            }

            @Override
            public int openSDKLog(boolean enabled, String tag, String path) {
                debugLogEnabled = enabled;
                if (tag != null && !tag.isEmpty()) {
                    AppConfig.logTag = tag;
                }
                if (path != null && !path.isEmpty()) {
                    AppConfig.logPath = path;
                }
                return 1;
            }

            @Override
            public int openWifiApMode() {
                return sendOpenWifiAp();
            }

            @Override
            public void registerCallback(IServiceCallback callback) throws RemoteException {
                String appVersion = "";
                logWarnSafely(TAG, "registerCallback 2.9.44");
                serviceCallback = callback;
                long sdkValidateTime = (Long) SharedPrefsHelper.get("SDK_TIME", Long.valueOf(0L));
                int sdkExpire = (Integer) SharedPrefsHelper.get("SDK_EXPIRE", Integer.valueOf(24));
                // the SDK is validated again only after the expire hours have passed
                if (System.currentTimeMillis() - sdkValidateTime < sdkExpire * 3600000) {
                    // The cached path reports the in-memory mAuthResult, which starts at 200 in
                    // the constructor.
                    if (serviceCallback != null) {
                        serviceCallback.onAuthSdkResult(mAuthResult);
                    }
                    return;
                }
                // Credentials come from the JySDK.xml asset. A missing key leaves the field null
                // and it is sent as such.
                HashMap<String, String> xmlMap = new AssetXmlConfigReader(BluetoothLeService.this)
                        .readConfigFromAsset("JySDK.xml");
                vendorId = xmlMap.get("vid");
                appId = xmlMap.get("appid");
                appSecret = xmlMap.get("secret");
                int appBuild = 0;
                String appName = "";
                try {
                    // 128 is PackageManager.GET_META_DATA. On failure appName stays "" and
                    // validation still goes ahead.
                    appName = "" + BluetoothLeService.this.getPackageManager()
                            .getApplicationInfo(BluetoothLeService.this.getPackageName(), 128)
                            .loadLabel(BluetoothLeService.this.getPackageManager());
                    logWarnSafely(TAG, "registerCallback return package name: " + appName);
                } catch (Exception ex) {
                    logWarnSafely(TAG, "exception: " + ex.getMessage());
                }
                try {
                    PackageInfo packageInfo = BluetoothLeService.this.getPackageManager()
                            .getPackageInfo(BluetoothLeService.this.getPackageName(), 0);
                    appBuild = packageInfo.versionCode;
                    appVersion = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException ex) {
                    logWarnSafely(TAG, "exception: " + ex.getMessage());
                }
                // A JSONException leaves a partly filled request, which is still posted below.
                JSONObject rootObject = new JSONObject();
                try {
                    rootObject.put("action_cmd", "validate_sdk");
                    rootObject.put("seq_id", String.valueOf(System.currentTimeMillis()));
                    rootObject.put("version", CommonUtils.getLibVersion());
                    JSONObject bodyObject = new JSONObject();
                    bodyObject.put("appid", appId);
                    bodyObject.put("secret", appSecret);
                    bodyObject.put("vid", vendorId);
                    bodyObject.put("phone_id", CommonUtils.getDeviceFingerprint(BluetoothLeService.this));
                    bodyObject.put("phone_name", CommonUtils.getEncodedDeviceModel());
                    bodyObject.put("package_name", BluetoothLeService.this.getPackageName());
                    bodyObject.put("app_name", appName);
                    bodyObject.put("app_version", appVersion);
                    bodyObject.put("app_build", appBuild);
                    bodyObject.put("sdk_version", "2.9.44");
                    bodyObject.put("sdk_build", 224);
                    rootObject.put("body", bodyObject);
                } catch (JSONException e) {
                    logWarnSafely(TAG, "exception: " + e.getMessage());
                }
                logWarnSafely(TAG, "validate_sdk url https://openapi.sdkvendor.example/developer");
                // keep the app secret out of the log
                String request = rootObject.toString();
                if (appSecret != null && !appSecret.isEmpty()) {
                    // The mask relies on JSONObject.quote escaping the secret the same way
                    // toString() does. Only the log text is masked; the posted rootObject still
                    // carries the secret.
                    request = request.replace(JSONObject.quote(appSecret), "\"***\"");
                }
                logWarnSafely(TAG, "validate_sdk req " + request);
                HttpClient.post("https://openapi.sdkvendor.example/developer", rootObject, new HttpClient.HttpCallback() {
                    @Override
                    public void onResult(int code, String response) {
                        logWarnSafely(TAG, "validate_sdk " + code + " " + response);
                        try {
                            // An HTTP failure is reported with the HTTP code, and mAuthResult is
                            // left unchanged.
                            if (code != 200) {
                                if (serviceCallback != null) {
                                    serviceCallback.onAuthSdkResult(code);
                                }
                                return;
                            }
                            JSONObject rootObject = new JSONObject(response);
                            // A reply without errcode or body throws into the catch, and no
                            // callback is made.
                            mAuthResult = rootObject.getInt("errcode");
                            if (mAuthResult == 200) {
                                // Only a 200 errcode refreshes SDK_TIME. The expire value is kept
                                // in hours, the unit the check above multiplies by.
                                SharedPrefsHelper.put("SDK_TIME", System.currentTimeMillis());
                                JSONObject bodyObject = rootObject.getJSONObject("body");
                                if (bodyObject.has("expire")) {
                                    SharedPrefsHelper.put("SDK_EXPIRE", bodyObject.getInt("expire"));
                                }
                            }
                            if (serviceCallback != null) {
                                serviceCallback.onAuthSdkResult(mAuthResult);
                            }
                        } catch (Exception ex) {
                            logWarnSafely(TAG, "exception: " + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void registerCallback2(IServiceCallback callback, String vid, String appid, String secret)
                    throws RemoteException {
                String appVersion = "";
                logWarnSafely(TAG, "registerCallback2 2.9.44");
                serviceCallback = callback;
                long sdkValidateTime = (Long) SharedPrefsHelper.get("SDK_TIME", Long.valueOf(0L));
                int sdkExpire = (Integer) SharedPrefsHelper.get("SDK_EXPIRE", Integer.valueOf(24));
                // the SDK is validated again only after the expire hours have passed
                if (System.currentTimeMillis() - sdkValidateTime < sdkExpire * 3600000) {
                    if (serviceCallback != null) {
                        serviceCallback.onAuthSdkResult(mAuthResult);
                    }
                    return;
                }
                vendorId = vid;
                appId = appid;
                appSecret = secret;
                int appBuild = 0;
                String appName = "";
                try {
                    appName = "" + BluetoothLeService.this.getPackageManager()
                            .getApplicationInfo(BluetoothLeService.this.getPackageName(), 128)
                            .loadLabel(BluetoothLeService.this.getPackageManager());
                    logWarnSafely(TAG, "registerCallback2 return package name: " + appName);
                } catch (Exception ex) {
                    logWarnSafely(TAG, "exception: " + ex.getMessage());
                }
                try {
                    PackageInfo packageInfo = BluetoothLeService.this.getPackageManager()
                            .getPackageInfo(BluetoothLeService.this.getPackageName(), 0);
                    appBuild = packageInfo.versionCode;
                    appVersion = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException ex) {
                    logWarnSafely(TAG, "exception: " + ex.getMessage());
                }
                JSONObject rootObject = new JSONObject();
                try {
                    rootObject.put("action_cmd", "validate_sdk");
                    rootObject.put("seq_id", String.valueOf(System.currentTimeMillis()));
                    rootObject.put("version", CommonUtils.getLibVersion());
                    JSONObject bodyObject = new JSONObject();
                    bodyObject.put("appid", appId);
                    bodyObject.put("secret", appSecret);
                    bodyObject.put("vid", vendorId);
                    bodyObject.put("phone_id", CommonUtils.getDeviceFingerprint(BluetoothLeService.this));
                    bodyObject.put("phone_name", CommonUtils.getEncodedDeviceModel());
                    bodyObject.put("package_name", BluetoothLeService.this.getPackageName());
                    bodyObject.put("app_name", appName);
                    bodyObject.put("app_version", appVersion);
                    bodyObject.put("app_build", appBuild);
                    bodyObject.put("sdk_version", "2.9.44");
                    bodyObject.put("sdk_build", 224);
                    rootObject.put("body", bodyObject);
                } catch (JSONException e) {
                    logWarnSafely(TAG, "exception: " + e.getMessage());
                }
                logWarnSafely(TAG, "validate_sdk url https://openapi.sdkvendor.example/developer");
                // keep the app secret out of the log
                String request = rootObject.toString();
                if (appSecret != null && !appSecret.isEmpty()) {
                    request = request.replace(JSONObject.quote(appSecret), "\"***\"");
                }
                logWarnSafely(TAG, "validate_sdk req " + request);
                HttpClient.post("https://openapi.sdkvendor.example/developer", rootObject, new HttpClient.HttpCallback() {
                    @Override
                    public void onResult(int code, String response) {
                        logWarnSafely(TAG, "validate_sdk " + code + " " + response);
                        try {
                            if (code != 200) {
                                if (serviceCallback != null) {
                                    serviceCallback.onAuthSdkResult(code);
                                }
                                return;
                            }
                            JSONObject rootObject = new JSONObject(response);
                            mAuthResult = rootObject.getInt("errcode");
                            if (mAuthResult == 200) {
                                SharedPrefsHelper.put("SDK_TIME", System.currentTimeMillis());
                                JSONObject bodyObject = rootObject.getJSONObject("body");
                                if (bodyObject.has("expire")) {
                                    SharedPrefsHelper.put("SDK_EXPIRE", bodyObject.getInt("expire"));
                                }
                            }
                            if (serviceCallback != null) {
                                serviceCallback.onAuthSdkResult(mAuthResult);
                            }
                        } catch (Exception ex) {
                            logWarnSafely(TAG, "exception: " + ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public int scanDevice(boolean enable) {
                logInfoSafely(TAG, "called RemoteService scanDevice");
                // scanCount is reset after the scan call, whichever way enable points.
                if (mAuthResult == 200) {
                    scanLeDevice(enable);
                    scanCount = 0;
                } else {
                    Log.e(TAG, "called scanDevice error:" + mAuthResult);
                }
                return mAuthResult;
            }

            @Override
            public int scanWifi() {
                return sendScanWifi();
            }

            @Override
            public int sendPhoneCallState(int state, int mode, int level, int extra) {
                return sendCallState(state, mode, level, extra);
            }

            @Override
            public int sendPhoneVolume(int volume, int maxVolume, int type, int extra) {
                return sendVolume(volume, maxVolume, type, extra);
            }

            @Override
            public int sendVibrationSignal(int number) {
                return sendVibration(number);
            }

            @Override
            public int sendWeather() {
                return sendWeather2();
            }

            @Override
            public int setAILang(String lang) {
                return setAiLanguage(lang);
            }

            @Override
            public int setAiChatState(boolean on) {
                return sendAiChatState(on);
            }

            @Override
            public int setAiConnectionMethod(int methodType) {
                return setAiConnectionMethod2(methodType);
            }

            @Override
            public int setAiExtraAction(int setValue) {
                return setAiExtraAction2(setValue);
            }

            @Override
            public int setAlarm() {
                return sendAlarms();
            }

            @Override
            public int setAntiLost(boolean enabled) {
                return setIdleTime2(enabled);
            }

            @Override
            public int setAppId(String appId) {
                // The app id is saved before it is sent, so it is kept even when sending fails.
                SharedPrefsHelper.put("DEVICE_APP_ID", appId);
                return setAppId2(appId);
            }

            @Override
            public int setAppState(int state, int extra) {
                return sendAppState(state, extra);
            }

            @Override
            public int setAutoHeartMode(boolean isOn, int isON1, int isON2, int modIndex, int interval,
                    int beforeHour, int afterHour) {
                return sendAutoHeartMode(isOn, isON1, isON2, modIndex, interval, beforeHour, afterHour);
            }

            @Override
            public int setBPAdjust(int pre, int end) {
                return setBpAdjust(pre, end);
            }

            @Override
            public int setBindedInfo(int uid, int offset, int isPeer) {
                return setDeviceCode2(uid, offset, isPeer);
            }

            @Override
            public int setBloodOxygenMode(boolean on) {
                return setIdleTime3(on);
            }

            @Override
            public int setBloodPressureMode(boolean on) {
                return sendIdleSwitch(on);
            }

            @Override
            public int setChatgptContent(int status, String content) {
                return sendChatgptContent(status, content);
            }

            @Override
            public int setContactCrc(String input) {
                return setContactCrc2(input);
            }

            @Override
            public int setContactInfo(ContactInfo content) {
                return sendContactInfo(content);
            }

            @Override
            public int setDeviceCode(byte[] data) {
                return sendDeviceCode(data);
            }

            @Override
            public int setDeviceDialState(int state) {
                return setDeviceDialState2(state);
            }

            @Override
            public int setDeviceFileState(int state) {
                return noopIntInput(state);
            }

            @Override
            public int setDeviceHeartRateArea(boolean on, int min, int max) {
                return sendHeartRateArea(on, min, max);
            }

            @Override
            public int setDeviceInfo() {
                return sendDeviceInfo();
            }

            @Override
            public int setDeviceMode(int type) {
                return setDeviceMode2(type);
            }

            @Override
            public int setDeviceName(String name) {
                return setDeviceName2(name);
            }

            @Override
            public int setDeviceTime() {
                return sendDeviceTime();
            }

            @Override
            public int setDeviceWallpaperState(int state) {
                return setDeviceWallpaperState2(state);
            }

            @Override
            public int setECardInfoContent(ECardInfo content) {
                return sendECardInfo(content);
            }

            @Override
            public int setECardInfoCrc(ECardInfo content) {
                return sendECardInfoCrc(content);
            }

            @Override
            public int setEcgMode(boolean on, int minute) {
                return sendEcgMode(on, minute);
            }

            @Override
            public int setEqInfo2(int eqSwitch, int lowIndex, int middleIndex, int[] customSettings) {
                return setEqInfo(eqSwitch, lowIndex, middleIndex, customSettings);
            }

            @Override
            public int setFemaleReminder(boolean on, int type, int head, int keep, int startYear, int startMonth) {
                return sendFemaleReminder(on, type, head, keep, startYear, startMonth);
            }

            @Override
            public int setGSensorIndState(boolean on) {
                return setGSensorIndState2(on);
            }

            @Override
            public int setGoalStep(int goal) {
                return setGoal(goal);
            }

            @Override
            public int setHeartRateMode(boolean on, int req, int resp) {
                return setHeartRateMode2(on, req, resp);
            }

            @Override
            public int setHourFormat(int type) {
                return setHourFormat2(type);
            }

            @Override
            public int setIdleTime(int startHour, int startMinutes, int endHour, int endMinutes, int interval) {
                return sendIdleTime(startHour, startMinutes, endHour, endMinutes, interval);
            }

            @Override
            public int setLanguage() {
                return sendLanguage();
            }

            @Override
            public boolean setNotify(String uuid, int option, String auth, String token) {
                return handleNotification(uuid, option, auth, token);
            }

            @Override
            public int setOfflineSpeechRecognitionState(boolean on) {
                return setOfflineSpeechRecognition(on);
            }

            @Override
            public int setOption(BleClientOption opt) {
                if (mAuthResult == 200) {
                    applyOption(opt);
                } else {
                    Log.e(TAG, "called setOption error:" + mAuthResult);
                }
                return mAuthResult;
            }

            @Override
            public int setPhoneMac(String mac) {
                return setPhoneMac2(mac);
            }

            @Override
            public int setPhontMode(boolean on) {
                return setPhoneMode(on);
            }

            @Override
            public int setReminder(int hour, int minute, int mHomeworkNo, int antiLost, int antiLevel,
                    int reonnect, int reonnectDuration) {
                return sendReminder(hour, minute, mHomeworkNo, antiLost, antiLevel, reonnect, reonnectDuration);
            }

            @Override
            public int setReminderText(int id, String content) {
                return setReminderText2(id, content);
            }

            @Override
            public int setScanMode(int mode) {
                // Only stores channelIndex and sends nothing to the device. The return value is
                // the auth result.
                channelIndex = mode;
                return mAuthResult;
            }

            @Override
            public int setSleepTime(int startTime1, int endTime1, int startTime2, int endTime2,
                    int startTime3, int endTime3, int startTime4, int endTime4) {
                return sendSleepTime(startTime1, endTime1, startTime2, endTime2,
                        startTime3, endTime3, startTime4, endTime4);
            }

            @Override
            public int setSmsRspInfoContent(SmsRspInfo content) {
                return sendSmsRspInfo(content);
            }

            @Override
            public int setSmsRspInfoCrc(SmsRspInfo content) {
                return sendSmsRspInfoCrc(content);
            }

            @Override
            public int setSmsRspSendAck(int ack) {
                return setMessageRemindMode(ack);
            }

            @Override
            public int setTemperatureMode(boolean on) {
                return setTemperatureMode2(on);
            }

            @Override
            public int setTouchMode(int type) {
                return setTouchMode2(type);
            }

            @Override
            public int setUserInfo() {
                return sendUserInfo();
            }

            @Override
            public int setUuid(String[] svc, String[] chars, boolean enabled) {
                return setUuids(svc, chars, enabled);
            }

            @Override
            public int setWifiHotSpotInfo(String ssid, String password) {
                return setWifiHotSpotInfo2(ssid, password);
            }

            @Override
            public int setWifiHotSpotInfoEx(String ssid, String password, int type) {
                return setWifiHotSpotInfoEx2(ssid, password, type);
            }

            @Override
            public int setWorshipInfo(int sound, int leftTime) {
                return setWorshipInfo2(sound, leftTime);
            }

            @Override
            public int startFactoryTestMode(boolean on) {
                return setFactoryTestMode(on);
            }

            @Override
            public int startFileOta(int type, String url) {
                return startFileOta2(type, url);
            }

            @Override
            public String translateBmpToBin(String inputCfg, String inputFile, String outputFile, int force16Bit,
                    int force18Bit, int forceShow32Bit, int forceP4Format, int revertColor,
                    int ignoreHigerTwoBitOfAlpha, int maxPixelColorType, int max1BitColors, int max2BitColors,
                    int max4BitColors, int max8BitColors, int max24BitColors, int keepOriginColor) {
                // The call order differs from the binder's: revertColor goes tenth here, after
                // ignoreHigerTwoBitOfAlpha and maxPixelColorType.
                return buildOtaString(inputCfg, inputFile, outputFile, force16Bit, force18Bit, forceShow32Bit,
                        forceP4Format, ignoreHigerTwoBitOfAlpha, maxPixelColorType, revertColor, max1BitColors,
                        max2BitColors, max4BitColors, max8BitColors, max24BitColors, keepOriginColor);
            }

            @Override
            public void unregisterCallback(IServiceCallback callback) {
                logWarnSafely(TAG, "unregisterCallback");
                serviceCallback = null;
            }

            @Override
            public int writeCharacteristic(String uuid, byte[] data) {
                return writeCharacteristic2(uuid, data);
            }
        };
        checkDialServerInfoRunnable = new ParamRunnable() {
            String firmware;

            @Override
            public ParamRunnable withArgs(String... args) {
                // Only args[0] is read, and it needs at least one argument. The runnable is one
                // shared instance, so a later withArgs overwrites the firmware of a run still
                // pending.
                firmware = args[0];
                return this;
            }

            @Override
            public void run() {
                logInfoSafely(TAG, "checkDialServerInfoRunnable fw: " + firmware);
                HttpClient.post(String.format(
                        "https://download.sdkvendor.example/apps/smartband/keepfit/dialinfo/%1$s/dail.json", firmware),
                        new JSONObject(), new HttpClient.HttpCallback() {
                    @Override
                    public void onResult(int code, String response) {
                        logWarnSafely(TAG, "checkDialServerInfoRunnable : " + code);
                        try {
                            // The HTTP code is not checked. A body without "expire" throws
                            // JSONException and nothing is stored.
                            int expire = new JSONObject(response).getInt("expire");
                            // The expiry is kept in epoch seconds. For example, now at 1,000 s
                            // with expire 3,600 stores 4,600.
                            SharedPrefsHelper.put("DIALMARKET_EXPIRE_TIMESTAMP", System.currentTimeMillis() / 1000L + expire);
                            SharedPrefsHelper.put("DIALMARKET_JSON", response);
                            IServiceCallback callback = serviceCallback;
                            if (callback != null) {
                                callback.onNotifyDialJsonContent(response);
                            }
                        } catch (RemoteException | JSONException e) {
                            logWarnSafely(TAG, "exception: " + e.getMessage());
                        }
                    }
                });
            }
        };
        // mAuthResult starts at 200, so connect, scan and setOption work before any validation
        // reply arrives.
        mAuthResult = 200;
        authRetryCount = 0;
        lastAuthResult = 200;
        phoneModeOn = false;
        gSensorIndOn = false;
        temperatureModeOn = false;
        sleepStartHour = 0;
        sleepStartMinute = 0;
        sleepEndHour = 0;
        sleepEndMinute = 0;
        antiLostOn = false;
        heartRateModeOn = false;
        hourFormat = 0;
        touchMode = 4;
        weatherList = new ArrayList<>();
        alarmList = new ArrayList<>();
        wakeLockHeld = false;
        wakeLock = null;
        mConnectionState = -1;
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // With custom UUIDs the broadcast path is skipped and data reaches the app only
                // through serviceCallback. Every notification is forwarded to the callback in
                // either mode.
                if (!useCustomUuid) {
                    if (characteristic.getUuid().toString().equalsIgnoreCase(SampleGattAttributes.RAW_DATA_RX)) {
                        broadcastUpdate(AppConfig.ACTION_RAW_DATA_AVAILABLE, characteristic);
                    } else {
                        broadcastUpdate(AppConfig.ACTION_DATA_AVAILABLE, characteristic);
                    }
                }
                if (serviceCallback != null) {
                    try {
                        String uuid = characteristic.getUuid().toString();
                        byte[] value = characteristic.getValue();
                        serviceCallback.onCharacteristicChanged(uuid, value);
                    } catch (Exception e) {
                        logWarnSafely(TAG, "onCharacteristicChanged exception: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                logInfoSafely(TAG, "onCharacteristicRead " + characteristic.getUuid() + " " + status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                logDebugSafely(TAG, "onCharacteristicWrite " + characteristic.getUuid() + " " + status);
                try {
                    IServiceCallback callback = serviceCallback;
                    if (callback != null) {
                        callback.onCharacteristicWrite(characteristic.getUuid().toString(), characteristic.getValue(),
                                status);
                    }
                } catch (Exception e) {
                    logWarnSafely(TAG, "onCharacteristicWrite exception: " + e.getMessage());
                }
                // Runs after the callback even when the callback throws and whatever the status
                // is. This is what releases the command loop waiting on canSending().
                setCanSending(true);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                try {
                    // Repeated callbacks with the same newState are dropped. The binder methods
                    // and the adapter-off path reset mConnectionState to -1 so the next callback
                    // always gets through.
                    if (mConnectionState == newState) {
                        logErrorSafely(TAG, "onConnectionStateChange same state lastConnectionState "
                                + mConnectionState + " state " + newState);
                        return;
                    }
                    logWarnSafely(TAG, "onConnectionStateChange status " + status + " lastConnectionState "
                            + mConnectionState + " new state " + newState);
                    // The state is recorded before the branches, so a later exception in them
                    // still leaves the new state stored.
                    mConnectionState = newState;
                    // status 257: restart the adapter
                    if (status == 257) {
                        try {
                            mBluetoothAdapter.disable();
                        } catch (NullPointerException e) {
                            logInfoSafely(TAG, "disable ble NullPointerException occured.");
                        } catch (Exception e) {
                            logInfoSafely(TAG, "disable ble exception occured.");
                        }
                        // reconnectHandler is used here without a null check. A null handler
                        // throws into the outer catch and skips the state handling below. The
                        // adapter is enabled again 2 s after disable().
                        reconnectHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluetoothAdapter != null) {
                                    try {
                                        mBluetoothAdapter.enable();
                                        logInfoSafely(TAG, "delay 2000ms for enable ble.");
                                    } catch (NullPointerException e) {
                                        logInfoSafely(TAG,
                                                "mGattCallback reconnectDeviceHandler NullPointerException occured.");
                                    } catch (Exception e) {
                                        logInfoSafely(TAG, "mGattCallback reconnectDeviceHandler exception occured.");
                                    }
                                }
                            }
                        }, 2000L);
                    }
                    // 2 is BluetoothProfile.STATE_CONNECTED. Pending retry, discovery and
                    // reconnect work is cancelled before a new discovery starts, so an old timer
                    // cannot undo this connection.
                    if (newState == 2) {
                        scanCount = 0;
                        autoConnect = false;
                        broadcastUpdate(AppConfig.ACTION_GATT_CONNECTED);
                        logInfoSafely(TAG, String.format("STATE_CONNECTED mBleState[%d]", Integer.valueOf(bleState)));
                        if (retryManager != null) {
                            retryManager.cancel();
                        }
                        if (discoveryDelayHandler != null) {
                            logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 2");
                            discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                        }
                        if (reconnectHandler != null) {
                            logInfoSafely(TAG, "reconnectDeviceRunnable removed 2");
                            reconnectHandler.removeCallbacks(reconnectRunnable);
                        }
                        prepareGatt(mBluetoothGatt);
                        // Cleared so the command loop holds its queue until the new discovery
                        // completes.
                        bInitGattServices = false;
                        logInfoSafely(TAG, "call retryManager.startOperation() immediately.");
                        if (mBluetoothGatt != null) {
                            try {
                                // 1 is CONNECTION_PRIORITY_HIGH. If this call throws,
                                // startOperation() is skipped too, because both are in the same
                                // try.
                                mBluetoothGatt.requestConnectionPriority(1);
                                retryManager.startOperation();
                            } catch (Exception e) {
                                logErrorSafely(TAG, "call retryManager.startOperation() exception: " + e.getMessage());
                            }
                        } else {
                            logWarnSafely(TAG, "call retryManager.startOperation()  mBluetoothGatt is null.");
                        }
                    } else if (newState == 0) {
                        logWarnSafely(TAG, "mUserDisconnected " + mUserDisconnected);
                        releaseResources();
                        if (retryManager != null) {
                            retryManager.cancel();
                        }
                        if (discoveryDelayHandler != null) {
                            logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 3");
                            discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                        }
                        // mUserDisconnected is set by closeConnection and by disconnectBt(true).
                        // disconnectBt(false) clears it, so that disconnect is followed by a
                        // reconnect.
                        if (mUserDisconnected) {
                            closeAll();
                        } else if (mBluetoothAdapter != null && mBluetoothAdapter.getState() != 10) {
                            setBleState(0, false);
                            logInfoSafely(TAG, String.format("prepare reconnect bInitGattServices = " + bInitGattServices
                                    + ", bNeedReconnectWhenStart = " + bNeedReconnectWhenStart));
                            // Statuses 19 and 8 mark the services as not initialised and require a
                            // reconnect on start. Both branches below schedule
                            // reconnectDevice(true) after 5 s, so the flags only matter to later
                            // checks.
                            if (status == 19 || status == 8) {
                                bInitGattServices = false;
                                bNeedReconnectWhenStart = true;
                            }
                            if (!bInitGattServices && bNeedReconnectWhenStart) {
                                reconnectHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectDevice(true);
                                    }
                                }, 5000L);
                                logInfoSafely(TAG, "delay 5000ms for reconnect device.");
                            } else {
                                reconnectHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectDevice(true);
                                    }
                                }, 5000L);
                                logInfoSafely(TAG, "delay 5000ms for reconnect device.");
                            }
                        }
                    }
                } catch (Exception e) {
                    logWarnSafely(TAG, "exception: " + e.getMessage());
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                logWarnSafely(TAG, "onDescriptorWrite " + status);
                // Only a descriptor write on HJT_IBRACELETPLUS_RX triggers
                // onNotificationEnabled(), and the write status is not checked.
                if (descriptor.getCharacteristic().getUuid().toString()
                        .equals(SampleGattAttributes.HJT_IBRACELETPLUS_RX)) {
                    onNotificationEnabled();
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
                try {
                    IServiceCallback callback = serviceCallback;
                    if (callback != null) {
                        callback.onGetDeviceRssi(rssi);
                    }
                } catch (Exception e) {
                    logWarnSafely(TAG, "onReadRemoteRssi exception: " + e.getMessage());
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // 0 is GATT_SUCCESS. A failing status is kept in the static serviceDiscoveryStatus
                // and turned into the error broadcast.
                if (status == 0) {
                    logDebugSafely(TAG, "onServicesDiscovered " + status);
                    broadcastUpdate(AppConfig.ACTION_GATT_SERVICES_DISCOVERED);
                } else {
                    serviceDiscoveryStatus = status;
                    logErrorSafely(TAG, "onServicesDiscovered " + status);
                    broadcastUpdate(AppConfig.ACTION_GATT_SERVICES_DISCOVERED_ERROR);
                }
            }
        };
        gattServiceMap = new HashMap<>();
        idleRunnable = null;
        gattList = new ArrayList<>();
        serviceUuids = new String[0];
        characteristicUuids = new String[0];
        useCustomUuid = false;
        inSyncMode = false;
        sessionIdle = true;
        commandQueue = new CopyOnWriteArrayList<>();
        firstConnect = true;
        processStateChangingRunnable = new Runnable() {
            private boolean running = true;

            @Override
            public void run() {
                // Nothing here sets running to false, so the loop polls every 2 s for as long as
                // its thread lives. A state change pending for more than 2 s is cleared and the
                // current bleState is applied again.
                while (running) {
                    logInfoSafely(TAG, "process_state_changing_runnable: running");
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (isStateChanging && currentTimeMillis - stateChangeTime > 2000L) {
                            stateChangeTime = currentTimeMillis;
                            isStateChanging = false;
                            logInfoSafely(TAG, "process_state_changing_runnable timeout.");
                            setBleState(bleState, false);
                        }
                        SystemClock.sleep(2000L);
                    } catch (Exception e) {
                        logErrorSafely(TAG, "process_state_changing_runnable exception: " + e.getMessage());
                    }
                }
            }
        };
        bInitGattServices = false;
        bNeedReconnectWhenStart = true;
        ftpDownloadPercent = 0;
        mGattUpdateReceiver = new BroadcastReceiver() {
            // Every broadcast sent through broadcastUpdate ends up here, so GATT events are
            // handled in the order the receiver gets them.
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (AppConfig.ACTION_GATT_CONNECTED.equals(action)) {
                    onGattConnectedAction();
                } else if (AppConfig.ACTION_GATT_DISCONNECTED.equals(action)) {
                    onGattDisconnectedAction();
                } else if (AppConfig.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                    // Discovery succeeded. The pending session is finished and the retry manager
                    // is told, so no retry fires for this connection.
                    logWarnSafely(TAG, "services discovered");
                    finishSession(true);
                    lastCommandTime = System.currentTimeMillis();
                    retryManager.onOperationSucceeded();
                    if (discoveryDelayHandler != null) {
                        logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 4");
                        discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                    }
                    // Discovery counts only when the expected characteristics are found and
                    // services are not yet initialised. A repeat discovery after initialisation
                    // also takes the else branch and is handled as a disconnect.
                    if (initCharacteristics(getSupportedGattServices()) && !bInitGattServices) {
                        logInfoSafely(TAG, "services discovered find useful charactistic.");
                        if (discoveryDelayHandler != null) {
                            discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                        }
                        // The new runnable replaces the static discoveryServicesDelayRunnable, so
                        // any later removeCallbacks targets only this one. discoveryDelayHandler
                        // is used below without a null check.
                        discoveryServicesDelayRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // bInitGattServices is set first, because processCmdRunnable
                                // refuses to drain the queue until it is true. reconnectAttempts
                                // restarts from 0 for the next loss.
                                logInfoSafely(TAG, "discoveryServicesDelayRunnable running");
                                bInitGattServices = true;
                                bNeedReconnectWhenStart = false;
                                reconnectAttempts = 0;
                                initDeviceSession();
                                setBleState(2, false);
                                notifyConnected(deviceName, deviceAddress);
                            }
                        };
                        // The 500 ms delay is cancelled by a disconnect or a discovery error
                        // arriving first, so the link is reported connected only if it survives
                        // that window.
                        discoveryDelayHandler.postDelayed(discoveryServicesDelayRunnable, 500L);
                        logInfoSafely(TAG, "discoveryServicesDelayRunnable will be running after 500ms");
                    } else {
                        logWarnSafely(TAG, "services discovered another error state");
                        onGattDisconnectedAction();
                    }
                } else if (AppConfig.ACTION_GATT_SERVICES_DISCOVERED_ERROR.equals(action)) {
                    // The retry manager decides whether to try again. bInitGattServices stays
                    // false, so the queue is not drained meanwhile.
                    bInitGattServices = false;
                    retryManager.onOperationFailed("ACTION_GATT_SERVICES_DISCOVERED_ERROR");
                    if (discoveryDelayHandler != null) {
                        logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 5");
                        discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                    }
                    logWarnSafely(TAG, "restart bluetooth adapter.");
                } else if (AppConfig.ACTION_DATA_AVAILABLE.equals(action)) {
                    // The payload arrives as a string extra under AppConfig.EXTRA_DATA.
                    handleData(intent.getStringExtra(AppConfig.EXTRA_DATA));
                } else if (AppConfig.ACTION_RAW_DATA_AVAILABLE.equals(action)) {
                    handleRawData(intent.getStringExtra(AppConfig.EXTRA_DATA));
                } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                    if (mBluetoothAdapter != null) {
                        try {
                            int state = mBluetoothAdapter.getState();
                            if (state != 10) {
                                if (state == 12) {
                                    // The delay is posted on the main looper whatever thread
                                    // delivered the broadcast.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            logWarnSafely(TAG, "reconnectDevice when ble state on.");
                                            reconnectDevice(false);
                                        }
                                    }, 1000L);
                                }
                            } else {
                                // Reset so the first callback after the adapter comes back is not
                                // dropped as a duplicate.
                                mConnectionState = -1;
                                disconnect();
                                gattList.clear();
                            }
                        } catch (Exception e) {
                            logWarnSafely(TAG, "onReceive exception: " + e.getMessage());
                        }
                    }
                } else if (action.equals(OtaBroadcast.ACTION_OTA_STATUS)) {
                    try {
                        // serviceCallback is not null-checked here, so a missing callback throws
                        // into the catch and the progress or reconnect steps after it are skipped.
                        // Only an error equal to ERROR_DEVICE_DISCONNECTED, the default when no
                        // value is present, triggers a reconnect.
                        if (intent.hasExtra("error")) {
                            int error = intent.getIntExtra("error", Ota.ERROR_DEVICE_DISCONNECTED);
                            serviceCallback.onGetOtaUpdate(Ota.STATE_ERROR, error);
                            otaProgress = 0;
                            if (error == Ota.ERROR_DEVICE_DISCONNECTED) {
                                reconnectDevice(false);
                            }
                        } else {
                            int progress = intent.getIntExtra("progress", 0);
                            // Progress is passed on only when it changes, so repeated broadcasts
                            // of the same percent do not reach the app.
                            if (progress != otaProgress) {
                                serviceCallback.onGetOtaUpdate(Ota.STATE_PROGRESS, progress);
                                otaProgress = progress;
                            }
                        }
                    } catch (Exception e) {
                        logWarnSafely(TAG, "onReceive exception: " + e.getMessage());
                    }
                } else if (action.equals("android.intent.action.SCREEN_ON")) {
                    logWarnSafely(TAG, "ACTION_SCREEN_ON");
                } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                    logWarnSafely(TAG, "ACTION_SCREEN_OFF");
                } else if (AppConfig.ACTION_OTA_START.equals(action)) {
                    ota.startOta();
                } else if (AppConfig.ACTION_OTA_CANCEL.equals(action)) {
                    ota.cancelOta();
                } else if (action.equals(AppConfig.ACTION_NOTIFY_FTP_DOWNLOADING)) {
                    String fileName = intent.getStringExtra("filename");
                    long size = intent.getLongExtra("size", 0L);
                    int percent = intent.getIntExtra("percent", 0);
                    logWarnSafely(TAG, "ACTION_NOTIFY_FTP_DOWNLOADING: " + percent + "%");
                    // The timeout is re-armed only when the percent changes, and only when
                    // ftpTimeoutHandler is null after cancelFtpTimeout(). A download stuck at 40%
                    // for ftpTimeoutSeconds (60 s) therefore gets the timeout broadcast.
                    if (percent != ftpDownloadPercent) {
                        ftpDownloadPercent = percent;
                        cancelFtpTimeout();
                        if (ftpTimeoutHandler == null) {
                            ftpTimeoutHandler = new Handler();
                            ftpTimeoutHandler.postDelayed(ftpTimeoutRunnable, ftpTimeoutSeconds * 1000L);
                            logWarnSafely(TAG, "ftp postDelayed timeout checker after " + ftpTimeoutSeconds + " seconds");
                        }
                    }
                    try {
                        serviceCallback.onNotifyFtpStateInfo(0, fileName, size, percent);
                    } catch (Exception e) {
                        logWarnSafely(TAG, "Common.ACTION_NOTIFY_FTP_DOWNLOADING exception: " + e.getMessage());
                    }
                } else if (action.equals(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR)) {
                    String errMessage = intent.getStringExtra("errMessage");
                    logWarnSafely(TAG, "ftp sync media file error:  " + errMessage);
                    String server = intent.getStringExtra("server");
                    int port = intent.getIntExtra("port", 21);
                    String username = intent.getStringExtra("username");
                    String password = intent.getStringExtra("password");
                    String localPath = intent.getStringExtra("localPath");
                    int retryTimes = intent.getIntExtra("retryTimes", 0);
                    ftpDownloadPercent = 0;
                    cancelFtpTimeout();
                    // retryTimes counts down across broadcasts. An error carrying 3 retries with
                    // 2, then 1, then 0, and the next error gives up. The timeout broadcast sends
                    // 0, so a timeout never retries.
                    if (retryTimes > 0) {
                        int remaining = retryTimes - 1;
                        logWarnSafely(TAG, "ftp sync media file retryTimes:  " + remaining);
                        downloadFtpFile(server, username, password, port, localPath, remaining);
                    } else {
                        // On final failure the device is told the download is complete and
                        // resources are released before the app gets state -1.
                        sendFtpCompleted();
                        releaseResources();
                        try {
                            serviceCallback.onNotifyFtpStateInfo(-1, "", 0L, 0);
                        } catch (Exception e) {
                            logWarnSafely(TAG, "Common.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR exception:  " + e.getMessage());
                        }
                    }
                } else if (action.equals(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS)) {
                    logWarnSafely(TAG, "ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS");
                    ftpDownloadPercent = 0;
                    sendFtpCompleted();
                    cancelFtpTimeout();
                    try {
                        serviceCallback.onNotifyFtpStateInfo(1, "", 0L, 0);
                    } catch (Exception e) {
                        logWarnSafely(TAG, "Common.ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS exception:  " + e.getMessage());
                    }
                } else if (action.equals(AppConfig.ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED)) {
                    logWarnSafely(TAG, "ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED");
                    int fileType = intent.getIntExtra("fileType", -1);
                    String newUri = intent.getStringExtra("newUri");
                    try {
                        serviceCallback.onNotifyNewMediaInfo(fileType, newUri);
                    } catch (Exception e) {
                        logWarnSafely(TAG, "Common.ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED exception:  " + e.getMessage());
                    }
                } else if ("android.net.wifi.STATE_CHANGE".equals(action)) {
                    logWarnSafely(TAG, "ftp NETWORK_STATE_CHANGED_ACTION : ");
                    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                    WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra("wifiInfo");
                    if (networkInfo != null && networkInfo.isConnected() && wifiInfo != null) {
                        // Android reports SSIDs inside double quotes, so they are stripped before
                        // comparing. Only the SSID stored in targetWifiSsid continues the flow.
                        String ssid = wifiInfo.getSSID().replace("\"", "");
                        logWarnSafely(TAG, "ftp NETWORK_STATE_CHANGED_ACTION connect to : " + ssid);
                        if (ssid.equals(targetWifiSsid)) {
                            onWifiConnected(targetWifiSsid);
                        }
                    }
                } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(action)) {
                    int supplicantError = intent.getIntExtra("supplicantError", -1);
                    logWarnSafely(TAG, "ftp SUPPLICANT_STATE_CHANGED_ACTION error: " + supplicantError);
                    // 1 is WifiManager.ERROR_AUTHENTICATING.
                    if (supplicantError == 1) {
                        notifyWifiConnectState("Authentication failed", "", "", 0);
                    }
                } else if (action.equals(AppConfig.ACTION_NOTIFY_WIFI_CONNECT_ERROR)) {
                    String errMessage = intent.getStringExtra("errMessage");
                    logWarnSafely(TAG, "connect wifi error:  " + errMessage);
                    String ssid = intent.getStringExtra("ssid");
                    String password = intent.getStringExtra("password");
                    int retryTimes = intent.getIntExtra("retryTimes", 0);
                    cancelFtpTimeout();
                    // Same countdown as the FTP retries, with each new attempt 3 s later on the
                    // main looper.
                    if (retryTimes > 0) {
                        int remaining = retryTimes - 1;
                        logWarnSafely(TAG, "connect wifi retryTimes:  " + remaining);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectWifi(ssid, password, remaining);
                            }
                        }, 3000L);
                    } else {
                        logWarnSafely(TAG, "connect wifi failed.");
                    }
                }
            }
        };
        otaProgress = 0;
        ancsItems = new ArrayList<>();
        lastNotifyPackage = "";
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                onDeviceFound(device, rssi, scanRecord);
            }
        };
        scanCount = 0;
        isScanning = false;
        channelIndex = 2;
        scanStarted = false;
        firstScan = true;
        reconnectAttempts = 0;
        // Drains commandQueue one command at a time. lastCommandTime is stamped on entry so the
        // timeouts count from the start of this run.
        processCmdRunnable = new Runnable() {
            @Override
            public void run() {
                logWarnSafely(TAG, "call process_cmd_runnable.");
                lastCommandTime = System.currentTimeMillis();
                try {
                    // Commands stay queued until services are initialised. bInitGattServices
                    // becomes true only in the delayed runnable that follows a successful
                    // discovery. commandThread is set to null on both exit paths.
                    if (!bInitGattServices) {
                        commandThread = null;
                        logWarnSafely(TAG, "leave process_cmd_runnable when not ready.");
                        return;
                    }
                    // connected is read once, before the loop, and is not refreshed inside it.
                    boolean connected = isAbnormalState();
                    canSending();
                    commandQueue.size();
                    while (!commandQueue.isEmpty()) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (!connected) {
                            logWarnSafely(TAG, "process_cmd_runnable connectState = " + connected);
                            finishSession(false);
                            continue;
                        }
                        if (sessionIdle) {
                            // While the previous write is unconfirmed the loop polls every 30 ms,
                            // and after 5 s since lastCommandTime it times the session out
                            // instead. onCharacteristicWrite is what sets canSending back to true.
                            if (!canSending()) {
                                if (currentTimeMillis - lastCommandTime > 5000L) {
                                    logWarnSafely(TAG, "process_cmd_runnable writeCharacteristic time out.");
                                    onSessionTimeout();
                                    continue;
                                }
                                SystemClock.sleep(30L);
                                continue;
                            }
                            byte[] command = commandQueue.remove(0);
                            // command[0] & 0xff takes the unsigned byte before hex formatting, so
                            // a first byte of -93 becomes "a3" and not "ffffffa3".
                            // Integer.toHexString writes no leading zero, so a first byte of 0x05
                            // reads "5", and isSessionCommand receives it in that form.
                            String cmdHead = Integer.toHexString(command[0] & 0xff);
                            // only sync commands (a3) are sent while syncing
                            if (inSyncMode && !cmdHead.equalsIgnoreCase("a3")) {
                                logWarnSafely(TAG, "ignored process_cmd_runnable received cmd: " + cmdHead
                                        + " in sync state ");
                                continue;
                            }
                            boolean waitSession = isSessionCommand(cmdHead);
                            logInfoSafely(TAG, "set cmd : " + CommonUtils.bytesToHex(command)
                                    + ", waiting session result " + waitSession + ", can Sending is: " + canSending());
                            currentCommand = command;
                            lastCommandTime = currentTimeMillis;
                            int retries = 0;
                            // Each failed write waits 300 ms. After 30 retries, about 9 s in all,
                            // the command is given up and canSending is forced true so the next
                            // command is not blocked.
                            while (!writeCommand(command)) {
                                if (++retries > 30) {
                                    logWarnSafely(TAG, "writeCharacteristic failed after " + retries + " times retry.");
                                    setCanSending(true);
                                    break;
                                }
                                SystemClock.sleep(300L);
                            }
                            // A session command leaves sessionIdle false, so the loop sends
                            // nothing more and only runs the timeout checks below. The limit is 10
                            // s since lastCommandTime in sync mode and 5 s otherwise.
                            if (waitSession) {
                                sessionIdle = false;
                            } else {
                                finishSession(false);
                            }
                            SystemClock.sleep(30L);
                            continue;
                        }
                        SystemClock.sleep(30L);
                        if (inSyncMode) {
                            if (currentTimeMillis - lastCommandTime > 10000L) {
                                logInfoSafely(TAG, "process_cmd_runnable time out check in sync mode.");
                                onSessionTimeout();
                            }
                            continue;
                        }
                        if (currentTimeMillis - lastCommandTime > 5000L) {
                            logInfoSafely(TAG, "process_cmd_runnable : session time out.");
                            onSessionTimeout();
                        }
                    }
                } catch (Exception e) {
                    // Any exception resets canSending and the session, so the next run does not
                    // start blocked.
                    logErrorSafely(TAG, "process_cmd_runnable: " + e.getMessage());
                    setCanSending(true);
                    finishSession(false);
                }
                logWarnSafely(TAG, "leave process_cmd_runnable when command is empty.");
                commandThread = null;
            }
        };
        historySyncing = false;
        historyDayIndex = -1;
        historyTypeIndex = -1;
        historyPacketIndex = -1;
        // Builds one history-sync request starting from lastSyncTime and queues it through
        // addCommand, or ends sync mode when the last sync is too recent.
        syncHistoryDataRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    logWarnSafely(TAG, "sync_history_data_runnable_once");
                    Calendar calendar = Calendar.getInstance();
                    long timeInMillis = calendar.getTimeInMillis();
                    long expiredHours = (timeInMillis - lastSyncTime) / 3600000L;
                    long expiredMinutes = (timeInMillis - lastSyncTime) / 60000L;
                    logInfoSafely(TAG, "time expired hours: " + String.valueOf(expiredHours));
                    logInfoSafely(TAG, "time expired minutes: " + String.valueOf(expiredMinutes));
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // Integer division sets the threshold. A gap of 119,999 ms gives 1 minute and
                    // is skipped, while 120,000 ms gives 2 and is synced. The 3 s sleep comes
                    // before setSyncState(false). lastSyncTime starts at 0, so the first run
                    // always syncs.
                    if (expiredMinutes <= 1L) {
                        String lastSync = format.format(new Date(lastSyncTime));
                        SystemClock.sleep(3000L);
                        logInfoSafely(TAG, "writeCharacteristic : no newer data to sync at " + lastSync);
                        setSyncState(false);
                        return;
                    }
                    calendar.setTimeInMillis(lastSyncTime);
                    logDebugSafely(TAG, format.format(calendar.getTime()));
                    // The request is 20 bytes. It starts with head byte 0xA3 (-93), which the
                    // sync-mode filter lets through, then 17, then the last sync time in seconds
                    // in bytes 2 to 5.
                    byte[] data = new byte[20];
                    data[0] = -93;
                    data[1] = (byte) 17;
                    timeZoneOffset = getTimezoneOffset(calendar.getTimeInMillis());
                    // timeZoneOffset is added to the millisecond value before dividing by 1000.
                    // For example, lastSyncTime 1,000,000 ms with an offset of 3,600,000 ms gives
                    // 4,600 s.
                    int lastSeconds = (int) ((calendar.getTimeInMillis() + timeZoneOffset) / 1000L);
                    logWarnSafely(TAG, "last: " + lastSeconds);
                    byte[] timeBytes = ByteConverter.intToBytes(lastSeconds);
                    // The four bytes from intToBytes are written in reverse order.
                    data[2] = timeBytes[3];
                    data[3] = timeBytes[2];
                    data[4] = timeBytes[1];
                    data[5] = timeBytes[0];
                    byte[] command = appendChecksum(data, 20);
                    addCommand(command);
                } catch (Exception e) {
                    logErrorSafely(TAG, "sync_history_data_runnable exception: " + e.getMessage());
                }
            }
        };
        otaStarted = false;
        ota = new Ota(this);
        retryIntervalMillis = 2000;
        // Handler() binds to the looper of the constructing thread, which for a system-created
        // service is the main thread.
        mainHandler = new Handler();
    }
}
