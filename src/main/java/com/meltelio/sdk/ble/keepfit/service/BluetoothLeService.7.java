package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.FtpDownloadTask;
import com.meltelio.sdk.ble.keepfit.service.utils.RetryManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Android service owning the single GATT connection. Every command is a 20-byte frame, which fits
 * the default ATT MTU of 23 minus its 3-byte header; the first byte is the opcode.
 */
public class BluetoothLeService extends Service {

    public static final String TAG = "BluetoothLeService";
    /**
     * Static, so the value is shared by all instances of the service.
     */
    private static int connectionState;
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    /**
     * Static like connectionState, so it is shared across instances.
     */
    private static Runnable reconnectTask;
    private Runnable pendingTask;
    private FtpDownloadTask configHelper;
    protected IServiceCallback serviceCallback;
    private String appId;
    private String appSecret;
    private RetryManager connectionManager;
    private String deviceAddress;
    private String deviceName;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt = null;
    private boolean debugLogEnabled = false;
    private boolean autoReconnect = true;
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<>();
    private Handler handler;
    private int delaySeconds;
    private Handler ftpTimeoutHandler;
    private final Runnable ftpTimeoutRunnable;
    private final IRemoteService.Stub binder;
    private int successResult;
    private int defaultResult;
    private int gattConnectionState;
    private final BluetoothGattCallback gattCallback;
    private HashMap<String, BluetoothGattService> serviceMap;
    private final ArrayList<BluetoothGatt> gattList;
    private int ftpDownloadPercent;
    private boolean stateFlag;

    private int setContactCrc(String crc) {
        if (!isServiceReady("setContactCrc0")) {
            return defaultResult;
        }
        // Up to 4 CRC bytes go to buffer[1..4]; a shorter CRC leaves the rest zero, and a longer
        // one is truncated.
        byte[] buffer = new byte[20];
        buffer[0] = 0x46;
        byte[] crcArray = ByteConverter.hexToBytes(crc);
        for (int i = 0; i < crcArray.length && i < 4; i++) {
            buffer[i + 1] = crcArray[i];
        }
        writeBleCmd(buffer);
        return defaultResult;
    }

    private int setAppId(String id) {
        if (!isServiceReady("setAppId0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x48;
        // getBytes uses the platform default charset. At most 18 bytes are copied, into
        // buffer[1..18], so buffer[19] always stays 0.
        byte[] idArray = id.getBytes();
        for (int i = 0; i < idArray.length && i < 18; i++) {
            buffer[i + 1] = idArray[i];
        }
        writeBleCmd(buffer);
        return defaultResult;
    }

    protected void closeGatt() {
        try {
            // State is set and a disconnected state is announced before the null check, so
            // listeners see it even when no GATT client exists.
            gattConnectionState = -1;
            logErrorSafely(TAG, "bluetooth gatt close");
            resetReconnectDevice();
            clearConnectCallback();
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

    /**
     * The first characteristic found whose UUID matches, ignoring case, in any group is enabled;
     * false means no group holds that UUID.
     */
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
        // Any mode other than 1 to 4 sends the opcode with an all-zero payload.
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
        // Values are copied only for counts 10 to 15; 15 values fill buffer[5..19] exactly. Any
        // other count is still sent in buffer[4] with a zero payload. values must hold at least
        // count entries.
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

    /**
     * Always logs to logcat; it also appends to the log file only when debugLogEnabled is set.
     */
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
        sendBleCmd(buffer, true);
        return defaultResult;
    }

    private synchronized boolean connectAuto(String name, String addr) {
        // While a connection is already in progress or up, the current state is re-sent to the
        // callback and false is returned, so a caller still gets a state update.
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
        // Name and address are stored before the adapter checks, so reconnectDevice can retry this
        // address even when this attempt fails.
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
            // Every earlier GATT client is closed before a new one opens, so gattList ends up
            // holding only the new connection.
            for (BluetoothGatt g : gattList) {
                if (g != null) {
                    g.close();
                }
            }
            gattList.clear();
            // The overload taking a transport exists from API 23 (M); older devices use the
            // three-argument form.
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

    /**
     * Logging can append to a file; swallowing its exceptions keeps a logging failure from
     * breaking a BLE operation.
     */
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
        // Any out-of-range delay, including a negative one, becomes 10, not the nearest bound.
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
        sendBleCmd(buffer, true);
        return defaultResult;
    }

    private void reconnectDevice(boolean isAuto) {
        if (isConnectedState()) {
            logWarnSafely(TAG, "reconnectDevice ignored when connecting state.");
            try {
                if (null != serviceCallback) {
                    serviceCallback.onConnectStateChanged(connectionState);
                    logWarnSafely(TAG, "onConnectStateChanged + " + connectionState);
                }
            } catch (Exception ex) {
                logWarnSafely(TAG, "exception: " + ex.getMessage());
            }
            return;
        }
        // Both are cleared so that initBluetooth fetches a fresh manager and adapter, not stale
        // references.
        bluetoothManager = null;
        bluetoothAdapter = null;
        initBluetooth();
        resetReconnectDevice();
        clearConnectCallback();
        // A reconnect is made only with the adapter on and a remembered address; otherwise nothing
        // is attempted apart from the log line.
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

    /**
     * Unlike most senders here, this one and setSmsRspStatus skip isServiceReady and write
     * whatever the connection state.
     */
    private void setSmsRspTotalCrc(int totalCount, int crc) {

        logInfoSafely(TAG, "setSmsRspTotalCrc start: " + Integer.toHexString(crc));

        byte[] buffer = new byte[20];
        buffer[0] = 0x4D;
        buffer[1] = 0x01;
        // The total is capped at 5; larger counts are sent as 5.
        if (totalCount > 5) {
            totalCount = 5;
        }

        buffer[2] = (byte) totalCount;
        // The CRC goes to hex, then to bytes, then is reversed. For example, crc 0x1234 gives
        // "1234", then {0x12, 0x34}, so buffer[3..4] = {0x34, 0x12}.
        byte[] btarray = ByteConverter.hexToBytes(Integer.toHexString(crc));
        byte[] reversedBtarray = ByteConverter.reverseBytes(btarray, btarray.length);
        // At most 4 CRC bytes are copied, into buffer[3..6].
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
        // 2 header bytes plus 18 values make exactly 20 bytes.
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
            // The bound 15 must equal responseCmds.length; an entry added to the array without
            // raising it is never checked.
            for (int i = 0; i < 15; i++) {
                if (cmd.equalsIgnoreCase(responseCmds[i])) {
                    logDebugSafely(TAG,
                            "process_cmd_runnable running has response type require session response " + cmd);
                    return true;
                }
            }
            return result;
        }
        // Outside protocol type 2 a match is only logged: result is never set here, so this path
        // always returns false.
        for (int i = 0; i < 42; i++) {
            if (cmd.equalsIgnoreCase(noResponseCmds[i])) {
                logDebugSafely(TAG, "process_cmd_runnable running no response type require session response " + cmd);
                break;
            }
        }
        return result;
    }

    private int openRawDataNotification(boolean enable) {
        if (!isServiceReady("openRawDataNotification0")) {
            return defaultResult;
        }
        if (enable) {
            enableRawDataNotification();
        } else {
            disableRawDataNotification();
        }
        return defaultResult;
    }

    private int setDeviceName(String name) {
        if (!isServiceReady("setDeviceName0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x30;
        // At most 11 bytes are copied, into buffer[1..11]; a cut can split a multi-byte character.
        byte[] nameArray = name.getBytes();
        for (int i = 0; i < nameArray.length && i < 11; i++) {
            buffer[i + 1] = nameArray[i];
        }
        writeBleCmd(buffer);
        return defaultResult;
    }

    private int setGSensorIndState(boolean enable) {
        if (!isServiceReady("setGSensorIndState0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x78;
        buffer[1] = (byte) (enable ? 1 : 0);
        sendBleCmd(buffer, true);
        return defaultResult;
    }

    private int setWorshipInfo(int first, int second) {
        if (!isServiceReady("setWorshipInfo0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x78;
        buffer[1] = 0x07;
        buffer[2] = (byte) first;
        buffer[3] = (byte) second;
        sendBleCmd(buffer, true);
        return defaultResult;
    }

    public void logError(String tag, String message) {
        Log.e(tag, message);
        if (debugLogEnabled) {
            String strLog = "[error]" + tag + ":" + message;
            CommonUtils.appendLog(this, strLog, AppConfig.logDirName, AppConfig.logFileName);

        }
    }

    private int setDeviceCode(int first, int second, int third) {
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

    public int setDeviceDialState(int index) {
        if (!isServiceReady("setDeviceDialState0")) {
            return defaultResult;
        }
        // The command queue is cleared before this write is sent.
        clearCommandQueue(true);
        byte[] buffer = new byte[20];
        buffer[0] = 0x35;
        buffer[1] = (byte) index;
        writeBleCmd(buffer);
        return defaultResult;
    }

    private int setAiConnectionMethod(int method) {
        if (!isServiceReady("setAiConnectionMethod0")) {
            return defaultResult;
        }
        byte[] buffer = new byte[20];
        buffer[0] = 0x54;
        buffer[1] = 0x14;
        buffer[2] = (byte) method;
        sendBleCmd(buffer, true);
        return defaultResult;
    }

    private void startFtpDownload(String hostname, String username, String password, int port, String path, final int fileType) {
        if (!isServiceReady("startFtpDownloadTask0")) {
            return;
        }
        // The task starts 5 seconds later on the main looper, so the Handler created inside run()
        // is also bound to the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AsyncTask task = configHelper;
                    // Only one download may run; a call made while an earlier task has not
                    // finished is dropped.
                    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                        logInfoSafely(TAG, "FtpDownloadTask is already running!");
                        return;
                    }
                    configHelper = new FtpDownloadTask();
                    configHelper.setContext(BluetoothLeService.this);
                    configHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hostname, String.valueOf(port), username, password, path, String.valueOf(fileType));
                    logInfoSafely(TAG, "FtpDownloadTask start executeOnExecutor.");
                    // The timeout is armed and the percentage reset only while no timeout handler
                    // exists; later downloads reuse the existing handler without re-arming it.
                    if (ftpTimeoutHandler == null) {
                        ftpDownloadPercent = 0;
                        ftpTimeoutHandler = new Handler();
                        // The multiplication is done in long, so a large delaySeconds cannot
                        // overflow int.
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
            // serviceMap is keyed by characteristic UUID, so the same string finds both the
            // service and the characteristic.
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
            // The result of writeCharacteristic is only logged. Codes 0 to 3 report lookup
            // failures or an exception, and successResult is returned even when the write was not
            // accepted.
            logInfoSafely(TAG, "writeCharacteristic0" + bluetoothGatt.writeCharacteristic(characteristic));
        } catch (Exception ex) {
            logErrorSafely(TAG, "writeCharacteristic0 exception: " + ex.getMessage());
            return 3;
        }
        return successResult;
    }

    private boolean writeTxCharacteristic(byte[] value) {
        // The ready flag is cleared before any check, so it stays false on every early return as
        // well.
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
            // Returns whether the GATT stack accepted the write, not whether the device received
            // it.
            return bluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception ex) {
            logWarnSafely(TAG, "writeCharacteristic exception: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Sends with false as the second argument and turns any exception into a false return; the
     * commands that call sendBleCmd directly pass true.
     */
    private boolean writeBleCmd(byte[] buffer) {
        try {
            return sendBleCmd(buffer, false);
        } catch (Exception ex) {
            logErrorSafely(TAG, "writeBleCmd exception: " + ex.getMessage());
            return false;
        }
    }
}
