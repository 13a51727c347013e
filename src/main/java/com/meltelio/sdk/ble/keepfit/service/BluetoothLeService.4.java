package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.service.bean.AncsItem;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙BLE服务类
 */
public class BluetoothLeService extends Service {

    public static  final String TAG="BluetoothLeService";

    /**
     * Fifteen seconds. It is used as the scan restart delay in scanLeDevice.
     */
    private static final long CONNECT_TIMEOUT_MS = 15000L;

    // 当前GATT连接
    private BluetoothGatt bluetoothGatt=null;

    private BluetoothManager bluetoothManager = null;

    private static Runnable  reconnectTask    = null;

    private boolean closed=false;
    private Handler  handler;
    private Runnable pendingRunnable;
    private Runnable pendingTask;
    private boolean  connectInProgress;
    private boolean debugLogEnabled=false;
    // 蓝牙适配器
    private android.bluetooth.BluetoothAdapter bluetoothAdapter = null;
    private String deviceAddress;
    private boolean autoReconnect = true;

    public boolean autoReconnect2=false;
    // 存储特征组
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicGroups = new ArrayList<>();
    private long lastTimeMillis = 0L;
    // 扫描次数
    private int scanTimes;
    // 延迟时间
    private int delaySeconds;

    private Thread workerThread=null;

    private final ArgsRunnable chainedCommand;
    private final Runnable historyDataRunnable;

    private boolean  isQueueing;

    private boolean  isLocked;
    private boolean bleCmdSessionCompleted;
    private final CopyOnWriteArrayList<byte[]> commandQueue;
    private byte[] lastCommandBytes;
    protected IServiceCallback serviceCallback;
    private Runnable  pendingRunnable2;


    private Thread historySyncThread=null;

    // 按UUID保存的GATT服务
    private HashMap<String, BluetoothGattService> serviceMap;
    private Ota ota;


    private boolean  disableLift;
    private boolean  enableShortVideo;
    private int  defaultResult;
    private boolean  busy;
    private int commandCount;

    private List<BluetoothGattService> getGattServices() {
        // Returns null both when there is no connection and when reading the services throws.
        // Callers must handle null.
        try {
            // The field is copied to a local so a concurrent reset to null between the check and
            // the call cannot cause a NullPointerException.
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
        // The RSSI value is not returned here. Android delivers it later through the GATT
        // callback's onReadRemoteRssi.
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
    private ArrayList<AncsItem> ancsItems;

    /**
     * 生成下一个ANCS消息UID
     *
     * @return 格式化的UID字符串（4位数字，不足补零）
     */
    private String nextAncsUid() {
        // An empty list yields "0000". Locale.ENGLISH keeps the zero-padded digits ASCII whatever
        // the device locale, e.g. 42 becomes "0042".
        int uid = 0; // UID起始值

        // 检查ANCS消息列表状态
        if (!ancsItems.isEmpty()) {
            // 如果列表未满（最大9999条），取最后一个UID加1
            if (ancsItems.size() < 9999) {
                // The next UID is the last stored UID plus 1. A non-numeric stored UID throws
                // NumberFormatException. This method does not add the new UID to the list.
                uid = Integer.parseInt(ancsItems.get(ancsItems.size() - 1).getAncsUid()) + 1;
            } else {
                // 列表已满时，清空并重置UID
                ancsItems.remove(0);
                // Once the list holds 9999 items it is emptied entirely and numbering restarts at
                // "0000".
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

        // Bytes use the platform default charset and are cut at 18, the space left after the
        // 2-byte header. A multi-byte character can therefore be split at the end.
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
        // Set before the core send, which checks readiness again on its own.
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
        // Ceiling division into 17-byte chunks, because each 20-byte frame spends 3 bytes on the
        // header. 40 bytes gives 2 full packets plus 1 with the remaining 6. An empty SSID gives 0
        // packets, so no SSID frame is sent at all.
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
                // Payload starts at frame byte 3. For packet 2 of a 40-byte SSID, bytes 34..39 go
                // to frame bytes 3..8, and the rest of the frame stays zero.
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
                // Same layout as the SSID frames, with subcommand 0x02 instead of 0x01. An empty
                // password sends no password frame. The receiver tells the two apart only by byte
                // 1.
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
            // isLocked is set and the command queue emptied before the sync thread starts, so no
            // queued command runs alongside it.
            historySyncThread = new Thread(historyDataRunnable);
            historySyncThread.start();
        } else if (historySyncThread != null) {
            // Stopping interrupts the thread and drops the reference. The thread has to react to
            // the interrupt itself to end.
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
        // Both timestamps are in seconds. With the stored default of 0, the first call always
        // fetches.
        final long currentTimestamp = System.currentTimeMillis() / 1000L;
        long cachedTimestamp = (long) SharedPrefsHelper.get("DIALMARKET_EXPIRE_TIMESTAMP", 0L);
        String useVal = (String) SharedPrefsHelper.get("DIALMARKET_JSON", "");
        // The cached JSON is used only while it has not expired and is non-empty. An exception
        // from the callback is logged, not rethrown.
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
            // The fetch runs on a new thread each call. Concurrent calls after expiry each start
            // their own request.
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
        // Input is space-separated hex bytes. Frames shorter than 20 tokens and unknown type
        // tokens are ignored silently.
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
                // Type "01" carries the AI action in token 8, parsed as hex.
                if (serviceCallback != null) {
                    serviceCallback.onGetAiAction(aiAction);
                }
            } else if (dataType.equalsIgnoreCase("02")) {
                // 处理音频数据
                int indexFrom = Integer.parseInt(dataArray[3] + "" + dataArray[2], 16);
                // Two-byte fields arrive low byte first, so the tokens are joined high-to-low
                // before hex parsing. Tokens "10" at [2] and "00" at [3] give "0010", which is 16.
                int indexTo = Integer.parseInt(dataArray[5] + "" + dataArray[4], 16);
                int payloadLen = Integer.parseInt(dataArray[7] + "" + dataArray[6], 16);
                // Payload tokens start at index 8, so payloadLen may not exceed the tokens after
                // the header. Without this check the loop below would index past the array.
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
            // Any malformed hex token or other parse failure is rethrown unchecked, so it reaches
            // the caller rather than being logged and dropped.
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
        // The bound must match the number of entries in initCommandArray, 45 here. Removing an
        // entry without changing it throws ArrayIndexOutOfBoundsException.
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
            // The service is looked up in serviceMap by the same RAW_DATA_TX string that names the
            // characteristic. serviceMap must be keyed that way for raw writes to find it.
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
            // Android reports only whether the write was started. Completion arrives through
            // onCharacteristicWrite.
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
        // The session-completed flag is set in both cases. Only clearAll also drops queued
        // commands and lastCommandBytes.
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
                    // Stops at the first match, compared case-insensitively, since UUID.toString
                    // is lowercase. The same UUID in a later group keeps notifying.
                    return true;
                }
            }
        }
        // No match anywhere leaves all notifications unchanged.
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
        // 55 is decimal here, 0x37, unlike the hex command codes used elsewhere.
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

            // Set before the callbacks are built, because they read autoReconnect2 when they run.
            autoReconnect2 = enable;


            // Pending stop and restart callbacks from an earlier scan are cancelled first.
            // Otherwise a stale timer could stop or restart the new scan.
            if (isQueueing) {
                if (handler != null) {
                    handler.removeCallbacks(pendingRunnable);
                    logInfoSafely(TAG, "removeCallbacks pre scan scanLeDeviceRunnable");
                    handler.removeCallbacks(pendingTask);
                    logInfoSafely(TAG, "removeCallbacks pre scan stopLeDeviceRunnable");
                }
                stopLeScan();
            }

            if (enable) {
                // 10秒后自动停止扫描
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        stopLeScan();
                        if (connectInProgress) {
                            logInfoSafely(TAG, "b133 scanTimes " + scanTimes);
                            if (handler != null) {
                                handler.removeCallbacks(pendingRunnable);
                                logInfoSafely(TAG, "removeCallbacks scanLeDeviceRunnable");
                            }
                            // The timeout is reported only after the restart callback has counted
                            // at least one cycle. A connect still in progress at the end of the
                            // very first window is not reported.
                            if (scanTimes >= 1) {
                                connectInProgress = false;
                                onScanTimeout(true);
                            }
                        }
                    }
                };
                // The stop fires at 10 s and the restart at 15 s, so each cycle scans for 10 s and
                // pauses for 5 s.
                handler.postDelayed(pendingTask, 10000L);
                // 15秒后计数并重新进入扫描
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        scanTimes++;
                        scanLeDevice(autoReconnect2);
                        if (handler != null) {
                            handler.removeCallbacks(pendingTask);
                            logInfoSafely(TAG, "removeCallbacks stopLeDeviceRunnable");
                        }
                    }
                };
                // CONNECT_TIMEOUT_MS is used here as the restart delay of the scan cycle.
                handler.postDelayed(pendingRunnable, CONNECT_TIMEOUT_MS);
                startLeScan();
            }
        } catch (Exception e) {
            logWarnSafely(TAG, "scanLeDevice exception: " + e.getMessage());
        }
    }

    /**
     * requestDialServerInfo hands the result of withArgs straight to a new Thread, so the
     * arguments must be bound before run is called.
     */
    public interface ArgsRunnable extends Runnable {
        /**
         * Pass in the required parameters
         */
        ArgsRunnable withArgs(java.lang.String... args);
    }

}
