package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.PowerManager;

import com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;
import com.meltelio.sdk.ble.keepfit.service.bean.AncsItem;
import com.meltelio.sdk.ble.keepfit.service.utils.FtpDownloadTask;
import com.meltelio.sdk.ble.keepfit.service.utils.RetryManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Android Service holding its state in fields. The static fields below are shared by every
 * instance in the process and are not reset when a new instance is created.
 */
public class BluetoothLeService extends Service {

    /** A runnable that is given string arguments before it runs. */
    public interface ArgsRunnable extends Runnable {
        /**
         * Returns an ArgsRunnable so the call can be chained straight into run(), e.g.
         * chainedCommand.withArgs("a").run().
         */
        ArgsRunnable withArgs(String... args);
    }
    public static final String TAG = "BluetoothLeService";
    /**
     * Static, so a new service instance starts with whatever connection state and GATT status the
     * previous instance left behind.
     */
    private static int connectState;
    private static int gattStatus;
    /**
     * 15000 ms is 15 seconds; the second timeout below is 10000 ms, 10 seconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    private static final long CONNECT_TIMEOUT_MS2 = 10000L;
    private static Handler timeoutHandler;
    private static Runnable timeoutRunnable;
    private static Handler delayHandler;
    private static Runnable delayRunnable;
    private Runnable pendingRunnable;
    private Runnable backupRunnable;
    private FtpDownloadTask ftpTask;
    private String jsonPayload;
    protected IServiceCallback serviceCallback;
    private int lastRssi;
    private StringBuilder logBuilder;
    protected String connectedAddress;
    private ScanCallback scanCallback;
    private String savedAddress;
    private String deviceName;
    private byte[] receivedData;
    private BleClientOption clientOption;
    private long lastActiveTime;
    private int cmdIndex;
    private int curIndex;
    private int setupState;
    private int peerIndex;
    private Runnable reconnectRunnable;
    private int stepCount;
    private Runnable reconnectTask;
    private int packetIndex;
    private Runnable scanRunnable;
    private int packetCount;
    private Runnable syncRunnable;
    private RetryManager retryManager;
    private Handler mainHandler;
    private String address;
    private String localName;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt = null;
    private boolean debugLogEnabled = false;
    private boolean autoReconnect = true;
    private Thread commandThread = null;
    /**
     * Starts as an empty outer list rather than null, so groups can be added without a null check.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<>();
    private Thread historySyncThread = null;
    private long lastScanTime = 0L;
    /**
     * Public and mutable, so other classes can change it directly. It starts false, while
     * autoReconnect starts true.
     */
    public boolean reconnectEnabled = false;
    private boolean isWriting = false;
    private long lastReconnectAttemptTime = 0L;
    private boolean readSuccess = false;
    private boolean autoConnect = false;
    private final int maxRetries;
    private Handler handler;
    private Runnable pollRunnable;
    private Runnable statusRunnable;
    private int pollCount;
    private int connectionState;
    private Handler reconnectHandler;
    /**
     * Final fields like this one must be assigned exactly once per instance, before construction
     * finishes.
     */
    private final Runnable connectTimeoutRunnable;
    private Thread workerThread;
    private final IRemoteService.Stub binder;
    private final ArgsRunnable chainedCommand;
    private int responseTimeoutMs;
    private int intervalTimeoutMs;
    private int serialTimeout;
    private boolean resetDevice;
    private boolean ftpDownloading;
    private boolean isQueue;
    private int uptime;
    private int otaState;
    private int pendingResultCode;
    private int cmdExecCount;
    private boolean otaReady;
    private boolean startOta;
    private int testMode;
    private int commMode;
    private List<Weather> weatherList;
    private List<AlarmInfoItem> alarmList;
    private boolean wakeLockHeld;
    private PowerManager.WakeLock wakeLock;
    private int retryCount;
    private final BluetoothGattCallback gattCallback;
    private HashMap<String, BluetoothGattService> serviceMap;
    private final Runnable historyDataRunnable;
    private final ArrayList<BluetoothGatt> gattList;
    private String[] serviceUuids;
    private String[] characteristicUuids;
    private boolean syncing;
    private boolean notifyEnabled;
    private boolean sending;
    /**
     * Each add copies the backing array and iterators walk a snapshot, so one thread can append
     * while another iterates without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<byte[]> commandQueue;
    private boolean queueRunning;
    Runnable commandRunnable;
    private boolean closed;
    private boolean connectedOnce;
    private int connTimeoutCount;
    private final BroadcastReceiver actionReceiver;
    private int ancsIndex;
    private ArrayList<AncsItem> ancsItems;
    private String multiVersion;
    private final BluetoothAdapter.LeScanCallback leScanCallback;
    private int scanRetryCount;
    private boolean scanning;
    private int writeRetryCount;
    private boolean writePending;
    private boolean discovering;
    private int discoverCount;
    Runnable retryRunnable;
    private boolean firmwareVerified;
    private int otaPacketIndex;
    private int otaPacketCount;
    private int otaProgress;
    private final Runnable discoveryRunnable;
    private boolean otaRunning;
    private Ota ota;
    private int otaRetryCount;
    private Handler discoveryDelayHandler;
}
