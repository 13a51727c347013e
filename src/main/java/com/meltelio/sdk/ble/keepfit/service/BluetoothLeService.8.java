package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Handler;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.CrcUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Service that drives one BLE device: it applies client options, builds 20-byte command packets
 * and reports results through serviceCallback, mostly on mainHandler. Commands other than
 * startFileOta2 do nothing unless isServiceReady passes, and they return defaultResult.
 */
public class BluetoothLeService extends Service {
    public static final String TAG = "BluetoothLeService";

    private static int connectState;
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    private static Runnable pendingTask;
    protected IServiceCallback serviceCallback;

    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private String deviceAddress;
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    private Thread historySyncThread = null;

    private boolean userDisconnected = false;
    private Thread commandThread;
    private int errorCount;
    private int readCount;
    private int pollCount;
    private boolean autoConnect = false;

    private HashMap<String, BluetoothGattService> serviceMap;
    private String[] characteristicUuids;

    private Ota ota;

    private String appId;
    private String appSecret;
    private int callbackDelayMs;
    private BleClientOption clientOption;

    private int defaultResult;
    private Handler mainHandler;
    private Runnable backupRunnable;
    private Runnable pollRunnable;
    private int timeOffset;

    private Runnable pendingRunnable2;
    private int optionStatus;

    private boolean enableHeartRateMonitor;
    private boolean enableVibration;
    private boolean enableSleepMonitor;

    private int height;
    private int age;

    private int sequence;
    private int failCount;
    private int dataIndex;
    private int calorieStatus;
    private boolean disableLift;
    private boolean enableShortVideo;
    private int reminderState;

    private int lightDegree;
    private int bondState;
    private boolean silenceMode;
    private int auxState;
    private int auxCount;

    private List<AlarmInfoItem> alarmList;

    private List<Weather> weatherList;
    private boolean busy;

    private int applyOption(BleClientOption client) {
        // Options are accepted only while optionStatus is 200; any other status is returned
        // without storing anything. A null client is stored and nothing else changes.
        if (optionStatus != 200) {
            Log.e(TAG, "called setOption error:" + optionStatus);
            return optionStatus;
        }
        this.clientOption = client;
        logInfoSafely(TAG, "setOption");
        if (this.clientOption == null) {
            return optionStatus;
        }
        if (this.clientOption.getDeviceProfile() != null) {
            this.enableVibration = this.clientOption.getDeviceProfile().isEnableLight();
            this.enableSleepMonitor = this.clientOption.getDeviceProfile().isEnableVibrate();
            this.enableHeartRateMonitor = this.clientOption.getDeviceProfile().isEnableQuite();
            this.sequence = this.clientOption.getDeviceProfile().getQuiteStartHour();
            this.failCount = this.clientOption.getDeviceProfile().getQuiteEndHour();
            this.dataIndex = this.clientOption.getDeviceProfile().getQuiteStartMin();
            this.calorieStatus = this.clientOption.getDeviceProfile().getQuiteEndMin();

            this.disableLift = this.clientOption.getDeviceProfile().isEnableCalling();
            this.enableShortVideo = this.clientOption.getDeviceProfile().isEnableShortVideo();
            this.reminderState = this.clientOption.getDeviceProfile().getWearMode();
            this.lightDegree = this.clientOption.getDeviceProfile().getLightDegree();

            logInfoSafely(TAG, "this.enableCalling:" + this.disableLift);
            logInfoSafely(TAG, "this.enableShortVideo:" + this.enableShortVideo);
            logInfoSafely(TAG, "this.wearMode:" + this.reminderState);
            logInfoSafely(TAG, "this.lightDegree:" + this.lightDegree);
        }

        if (this.clientOption.getUserProfile() != null) {
            this.height = this.clientOption.getUserProfile().getHeight();
            this.readCount = this.clientOption.getUserProfile().getWeight();
            this.errorCount = this.clientOption.getUserProfile().getStride();
            this.pollCount = this.clientOption.getUserProfile().getUnit();

            this.bondState = this.clientOption.getUserProfile().getGender();
            logInfoSafely(TAG, "this.gender:" + this.bondState);
            this.age = this.clientOption.getUserProfile().getAge();
            logInfoSafely(TAG, "this.age:" + this.age);
        }

        if (this.clientOption.getItemsTimer() != null) {
            // An empty timer list keeps the previous alarms. The weather list below is replaced
            // whenever it is non-null, even when empty.
            if (this.clientOption.getItemsTimer().size() > 0) {
                this.alarmList = this.clientOption.getItemsTimer();
            }

        }

        if (this.clientOption.getWeather() != null) {
            this.weatherList = this.clientOption.getWeather();
        }

        return optionStatus;

    }

    private void connectWifiSuggestion(WifiManager wifiManager, String ssid, String password, int retryTimes) {
        logWarnSafely(TAG, "ftp connectWithNetworkSuggestion : " + ssid);

        WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build();

        // Removing the identical suggestion first lets the add replace it instead of being
        // rejected as a duplicate.
        wifiManager.removeNetworkSuggestions(Collections.singletonList(suggestion));
        // 将网络建议添加到系统
        int status = wifiManager.addNetworkSuggestions(Collections.singletonList(suggestion));

        // The exceeds-max and app-disallowed results still continue, because the specifier request
        // below does not depend on the suggestion having been stored.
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

            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    logWarnSafely(TAG, "ftp Network onAvailable : " + ssid);

                    // Binds the whole process, so sockets opened afterwards use this Wi-Fi network
                    // and not the default one.
                    connectivityManager.bindProcessToNetwork(network);

                    onFtpWifiConnected(ssid);

                }

                @Override
                public void onUnavailable() {
                    // retryTimes is passed through unchanged, so any retry counting happens in the
                    // receiver of the broadcast.
                    broadcastFtpConnectionFailed("ftp Network unavailable", ssid, password, retryTimes);
                }
            });
        } else {
            broadcastFtpConnectionFailed("ftp Failed to add network suggestion: " + status, ssid, password, retryTimes);
        }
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
        // The sum uses signed bytes, but only its low 8 bits are stored, so the result equals the
        // unsigned sum mod 256: 0x01, 0x02, 0xFF gives 0x02. The array is changed in place and
        // returned. length must be between 1 and packet.length.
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
        // Only the low 8 bits of day are sent.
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

            // Content is capped at 54 UTF-8 bytes, which is three 18-byte pieces; each 20-byte
            // packet also carries the opcode and the header byte. Longer text is cut, possibly
            // inside a multibyte character.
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
                // The header byte packs the end flag into bit 7, the piece index into bits 4 to 6
                // and the alarm id into the low bits. The fields stay apart only while the id is
                // below 16 and the index below 8. For example, id 3 on the last of three pieces
                // gives 0x80 | 0x20 | 0x03 = 0xA3.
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
        Intent intent = new Intent(AppConfig.FTP_FAILED_ACTION);
        // Restricts delivery to receivers in this app's own package.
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

        // Only the first two bytes of each converted value are sent.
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
        // 0x14 carries the 4-byte mode value; 0x15 sends none. The interval byte is written in
        // both cases.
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
                        // Each entry must be exactly two hex digits so the concatenation lines up.
                        // The day is the first byte minus 15, so "10" gives 16 - 15 = 1.
                        int day = Integer.parseInt(input[0], 16) - 15;
                        // Bytes 1 to 4 arrive little-endian and are reversed into one hex number:
                        // "78","56","34","12" gives 0x12345678. Values from 0x80000000 upward
                        // overflow Integer.parseInt, so the exception is logged and no callback
                        // runs.
                        long origin = Integer.parseInt(
                                input[4] + input[3] + input[2] + input[1], 16);
                        // timeOffset is in milliseconds and the received value is in seconds,
                        // hence the division.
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

        // ota must already exist, since only startFileOta2 creates it; otherwise this throws. busy
        // is set before the device info request goes out.
        ota.otaStarted = bool;
        requestDeviceInfo();
        return defaultResult;
    }

    // 获取心电数据
    private int getEcgData(int timestamp) {

        if (!isServiceReady("getEcgData0")) {
            return defaultResult;
        }

        // Adds the zone's raw offset in seconds, with no daylight saving. UTC+8 adds 28800. The
        // result goes out little-endian in bytes 1 to 4.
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

        // Each value is cast to a byte, so only its low 8 bits reach the device.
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

        // Uses the platform default charset. Only the first 18 bytes fit after the opcode and
        // source id; the rest is dropped. A null text throws.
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
            int crc = CrcUtils.calcCrc(-1, smsList.get(i).getContent());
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
                // The fifth item (i == 4) starts a fresh packet, so it goes in slot 0 rather than
                // slot 4.
                int ii = i > 3 ? 0 : i;
                // Caps the copy at the 4 bytes of one slot so it cannot spill into the next.
                if (i1 < 4) {
                    cmdString[ii * 4 + i1 + 4] = littleEndian[i1];
                }
            }

            // A packet is written once its fourth slot is filled, or when the list's last item
            // lands in it. An empty list sends nothing; a null list throws at size().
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
        // The static state is updated before the callback check, so it is recorded even when no
        // callback is registered. Errors from the remote callback are only logged.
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
                    // This maps a characteristic UUID to its parent service, for the TX, raw TX
                    // and listed UUIDs. serviceMap and characteristicUuids must be non-null;
                    // otherwise the exception is caught and false is returned.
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
            // Only the main RX and TX characteristics are required; the raw ones are logged but
            // not checked. Success clears pending reconnects and the user-disconnect flag;
            // otherwise a reconnect is scheduled.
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
                        // The low nibble of byte 5 is wf. hr takes byte 6 as its high bits and the
                        // high nibble of byte 5 as its low bits. For example, "A3" and "05" give
                        // wf 3 and hr 0x50 + 0xA = 90.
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
        // There is no readiness check here. deviceAddress must be a valid Bluetooth address or
        // getRemoteDevice throws. Each call replaces ota with a new instance.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);

        ota = new Ota(BluetoothLeService.this);
        ota.startOta(filetype, path, device);

        return 0;
    }

}
