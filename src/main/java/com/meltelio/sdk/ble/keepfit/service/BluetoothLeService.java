/*
 * Runs the Android service that lets an app drive one wearable band over Bluetooth LE through the
 * IRemoteService binder. Binder calls build 20-byte command frames and hand them to writeBleCmd.
 * writeBleCmd appends each frame to commandQueue and starts commandRunnable on its own thread, and
 * that loop writes one frame at a time to the TX characteristic, waiting for onCharacteristicWrite
 * to set the write-ready flag again. GATT callbacks are turned into broadcasts, so actionReceiver
 * handles connection changes, service discovery and incoming frames on the main thread, where
 * handleCommand decodes each frame's hex text and forwards the values to the registered
 * IServiceCallback. Connection state lives partly in static fields and handlers shared by every
 * instance in the process, and reconnects are posted on those handlers after a 5 s delay. Around
 * this sit an SDK validation request over HTTP, dial market caching, OTA updates and a Wi-Fi plus
 * FTP media download driven by band replies.
 */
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
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfo;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;
import com.meltelio.sdk.ble.keepfit.service.bean.AncsItem;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.ota.OtaBroadcast;
import com.meltelio.sdk.ble.keepfit.service.utils.AssetXmlConfigReader;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.CrcUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.FtpDownloadTask;
import com.meltelio.sdk.ble.keepfit.service.utils.HexParser;
import com.meltelio.sdk.ble.keepfit.service.utils.HttpClient;
import com.meltelio.sdk.ble.keepfit.service.utils.RetryManager;
import com.meltelio.sdk.ble.keepfit.service.utils.ScanRecordParser;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android service behind the IRemoteService binder. It keeps one GATT link to a band, queues
 * outgoing commands for commandRunnable, and routes GATT events through broadcasts to
 * actionReceiver.
 * <p>
 * Android service owning the single GATT connection. Every command is a 20-byte frame, which fits
 * the default ATT MTU of 23 minus its 3-byte header; the first byte is the opcode.
 * Service that parses device replies and forwards them to the registered IServiceCallback. All
 * parsing in handleCommand works on the space-separated hex text of one frame.
 * <p>
 * Android Service holding its state in fields. The static fields below are shared by every
 * instance in the process and are not reset when a new instance is created.
 */
public class BluetoothLeService extends Service {
    /** A runnable that is given string arguments before it runs. */
    public interface ArgsRunnable extends Runnable {
        /**
         * Stores the arguments on the instance and returns that same instance, so a caller can
         * write new Thread(r.withArgs(x)) in one expression and the thread runs with those
         * arguments.
         */
        ArgsRunnable withArgs(String... args);
    }

    public static final String TAG = "BluetoothLeService";
    /**
     * Band link state reported to the client: 0 disconnected, 1 connecting, 2 ready for commands.
     * It is written only through onNotifyBleState, which onCreate calls with 0. Because the field
     * is static, every instance in the process reads the same value.
     */
    private static int connectState;
    /**
     * Status of the last failed service discovery. reconnectFromDisconnect treats 129 specially
     * and then resets the field to 0.
     */
    private static int gattStatus;
    /**
     * 15000 ms is 15 seconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    /**
     * Posted by scanLeDevice(true) to start the next scan cycle. It is removed whenever scanning
     * is stopped or restarted, so two cycles never overlap.
     */
    private Runnable rescanRunnable;
    /**
     * Pending end-of-data callback shared by scheduleGetMultipleSportData and scheduleOxygenEnd.
     * Scheduling either one therefore cancels whichever of the two is still pending.
     */
    private Runnable backupRunnable;
    /**
     * Client callback set by registerCallback or registerCallback2 and cleared by
     * unregisterCallback. It is null until a client registers, so most callers check it before
     * use.
     */
    protected IServiceCallback serviceCallback;
    /**
     * Callback for the BluetoothLeScanner API, created at the end of onCreate. The same object is
     * passed to startScan and stopScan, so stopLeScan stops exactly the scan it started.
     */
    private ScanCallback scanCallback;
    private String deviceName;
    /**
     * Last options passed to setOption. applyOption copies its profiles into the individual fields
     * that the command builders read.
     */
    private BleClientOption clientOption;
    /**
     * Delayed reconnect posted on reconnectHandler by reconnectFromDisconnect. It is kept in a
     * static field so that any path can remove it before scheduling another one.
     */
    private static Runnable reconnectRunnable;
    private static Runnable reconnectTask;
    private int packetIndex;
    private int packetCount;
    /**
     * Handler created in the constructor. It carries the debounced end-of-data callbacks and the
     * follow-up requests of onNotificationEnabled.
     */
    private Handler mainHandler;
    /**
     * Manager and adapter are set to null by reconnectDevice and looked up again by initBluetooth
     * before each connect attempt, so an adapter turned off and on is picked up fresh.
     */
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Current GATT client, set by connectManual or connectAuto and set to null only by closeGatt.
     * disconnect keeps it, so the 129 path can call connect() on the same object again.
     */
    private BluetoothGatt bluetoothGatt = null;
    /**
     * Set by openSDKLog. When true, every log helper also appends its line to a log file through
     * CommonUtils.appendLog.
     */
    private boolean debugLogEnabled = false;
    /**
     * Write-ready flag, read through isEnabled and written through setReady. writeTxCharacteristic
     * clears it before each write. onCharacteristicWrite, resendBleCmd, the 30-retry limit and the
     * loop's exception handler set it again.
     */
    private boolean autoReconnect = true;
    /**
     * Thread running commandRunnable, or null when none runs. It is only started from main-looper
     * posts, so two starts cannot race, and the runnable sets it back to null as it exits.
     */
    private Thread commandThread = null;
    /**
     * One list of characteristics per discovered service. displayGattServices rebuilds it, and
     * enableBleNotification and disableNotification search it.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<>();
    /**
     * Thread running historyDataRunnable, started and interrupted by syncHistoryData.
     */
    private Thread historySyncThread = null;
    /**
     * Set by connectBt and cleared when a connection comes up. reconnectFromDisconnect passes its
     * negation to reconnectDevice, so a reconnect while an app connect request is still pending is
     * a direct connect; otherwise it is a background one.
     */
    private boolean autoConnect = false;
    private final int maxRetries;
    private Handler handler;
    private Runnable pollRunnable;
    private int unit;
    /**
     * Last newState seen by onConnectionStateChange, which drops a callback repeating the same
     * state. Setting it to -1 forces the next callback through.
     */
    private int connectionState;
    /**
     * Main-looper handler for reconnects and the adapter restart. It is static and created once
     * per process by initHandlers.
     */
    private static Handler reconnectHandler;
    private Runnable connectTimeoutRunnable;
    private Thread workerThread;
    /**
     * Binder returned by onBind. Each method forwards to a private method of the service that
     * builds the frame or does the work.
     */
    private final IRemoteService.Stub binder;
    /**
     * Fetches the dial market JSON for one firmware on its own thread. The single instance is
     * shared, so run reads whichever firmware withArgs stored last.
     */
    private final ArgsRunnable chainedCommand;
    /**
     * Weather items sent by sendWeather2, one frame each. The list is replaced when setOption
     * carries a weather list.
     */
    private List<Weather> weatherList;
    /**
     * Alarms sent by sendAlarms. The list is replaced by setOption only when its timer list is
     * non-empty.
     */
    private List<AlarmInfoItem> alarmList;
    private boolean wakeLockHeld;
    private PowerManager.WakeLock wakeLock;
    private final BluetoothGattCallback gattCallback;
    /**
     * Maps a characteristic UUID string, in the form UUID.toString gives it, to the service that
     * holds it. displayGattServices fills it for the TX, raw TX and custom characteristics, and
     * the write methods read it.
     */
    private HashMap<String, BluetoothGattService> serviceMap;
    private final Runnable historyDataRunnable;
    /**
     * Every GATT client created by the connect methods. Both connect methods close and clear it
     * before calling connectGatt, so only the newest client stays open; the adapter-off branch
     * clears it too.
     */
    private final ArrayList<BluetoothGatt> gattList;
    /**
     * Custom UUIDs stored by setUuids. Entries of serviceUuids are also passed to
     * enableBleNotification and disableNotification, which match them against characteristic
     * UUIDs.
     */
    private String[] serviceUuids;
    private String[] characteristicUuids;
    /**
     * Pending 20-byte frames in send order. A CopyOnWriteArrayList lets binder threads add while
     * the command thread removes and writeBleCmd iterates for the 0x49 replacement.
     */
    private final CopyOnWriteArrayList<byte[]> commandQueue;
    /**
     * Drains commandQueue; the runnable built in the constructor describes the loop.
     */
    Runnable commandRunnable;
    private boolean closed;
    /**
     * Receives the actions listed by buildIntentFilter on the main thread. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver actionReceiver;
    /**
     * Notifications sent by handleNotification, in order. The uid of the last item decides the
     * next uid in nextAncsUid.
     */
    private ArrayList<AncsItem> ancsItems;
    /**
     * Legacy scan callback that hands results to onScanResult2, like scanCallback does.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Last OTA progress forwarded to the client, so repeated broadcasts with the same value are
     * not sent again. It is reset to 0 on an OTA error.
     */
    private int otaProgress;
    /**
     * OTA helper created in the constructor and replaced by startFileOta2. actionReceiver and
     * onScanResult2 use whichever instance is current.
     */
    private Ota ota;
    /**
     * Main-looper handler for the 500 ms post-discovery setup; static like reconnectHandler.
     */
    private static Handler discoveryDelayHandler;
    /**
     * Delayed setup run after a good discovery. It is static, so every path that may undo a
     * connection can remove it from discoveryDelayHandler first.
     */
    private static Runnable discoveryServicesDelayRunnable;
    private Runnable delayedTask;
    /**
     * SSID passed to connectToWifi. The Wi-Fi STATE_CHANGE branch continues the FTP flow only when
     * the joined network has this SSID.
     */
    private String connectedWifiSsid;
    private StringBuilder logBuffer;
    /**
     * Vendor id sent in the SDK validation and device auth requests. It comes from the asset XML
     * or from registerCallback2.
     */
    protected String vendorId;
    private String appId;
    private String appSecret;
    /**
     * Last frame the command loop wrote; resendBleCmd writes it again after a timeout.
     * clearCommandQueue(true) and resendBleCmd clear it.
     */
    private byte[] lastCommandBytes;
    /**
     * Time of the last write, or of the loop's start. The command loop measures its 5 s and 10 s
     * timeouts from it.
     */
    private long lastCommandTime;
    /**
     * Zone offset in ms at the instant of the last history request, used only to build that
     * request.
     */
    private int timeZoneOffset;
    private int userHeight;
    private int userWeight;
    private Runnable syncTimeoutRunnable;
    private int userAge;
    private int userGender;
    private int userStride;
    private Runnable delayedSyncRunnable;
    /**
     * Retry manager for service discovery on the current GATT client. startServiceDiscovery
     * replaces it on each connection, and disconnect, close and reconnect cleanup cancel it.
     */
    private RetryManager connectionManager;
    /**
     * Address of the band to connect to, persisted as DEVICE_ADDRESS and read back in onCreate.
     * closeConnection and disconnectBt(true) set it to null and store an empty string, so the next
     * onCreate reads an empty address.
     */
    private String deviceAddress;
    private Thread syncThread = null;
    /**
     * Start point of the history request in historyDataRunnable. It is compared with the current
     * time so that a request within a minute of it is skipped.
     */
    private long lastSyncTime = 0L;
    public boolean isBusy = false;
    /**
     * Marks a pending state change. processStateChangingRunnable clears it after 2 s and reports
     * connectState again.
     */
    private boolean isStateChanging = false;
    private long stateChangeTime = 0L;
    /**
     * True after the user asked to disconnect. On the next STATE_DISCONNECTED the client is closed
     * instead of reconnected.
     */
    private boolean userDisconnected = false;
    private Handler workHandler;
    private int ftpState;
    /**
     * Seconds without FTP progress allowed between updates before ftpTimeoutRunnable reports a
     * timeout.
     */
    private int ftpTimeoutSeconds;
    /**
     * Handler holding the pending FTP timeout, or null when none is pending. cancelFtpTimeout sets
     * it back to null so the next progress update can arm a new one.
     */
    private Handler ftpTimeoutHandler;
    private final Runnable ftpTimeoutRunnable;
    /**
     * SDK validation result; only 200 lets connectBt, scanDevice and setOption proceed. It starts
     * at 200 and is overwritten with the server errcode when a validation reply arrives with HTTP
     * 200.
     */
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
    private final Runnable idleRunnable;
    private boolean useCustomUuid;
    private boolean inSyncMode;
    /**
     * False while the loop waits for a session reply to a command. clearCommandQueue sets it true
     * again, as handleCommand does after every recognised reply.
     */
    private boolean bleCmdSessionCompleted;
    private boolean firstConnect;
    Runnable processStateChangingRunnable;
    /**
     * True once the post-discovery setup has run. commandRunnable refuses to send while it is
     * false, and a further discovery while it is true goes to reconnectFromDisconnect.
     */
    private boolean bInitGattServices;
    /**
     * Set when a disconnect reports status 19 or 8, and cleared by the post-discovery setup.
     */
    private boolean bNeedReconnectWhenStart;
    /**
     * Last FTP percent seen, so the timeout is re-armed only when the percent changes.
     */
    private int ftpDownloadPercent;
    private String lastNotifyPackage;
    /**
     * Reset by scanDevice and on each connection.
     */
    private int scanCount;
    private boolean isScanning;
    /**
     * ScanSettings scan mode for the next startLeScan. It is low latency until setScanMode stores
     * another mode.
     */
    private int scanMode;
    private boolean scanStarted;
    private boolean firstScan;
    /**
     * Reset to 0 by the post-discovery setup.
     */
    private int reconnectAttempts;
    private boolean historySyncing;
    private int historyDayIndex;
    private int historyTypeIndex;
    private int historyPacketIndex;
    private boolean otaStarted;
    private int retryIntervalMillis;
    private Runnable stopScanRunnable;
    /**
     * Running FTP download, or null. startFtpDownload refuses to start another until this one has
     * finished.
     */
    private FtpDownloadTask ftpDownloadTask;
    /**
     * Percent-encoded SSID text collected from 54 0A frames until a frame with the end flag
     * arrives; it is null between SSIDs.
     */
    private StringBuilder dataBuffer;
    /**
     * Zone offset in ms taken by sendDeviceTime, daylight saving included. The band's clock is set
     * in local seconds, so handleCommand subtracts timeOffset / 1000 from device times; for UTC+8
     * that is 28,800 s.
     */
    private int timeOffset;
    /**
     * User profile copied by applyOption and sent by sendUserInfo.
     */
    private int gender;
    private int height;
    private int weight;
    private Runnable scheduledRunnable;
    private int age;
    /**
     * Main-looper handler created by initHandlers; resetReconnectDevice removes
     * connectTimeoutRunnable from it.
     */
    private Handler connectTimeoutHandler;
    /**
     * True while scanning is wanted. scanLeDevice ignores a call asking for the state this already
     * holds, and rescanRunnable clears it just before calling scanLeDevice(true) so that the
     * restart is not ignored.
     */
    public boolean autoReconnect2 = false;
    private long lastActivityTime = 0L;
    private int commandCount;
    private int intervalMin;
    /**
     * Returned by nearly every command method both when it queues a frame and when isServiceReady
     * refuses, so the return value does not tell whether anything was sent.
     */
    private int defaultResult;
    /**
     * Device profile copied from the client's options by applyOption and packed into the 0x1B
     * frame by sendDeviceInfo.
     */
    private boolean enableLight;
    private boolean enableVibrate;
    private boolean enableQuiet;
    private int quietStartHour;
    private int quietEndHour;
    private int quietStartMin;
    private int quietEndMin;
    private boolean enableCalling;
    private boolean enableShortVideo;
    private int wearMode;
    private int lightDegree;
    /**
     * Checked by the scan runnables and by onScanResult2. When set, the end of a scan cycle can
     * give up the search, and a scan hit on the stored address triggers reconnectDevice(false).
     * resetReconnectDevice clears it.
     */
    private boolean connectInProgress;
    /**
     * History sync lock set by syncHistoryData. While set, writeBleCmd drops history-type
     * commands, and a parse error in handleCommand restarts the sync thread.
     */
    private boolean isLocked;
    private int queuedCount;
    /**
     * True between startLeScan and stopLeScan, so scanLeDevice knows whether a running scan must
     * be stopped first.
     */
    private boolean leScanActive;
    /**
     * Set in onDestroy; while true, writeBleCmd drops C6 commands.
     */
    private boolean silenceMode;
    private boolean isAutoConnect;
    /**
     * When true, resendBleCmd clears it and skips the delayed resend once.
     */
    private boolean isPaused;
    private boolean commandPending;
    private long lastTimeMillis = 0L;
    // 扫描次数
    private int scanTimes;
    // 延迟时间
    private int delaySeconds;
    private Runnable  pendingRunnable2;
    /**
     * Set by getOtaInfo2 so that the next 0x0C reply starts the firmware check; cleared once that
     * check has started.
     */
    private boolean  busy;
    private static Runnable globalRunnable;
    private Runnable taskRunnable;
    private String storedText;
    private String cachedText;
    private boolean pendingState = false;
    private boolean enabledState = true;
    private boolean closing;
    private boolean extendedState;
    private static final long TIMEOUT_MS = 15000L;
    private static Runnable sharedRunnable;
    /**
     * Packet count of the last notification built by handleNotification. A 0x12 reply counts as
     * success only when its byte 2 equals this value.
     */
    private int mtuSize;
    /**
     * State of a heart-rate detail transfer: frameIndex comes from the F0 frame, frameCount and
     * crcErrors from the AA frame. Each A0 frame compares against them to detect the last frame.
     */
    private int frameIndex;
    private int frameCount;
    private int crcErrors;
    private int status;
    /**
     * Returned by writeCharacteristic2 once it has handed the value to the GATT client.
     */
    private int successResult;
    private int gattConnectionState;
    private boolean stateFlag;
    private int stride;
    /**
     * Delay in ms before a scheduled end-of-data callback runs. Each new data frame cancels and
     * reposts it, so the end is reported once frames stop arriving.
     */
    private int callbackDelayMs;
    private int auxState;
    private int auxCount;
    /**
     * Returned by setUuids and passed to onAuthDeviceResult on success.
     */
    private int okResult;
    private int authFlag;
    private boolean isAncsEnabled;
    /**
     * Id of the last notification sent; handleNotification rejects a call with the same non-empty
     * id.
     */
    private String lastCommand = "";
    private int deviceState;
    private boolean otaRequested;
    /**
     * Pending end callback for temperature history, posted by scheduleDayDataEnd.
     */
    private Runnable dayDataEndTask;
    /**
     * Callback of the current Wi-Fi network request. releaseWifiNetwork unregisters it before a
     * new request and in onDestroy.
     */
    private ConnectivityManager.NetworkCallback wifiNetworkCallback;


    /**
     * Builds every callback, runnable and receiver as fields and sets the defaults. No Bluetooth,
     * receiver or preference work happens here; onCreate does that once the service has a context.
     */
    public BluetoothLeService() {
        maxRetries = 1;
        workHandler = null;
        ftpState = 0;
        ftpTimeoutSeconds = 60;
        delaySeconds = 60;
        ftpTimeoutHandler = null;
        // Fires when no FTP progress arrives in time. It reports through the same error broadcast
        // with retryTimes 0, so actionReceiver ends the transfer instead of retrying: the
        // FTP-completed frame is sent, the task cancelled and -1 reported to the client.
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
        // Binder handed to clients. Remote calls arrive on binder threads; most methods only store
        // state or queue frames, and the queue plus the main-looper posts in writeBleCmd move the
        // actual sending off the caller's thread.
        binder = new IRemoteService.Stub() {
            // Forgets the band and stores an empty address, so the next onCreate has nothing to
            // reconnect to. userDisconnected is set before closeGatt, so a STATE_DISCONNECTED that
            // still arrives closes rather than reconnects.
            @Override
            public void closeConnection() {
                logInfoSafely(TAG, "closeConnection");
                deviceName = null;
                deviceAddress = null;
                SharedPrefsHelper.put("DEVICE_ADDRESS", "");
                userDisconnected = true;
                closeGatt();
            }

            @Override
            public int connectAiServerNotification(boolean enabled) {
                return sendAiServerNotification(enabled);
            }

            // Refused unless SDK validation returned 200; the result code is returned either way.
            // connectionState is reset to -1 so the coming connection callback is not dropped as a
            // repeat, and reconnectDevice(false) makes a direct connect attempt to the address
            // just stored.
            @Override
            public int connectBt(String name, String address) {
                logInfoSafely(TAG, "connectBt " + address);
                userDisconnected = false;
                connectionState = -1;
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

            // With user true the band is forgotten and the next disconnect closes the client. With
            // user false userDisconnected is cleared, so the STATE_DISCONNECTED that follows
            // schedules a reconnect after 5 s.
            @Override
            public void disconnectBt(boolean user) {
                logInfoSafely(TAG, "disconnectBt " + user);
                if (user) {
                    deviceName = null;
                    deviceAddress = null;
                    SharedPrefsHelper.put("DEVICE_ADDRESS", "");
                }
                userDisconnected = user;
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

            // Returns the stored address. It stays set while disconnected until closeConnection or
            // disconnectBt(true) clears it.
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

            // queryZero returns 0 and sends nothing. The file count reaches the client only
            // through a 54 06 frame handled in handleCommand.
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

            // readZero returns 0 and sends nothing. The Wi-Fi state reaches the client through a
            // 54 04 frame.
            @Override
            public int getWifiState() {
                return readZero();
            }

            @Override
            public int isAuthrize() {
                return mAuthResult;
            }

            // True only while connectState is neither 0 nor 1, that is after the post-discovery
            // setup has reported 2.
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

            // tag names the log directory and path the log file; a null or empty value keeps the
            // current one. The method always returns 1.
            @Override
            public int openSDKLog(boolean enabled, String tag, String path) {
                debugLogEnabled = enabled;
                if (tag != null && !tag.isEmpty()) {
                    AppConfig.logDirName = tag;
                }
                if (path != null && !path.isEmpty()) {
                    AppConfig.logFileName = path;
                }
                return 1;
            }

            @Override
            public int openWifiApMode() {
                return sendOpenWifiAp();
            }

            // Stores the client callback, then validates the SDK unless a previous validation is
            // still fresh. SDK_TIME and SDK_EXPIRE give that window in hours: the default 24 gives
            // 86,400,000 ms. The product is int arithmetic, so an expire above 596 hours leaves
            // the int range. A fresh result is reported at once from mAuthResult; otherwise vid,
            // appid and secret come from the JySDK.xml asset and the reply is reported later.
            @Override
            public void registerCallback(IServiceCallback callback) throws RemoteException {
                String appVersion = "";
                logWarnSafely(TAG, "registerCallback 2.9.44");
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
                HashMap<String, String> xmlMap = new AssetXmlConfigReader(BluetoothLeService.this)
                        .readConfigFromAsset("JySDK.xml");
                vendorId = xmlMap.get("vid");
                appId = xmlMap.get("appid");
                appSecret = xmlMap.get("secret");
                // The app label and version go into the request. A lookup failure is logged and
                // leaves the empty or zero default.
                int appBuild = 0;
                String appName = "";
                try {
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
                // Builds the validate_sdk request: header fields at the top, app and phone
                // identity in body. A JSONException stops filling at that point, and the partly
                // built object is still sent.
                JSONObject rootObject = new JSONObject();
                try {
                    rootObject.put("action_cmd", "validate_sdk");
                    rootObject.put("seq_id", String.valueOf(System.currentTimeMillis()));
                    rootObject.put("version", CommonUtils.getLibVersion());
                    JSONObject bodyObject = new JSONObject();
                    bodyObject.put("appid", appId);
                    bodyObject.put("secret", appSecret);
                    bodyObject.put("vid", vendorId);
                    bodyObject.put("phone_id", CommonUtils.getPhoneId(BluetoothLeService.this));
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
                // An HTTP code other than 200 goes to onAuthSdkResult as it is, without changing
                // mAuthResult. A 200 reply sets mAuthResult from errcode, and only an errcode of
                // 200 renews SDK_TIME and, when the body has it, SDK_EXPIRE.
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
                            // A reply that is not JSON or lacks errcode or body throws into the
                            // catch below. The catch only logs, so the client gets no result in
                            // that case.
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

            // Same flow as registerCallback, except that vid, appid and secret come from the
            // caller instead of the asset file.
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
                // A fresh cached validation returns above before this point, so in that case the
                // values passed in are not stored.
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
                    bodyObject.put("phone_id", CommonUtils.getPhoneId(BluetoothLeService.this));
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
                // Same reply handling as registerCallback: an HTTP failure reports its code, and a
                // 200 reply sets mAuthResult from errcode.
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

            // Scanning needs a 200 validation result. scanCount is reset after the scan state has
            // changed, and the result code is returned either way.
            @Override
            public int scanDevice(boolean enable) {
                logInfoSafely(TAG, "called RemoteService scanDevice");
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
                return sendPhoneCallState2(state, mode, level, extra);
            }

            @Override
            public int sendPhoneVolume(int volume, int maxVolume, int type, int extra) {
                return sendPhoneVolume2(volume, maxVolume, type, extra);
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
                return BluetoothLeService.this.setAiChatState(on);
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
                SharedPrefsHelper.put("DEVICE_APP_ID", appId);
                return setAppId2(appId);
            }

            @Override
            public int setAppState(int state, int extra) {
                return setAppState2(state, extra);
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
                return BluetoothLeService.this.setEqInfo2(eqSwitch, lowIndex, middleIndex, customSettings);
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

            // Options are applied only after a successful validation. They stay in fields and are
            // sent later by setDeviceInfo, setUserInfo, setAlarm and sendWeather.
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
                // Only stores scanMode and sends nothing to the device. The return value is
                // the auth result.
                scanMode = mode;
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
                return setSmsRspStatus(ack);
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

            // Stores custom UUIDs. They take effect at the next service discovery and notification
            // setup; nothing is sent now.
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
                return setWifiHotSpotInfo3(ssid, password, type);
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

            // The arguments are reordered twice on their way to Ota.translateBmpToBin;
            // buildOtaString gives the final order.
            @Override
            public String translateBmpToBin(String inputCfg, String inputFile, String outputFile, int force16Bit,
                    int force18Bit, int forceShow32Bit, int forceP4Format, int revertColor,
                    int ignoreHigerTwoBitOfAlpha, int maxPixelColorType, int max1BitColors, int max2BitColors,
                    int max4BitColors, int max8BitColors, int max24BitColors, int keepOriginColor) {
                return buildOtaString(inputCfg, inputFile, outputFile, force16Bit, force18Bit, forceShow32Bit,
                        forceP4Format, ignoreHigerTwoBitOfAlpha, maxPixelColorType, revertColor, max1BitColors,
                        max2BitColors, max4BitColors, max8BitColors, max24BitColors, keepOriginColor);
            }

            // Clears the callback whatever object is passed in.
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
        chainedCommand = new ArgsRunnable() {
            String firmware;

            @Override
            public ArgsRunnable withArgs(String... args) {
                firmware = args[0];
                return this;
            }

            @Override
            public void run() {
                logInfoSafely(TAG, "checkDialServerInfoRunnable fw: " + firmware);
                // Posts an empty JSON object to the dial info URL for this firmware. A reply with
                // an expire field caches the expiry second and the raw JSON, then the JSON goes to
                // the client.
                HttpClient.post(String.format(
                        "https://download.sdkvendor.example/apps/smartband/keepfit/dialinfo/%1$s/dail.json", firmware),
                        new JSONObject(), new HttpClient.HttpCallback() {
                    @Override
                    public void onResult(int code, String response) {
                        logWarnSafely(TAG, "checkDialServerInfoRunnable : " + code);
                        try {
                            // Example: at second 1,000,000 with expire 3600 the cache holds
                            // 1,003,600, and requestDialServerInfo uses the cached JSON until the
                            // clock passes that second. A reply without expire throws, and nothing
                            // is cached.
                            int expire = new JSONObject(response).getInt("expire");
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
        // Starts at 200, so connect, scan and setOption work before any validation reply arrives;
        // only a validation reply can change it.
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
        // -1 so the first connection callback is never dropped as a repeat.
        connectionState = -1;
        // GATT callbacks run on a Bluetooth binder thread. Most results are forwarded as
        // broadcasts, so actionReceiver does the real work on the main thread; write completions
        // and RSSI go straight to the client.
        gattCallback = new BluetoothGattCallback() {
            // Each incoming frame goes both ways: to the broadcast path, where RAW_DATA_RX frames
            // reach parseRawData and all others handleCommand, and unparsed to the client's
            // onCharacteristicChanged.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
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
                // is. This is what releases the command loop waiting on isEnabled().
                setReady(true);
            }

            // Handles link changes. On connect: cancel old timers, create the discovery retry
            // manager and start discovery at high connection priority. On disconnect: cancel FTP
            // and discovery work, then close the client if the user asked for it, or, while the
            // adapter is on, report state 0 and reconnect after 5 s.
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                try {
                    // Repeated callbacks with the same newState are dropped. The binder methods
                    // and the adapter-off path reset connectionState to -1 so the next callback
                    // always gets through.
                    if (connectionState == newState) {
                        logErrorSafely(TAG, "onConnectionStateChange same state lastConnectionState "
                                + connectionState + " state " + newState);
                        return;
                    }
                    logWarnSafely(TAG, "onConnectionStateChange status " + status + " lastConnectionState "
                            + connectionState + " new state " + newState);
                    connectionState = newState;
                    // status 257: restart the adapter
                    if (status == BluetoothGatt.GATT_FAILURE) {
                        // Disabling the adapter makes the adapter-state branch of actionReceiver
                        // reset connectionState and the client list. Enabling it 2 s later makes
                        // that branch call reconnectDevice(false) after a further second.
                        try {
                            bluetoothAdapter.disable();
                        } catch (NullPointerException e) {
                            logInfoSafely(TAG, "disable ble NullPointerException occured.");
                        } catch (Exception e) {
                            logInfoSafely(TAG, "disable ble exception occured.");
                        }
                        reconnectHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bluetoothAdapter != null) {
                                    try {
                                        bluetoothAdapter.enable();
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
                    // Pending retry, discovery and
                    // reconnect work is cancelled before a new discovery starts, so an old timer
                    // cannot undo this connection.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        scanCount = 0;
                        autoConnect = false;
                        broadcastAction(AppConfig.ACTION_GATT_CONNECTED);
                        logInfoSafely(TAG, String.format("STATE_CONNECTED mBleState[%d]", Integer.valueOf(connectState)));
                        if (connectionManager != null) {
                            connectionManager.cancel();
                        }
                        if (discoveryDelayHandler != null) {
                            logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 2");
                            discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                        }
                        if (reconnectHandler != null) {
                            logInfoSafely(TAG, "reconnectDeviceRunnable removed 2");
                            reconnectHandler.removeCallbacks(reconnectRunnable);
                        }
                        // startServiceDiscovery must run first, because it creates the
                        // RetryManager whose retry() starts discovery below. bInitGattServices is
                        // reset so commands wait until the new discovery has been set up.
                        startServiceDiscovery(bluetoothGatt);
                        bInitGattServices = false;
                        logInfoSafely(TAG, "call retryManager.startOperation() immediately.");
                        if (bluetoothGatt != null) {
                            try {
                                // If this call throws,
                                // retry() is skipped too, because both are in the same
                                // try.
                                bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                                connectionManager.retry();
                            } catch (Exception e) {
                                logErrorSafely(TAG, "call retryManager.startOperation() exception: " + e.getMessage());
                            }
                        } else {
                            logWarnSafely(TAG, "call retryManager.startOperation()  mBluetoothGatt is null.");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        logWarnSafely(TAG, "mUserDisconnected " + userDisconnected);
                        // A running FTP download is cancelled on any disconnect.
                        cancelFtpTask();
                        if (connectionManager != null) {
                            connectionManager.cancel();
                        }
                        if (discoveryDelayHandler != null) {
                            logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 3");
                            discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                        }
                        // userDisconnected is set by closeConnection and by disconnectBt(true).
                        // disconnectBt(false) clears it, so that disconnect is followed by a
                        // reconnect.
                        if (userDisconnected) {
                            closeConnection2();
                        } else if (bluetoothAdapter != null && bluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
                            // State 0 is reported before the reconnect is scheduled. Both branches
                            // below post the same 5 s background reconnect, so the flags set for
                            // statuses 19 and 8 only change which branch runs.
                            onNotifyBleState(0, false);
                            logInfoSafely(TAG, String.format("prepare reconnect bInitGattServices = " + bInitGattServices
                                    + ", bNeedReconnectWhenStart = " + bNeedReconnectWhenStart));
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
                // Compares with equals on UUID.toString, which gives lowercase text, so the RX
                // constant must be lowercase to match. Disabling notifications writes the same
                // descriptor, so this branch also runs after releaseCharacteristic.
                if (descriptor.getCharacteristic().getUuid().toString()
                        .equals(SampleGattAttributes.HJT_IBRACELETPLUS_RX)) {
                    onNotificationEnabled();
                }
            }

            // Result of requestRssi, sent straight to the client.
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
                // A failing status is kept in the static gattStatus
                // and turned into the error broadcast.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    logDebugSafely(TAG, "onServicesDiscovered " + status);
                    broadcastAction(AppConfig.ACTION_GATT_SERVICES_DISCOVERED);
                } else {
                    gattStatus = status;
                    logErrorSafely(TAG, "onServicesDiscovered " + status);
                    broadcastAction(AppConfig.ACTION_GATT_SERVICES_DISCOVERED_ERROR);
                }
            }
        };
        serviceMap = new HashMap<>();
        idleRunnable = null;
        gattList = new ArrayList<>();
        serviceUuids = new String[0];
        characteristicUuids = new String[0];
        useCustomUuid = false;
        inSyncMode = false;
        bleCmdSessionCompleted = true;
        commandQueue = new CopyOnWriteArrayList<>();
        firstConnect = true;
        processStateChangingRunnable = new Runnable() {
            private boolean running = true;

            @Override
            public void run() {
                // Nothing here sets running to false, so the loop polls every 2 s for as long as
                // its thread lives. A state change pending for more than 2 s is cleared and the
                // current connectState is applied again.
                while (running) {
                    logInfoSafely(TAG, "process_state_changing_runnable: running");
                    try {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (isStateChanging && currentTimeMillis - stateChangeTime > 2000L) {
                            stateChangeTime = currentTimeMillis;
                            isStateChanging = false;
                            logInfoSafely(TAG, "process_state_changing_runnable timeout.");
                            onNotifyBleState(connectState, false);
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
        // Dispatches by action on the main thread. Connection actions drive setup and reconnects,
        // and data actions feed the two parsers. Adapter and Wi-Fi system actions drive recovery
        // and the FTP flow, while OTA and FTP actions become client callbacks.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (AppConfig.ACTION_GATT_CONNECTED.equals(action)) {
                    onGattConnectedAction();
                } else if (AppConfig.ACTION_GATT_DISCONNECTED.equals(action)) {
                    reconnectFromDisconnect();
                } else if (AppConfig.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                    // A discovery may be reported more than once. The queue is emptied, the retry
                    // manager reset and the characteristics checked. Only the first good discovery
                    // of a connection schedules the setup; a later one or a missing characteristic
                    // leads to reconnectFromDisconnect.
                    logWarnSafely(TAG, "services discovered");
                    clearCommandQueue(true);
                    lastCommandTime = System.currentTimeMillis();
                    connectionManager.reset();
                    if (discoveryDelayHandler != null) {
                        logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 4");
                        discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                    }
                    if (displayGattServices(getGattServices()) && !bInitGattServices) {
                        logInfoSafely(TAG, "services discovered find useful charactistic.");
                        if (discoveryDelayHandler != null) {
                            discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                        }
                        discoveryServicesDelayRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // bInitGattServices is set first, because commandRunnable
                                // refuses to drain the queue until it is true. reconnectAttempts
                                // restarts from 0 for the next loss.
                                logInfoSafely(TAG, "discoveryServicesDelayRunnable running");
                                bInitGattServices = true;
                                bNeedReconnectWhenStart = false;
                                reconnectAttempts = 0;
                                initCharacteristic();
                                onNotifyBleState(2, false);
                                notifyConnected(deviceName, deviceAddress);
                            }
                        };
                        // The setup runs 500 ms later on the main looper; a disconnect or another
                        // discovery within that time removes it first.
                        discoveryDelayHandler.postDelayed(discoveryServicesDelayRunnable, 500L);
                        logInfoSafely(TAG, "discoveryServicesDelayRunnable will be running after 500ms");
                    } else {
                        logWarnSafely(TAG, "services discovered another error state");
                        reconnectFromDisconnect();
                    }
                } else if (AppConfig.ACTION_GATT_SERVICES_DISCOVERED_ERROR.equals(action)) {
                    // A failed discovery is retried through the retry manager, and when its
                    // retries run out it calls reconnectNow.
                    bInitGattServices = false;
                    connectionManager.retryOnFailure("ACTION_GATT_SERVICES_DISCOVERED_ERROR");
                    if (discoveryDelayHandler != null) {
                        logInfoSafely(TAG, "discoveryServicesDelayRunnable removed 5");
                        discoveryDelayHandler.removeCallbacks(discoveryServicesDelayRunnable);
                    }
                    logWarnSafely(TAG, "restart bluetooth adapter.");
                } else if (AppConfig.ACTION_DATA_AVAILABLE.equals(action)) {
                    // EXTRA_DATA is the hex text built by broadcastUpdate, or null when the value
                    // was empty; handleCommand ignores null.
                    handleCommand(intent.getStringExtra(AppConfig.EXTRA_DATA));
                } else if (AppConfig.ACTION_RAW_DATA_AVAILABLE.equals(action)) {
                    parseRawData(intent.getStringExtra(AppConfig.EXTRA_DATA));
                } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                    // 10 is BluetoothAdapter.STATE_OFF and 12 is STATE_ON. On off, the link is
                    // dropped and the client list cleared, with connectionState reset so the next
                    // callback is not taken as a repeat. On on, a direct reconnect follows after 1
                    // s. Other states are ignored.
                    if (bluetoothAdapter != null) {
                        try {
                            int state = bluetoothAdapter.getState();
                            if (state != 10) {
                                if (state == 12) {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            logWarnSafely(TAG, "reconnectDevice when ble state on.");
                                            reconnectDevice(false);
                                        }
                                    }, 1000L);
                                }
                            } else {
                                connectionState = -1;
                                disconnect();
                                gattList.clear();
                            }
                        } catch (Exception e) {
                            logWarnSafely(TAG, "onReceive exception: " + e.getMessage());
                        }
                    }
                } else if (action.equals(OtaBroadcast.ACTION_OTA_STATUS)) {
                    // An error is reported and progress reset, and a device-disconnected error
                    // also reconnects. Progress is forwarded only when it changes, and 100 tells
                    // the Ota helper that the update succeeded.
                    try {
                        if (intent.hasExtra("error")) {
                            int error = intent.getIntExtra("error", Ota.ERROR_DEVICE_DISCONNECTED);
                            serviceCallback.onGetOtaUpdate(Ota.STATE_ERROR, error);
                            otaProgress = 0;
                            if (error == Ota.ERROR_DEVICE_DISCONNECTED) {
                                reconnectDevice(false);
                            }
                        } else {
                            int progress = intent.getIntExtra("progress", 0);
                            if (progress != otaProgress) {
                                serviceCallback.onGetOtaUpdate(Ota.STATE_PROGRESS, progress);
                                otaProgress = progress;
                                if (progress == 100) {
                                    ota.onOtaSuccess();
                                }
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
                    ota.startUpdate();
                } else if (AppConfig.ACTION_OTA_CANCEL.equals(action)) {
                    ota.cancelOta();
                } else if (action.equals(AppConfig.ACTION_NOTIFY_FTP_DOWNLOADING)) {
                    // Each change of percent arms a fresh ftpTimeoutSeconds timer, so with 60 s
                    // the download fails only after 60 s without a new percent. The percent is
                    // forwarded to the client even when unchanged.
                    String fileName = intent.getStringExtra("filename");
                    long size = intent.getLongExtra("size", 0L);
                    int percent = intent.getIntExtra("percent", 0);
                    logWarnSafely(TAG, "ACTION_NOTIFY_FTP_DOWNLOADING: " + percent + "%");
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
                    // A failed download retries with one fewer retry left, and startFtpDownload
                    // waits 5 s before starting it, so a download started with 3 retries can run
                    // four times. With none left, the band is told the transfer is over and the
                    // client gets -1.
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
                    if (retryTimes > 0) {
                        int remaining = retryTimes - 1;
                        logWarnSafely(TAG, "ftp sync media file retryTimes:  " + remaining);
                        startFtpDownload(server, username, password, port, localPath, remaining);
                    } else {
                        sendFtpCompleted();
                        cancelFtpTask();
                        try {
                            serviceCallback.onNotifyFtpStateInfo(-1, "", 0L, 0);
                        } catch (Exception e) {
                            logWarnSafely(TAG, "Common.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR exception:  " + e.getMessage());
                        }
                    }
                } else if (action.equals(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS)) {
                    // Success also tells the band the transfer is complete and stops the timeout.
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
                        // comparing. Only the SSID stored in connectedWifiSsid continues the flow.
                        String ssid = wifiInfo.getSSID().replace("\"", "");
                        logWarnSafely(TAG, "ftp NETWORK_STATE_CHANGED_ACTION connect to : " + ssid);
                        if (ssid.equals(connectedWifiSsid)) {
                            onFtpWifiConnected(connectedWifiSsid);
                        }
                    }
                } else if ("android.net.wifi.supplicant.STATE_CHANGE".equals(action)) {
                    // supplicantError 1 is reported as an authentication failure. The broadcast
                    // carries retryTimes 0, so the connect-error branch ends that attempt without
                    // retrying.
                    int supplicantError = intent.getIntExtra("supplicantError", -1);
                    logWarnSafely(TAG, "ftp SUPPLICANT_STATE_CHANGED_ACTION error: " + supplicantError);
                    if (supplicantError == 1) {
                        broadcastFtpConnectionFailed("Authentication failed", "", "", 0);
                    }
                } else if (action.equals(AppConfig.ACTION_NOTIFY_WIFI_CONNECT_ERROR)) {
                    // A failed join retries connectToWifi 3 s later with one fewer retry. The join
                    // started by the 54 13 frame passes 0, so it is not retried.
                    String errMessage = intent.getStringExtra("errMessage");
                    logWarnSafely(TAG, "connect wifi error:  " + errMessage);
                    String ssid = intent.getStringExtra("ssid");
                    String password = intent.getStringExtra("password");
                    int retryTimes = intent.getIntExtra("retryTimes", 0);
                    cancelFtpTimeout();
                    if (retryTimes > 0) {
                        int remaining = retryTimes - 1;
                        logWarnSafely(TAG, "connect wifi retryTimes:  " + remaining);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectToWifi(ssid, password, remaining);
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
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                onScanResult2(device, rssi, scanRecord);
            }
        };
        scanCount = 0;
        isScanning = false;
        // Low latency until setScanMode stores another mode.
        scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
        scanStarted = false;
        firstScan = true;
        reconnectAttempts = 0;
        // Command loop, run on commandThread. It sends nothing until the post-discovery setup has
        // set bInitGattServices. Each pass waits for the write-ready flag, sends the head of the
        // queue, or waits for a session reply; timeouts of 5 s, or 10 s in sync mode, end in
        // resendBleCmd. The loop exits when the queue is empty and restarts itself if frames
        // arrived meanwhile.
        commandRunnable = new Runnable() {
            @Override
            public void run() {
                logWarnSafely(TAG, "call process_cmd_runnable.");
                lastCommandTime = System.currentTimeMillis();
                try {
                    if (!bInitGattServices) {
                        commandThread = null;
                        logWarnSafely(TAG, "leave process_cmd_runnable when not ready.");
                        return;
                    }
                    // The link check is taken once per run. If the link was not ready, the queue
                    // is cleared on the first pass and the loop ends.
                    boolean connected = isAbnormalState();
                    isEnabled();
                    commandQueue.size();
                    while (!commandQueue.isEmpty()) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if (!connected) {
                            // Without a link the queued commands are dropped, as writeBleCmd drops
                            // new ones; keeping them would spin this loop for ever.
                            logWarnSafely(TAG, "process_cmd_runnable connectState = " + connected);
                            clearCommandQueue(true);
                            continue;
                        }
                        if (bleCmdSessionCompleted) {
                            // Waits in 30 ms steps for the previous write to complete. After 5 s
                            // without a completion, the last frame is resent.
                            if (!isEnabled()) {
                                if (currentTimeMillis - lastCommandTime > 5000L) {
                                    logWarnSafely(TAG, "process_cmd_runnable writeCharacteristic time out.");
                                    resendBleCmd();
                                    continue;
                                }
                                SystemClock.sleep(30L);
                                continue;
                            }
                            // The head is removed before sending, so a frame that fails all its
                            // write attempts is not put back in the queue.
                            byte[] command = commandQueue.remove(0);
                            String cmdHead = Integer.toHexString(command[0] & 0xff);
                            // only sync commands (a3) are sent while syncing
                            if (inSyncMode && !cmdHead.equalsIgnoreCase("a3")) {
                                logWarnSafely(TAG, "ignored process_cmd_runnable received cmd: " + cmdHead
                                        + " in sync state ");
                                continue;
                            }
                            // Decides whether the loop must wait for a reply before sending again;
                            // requiresSessionResponse holds the rule.
                            boolean waitSession = requiresSessionResponse(cmdHead);
                            logInfoSafely(TAG, "set cmd : " + CommonUtils.bytesToHex(command)
                                    + ", waiting session result " + waitSession + ", can Sending is: " + isEnabled());
                            lastCommandBytes = command;
                            lastCommandTime = currentTimeMillis;
                            int retries = 0;
                            // writeTxCharacteristic returns false when no client, service or
                            // characteristic is found or the platform refuses the write. It is
                            // tried up to 31 times 300 ms apart, about 9 s, before the frame is
                            // given up and the ready flag forced back on.
                            while (!writeTxCharacteristic(command)) {
                                if (++retries > 30) {
                                    logWarnSafely(TAG, "writeCharacteristic failed after " + retries + " times retry.");
                                    setReady(true);
                                    break;
                                }
                                SystemClock.sleep(300L);
                            }
                            // A session command leaves bleCmdSessionCompleted false, so the loop sends
                            // nothing more and only runs the timeout checks below. The limit is 10
                            // s since lastCommandTime in sync mode and 5 s otherwise.
                            if (waitSession) {
                                bleCmdSessionCompleted = false;
                            } else {
                                // Without a session, the next frame goes out as soon as the write
                                // completes.
                                clearCommandQueue(false);
                            }
                            SystemClock.sleep(30L);
                            continue;
                        }
                        // Waiting for a session reply; handleCommand ends the wait when it
                        // recognises a reply.
                        SystemClock.sleep(30L);
                        if (inSyncMode) {
                            if (currentTimeMillis - lastCommandTime > 10000L) {
                                logInfoSafely(TAG, "process_cmd_runnable time out check in sync mode.");
                                resendBleCmd();
                            }
                            continue;
                        }
                        if (currentTimeMillis - lastCommandTime > 5000L) {
                            logInfoSafely(TAG, "process_cmd_runnable : session time out.");
                            resendBleCmd();
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the session wait and re-enables writing. The queue is
                    // kept, so the restart check below can pick it up.
                    logErrorSafely(TAG, "process_cmd_runnable: " + e.getMessage());
                    setReady(true);
                    clearCommandQueue(false);
                }
                logWarnSafely(TAG, "leave process_cmd_runnable when command is empty.");
                commandThread = null;
                // A frame queued after the last isEmpty check would otherwise stay unsent, since
                // writeBleCmd saw a running thread. The restart is posted to the main looper, like
                // writeBleCmd's own start.
                if (!commandQueue.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (commandThread == null) {
                                commandThread = new Thread(commandRunnable);
                                commandThread.start();
                            }
                        }
                    });
                }
            }
        };
        historySyncing = false;
        historyDayIndex = -1;
        historyTypeIndex = -1;
        historyPacketIndex = -1;
        // Sends one history request, opcode A3 with sub-code 0x11, asking for data since
        // lastSyncTime. When the last sync was at most a minute ago, it waits 3 s and leaves sync
        // mode without sending.
        historyDataRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    logWarnSafely(TAG, "sync_history_data_runnable_once");
                    Calendar calendar = Calendar.getInstance();
                    long timeInMillis = calendar.getTimeInMillis();
                    // Whole hours and minutes since the last sync, truncated: 90 s gives 0 hours
                    // and 1 minute, which still counts as no newer data.
                    long expiredHours = (timeInMillis - lastSyncTime) / 3600000L;
                    long expiredMinutes = (timeInMillis - lastSyncTime) / 60000L;
                    logInfoSafely(TAG, "time expired hours: " + String.valueOf(expiredHours));
                    logInfoSafely(TAG, "time expired minutes: " + String.valueOf(expiredMinutes));
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    if (expiredMinutes <= 1L) {
                        String lastSync = format.format(new Date(lastSyncTime));
                        SystemClock.sleep(3000L);
                        logInfoSafely(TAG, "writeCharacteristic : no newer data to sync at " + lastSync);
                        setSyncState(false);
                        return;
                    }
                    calendar.setTimeInMillis(lastSyncTime);
                    logDebugSafely(TAG, format.format(calendar.getTime()));
                    byte[] data = new byte[20];
                    data[0] = -93;
                    data[1] = (byte) 17;
                    // The offset is taken for the sync instant, so daylight saving at that time
                    // applies. Example: a UTC+8 zone adds 28,800,000 ms, so the seconds sent are
                    // local wall-clock seconds, matching the clock set by sendDeviceTime.
                    timeZoneOffset = getTimeZoneOffsetMs(calendar.getTimeInMillis());
                    int lastSeconds = (int) ((calendar.getTimeInMillis() + timeZoneOffset) / 1000L);
                    logWarnSafely(TAG, "last: " + lastSeconds);
                    byte[] timeBytes = ByteConverter.intToBytes(lastSeconds);
                    // Bytes 2 to 5 take the output of intToBytes in reverse order, whereas
                    // sendDeviceTime copies it in order.
                    data[2] = timeBytes[3];
                    data[3] = timeBytes[2];
                    data[4] = timeBytes[1];
                    data[5] = timeBytes[0];
                    // The sum byte goes into byte 19, computed by addChecksum.
                    byte[] command = addChecksum(data, 20);
                    writeBleCmd(command);
                } catch (Exception e) {
                    logErrorSafely(TAG, "sync_history_data_runnable exception: " + e.getMessage());
                }
            }
        };
        otaStarted = false;
        ota = new Ota(this);
        retryIntervalMillis = 2000;
        // Created on the thread that constructs the service, which for an Android service is the
        // main thread.
        mainHandler = new Handler();
    }


    /**
     * Every bind gets the same binder, so all clients share one service state and one callback
     * slot.
     */
    @Override
    public IBinder onBind(Intent intent) {
        logWarnSafely(TAG, "onBind");
        return binder;
    }


    /**
     * Sets up the service once it has a context: preferences, the static handlers, the receiver
     * and a reconnect to the stored band address. Handlers and receiver are created before
     * reconnectDevice, which may post to them or cause broadcasts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        logInfoSafely(TAG, "onCreate 2.9.44");

        AppConfig.setPackagePrefix(getPackageName());
        // Preferences must be ready before the stored address is read below.
        SharedPrefsHelper.init(this);

        logInfoSafely(TAG, "onCreate " + AppConfig.ACTION_GATT_SERVICES_DISCOVERED);
        // Starts from the disconnected state, which also tells a registered client.
        onNotifyBleState(0, false);

        // 初始化所有Handler
        initHandlers();

        // 注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while the service's own
            // sendBroadcast calls still reach the receiver.
            registerReceiver(actionReceiver, buildIntentFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, buildIntentFilter());
        }

        // Handler for the scan-cycle runnables.
        handler = new Handler();

        // 获取设备地址
        deviceAddress = (String) SharedPrefsHelper.get("DEVICE_ADDRESS", "");

        // Background reconnect to the stored address. With no stored band the address is empty and
        // connectAuto refuses it. scanCallback is still null here, which is harmless because
        // resetReconnectDevice calls scanLeDevice(false) while no scan is wanted, so it returns
        // early.
        reconnectDevice(true);

        // Results from the newer scanner API go to the same handler as those from the legacy
        // callback.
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
                onScanResult2(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        };
    }


    /**
     * Marks the user disconnect and closes the client, cancels scan and reconnect timers, releases
     * the Wi-Fi request and unregisters the receiver. If the link still counts as ready at the end
     * the process is killed, but closeGatt normally has reported state 0 by then.
     */
    @Override
    public void onDestroy() {
        logWarnSafely(TAG, "onDestroy");
        isLocked = false;
        // Silence mode makes writeBleCmd refuse C6 commands from here on.
        silenceMode = true;

        logInfoSafely(TAG, "user disconnect device.");
        closeGatt();
        userDisconnected = true;
        logInfoSafely(TAG, "enter silence mode "
                + silenceMode + " mUserDisconnected " + userDisconnected);
        if (handler != null) {
            handler.removeCallbacks(rescanRunnable);
            handler.removeCallbacks(stopScanRunnable);
        }
        resetReconnectDevice();
        removeReconnectCallbacks();
        // Unbinds the process from the band's Wi-Fi network, if one was requested.
        releaseWifiNetwork();

        isAutoConnect = false;

        // 停止工作线程
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        logErrorSafely(TAG, "Ble Service-onDestroy");
        unregisterReceiver(actionReceiver);
        stopForeground(true);
        super.onDestroy();

        if (isAbnormalState()) {
            // 杀死当前进程
            android.os.Process.killProcess(android.os.Process.myPid());
            logErrorSafely(TAG, "killProcess");
        }
    }


    /**
     * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
     * reconnects to the stored address.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logInfoSafely(TAG, "onStartCommand");
        return START_STICKY;
    }


    /**
     * Keeps the default unbind result.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        logWarnSafely(TAG, "onUnbind");
        return super.onUnbind(intent);
    }


    /**
     * 初始化所有Handler
     */
    private void initHandlers() {
        // The handlers are static, created only once per process and all on the main looper, so
        // runnables posted by any instance can be removed through them.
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
        // Looks up the manager and adapter. Returns false when either is missing or the adapter is
        // off. bluetoothAdapter is still set in the last case, so callers check its state
        // themselves, as reconnectDevice does.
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
        // True only when connectState is neither 0 nor 1. writeBleCmd, the command loop,
        // isConnectBt and onDestroy use it as the link-ready check.
        return connectState != BluetoothProfile.STATE_DISCONNECTED && connectState != BluetoothProfile.STATE_CONNECTING;
    }


    /**
     * True while connecting or ready; the connect methods refuse to start a new attempt then.
     */
    private boolean isConnectedState() {
        return connectState != BluetoothProfile.STATE_DISCONNECTED;
    }


    // Reads BluetoothGatt's hidden mDeviceBusy flag via reflection.
    private boolean isDeviceBusy() {
        // Returns false when the field cannot be read; the reflection exceptions are logged, not
        // thrown.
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


    /**
     * Reads the write-ready flag that setReady writes.
     */
    private boolean isEnabled() {
        return autoReconnect;
    }


    /**
     * Every action that actionReceiver handles: system adapter, screen and Wi-Fi actions alongside
     * the service's own.
     */
    private static IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.ACTION_GATT_CONNECTED);
        intentFilter.addAction(AppConfig.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(AppConfig.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(AppConfig.ACTION_GATT_SERVICES_DISCOVERED_ERROR);
        intentFilter.addAction(AppConfig.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(AppConfig.ACTION_RAW_DATA_AVAILABLE);
        intentFilter.addAction(AppConfig.ACTION_OTA_START);
        intentFilter.addAction(AppConfig.ACTION_OTA_CANCEL);

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(com.meltelio.sdk.ble.keepfit.service.ota.OtaBroadcast.ACTION_OTA_STATUS);

        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(AppConfig.ACTION_NOTIFY_FTP_DOWNLOADING);
        intentFilter.addAction(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_ERROR);
        intentFilter.addAction(AppConfig.ACTION_NOTIFY_FTP_DOWNLOAD_SUCCESS);
        intentFilter.addAction(AppConfig.ACTION_NOTIFY_NEW_MEDIA_FILE_ADDED);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(AppConfig.ACTION_NOTIFY_WIFI_CONNECT_ERROR);
        return intentFilter;
    }


    /**
     * Tells the band the FTP transfer has ended (54 07). It is sent after success, after the last
     * failed retry and after a timeout.
     */
    private int sendFtpCompleted() {
        if (!isServiceReady("notifyDownloadFtpFileCompleted0")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        bytes[0] = 84;
        bytes[1] = 7;
        writeBleCmd(bytes);
        return defaultResult;
    }


    /**
     * 54 13 01, queued ahead of other frames. A 54 13 frame from the band with state 1 starts the
     * Wi-Fi join in handleCommand.
     */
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


    /**
     * Drops the link and schedules one reconnect 5 s later. disconnect() removes pending
     * reconnects, so the new runnable is posted after it. Without a GATT client nothing is
     * scheduled.
     */
    private void reconnectFromDisconnect() {
        logInfoSafely(TAG, "enter reconnectFromDisconnect status = " + gattStatus);
        // Pending frames are dropped and state 0 reported before the link goes down.
        clearCommandQueue(true);
        onNotifyBleState(0, true);
        lastActivityTime = System.currentTimeMillis();
        closed = true;
        logInfoSafely(TAG, "call disconnected");
        disconnect();

        if (bluetoothGatt == null) {
            logWarnSafely(TAG, "mBluetoothGatt null");
            return;
        }
        // Status 129 calls connect() on the existing gatt after 5 s on the main looper. Any other
        // status schedules reconnectDevice on the main looper
        // after 5 s. gattStatus is reset to 0 on both paths, but not when the early return above
        // is taken.
        if (gattStatus == 129) {
            logWarnSafely(TAG, "----129----");
            final BluetoothGatt gatt = bluetoothGatt;
            if (reconnectHandler != null) {
                reconnectHandler.removeCallbacks(reconnectRunnable);
            }
            reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    gatt.connect();
                }
            };
            reconnectHandler.postDelayed(reconnectRunnable, 5000L);
        } else {
            if (reconnectHandler != null) {
                reconnectHandler.removeCallbacks(reconnectRunnable);
            }
            reconnectRunnable = new Runnable() {
                @Override
                public void run() {
                    logInfoSafely(TAG, "call reconnectDevice");
                    reconnectDevice(!autoConnect);
                }
            };
            reconnectHandler.postDelayed(reconnectRunnable, 5000L);
            logInfoSafely(TAG, "delay 5000 ms for reconnectDevice ");
        }
        gattStatus = 0;
    }


    private void releaseCharacteristic() {
        // Turns off notifications for RX and for each custom UUID; only the RX result is checked.
        logInfoSafely(TAG, "service releaseCharacteristic.");

        boolean result = disableNotification(SampleGattAttributes.HJT_IBRACELETPLUS_RX);

        for (String uuidStr : serviceUuids) {
            disableNotification(uuidStr);
        }

        if (!result) {
            logErrorSafely(TAG, "release charactistic error.");
        }
    }


    private void releaseCharacteristicRawData() {
        // Same as releaseCharacteristic, for the raw data characteristic.
        logInfoSafely(TAG, "service releaseCharacteristicRawData.");

        boolean result = disableNotification(SampleGattAttributes.RAW_DATA_RX);

        for (String uuidStr : serviceUuids) {
            disableNotification(uuidStr);
        }

        if (!result) {
            logErrorSafely(TAG, "release charactistic raw data error.");
        }
    }


    /**
     * Cancels the AsyncTask with interruption and drops the reference, so startFtpDownload may
     * start a new one.
     */
    private void cancelFtpTask() {
        if (ftpDownloadTask != null && !ftpDownloadTask.isCancelled()) {
            ftpDownloadTask.cancel(true);
        }
        ftpDownloadTask = null;
    }


    /**
     * Removes the pending timeout and drops the handler, which lets the next progress update or
     * download start arm a new timeout.
     */
    private void cancelFtpTimeout() {
        if (ftpTimeoutHandler != null) {
            logWarnSafely(TAG, "Remove ftp download task timeout handler");
            ftpTimeoutHandler.removeCallbacks(ftpTimeoutRunnable);
            ftpTimeoutHandler = null;
        }
    }


    /**
     * 恢复发送最后的同步数据包
     */
    private void resendBleCmd() {
        // Ends the session wait, re-enables writing and broadcasts ACTION_RESEND with the last
        // frame. Unless paused or the frame is a C6, the same frame is queued again 5 s later at
        // the end of the queue.
        clearCommandQueue(false);
        logErrorSafely(TAG, "call resendBleCmd");
        setReady(true);
        Intent intent = new Intent(AppConfig.ACTION_RESEND);
        intent.putExtra("bin_data", lastCommandBytes);
        sendBroadcast(intent);

        if (!isPaused && lastCommandBytes != null && !Integer.toHexString(lastCommandBytes[0] & 0xff).equalsIgnoreCase("c6")) {
            // The delayed write fires after 5 s and sends the command that was stored when the
            // resend was decided.
            final byte[] resendBytes = lastCommandBytes;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resendBytes != null) {
                        BluetoothLeService.this.writeBleCmd(resendBytes);
                        String strData = "resending 1 data " + CommonUtils.bytesToHex(resendBytes) + ", bBleCmdSessionCompleted " + bleCmdSessionCompleted;
                        logWarnSafely(TAG, strData);
                    }
                }
            }, 5000);
        }
        isPaused = false;
        // Cleared at once, so a second timeout before the delayed write finds nothing to resend.
        lastCommandBytes = null;
    }


    /**
     * Cancels the pending reconnect and the discovery retries. reconnectTask is removed from
     * discoveryDelayHandler here, and discoveryServicesDelayRunnable by the discovery and
     * disconnect paths.
     */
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



    /**
     * Cancels the connect timeout, clears connectInProgress and stops any scan.
     */
    private void resetReconnectDevice() {
        if (connectTimeoutHandler != null) {
            connectTimeoutHandler.removeCallbacks(connectTimeoutRunnable);
            logWarnSafely(TAG, "resetReconnectDevice removeCallbacks connectGattTimeoutRunnable.");
        }
        connectInProgress = false;
        scanLeDevice(false);
    }


    /**
     * Frame 3A with every other byte zero, sent when the band reports 3A. It skips the
     * isServiceReady check.
     */
    private int sendResetCommand() {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = 0;
        }
        bytes[0] = 58;
        writeBleCmd(bytes);
        return defaultResult;
    }


    /**
     * 54 08. handleCommand reports 54 09 frames as an SSID count and 54 0A frames as SSIDs.
     */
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


    /**
     * One 0x22 frame per weather item, with the item index in byte 1. Multi-byte fields take the
     * first bytes of intToBytes: four for the timestamp and two each for the weather codes, PM2.5
     * and AQI. A null entry still queues an all-zero frame, and a getter that throws leaves the
     * rest of that frame zero.
     */
    private int sendWeather2() {
        if (!isServiceReady("sendWeather2")) {
            return defaultResult;
        }

        for (int i = 0; i < weatherList.size(); i++) {
            Weather weather = weatherList.get(i);

            byte[] bytes = new byte[20];

            if (weather != null) {
                try {
                    bytes[0] = 34;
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

                    // Temperatures are cast to a byte, so -5 goes out as 0xFB.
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


    /**
     * Each alarm goes through setNormalAlarm, which sends a time frame and then its text frames.
     */
    private int sendAlarms() {
        if (!isServiceReady("setAlarms")) {
            return defaultResult;
        }

        for (int i = 0; i < alarmList.size(); i++) {
            AlarmInfoItem item = alarmList.get(i);
            setNormalAlarm(item);
        }
        return defaultResult;
    }


    /**
     * Frame 0x1B built from the profile that setOption stored. Bytes 3 and 4 stay zero.
     */
    private int sendDeviceInfo() {
        if (!isServiceReady("setDeviceInfo2")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        bytes[0] = 0x1b;

        bytes[1] = (byte) (enableLight ? 1 : 0);

        bytes[2] = (byte) (enableVibrate ? 1 : 0);

        bytes[5] = (byte) (enableQuiet ? 1 : 0);

        bytes[6] = (byte) quietStartHour;
        bytes[7] = (byte) quietStartMin;
        bytes[8] = (byte) quietEndHour;
        bytes[9] = (byte) quietEndMin;

        // Byte 10 is 1 when enableCalling is false and 0 when it is true.
        bytes[10] = (byte) (enableCalling ? 0 : 1);
        bytes[11] = (byte) (enableShortVideo ? 1 : 0);
        bytes[12] = (byte) wearMode;

        logInfoSafely(TAG, "enableShortVideo:" + enableShortVideo);
        logInfoSafely(TAG, "wearMode:" + wearMode);
        logInfoSafely(TAG, "lightDegree:" + lightDegree);
        // lightDegree 1 to 5 maps to 20, 40, 60, 80 and 100; any other value sends 80.
        int lightDegree2 = 80;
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


    /**
     * Sets the band's clock with opcode 1 in local seconds and keeps the offset in timeOffset for
     * decoding replies. Example: at 1,000 s UTC in a UTC+8 zone the band gets 29,800. Byte 5 is
     * the raw offset in whole hours, truncated, so UTC+5:30 gives 5 and daylight saving is left
     * out.
     */
    private int sendDeviceTime() {
        if (!isServiceReady("setDeviceTime")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        Calendar calendar = Calendar.getInstance();
        timeOffset = getTimeZoneOffsetMs(calendar.getTimeInMillis());
        int lastTimestamp = (int) ((timeOffset + calendar.getTimeInMillis()) / 1000);
        logWarnSafely(TAG, "last: " + lastTimestamp);

        byte[] timestampBytes = ByteConverter.intToBytes(lastTimestamp);
        bytes[0] = 1;
        bytes[1] = timestampBytes[0];
        bytes[2] = timestampBytes[1];
        bytes[3] = timestampBytes[2];
        bytes[4] = timestampBytes[3];
        bytes[5] = (byte) (TimeZone.getDefault().getRawOffset() / 3600000);

        for (int i = 6; i < 20; i++) {
            bytes[i] = 0;
        }
        writeBleCmd(bytes);
        return defaultResult;
    }


    /**
     * Sends the phone language as text such as en-US after opcode 0x21. Chinese locales get CN or
     * TW, depending on whether the display country equals one fixed string. Text up to 19 bytes is
     * copied whole and longer text is cut to 18. The locale is read and logged even when
     * isServiceReady refuses.
     */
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
        if (strLanguage.endsWith("zh")) {
            String displayCountry = language.getDisplayCountry();
            strCountry2 = "\u4e2d\u56fd".equalsIgnoreCase(displayCountry) ? "CN" : "TW";
            strCountry = strCountry2;
        }

        String lan = strLanguage + "-" + strCountry;
        Log.i(TAG, "setLanguage2 " + lan);

        if (!isServiceReady("setLanguage2")) {
            return defaultResult;
        }

        byte[] bytes = new byte[20];
        try {
            byte[] lanBytes = lan.getBytes(StandardCharsets.UTF_8);
            bytes[0] = 33;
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
        logInfoSafely(TAG, "gender:" + gender);
        logInfoSafely(TAG, "age:" + age);
        bytes[0] = 2;

        int aa = age;
        if (gender == 1) {
            // 最高位表示男性
            aa = age | 0x80;
            logInfoSafely(TAG, "gender:male");
        } else {
            logInfoSafely(TAG, "gender:female");
        }

        logInfoSafely(TAG, "AA:" + aa);
        bytes[1] = (byte) aa;

        // height, weight and unit are cast to a byte, so values above 255 wrap. For
        // example, 300 becomes 44.
        bytes[2] = (byte) height;
        bytes[3] = (byte) weight;
        bytes[4] = (byte) unit;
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

        boolean result = enableBleNotification(SampleGattAttributes.HJT_IBRACELETPLUS_RX);

        for (String uuidStr : serviceUuids) {
            enableBleNotification(uuidStr);
        }

        if (!result) {
            logErrorSafely(TAG, "connect charactistic error.");
        }
    }


    private void initCharacteristicRawData() {
        logInfoSafely(TAG, "service initCharacteristicRawData.");

        boolean result = enableBleNotification(SampleGattAttributes.RAW_DATA_RX);

        for (String uuidStr : serviceUuids) {
            enableBleNotification(uuidStr);
        }
        if (!result) {
            logErrorSafely(TAG, "connect characteristic raw data error.");
        }
    }


    private void startLeScan() {
        // scanMode must be a valid ScanSettings scan mode, or the builder throws
        // IllegalArgumentException. bluetoothAdapter must already be set by initBluetooth.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(scanMode)
                .build();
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
        leScanActive = true;
        logWarnSafely(TAG, "startScan " + queuedCount);
    }


    private void stopLeScan() {
        if (bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(
                    scanCallback
            );
        }
        leScanActive = false;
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


    private List<BluetoothGattService> getGattServices() {
        try {
            BluetoothGatt gatt = bluetoothGatt;
            if (gatt == null) {
                return null;
            }
            return gatt.getServices();
        } catch (Exception e) {

               logWarnSafely(TAG, "exception: " + e.getMessage());

            return null;
        }
    }


    /**
     * 读取设备信息
     * 发送0x0C命令获取设备信息
     *
     * @return 操作结果
     */
    private int requestDeviceInfo() {
        // 检查服务可用性
        if (!isServiceReady("getDeviceInfo2")) {
            return defaultResult;
        }
        // 构建读取设备信息命令数组 (20字节)
        byte[] setVal = new byte[20];
        setVal[0] = 0x0C;            // 命令码：获取设备信息
        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }


    /**
     * 读取RSSI值
     * 触发读取远程RSSI操作
     *
     * @return 操作结果
     */
    private int requestRssi() {
        // 检查服务可用性
        if (!isServiceReady("getDeviceRssi0")) {
            return defaultResult;
        }
        // 触发读取远程RSSI值
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            gatt.readRemoteRssi();
        }
        return defaultResult;
    }


    /**
     * 读取设备系统状态信息
     * 可用于查询设备当前状态
     *
     * @return 操作结果
     */
    private int requestSystemState() {
        // 检查服务可用性
        if (!isServiceReady("getDeviceSystemStateInfo0")) {
            return defaultResult;
        }
        // 构建系统状态查询命令 (20字节数组)
        byte[] setVal = new byte[20];
        setVal[0] = 0x54;            // 命令码
        setVal[1] = 0x11;            // 子命令码
        // 填充剩余字节为0
        for (int index = 2; index < 20; index++) setVal[index] = 0x00;
        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }


    /**
     * 检查远程服务是否就绪
     *
     * @param serviceName 远程服务名称
     * @return 服务是否就绪
     */
    private boolean isServiceReady(String serviceName) {
        logInfoSafely(TAG, "called RemoteService " + serviceName);
        // 检查命令计数和默认结果
        if (commandCount != 0 && defaultResult != 200) {
            logErrorSafely(TAG, "called " + serviceName + " error:" + defaultResult);
            return false;
        }
        return true;
    }


    /**
     * 生成下一个ANCS消息UID
     *
     * @return 格式化的UID字符串（4位数字，不足补零）
     */
    private String nextAncsUid() {
        int uid = 0; // UID起始值

        // 检查ANCS消息列表状态
        if (!ancsItems.isEmpty()) {
            // 如果列表未满（最大9999条），取最后一个UID加1
            if (ancsItems.size() < 9999) {
                uid = Integer.parseInt(ancsItems.get(ancsItems.size() - 1).getAncsUid()) + 1;
            } else {
                // 列表已满时，清空并重置UID
                ancsItems.remove(0);
                ancsItems.clear();
                uid = 0;
            }
        }

        // 返回格式化UID（4位数字，不足补零）
        return String.format(Locale.ENGLISH, "%1$04d", uid);
    }


    private int setAiLanguage(String language) {
        int state = defaultResult;
        if (!isServiceReady("setAILang")) {
            return state;
        }

        byte[] setLan = new byte[20];

        int k = 0x00;

        //0x54 0x10 system language
        setLan[k++] = 0x54;
        setLan[k++] = 0x10;
        for (int x = 2; x < 20; x++) {
            setLan[x] = 0x00;
        }

        byte[] mBuffer = language.getBytes();


        int number = 2;

        for (int l = 0; l < mBuffer.length; l++) {

            if (l >= 18) {
                break;
            }
            setLan[number] = mBuffer[l];
            number++;

        }


        writeBleCmd(setLan);


        return defaultResult;


    }



    /**
     * 读取手环功能列表
     * 发送0x20命令获取设备支持的功能列表
     *
     * @return 操作结果
     */
    private int requestBandFunction() {
        // 检查服务可用性
        if (!isServiceReady("getBandFunction20")) {
            return defaultResult;
        }
        // 构建获取功能列表命令数组
        byte[] setVal = new byte[20];
        setVal[0] = 0x20;            // 命令码：获取功能列表
        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }



    /**
     * 设置WiFi热点名称和密码(带等待时间控制)
     *
     * @param ssid     WiFi热点名称
     * @param password WiFi热点密码
     * @return 操作结果
     */
    private int setWifiHotSpotInfo2(String ssid, String password) {
        if (!isServiceReady("setWifiHotSpotInfo0")) {
            return defaultResult;
        }
        delaySeconds = 60; // 设置等待时间
        return sendWifiHotSpotInfo(ssid, password);
    }


    /**
     * 发送WiFi热点信息(核心实现)
     * 分包发送SSID和密码
     *
     * @param ssid     WiFi热点名称
     * @param password WiFi热点密码
     * @return 操作结果
     */
    private int sendWifiHotSpotInfo(String ssid, String password) {
        int state = defaultResult;
        if (!isServiceReady("setWifiHotSpotInfoCore")) {
            return state;
        }

        /* 发送SSID */
        // 将SSID转换为字节数组并计算总包数
        byte[] ssidBuffer = ssid.getBytes();
        int ssidPackCount = ssidBuffer.length / 17;
        if (ssidBuffer.length % 17 != 0) ssidPackCount++;

        logDebugSafely(TAG, "bytes.length: " + ssidBuffer.length);
        logDebugSafely(TAG, "totalSsidPiece: " + ssidPackCount);

        // 循环发送SSID数据包
        for (int packIndex = 0; packIndex < ssidPackCount; packIndex++) {
            byte[] setVal = new byte[20];
            setVal[0] = 0x54;
            setVal[1] = 0x01;
            // 设置包序号和是否为最后一包
            setVal[2] = (byte) ((packIndex == ssidPackCount - 1 ? 0x01 : 0x00) << 7 | packIndex);

            // 计算当前包的数据长度(最后一包可能不足17字节)
            int dataLength = packIndex == ssidPackCount - 1 ? ssidBuffer.length - packIndex * 17 : 17;
            logDebugSafely(TAG, "curMaxCount: " + dataLength);

            // 填充数据到命令数组中
            for (int byteIndex = 0; byteIndex < dataLength; byteIndex++) {
                setVal[byteIndex + 3] = ssidBuffer[packIndex * 17 + byteIndex];
            }
            writeBleCmd(setVal);
        }

        /* 发送密码 */
        // 将密码转换为字节数组并计算总包数
        byte[] passwordBuffer = password.getBytes();
        int passwordPackCount = passwordBuffer.length / 17;
        if (passwordBuffer.length % 17 != 0) passwordPackCount++;

        // 循环发送密码数据包
        for (int packIndex = 0; packIndex < passwordPackCount; packIndex++) {
            byte[] setVal = new byte[20];
            setVal[0] = 0x54;
            setVal[1] = 0x02;
            // 设置包序号和是否为最后一包
            setVal[2] = (byte) ((packIndex == passwordPackCount - 1 ? 0x01 : 0x00) << 7 | packIndex);

            // 计算当前包的数据长度(最后一包可能不足17字节)
            int dataLength = packIndex == passwordPackCount - 1 ? passwordBuffer.length - packIndex * 17 : 17;

            // 填充数据到命令数组中
            for (int byteIndex = 0; byteIndex < dataLength; byteIndex++) {
                setVal[byteIndex + 3] = passwordBuffer[packIndex * 17 + byteIndex];
            }
            writeBleCmd(setVal);
        }
        return defaultResult;
    }


    /**
     * 读取手环设备码
     * <p>
     * 发送0x1F命令获取设备码信息
     *
     * @return 操作结果
     */
    private int requestDeviceCode() {
        // 检查服务可用性
        if (!isServiceReady("getDeviceCode0")) {
            return defaultResult;
        }
        // 构建获取设备码命令数组
        byte[] setVal = new byte[20];
        setVal[0] = 0x1F;            // 命令码：获取设备码
        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }


    /**
     * 启动或停止工厂测试模式
     *
     * @param useState 测试模式状态：true启动测试模式
     * @return 操作结果
     */
    private int setFactoryTestMode(boolean useState) {
        if (!isServiceReady("startFactoryTestMode0")) {
            return defaultResult;
        }
        // 构建工厂测试模式命令数组
        byte[] setVal = new byte[20];
        setVal[0] = 0x50;            // 命令码：工厂测试模式
        setVal[1] = useState ? (byte) 0x01 : 0x00; // 测试模式状态：0=停止，1=启动

        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }


    /**
     * 手动触发历史数据同步
     * 同步设备中存储的历史数据
     *
     * @param useState 是否立即开始同步：true=开始同步，false=停止同步
     */
    private void syncHistoryData(boolean useState) {
        isLocked = useState;
        if (useState) {
            // 清空命令通道并启动历史数据同步线程
            clearCommandQueue(true);
            historySyncThread = new Thread(historyDataRunnable);
            historySyncThread.start();
        } else if (historySyncThread != null) {
            logWarnSafely(TAG, "syncHistoryDataNow " + useState);
            // 中断历史数据同步线程
            historySyncThread.interrupt();
            historySyncThread = null;
        }
    }


    /**
     * 获取表盘市场信息
     * 本地缓存未过期时直接回调缓存内容，否则在新线程中请求最新内容
     */
    private int requestDialServerInfo(final String fileName) {
        if (!isServiceReady("getDialServerInfo0")) {
            return defaultResult;
        }
        final long currentTimestamp = System.currentTimeMillis() / 1000L;
        long cachedTimestamp = (long) SharedPrefsHelper.get("DIALMARKET_EXPIRE_TIMESTAMP", 0L);
        String useVal = (String) SharedPrefsHelper.get("DIALMARKET_JSON", "");
        if (currentTimestamp <= cachedTimestamp && !useVal.isEmpty()) {
            try {
                if (serviceCallback != null) {
                    logWarnSafely(TAG, "getDialServerInfo0 use local content before " + cachedTimestamp);
                    serviceCallback.onNotifyDialJsonContent(useVal);
                }
            } catch (Exception e) {

                    logWarnSafely(TAG, "getDialServerInfo exception: " + e.getMessage());

            }
        } else {
            logWarnSafely(TAG, "getDialServerInfo0 request latest content after " + cachedTimestamp);
            new Thread(chainedCommand.withArgs(fileName)).start();
        }
        return defaultResult;
    }


    /**
     * FTP WiFi连接成功回调
     *
     * @param wifiJson WiFi连接信息
     */
    private void onFtpWifiConnected(String wifiJson) {
        logWarnSafely(TAG, "ftp onWifiConnected : " + wifiJson);
    }



    /**
     * 设置自动重连标志
     *
     * @param useState 是否启用
     */
    private void setReady(boolean useState) {
        autoReconnect = useState;
    }


    /**
     * 解析原始数据
     * 解析手环上报的原始数据（包括AI动作、音频数据、图像数据）
     *
     * @param rawData 原始数据字符串
     */
    private void parseRawData(String rawData) {
        if (rawData == null) return;
        try {
            logInfoSafely(TAG, "rawData -> " + rawData);
            // 分割原始数据字符串
            String[] dataArray = rawData.split(" ");
            // 安全获取数据类型
            String dataType = dataArray.length > 1 ? dataArray[0] : "";
            // 检查数据长度
            if (dataArray.length < 20) return;
            // 根据数据类型分别处理
            if (dataType.equalsIgnoreCase("01")) {
                // 处理AI动作
                int aiAction = Integer.parseInt(dataArray[8], 16);
                if (serviceCallback != null) {
                    serviceCallback.onGetAiAction(aiAction);
                }
            } else if (dataType.equalsIgnoreCase("02")) {
                // 处理音频数据
                int indexFrom = Integer.parseInt(dataArray[3] + "" + dataArray[2], 16);
                int indexTo = Integer.parseInt(dataArray[5] + "" + dataArray[4], 16);
                int payloadLen = Integer.parseInt(dataArray[7] + "" + dataArray[6], 16);
                if (payloadLen > dataArray.length - 8) {
                    logWarnSafely(TAG, "audio rawData length mismatch: " + payloadLen);
                    return;
                }

                byte[] payload = new byte[payloadLen];
                for (int i = 0; i < payloadLen; i++) {
                    payload[i] = (byte) Integer.parseInt(dataArray[8 + i], 16);
                }

                logInfoSafely(TAG, "audio rawData " + Arrays.toString(payload));
                if (serviceCallback != null) {
                    serviceCallback.onGetRawData(1, indexFrom, indexTo, payloadLen, payload);
                }
            } else if (dataType.equalsIgnoreCase("03")) {
                // 处理图像数据
                int indexFrom = Integer.parseInt(dataArray[3] + "" + dataArray[2], 16);
                int indexTo = Integer.parseInt(dataArray[5] + "" + dataArray[4], 16);
                int payloadLen = Integer.parseInt(dataArray[7] + "" + dataArray[6], 16);
                if (payloadLen > dataArray.length - 8) {
                    logWarnSafely(TAG, "image rawData length mismatch: " + payloadLen);
                    return;
                }

                byte[] imagePayload = new byte[payloadLen];
                for (int i = 0; i < payloadLen; i++) {
                    imagePayload[i] = (byte) Integer.parseInt(dataArray[8 + i], 16);
                }

                logInfoSafely(TAG, "image rawData " + Arrays.toString(imagePayload));

                if (serviceCallback != null) {
                    serviceCallback.onGetRawData(2, indexFrom, indexTo, payloadLen, imagePayload);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * 将一组固定的示例数据逐条交给handleCommand处理
     */
    private void sendInitCommands() {
        String[] initCommandArray = {
                "11 80 BE A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 04 C2 A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 88 C5 A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 0C C9 A3 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 90 CC A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 14 D0 A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 98 D3 A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "21 7A 68 2D 43 4E 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "11 1C D7 A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 A0 DA A3 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 24 DE A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 A8 E1 A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 2C E5 A3 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 B0 E8 A3 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 34 EC A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 B8 EF A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 3C F3 A3 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 C0 F6 A3 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 44 FA A3 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 C8 FD A3 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 4C 01 A4 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 D0 04 A4 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 54 08 A4 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 D8 0B A4 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 5C 0F A4 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 E0 12 A4 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 64 16 A4 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 E8 19 A4 68 28 28 28 28 28 28 28 28 28 28 28 28 28 28 28",
                "11 6C 1D A4 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 F0 20 A4 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 74 24 A4 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "11 F8 27 A4 68 63 63 63 63 63 63 63 63 63 63 63 63 63 63 63",
                "10 00 2F A4 68 00 00 00 00 00 1A 00 00 00 00 00 00 00 00 15",
                "10 84 32 A4 68 00 4A 20 00 00 00 40 77 50 3C 07 00 00 00 00",
                "10 10 3D A4 68 00 00 00 00 00 00 00 00 00 00 4B 00 00 00 00",
                "10 94 40 A4 68 00 33 74 5F 48 10 1F 27 41 56 20 42 5E 00 31",
                "10 20 4B A4 68 00 00 00 00 00 00 00 00 00 00 00 21 17 00 00",
                "10 7C 0C A5 68 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "03 2D 58 A4 68 92 05 00 00 51 04 00 00 2E 00 00 00 FC 6C 00",
                "13 2D 58 A4 68 03 00 00 00 48 03 00 00 DC 05 00 00 00 00 00",
                "16 FF 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 C8 57 A4 68 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 98 0E A5 68 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "01 4F 58 A4 68 08 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "22 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00"
        };
        for (int index = 0; index < 45; index++) {
            handleCommand(initCommandArray[index]);
        }


    }


    /**
     * 读取设备当前表盘
     * 发送0x34命令获取当前表盘信息
     *
     * @return 操作结果
     */
    private int requestDeviceDial() {
        // 检查服务可用性
        if (!isServiceReady("getDeviceDial0")) {
            return defaultResult;
        }
        // 构建获取表盘命令数组
        byte[] setVal = new byte[20];
        setVal[0] = 0x34;            // 命令码：获取当前表盘
        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }


    /**
     * 写入原始数据
     * <p>
     * 直接向蓝牙设备的TX特征写入原始字节数据
     *
     * @param cmdBytes 待写入的原始数据字节数组
     * @return 操作结果：true=成功
     */
    private boolean writeRawCommand(byte[] cmdBytes) {
        logInfoSafely(TAG, "writeCharacteristicRawData : " + CommonUtils.bytesToHex(cmdBytes));
        try {
            if (bluetoothGatt == null) {
                logWarnSafely(TAG, "mBluetoothGatt null");
                return false;
            }
            BluetoothGattService gattService = serviceMap.get(SampleGattAttributes.RAW_DATA_TX);
            if (gattService == null) {
                logWarnSafely(TAG, "BluetoothGattService RAW_DATA_TX null");
                return false;
            }
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(SampleGattAttributes.RAW_DATA_TX));
            if (characteristic == null) {
                logWarnSafely(TAG, "BluetoothGattCharacteristic RAW_DATA_TX null");
                return false;
            }
            characteristic.setValue(cmdBytes);

            logInfoSafely(TAG, "set raw cmd : " + CommonUtils.bytesToHex(cmdBytes))
            ;
            return bluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            logWarnSafely(TAG, "writeCharacteristicRawData exception: " + e.getMessage());
            return false;
        }
    }


    /**
     * 清空命令通道
     * 用于清空待发送的命令队列
     *
     * @param clearAll 是否清空所有命令
     */
    private void clearCommandQueue(boolean clearAll) {
        // 设置命令通道会话完成标志
        bleCmdSessionCompleted = true;
        if (clearAll) {
            // 清空命令通道并重置最后命令字节
            logInfoSafely(TAG, "clear cmd list");
            commandQueue.clear();
            lastCommandBytes = null;
        }
    }


    /**
     * 读取当前运动数据
     * 发送0x03命令获取当前运动数据
     *
     * @return 操作结果
     */
    private int requestSportData() {
        // 检查服务可用性
        if (!isServiceReady("getCurSportData")) {
            return defaultResult;
        }
        // 构建获取运动数据命令数组
        byte[] setVal = new byte[20];
        setVal[0] = 0x03;            // 命令码：获取当前运动数据
        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }


    /**
     * 禁用BLE通知
     * 根据特征UUID禁用对应特征的通知功能
     *
     * @param characteristicUuid 特征UUID
     * @return 操作结果：true=成功
     */
    private boolean disableNotification(String characteristicUuid) {
        // 遍历所有特征组
        for (ArrayList<BluetoothGattCharacteristic> characteristicList : characteristicGroups) {
            // 遍历特征组中的所有特征
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                // 匹配特征UUID
                if (characteristicUuid.equalsIgnoreCase(characteristic.getUuid().toString())) {
                    // 禁用该特征的通知
                    setCharacteristicNotify(characteristic, false);
                    logWarnSafely(TAG, "disable notification uuid : " + characteristicUuid);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 设置空闲时间
     * 设置手环的空闲时间设置
     *
     * @param idleState 空闲状态：true=启用，false=禁用
     * @return 操作结果
     */
    private int setIdleTime2(boolean idleState) {
        // 检查服务可用性
        if (!isServiceReady("setIdleTime")) {
            return defaultResult;
        }
        // 构建设置空闲时间命令数组
        byte[] setVal = new byte[20];
        setVal[0] = 0x05;            // 命令码：设置空闲时间
        setVal[1] = (byte) (idleState ? 0x01 : 0x00);

        // 发送BLE命令
        writeBleCmd(setVal);
        return defaultResult;
    }


    /**
     * 设置温度测量模式
     * 开启或停止手环的温度测量
     *
     * @param useState 测量状态：true=启动，false=停止
     * @return 操作结果
     */
    private int setTemperatureMode2(boolean useState) {
        // 检查服务可用性
        if (!isServiceReady("setTemperatureMode2")) {
            return defaultResult;
        }

        byte[] setVal = new byte[20];
        for (int b = 0; b < 20; b++) {
            setVal[b] = 0x00;
        }
        setVal[0] = 55;
        if (useState) {
            setVal[1] = 1; // 开始测量
        } else {
            setVal[1] = 0; // 停止测量
        }

        writeBleCmd(setVal);


        return defaultResult;
    }



    /**
     * 扫描设备
     *
     * @param enable 是否启动扫描
     */
    protected void scanLeDevice(final boolean enable) {
        if (bluetoothAdapter == null) {
           logInfoSafely(TAG, "mBluetoothAdapter is null");
            return;
        }
        logInfoSafely(TAG, "scanLeDevice " + enable);
        try {
            // 如果目标状态与当前状态相同，则忽略本次操作
            if (autoReconnect2 == enable) {
               logInfoSafely(TAG, "scanLeDevice ignored current state: " + autoReconnect2);
                return;
            }

            autoReconnect2 = enable;


            if (leScanActive) {
                if (handler != null) {
                    handler.removeCallbacks(rescanRunnable);
                    logInfoSafely(TAG, "removeCallbacks pre scan scanLeDeviceRunnable");
                    handler.removeCallbacks(stopScanRunnable);
                    logInfoSafely(TAG, "removeCallbacks pre scan stopLeDeviceRunnable");
                }
                stopLeScan();
            }

            if (enable) {
                // 10秒后自动停止扫描
                stopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopLeScan();
                        if (connectInProgress) {
                            logInfoSafely(TAG, "b133 scanTimes " + scanTimes);
                            if (handler != null) {
                                handler.removeCallbacks(rescanRunnable);
                                logInfoSafely(TAG, "removeCallbacks scanLeDeviceRunnable");
                            }
                            if (scanTimes >= 1) {
                                connectInProgress = false;
                                onScanTimeout(true);
                            }
                        }
                    }
                };
                handler.postDelayed(stopScanRunnable, 10000L);
                // 15秒后计数并重新进入扫描
                rescanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scanTimes++;
                        if (handler != null) {
                            handler.removeCallbacks(stopScanRunnable);
                            logInfoSafely(TAG, "removeCallbacks stopLeDeviceRunnable");
                        }
                        if (autoReconnect2) {
                            autoReconnect2 = false;
                            scanLeDevice(true);
                        }
                    }
                };
                handler.postDelayed(rescanRunnable, CONNECT_TIMEOUT_MS);
                startLeScan();
            }
        } catch (Exception e) {
            logWarnSafely(TAG, "scanLeDevice exception: " + e.getMessage());
        }
    }


	private void closeConnection2() {
		//ログ等
		logInfoSafely(TAG, "closeConnection");
		//送信待ちのコマンドを全部削除
		clearCommandQueue(true);
		//状態変更
		onNotifyBleState(0, true);

		//close
		lastActivityTime = System.currentTimeMillis();
		closed = true;
		closing = true;
		logInfoSafely(TAG, "close");
		closeGatt();

		gattStatus = 0;
	}



	// タッチモードを設定する
	private int setTouchMode2(int touchMode) {
		//接続状態確認
		if (!isServiceReady("setTouchMode0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 0x78;
		bytes[len++] = 0x09;
		bytes[len++] = (byte) touchMode;

		writeBleCmd(bytes, true);

		return defaultResult;
	}



	private synchronized boolean connectManual(String deviceName, String address) {
		if (isConnectedState()) {
			logWarnSafely(TAG, "connectManual ignored when connecting state.");
			try {
				if (serviceCallback != null) {
					serviceCallback.onConnectStateChanged(connectState);
					logWarnSafely(TAG, "onConnectStateChanged + " + connectState);
				}
			} catch (Exception e) {
				logWarnSafely(TAG, "exception: " + e.getMessage());
			}
			return false;
		}

		this.deviceName = deviceName;
		this.deviceAddress = address;
		try {
			logInfoSafely(TAG, String.format("trying connect to manual [%1$s].", address));
			if (bluetoothAdapter == null || address == null) {
				onNotifyBleState(0, false);
				logWarnSafely(TAG, "BluetoothAdapter not initialized or unspecified address.");
				return false;
			}
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				logWarnSafely(TAG, "Device not found.  Unable to connect.");
				onNotifyBleState(0, false);
				return false;
			}

			// ----- clear gatt queue before create new connect -----
			for (BluetoothGatt gatt : gattList) {
				if (gatt != null) {
					gatt.close();
				}
			}
			gattList.clear();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
			} else {
				bluetoothGatt = device.connectGatt(this, false, gattCallback);
			}
			gattList.add(bluetoothGatt);

			logInfoSafely(TAG, "Trying to create a new connection.");
			onNotifyBleState(1, false);

			return true;
		} catch (Exception e) {
			logWarnSafely(TAG, "connectManual exception: " + e.getMessage());
			onNotifyBleState(0, false);
			return false;
		}

	}


	// 目標値を設定する
	private int setGoal(int goal) {
		//接続状態確認
		if (!isServiceReady("setGoal")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 26;
		byte[] data = ByteConverter.intToBytes(goal);
		bytes[len++] = data[0];
		bytes[len++] = data[1];
		bytes[len++] = data[2];
		bytes[len++] = data[3];

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;

	}


	private int getDeviceDialCustom2() {
		//接続状態確認
		if (!isServiceReady("getDeviceDialCustom0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 66;

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}


	private int setDeviceWallpaperState2(int state) {
		//接続状態確認
		if (!isServiceReady("setDeviceWallpaperState0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 54;
		bytes[len++] = (byte) state;

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}


	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result is reported
	 * asynchronously through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	protected void disconnect() {
		try {
			logErrorSafely(TAG, "bluetooth gatt disconnect");
			resetReconnectDevice();
			removeReconnectCallbacks();

			onNotifyBleState(0, false);
			if (bluetoothGatt == null) {
				logWarnSafely(TAG, "mBluetoothGatt is null");
				return;
			}
			if (connectionManager != null) {
				connectionManager.cancel();
			}
			bluetoothGatt.disconnect();

			releaseCharacteristic();
			releaseCharacteristicRawData();

		} catch (Exception e) {
			logErrorSafely(TAG, "disconnect exception: " + e.getMessage());
		}
	}



	private int setAppState2(int startTime, int endTime) {
		//接続状態確認
		if (!isServiceReady("setAppState0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 82;
		System.arraycopy(ByteConverter.intToBytes(startTime), 0, bytes, len, 4);
		len += 4;
		System.arraycopy(ByteConverter.intToBytes(endTime), 0, bytes, len, 4);
		len += 4;

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}


	private int setAiExtraAction2(int value) {
		if (!isServiceReady("setAiExtraAction0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 4;
		bytes[len++] = 0;
		bytes[len++] = 1;
		bytes[len++] = 0;
		bytes[len++] = 1;
		bytes[len++] = 0;
		bytes[len++] = 1;
		bytes[len++] = 0;
		bytes[len++] = (byte) value;

		//コマンド送信
		writeRawCommand(bytes);

		return defaultResult;
	}


	private int setPhoneMac2(String mac) {
		//接続状態確認
		if (!isServiceReady("setPhoneMac0")) {
			return defaultResult;
		}

		//データ作成
		int len = 0;
		byte[] bytes = new byte[20];
		bytes[len++] = 73;

		byte[] macBytes = mac.getBytes();
		for (int i = 0; i < macBytes.length && i < 18; i++) {
			bytes[len++] = macBytes[i];
		}

		//コマンド送信
		writeBleCmd(bytes);

		return defaultResult;
	}

	private int setWifiHotSpotInfo3(String ssid, String password, int delaySecond) {
		//接続状態確認
		if (!isServiceReady("setWifiHotSpotInfoEx0")) {
			return defaultResult;
		}

		if (delaySecond <= 0) {
			delaySecond = 60;
		}
		this.delaySeconds = delaySecond;
		return sendWifiHotSpotInfo(ssid, password);
	}


	// 解析设备返回的命令并分发回调
	private void handleCommand(String resultData) {
		if(resultData != null){
			try {
				String[] byteArry = resultData.split(" "); //解析命令
				String command = byteArry.length > 1 ? byteArry[0] : ""; //0B命令不打印日志
				if(!command.equalsIgnoreCase("0B")) {
					logInfoSafely(TAG, "get cmd : " + resultData);
				}
				if(byteArry.length < 20){ //不少于20字节才处理
					return;
				}
				if (command.equalsIgnoreCase("01")) {
					sendLanguage();
					if(serviceCallback != null){
						serviceCallback.onSetDeviceTime(1);
					}
				} else if (command.equalsIgnoreCase("81")) {
					if(serviceCallback != null){
						serviceCallback.onSetDeviceTime(0);
					}
				} else if (command.equalsIgnoreCase("02")) { //设置用户信息成功
					logInfoSafely(TAG, "onSetUserInfo: success");
					if(serviceCallback != null){
						serviceCallback.onSetUserInfo(1);
					}
				} else if (command.equalsIgnoreCase("82")) { //设置用户信息失败
					logInfoSafely(TAG, "onSetUserInfo: failed");
					if(serviceCallback != null){
						serviceCallback.onSetUserInfo(0);
					}
				} else if (command.equalsIgnoreCase("03")) { //获取实时运动数据成功
					logInfoSafely(TAG, "ongetcursportdata: success");
					long time = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					int step = Integer.parseInt(byteArry[8]+byteArry[7]+byteArry[6]+byteArry[5],16);
					int distance = Integer.parseInt(byteArry[12]+byteArry[11]+byteArry[10]+byteArry[9],16) ;
					int calories = Integer.parseInt(byteArry[16]+byteArry[15]+byteArry[14]+byteArry[13],16);
					int exerciseTime = Integer.parseInt(byteArry[19] + byteArry[18] + byteArry[17], 16);
					if(serviceCallback != null){
						serviceCallback.onGetCurSportData(0,time,step,distance,calories, exerciseTime, 0, 0);
					}
				} else if (command.equalsIgnoreCase("13")) { //获取实时运动数据成功
					logInfoSafely(TAG, "ongetcursportdata: success");
					int time = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					int heartRate = Integer.parseInt(byteArry[8]+byteArry[7]+byteArry[6]+byteArry[5],16);
					int spo2 = Integer.parseInt(byteArry[12]+byteArry[11]+byteArry[10]+byteArry[9],16) ;
					int temperature = Integer.parseInt(byteArry[16]+byteArry[15]+byteArry[14]+byteArry[13],16);
					if(serviceCallback != null){
						serviceCallback.onGetCurSportData(1, time,heartRate,0,0,0, (spo2), temperature);
					}
				} else if (command.equalsIgnoreCase("83")) { //获取实时运动数据失败
					logInfoSafely(TAG, "ongetcursportdata: failed");
				} else if (command.equalsIgnoreCase("04")) { //震动命令发送成功
					logInfoSafely(TAG, "sendVibrationSignal: success");
					if(serviceCallback != null){
						serviceCallback.onSendVibrationSignal(1);
					}
				} else if (command.equalsIgnoreCase("84")) { //震动命令发送失败
					logInfoSafely(TAG, "sendVibrationSignal: failed");
					if(serviceCallback != null){
						serviceCallback.onSendVibrationSignal(0);
					}
				} else if (command.equalsIgnoreCase("06")) { //获取手环按键功能
					logInfoSafely(TAG, "onGetDeviceAction ");
					int action = Integer.parseInt(byteArry[1], 16);
					if(serviceCallback != null){
						serviceCallback.onGetDeviceAction(action);
					}
				} else if (command.equalsIgnoreCase("07")) { //发送拍照命令成功
					logInfoSafely(TAG, "setphotomode success");
					if(serviceCallback != null){
						serviceCallback.onSetPhontMode(1);
					}
				} else if (command.equalsIgnoreCase("87")) { //发送拍照命令失败
					logInfoSafely(TAG, "setphotomode failed");
					if(serviceCallback != null){
						serviceCallback.onSetPhontMode(0);
					}
				} else if (command.equalsIgnoreCase("08")) {  //设置锁屏时间成功
					logInfoSafely(TAG, "setidletime success");
					if(serviceCallback != null){
						serviceCallback.onSetIdleTime(1);
					}
				} else if (command.equalsIgnoreCase("88")) { //设置锁屏时间失败
					logInfoSafely(TAG, "setidletime failed");
					if(serviceCallback != null){
						serviceCallback.onSetIdleTime(0);
					}
				} else if (command.equalsIgnoreCase("09")) { //设置睡眠时间段成功
					logInfoSafely(TAG, "setsleeptime success");
					if(serviceCallback != null){
						serviceCallback.onSetSleepTime(1);
					}
				} else if (command.equalsIgnoreCase("89")) {//设置睡眠时间段失败
					logInfoSafely(TAG, "setsleeptime failed");
					if(serviceCallback != null){
						serviceCallback.onSetSleepTime(0);
					}
				} else if (command.equalsIgnoreCase("0B")) {//获取电量成功
					int batteryVal = Integer.parseInt(byteArry[1], 16);
					int batteryState = Integer.parseInt(byteArry[2], 16);
					if(serviceCallback != null){
						serviceCallback.onGetDeviceBatery(batteryVal,batteryState);
					}
				} else if (command.equalsIgnoreCase("8b")) {
					logInfoSafely(TAG, "read battery failed");
				} else if (command.equalsIgnoreCase("0C")) {//获取设备信息成功
					logInfoSafely(TAG, "read deviceinfo success");
					int deviceMemory = Integer.parseInt(byteArry[2]+byteArry[1], 16);
					String deviceMac = byteArry[3]+byteArry[4]+byteArry[5]+byteArry[6]+byteArry[7]+byteArry[8];
					logInfoSafely(TAG, "mac " + deviceMac);
					String productCode1 = byteArry[10]+byteArry[9];
					String productCode2 = byteArry[12]+byteArry[11];
					String returnCrc = byteArry[19]+byteArry[18]+byteArry[17]+byteArry[16];
					long crc1 = Long.parseLong(byteArry[1], 16);
					long crc2 = Long.parseLong(byteArry[2], 16);
					long crc3 = Long.parseLong(byteArry[3], 16);
					long crc4 = Long.parseLong(byteArry[4], 16);
					long crc5 = Long.parseLong(byteArry[5], 16);
					long crc6 = Long.parseLong(byteArry[6], 16);
					long crc7 = Long.parseLong(byteArry[7], 16);
					long crc8 = Long.parseLong(byteArry[8], 16);
					long crc9 = Long.parseLong(byteArry[9], 16);
					long crc10 = Long.parseLong(byteArry[10], 16);
					long crc11 = Long.parseLong(byteArry[11], 16);
					long crc12 = Long.parseLong(byteArry[12], 16);
					long crc13 = Long.parseLong(byteArry[13], 16);
					long crc14 = Long.parseLong(byteArry[14], 16);
					long crc15 = Long.parseLong(byteArry[15], 16);
					long[] crcValues = {crc1,crc2,crc3,crc4,crc5,crc6,crc7,crc8,crc9,crc10,crc11,crc12,crc13,crc14,crc15};
					long crcData = CrcUtils.computeCrc(1247391573L, crcValues);
					boolean checkRet = false;
					if(crcData == Long.valueOf(returnCrc,16).longValue()){
						checkRet =  true;
					}
					logInfoSafely(TAG, "cal crc " + crcData + " return crc " + Long.valueOf(returnCrc,16) + " result " + checkRet);
					if(serviceCallback != null){
						serviceCallback.onGetDeviceInfo(deviceMemory, deviceMac, productCode1, productCode2, checkRet?1:0);
						if (busy) {
							SharedPrefsHelper.put("PRODUCT_CODE", productCode1 +  productCode2);
							logInfoSafely(TAG, "fetch ota device : " + deviceAddress);
							BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
							ota.setDevice(device);
							ota.checkFirmwareUpdate(deviceMac, productCode1 +  productCode2, deviceMemory);
							busy = false;
							ota.noMacFilter = deviceMemory == 100;
						}
					}
				} else if (command.equalsIgnoreCase("8c")) {
					logInfoSafely(TAG, "read battery failed");
				} else if (command.equalsIgnoreCase("0D")) {
					logInfoSafely(TAG, "set alarm id success");
					if(serviceCallback != null){
						serviceCallback.onSetAlarm(1);
					}
				} else if (command.equalsIgnoreCase("8D")) { //设置闹钟失败
					logInfoSafely(TAG, "set alarm id failed");
					if(serviceCallback != null){
						serviceCallback.onSetAlarm(0);
					}
				} else if (command.equalsIgnoreCase("1C")) { //设置闹钟名称成功
					logInfoSafely(TAG, "set alarm name success");
				} else if (command.equalsIgnoreCase("9C")) { //设置闹钟名称失败
					logInfoSafely(TAG, "set alarm name failed");
				} else if (command.equalsIgnoreCase("0E")) { //设置手环模式（单位：公里还是英里）成功
					logInfoSafely(TAG, "setdevicemode success");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceMode(1);
					}
				} else if (command.equalsIgnoreCase("8E")) { //设置手环模式（单位：公里还是英里）失败
					logInfoSafely(TAG, "setdevicemode failed");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceMode(0);
					}
				} else if (command.equalsIgnoreCase("10")) { //分天获取运动数据成功
					logInfoSafely(TAG, "getdayabyday success " + timeOffset);
					long sportDataTime = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					Date sportDataDate = new Date(sportDataTime*1000);
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					formatter.format(sportDataDate);
					for (int i = 0; i < 15; i++) {
						if(serviceCallback != null){
							serviceCallback.onGetDataByDay(1,sportDataTime, Integer.parseInt(byteArry[5+i], 16),0);
							logInfoSafely(TAG, "getdayabyday sport " + sportDataTime + " " + formatter.format(new Date(sportDataTime * 1000L)) + " step " + Integer.parseInt(byteArry[5+i], 16));
						}
						sportDataTime += 60;
					}
					scheduleGetDataByDayEnd(byteArry, true);
				} else if (command.equalsIgnoreCase("11")) { //分天获取睡眠数据成功
					logInfoSafely(TAG, "getdayabyday success");
					long sleepDataTime = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					Date sleepDataTimeDate = new Date(sleepDataTime*1000);
					SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					for (int i = 0; i < 15; i++) {
						if(serviceCallback != null){
							serviceCallback.onGetDataByDay(2,sleepDataTime,Integer.parseInt(byteArry[5+i], 16),0);
							logInfoSafely(TAG, "getdayabyday sleep " + formatter.format(new Date(sleepDataTime*1000)) + " step " + Integer.parseInt(byteArry[5+i], 16));
						}
						sleepDataTime += 60;
					}
					scheduleGetDataByDayEnd(byteArry, true);
				} else if (command.equalsIgnoreCase("90")) { //分天获取运动数据失败
					logInfoSafely(TAG, "getdayabyday failed");
					if(serviceCallback != null){
						serviceCallback.onGetDataByDayEnd(1,0);
					}
				} else if (command.equalsIgnoreCase("14")) { //开启心率检测或者血氧检测成功
					long time = Integer.parseInt(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-timeOffset/1000;
					int heartRate = Integer.parseInt(byteArry[5], 16);
					int checkState = Integer.parseInt(byteArry[6], 16);
					if(serviceCallback != null){
						serviceCallback.onGetSenserData(1,time,heartRate,checkState);
					}
				} else if (command.equalsIgnoreCase("94")) { //开启心率检测或者血氧检测失败
					logInfoSafely(TAG, "open hearttest failed");
					if(serviceCallback != null){
						serviceCallback.onGetSenserData(0,0,0,0);
					}
				} else if (command.equalsIgnoreCase("15")) { //关闭心率检测或者血氧检测成功
					logInfoSafely(TAG, "close hearttest success");

					if(serviceCallback != null){
						serviceCallback.onGetSenserData(1,0,0,0);
					}
				} else if (command.equalsIgnoreCase("95")) { //关闭心率检测或者血氧检测失败
					logInfoSafely(TAG, "close hearttest failed");
					if(serviceCallback != null){
						serviceCallback.onGetSenserData(0,0,0,0);
					}
				} else if (command.equalsIgnoreCase("16")) { //获取心率详情成功
					logInfoSafely(TAG, "getheartdata detail success");
					if(byteArry[1].equalsIgnoreCase("ff")){
						if(serviceCallback != null){
							serviceCallback.onGetDataByDayEnd(3, 0);
						}
					} else if(byteArry[1].equalsIgnoreCase("f0")){
						frameIndex = Integer.parseInt(byteArry[7]+byteArry[6], 16);
					}else if(byteArry[1].equalsIgnoreCase("aa")){
						frameCount = Integer.parseInt(byteArry[2], 16);
						crcErrors = Integer.parseInt(byteArry[8]+byteArry[7], 16);
					}else if (byteArry[1].equalsIgnoreCase("a0")){ //通知发送数据，告诉命令码、时间、1-12分钟的心率
						long sportDataTime = Integer.parseInt(byteArry[5]+byteArry[4]+byteArry[3]+byteArry[2],16)-timeOffset/1000;
						int heartRate = Math.round((Integer.parseInt(byteArry[8], 16)
								+Integer.parseInt(byteArry[9], 16)+Integer.parseInt(byteArry[10], 16)
								+Integer.parseInt(byteArry[11], 16)+Integer.parseInt(byteArry[12], 16)+Integer.parseInt(byteArry[13], 16))/6.0F);
						if(serviceCallback != null){
							serviceCallback.onGetDataByDay(3,sportDataTime,0,heartRate);
						}
						sportDataTime += 60;
						heartRate = Math.round((Integer.parseInt(byteArry[14], 16)
								+Integer.parseInt(byteArry[15], 16)+Integer.parseInt(byteArry[16], 16)
								+Integer.parseInt(byteArry[17], 16)+Integer.parseInt(byteArry[18], 16)+Integer.parseInt(byteArry[19], 16))/6.0F);

						if(serviceCallback != null){
							serviceCallback.onGetDataByDay(3,sportDataTime,0,heartRate);
						}

						int curFrameIndex = Integer.parseInt(byteArry[7]+byteArry[6], 16);
						if(frameCount == frameIndex && crcErrors == curFrameIndex + 1) {
							if(serviceCallback != null) {
								serviceCallback.onGetDataByDayEnd(3, sportDataTime);
							}
						}
					}
				} else if (command.equalsIgnoreCase("96")) { //获取心率详情失败
					logInfoSafely(TAG, "getheartdata detail failed");
					if(serviceCallback != null){
						serviceCallback.onGetDataByDayEnd(3,0);
					}
				} else if (command.equalsIgnoreCase("19")) { //绑定手环， 开启心率、血氧自动检测成功
					logInfoSafely(TAG, "autohearttest success");
					if(serviceCallback != null){
						serviceCallback.setAutoHeartMode(1);
					}
				} else if (command.equalsIgnoreCase("99")) { //绑定手环， 开启心率、血氧自动检测失败
					logInfoSafely(TAG, "autohearttest failed");
					if(serviceCallback != null){
						serviceCallback.setAutoHeartMode(0);
					}
				} else if (command.equalsIgnoreCase("1B")) {   //设置个人信息成功
					if(serviceCallback != null){
						serviceCallback.onSetDeviceInfo(1);
					}
				} else if (command.equalsIgnoreCase("9B")) {
					if(serviceCallback != null){
						serviceCallback.onSetDeviceInfo(0);
					}
				} else if (command.equalsIgnoreCase("1D")) { //设置手环时间制（12小时还是24小时制）成功
					logInfoSafely(TAG, "onSetHourFormat success");
					if(serviceCallback != null){
						serviceCallback.onSetHourFormat(1);
					}
				} else if (command.equalsIgnoreCase("21")) { //设置语言成功
					logInfoSafely(TAG, "setLanguage success");
					if(serviceCallback != null){
						serviceCallback.onSetLanguage(1);
					}
				} else if (command.equalsIgnoreCase("A1")) { //设置语言失败
					logInfoSafely(TAG, "setLanguage failed");
					if(serviceCallback != null){
						serviceCallback.onSetLanguage(0);
					}
				} else if (command.equalsIgnoreCase("9D")) { //设置手环时间制（12小时还是24小时制）失败
					logInfoSafely(TAG, "onSetHourFormat failed");
					if(serviceCallback != null){
						serviceCallback.onSetHourFormat(0);
					}
				} else if (command.equalsIgnoreCase("1F")) { //获取设备授权码成功
					logInfoSafely(TAG, "onGetDeviceCode success");
					if(serviceCallback != null){
						byte[] mSN = new byte[18];
						for (int n = 1; n < byteArry.length-1; n++) {
							if(n<19){
								mSN[n-1] = (byte) Integer.parseInt(byteArry[n], 16);
							}
						}
						serviceCallback.onGetDeviceCode(mSN);
					}
				} else if (command.equalsIgnoreCase("9F")) {   //获取授权码失败
					logInfoSafely(TAG, "onGetDeviceCode failure");
					if(serviceCallback != null){
						byte[] mSN = new byte[18];
						serviceCallback.onGetDeviceCode(mSN);
					}
				} else if (command.equalsIgnoreCase("1E")) { //写入授权码成功
					logInfoSafely(TAG, "onSetDeviceCode success");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceCode(1);
					}
				} else if (command.equalsIgnoreCase("9E")) { //写入授权码失败
					logInfoSafely(TAG, "onSetDeviceCode failure");
					if(serviceCallback != null){
						serviceCallback.onSetDeviceCode(0);
					}
				} else if (command.equalsIgnoreCase("12")) { //开启传感器数据通知成功
					int mtu = Integer.parseInt(byteArry[2], 16);
					if(mtuSize == mtu) {
						if(serviceCallback != null){
							serviceCallback.onSetNotify(1);
						}
					}
				} else if (command.equalsIgnoreCase("92")) { //开启传感器数据通知失败
					if(serviceCallback != null){
						serviceCallback.onSetNotify(0);
					}
				} else if (command.equalsIgnoreCase("20")) { //获取手环功能成功
					int bandfun1 = Integer.parseInt(byteArry[1], 16);
					int bandfun2 = Integer.parseInt(byteArry[2], 16);
					int bandfun3 = Integer.parseInt(byteArry[3], 16);
					int bandfun4 = Integer.parseInt(byteArry[4], 16);
					int bandfun5 = Integer.parseInt(byteArry[5], 16);
					int bandfun6 = Integer.parseInt(byteArry[6], 16);
					int bandfun7 = Integer.parseInt(byteArry[7], 16);
					int bandfun8 = Integer.parseInt(byteArry[8], 16);
					int bandfun9 = Integer.parseInt(byteArry[9], 16);
					int bandfun10 = Integer.parseInt(byteArry[10], 16);
					int bandfun11 = Integer.parseInt(byteArry[11], 16);
					int bandfun12 = Integer.parseInt(byteArry[12], 16);
					if(serviceCallback != null){
						boolean [] boolean1 = CommonUtils.bitsOf(bandfun1);
						boolean [] boolean2 = CommonUtils.bitsOf(bandfun2);
						boolean [] boolean3 = CommonUtils.bitsOf(bandfun3);
						boolean [] boolean4 = CommonUtils.bitsOf(bandfun4);
						boolean [] boolean5 = CommonUtils.bitsOf(bandfun5);
						boolean [] boolean6 = CommonUtils.bitsOf(bandfun6);
						boolean [] boolean7 = CommonUtils.bitsOf(bandfun7);
						boolean [] boolean8 = CommonUtils.bitsOf(bandfun8);
						boolean [] boolean9 = CommonUtils.bitsOf(bandfun9);
						boolean [] boolean10 = CommonUtils.bitsOf(bandfun10);
						boolean [] boolean11 = CommonUtils.bitsOf(bandfun11);
						boolean [] boolean12 = CommonUtils.bitsOf(bandfun12);
						boolean[][] booleanArr = {boolean1,boolean2,boolean3,boolean4,boolean5,
								boolean6,boolean7,boolean8,boolean9,boolean10,boolean11,boolean12, };
						boolean[] bandBoolValue = CommonUtils.concatBitsAll(booleanArr);
						serviceCallback.onGetBandFunction(1,bandBoolValue);
					}
				} else if (command.equalsIgnoreCase("A0")) { //获取手环功能失败
					if(serviceCallback != null){
						boolean [] booleans = {};
						serviceCallback.onGetBandFunction(0,booleans);
					}
				} else if (command.equalsIgnoreCase("22")) { //表示手环从待机状态唤醒
					if(serviceCallback != null){
						serviceCallback.onGetDeviceAction(5);
					}
				} else if (command.equalsIgnoreCase("05")) { //防丢开关设置成功
					if(serviceCallback != null){
						serviceCallback.onSetAntiLost(1);
					}
				} else if (command.equalsIgnoreCase("85")) { //防丢开关设置失败
					if(serviceCallback != null){
						serviceCallback.onSetAntiLost(0);
					}
				} else if (command.equalsIgnoreCase("23")) { //开关血压成功
					if(serviceCallback != null){
						serviceCallback.onSetBloodPressureMode(1);
					}
				} else if (command.equalsIgnoreCase("A3")) { //开关血压失败
					if(serviceCallback != null){
						serviceCallback.onSetBloodPressureMode(0);
					}
				} else if (command.equalsIgnoreCase("24")) { //采集数据包返回
					int state = Integer.parseInt(byteArry[1], 16);
					int result = Integer.parseInt(byteArry[2], 16);
					int dataLen = Integer.parseInt(byteArry[3], 16);
					int offset = Integer.parseInt(byteArry[4], 16);
					int type = Integer.parseInt(byteArry[5], 16);
					if(serviceCallback != null){
						serviceCallback.onReceiveSensorData(state,result, dataLen,offset,type);
					}
				} else if (command.equalsIgnoreCase("3E")) { //开关血氧成功回调
					int isSuccess = Integer.parseInt(byteArry[1], 16);
					if(serviceCallback != null){
						serviceCallback.onSetBloodOxygenMode(isSuccess);
					}
				} else if (command.equalsIgnoreCase("3F")) {//开关血氧收到的数据包
					int result = Integer.parseInt(byteArry[1], 16);
					if(serviceCallback != null){
						serviceCallback.onReceiveSensorOxygenData(result);
					}
				} else if (command.equalsIgnoreCase("25")) { //血压数据返回
					if(serviceCallback != null){
						serviceCallback.onSetBloodPressureMode(1);
						int bloodval2 = Integer.parseInt(byteArry[17], 16);
						int bloodval3 = Integer.parseInt(byteArry[18], 16);
						int bloodval4 = Integer.parseInt(byteArry[19], 16);
						long time = Integer.parseInt(byteArry[4] + byteArry[3] + byteArry[2] + byteArry[1],16)-timeOffset/1000;
						SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						for(int i=0;i<6;i++){
							String dateTime=formatter.format(new Date(time*1000 + 60000*i));
							int bloodVal = Integer.parseInt(byteArry[5 + (2 * i)], 16);
							int heartRate = Integer.parseInt(byteArry[6 + (2 * i)], 16);
							int bloodValHigh = Integer.parseInt(byteArry[5 + (2 * i)], 16);
							int heartRateHigh = Integer.parseInt(byteArry[6 + (2 * i)], 16);
							switch (i) {
								case 0:
									bloodValHigh = (bloodValHigh&0xf) + (bloodval2&0xf0);
									break;
								case 1:
									bloodValHigh = (bloodValHigh&0xf) + ((bloodval2&0xf)<<4);
									break;
								case 2:
									bloodValHigh = (bloodValHigh&0xf) + (bloodval3&0xf0);
									break;
								case 3:
									bloodValHigh = (bloodValHigh&0xf) + ((bloodval3&0xf)<<4);
									break;
								case 4:
									bloodValHigh = (bloodValHigh&0xf) + (bloodval4&0xf0);
									break;
								case 5:
									bloodValHigh = (bloodValHigh&0xf) + ((bloodval4&0xf)<<4);
									break;
								default:break;
							}
							heartRateHigh = (bloodVal>>4) + (heartRate<<4);
							if(serviceCallback != null){
								serviceCallback.onGetMultipleSportData(1,dateTime,bloodValHigh,heartRateHigh);
							}
						}
						scheduleGetMultipleSportData(byteArry, true);
					}
				} else if (command.equalsIgnoreCase("A5")) { //获取血压trends数据失败
					if(byteArry[1].equalsIgnoreCase("ff")){
						if(serviceCallback != null){
							serviceCallback.onGetMultipleSportData(0,"",0,0);
						}
					}
				} else if (command.equalsIgnoreCase("1A")) { //设置计步目标步数成功
					if(serviceCallback != null){
						serviceCallback.onSetGoalStep(1);
					}
				} else if (command.equalsIgnoreCase("9A")) { //设置计步目标步数失败
					if(serviceCallback != null){
						serviceCallback.onSetGoalStep(0);
					}
				} else if (command.equalsIgnoreCase("26")) { //设置心率区间 成功
					if(serviceCallback != null){
						serviceCallback.onSetDeviceHeartRateArea(1);
					}
				} else if (command.equalsIgnoreCase("A6")) { //设置心率区间 失败
					if(serviceCallback != null){
						serviceCallback.onSetDeviceHeartRateArea(0);
					}
				} else if (command.equalsIgnoreCase("27")) { //传感器状态变化
					if(serviceCallback != null){
						serviceCallback.onSensorStateChange(1, 0);
					}
				} else if (command.equalsIgnoreCase("28")) { //传感器状态变化
					if(serviceCallback != null){
						serviceCallback.onSensorStateChange(2, 0);
					}
				} else if (command.equalsIgnoreCase("29")) { //获取当前运动 步数 卡路里 距离
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						long time = Integer.parseInt(byteArry[5]+byteArry[4]+byteArry[3]+byteArry[2],16)-timeOffset/1000;
						SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						String dateTime=formatter.format(new Date(time*1000));
						int value = Integer.parseInt(byteArry[9]+byteArry[8]+byteArry[7]+byteArry[6],16);
						int value2 = Integer.parseInt(byteArry[13]+byteArry[12]+byteArry[11]+byteArry[10],16);
						serviceCallback.onReadCurrentSportData(type,dateTime,value,value2);
					}
				} else if (command.equalsIgnoreCase("2a")) { //打开心图模式 成功
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						serviceCallback.onSetEcgMode(1,type);
					}
				} else if (command.equalsIgnoreCase("9a")) { //打开心图模式 失败
					if(serviceCallback != null){
						serviceCallback.onSetEcgMode(0,0);
					}
				} else if (command.equalsIgnoreCase("2b")) { //获取心图数据
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						int [] ecgData = new int[12];

						for(int i=0; i<6; i++){
							int ecgData1 = Integer.parseInt(byteArry[2 + 3*i], 16);
							int ecgData2 = Integer.parseInt(byteArry[3 + 3*i], 16);
							int ecgData0 = ((ecgData2&0xf)<<8)+ecgData1;
							int ecgData3 = Integer.parseInt(byteArry[4 + 3*i], 16);
							ecgData[2*i] = ecgData0;
							ecgData[2*i+1] = ((ecgData2&0xf0)>>4)+(ecgData3<<4);
						}
						serviceCallback.onGetEcgValue(type, ecgData);
					}
				} else if (command.equalsIgnoreCase("2c")) { //获取心图检测信息
					if(serviceCallback != null){
						long time = Long.parseLong(byteArry[4]+byteArry[3]+byteArry[2]+byteArry[1],16)-TimeZone.getDefault().getRawOffset() / 1000;
						int len = Integer.parseInt(byteArry[5], 16);
						serviceCallback.onGetEcgHistory(time, len);
					}
				} else if (command.equalsIgnoreCase("2d")) { //获取心电检测具体信息
					if(serviceCallback != null){
						int type = Integer.parseInt(byteArry[1], 16);
						int readerLen = Integer.parseInt(byteArry[2], 16);
						long time = Long.parseLong(byteArry[6]+byteArry[5]+byteArry[4]+byteArry[3],16)-TimeZone.getDefault().getRawOffset() / 1000;
						serviceCallback.onGetEcgStartEnd(type,readerLen, time);
					}
				} else if (command.equalsIgnoreCase("2e")) { //获取一个心电数据
					if(serviceCallback != null){
						int readId = Integer.parseInt(byteArry[1], 16);

						int [] fData = new int[12];
						for(int i=0; i<6; i++){
							int ecgData1 = Integer.parseInt(byteArry[2 + 3*i], 16);
							int ecgData2 = Integer.parseInt(byteArry[3 + 3*i], 16);
							int ecgData0 = ((ecgData2&0xf)<<8)+ecgData1;
							int ecgData3 = Integer.parseInt(byteArry[4 + 3*i], 16);
							fData[2*i] = ecgData0;
							fData[2*i+1] = ((ecgData2&0xf0)>>4)+(ecgData3<<4);
						}

						serviceCallback.onGetEcgHistoryData(readId, fData);
					}
				}  else if (command.equalsIgnoreCase("30")) { //设置蓝牙名称
					if(serviceCallback != null){
						serviceCallback.onSetDeviceName(1);
					}
				}   else if (command.equalsIgnoreCase("31")) { //提醒开关
					if (serviceCallback != null) {
						serviceCallback.onSetReminder(1);
					}
				}   else if (command.equalsIgnoreCase("32")) {
					if (serviceCallback != null) {
						serviceCallback.onSetReminderText(1);
					}
				}   else if (command.equalsIgnoreCase("33")) { //设置血压校准
					if (serviceCallback != null) {
						serviceCallback.onSetBPAdjust(1);
					}
				}   else if (command.equalsIgnoreCase("3a")) {
					sendResetCommand();
					String appId = (String) SharedPrefsHelper.get("DEVICE_APP_ID", "");
					setAppId2(appId);
					if (serviceCallback != null) {
						serviceCallback.onDeviceTestCmd();
					}
				}   else if (command.equalsIgnoreCase("37")) {
					int status = Integer.parseInt(byteArry[1], 16);
					if (serviceCallback != null) {
						serviceCallback.onSetTemperatureMode(status);
					}
				} else if (command.equalsIgnoreCase("38")) { //获取当前温度
					int intTemperature = Integer.parseInt(byteArry[2] + byteArry[1], 16);
					int decimalTemperature = Integer.parseInt(byteArry[4] + byteArry[3], 16);
					if (serviceCallback != null) {
						serviceCallback.onGetTemperatureData(intTemperature, decimalTemperature);
					}
				} else if (command.equalsIgnoreCase("39")) { //温度数据
					logInfoSafely(TAG, "getdayabyday success " + timeOffset);
					long sportDataTime = Integer.parseInt(byteArry[4] + byteArry[3] + byteArry[2] + byteArry[1], 16) - timeOffset / 1000;
					Date sportDataDate = new Date(sportDataTime * 1000);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					formatter.format(sportDataDate);
					for (int i = 0; i < 3; i++) {
						if (serviceCallback != null) {
							int temp1 = Integer.parseInt(byteArry[6 + 4 * i] + byteArry[5 + 4 * i], 16);
							int temp2 = Integer.parseInt(byteArry[8 + 4 * i] + byteArry[7 + 4 * i], 16);
							serviceCallback.onGetDataByDay(12, sportDataTime, temp1, temp2);
							logInfoSafely(TAG, "onGetTemperatureData temp " + temp1 + ", " + temp2);
						}
						sportDataTime += 5 * 60;
					}
					scheduleDayDataEnd(byteArry, true);
				} else if (command.equalsIgnoreCase("b9")) {//温度数据读完
					logInfoSafely(TAG, "getdayabyday failed");
					if (serviceCallback != null) {
						serviceCallback.onGetDataByDayEnd(12, 0);
					}
				}  else if (command.equalsIgnoreCase("3b")) {
					int status = Integer.parseInt(byteArry[1], 16);
					if (serviceCallback != null) {
						serviceCallback.onTemperatureModeChange(status);
					}
				} else if (command.equalsIgnoreCase("34")) { //表盘信息
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(byteArry[2]).append(byteArry[1]);
					StringBuilder stringBuilder2 = new StringBuilder();
					stringBuilder2.append(byteArry[4]).append(byteArry[3]);
					int version = Integer.parseInt(byteArry[6] + byteArry[5], 16);
					int id = Integer.parseInt(byteArry[8] + byteArry[7], 16);
					int baseVersion = Integer.parseInt(byteArry[10] + byteArry[9], 16);
					int type = Integer.parseInt(byteArry[11], 16);
					int count = Integer.parseInt(byteArry[12], 16);
					int wallPagerVersion = Integer.parseInt(byteArry[14] + byteArry[13], 16);
					int wallPagerId = Integer.parseInt(byteArry[16] + byteArry[15], 16);
					int wallPagerBaseVersion = Integer.parseInt(byteArry[18] + byteArry[17], 16);
					int wallPagerCount = Integer.parseInt(byteArry[19], 16);
					if (serviceCallback != null) {
						serviceCallback.onGetDeviceDial(stringBuilder.toString(), stringBuilder2.toString(), version, id, baseVersion,
								type, count, wallPagerVersion, wallPagerId, wallPagerBaseVersion, wallPagerCount);
					}
				} else if (command.equalsIgnoreCase("35")) { //表盘信息
					if (serviceCallback != null) {
						serviceCallback.onSetDeviceDialState();
					}
				} else if (command.equalsIgnoreCase("36")) { //表盘信息
					if (serviceCallback != null) {
						serviceCallback.onSetDeviceWallpaperState();
					}
				} else if (command.equalsIgnoreCase("41")) { //编辑自定义表盘
					if (serviceCallback != null) {
						serviceCallback.onEditDeviceDialCustom();
					}
				} else if (command.equalsIgnoreCase("42")) { //编辑自定义表盘返回
					int customModeCmd = Integer.parseInt(byteArry[1], 16);
					int customSysEventCmd = Integer.parseInt(byteArry[2], 16);
					int customMode = Integer.parseInt(byteArry[3], 16);
					int deviceDialId = Integer.parseInt(byteArry[4], 16);
					if (serviceCallback != null) {
						serviceCallback.onGetDeviceDialCustom(customModeCmd, customSysEventCmd, customMode, deviceDialId);
					}
				} else if (command.equalsIgnoreCase("44")) { //女生经期提醒
					if (serviceCallback != null) {
						serviceCallback.onSetFemaleReminder();
					}
				} else if (command.equalsIgnoreCase("45")) { //BT通知
					if (serviceCallback != null) {
						int whichCmd = Integer.parseInt(byteArry[1], 16);
						if (whichCmd == 0) {
							int uMajorOsVersion = Integer.parseInt(byteArry[2], 16);
							int uMinorOsVersion = Integer.parseInt(byteArry[3], 16);
							StringBuilder str1 = new StringBuilder();
							for (int i = 4; i < byteArry.length - 1; i++) {
								if (i <= 9) {
									str1.append(byteArry[i]);
								}
							}
							StringBuilder str2 = new StringBuilder();
							for (int j = 10; j < byteArry.length - 1; j++) {
								if (j <= 15) {
									str2.append(byteArry[j]);
								}
							}
							serviceCallback.onNotifyClassicBtInfo(uMajorOsVersion, uMinorOsVersion, str1.toString(), str2.toString());
						} else if (whichCmd == 1) {
							StringBuilder str1 = new StringBuilder();
							for (int i = 2; i < byteArry.length - 1; i++) {
								if (i <= 19) {
									str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
								}
							}
							serviceCallback.onNotifyClassicBtName(str1.toString());
						} else if (whichCmd == 2) {
							StringBuilder str1 = new StringBuilder();
							for (int i = 2; i < byteArry.length - 1; i++) {
								if (i <= 19) {
									str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
								}
							}
							serviceCallback.onNotifyAppId(str1.toString());
						} else {
							logInfoSafely(TAG, "unknown bt cmd : " + command);
						}
					}
				} else if (command.equalsIgnoreCase("46")) { //BT通知
					if (serviceCallback != null) {
						StringBuilder str1 = new StringBuilder();
						for (int i = 1; i < byteArry.length - 1; i++) {
							if (i <= 4) {
								str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
							}
						}
						serviceCallback.onNotifyContactCrc(str1.toString());
					}
				} else if (command.equalsIgnoreCase("49")) { //设备触发获取手机音量
					if (serviceCallback != null) {
						serviceCallback.onGetPhoneVolume();
					}
				} else if (command.equalsIgnoreCase("4b")) { //APP通知绑定结果
					logInfoSafely(TAG, "onNotifyBindedInfo success");
					if (serviceCallback != null) {
						int event = Integer.parseInt(byteArry[1], 16);
						int errorCode = Integer.parseInt(byteArry[2], 16);
						serviceCallback.onNotifyBindedInfo(event, errorCode);
					}
				} else if (command.equalsIgnoreCase("3d")) {
					boolean charge = (Integer.parseInt(byteArry[1], 16) & 0x01) == 1;
					boolean wifi = ((Integer.parseInt(byteArry[1], 16) & 0x02) >> 1) == 1;
					boolean bt = ((Integer.parseInt(byteArry[1], 16) & 0x04) >> 2) == 1;
					if (serviceCallback != null) {
						serviceCallback.onGetDeviceState(charge, wifi, bt);
					}
				} else if (command.equalsIgnoreCase("4c")) { //APP通知eCARD需要更新
					logInfoSafely(TAG, "onNotifyECardNeedUpdate success");
					if (serviceCallback != null) {
						int event = Integer.parseInt(byteArry[1], 16);
						logInfoSafely(TAG, "onNotifyECardNeedUpdate: " + event);
						if (event == 3) {
							byte[] deviceCode = new byte[18];
							for (int n = 2; n < byteArry.length - 1; n++) {
								if (n < 19) {
									deviceCode[n - 2] = (byte) Integer.parseInt(byteArry[n], 16);
								}
							}
							serviceCallback.onNotifyECardNeedUpdate(deviceCode);
						}
					}
				} else if (command.equalsIgnoreCase("4d")) { //APP返回结果
					logInfoSafely(TAG, "onNotifySmsRspNeedUpdate success");
					if (serviceCallback != null) {
						int event = Integer.parseInt(byteArry[1], 16);
						logInfoSafely(TAG, "onNotifySmsRspNeedUpdate: " + event);
						if (event == 3) {
							byte[] deviceCode = new byte[18];
							for (int n = 2; n < byteArry.length - 1; n++) {
								if (n < 19) {
									deviceCode[n - 2] = (byte) Integer.parseInt(byteArry[n], 16);
								}
							}
							serviceCallback.onNotifySmsRspNeedUpdate(deviceCode);
						} else if (event == 6) {
							int spkNumber = Integer.parseInt(byteArry[2], 16);
							int msgLength = Integer.parseInt(byteArry[3], 16);
							StringBuilder str1 = new StringBuilder();
							for (int i = 4; i < byteArry.length - 1; i++) {
								if (i <= msgLength+4) {
									str1.append(Character.toString((char) Integer.parseInt(byteArry[i], 16)));
								}
							}
							serviceCallback.onNotifySmsRspSend(spkNumber, str1.toString());
						}
					}
				} else if (command.equalsIgnoreCase("4e")) { //ChatGPT动作
					logInfoSafely(TAG, "onGetChatgptAction ");
					int action = Integer.parseInt(byteArry[1], 16);
					serviceCallback.onGetChatgptAction(action);
				} else if (command.equalsIgnoreCase("50")) { //老化数据返回
					logInfoSafely(TAG, "onGetFactoryTestData ");
					byte[] bytes = new byte[20];
					for (int n = 0; n < byteArry.length - 1; n++) {
						if (n < 20) {
							bytes[n] = (byte) Integer.parseInt(byteArry[n], 16);
						}
					}
					serviceCallback.onGetFactoryTestData(bytes);
				} else if (command.equalsIgnoreCase("51")) { // 获取步数
					int stepCount = Integer.parseInt(byteArry[4] + byteArry[3] +byteArry[2]+ byteArry[1] , 16);
					if (serviceCallback != null) {
						serviceCallback.onGetSportSteps(stepCount);
					}
				} else if (command.equalsIgnoreCase("53")) { //传递EQ信息
					if (serviceCallback != null) {
						int whichCmd = Integer.parseInt(byteArry[1], 16);
						logInfoSafely(TAG, "recv eq type: " + whichCmd);
						int enable = Integer.parseInt(byteArry[2], 16); // 是否启用
						int pageId = Integer.parseInt(byteArry[3], 16);
						int totalNum = Integer.parseInt(byteArry[4], 16); // 数据项个数
						int[] data = new int[totalNum];
						for (int i = 5; i < byteArry.length - 1; i++) {
							if (i < 5+totalNum && i < 19) {
								data[i-5] = (byte) Integer.parseInt(byteArry[i], 16);
							}
						}
						if(whichCmd == 0){
							serviceCallback.onSetEqInfo2(enable, pageId, totalNum, data);
						} else {
							serviceCallback.onGetEqInfo2(enable, pageId, totalNum, data);
						}
					}
				} else if (command.equalsIgnoreCase("54")) { //wifi包
					if (serviceCallback != null) {
						int which = Integer.parseInt(byteArry[1], 16);
						if(which == 0x04){
							int snId = Integer.parseInt(byteArry[2], 16);
							StringBuilder str1 = new StringBuilder();
							for (int i = 3; i < byteArry.length - 1; i++) {
								if (i <= 6) {
									str1.append(byteArry[i]);
								}
							}
							String deviceIpAddr = str1.toString();
							logInfoSafely(TAG,"call onGetWifiState connectState: " + snId + " , deviceIpAddr: " + deviceIpAddr);
							serviceCallback.onGetWifiState(snId, deviceIpAddr, "bk7258", "123456", 21);
							if (snId == 0x02) {
								deviceIpAddr = deviceIpAddr.replaceAll("(.{2})", "$1:");
								deviceIpAddr = deviceIpAddr.substring(0, deviceIpAddr.length() - 1);
								logInfoSafely(TAG, "ipaddr: " + deviceIpAddr);
								String[] split = deviceIpAddr.split(":");
								List<String> ip = new ArrayList<>();
								for (String s : split) {
									ip.add(CommonUtils.hexToDecimalString(s));
								}
								deviceIpAddr = String.join(".", ip);
								startFtpDownload(deviceIpAddr,
										"bk7258",
										"123456",
										21, getExternalFilesDir(AppConfig.FILES_DIR).getPath() + "/", 3);
							}
						} else if(which == 0x06){
							int fileCount = Integer.parseInt(byteArry[5]+byteArry[4]+byteArry[3]+byteArry[2], 16);
							logInfoSafely(TAG, "call onGetDeviceFileState fileCount : " + fileCount);
							serviceCallback.onGetDeviceFileState(fileCount);
						} else if(which == 0x09){
							int ssidCount = Integer.parseInt(byteArry[2], 16);
							logInfoSafely(TAG, "call onGetWifiSsidCount ssidCount : " + ssidCount);
							serviceCallback.onGetWifiSsidCount(ssidCount);
						} else if(which == 0x0a){
							byte ssidValue = (byte) Integer.parseInt(byteArry[2], 16);
							int endFlag = (ssidValue & 0x80) >> 7;
							int partId = (ssidValue & 0x40) >> 6;
							int curId = ssidValue & 0x3f;
							byte signal = (byte)Integer.parseInt(byteArry[3],16);
							String [] ssidContent = new String[16];
							for(int i=4; i<byteArry.length; i++){
								if (i < 20) {
									ssidContent[i-4] = byteArry[i];
								}
							}
							StringBuilder ssid = new StringBuilder();
							if (this.dataBuffer != null && this.dataBuffer.length() > 0) {
								ssid = this.dataBuffer;
								logInfoSafely(TAG, "onGetWifiSsid old ssid = " + ssid.toString());
							}

							for(int i = 0; i < 16; i++){
								if(ssidContent[i] != null && !Objects.equals(ssidContent[i], "00")){
									ssid.append("%");
									ssid.append(ssidContent[i]);
								} else {
									break;
								}
							}
							logInfoSafely(TAG, "onGetWifiSsid new ssid = " + ssid.toString());
							String content  = "";
							if (endFlag == 1) {
								this.dataBuffer = null;
								logInfoSafely(TAG, "onGetWifiSsid total ssid: " + ssid.toString());
								try {
									content = URLDecoder.decode(ssid.toString(), "utf-8");
								}catch (Exception e){
									e.getMessage();
								}
								logInfoSafely(TAG, "call onGetWifiSsid endFlag = " + endFlag + " , partId = " + partId + " , curId = " + curId + " , signal = " + (int) signal + " , ssidContent = " + content);
								serviceCallback.onGetWifiSsid(endFlag, partId, curId, signal, content);
							} else {
								this.dataBuffer = ssid;
								logInfoSafely(TAG, "onGetWifiSsid save ssid = " + ssid.toString());
							}
						} else if(which == 0x12){
							int systemState = Integer.parseInt(byteArry[2],16);
							logInfoSafely(TAG, "call onNotifyDeviceStateInfo device State : " + systemState);
							serviceCallback.onNotifyDeviceSystemStateInfo(systemState);
						} else if(which == 0x13){
							int wifiApState = Integer.parseInt(byteArry[2],16);
							logInfoSafely(TAG, "call onNotifyDeviceWifiApState device State : " + wifiApState);
							serviceCallback.onNotifyDeviceWifiApState(wifiApState);
							if (wifiApState == 0x01) {
								//根据设备名和设备地址后4位生成将要连接的ssid
								String deviceName = (String)SharedPrefsHelper.get("DEVICE_NAME", "");
								logInfoSafely(TAG, "deviceName : " + deviceName + ", mDeviceAddress: "+ deviceAddress);
								String localAddr = deviceAddress.replace(":", "");
								String ssid = deviceName + "-" + localAddr.substring(localAddr.length() - 4);
								logInfoSafely(TAG, "connectToWifi ssid : " + ssid);
								connectToWifi(ssid, "12345678", 0);
							}
						} else if(which == 0x14){
							int ainMethod = Integer.parseInt(byteArry[2],16);
							logInfoSafely(TAG, "call onNotifyAiConnectionMethod : " + ainMethod);
							serviceCallback.onNotifyAiConnectionMethod(ainMethod);
						} else {
							logInfoSafely(TAG, "unknown wifi cmd : " + command);
						}
					}
				} else if (command.equalsIgnoreCase("78")) { //传感器数据
					if (serviceCallback != null) {
						int floatCount = Integer.parseInt(byteArry[1], 16);
						if (floatCount == 3) {  //离线识别模式
							int everSwitch = Integer.parseInt(byteArry[2], 16); // 开关值
							serviceCallback.onGetOfflineSpeechRecognitionMode(everSwitch);
						} else if (floatCount == 7) {
							int worshipTime = Integer.parseInt(byteArry[2], 16);
							int worshipClothes = Integer.parseInt(byteArry[3], 16);
							serviceCallback.onGetWorshipInfo(worshipTime, worshipClothes);
						} else if (floatCount == 8) {
							int worshipCount = Integer.parseInt(byteArry[5] + byteArry[4] +byteArry[3] + byteArry[2],16);
							serviceCallback.onGetWorshipTimesData(worshipCount);
						}  else if (floatCount == 9) {
							int touchMode = Integer.parseInt(byteArry[2], 16);
							serviceCallback.onGetTouchMode(touchMode);
						} else {
							int[] sensorDatas = new int[9];
							for (int i = 0; i < sensorDatas.length; i++) {
								sensorDatas[i] = HexParser.parseHexShort(byteArry[i * 2 + 3] + byteArry[i * 2 + 2]);
							}
							serviceCallback.onGetGSensorData(floatCount, sensorDatas);
						}
					}
				} else if (command.equalsIgnoreCase("40")) { //离线血氧数据
					if (serviceCallback != null) {
						long oxygenStartTime = Integer.parseInt(byteArry[4] + byteArry[3] + byteArry[2] + byteArry[1], 16) - timeOffset / 1000;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						long oxygenTime = oxygenStartTime;
						boolean foundEnd = false;
						for (int i = 0; i < 15; i++) {
							Date date = new Date(oxygenTime * 1000L);
							String dateTime = formatter.format(date);
							if (date.getHours() == 23 && date.getMinutes() == 45 && date.getSeconds() == 0) {
								foundEnd = true;
							}
							int oxygenValue = Integer.parseInt(byteArry[5+i], 16);
							if (serviceCallback != null) {
								logInfoSafely(TAG, "onGetOxygenOfflineData " + dateTime + " -> " + oxygenValue);
								serviceCallback.onGetOxygenOfflineData(oxygenTime, oxygenValue);
							}
							oxygenTime += 60;
						}
						if (foundEnd) { //判断是否结束
							if (serviceCallback != null) {
								long endTime = oxygenStartTime + 14 * 60;
								try {
									logInfoSafely(TAG, "onGetOxygenOfflineDataEnd " + formatter.format(new Date(endTime * 1000L)));
									serviceCallback.onGetOxygenOfflineDataEnd(endTime);
								} catch (Exception e) {
									logWarnSafely(TAG,  "exception: " +  e.getMessage());
								}
							}
						} else { //如没有结束，继续获取
							scheduleOxygenEnd(byteArry, true);
						}
					}
				} else {
					Log.i(TAG, "unknown command");
					return;
				}
				clearCommandQueue(false);
			} catch (Exception e) {
				clearCommandQueue(false);
				StringWriter errors = new StringWriter();
				PrintWriter pw = new PrintWriter(errors);
				e.printStackTrace(pw);
				logErrorSafely(TAG, "read exception: " + errors.toString());
				pw.close();
				if (isLocked) {
					syncHistoryData(false);
					syncHistoryData(true);
				}
			}
		}
	}


    private int setContactCrc2(String crc) {
        if (!isServiceReady("setContactCrc0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x46;
        byte[] crcArray = ByteConverter.hexToBytes(crc);
        for (int i = 0; i < crcArray.length && i < 4; i++) {
            buffer[i + 1] = crcArray[i];
        }
        writeBleCmd(buffer);
        return defaultResult;
    }


    private int setAppId2(String id) {
        if (!isServiceReady("setAppId0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x48;
        byte[] idArray = id.getBytes();
        for (int i = 0; i < idArray.length && i < 18; i++) {
            buffer[i + 1] = idArray[i];
        }
        writeBleCmd(buffer);
        return defaultResult;
    }


    protected void closeGatt() {
        try {
            gattConnectionState = -1;
            logErrorSafely(TAG, "bluetooth gatt close");
            resetReconnectDevice();
            removeReconnectCallbacks();
            onNotifyBleState(0, false);
            if (bluetoothGatt == null) {
                logWarnSafely(TAG, " mBluetoothGatt is null");
                return;
            }
            if (connectionManager != null) {
                connectionManager.cancel();
            }
            bluetoothGatt.close();
            bluetoothGatt = null;
        } catch (Exception ex) {
            logErrorSafely(TAG, "close exception: " + ex.getMessage());
        }
    }


    private boolean enableBleNotification(String notificationUUID) {
        Iterator<ArrayList<BluetoothGattCharacteristic>> iterator = characteristicGroups.iterator();
        while (iterator.hasNext()) {
            ArrayList<BluetoothGattCharacteristic> charas = iterator.next();
            for (BluetoothGattCharacteristic chara : charas) {
                if (notificationUUID.equalsIgnoreCase(chara.getUuid().toString())) {
                    setCharacteristicNotify(chara, true);
                    logWarnSafely(TAG, "enable notification uuid : " + notificationUUID);
                    return true;
                }
            }
        }
        return false;
    }


    protected int setDeviceMode2(int mode) {
        if (!isServiceReady("setDeviceMode2")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x0E;
        if (mode == 0x01) {
            buffer[1] = 0x12;
            buffer[2] = 0x34;
            buffer[3] = 0x56;
            buffer[4] = 0x78;
            buffer[5] = (byte) 0xFE;
            buffer[6] = (byte) 0xDC;
            buffer[7] = (byte) 0xBA;
            buffer[8] = (byte) 0x98;
        } else if (mode == 0x02) {
            buffer[1] = (byte) 0xFE;
            buffer[2] = (byte) 0xDC;
            buffer[3] = (byte) 0xBA;
            buffer[4] = (byte) 0x98;
            buffer[5] = 0x76;
            buffer[6] = 0x54;
            buffer[7] = 0x32;
            buffer[8] = 0x10;
        } else if (mode == 0x03) {
            buffer[1] = 0x12;
            buffer[2] = 0x34;
            buffer[3] = 0x56;
            buffer[4] = 0x78;
            buffer[5] = (byte) 0x9A;
            buffer[6] = (byte) 0xBC;
            buffer[7] = (byte) 0xDE;
            buffer[8] = (byte) 0xF0;
        } else if (mode == 0x04) {
            buffer[1] = 0x12;
            buffer[2] = 0x34;
            buffer[3] = 0x12;
            buffer[4] = 0x34;
            buffer[5] = 0x12;
            buffer[6] = 0x34;
            buffer[7] = 0x12;
            buffer[8] = 0x34;
        }
        writeBleCmd(buffer);
        return defaultResult;

    }


    private int setEqInfo2(int type, int mode, int count, int[] values) {
        if (!isServiceReady("setEqInfo20")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x53;
        buffer[1] = 0x00;
        buffer[2] = (byte) type;
        buffer[3] = (byte) mode;
        buffer[4] = (byte) count;
        if (count >= 10 && count <= 15) {
            for (int i = 0; i < count; i++) {
                buffer[i + 5] = (byte) values[i];
            }
        }
        writeBleCmd(buffer);
        return defaultResult;
    }


    private int setSmsRspStatus(int status) {
        byte[] buffer = new byte[20];
        buffer[0] = 0x4D;
        buffer[1] = 0x07;
        buffer[2] = (byte) status;
        writeBleCmd(buffer);
        return 0;
    }


    public void warn(String tag, String message) {

        Log.w(tag, message);
        if (debugLogEnabled) {
            String strLog = "[warn]" + tag + ":" + message;
            CommonUtils.appendLog(this, strLog, AppConfig.logDirName, AppConfig.logFileName);

        }
    }


    private int setOfflineSpeechRecognition(boolean enable) {
        if (!isServiceReady("setOfflineSpeechRecognition0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x78;
        buffer[1] = 0x03;
        buffer[2] = (byte) (enable ? 1 : 0);
        writeBleCmd(buffer, true);
        return defaultResult;
    }


    private synchronized boolean connectAuto(String name, String addr) {
        if (isConnectedState()) {
            logWarnSafely(TAG, "connectAuto ignored when connecting state.");
            try {
                if (null != serviceCallback) {
                    serviceCallback.onConnectStateChanged(connectionState);
                    logWarnSafely(TAG, "onConnectStateChanged + " + connectionState);
                }
            } catch (Exception ex) {
                logWarnSafely(TAG, "exception: " + ex.getMessage());
            }
            return false;
        }
        logInfoSafely(TAG, String.format("trying connect to auto [%1$s] ", addr));
        if (addr == null || addr.isEmpty()) {
            return false;
        }
        this.deviceName = name;
        deviceAddress = addr;
        try {
            if (bluetoothAdapter == null) {
                onNotifyBleState(0, false);
                logWarnSafely(TAG, "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }
            BluetoothDevice device = bluetoothAdapter
                    .getRemoteDevice(addr);
            if (device == null) {
                logWarnSafely(TAG, "Device not found.  Unable to connect.");
                onNotifyBleState(0, false);
                return false;
            }
            for (BluetoothGatt g : gattList) {
                if (g != null) {
                    g.close();
                }
            }
            gattList.clear();
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                bluetoothGatt = device.connectGatt(this, true, gattCallback);
            } else {
                bluetoothGatt = device.connectGatt(this, true, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
            gattList.add(bluetoothGatt);
            logInfoSafely(TAG, "Trying to create a new connection auto");
            onNotifyBleState(1, false);
            return true;
        } catch (Exception ex) {
            logErrorSafely(TAG, "connectAuto exception: " + ex.getMessage());
        }
        onNotifyBleState(0, false);
        return false;
    }


    private void logWarnSafely(String tag, String message) {
        try {
            warn(tag, message);
        } catch (Exception ex) {

        }
    }


    private int setPhoneMode(boolean isShow) {
        if (!isServiceReady("setPhontMode")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x07;
        if (isShow == true)
            buffer[1] = 0x01;
        else
            buffer[1] = 0x00;
        writeBleCmd(buffer);
        return defaultResult;
    }


    private int sendVibration(int delay) {
        if (!isServiceReady("sendVibrationSignal")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        if (delay < 0 || delay > 10) {
            delay = 10;
        }
        buffer[0] = 0x04;
        buffer[1] = (byte) delay;
        writeBleCmd(buffer);
        return defaultResult;
    }


    private int setAiChatState(boolean enable) {
        if (!isServiceReady("setAiChatState0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x54;
        buffer[1] = 0x0F;
        buffer[2] = (byte) (enable ? 1 : 0);
        writeBleCmd(buffer, true);
        return defaultResult;
    }


    private void reconnectDevice(boolean isAuto) {
        if (isConnectedState()) {
            logWarnSafely(TAG, "reconnectDevice ignored when connecting state.");
            try {
                if (null != serviceCallback) {
                    serviceCallback.onConnectStateChanged(connectState);
                    logWarnSafely(TAG, "onConnectStateChanged + " + connectState);
                }
            } catch (Exception ex) {
                logWarnSafely(TAG, "exception: " + ex.getMessage());
            }
            return;
        }
        bluetoothManager = null;
        bluetoothAdapter = null;
        initBluetooth();
        resetReconnectDevice();
        removeReconnectCallbacks();
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            if (deviceAddress != null) {
                if (isAuto) {
                    connectAuto(deviceName, deviceAddress);
                } else {
                    connectManual(deviceName, deviceAddress);
                }
            }
        } else {
            logWarnSafely(TAG, "bluetooth state is not ready.");
        }
    }


    private void setSmsRspTotalCrc(int totalCount, int crc) {

        logInfoSafely(TAG, "setSmsRspTotalCrc start: " + Integer.toHexString(crc));

        byte[] buffer = new byte[20];
        buffer[0] = 0x4D;
        buffer[1] = 0x01;
        if (totalCount > 5) {
            totalCount = 5;
        }

        buffer[2] = (byte) totalCount;
        byte[] btarray = ByteConverter.hexToBytes(Integer.toHexString(crc));
        byte[] reversedBtarray = ByteConverter.reverseBytes(btarray, btarray.length);
        for (int i = 0; i < reversedBtarray.length; i++) {
            if (i >= 4) {
                break;
            }
            buffer[i + 3] = reversedBtarray[i];
        }
        logInfoSafely(TAG, "setSmsRspTotalCrc end: " + CommonUtils.bytesToHex(buffer));
        writeBleCmd(buffer);
    }


    private int getDeviceBattery() {
        if (!isServiceReady("getDeviceBatery")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x0B;
        writeBleCmd(buffer);
        return defaultResult;
    }


    private int setEqDeviceCode(int value1, int value2, int value3, int value4, int value5, int value6, int value7,
            int value8, int value9, int value10, int value11, int value12, int value13, int value14, int value15,
            int value16, int value17, int value18) {
        if (!isServiceReady("setDeviceCode0")) {
            return defaultResult;
        }
        writeBleCmd(new byte[]{0x53, 0x00, (byte) value1, (byte) value2, (byte) value3, (byte) value4, (byte) value5,
                (byte) value6, (byte) value7, (byte) value8, (byte) value9, (byte) value10, (byte) value11,
                (byte) value12, (byte) value13, (byte) value14, (byte) value15, (byte) value16, (byte) value17,
                (byte) value18});
        return defaultResult;
    }


    private void logErrorSafely(String tag, String message) {
        try {
            logError(tag, message);
        } catch (Exception ex) {

        }
    }


    private int setHourFormat2(int type) {
        if (!isServiceReady("setHourFormat2")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x1D;
        buffer[1] = (byte) type;
        writeBleCmd(buffer);
        return defaultResult;
    }


    /**
     * Only under protocol type 2 does a matching command require a session response;
     * otherwise a match is only logged.
     */
    private boolean requiresSessionResponse(String cmd) {
        String[] noResponseCmds = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C", "0D", "0F",
                "11", "13", "14", "15", "16", "17", "18", "19", "1A", "1B", "1C", "1D", "1E", "1F", "21", "23", "24",
                "25", "26", "27", "28", "29", "2A", "2B", "2C", "2D", "2E", "2F"};
        String[] responseCmds = {"c4", "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "fb", "fc", "fd", "fe",
                "ff"};
        int protocolType = AppConfig.protocolType;
        boolean result = false;
        if (protocolType == 2) {
            for (int i = 0; i < 15; i++) {
                if (cmd.equalsIgnoreCase(responseCmds[i])) {
                    logDebugSafely(TAG,
                            "process_cmd_runnable running has response type require session response " + cmd);
                    return true;
                }
            }
            return result;
        }
        for (int i = 0; i < 42; i++) {
            if (cmd.equalsIgnoreCase(noResponseCmds[i])) {
                logDebugSafely(TAG, "process_cmd_runnable running no response type require session response " + cmd);
                break;
            }
        }
        return result;
    }


    private int openRawDataNotification2(boolean enable) {
        if (!isServiceReady("openRawDataNotification0")) {
            return defaultResult;
        }
        if (enable) {
            initCharacteristicRawData();
        } else {
            releaseCharacteristicRawData();
        }
        return defaultResult;
    }


    private int setDeviceName2(String name) {
        if (!isServiceReady("setDeviceName0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x30;
        byte[] nameArray = name.getBytes();
        for (int i = 0; i < nameArray.length && i < 11; i++) {
            buffer[i + 1] = nameArray[i];
        }
        writeBleCmd(buffer);
        return defaultResult;
    }


    private int setGSensorIndState2(boolean enable) {
        if (!isServiceReady("setGSensorIndState0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x78;
        buffer[1] = (byte) (enable ? 1 : 0);
        writeBleCmd(buffer, true);
        return defaultResult;
    }


    private int setWorshipInfo2(int first, int second) {
        if (!isServiceReady("setWorshipInfo0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x78;
        buffer[1] = 0x07;
        buffer[2] = (byte) first;
        buffer[3] = (byte) second;
        writeBleCmd(buffer, true);
        return defaultResult;
    }


    public void logError(String tag, String message) {
        Log.e(tag, message);
        if (debugLogEnabled) {
            String strLog = "[error]" + tag + ":" + message;
            CommonUtils.appendLog(this, strLog, AppConfig.logDirName, AppConfig.logFileName);

        }
    }


    private int setDeviceCode2(int first, int second, int third) {
        if (!isServiceReady("setDeviceCode0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x4B;
        buffer[1] = (byte) first;
        buffer[2] = (byte) second;
        buffer[3] = (byte) third;
        writeBleCmd(buffer);
        return defaultResult;
    }


    private void logInfoSafely(String tag, String message) {
        try {
            logInfo(tag, message);
        } catch (Exception ex) {

        }
    }


    public int setDeviceDialState2(int index) {
        if (!isServiceReady("setDeviceDialState0")) {
            return defaultResult;
        }
        clearCommandQueue(true);
        byte[] buffer = new byte[20];
        buffer[0] = 0x35;
        buffer[1] = (byte) index;
        writeBleCmd(buffer);
        return defaultResult;
    }


    private int setAiConnectionMethod2(int method) {
        if (!isServiceReady("setAiConnectionMethod0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x54;
        buffer[1] = 0x14;
        buffer[2] = (byte) method;
        writeBleCmd(buffer, true);
        return defaultResult;
    }


    private void startFtpDownload(String hostname, String username, String password, int port, String path, final int fileType) {
        if (!isServiceReady("startFtpDownloadTask0")) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AsyncTask task = ftpDownloadTask;
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        logInfoSafely(TAG, "FtpDownloadTask is already running!");
                        return;
                    }
                    ftpDownloadTask = new FtpDownloadTask();
                    ftpDownloadTask.setContext(BluetoothLeService.this);
                    ftpDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hostname, String.valueOf(port), username, password, path, String.valueOf(fileType));
                    logInfoSafely(TAG, "FtpDownloadTask start executeOnExecutor.");
                    if (ftpTimeoutHandler == null) {
                        ftpDownloadPercent = 0;
                        ftpTimeoutHandler = new Handler();
                        ftpTimeoutHandler.postDelayed(ftpTimeoutRunnable, delaySeconds * 1000L);
                    }
                } catch (Exception ex) {
                    logWarnSafely(TAG, "startFtpDownloadTask exception: " + ex.getMessage());
                }
            }

        }, 5 * 1000L);

    }


    public void logInfo(String tag, String message) {
        Log.i(tag, message);
        if (debugLogEnabled) {
            String strLog = "[info]" + tag + ":" + message;
            CommonUtils.appendLog(this, strLog, AppConfig.logDirName, AppConfig.logFileName);
        }
    }


    private void logDebugSafely(String tag, String message) {
        try {
            logDebug(tag, message);
        } catch (Exception ex) {

        }
    }


    private int writeCharacteristic2(String uuid, byte[] value) {
        try {
            if (bluetoothGatt == null) {
                logWarnSafely(TAG, "mBluetoothGatt null");
                return 0;
            }
            BluetoothGattService service = serviceMap.get(uuid);
            if (service == null) {
                logWarnSafely(TAG, "gap_service null");
                return 1;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic == null) {
                logWarnSafely(TAG, "dev_name null");
                return 2;
            }
            characteristic.setValue(value);
            logInfoSafely(TAG, "writeCharacteristic0" + bluetoothGatt.writeCharacteristic(characteristic));
        } catch (Exception ex) {
            logErrorSafely(TAG, "writeCharacteristic0 exception: " + ex.getMessage());
            return 3;
        }
        return successResult;
    }


    private boolean writeTxCharacteristic(byte[] value) {
        setReady(false);
        try {
            if (bluetoothGatt == null) {
                logWarnSafely(TAG, "mBluetoothGatt null");
                return false;
            }
            BluetoothGattService service = serviceMap.get(SampleGattAttributes.HJT_IBRACELETPLUS_TX);
            if (service == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.HJT_IBRACELETPLUS_TX));
            if (characteristic == null) {
                logWarnSafely(TAG, "dev_name null");
                return false;
            }
            characteristic.setValue(value);
            return bluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception ex) {
            logWarnSafely(TAG, "writeCharacteristic exception: " + ex.getMessage());
            return false;
        }
    }


    private boolean writeBleCmd(byte[] buffer) {
        try {
            return writeBleCmd(buffer, false);
        } catch (Exception ex) {
            logErrorSafely(TAG, "writeBleCmd exception: " + ex.getMessage());
            return false;
        }
    }


    private int applyOption(BleClientOption client) {
        // Called by setOption once the SDK validation (mAuthResult) has passed there. A null client is stored and
        // nothing else changes.
        this.clientOption = client;
        logInfoSafely(TAG, "setOption");
        if (this.clientOption == null) {
            return mAuthResult;
        }
        if (this.clientOption.getDeviceProfile() != null) {
            this.enableLight = this.clientOption.getDeviceProfile().isEnableLight();
            this.enableVibrate = this.clientOption.getDeviceProfile().isEnableVibrate();
            this.enableQuiet = this.clientOption.getDeviceProfile().isEnableQuite();
            this.quietStartHour = this.clientOption.getDeviceProfile().getQuiteStartHour();
            this.quietEndHour = this.clientOption.getDeviceProfile().getQuiteEndHour();
            this.quietStartMin = this.clientOption.getDeviceProfile().getQuiteStartMin();
            this.quietEndMin = this.clientOption.getDeviceProfile().getQuiteEndMin();

            this.enableCalling = this.clientOption.getDeviceProfile().isEnableCalling();
            this.enableShortVideo = this.clientOption.getDeviceProfile().isEnableShortVideo();
            this.wearMode = this.clientOption.getDeviceProfile().getWearMode();
            this.lightDegree = this.clientOption.getDeviceProfile().getLightDegree();

            logInfoSafely(TAG, "this.enableCalling:" + this.enableCalling);
            logInfoSafely(TAG, "this.enableShortVideo:" + this.enableShortVideo);
            logInfoSafely(TAG, "this.wearMode:" + this.wearMode);
            logInfoSafely(TAG, "this.lightDegree:" + this.lightDegree);
        }

        if (this.clientOption.getUserProfile() != null) {
            this.height = this.clientOption.getUserProfile().getHeight();
            this.weight = this.clientOption.getUserProfile().getWeight();
            this.stride = this.clientOption.getUserProfile().getStride();
            this.unit = this.clientOption.getUserProfile().getUnit();

            this.gender = this.clientOption.getUserProfile().getGender();
            logInfoSafely(TAG, "this.gender:" + this.gender);
            this.age = this.clientOption.getUserProfile().getAge();
            logInfoSafely(TAG, "this.age:" + this.age);
        }

        if (this.clientOption.getItemsTimer() != null) {
            if (this.clientOption.getItemsTimer().size() > 0) {
                this.alarmList = this.clientOption.getItemsTimer();
            }

        }

        if (this.clientOption.getWeather() != null) {
            this.weatherList = this.clientOption.getWeather();
        }

        return mAuthResult;

    }


    private void connectWifiSuggestion(WifiManager wifiManager, String ssid, String password, int retryTimes) {
        logWarnSafely(TAG, "ftp connectWithNetworkSuggestion : " + ssid);

        WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build();

        wifiManager.removeNetworkSuggestions(Collections.singletonList(suggestion));
        // 将网络建议添加到系统
        int status = wifiManager.addNetworkSuggestions(Collections.singletonList(suggestion));

        if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS
                || status == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP
                || status == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED) {
            // 使用 WifiNetworkSpecifier 连接到指定的网络
            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build();

            // 获取connectivityManager实例
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            releaseWifiNetwork();
            wifiNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    logWarnSafely(TAG, "ftp Network onAvailable : " + ssid);

                    connectivityManager.bindProcessToNetwork(network);

                    onFtpWifiConnected(ssid);

                }

                @Override
                public void onUnavailable() {
                    broadcastFtpConnectionFailed("ftp Network unavailable", ssid, password, retryTimes);
                }
            };
            connectivityManager.requestNetwork(request, wifiNetworkCallback);
        } else {
            broadcastFtpConnectionFailed("ftp Failed to add network suggestion: " + status, ssid, password, retryTimes);
        }
    }


    private void releaseWifiNetwork() {
        ConnectivityManager.NetworkCallback callback = wifiNetworkCallback;
        if (callback == null) {
            return;
        }
        wifiNetworkCallback = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (IllegalArgumentException e) {
            logWarnSafely(TAG, "unregisterNetworkCallback exception: " + e.getMessage());
        }
        connectivityManager.bindProcessToNetwork(null);
    }


    /**
     * 设置闲置时间
     */
    private int setIdleTime3(boolean enable) {
        if (!isServiceReady("setIdleTime")) {
            return defaultResult;
        }

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x3e;
        cmdString[1] = (byte) (enable ? 1 : 0);

        writeBleCmd(cmdString, true);
        return defaultResult;
    }


    /**
     * 添加校验和到数据包
     *
     * @param packet 数据包
     * @return 数据包
     */
    private byte[] addChecksum(byte[] packet, int length) {
        int checksum = 0;

        // 计算校验和
        for (int i = 0; i < length - 1; i++) {
            checksum += packet[i];
        }

        // 将校验和添加到最后一个字节
        packet[length - 1] = (byte) checksum;

        return packet;
    }


    /**
     * 获取指定日期的运动数据
     */
    private int getMultipleSportDataByDay(int day) {
        if (!isServiceReady("getMultipleSportDataByDay")) {
            return defaultResult;
        }

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x25;
        cmdString[1] = (byte) day;

        writeBleCmd(cmdString);
        return defaultResult;
    }


    private int setNormalAlarm(AlarmInfoItem item) {
        if (!isServiceReady("setNormalAlarm0")) {
            return defaultResult;
        }

        item.getAlarm_id();

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x0D;

        // note: one cmd (0x0d) to set time for one segment alarm
        cmdString[1] = (byte) item.getAlarm_id();// alarm id
        cmdString[2] = (byte) item.getEnableType();// enable
        cmdString[3] = (byte) item.getHour();// hour
        cmdString[4] = (byte) item.getMinute();// minute
        cmdString[5] = (byte) item.getEnableSunday();// week

        cmdString[6] = (byte) item.getEnableMonday();
        cmdString[7] = (byte) item.getEnableTuesday();
        cmdString[8] = (byte) item.getEnableWednesday();
        cmdString[9] = (byte) item.getEnableThursday();
        cmdString[10] = (byte) item.getEnableFriday();
        cmdString[11] = (byte) item.getEnableSaturday();
        if (item.isSingle()) {
            cmdString[12] = (byte) 0x01;
        } else {
            cmdString[12] = (byte) 0x0;
        }
        Log.i(TAG, "setNormalAlarm0： " + CommonUtils.bytesToHex(cmdString));
        writeBleCmd(cmdString);

        // note: other cmd (0x1c) to set alarm content
        try {
            byte[] contentBytes = item.getContent().getBytes(StandardCharsets.UTF_8);

            int maxLength = 54;

            if (contentBytes.length <= 54) {
                maxLength = contentBytes.length;
            }

            int leftPiece = 0;
            // content length is not a multiple of 18
            if ((maxLength % 18) != 0) {
                leftPiece = 1;
            }
            Log.i(TAG, "setNormalAlarm0 leftPiece： " + leftPiece);
            // total piece
            int nPiece = maxLength / 18 + leftPiece;
            Log.i(TAG, "setNormalAlarm0 maxLength： " + maxLength);
            Log.i(TAG, "setNormalAlarm0 length： 18");
            Log.i(TAG, "setNormalAlarm0 nPiece： " + nPiece);
            for (int i = 0; i < nPiece; i++) {
                // piece end or not: 1 end, 0 not
                int content_end_flag = 0;
                if (i >= nPiece - 1) {
                    content_end_flag = 1;
                }
                // part content length

                int currentLength = Math.min(contentBytes.length - i * 18,
                        18);

                byte[] cmdString2 = new byte[20];
                cmdString2[0] = (byte) 0x1c;
                cmdString2[1] = (byte) ( content_end_flag << 7
                        | i << 4 | item.getAlarm_id());
                Log.i(TAG, "setNormalAlarm0 content_end_flag： " + content_end_flag);
                Log.i(TAG, "setNormalAlarm0 content_id： " + i);
                Log.i(TAG, "setNormalAlarm0 alarm id： " + item.getAlarm_id());

                System.arraycopy(contentBytes, i * 18, cmdString2, 2,
                        currentLength);
                Log.i(TAG, "setNormalAlarm0： " + CommonUtils.bytesToHex(cmdString2));
                writeBleCmd(cmdString2);
            }

        } catch (Exception e) {
            logWarnSafely(TAG, "exception: " + e.getMessage());
        }
        return defaultResult;
    }


    private void broadcastFtpConnectionFailed(String errMessage, String ssid, String password, int retryTimes) {
        logWarnSafely(TAG, "ftp onConnectionFailed : " + errMessage);
        // 构造Intent
        Intent intent = new Intent(AppConfig.ACTION_NOTIFY_WIFI_CONNECT_ERROR);
        intent.setPackage(getPackageName());
        // 放入自定义数据
        intent.putExtra("errMessage", errMessage);
        intent.putExtra("ssid", ssid);
        intent.putExtra("password", password);
        intent.putExtra("retryTimes", retryTimes);

        // 发送广播
        sendBroadcast(intent);
    }


    /**
     * 血压调校
     */
    private int setBpAdjust(int sys, int dia) {

        if (!isServiceReady("setBPAdjust0")) {
            return defaultResult;
        }

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x33;

        byte[] sysBytes = ByteConverter.intToBytes(sys);
        cmdString[1] = sysBytes[0];
        cmdString[2] = sysBytes[1];
        byte[] diaBytes = ByteConverter.intToBytes(dia);
        cmdString[3] = diaBytes[0];
        cmdString[4] = diaBytes[1];
        writeBleCmd(cmdString);

        return defaultResult;
    }


    private int setHeartRateMode2(boolean isOpen, int onceLongMode, int intervalTimer) {
        if (!isServiceReady("setHeartRateMode2")) {
            return defaultResult;
        }

        byte[] cmdString = new byte[20];
        if (isOpen) {
            cmdString[0] = (byte) 0x14;
            byte[] onceLongModes = ByteConverter.intToBytes(onceLongMode);
            cmdString[1] = onceLongModes[0];
            cmdString[2] = onceLongModes[1];
            cmdString[3] = onceLongModes[2];
            cmdString[4] = onceLongModes[3];
        } else {
            cmdString[0] = (byte) 0x15;
        }

        cmdString[5] = (byte) intervalTimer;
        writeBleCmd(cmdString, true);

        return defaultResult;
    }


    private void scheduleGetDataByDayEnd(String[] input, boolean delay) {
        // 延迟后执行onGetDataByDayEnd
        if (pollRunnable != null) {
            mainHandler.removeCallbacks(pollRunnable);
        }

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                if (serviceCallback != null) {
                    try {
                        int day = Integer.parseInt(input[0], 16) - 15;
                        long origin = Integer.parseInt(
                                input[4] + input[3] + input[2] + input[1], 16);
                        origin = origin - timeOffset / 1000;
                        serviceCallback.onGetDataByDayEnd(day, origin);
                    } catch (Exception e) {
                        logWarnSafely(TAG, "exception: " + e.getMessage());
                    }

                }
            }
        };
        if (delay) {
            mainHandler.postDelayed(pollRunnable, callbackDelayMs);
        }

    }


    /**
     * 获取ota信息
     */
    private int getOtaInfo2(boolean bool) {
        if (!isServiceReady("getOtaInfo")) {
            return defaultResult;
        }

        busy = true;

        // ota is made by the constructor and replaced by startFileOta2. busy is set before the
        // device info request goes out.
        ota.otaStarted = bool;
        requestDeviceInfo();
        return defaultResult;
    }


    // 获取心电数据
    private int getEcgData(int timestamp) {

        if (!isServiceReady("getEcgData0")) {
            return defaultResult;
        }

        int timestampOffset = timestamp + TimeZone.getDefault().getRawOffset() / 1000;

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x2c;

        cmdString[4] = (byte) ((timestampOffset & 0xff000000) >> 24);
        cmdString[3] = (byte) ((timestampOffset & 0x00ff0000) >> 16);
        cmdString[2] = (byte) ((timestampOffset & 0x0000ff00) >> 8);
        cmdString[1] = (byte) (timestampOffset & 0x000000ff);

        writeBleCmd(cmdString);
        return defaultResult;
    }


    private int sendPhoneVolume2(int hands, int wristDir, int timeOut, int warnStrength) {
        if (!isServiceReady("sendPhoneVolume0")) {
            return defaultResult;
        }

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x49;

        cmdString[1] = (byte) hands;
        cmdString[2] = (byte) wristDir;
        cmdString[3] = (byte) timeOut;
        cmdString[4] = (byte) warnStrength;
        writeBleCmd(cmdString);
        return defaultResult;
    }


    /**
     * 设置提醒文本
     */
    private int setReminderText2(int sourceId, String text) {
        if (!isServiceReady("setReminderText0")) {
            return defaultResult;
        }

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x32;

        cmdString[1] = (byte) sourceId;

        byte[] textBytes = text.getBytes();
        for (int i = 0; i < textBytes.length; i++) {
            if (i < 18) {
                cmdString[i + 2] = textBytes[i];
            }
        }
        writeBleCmd(cmdString);
        return defaultResult;
    }


    /**
     * 设置本地通知条目
     *
     * @param smsList
     */
    private void sendSmsRspCrc(List<SmsRspInfoItem> smsList) {
        logInfoSafely(TAG, "setSmsRspItemCrc size: " + smsList.size());

        int totalLength = 20;
        byte[] cmdString = null;

        for (int i = 0; i < smsList.size() && i < 5; i++) {
            int crc = CrcUtils.update(-1, smsList.get(i).getContent());
            logInfoSafely(TAG, "item " + i + " crc: " + Integer.toHexString(crc));
            // 初始化
            if (i % 4 == 0) {
                cmdString = new byte[totalLength];
                cmdString[0] = (byte) 0x4d;
                cmdString[1] = 2;
                cmdString[2] = (byte) (i + 1);
                cmdString[3] = 0;
                // 补齐20字节
                for (int j = 3 + 1; j < totalLength; j++) {
                    cmdString[j] = 0;
                }
                logInfoSafely(TAG, "item " + i + " init value");
            }

            byte[] bytes = ByteConverter.hexToBytes(Integer.toHexString(crc));
            byte[] littleEndian = ByteConverter.reverseBytes(bytes, bytes.length);
            for (int i1 = 0; i1 < littleEndian.length; i1++) {
                int ii = i > 3 ? 0 : i;
                if (i1 < 4) {
                    cmdString[ii * 4 + i1 + 4] = littleEndian[i1];
                }
            }

            if (i % 4 == 3) {
                // send
                logInfoSafely(TAG,
                        "item " + i + " send hex: " + CommonUtils.bytesToHex(cmdString));
                writeBleCmd(cmdString);
            } else if (i == smsList.size() - 1) {
                logInfoSafely(TAG,
                        "item " + i + " send hex: " + CommonUtils.bytesToHex(cmdString));
                writeBleCmd(cmdString);
            }

        }
    }


    private void onNotifyBleState(int state, boolean disconnect) {
        logWarnSafely(TAG, "onNotifyBleState: " + connectState + " -> " + state);
        connectState = state;
        try {
            if (serviceCallback == null) {
                return;
            }
            this.serviceCallback.onConnectStateChanged(state);
        } catch (Exception e) {
            logWarnSafely(TAG, "exception: " + e.getMessage());
        }

    }


    private boolean displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return false;
        }
        BluetoothGattService gattService;

        try {
            // characteristics table of available services
            characteristicGroups = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
            logInfoSafely(TAG, "gattServices size: " + gattServices.size());
            for (BluetoothGattService gattService2 : gattServices) {
                gattService = gattService2;
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                ArrayList<BluetoothGattCharacteristic> charas =
                        new ArrayList<BluetoothGattCharacteristic>();
                logInfoSafely(TAG, "gattCharacteristics " + gattCharacteristics.size());
                // Loops through available characteristics
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    charas.add(gattCharacteristic);
                    String serviceUUID = gattCharacteristic.getUuid().toString();
                    if (serviceUUID.equalsIgnoreCase(SampleGattAttributes.HJT_IBRACELETPLUS_TX)) {
                        this.serviceMap.put(serviceUUID, gattService);
                    } else if (serviceUUID.equalsIgnoreCase(SampleGattAttributes.RAW_DATA_TX)) {
                        this.serviceMap.put(serviceUUID, gattService);
                    }
                    for (String uuid : characteristicUuids) {
                        if (serviceUUID.equalsIgnoreCase(uuid)) {
                            this.serviceMap.put(serviceUUID, gattService);
                            logInfoSafely(TAG, "hmBgs " + serviceUUID);
                        }
                    }

                }

                characteristicGroups.add(charas);
            }

            Boolean foundBattery = false;
            Boolean foundRead = false;
            Boolean foundWrite = false;
            Boolean foundRawRead = false;
            Boolean foundRawWrite = false;
            for (ArrayList<BluetoothGattCharacteristic> arrayList : characteristicGroups) {
                for (BluetoothGattCharacteristic gattCharacteristic : arrayList) {
                    String serviceUUID = gattCharacteristic.getUuid().toString();

                    logInfoSafely(TAG,
                            String.format("find characteristic [%1$s]", serviceUUID));
                    if (SampleGattAttributes.HJT_IBRACELETPLUS_RX
                            .equalsIgnoreCase(serviceUUID)) {
                        foundRead = true;
                    }

                    if (SampleGattAttributes.HJT_IBRACELETPLUS_TX
                            .equalsIgnoreCase(serviceUUID)) {
                        foundWrite = true;
                    }

                    if (SampleGattAttributes.RAW_DATA_RX
                            .equalsIgnoreCase(serviceUUID)) {
                        foundRawRead = true;
                    }

                    if (SampleGattAttributes.RAW_DATA_TX.equalsIgnoreCase(serviceUUID)) {
                        foundRawWrite = true;
                    }
                }
            }

            logWarnSafely(
                    TAG,
                    String.format(
                            "displayGattServices: find battery[%1$b], read[%2$b], write[%3$b], raw read[%2$b], raw write[%3$b]",
                            foundBattery, foundRead, foundWrite, foundRawRead, foundRawWrite));
            if (foundRead && foundWrite) {

                resetReconnectDevice();
                removeReconnectCallbacks();

                logInfoSafely(TAG,
                        String.format("changed discovery connectState[%d] ", connectState));
                userDisconnected = false;
                logInfoSafely(TAG,
                        "enter silence mode " + silenceMode + " mUserDisconnected " + userDisconnected);

                return true;

            } else {
                logInfoSafely(TAG, "can not found characteristic, will be reconnect 5 seconds later.");
                reconnectFromDisconnect();
            }

        } catch (Exception e) {
            logWarnSafely(TAG, "exception: " + e.getMessage());
        }

        return false;
    }


    // 获取指定日期每小时的运动数据回调
    private void scheduleGetMultipleSportData(String[] input, boolean delay) {
        // 延迟后执行onGetMultipleSportData回调
        if (backupRunnable != null) {
            mainHandler.removeCallbacks(backupRunnable);
        }

        backupRunnable = new Runnable() {
            @Override
            public void run() {
                if (serviceCallback != null) {
                    try {
                        long origin = Integer.parseInt(
                                input[4] + input[3] + input[2] + input[1], 16);
                        origin = origin - timeOffset / 1000;
                        String timeStamp = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                .format(new Date(origin * 1000L + 0));

                        int wfhr = Integer.parseInt(input[5], 16);
                        int tempWf = Integer.parseInt(input[6], 16);
                        int wf = wfhr & 0x0f;
                        int hr = (tempWf << 4) + (wfhr >> 4);
                        serviceCallback.onGetMultipleSportData(2, timeStamp, wf, hr);
                    } catch (Exception e) {
                        logWarnSafely(TAG, "exception: " + e.getMessage());
                    }

                }
            }
        };
        if (delay) {
            mainHandler.postDelayed(backupRunnable, callbackDelayMs);
        }
    }


    /**
     * 打电话字节
     */
    private int sendPhoneCallState2(int onoff, int IDtype, int sourceId, int donotDisturbMode) {
        if (!isServiceReady("sendPhoneCallState0")) {
            return defaultResult;
        }

        byte[] cmdString = new byte[20];
        cmdString[0] = (byte) 0x43;

        cmdString[1] = (byte) onoff;// 将整数值存储在字节数组中
        cmdString[2] = (byte) IDtype;// 将整数值存储在字节数组中
        cmdString[3] = (byte) sourceId;

        cmdString[4] = (byte) donotDisturbMode;// 将整数值存储在字节数组中
        writeBleCmd(cmdString);

        return defaultResult;
    }


    /**
     * 文件升级
     * @param filetype
     * @param path
     * @return
     */
    private int startFileOta2(int filetype, String path) {
        logDebug(TAG, "startFileOta0");
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);

        ota = new Ota(BluetoothLeService.this);
        ota.startOta(filetype, path, device);

        return 0;
    }


    private int sendECardInfoCrc(ECardInfo eCardInfo) {
        if (!isServiceReady("setECardInfoCrc0")) {
            return defaultResult;
        }

        List<ECardInfoItem> items = new ArrayList<>();
        items = eCardInfo.getItemsECard();

        int eCardsContentSize = 0;
        int crc = -1;
        int eCardsCrcValue = 0;
        for (int i = 0; i < items.size() && i < 10; i++) {
            crc = 0xffffffff;
            crc = CrcUtils.update(crc, items.get(i).getName());
            crc = CrcUtils.update(crc, items.get(i).getContent());
            eCardsCrcValue += crc;
        }
        eCardsContentSize = items.size();
        sendECardsTotalCrc(eCardsContentSize, eCardsCrcValue);

        sendECardItemCrc(items);
        return defaultResult;
    }


    private void sendECardItemCrc(List<ECardInfoItem> items) {
        logInfoSafely(TAG, "setECardItemCrc size: "+ items.size());
        int crc = 0xffffffff;
        byte[] cmd = null;
        for (int i = 0; i < items.size() && i < 10; i++) {
            crc = 0xffffffff;
            crc = CrcUtils.update(crc, items.get(i).getName());
            crc = CrcUtils.update(crc, items.get(i).getContent());
            logInfoSafely(TAG, "item " + i + " crc: "+ Integer.toHexString(crc));

            int pos = i % 4;
            if (pos == 0) {
                cmd = new byte[20];
                cmd[0] = 0x4c;
                cmd[1] = 0x2;
                cmd[2] = (byte)(i+1);
                cmd[3] = 0x0;

                for (int j = 4; j < 20; j++) {
                    cmd[j] = 0x00;
                }
                logInfoSafely(TAG, "item " + i + " init value");
            }

            byte[] crcByteArray = ByteConverter.hexToBytes(Integer.toHexString(crc));
            byte[] crcReverseByteArray = ByteConverter.reverseBytes(crcByteArray, crcByteArray.length);
            for (int j = 0; j < crcReverseByteArray.length && j < 4; j++) {
                cmd[j+4+i%4*4] = crcReverseByteArray[j];
            }
            logInfoSafely(TAG, "item " + i + " hex: " + CommonUtils.bytesToHex(cmd));

            if (pos == 3) {
                logInfoSafely(TAG, "item " + i + " send hex: " + CommonUtils.bytesToHex(cmd));
                writeBleCmd(cmd);
            } else if (i == items.size() - 1) {
                logInfoSafely(TAG, "item " + i + " send hex: " + CommonUtils.bytesToHex(cmd));
                writeBleCmd(cmd);
            }
        }
    }


    private void startServiceDiscovery(BluetoothGatt gatt) {
        if (connectionManager != null) connectionManager.cancel();

        connectionManager = new RetryManager(gatt, new RetryManager.RetryCallback() {
            @Override
            public void onSuccess() {
                logInfoSafely(TAG, "discovery service success！");
                onServicesDiscovered();
            }

            @Override
            public void onRetryError(String msg) {
                logWarnSafely(TAG, "discovery service failure！");
                onServiceDiscoveryRetry(msg);
            }

            @Override
            public void onRetriesExhausted() {
                logErrorSafely(TAG, "discovery service failure all the times！");
                reconnectNow();
            }
        });
    }


    private int sendECardItemContent(ECardInfoItem item, boolean isActivied) {
        if (!isServiceReady("setECardItemContent0")) {
            return defaultResult;
        }

        int sendEcardPos = item.getEcardId()%16;
        byte[] cmd;
        String contentStr = item.getName();
        if (contentStr == null || contentStr.isEmpty()) return defaultResult;

        try {
            byte[] srcBuff = contentStr.getBytes(StandardCharsets.UTF_8);
            int times = (srcBuff.length)/15 + 1;
            for (int i = 0; i < times && i < 4; i++) {
                cmd = new byte[20];
                cmd[0] = 0x4c;
                cmd[1] =  0x04;
                cmd[2] =  (byte) sendEcardPos;
                cmd[3] =  (byte) times;
                cmd[4] =  (byte) (i+1);
                int length = srcBuff.length - i*15 < 15 ? srcBuff.length - i*15 : 15;
                System.arraycopy(srcBuff, i*15, cmd, 5, length);
                writeBleCmd(cmd);
            }
        } catch (Exception e) {
            logWarnSafely(TAG, "exception: " + e.getMessage());
        }
        return defaultResult;
    }


    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enable If true, enable notification. False otherwise.
     */
    private void setCharacteristicNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        try {
            if (bluetoothAdapter == null || bluetoothGatt == null) {
                logErrorSafely(TAG, "BluetoothAdapter not initialized");
                return;
            }

            boolean ret = bluetoothGatt.setCharacteristicNotification(characteristic, enable);
            logInfoSafely(TAG, String.format("setCharacteristicNotification [%s] enable [%s] result [%s]",
                    characteristic.getUuid().toString(), String.valueOf(enable), String.valueOf(ret)));

            String string = SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG;
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(string));
            if (null != descriptor) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                ret = bluetoothGatt.writeDescriptor(descriptor);
                logInfoSafely(TAG, "descriptor result: " + ret);
            }

            logInfoSafely(TAG, "descriptor " + descriptor);
        } catch (Exception e) {
            logErrorSafely(TAG, "setCharacteristicNotification exception: " + e.getMessage());
        }
    }


    private int sendSmsRspInfoCrc(SmsRspInfo smsRspInfo) {
        if (!isServiceReady("setSmsRspInfoCrc0")) {
            return defaultResult;
        }

        List<SmsRspInfoItem> items = new ArrayList<>();
        items = smsRspInfo.getItems();
        int rspContentSize = 0;
        int crc = -1;
        int rspCrcValue = 0;
        for (int i = 0; i < items.size() && i < 5; i++) {
            crc = 0xffffffff;
            crc = CrcUtils.update(crc, items.get(i).getContent());
            rspCrcValue += crc;
        }
        rspContentSize = items.size();
        setSmsRspTotalCrc(rspContentSize, rspCrcValue);

        sendSmsRspCrc(items);
        return defaultResult;
    }


    /**
     * Set uuids
     */
    private int setUuids(String[] serviceUuids, String[] characteristicUuids, boolean notwork) {
        logInfoSafely(TAG, "setUuid0 " + notwork);
        this.serviceUuids = serviceUuids;
        this.characteristicUuids = characteristicUuids;
        this.isAncsEnabled = notwork;
        return okResult;
    }


    /**
     * Send command to ble peripheral
     */
    private boolean writeBleCmd(byte[] cmd, boolean first) {
        if (cmd == null){
            logErrorSafely(TAG, "writeBleCmd : cmd is null");
            return false;
        }

        String cmdType = Integer.toHexString(0xff & cmd[0]);
        if(!isAbnormalState()){
            logErrorSafely(TAG, "writeBleCmd : connect state is false, drop cmd " + CommonUtils.bytesToHex(cmd));
            return  false;
        }

        String[] filterUuid = {"c6"};
        if (silenceMode && cmdType.equalsIgnoreCase(filterUuid[0])) {
            logInfoSafely(TAG, "writeBleCmd : silence mode, not allow cmd " + CommonUtils.bytesToHex(cmd));
            return false;
        }

        String[] dataHistoryUuid = {"a1", "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "fb", "fc", "fd", "fe", "ff"};
        if(isLocked){
            for (int k=0; k<dataHistoryUuid.length; k++) {
                if (cmdType.equalsIgnoreCase(dataHistoryUuid[k])) {
                    logInfoSafely(TAG, "writeBleCmd : sync history mode, not allow cmd " + CommonUtils.bytesToHex(cmd));
                    return false;
                }
            }
        }

        if (cmdType.equalsIgnoreCase("49")) {
            for (byte[] b : commandQueue) {
                cmdType = Integer.toHexString(0xff & b[0]);
                if (cmdType.equalsIgnoreCase("49")) {
                    commandQueue.remove(b);
                    logInfoSafely(TAG, "writeBleCmd remove pre cmd : " + CommonUtils.bytesToHex(b));
                }
            }
        }

        logInfoSafely(TAG, "writeBleCmd add " + CommonUtils.bytesToHex(cmd));
        if (first) {
            commandQueue.add(0, cmd);
        } else {
            commandQueue.add(cmd);
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(commandThread == null){
                    commandThread = new Thread(commandRunnable);
                    commandThread.start();
                }
            }
        });
        return true;
    }


    /* ---------------------- Intent broadcast ------------------------------------------------ */
    private void broadcastAction(String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }


    /**
     * Broadcast to UI
     */
    private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        try {
            final Intent intent = new Intent(action);
            if (UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT).equals(characteristic.getUuid())) {
                int flag = characteristic.getProperties();
                int format;
                if ((flag & 0x01) != 0) {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                    logDebugSafely(TAG, "Heart rate format UINT16.");
                } else {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                    logDebugSafely(TAG, "Heart rate format UINT8.");
                }

                final int heartRate = characteristic.getIntValue(format, 1);
                logDebugSafely(TAG, String.format("Received heart rate: %d", heartRate));
                intent.putExtra(AppConfig.EXTRA_DATA, String.valueOf(heartRate));
            } else {
                // For all other profiles, writes the data formatted in HEX.
                final byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                    intent.putExtra(AppConfig.EXTRA_DATA, stringBuilder.toString());
                }
            }
            sendBroadcast(intent);
        } catch (Exception e){
            logWarnSafely(TAG, "broadcastUpdate exception: " + e.getMessage());
        }
    }


    private void connectToWifi(String ssid, String password, int timeout) {
        logWarnSafely(TAG, "ftp connectToWifi : " + ssid);
        connectedWifiSsid = ssid;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (Build.VERSION.SDK_INT >= 29) {
            connectWifiSuggestion(wifiManager, ssid, password, timeout);
        } else {
            connectWifiNetwork(wifiManager, ssid, password, timeout);
        }
    }


    private void connectWifiNetwork(WifiManager wifiManager, String ssid, String password, int timeout) {
        String formattedSsid = "\"" + ssid + "\"";
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration existingConfig : configuredNetworks) {
                if (existingConfig.SSID != null && existingConfig.SSID.equals(formattedSsid)) {
                    wifiManager.removeNetwork(existingConfig.networkId);
                    wifiManager.saveConfiguration();
                }
            }
        }

        // Add new network
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = formattedSsid;
        wifiConfig.preSharedKey = "\"" + password + "\"";
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        int netId = wifiManager.addNetwork(wifiConfig);
        if (netId == -1) {
            broadcastFtpConnectionFailed("Failed to add network", ssid, password, timeout);
            return;
        }
        wifiManager.saveConfiguration();

        // Enable the network
        List<WifiConfiguration> currentNetworks = wifiManager.getConfiguredNetworks();
        int targetNetworkId = -1;
        if (currentNetworks != null) {
            for (WifiConfiguration network : currentNetworks) {
                if (network.SSID != null && network.SSID.equals(formattedSsid)) {
                    targetNetworkId = network.networkId;
                    break;
                }
            }
        }

        if (targetNetworkId != -1) {
            wifiManager.disconnect();
            boolean enabled = wifiManager.enableNetwork(targetNetworkId, true);
            wifiManager.reconnect();

            if (!enabled) {
                broadcastFtpConnectionFailed("Failed to enable network", ssid, password, timeout);
            }
        } else {
            broadcastFtpConnectionFailed("Network not found after adding", ssid, password, timeout);
        }
    }


    private void authDevice(String deviceName, String macId) {
        int flag = (int)SharedPrefsHelper.get("DEVICE_AUTH_FLAG"+macId, 0);
        long stamp = (long)SharedPrefsHelper.get("DEVICE_AUTH_EXPIRE"+macId, 0L);
        long stamp24 = stamp + (24*60*60*1000);
        logWarnSafely(TAG, macId + " auth_flag " + flag + ", compare " + System.currentTimeMillis() + ", expire time : " + stamp24);

        if(flag == 0 && System.currentTimeMillis() < stamp24){
           logWarnSafely(TAG, macId + " cancel auth device request while before expire time : " + stamp24);
            try {
                if (serviceCallback != null) {
                    serviceCallback.onAuthDeviceResult(okResult);
                }
            } catch (Exception e) {
                logWarnSafely(TAG, "authDevice exception: " + e.getMessage());
            }
            return;
        }

        String baseUrl = "http://auth.vendor.example:8081/gearcenter";
        String action = "gear_auth";
        long seqId = System.currentTimeMillis();
        String version = CommonUtils.getLibVersion();

        JSONObject json = new JSONObject();
        try {
            json.put("action_cmd", action);
            json.put("seq_id", String.valueOf(seqId));
            json.put("version", version);

            JSONObject body = new JSONObject();
            body.put("tid", "");
            body.put("mac_id", macId);
            body.put("device_name", Uri.encode(deviceName));
            body.put("vid", vendorId);
            body.put("phone_id", CommonUtils.getPhoneId(this));
            body.put("phone_name", CommonUtils.getPhoneName());
            body.put("phone_os", CommonUtils.getPhoneOs(this));
            json.put("body" , body);
        } catch (Exception e) {
            logWarnSafely(TAG, "authDevice exception: " + e.getMessage());
        }
        logWarnSafely(TAG, action + " url " + baseUrl);
        logWarnSafely(TAG, action + " req " + json.toString());
        HttpClient.post(baseUrl, json, new HttpClient.HttpCallback() {
            @Override
            public void onResult(int result, String reply) {
                logWarnSafely(TAG, action + " " + result + " " + reply);

                try {
                    if (result == 200) {
                        JSONObject replyJson = new JSONObject(reply);
                        handleAuthResponse(replyJson, macId);
                        if (serviceCallback != null) {
                            serviceCallback.onAuthDeviceResult(okResult);
                        }
                    } else {
                        if (serviceCallback != null) {
                            serviceCallback.onAuthDeviceResult(result);
                        }
                    }
                } catch (Exception e) {
                    logWarnSafely(TAG, "authDevice exception: " + e.getMessage());
                }
            }
        });
    }


    private void handleAuthResponse(JSONObject replyJson, String macId) {
        int flag;
        try {
            if(replyJson.getJSONObject("body").has("auth_flag")) {
                flag = (int) replyJson.getJSONObject("body").get("auth_flag");
                authFlag = flag;
                logWarnSafely(TAG, macId + " auth_flag : " + flag);
                SharedPrefsHelper.put("DEVICE_AUTH_FLAG"+macId, flag);
                if(flag != 0){
                    closeGatt();
                } else {
                    long timeMillis = System.currentTimeMillis();
                    SharedPrefsHelper.put("DEVICE_AUTH_EXPIRE"+macId, timeMillis);
                    logWarnSafely(TAG, macId + " set expire time : " + timeMillis);
                }
            } else {
                long timeMillis = System.currentTimeMillis();
                SharedPrefsHelper.put("DEVICE_AUTH_EXPIRE"+macId, timeMillis);
                logWarnSafely(TAG, macId + " set expire time without auth_flag : " + timeMillis);
            }
        } catch (NumberFormatException e) {
            logWarnSafely(TAG, "exception: " + e.getMessage());
        } catch (JSONException e) {
            logWarnSafely(TAG, "exception: " + e.getMessage());
        }
    }


    private boolean handleNotification(String idL, int type, String title, String content) {
        if (idL != null && !idL.isEmpty() && idL.equals(lastCommand)) {
            logErrorSafely(TAG, "same nl_id , id:" + lastCommand + " , nl_id ：" + idL + ",type:" + type + ",title:" + title + " , content :" + content);
            return false;
        }

        logErrorSafely(TAG, "not same nl_id , id:" + lastCommand + " , nl_id ：" + idL + ",type:" + type + ",title:" + title + " , content :" + content);
        lastCommand = idL;

        final byte[] sms = content.getBytes();
        final int length = sms.length;
        mtuSize = 2;

        if (length % 17 == 0) {
            if (length == 0) {
                mtuSize = 3;
            } else {
                int roundedSize = length / 17;
                if (roundedSize <= 4) {
                    mtuSize = roundedSize + 2;
                } else {
                    mtuSize = roundedSize + 2;
                }
            }
        } else {
            int roundedSize = length / 17;
            if (roundedSize + 1 <= 4) {
                mtuSize = roundedSize + 3;
            } else {
                mtuSize = roundedSize + 3;
                }
        }

        final String packageName = nextAncsUid();

        AncsItem ancsItem = new AncsItem(packageName, type, 0, title, title, content);
        ancsItems.add(ancsItem);

        for (int i = 1; i <= mtuSize; i++) {
            Log.i(TAG, "i： " + i);
            byte[] sendSms = new byte[20];
            sendSms[0] = 0x12;
            sendSms[1] = (byte) (mtuSize);
            sendSms[2] = (byte) (i);
            if (i == 1) {
                sendSms[3] = (byte) 0;
                sendSms[4] = (byte) type;
                byte[] packageNameBytes = packageName.getBytes();
                System.arraycopy(packageNameBytes, 0, sendSms, 5, packageNameBytes.length);
            } else if (i == 2) {
                byte[] titleBytes = title.getBytes();
                int titleLength = Math.min(titleBytes.length, 17);
                System.arraycopy(titleBytes, 0, sendSms, 3, titleLength);
            } else if (length > 0) {
                int offset = (i - 3) * 17;
                int remaining = length - offset;
                int length1 = remaining > 17 ? offset + 17 : offset + remaining;
                System.arraycopy(sms, offset, sendSms, 3, length1 - offset);
            }

            Log.i(TAG, "发送内容： " + CommonUtils.bytesToHex(sendSms));
            writeBleCmd(sendSms);
        }
        return true;
    }


    /**
     * Returns 9 bytes from the first manufacturer specific (0xff) record of the scan data
     * if that record starts with 0x4a 0x59, else 9 zero bytes.
     */
    public static byte[] extractScanData(String address, byte[] scanRecord) {
        byte[] advertisedApInfo = new byte[9];
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0) break;
            i++;
            if (i >= scanRecord.length) break;
            int type = scanRecord[i] & 0xff;
            if (type != 0xff) {
                i += length;
                continue;
            }
            if (i + 2 >= scanRecord.length) break;
            byte byte1 = scanRecord[i + 1];
            byte byte2 = scanRecord[i + 2];
            if (byte1 == (byte) 0x4a && byte2 == (byte) 0x59
                    && i + 8 + 1 + advertisedApInfo.length <= scanRecord.length) {
                System.arraycopy(scanRecord, i + 8 + 1, advertisedApInfo, 0, advertisedApInfo.length);
            }
            break;
        }
        return advertisedApInfo;
    }


	private void onScanResult2(BluetoothDevice device, int rssi, byte[] scanRecord) {
		try {
			if (ScanRecordParser.isValidRecord(scanRecord, null, false)) {
				String name = ScanRecordParser.parseName(scanRecord);
				byte[] bytes = this.extractScanData(device.getAddress(), scanRecord);
				String scanName = name != null && !name.isEmpty() ? name : device.getName();
				if (serviceCallback != null && serviceCallback.asBinder().isBinderAlive()) {
					String b0_1 = ByteConverter.byteToHex(bytes[1]) + ByteConverter.byteToHex(bytes[0]);
					String b2_3 = ByteConverter.byteToHex(bytes[3]) + ByteConverter.byteToHex(bytes[2]);
					String b4_5 = ByteConverter.byteToHex(bytes[5]) + ByteConverter.byteToHex(bytes[4]);
					String b6_7 = ByteConverter.byteToHex(bytes[7]) + ByteConverter.byteToHex(bytes[6]);
					String b8 = ByteConverter.byteToHex(bytes[8]);
					String battery = ByteConverter.byteToHex(scanRecord[5]) + ByteConverter.byteToHex(scanRecord[6]);
					serviceCallback.onScanCallback(scanName, device.getAddress(), rssi, b0_1,
							b2_3, b4_5, b6_7, b8, battery);
				}
				if ((ota.otaStarted && scanName.equalsIgnoreCase(deviceAddress.replace(":", "")))
						|| (ota.noMacFilter && scanName.equalsIgnoreCase(deviceName))) {
					// 比对通过，可以立即OTA了
					logInfoSafely(TAG, "connect ota device " + device.getAddress());
					scanLeDevice(false);
					String productCode = (String) SharedPrefsHelper.get("PRODUCT_CODE", "");
					String binPath = this.getApplicationContext().getExternalFilesDir(AppConfig.S).getPath() + "/" + productCode + AppConfig.FILE_SUFFIX;
					ota.startOta(Ota.MODE_FULL, binPath, device);
				}
				if (connectInProgress && device.getAddress().equals(this.deviceAddress)) {
					reconnectDevice(false);
					logInfoSafely(TAG, "b133 reconnectDevice " + queuedCount + " times");
				}
			}

		} catch (Exception e) {
			logErrorSafely(TAG, "onLeScan " + e.toString());
		}
	}


	/**
	 * The reflection exceptions are declared, so a caller can catch them. getDeclaredField only
	 * finds fields declared on the runtime class itself, not inherited ones.
	 */
	@SneakyThrows
	public Object getFieldValue(Object instance, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Class<?> clazz = instance.getClass();
		Field field = clazz.getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(instance);
	}


	private int getTimeZoneOffsetMs(long epochMs) {
		return TimeZone.getDefault().getOffset(epochMs);
	}


	private int sendIdleTime(int startHour, int startMin, int endHour, int endMin, int endIndicator) {
		if (!isServiceReady("setIdleTime"))
			return defaultResult;
		byte[] cmd = new byte[20];
		byte[] minutes = ByteConverter.intToBytes(startHour);
		cmd[0] = (byte) 0x08;
		cmd[1] = minutes[0];
		cmd[2] = minutes[1];
		cmd[3] = minutes[2];
		cmd[4] = minutes[3];
		cmd[5] = (byte) startMin;
		cmd[6] = (byte) endHour;
		cmd[7] = (byte) endMin;
		cmd[8] = (byte) endIndicator;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int sendSleepTime(int smartSleepFlag, int startHour, int startMin, int endHour, int endMin, int sleepQuality, int sleepTime, int awakeTime) {
		if (!isServiceReady("setSleepTime"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x09;
		cmd[1] = (byte) smartSleepFlag;
		cmd[2] = (byte) startHour;
		cmd[3] = (byte) startMin;
		cmd[4] = (byte) endHour;
		cmd[5] = (byte) endMin;
		cmd[6] = (byte) sleepQuality;
		cmd[7] = (byte) sleepTime;
		cmd[8] = (byte) awakeTime;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int requestDataByDay(int type, int dayOffset) {
		if (!isServiceReady("getDataByDay2"))
			return defaultResult;
		byte[] cmd = new byte[20];
		if (type == 1) {
			cmd[0] = (byte) 0x10;
		} else if (type == 2) {
			cmd[0] = (byte) 0x16;
		} else if (type == 12) {
			cmd[0] = (byte) 0x39;
		}
		cmd[1] = (byte) dayOffset;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int sendAutoHeartMode(boolean enabled, int startHour, int startMin, int endHour, int endMin, int interval, int repeatDays) {
		if (!isServiceReady("setAutoHeartMode2"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x19;
		cmd[1] = (byte) startHour;
		cmd[2] = (byte) startMin;
		cmd[3] = (byte) endHour;
		cmd[4] = (byte) endMin;
		if (enabled) {
			cmd[5] = 0x01;
		} else {
			cmd[5] = 0x00;
		}
		cmd[6] = (byte) (interval % 255);
		cmd[7] = (byte) 0x01;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int sendHeartRateArea(boolean enabled, int lowerAlarm, int upperAlarm) {
		if (!isServiceReady("setHeartRateArea"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x26;
		cmd[1] = (byte) (enabled ? 1 : 0);
		cmd[2] = (byte) lowerAlarm;
		cmd[3] = (byte) upperAlarm;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int sendDeviceCode(byte[] deviceCode) {
		if (!isServiceReady("setDeviceCode0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x1e;
		for (int i = 0; i < deviceCode.length && i < 19; i++) {
			cmd[1 + i] = deviceCode[i];
		}
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int sendEcgMode(boolean enabled, int diseaseAlert) {
		if (!isServiceReady("setEcgMode0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x2a;
		if (enabled) {
			cmd[1] = (byte) 0x01;
		}
		cmd[2] = (byte) diseaseAlert;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int sendReminder(int reminderId, int year, int month, int day, int hour, int min, int enabled) {
		if (!isServiceReady("setReminder0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		byte[] id = ByteConverter.intToBytes(reminderId);
		cmd[0] = (byte) 0x31;
		cmd[1] = id[0];
		cmd[2] = id[1];
		cmd[3] = id[2];
		cmd[4] = id[3];
		cmd[5] = (byte) year;
		cmd[6] = (byte) month;
		cmd[7] = (byte) day;
		cmd[8] = (byte) hour;
		cmd[9] = (byte) min;
		cmd[10] = (byte) enabled;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private void scheduleOxygenEnd(String[] timestampParts, boolean fromSdk) {
		if (this.backupRunnable != null) {
			this.mainHandler.removeCallbacks(this.backupRunnable);
		}
		this.backupRunnable = new Runnable() {

			@Override
			public void run() {
				if (serviceCallback != null) {
					try {
						int timestamp = Integer.parseInt(
								timestampParts[4] + timestampParts[3] + timestampParts[2] + timestampParts[1], 16);
						long timestamp1 = timestamp - timeOffset / 1000 + 14 * 60;
						DateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						String timeStr = d.format(new Date(timestamp1 * 1000));
						logInfoSafely(TAG, "onGetOxygenOfflineDataEnd " + timeStr);
						serviceCallback.onGetOxygenOfflineDataEnd(timestamp1);
					} catch (Exception e) {
						logWarnSafely(TAG, "exception: " + e.getMessage());
					}
				}
			}
		};
		if (fromSdk) {
			mainHandler.postDelayed(this.backupRunnable, (long) this.callbackDelayMs);
		}
	}


	private int sendDialCustom(int bgColor, int scrollColor, int textColor, int themeIndex) {
		if (!isServiceReady("editDeviceDialCustom0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = 0x41;
		cmd[1] = (byte) bgColor;
		cmd[2] = (byte) scrollColor;
		cmd[3] = (byte) textColor;
		cmd[4] = (byte) themeIndex;
		writeBleCmd(cmd);
		return defaultResult;
	}


	protected int sendFemaleReminder(boolean enabled, int cycleLength, int pregnantBleed, int pregnantHighPot, int menstrualCycle, int ovulationCycle) {
		if (!isServiceReady("setFemaleReminder0"))
			return defaultResult;
		byte[] cmd = new byte[20];
		byte[] mensDate = ByteConverter.intToBytes(cycleLength);
		cmd[0] = (byte) 0x44;
		cmd[1] = mensDate[0];
		cmd[2] = mensDate[1];
		cmd[3] = (byte) pregnantBleed;
		cmd[4] = (byte) pregnantHighPot;
		cmd[5] = (byte) menstrualCycle;
		cmd[6] = (byte) ovulationCycle;
		if (enabled) {
			cmd[7] = (byte) 0x01;
		} else {
			cmd[7] = (byte) 0x00;
		}
		writeBleCmd(cmd);
		return defaultResult;
	}


	private int sendContactInfo(ContactInfo contactInfo) {
		if (!isServiceReady("setContactInfo0")) {
			return defaultResult;
		}

		List<ContactInfoItem> contactInfoItems = new ArrayList<>();
		contactInfoItems = contactInfo.getItemsContact();

		for (int index = 0; index < contactInfoItems.size(); index++) {
			logWarnSafely(TAG, "setContactItem index: " + index);
			ContactInfoItem item = contactInfoItems.get(index);
			sendContactItem(item, index == contactInfoItems.size() - 1);
		}

		return defaultResult;
	}


	private int sendContactItem(ContactInfoItem contactInfoItem, boolean isLast) {
		if (!isServiceReady("setContactItem0")) {
			return defaultResult;
		}

		int contactId = contactInfoItem.getContactId() % 16;
		String phoneNum = contactInfoItem.getPhoneNum();
		String contactName = contactInfoItem.getContactName();

		logWarnSafely(TAG, "phoneNum: " + phoneNum + " \uff0c contactName: " + contactName);

		byte[] cmd = new byte[20];
		cmd[0] = 0x47;
		cmd[1] = (byte) ((byte) contactId << 4);

		byte[] phoneNum1 = phoneNum.getBytes();
		for (int i = 0; i < phoneNum1.length && i < 18; i++) {
			cmd[i + 2] = phoneNum1[i];
		}
		writeBleCmd(cmd);

		try {
			byte[] contactName1 = contactName.getBytes(StandardCharsets.UTF_8);
			int totalPackets = contactName1.length / 18 + 1;
			for (int index = 0; index < totalPackets && index < 3; index++) {
				byte[] cmd1 = new byte[20];
				cmd1[0] = 0x47;
				// the last packet of a name carries an end flag, plus a list-end flag for the last contact
				if (index == totalPackets - 1 || index == 2) {
					if (isLast) {
						cmd1[1] = (byte) ((byte) contactId << 4 | (byte) (index + 1) | (byte) 0xc);
					} else {
						cmd1[1] = (byte) ((byte) contactId << 4 | (byte) (index + 1) | (byte) 0x4);
					}
				} else {
					cmd1[1] = (byte) ((byte) contactId << 4 | (byte) (index + 1));
				}
				int length = (contactName1.length - index * 18) > 18 ? 18 : (contactName1.length - index * 18);
				System.arraycopy(contactName1, index * 18, cmd1, 2, length);
				writeBleCmd(cmd1);
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}
		return defaultResult;
	}


	private int sendECardInfo(ECardInfo eCardInfo) {
		if (!isServiceReady("setECardInfoContent0")) {
			return defaultResult;
		}

		List<ECardInfoItem> EcardItems = new ArrayList<>();
		EcardItems = eCardInfo.getItemsECard();

		for (int i = 0; i < EcardItems.size(); i++) {
			ECardInfoItem item = (ECardInfoItem) EcardItems.get(i);
			sendECardItemContent(item, i == EcardItems.size() - 1);
			item = (ECardInfoItem) EcardItems.get(i);
			sendECardItem(item, i == EcardItems.size() - 1);

		}

		return defaultResult;
	}


	private int sendECardItem(ECardInfoItem eCardItem, boolean isLast) {
		if (!isServiceReady("setECardItemContent0")) {
			return defaultResult;
		}
		int eCardId = eCardItem.getEcardId() % 16;
		String content = eCardItem.getContent();
		if (content == null || content.isEmpty()) {
			return defaultResult;
		}
		try {
			byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
			int maxLength = bytes.length > 330 ? 330 : bytes.length;
			int totalParts = maxLength / 15 + 1;
			for (int partIndex = 0; partIndex < totalParts; partIndex++) {
				byte[] cmd = new byte[20];
				cmd[0] = 0x4c;
				cmd[1] = 5;
				cmd[2] = (byte) eCardId;
				cmd[3] = (byte) totalParts;
				cmd[4] = (byte) (partIndex + 1);
				int copyLength = bytes.length - partIndex * 15 > 15 ? 15 : bytes.length - partIndex * 15;
				System.arraycopy(bytes, partIndex * 15, cmd, 5, copyLength);
				writeBleCmd(cmd);
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}
		return defaultResult;
	}


	private int sendSmsRspInfo(SmsRspInfo smsRspInfo) {
		if (!isServiceReady("setSmsRspInfoContent0")) {
			return defaultResult;
		}
		List<SmsRspInfoItem> smsRspInfoItems = new ArrayList<>();
		smsRspInfoItems = smsRspInfo.getItems();
		for (int index = 0; index < smsRspInfoItems.size(); index++) {
			SmsRspInfoItem item = smsRspInfoItems.get(index);
			sendSmsRspItem(item, index == smsRspInfoItems.size() - 1);
		}
		return defaultResult;
	}


	private int sendSmsRspItem(SmsRspInfoItem smsRspItem, boolean isLast) {
		if (!isServiceReady("setSmsRspItem0")) {
			return defaultResult;
		}

		int id = smsRspItem.getSmsRspId() % 16;
		String content = smsRspItem.getContent();
		if (content == null || content.isEmpty()) {
			return defaultResult; // 没有内容
		}

		try {
			byte[] msgBytes = content.getBytes(StandardCharsets.UTF_8);
			int totalLen = msgBytes.length > 120 ? 120 : msgBytes.length;

			int pkgCount = (totalLen / 15) + 1;
			for (int i = 0; i < pkgCount; i++) {
				byte[] pkt = new byte[20];
				pkt[0] = 0x4d;
				pkt[1] = 4;
				pkt[2] = (byte) id;
				pkt[3] = (byte) pkgCount;
				pkt[4] = (byte) (i + 1);
				int len = msgBytes.length - i * 15 > 15 ? 15 : msgBytes.length - i * 15;
				System.arraycopy(msgBytes, i * 15, pkt, 5, len);
				writeBleCmd(pkt);
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}

		return defaultResult;
	}


	private int sendIdleSwitch(boolean enabled) {
		if (!isServiceReady("setIdleTime"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = (byte) 0x23;
		cmd[1] = (byte) (enabled ? 1 : 0);
		writeBleCmd(cmd, true);
		return defaultResult;
	}


	private void scheduleDayDataEnd(String[] timestampParts, boolean fromSdk) {
		if (this.dayDataEndTask != null) {
			this.mainHandler.removeCallbacks(this.dayDataEndTask);
		}
		this.dayDataEndTask = new Runnable() {

			@Override
			public void run() {
				if (serviceCallback != null) {
					try {
						int timestamp = Integer.parseInt(
								timestampParts[4] + timestampParts[3] + timestampParts[2] + timestampParts[1], 16);
						long timestamp1 = timestamp - timeOffset / 1000;
						serviceCallback.onGetDataByDayEnd(12, timestamp1);
					} catch (Exception e) {
						logWarnSafely(TAG, "exception: " + e.getMessage());
					}
				}
			}
		};
		if (fromSdk) {
			mainHandler.postDelayed(this.dayDataEndTask, (long) this.callbackDelayMs);
		}
	}


	public void logDebug(String tag, String message) {
		Log.d(tag, message);
		if (debugLogEnabled) {
			CommonUtils.appendLog(this, "[debug]" + tag + ":" + message, AppConfig.S, AppConfig.P);
		}
	}


	private String buildOtaString(String mode, String a, String b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l, int m, int n, int o) {
		return this.ota.translateBmpToBin(mode, a, b, c, d, e, f, h, i, g, j, k, l, m, n, o);
	}


	private int sendAiServerNotification(boolean enable) {
		if (!isServiceReady("connectAiServerNotification0")) {
			return defaultResult;
		}
		byte[] cmd = new byte[20];
		cmd[0] = 0x01;
		cmd[1] = 0x00;
		cmd[2] = 0x01;
		cmd[3] = 0x00;
		cmd[4] = 0x01;
		cmd[5] = 0x00;
		cmd[6] = 0x01;
		cmd[7] = 0x00;
		cmd[8] = (byte) (enable ? 0x02 : 0x04);
		writeRawCommand(cmd);
		return defaultResult;
	}


	private int sendChatgptContent(int mode, String b) {
		if (!isServiceReady("setChatgptContent"))
			return defaultResult;
		if (b == null || b.isEmpty()) {
			return defaultResult;
		}
		try {
			int maxLen = 384;
			if (mode == 1) {
				maxLen = 1600;
			} else if (mode == 2) {
				maxLen = 384;
			}
			byte[] msgBytes = b.getBytes(StandardCharsets.UTF_8);
			int totalLen = msgBytes.length > maxLen ? maxLen : msgBytes.length;

			int pkgCount = (totalLen / 17) + 1;
			for (int i = 0; i < pkgCount; i++) {
				byte[] pkt = new byte[20];
				pkt[0] = 0x4f;
				pkt[1] = (byte) mode;
				pkt[2] = (byte) (i + 1);
				int len = msgBytes.length - i * 17 > 17 ? 17 : msgBytes.length - i * 17;
				System.arraycopy(msgBytes, i * 17, pkt, 3, len);
				writeBleCmd(pkt);

				// after the last data packet an end marker packet follows
				if (i + 1 == pkgCount) {
					byte[] pktEnd = new byte[20];
					pktEnd[0] = 0x4f;
					pktEnd[1] = (byte) mode;
					pktEnd[2] = (byte) 0xff;
					writeBleCmd(pktEnd);
					break;
				}
			}
		} catch (Exception e) {
			logWarnSafely(TAG, "exception: " + e.getMessage());
		}
		return defaultResult;
	}


	private void sendECardsTotalCrc(int cardCount, int ecardCrc) {
		logInfoSafely(TAG, "setECardsTotalCrc start: " + Integer.toHexString(ecardCrc));
		byte[] cmd = new byte[20];
		cmd[0] = 0x4c;
		cmd[1] = 0x01;
		cmd[2] = (byte) (cardCount > 10 ? 10 : cardCount);
		byte[] crc = ByteConverter.hexToBytes(Integer.toHexString(ecardCrc));
		crc = ByteConverter.reverseBytes(crc, crc.length);
		for (int i = 0; i < crc.length && i < 4; i++) {
			cmd[i + 3] = crc[i];
		}
		logInfoSafely(TAG, "setECardsTotalCrc end: " + CommonUtils.bytesToHex(cmd));
		writeBleCmd(cmd);
	}


	private int requestOxygenOfflineData(int dayOffset) {
		if (!isServiceReady("getOxygenOfflineDataByDay"))
			return defaultResult;
		byte[] cmd = new byte[20];
		cmd[0] = 0x40;
		cmd[1] = (byte) dayOffset;
		writeBleCmd(cmd);
		return defaultResult;
	}


	private void noopVoid() {
	}


	private int noopIntInput(int value) {
		return 0;
	}


	private void noopStringInput(String value) {
	}


	private int queryZero() {
		return 0;
	}


	private int readZero() {
		return 0;
	}


	private int sendPlaceholder(String type, String arg1, String arg2, int arg3) {
		return 0;
	}

    /**
     * ACTION_GATT_CONNECTED reaches the receiver after the GATT callback has already started the
     * service discovery, so only the moment of the connection is kept here.
     */
    private void onGattConnectedAction() {
        logInfoSafely(TAG, "gatt connected " + deviceAddress);
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Runs once the band has accepted the RX notification (the write of its descriptor). The
     * band's feature list and battery are asked for once the connected state has been reported.
     */
    private void onNotificationEnabled() {
        logInfoSafely(TAG, "notification enabled");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestBandFunction();
                getDeviceBattery();
            }
        });
    }

    /**
     * The link is ready for commands. connectBt has stored the band's name and address already
     * (a reconnect after a restart takes the stored address).
     */
    private void notifyConnected(String name, String address) {
        logWarnSafely(TAG, "connected to " + name + " " + address);
    }

    /**
     * The band was not seen during a whole scan cycle while a connection was pending: scanning
     * stops and the disconnected state is reported.
     */
    private void onScanTimeout(boolean timeout) {
        logWarnSafely(TAG, "scan timeout " + timeout);
        scanLeDevice(false);
        onNotifyBleState(0, timeout);
    }

    /**
     * The retry manager confirmed the discovery; the receiver has already checked the
     * characteristics.
     */
    private void onServicesDiscovered() {
        logInfoSafely(TAG, "service discovery confirmed, state " + connectState);
    }

    private void onServiceDiscoveryRetry(String msg) {
        logWarnSafely(TAG, "service discovery retry: " + msg);
    }

    /**
     * In sync mode the command loop sends only history commands (A3) and waits up to 10 s for a
     * session.
     */
    private void setSyncState(boolean sync) {
        logInfoSafely(TAG, "sync state " + sync);
        inSyncMode = sync;
    }

    /**
     * Downloads the band's media files over FTP into the app's files folder, as the 54 04 reply
     * does.
     */
    private int connectFtp2(String server, String username, String password, int port) {
        if (!isServiceReady("connectFtp0")) {
            return defaultResult;
        }
        startFtpDownload(server, username, password, port, getExternalFilesDir(AppConfig.FILES_DIR).getPath() + "/", 3);
        return defaultResult;
    }
}
