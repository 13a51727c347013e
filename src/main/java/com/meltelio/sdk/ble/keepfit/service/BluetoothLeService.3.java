package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.FtpDownloadTask;
import com.meltelio.sdk.ble.keepfit.service.utils.RetryManager;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BluetoothLeService extends Service {
    public interface ArgsRunnable extends Runnable {
        /**
         * Returns an ArgsRunnable so that arguments can be bound and the result posted in one
         * chain.
         */
        ArgsRunnable withArgs(String... args);
    }

    public static final String TAG = "BluetoothLeService";

    /**
     * These static fields outlive a single service instance. A service recreated in the same
     * process sees the old connect state, status, handlers and runnables.
     */
    private static int connectState = 0;
    private static int gattStatus = 0;
    private static Handler reconnectHandler;
    private static Runnable reconnectRunnable;
    private static Handler discoveryDelayHandler;
    private static Runnable reconnectTask;
    private Runnable pendingRunnable;
    private Runnable pendingTask;
    private FtpDownloadTask configHelper;
    protected IServiceCallback serviceCallback;
    private StringBuilder dataBuffer;
    protected String vendorId;
    private ScanCallback scanCallback;
    private String appId;
    private String appSecret;
    private byte[] lastCommandBytes;
    private BleClientOption clientOption;
    private int timeOffset;
    private int bondState;
    private int height;
    private int readCount;
    private Runnable scheduledRunnable;
    private int pollCount;
    private int age;
    private RetryManager connectionManager;
    private Handler connectTimeoutHandler;
    private String deviceAddress;
    private String deviceName;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt = null;

    private boolean autoReconnect = true;
    private Thread workerThread = null;
    public boolean autoReconnect2 = false;

    private boolean closed = false;
    private long lastActivityTime = 0L;

    private boolean userDisconnected = false;
    private boolean autoConnect = false;
    private final int maxRetries;
    private Handler handler;
    private int commandCount;
    private int intervalMin;
    private Handler ftpTimeoutHandler;
    private final Runnable ftpTimeoutRunnable;
    private Thread commandThread;
    private final IRemoteService.Stub binder;
    private final ArgsRunnable argsRunnable;
    private int packetCount;
    private int packetIndex;
    private int defaultResult;
    private boolean enableVibration;
    private boolean enableSleepMonitor;
    private boolean enableHeartRateMonitor;
    private int sequence;
    private int failCount;
    private int dataIndex;
    private int calorieStatus;
    private boolean disableLift;
    private boolean enableShortVideo;
    private int reminderState;
    private int lightDegree;
    private List<Weather> weatherList;
    private List<AlarmInfoItem> alarmList;
    private boolean connectInProgress;
    private final Runnable connectTimeoutRunnable;
    private String[] serviceUuids;
    private boolean isLocked;
    private boolean bleCmdSessionCompleted;
    private final BroadcastReceiver actionReceiver;
    private int queuedCount;
    private boolean isQueueing;
    private int channelIndex;
    private boolean silenceMode;
    private boolean isAutoConnect;
    private boolean isPaused;
    private boolean commandPending;

    @Override
    public IBinder onBind(Intent intent) {
        logWarnSafely(TAG, "onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logInfoSafely(TAG, "onCreate 2.9.44");

        AppConfig.setPackageName(getPackageName());
        SharedPrefsHelper.init(this);

        logInfoSafely(TAG, "onCreate " + AppConfig.ACTION_SERVICE);
        onNotifyBleState(0, false);

        // 初始化所有Handler
        initHandlers();

        // 注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the receiver is registered not exported. Other apps' broadcasts are not
            // delivered, while system broadcasts such as adapter state still arrive.
            registerReceiver(actionReceiver, buildIntentFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, buildIntentFilter());
        }

        handler = new Handler();

        // 获取设备地址
        deviceAddress = (String) SharedPrefsHelper.get("DEVICE_ADDRESS", "");

        reconnectDevice(true);

        scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                logInfoSafely(TAG, "onScanFailed " + errorCode);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                handleScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        };
    }

    @Override
    public void onDestroy() {
        logWarnSafely(TAG, "onDestroy");
        isLocked = false;
        silenceMode = true;

        logInfoSafely(TAG, "user disconnect device.");
        closeGatt();
        userDisconnected = true;
        logInfoSafely(TAG, "enter silence mode "
                + silenceMode + " mUserDisconnected " + userDisconnected);
        // Pending runnables and reconnect callbacks are removed so that nothing reconnects after
        // destroy.
        if (handler != null) {
            handler.removeCallbacks(pendingRunnable);
            handler.removeCallbacks(pendingTask);
        }
        resetReconnectDevice();
        removeReconnectCallbacks();

        isAutoConnect = false;

        // 停止工作线程
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        logErrorSafely(TAG, "Ble Service-onDestroy");
        // This pairs with the registerReceiver in onCreate. Calling it twice throws
        // IllegalArgumentException.
        unregisterReceiver(actionReceiver);
        stopForeground(true);
        super.onDestroy();

        // This runs after super.onDestroy(). The process is killed only if connectState still
        // reports connected or disconnecting.
        if (isAbnormalState()) {
            // 杀死当前进程
            android.os.Process.killProcess(android.os.Process.myPid());
            logErrorSafely(TAG, "killProcess");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logInfoSafely(TAG, "onStartCommand");
        // The system recreates the service after it is killed, redelivering a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logWarnSafely(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * 初始化所有Handler
     */
    private void initHandlers() {
        // The handlers are created once per process on the main looper and reused by later
        // instances because of the null checks. Their runnables therefore run on the main thread.
        if (reconnectHandler == null) {
            reconnectHandler = new Handler(getMainLooper());
        }
        if (connectTimeoutHandler == null) {
            connectTimeoutHandler = new Handler(getMainLooper());
        }
        if (discoveryDelayHandler == null) {
            discoveryDelayHandler = new Handler(getMainLooper());
        }
    }

    /**
     * 初始化蓝牙
     */
    private boolean initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                logErrorSafely(TAG, " Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            logErrorSafely(TAG, " Unable to obtain a BluetoothAdapter.");
            return false;
        }

        // A present but disabled adapter also returns false, even though the field is already
        // assigned.
        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }
        logErrorSafely(TAG, "Initialize BluetoothManager.");
        return true;
    }

    /**
     * 判断是否处于异常状态
     *
     * @return true表示异常状态（此时则需退出app），false则为正常。
     */
    private boolean isAbnormalState() {
        // Returns true only for STATE_CONNECTED or STATE_DISCONNECTING. onDestroy kills the whole
        // process in that case.
        return connectState != BluetoothProfile.STATE_DISCONNECTED && connectState != BluetoothProfile.STATE_CONNECTING;
    }

    /**
     * This is true for connecting and disconnecting as well as connected.
     */
    private boolean isConnectedState() {
        return connectState != BluetoothProfile.STATE_DISCONNECTED;
    }

    // Reads BluetoothGatt's hidden mDeviceBusy flag via reflection.
    private boolean isDeviceBusy() {
        // Defaults to false when the field cannot be read.
        boolean isDeviceBusy = false;
        try {
            isDeviceBusy = (boolean) getFieldValue(bluetoothGatt, "mDeviceBusy");
            logWarnSafely(TAG, "isDeviceBusy:" + isDeviceBusy);
        } catch (IllegalAccessException e) {
            logWarnSafely(TAG, "isDeviceBusy IllegalAccessException:" + e.getMessage());
        } catch (NoSuchFieldException e) {
            logWarnSafely(TAG, "isDeviceBusy NoSuchFieldException:" + e.getMessage());
        }
        return isDeviceBusy;
    }

    private boolean isEnabled() {
        return autoReconnect;
    }

    private static IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.ACTION_COMMAND);
        intentFilter.addAction(AppConfig.ACTION_REQUEST);
        intentFilter.addAction(AppConfig.ACTION_SERVICE);
        intentFilter.addAction(AppConfig.ACTION_QUERY);
        intentFilter.addAction(AppConfig.ACTION_STATUS);
        intentFilter.addAction(AppConfig.ACTION_UPDATE);
        intentFilter.addAction(AppConfig.ACTION_EVENT);
        intentFilter.addAction(AppConfig.ACTION_CONTROL);

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(com.meltelio.sdk.ble.keepfit.service.ota.OtaBroadcast.ACTION_OTA);

        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(AppConfig.ACTION_NOTICE);
        intentFilter.addAction(AppConfig.ACTION_SETTING);
        intentFilter.addAction(AppConfig.ACTION_REFRESH);
        intentFilter.addAction(AppConfig.ACTION_CONFIG);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(AppConfig.ACTION_SYNC);
        return intentFilter;
    }

    private int sendFtpCompleted() {
        // Every send method returns defaultResult whether or not it wrote, so the return value
        // does not show whether anything was sent.
        if (!isServiceReady("notifyDownloadFtpFileCompleted0")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        bytes[0] = 84;
        bytes[1] = 7;
        writeBleCmd(bytes);
        return defaultResult;
    }

    private int sendOpenWifiAp() {
        if (!isServiceReady("openWifiApMode0")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        bytes[0] = 84;
        bytes[1] = 19;
        bytes[2] = 1;
        writeBleCmd(bytes, true);
        return defaultResult;
    }

    private void reconnectFromDisconnect() {
        logInfoSafely(TAG, "enter reconnectFromDisconnect status = " + gattStatus);
        clearCommandQueue(true);
        onNotifyBleState(0, true);
        lastActivityTime = System.currentTimeMillis();
        closed = true;
        logInfoSafely(TAG, "call disconnected");
        disconnect();

        // disconnect() runs first, and bluetoothGatt is checked only after it. A null gatt skips
        // both reconnect paths and leaves gattStatus unchanged.
        if (bluetoothGatt == null) {
            logWarnSafely(TAG, "mBluetoothGatt null");
            return;
        }
        // Status 129 is retried on the calling thread: it blocks for 5 s and then calls connect()
        // on the existing gatt. Any other status schedules reconnectDevice on the main looper
        // after 5 s. gattStatus is reset to 0 on both paths, but not when the early return above
        // is taken.
        if (gattStatus == 129) {
            logWarnSafely(TAG, "----129----");
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                logWarnSafely(TAG, "reconnectFromDisconnect exception: " + e.getMessage());
            }
            bluetoothGatt.connect();
        } else {
            // The pending reconnect is removed before a new one is posted, so repeated disconnects
            // never queue more than one delayed reconnectDevice.
            if (reconnectHandler != null) {
                reconnectHandler.removeCallbacks(reconnectRunnable);
            }
            reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    logInfoSafely(TAG, "call reconnectDevice");
                    // This passes the inverse of autoConnect as read when the runnable fires, not
                    // when it was posted.
                    reconnectDevice(!autoConnect);
                }
            };
            reconnectHandler.postDelayed(reconnectRunnable, 5000L);
            logInfoSafely(TAG, "delay 5000 ms for reconnectDevice ");
        }
        gattStatus = 0;
    }

    private void releaseCharacteristic() {
        logInfoSafely(TAG, "service releaseCharacteristic.");

        boolean result = enableNotification(SampleGattAttributes.HJT_IBRACELETPLUS_RX);

        // serviceUuids must be non-null here, or the loop throws. Each listed UUID has its
        // notification turned off.
        for (String uuidStr : serviceUuids) {
            disableNotification(uuidStr);
        }

        // Only the result for the RX characteristic is reported. Results from the loop are not
        // checked.
        if (!result) {
            logErrorSafely(TAG, "release charactistic error.");
        }
    }

    private void releaseCharacteristicRawData() {
        logInfoSafely(TAG, "service releaseCharacteristicRawData.");

        boolean result = enableNotification(SampleGattAttributes.RAW_DATA_RX);

        for (String uuidStr : serviceUuids) {
            disableNotification(uuidStr);
        }

        if (!result) {
            logErrorSafely(TAG, "release charactistic raw data error.");
        }
    }

    private void cancelFtpTask() {
        // cancel(true) may interrupt a running download. The reference is cleared either way.
        if (configHelper != null && !configHelper.isCancelled()) {
            configHelper.cancel(true);
        }
        configHelper = null;
    }

    private void cancelFtpTimeout() {
        if (ftpTimeoutHandler != null) {
            logWarnSafely(TAG, "Remove ftp download task timeout handler");
            ftpTimeoutHandler.removeCallbacks(ftpTimeoutRunnable);
            // Nulling the handler makes later calls no-ops until a new timeout handler is set.
            ftpTimeoutHandler = null;
        }
    }

    /**
     * 恢复发送最后的同步数据包
     */
    private void resendBleCmd() {
        clearCommandQueue(false);
        logErrorSafely(TAG, "call resendBleCmd");
        setReady(true);
        Intent intent = new Intent(AppConfig.ACTION_RESEND);
        intent.putExtra("bin_data", lastCommandBytes);
        sendBroadcast(intent);

        // The resend is skipped when paused, when there is no last command, or when its first byte
        // is 0xC6. The mask avoids sign extension, so the byte 0xC6 becomes "c6" and not
        // "ffffffc6".
        if (!isPaused && lastCommandBytes != null && !Integer.toHexString(lastCommandBytes[0] & 0xff).equalsIgnoreCase("c6")) {
            // The delayed write reads lastCommandBytes when it fires after 5 s. It sends whatever
            // is stored at that moment, or nothing if the field is null.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lastCommandBytes != null) {
                        BluetoothLeService.this.writeBleCmd(BluetoothLeService.this.lastCommandBytes);
                        String strData = "resending 1 data " + CommonUtils.bytesToHex(lastCommandBytes) + ", bBleCmdSessionCompleted " + bleCmdSessionCompleted;
                        logWarnSafely(TAG, strData);
                    }
                }
            }, 5000);
        }
        // Both flags are cleared after the resend decision, whether or not a resend was posted.
        isPaused = false;
        lastCommandBytes = null;
    }

    private void removeReconnectCallbacks() {
        if (reconnectHandler != null) {
            logInfoSafely(TAG, "reconnectDeviceRunnable removed 1");
            reconnectHandler.removeCallbacks(reconnectRunnable);
        }
        if (connectionManager != null) {
            connectionManager.cancel();
        }
        if (discoveryDelayHandler != null) {
            logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 1");
            discoveryDelayHandler.removeCallbacks(reconnectTask);
        }
    }


    private void resetReconnectDevice() {
        if (connectTimeoutHandler != null) {
            connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
            logWarnSafely(TAG, "resetReconnectDevice removeCallbacks connectGattTimeoutRunnable.");
        }
        connectInProgress = false;
        scanLeDevice(false);
    }

    private int sendResetCommand() {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = 0;
        }
        bytes[0] = 58;
        writeBleCmd(bytes);
        return defaultResult;
    }

    private int sendScanWifi() {
        if (!isServiceReady("scanWifi0")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        //操控手环扫描wifi
        bytes[0] = 84;
        bytes[1] = 8;
        writeBleCmd(bytes);
        return defaultResult;
    }

    private int sendWeather2() {
        if (!isServiceReady("sendWeather2")) {
            return defaultResult;
        }

        // One 20-byte packet is sent per entry, with its list index in byte 1. A null entry still
        // sends an all-zero packet. An exception part way through sends the bytes filled so far.
        // weatherList must be non-null.
        for (int i = 0; i < weatherList.size(); i++) {
            Weather weather = weatherList.get(i);

            byte[] bytes = new byte[20];

            if (weather != null) {
                try {
                    bytes[0] = 34;
                    // The index is cast to a byte, so index 200 goes out as 0xC8.
                    bytes[1] = (byte) i;

                    byte[] timestampBytes = ByteConverter.intToBytes(weather.getTimestamp());
                    bytes[2] = timestampBytes[0];
                    bytes[3] = timestampBytes[1];
                    bytes[4] = timestampBytes[2];
                    bytes[5] = timestampBytes[3];

                    byte[] daytimeBytes = ByteConverter.intToBytes(weather.getDaytimeWeather());
                    bytes[6] = daytimeBytes[0];
                    bytes[7] = daytimeBytes[1];

                    byte[] everdenceBytes = ByteConverter.intToBytes(weather.getEveningweather());
                    bytes[8] = everdenceBytes[0];
                    bytes[9] = everdenceBytes[1];

                    // Temperatures are cast to a byte, so -5 is sent as 0xFB. Values outside
                    // -128..127 wrap.
                    bytes[10] = (byte) weather.getLowestT();
                    bytes[11] = (byte) weather.getHightestT();
                    bytes[12] = (byte) weather.getAirQuality();

                    byte[] pmBytes = ByteConverter.intToBytes(weather.getPM25());
                    bytes[13] = pmBytes[0];
                    bytes[14] = pmBytes[1];

                    bytes[15] = (byte) weather.getUV();

                    byte[] aqiBytes = ByteConverter.intToBytes(weather.getAQI());
                    bytes[16] = aqiBytes[0];
                    bytes[17] = aqiBytes[1];

                    bytes[18] = (byte) weather.getCurT();
                } catch (Exception e) {
                    logWarnSafely(TAG, "exception: " + e.getMessage());
                }
            }

            writeBleCmd(bytes);
        }
        return defaultResult;
    }

    private int sendAlarms() {
        if (!isServiceReady("setAlarms")) {
            return defaultResult;
        }

        // Alarms are sent one by one through setNormalAlarm. alarmList must be non-null.
        for (int i = 0; i < alarmList.size(); i++) {
            AlarmInfoItem item = alarmList.get(i);
            setNormalAlarm(item);
        }
        return defaultResult;
    }

    private int sendDeviceInfo() {
        if (!isServiceReady("setDeviceInfo2")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        bytes[0] = 0x1b;

        // Bytes 3 and 4 are never set and stay 0.
        int isEnableVibration = enableVibration ? 1 : 0;
        bytes[1] = (byte) isEnableVibration;

        int isEnableSleepMonitor = enableSleepMonitor ? 1 : 0;
        bytes[2] = (byte) isEnableSleepMonitor;

        int isEnableHeartRateMonitor = enableHeartRateMonitor ? 1 : 0;
        bytes[5] = (byte) isEnableHeartRateMonitor;

        bytes[6] = (byte) sequence;
        bytes[7] = (byte) dataIndex;
        bytes[8] = (byte) failCount;
        bytes[9] = (byte) calorieStatus;

        // Byte 10 is 1 when disableLift is false and 0 when it is true.
        int disableLiftState = disableLift ? 0 : 1;
        bytes[10] = (byte) disableLiftState;
        bytes[11] = (byte) (enableShortVideo ? 1 : 0);
        bytes[12] = (byte) reminderState;

        logInfoSafely(TAG, "enableShortVideo:" + enableShortVideo);
        logInfoSafely(TAG, "wearMode:" + reminderState);
        logInfoSafely(TAG, "lightDegree:" + lightDegree);
        int lightDegree2 = 80;
        // Levels 1..5 map to 20..100 in steps of 20. Any other value, including 0, sends 80.
        switch (lightDegree) {
            case 1:
                lightDegree2 = 20;
                break;
            case 2:
                lightDegree2 = 40;
                break;
            case 3:
                lightDegree2 = 60;
                break;
            case 4:
                lightDegree2 = 80;
                break;
            case 5:
                lightDegree2 = 100;
                break;
        }

        bytes[13] = (byte) lightDegree2;
        writeBleCmd(bytes);
        return defaultResult;
    }

    private int sendDeviceTime() {
        if (!isServiceReady("setDeviceTime")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        Calendar calendar = Calendar.getInstance();
        // Device time is local seconds: (UTC ms + zone offset) / 1000, truncated. For example,
        // 1,700,000,000,000 ms at +8 h (28,800,000 ms) gives 1,700,028,800.
        timeOffset = getTimeZoneOffsetMs(calendar.getTimeInMillis());
        int lastTimestamp = (int) ((timeOffset + calendar.getTimeInMillis()) / 1000);
        logWarnSafely(TAG, "last: " + lastTimestamp);

        byte[] timestampBytes = ByteConverter.intToBytes(lastTimestamp);
        bytes[0] = 1;
        bytes[1] = timestampBytes[0];
        bytes[2] = timestampBytes[1];
        bytes[3] = timestampBytes[2];
        bytes[4] = timestampBytes[3];
        // This uses the raw offset in whole hours, so DST is excluded and half-hour zones are
        // truncated. +5:30 sends 5, and -5 h sends 0xFB.
        bytes[5] = (byte) (TimeZone.getDefault().getRawOffset() / 3600000);

        for (int i = 6; i < 20; i++) {
            bytes[i] = 0;
        }
        writeBleCmd(bytes);
        return defaultResult;
    }

    private int sendLanguage() {
        Locale language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = getResources().getConfiguration().getLocales().get(0);
        } else {
            language = getResources().getConfiguration().locale;
        }

        String strLanguage = language.getLanguage();
        String strCountry = language.getCountry();

        String strCountry2 = "";
        // For zh locales, the system country is replaced: CN when the display country equals the
        // fixed string, otherwise TW.
        if (strLanguage.endsWith("zh")) {
            String displayCountry = language.getDisplayCountry();
            strCountry2 = "\u4e2d\u56fd".equalsIgnoreCase(displayCountry) ? "CN" : "TW";
            strCountry = strCountry2;
        }

        String lan = strLanguage + "-" + strCountry;
        Log.i(TAG, "setLanguage2 " + lan);

        // The language tag is computed and logged even when the service is not ready.
        if (!isServiceReady("setLanguage2")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        try {
            byte[] lanBytes = lan.getBytes(StandardCharsets.UTF_8);
            bytes[0] = 33;
            // Byte 0 holds the command, leaving 19 payload bytes. A tag of up to 19 bytes is
            // copied whole, and a longer one is cut to 18. For example, "en-US" is 5 bytes.
            System.arraycopy(lanBytes, 0, bytes, 1, (lanBytes.length <= 19 ? lanBytes.length : 18));
        } catch (Exception e) {
            logWarnSafely(TAG, "exception: " + e.getMessage());
        }
        writeBleCmd(bytes);
        return defaultResult;
    }

    private int sendUserInfo() {
        if (!isServiceReady("setUserInfo")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        logInfoSafely(TAG, "gender:" + bondState);
        logInfoSafely(TAG, "age:" + age);
        bytes[0] = 2;

        int aa = age;
        if (bondState == 1) {
            // 最高位表示男性
            aa = age | 0x80;
            logInfoSafely(TAG, "gender:male");
        } else {
            logInfoSafely(TAG, "gender:female");
        }

        logInfoSafely(TAG, "AA:" + aa);
        bytes[1] = (byte) aa;

        // height, readCount and pollCount are cast to a byte, so values above 255 wrap. For
        // example, 300 becomes 44.
        bytes[2] = (byte) height;
        bytes[3] = (byte) readCount;
        bytes[4] = (byte) pollCount;
        writeBleCmd(bytes);
        return defaultResult;
    }

    private void reconnectNow() {
        reconnectDevice(true);
    }

    private void refreshConnection() {
        connectionManager.retry();
    }

    private void sendDeviceTimeNow() {
        sendDeviceTime();
    }

    private void initCharacteristic() {
        logInfoSafely(TAG, "service initCharacteristic.");

        boolean result = enableNotification(SampleGattAttributes.HJT_IBRACELETPLUS_RX);

        // serviceUuids must be non-null. The logged error reflects only the RX characteristic.
        for (String uuidStr : serviceUuids) {
            enableNotification(uuidStr);
        }

        if (!result) {
            logErrorSafely(TAG, "connect charactistic error.");
        }
    }

    private void initCharacteristicRawData() {
        logInfoSafely(TAG, "service initCharacteristicRawData.");

        boolean result = enableNotification(SampleGattAttributes.RAW_DATA_RX);

        for (String uuidStr : serviceUuids) {
            enableNotification(uuidStr);
        }
        if (!result) {
            logErrorSafely(TAG, "connect characteristic raw data error.");
        }
    }

    private void startLeScan() {
        // channelIndex must be a valid ScanSettings scan mode, or the builder throws
        // IllegalArgumentException. bluetoothAdapter must already be set by initBluetooth.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(channelIndex)
                .build();
        // An empty filter matches every advertiser, so every result reaches handleScanResult.
        ScanFilter filter = new ScanFilter.Builder()
                .build();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        filters.add(filter);

        if (bluetoothAdapter.getBluetoothLeScanner() != null) {

            bluetoothAdapter.getBluetoothLeScanner().startScan(
                    filters, settings,
                    scanCallback
            );
        }
        // The scanning flag is set even when no scanner is available, for example when the adapter
        // is off.
        isQueueing = true;
        logWarnSafely(TAG, "startScan " + queuedCount);
    }

    private void stopLeScan() {
        if (bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(
                    scanCallback
            );
        }
        // The flag is cleared even if no scanner existed to stop.
        isQueueing = false;
        logWarnSafely(TAG, "stopScan " + queuedCount);
    }

    private int sendGetEqInfo() {
        if (!isServiceReady("getEqInfo0")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        bytes[0] = 83;
        bytes[1] = 1;
        writeBleCmd(bytes);
        return defaultResult;
    }

    private int sendGetMediaFileState() {
        if (!isServiceReady("getMediaFileState0")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        bytes[0] = 84;
        bytes[1] = 5;
        writeBleCmd(bytes);
        return defaultResult;
    }

}
