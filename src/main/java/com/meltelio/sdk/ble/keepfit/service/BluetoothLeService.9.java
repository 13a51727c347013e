package com.meltelio.sdk.ble.keepfit.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfo;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;
import com.meltelio.sdk.ble.keepfit.service.bean.AncsItem;
import com.meltelio.sdk.ble.keepfit.service.bean.SampleGattAttributes;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;
import com.meltelio.sdk.ble.keepfit.service.utils.CrcUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.HttpClient;
import com.meltelio.sdk.ble.keepfit.service.utils.RetryManager;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothLeService extends Service {
    public final static String TAG = "BluetoothLeService";

    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt = null;
    private boolean autoReconnect = true;
    private static final long CONNECT_TIMEOUT_MS = 15_000;
    private static Runnable reconnectTask;

    private int okResult;
    private int defaultResult;
    protected IServiceCallback serviceCallback;
    protected String vendorId;
    private int authFlag;

    private final CopyOnWriteArrayList<byte[]> commandQueue;
    private boolean busy;
    private Thread commandThread;
    private String[] serviceUuids;
    private String[] characteristicUuids;
    private int mtuSize;
    private int failCount;
    private int dataIndex;
    private int crcErrors;

    private int frameCount;
    private String connectedWifiSsid;

    private boolean silenceMode;

    private RetryManager connectionManager;

    private boolean isAncsEnabled;
    private Runnable backupRunnable;
    private String lastCommand;

    private ArrayList<AncsItem> ancsItems;

    private boolean isLocked;
    private Runnable pendingRunnable2;
    private Runnable pendingRunnable;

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
            byte[] crcReverseByteArray = ByteConverter.reverse(crcByteArray, crcByteArray.length);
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
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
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

    Runnable commandRunnable;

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
        String version = CommonUtils.getSdkVersion();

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
        if (idL != null && !idL.isEmpty() && lastCommand.equals(idL)) {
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
}
