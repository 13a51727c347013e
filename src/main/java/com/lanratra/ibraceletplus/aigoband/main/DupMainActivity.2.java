package com.lanratra.ibraceletplus.aigoband.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.camera.CameraActivity;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.SoundPlayUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfo;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {

    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    public static IRemoteService mService;
    public BleDeviceItem bleDeviceItem;

    private Handler mBatteryHandler;

    private VolumeChangeObserver mVolumeChangeObserver;
    private String mClassicBtDeviceBtName = "";
    private int curMusicVolume = 0;
    private int curVoiceCallVolume = 0;
    private int maxMusicVolume = 0;
    private int maxVoiceCallVolume = 0;
    private long lastSendTimestamp = 0;
    public boolean bSync  = false;
    public long timeSyncEnd  = 0;

    private Handler handlerAlarm = null;
    /**
     * This is posted 2 s after the band-triggered alarm sound and asks receivers to restore the
     * music volume.
     */
    private Runnable runnableResetAlarm = () -> {
        Intent intent = new Intent("keepfitACTION_RESET_MUSIC_VOLUME");

        sendBroadcastWithPackage(intent);
    };

    /**
     * This parses onGetMultipleSportData date strings into epoch seconds using the default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private boolean bNotifyBatteryFull = false;
    private boolean bNotifyBatteryLow = false;

    /**
     * This handler is bound to the looper of the thread that constructs the activity.
     */
    private Handler handlerUpload = new Handler();
    private boolean bShowBatteryLowFull = false;
    /**
     * This callback receives band events from the remote service. Methods with empty bodies
     * deliberately ignore their events. Most handlers store values in running data and rebroadcast
     * them under keepfit-prefixed actions.
     */
    private IServiceCallback mServiceCallback = new IServiceCallback.Stub() {
        @Override
        public void onDeviceTestCmd() throws RemoteException {

        }

        @Override
        public void onGetRawData(int type, int sportStep, int sportCalorie, int distance, byte[] raw) throws RemoteException {

        }

        @Override
        public void onConnectStateChanged(int status) throws RemoteException {
            showToast("onConnectStateChanged : " + status, false);
            iBraceletplusHelper.addRunningData("cur_ble_state", String.valueOf(status));

            Intent stateIntent = new Intent("keepfitBLESTATECHANGED_BROADCAST");
            stateIntent.putExtra("state", status);

            sendBroadcastWithPackage(stateIntent);

            getMacid();

            // Status 0 clears the sync flag and the send timestamp and stores battery state 0. The
            // alarm sound plays only when P_ENABLE_LOST for this device parses as true, and any
            // value other than a case-insensitive "true" counts as false.
            if (status == 0) {
                bSync = false;
                lastSendTimestamp = 0;
                saveServiceSyncState(bSync);
                iBraceletplusHelper.addRunningData("P_TEMP_BATTERY_STATE"+macid, String.valueOf(0));
                boolean enableLost = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_LOST"+macid,"false"));
                if (enableLost)
                    SoundPlayUtil.playSystem(2);
            } else if (status == 2) {
                initParam();
                CheckUtil.checkPermission(DupMainActivity.this,getString(R.string.permission_post_notification), "android.permission.POST_NOTIFICATIONS",0);
                checkNotification();
            }
        }

        @Override
        public void onCharacteristicChanged(String uuid, byte[] ch) throws RemoteException {

        }

        @Override
        public void onCharacteristicWrite(String uuid, byte[] ch, int status) throws RemoteException {

        }

        @Override
        public void onScanCallback(String deviceName, String deviceAddress, int rssi,
                                   String version, String cid, String did, String bindflag, String bindstate, String deviceType) throws RemoteException {
            // Only results whose deviceType equals "F5FE", ignoring case, are forwarded, and only
            // when they have a non-empty name. deviceType itself is not put in the intent.
            if (deviceType != null) {
                if (deviceType.equalsIgnoreCase("F5FE")) {
                    Intent intent = new Intent("keepfitSCANDEVICEDATA_BROADCAST");

                    intent.putExtra("device_name", deviceName);
                    intent.putExtra("device_mac_address", deviceAddress);
                    intent.putExtra("device_rssi", rssi);
                    intent.putExtra("device_ver", version);
                    intent.putExtra("device_cid", cid);
                    intent.putExtra("device_did", did);
                    intent.putExtra("device_bindflag", bindflag);
                    intent.putExtra("device_bindstate", bindstate);

                    if (deviceName != null && !deviceName.equals("")) {
                        sendBroadcastWithPackage(intent);
                    }
                }
            }
        }

        @Override
        public void onAuthDeviceResult(int state) throws RemoteException {
            showToast("onAuthDeviceResult : " + state, false);
        }

        @Override
        public void onGetDeviceTime(int weekDay, String time) throws RemoteException {
            showToast("onGetDeviceTime : " + time, false);
        }

        @Override
        public void onAuthSdkResult(int state) throws RemoteException {
            showToast("onAuthSdkResult : " + state, false);
        }

        @Override
        public void onSetDeviceTime(int state) throws RemoteException {
            showToast("onSetDeviceTime : " + state, false);
        }

        @Override
        public void onSetDeviceInfo(int state) throws RemoteException {
            showToast("onSetDeviceInfo : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitNOTIFY_QUITE");

            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onSetHourFormat(int state) throws RemoteException {
            showToast("onSetHourFormat : " + state, false);
        }

        @Override
        public void onSetUserInfo(int state) throws RemoteException {
            showToast("onSetUserInfo : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_PERSONAL_INFO");
            intent.putExtra("code", state);

            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onGetCurSportData(int type, long timestamp,int steps,int distance,int calories,int reserve4,int reserve5,int reserve6) throws RemoteException {
            showToast("onGetCurSportData : " + type+", "+steps+", "+distance+", "+calories, false);
            // Data is stored only for type 0 and only when a device id is known. This keeps keys
            // from being written with an empty suffix.
            if (macid.equals("") || type != 0)
                return;

            iBraceletplusHelper.addRunningData("P_TEMP_STEP_TIMESTAMP"+macid, String.valueOf(timestamp));
            iBraceletplusHelper.addRunningData("P_TEMP_STEP"+macid, String.valueOf(steps));
            iBraceletplusHelper.addRunningData("P_TEMP_DISTANCE"+macid, String.valueOf(distance));
            iBraceletplusHelper.addRunningData("P_TEMP_CALORIE"+macid, String.valueOf(calories));

            Intent intent = new Intent("keepfitWALK_DATA_BROADCAST");
            intent.putExtra("step", steps);
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onGetSenserData(int senser_type, long timestamp, int heart_data, int score) throws RemoteException {
            showToast("onGetSenserData : " + senser_type + " , " + heart_data, false);

            // Readings of 0 or below are dropped. HR_UPDATETIME holds phone time in seconds, while
            // the stored row uses the device timestamp.
            if (heart_data > 0) {
                Date date = new Date();
                sharedPreferences.put("HR_UPDATETIME", date.getTime() / 1000);

                Intent intent = new Intent("keepfitSENSORDATA_BROADCAST");
                intent.putExtra("type", senser_type);
                intent.putExtra("data", heart_data);
                sendBroadcastWithPackage(intent);

                iBraceletplusHelper.insertHeart(mid, macid, 1, heart_data, 0f, timestamp);
            }
        }

        @Override
        public void onSendVibrationSignal(int state) throws RemoteException {
            showToast("onSendVibrationSignal : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);
        }

        @Override
        public void onSetPhontMode(int state) throws RemoteException {
            showToast("onSetPhontMode : " + state, false);
        }

        @Override
        public void onSetIdleTime(int state) throws RemoteException {
            showToast("onSetIdleTime : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onSetSleepTime(int state) throws RemoteException {
            showToast("onSetSleepTime : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onGetDeviceBatery(int batery, int state) throws RemoteException {
            // macid is refreshed here before it is used as a key suffix. The other handlers use
            // whatever macid already holds.
            macid = getMacid();
            iBraceletplusHelper.addRunningData("P_TEMP_BATTERY"+macid, String.valueOf(batery));
            iBraceletplusHelper.addRunningData("P_TEMP_BATTERY_STATE"+macid, String.valueOf(state));

            Intent intent = new Intent("keepfitBATTERYDATA_BROADCAST");
            intent.putExtra("battery", batery);
            intent.putExtra("state", state);

            sendBroadcastWithPackage(intent);

            // notify once when the battery is full while charging, or low while not charging
            if (bShowBatteryLowFull && !bNotifyBatteryFull && state == 1 && batery >= 100) {
                bNotifyBatteryFull = true;
                Message message = new Message();
                Bundle bundle = new Bundle();
                // The receiving handler tells the two notices apart by batteryState: 1 means full
                // and 0 means low.
                bundle.putInt("batteryState", 1);
                message.setData(bundle);
                mBatteryHandler.sendMessage(message);
            } else if (bShowBatteryLowFull && !bNotifyBatteryLow && state == 0 && batery <= 10) {
                bNotifyBatteryLow = true;
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("batteryState", 0);
                message.setData(bundle);
                mBatteryHandler.sendMessage(message);
            }
        }

        @Override
        public void onGetDeviceInfo(int version, String deviceAddress, String cid, String did, int crc) throws RemoteException {
            showToast("onGetDeviceInfo : " + deviceAddress + " , " + cid + " , " + did + " , V" + version+", "+crc, false);

            // A crc of 0 means the check failed, and in that case nothing is persisted. Only the
            // else branch updates the device record and the stored macid.
            if (crc == 0) {
                showToast("onGetDeviceInfo : Check CRC ERROR", false);

                Intent intent = new Intent("keepfitACTION_NOTIFY_CHECK_CRC");
                sendBroadcastWithPackage(intent);
            } else {
                // This joins cid, did and the version into one string. For example, cid "AB", did
                // "01" and version 12 give "AB01V12".
                String deviceVersion = cid + did + "V" + version;

                bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
                bleDeviceItem.setNickname(deviceVersion);
                bleDeviceItem.setCid(cid);
                bleDeviceItem.setDid(did);

                iBraceletplusHelper.insertDeviceInfo(bleDeviceItem);

                Intent intent = new Intent("keepfitACTION_NOTIFY_DEVICE_FIRMWARE_VERSION");
                intent.putExtra("version", deviceVersion);
                intent.putExtra("address", deviceAddress);
                intent.putExtra("cid", cid);
                intent.putExtra("did", did);

                sendBroadcastWithPackage(intent);

                sharedPreferences.put("macid", deviceAddress);
            }
        }

        @Override
        public void onGetDataByDay(int year, long timestamp, int steps, int calories) throws RemoteException
        {
            showToast("onGetDataByDay : " + timestamp + " , " + year + " , " + steps + " , " + calories, false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME");
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("type", year);
            intent.putExtra("step", steps);
            intent.putExtra("heart", calories);
            sendBroadcastWithPackage(intent);
             removeClick();
        }

        @Override
        public void onGetDataByDayEnd(int year, long timestamp) throws RemoteException
        {
            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END");
            intent.putExtra("type", year);
            intent.putExtra("timestamp", timestamp);

            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onGetTemperatureData(int surfaceTemp, int bodyTemp) throws RemoteException
        {
            showToast("onGetTemperatureData : " + surfaceTemp + " , " + bodyTemp, false);

            // Temperatures arrive in hundredths, so 3650 is stored as 36.5. The row time is phone
            // time in seconds, not a device timestamp.
            iBraceletplusHelper.insertHeart(mid, macid, 16, (float)surfaceTemp/100, (float)bodyTemp/100, System.currentTimeMillis()/1000);

            Intent intent = new Intent("keepfitTEMPERATURE_DATA_BROADCAST");
            intent.putExtra("surfaceTemp", surfaceTemp);
            intent.putExtra("bodyTemp", bodyTemp);
            sendBroadcastWithPackage(intent);

            removeClick();
        }

        @Override
        public void onSetNotify(int state) throws RemoteException{
            showToast("onSetNotify : " + state, false);
        }

        @Override
        public void setAutoHeartMode(int state) throws RemoteException{
            showToast("setAutoHeartMode : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onSetAlarm(int state) throws RemoteException{
            showToast("onSetAlarm : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onSetDeviceMode(int mode) throws RemoteException{
            showToast("onSetDeviceMode : " + mode, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            // Only mode 1 triggers the firmware-download broadcast. Other modes show the toasts
            // and do nothing else.
            if (mode == 1) {
                Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
                sendBroadcastWithPackage(intent);
            }
        }

        @Override
        public void onGetDeviceAction(int action) throws RemoteException{
            showToast("onGetDeviceAction : " + action, false);

            //播放默认铃声
            if (action == 1) {
                SoundPlayUtil.playShortMax("alarm.mp3", 1.0f);
                // The handler is created once, on the main looper, so the reset runnable always
                // runs on the main thread whichever thread delivered the callback.
                if (handlerAlarm == null) {
                    handlerAlarm = new Handler(Looper.getMainLooper());//指定到主线程Handler
                    Log.i("DupMainActivity", "playShortMax new handle");
                }
                // Removing the pending reset first restarts the 2000 ms timer. Repeated ring
                // actions then produce a single volume-reset broadcast, 2 s after the last one.
                handlerAlarm.removeCallbacks(runnableResetAlarm);
                handlerAlarm.postDelayed(runnableResetAlarm, 2000);
            } else if (action == 2) {
                Intent intent = new Intent("keepfitDEVICE_ACTION");
                intent.putExtra("type", action);
                sendBroadcastWithPackage(intent);
            } else if (action == 4) {
                SysUtil.endCall(DupMainActivity.this);
            } else if (action == 5) {  //手机发出定位
                // FUNCTION_WEATHER comes from f_array[2] in onGetBandFunction. Until that has been
                // received, the default "false" skips location.
                boolean bEnable = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_WEATHER","false"));

                if (bEnable)
                    startLocation();
            } else if (action == 8) {
                SysUtil.answerRinging(DupMainActivity.this);
            } else if (action == 16) {
                opMusic("togglepause");
            } else if (action == 32) {
                opMusic("next");
            } else if (action == 64) {
                opMusic("pre");
            } else if (action == 65) {
                // The camera opens only when the permission check returns true. Otherwise the
                // action is dropped.
                if (CheckUtil.checkPermission(getActivity(),"","android.permission.CAMERA",0)) {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    intent.putExtra("notifyBle",false);
                    startActivity(intent);
                }
            } else if (action == 66) {
                Intent intent = new Intent("keepfitCLOSE_CAMERA_BROADCAST");
                sendBroadcastWithPackage(intent);
            } else if (action == 67) {
                Intent intent = new Intent("keepfitACTION_NOTIFY_SYNC_TIME");
                sendBroadcastWithPackage(intent);
            } else if (action == 68) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            } else if (action == 69) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        }

        @Override
        public void onGetBandFunction(int major, boolean[] f_array) throws RemoteException{
            saveLog("onGetBandFunction");
            String fStr="";
            for(int i=0;i<f_array.length;i++){
                fStr+=f_array[i]+",";
            }
            // f_array must hold at least 66 entries, because index 65 is read last. A shorter
            // array throws partway through, after the earlier flags have been written, and
            // keepfitFUNCTION_CHANGED is then never broadcast.
            iBraceletplusHelper.addRunningData("FUNCTION_TIME", String.valueOf(f_array[3]));
            iBraceletplusHelper.addRunningData("FUNCTION_LOST", String.valueOf(f_array[4]));
            iBraceletplusHelper.addRunningData("FUNCTION_BLOOD", String.valueOf(f_array[5]));
            iBraceletplusHelper.addRunningData("FUNCTION_BLOOD_ONLY", String.valueOf(f_array[28]));
            iBraceletplusHelper.addRunningData("FUNCTION_BLOOD_OXYGEN", String.valueOf(f_array[29]));
            iBraceletplusHelper.addRunningData("FUNCTION_BLOOD_BOTH", String.valueOf(f_array[30]));
            iBraceletplusHelper.addRunningData("FUNCTION_HEART", String.valueOf(f_array[6]));  //心率
            sharedPreferences.put("FUNCTION_HEART",String.valueOf(f_array[6]));

            iBraceletplusHelper.addRunningData("FUNCTION_SPORT", String.valueOf(f_array[24]));
            iBraceletplusHelper.addRunningData("FUNCTION_WEATHER", String.valueOf(f_array[2]));
            iBraceletplusHelper.addRunningData("FUNCTION_ECG", String.valueOf(f_array[9])); //心电
            iBraceletplusHelper.addRunningData("FUNCTION_REMINDER", String.valueOf(f_array[20])); //事件提醒
            iBraceletplusHelper.addRunningData("FUNCTION_HEART_AUTO_INTERVAL", String.valueOf(f_array[18]));
            sharedPreferences.put("FUNCTION_HEART_AUTO_INTERVAL",String.valueOf(f_array[18]));

            iBraceletplusHelper.addRunningData("FUNCTION_NOTIFY", String.valueOf(f_array[19]));
            sharedPreferences.put("FUNCTION_NOTIFY",String.valueOf(f_array[19]));

            iBraceletplusHelper.addRunningData("FUNCTION_WECHAT", String.valueOf(f_array[0]));   //微信运动

            iBraceletplusHelper.addRunningData("FUNCTION_ECG_XT", String.valueOf(f_array[21])); //新心电
            iBraceletplusHelper.addRunningData("FUNCTION_BLOOD_ADJUST", String.valueOf(f_array[22])); //血压校准
            iBraceletplusHelper.addRunningData("FUNCTION_TEMPERATURE", String.valueOf(f_array[10])); //温度测量
            // Event reminders for this target need both bit 30 and bit 20. Bit 30 is also stored
            // on its own as FUNCTION_BLOOD_BOTH.
            iBraceletplusHelper.addRunningData("FUNCTION_REMINDER_NATEON", String.valueOf(f_array[30] & f_array[20])); //事件提醒 nateon

            iBraceletplusHelper.addRunningData("FUNCTION_DIAL", String.valueOf(f_array[25]));
            iBraceletplusHelper.addRunningData("FUNCTION_WALLPAPER", String.valueOf(f_array[26]));

            iBraceletplusHelper.addRunningData("FUNCTION_DIAL_CUSTOM", String.valueOf(f_array[31]));
            iBraceletplusHelper.addRunningData("FUNCTION_FEMALE_REMINDER", String.valueOf(f_array[32]));
            iBraceletplusHelper.addRunningData("FUNCTION_REMINDER_VIBER_TELEGRAM", String.valueOf(f_array[20] & f_array[33])); //事件提醒 viber telegram

            iBraceletplusHelper.addRunningData("FUNCTION_CLASSIC_BT", String.valueOf(f_array[34]));
            iBraceletplusHelper.addRunningData("FUNCTION_VIBRATE", String.valueOf(f_array[35]));

            String oldValue = iBraceletplusHelper.getRunningData("FUNCTION_MORE_CONTACT", "false");
            // The flag is true only when both the classic BT bit (34) and bit 40 are set. The
            // non-short-circuit & still reads both elements.
            String newValue = String.valueOf(f_array[34] & f_array[40]);
            // This clears only on a true-to-false change. The first report of false finds the
            // default "false" already stored and leaves the contacts alone. After a clear, the CRC
            // is stored as "0", so onNotifyContactCrc compares against "0" and resends whatever
            // contacts remain.
            if (!newValue.equalsIgnoreCase(oldValue) && !Boolean.parseBoolean(newValue)) {
                // 真值 --> 假值时,清空本地联系人及保存的CRC信息
                iBraceletplusHelper.deleteContactInfoData();
                String lastCrc = String.valueOf(0);
                Log.i("lastCrc", lastCrc);
                iBraceletplusHelper.addRunningData("P_LATEST_CONTACT_CRC", lastCrc);
            }
            iBraceletplusHelper.addRunningData("FUNCTION_MORE_CONTACT", newValue);

            iBraceletplusHelper.addRunningData("FUNCTION_NEW_DISTANCE", String.valueOf(f_array[41]));

            iBraceletplusHelper.addRunningData("FUNCTION_CUSTOM_NOTIFY", String.valueOf(f_array[42]));

            iBraceletplusHelper.addRunningData("FUNCTION_NEW_DISTANCE3", String.valueOf(f_array[43]));
            iBraceletplusHelper.addRunningData("FUNCTION_SMS_AUTO_RSP", String.valueOf(f_array[44]));
            iBraceletplusHelper.addRunningData("FUNCTION_ECARD", String.valueOf(f_array[45]));

            iBraceletplusHelper.addRunningData("FUNCTION_NEW_NOTIFY", String.valueOf(f_array[47]));
            sharedPreferences.put("FUNCTION_NEW_NOTIFY",String.valueOf(f_array[47]));

            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_CHATGPT", String.valueOf(f_array[48]));
            sharedPreferences.put("FUNCTION_SHOW_CHATGPT",String.valueOf(f_array[48]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_CALL", String.valueOf(f_array[49]));
            sharedPreferences.put("FUNCTION_HIDE_CALL",String.valueOf(f_array[49]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_SMS", String.valueOf(f_array[50]));
            sharedPreferences.put("FUNCTION_HIDE_SMS",String.valueOf(f_array[50]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_NOTIFICATION", String.valueOf(f_array[51]));
            sharedPreferences.put("FUNCTION_HIDE_NOTIFICATION",String.valueOf(f_array[51]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_ALARM", String.valueOf(f_array[52]));
            sharedPreferences.put("FUNCTION_HIDE_ALARM",String.valueOf(f_array[52]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_SEDENTARY", String.valueOf(f_array[53]));
            sharedPreferences.put("FUNCTION_HIDE_SEDENTARY",String.valueOf(f_array[53]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_FINDDEVICE", String.valueOf(f_array[54]));
            sharedPreferences.put("FUNCTION_HIDE_FINDDEVICE",String.valueOf(f_array[54]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_QUIETMODE", String.valueOf(f_array[55]));
            sharedPreferences.put("FUNCTION_HIDE_QUIETMODE",String.valueOf(f_array[55]));

            iBraceletplusHelper.addRunningData("FUNCTION_SPORT_FROM_APP", String.valueOf(f_array[56]));
            sharedPreferences.put("FUNCTION_SPORT_FROM_APP",String.valueOf(f_array[56]));

            iBraceletplusHelper.addRunningData("FUNCTION_HIDE_SETTINGMORE", String.valueOf(f_array[57]));
            sharedPreferences.put("FUNCTION_HIDE_SETTINGMORE",String.valueOf(f_array[57]));

            //手机提示设备低电, 满电
            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_BATTERY_LOW_FULL", String.valueOf(f_array[59]));
            sharedPreferences.put("FUNCTION_SHOW_BATTERY_LOW_FULL",String.valueOf(f_array[59]));

            //功能显示手环电量数据
            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_BATTERY_DATA", String.valueOf(f_array[60]));
            sharedPreferences.put("FUNCTION_SHOW_BATTERY_DATA",String.valueOf(f_array[60]));

            //功能显示屏幕步数目标进度
            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_SPORT_STEP", String.valueOf(f_array[61]));
            sharedPreferences.put("FUNCTION_SHOW_SPORT_STEP",String.valueOf(f_array[61]));

            //功能控制测量的显示与隐藏
            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_MEASUREMENT", String.valueOf(f_array[62]));
            sharedPreferences.put("FUNCTION_SHOW_MEASUREMENT",String.valueOf(f_array[62]));

            //控制短视屏的显示与隐藏
            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_SHORTVIDEO", String.valueOf(f_array[63]));
            sharedPreferences.put("FUNCTION_SHOW_SHORTVIDEO",String.valueOf(f_array[63]));
            saveLog("onGetBandFunction FUNCTION_SHOW_SHORTVIDEO : " + String.valueOf(f_array[63]));

            //血氧新模式
            iBraceletplusHelper.addRunningData("FUNCTION_SHOW_BLOODOXYGEN_NEW_MODE", String.valueOf(f_array[65]));
            sharedPreferences.put("FUNCTION_SHOW_BLOODOXYGEN_NEW_MODE",String.valueOf(f_array[65]));
            saveLog("onGetBandFunction ACTION_NOTIFY_FUNCTION_CHANGED");
            sendBroadcastWithPackage(new Intent("keepfitFUNCTION_CHANGED"));
        }

        @Override
        public void onGetDeviceRssi(int rssi) throws RemoteException {

        }

        @Override
        public void onSetLanguage(int state) throws RemoteException{
            showToast("onSetLanguage : " + state, false);
        }

        @Override
        public void onSendWeather(int state) throws RemoteException{
            showToast("onSendWeather : " + state, false);
        }

        @Override
        public void onSetAntiLost(int state) throws RemoteException{
            showToast("onSetAntiLost : " + state, false);
        }

        @Override
        public void onSetBloodPressureMode(int state) throws RemoteException
        {
            showToast("onSetBloodPressureMode : " + state, false);
        }

        @Override
        public void onReceiveSensorData(int pulse, int sbp, int dbp, int SpO2, int mfE) throws RemoteException
        {
            showToast(String.format("onReceiveSensorData : %s %s %s %s %s", pulse, sbp, dbp, SpO2, mfE), false);
            // A zero systolic or diastolic value drops the whole reading, including SpO2, fatigue
            // and pulse.
            if (sbp == 0 || dbp == 0)
                return;

            Date date = new Date();
            sharedPreferences.put("BP_UPDATETIME", date.getTime() / 1000);

            Intent intent = new Intent("keepfitBLOOD_DATA_BROADCAST");
            intent.putExtra("systolic", sbp);
            intent.putExtra("diastolic", dbp);
            intent.putExtra("oxygen", SpO2);
            intent.putExtra("fatigue", mfE);

            sendBroadcastWithPackage(intent);

            // All rows from one reading share this timestamp in seconds. Pulse is stored only when
            // it is positive.
            long date_time = System.currentTimeMillis()/1000;
            iBraceletplusHelper.insertHeart(mid, macid, 4, sbp, dbp, date_time);
            iBraceletplusHelper.insertHeart(mid, macid, 15, SpO2, 0, date_time);
            iBraceletplusHelper.insertHeart(mid, macid, 13, mfE, 0, date_time);

            if (pulse>0) {
                iBraceletplusHelper.insertHeart(mid, macid, 1, pulse, 0, date_time);
            }
        }

        @Override
        public void onReceiveSensorOxygenData(int SpO2) throws RemoteException
        {

        }

        @Override
        public void onGetMultipleSportData(int deviceType, String dateString, int moveMode, int stepValue) throws RemoteException{
            showToast(String.format("onGetMultipleSportData %s %s %s %s", deviceType, dateString, moveMode, stepValue), false);

            Date date;
            long timestamp = 0;
            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME");
            try {
                // dateString must match "yyyy-MM-dd HH:mm:ss" in the default locale. On a parse
                // failure the timestamp stays 0, the first intent has no "timestamp" extra, and
                // the end broadcast below carries 0.
                date = simpleDateFormat.parse(dateString);
                timestamp = date.getTime() / 1000;
                intent.putExtra("timestamp", timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Multi-sport entries share the SYNC_DATE_TIME action with onGetDataByDay, and their
            // type is offset by 100 to tell them apart. For example, moveMode 3 is broadcast as
            // type 103.
            int year = moveMode+100;
            intent.putExtra("type", year);
            intent.putExtra("step", stepValue);
            intent.putExtra("heart", 0);
            sendBroadcastWithPackage(intent);

            // deviceType 2 marks the end of one day's multi-sport data and drives the history
            // countdown in P_SYNC_HISTORY_DAY.
            if (deviceType == 2) {
                // The default of -1 means that with no stored count, the first end marker finishes
                // the sync. A non-numeric stored value throws NumberFormatException, which is not
                // caught here.
                int syncDay = Integer.parseInt(iBraceletplusHelper.getRunningData("P_SYNC_HISTORY_DAY","-1"));
                Date beforeDate = DateUtil.getDateOffset(new Date(),-syncDay+1);
                long ts = beforeDate.getTime()/1000;

                showToast("onSyncEnd : "+ year+" "+timestamp+" "+syncDay+"="+ts,false);

                intent = new Intent("keepfitACTION_NOTIFY_BLE_SYNC_DATA_END");
                intent.putExtra("timestamp", timestamp);
                intent.putExtra("type", year);

                sendBroadcastWithPackage(intent);

                // This counts down one day per end marker. A stored 2 requests day 1 and then day
                // 0, and the marker after day 0 brings the count to -1, which finishes the sync.
                syncDay-=1;

                showToast("syncDay "+syncDay,false);
                if (syncDay>=0) {
                    // The decremented count is stored before the request is made, so a
                    // RemoteException from getDataByDay does not leave the same day queued again.
                    iBraceletplusHelper.addRunningData("P_SYNC_HISTORY_DAY", String.valueOf(syncDay));

                    try {
                        mService.getDataByDay(1, syncDay);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The history-end time is keyed by both macid and mid and records timeSyncEnd,
                    // not the time of this marker.
                    iBraceletplusHelper.addRunningData("keepfitACTION_START_HISTORY_END"+macid+mid, String.valueOf(timeSyncEnd));

                    bSync = false;
                    saveServiceSyncState(bSync);

                    sendWeather();

                    // handlerUpload was created with new Handler() while the activity was
                    // constructed, so uploadData runs on that looper rather than on the callback
                    // thread.
                    handlerUpload.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadData();
                        }
                    });

                    removeSync();
                }
            }
        }

        @Override
        public void onSetGoalStep(int state) throws RemoteException{
            showToast("onSetGoalStep : " + state, false);
        }

        @Override
        public void onSensorStateChange(int sensorType, int sensorState) throws RemoteException
        {
            showToast(String.format("onSensorStateChange : %s %s", sensorType, sensorState), false);

            if (sensorType == 1 && sensorState == 0 ) {
                Intent intent = new Intent("keepfitSENSORDATA_BROADCAST");
                intent.putExtra("state", 0);
                sendBroadcastWithPackage(intent);
            }else if (sensorType == 2 && sensorState == 0 ) {
                Intent intent = new Intent("keepfitBLOOD_DATA_BROADCAST");
                intent.putExtra("state", 0);
                sendBroadcastWithPackage(intent);
            }
        }

        @Override
        public void onGetOtaUpdate(int flag, int state) throws RemoteException{
        }

        @Override
        public void onGetOtaInfo(boolean bMandatory, String url, String version) throws RemoteException{
            showToast("onGetOtaInfo : " + bMandatory + " " + url + " " + version, false);

            // Callbacks can arrive off the main thread, so the OTA dialog and the indicator update
            // are posted to the UI thread. bMandatory and url are captured as effectively final
            // parameters.
            DupMainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bMandatory) {
                        DupMainActivity.this.showOta(url);
                    } else {
                        saveLog("onGetOtaInfo update P_OTA_INDICATOR: P_OTA_INDICATOR_VIEWED");
                        iBraceletplusHelper.addRunningData("P_OTA_INDICATOR","P_OTA_INDICATOR_VIEWED");
                    }
                }
            });
        }

        @Override
        public void onSetDeviceCode(int state) throws RemoteException{
            showToast("onSetDeviceCode : " + state, false);
        }

        @Override
        public void onGetDeviceCode(byte[] bytes) throws RemoteException{
            showToast("onSetDeviceCode : " + bytes.length, false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_GET_DEVICE_CODE");
            intent.putExtra("bytes", bytes);
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onSetEcgMode(int ecgType,int state) throws RemoteException{
            showToast("onSetEcgMode : " + ecgType + " " + state, false);
        }

        @Override
        public void onGetEcgValue(int ecgStatus,int[] ecgValue) throws RemoteException{
            Intent intent = new Intent("keepfitECG_DATA_BROADCAST");
            // The ECG status and the raw sample array are forwarded as they are, without being
            // stored.
            intent.putExtra("state",ecgStatus).putExtra("values",ecgValue);
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onGetEcgHistoryData(int serverID,int[] historyEcg) throws RemoteException{

        }

        @Override
        public void onGetEcgHistory(long ecgID,int batteryQuantity) throws RemoteException{
            showToast("onGetEcgHistory : " + ecgID + " " + batteryQuantity, false);
        }

        @Override
        public void onGetEcgStartEnd(int heart,int result,long ecgID) throws RemoteException{
            showToast("onGetEcgStartEnd : " + heart + " " + result + " " + ecgID, false);
        }

        @Override
        public void onSetReminder(int state) throws RemoteException{
            showToast("onSetReminder : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onSetReminderText(int state) throws RemoteException{
            showToast("onSetReminderText : " + state, false);
        }

        @Override
        public void onSetBPAdjust(int result) throws RemoteException{
            showToast("onSetBpAdjust : " + result, false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_BPADJUST_SUCCESS");
            sendBroadcastWithPackage(intent);
        }

        @Override
        public int onSetEqInfo2(int flag, int index, int length, int[] infoArray) throws RemoteException {
            return 0;
        }

        @Override
        public int onGetEqInfo2(int packageIndex, int flag, int result, int[] buffAll) throws RemoteException {
            return 0;
        }

        @Override
        public void onSetTemperatureMode(int state) throws RemoteException{
            showToast("onSetTemperatureMode : " + state, false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_SUCCESS");
            intent.putExtra("state", state);
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onTemperatureModeChange(int state) throws RemoteException{
            showToast("onTemperatureModeChange : " + state, false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_CHANGED");
            intent.putExtra("state", state);

            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onGetDeviceDial(String productType, String productId, int width, int height, int unitWidth, int colorMode, int isCustom, int dialId, int reviewWidth, int reviewHeight, int shape) throws RemoteException{
            saveLog("onGetDeviceDial macid:  "+macid);
            iBraceletplusHelper.addRunningData("FUNCTION_DIAL_PRODUCTTYPE-" + macid, productType);
            iBraceletplusHelper.addRunningData("FUNCTION_DIAL_PRODUCTID-" + macid, productId);
            iBraceletplusHelper.addRunningData("FUNCTION_DIAL_ID-" + macid, String.valueOf(dialId));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_COLORMODE-" + macid, String.valueOf(colorMode));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_SHAPE-" + macid, String.valueOf(shape));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_WIDTH-" + macid, String.valueOf(width));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_HEIGHT-" + macid, String.valueOf(height));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_UNITWIDTH-" + macid, String.valueOf(unitWidth));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_REVIEWWIDTH-" + macid, String.valueOf(reviewWidth));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_REVIEWHEIGHT-" + macid, String.valueOf(reviewHeight));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_IS_CUSTOM-" + macid, String.valueOf(isCustom));

            Intent intent = new Intent("keepfitDEVICE_DIALINFO_CHANGED");
            sendBroadcastWithPackage(intent);

            saveLog("ACTION_NOTIFY_DEVICE_DIALINFO_CHANGED init macid:  "+macid);

        }

        @Override
        public void onSetDeviceDialState() throws RemoteException{
            showToast("onSetDeviceDialState", false);
        }

        @Override
        public void onSetDeviceWallpaperState() throws RemoteException{
            showToast("onSetDeviceWallpaperState", false);
        }

        @Override
        public void onEditDeviceDialCustom()  throws RemoteException{
            showToast("onEditDeviceDialCustom", false);
        }

        @Override
        public void onGetDeviceDialCustom(int timePos, int aboveContent, int belowContent, int fontColorType) throws RemoteException{
            showToast("onGetDeviceDialCustom " + timePos + ","+ aboveContent + ","+ belowContent + ","+ fontColorType, false);


            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_TIME_POS-" + macid, String.valueOf(timePos));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_TIME_ABOVE_CONTENT-" + macid, String.valueOf(aboveContent));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_TIME_BELOW_CONTENT-" + macid, String.valueOf(belowContent));
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_FONT_COLOR_TYPE-" + macid, String.valueOf(fontColorType));
        }

        @Override
        public void onSetFemaleReminder() throws RemoteException{
            showToast("onSetFemaleReminder", false);
        }

        @Override
        public void onNotifyClassicBtName(String btName) throws RemoteException{
            saveLog("onNotifyClassicBtName : " + btName);
            mClassicBtDeviceBtName = btName;
        }

        @Override
        public void onNotifyClassicBtInfo(int deviceType,int connectState ,String btAddr ,String connectedAddr) throws RemoteException{
            saveLog("onNotifyClassicBtInfo : " + deviceType+", "+connectState+", "+btAddr+", "+connectedAddr);

            mClassicBtDeviceBtName = "";

            // The classic BT MAC is keyed by the BLE address, and only when a device item with a
            // non-empty address is loaded.
            if (bleDeviceItem != null && !bleDeviceItem.getBleDeviceAddress().isEmpty()) {
                String devAddr = bleDeviceItem.getBleDeviceAddress();
                iBraceletplusHelper.addRunningData("P_DEVICE_BT_MAC" + devAddr, SysUtil.getMacString(btAddr));
            }

            if (deviceType == 1) {
                // The loop only logs whether btAddr is already bonded and does not change what
                // follows.
                Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                if (pairedDevices.size() > 0) {
                    // There are paired devices. Get the name and address of each paired device.
                    for (BluetoothDevice device : pairedDevices) {
                        saveLog("onNotifyClassicBtInfo : " + device.getAddress() + " type: " + device.getType());
                        if (device.getAddress().equalsIgnoreCase(btAddr)) {
                            saveLog("device bonded already");
                        }
                    }
                }

                // For any state other than 1, a bond request is broadcast carrying the
                // BluetoothDevice as a Parcelable extra.
                if (connectState != 1) {
                    // btAddr must be twelve hex digits with no separators. The regex adds a colon
                    // after every two characters and the substring drops the trailing one, so
                    // "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF:" and then "AA:BB:CC:DD:EE:FF". An
                    // empty btAddr makes substring throw, and getRemoteDevice throws
                    // IllegalArgumentException for any result that is not a valid address.
                    String mac = btAddr.replaceAll("(.{2})", "$1:");
                    mac = mac.substring(0, mac.length() - 1);
                    saveLog("device mac: " + mac);
                    BluetoothDevice bonded_device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);

                    Intent intent = new Intent("keepfitACTION_NOTIFY_CLASSIC_BT_CREATE_BOND");
                    intent.putExtra("device", bonded_device);
                    sendBroadcastWithPackage(intent);
                }

            }
        }

        @Override
        public void onNotifyContactCrc(String contactCrc) throws RemoteException {
            saveLog("onNotifyContactCrc : " + contactCrc);
            try {
                // The stored CRC is kept as a decimal long and turned into lowercase hex before
                // the case-insensitive compare, so a stored "255" matches a device value of "FF".
                // A missing key gives "0". Only RemoteException is caught here, so a non-numeric
                // stored value throws NumberFormatException out of this callback.
                String lastCrc = Long.toHexString(Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_CONTACT_CRC", "0")));
                if (!contactCrc.equalsIgnoreCase(lastCrc)) {
                    saveLog("setContactCrc : " + lastCrc);
                    // The local CRC is sent first, and then the whole local contact list is sent
                    // in one call, not just the changed entries. Nothing is sent when the device
                    // CRC already equals the stored one.
                    mService.setContactCrc(lastCrc);

                    // 本地获取联系人信息,然后再一次性发给蓝牙
                    ArrayList<ContactInfoItem> contactInfos = iBraceletplusHelper.queryContactInfos();
                    int listLen = contactInfos.size();
                    for (int i = 0; i < listLen; i++) {
                        ContactInfoItem item = contactInfos.get(i);
                        saveLog(String.valueOf(i + 1) + ": " + item.getContactName());
                    }
                    ContactInfo contactInfo = new ContactInfo(contactInfos);
                    mService.setContactInfo(contactInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNotifyAppId(String appId) throws RemoteException {
            saveLog("onNotifyAppId : " + appId);

        }

        @Override
        public void onGetPhoneVolume() throws RemoteException {
            curMusicVolume = mVolumeChangeObserver.getCurrentMusicVolume();
            Log.e("DupMainActivity", "curMusicVolume = " + curMusicVolume);
            maxMusicVolume = mVolumeChangeObserver.getMaxMusicVolume();
            Log.e("DupMainActivity", "maxMusicVolume = " + maxMusicVolume);
            curVoiceCallVolume = mVolumeChangeObserver.getCurrentVoiceCallVolume();
            Log.e("DupMainActivity", "curVoiceCallVolume = " + curVoiceCallVolume);
            maxVoiceCallVolume = mVolumeChangeObserver.getMaxVoiceCallVolume();
            Log.e("DupMainActivity", "maxVoiceCallVolume = " + maxVoiceCallVolume);
            try {
                // These are the values just read from the observer, which must already be set when
                // the device asks for volume.
                mService.sendPhoneVolume(curMusicVolume, maxMusicVolume, curVoiceCallVolume, maxVoiceCallVolume);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNotifyBindedInfo(int deviceType, int bindedState) throws RemoteException {
            saveLog("onNotifyBindedInfo : " + deviceType+", "+bindedState);
            // This is the binding handshake. deviceType 0 with bindedState 0 is answered with
            // setBindedInfo(1,0,1), and deviceType 2 is always answered with (4,0,1). Types 3 and
            // 6 both clear the sync flag and send the unbond ack, and any other type is ignored.
            switch (deviceType) {
                case 0:
                    if (bindedState == 0) {
                        try {
                            mService.setBindedInfo(1,0,1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    try {
                        mService.setBindedInfo(4,0,1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    saveLog("onNotifyBindedInfo : bonded confirm");
                    break;
                case 3:
                    saveLog("onNotifyBindedInfo : disconnect device");
                    bSync = false;
                    saveServiceSyncState(bSync);

                    Intent intent = new Intent("keepfitACTION_NOTIFY_UNBOND_ACK");
                    sendBroadcastWithPackage(intent);
                    break;
                case 6:
                    saveLog("onNotifyBindedInfo : unbond device ack");
                    bSync = false;
                    saveServiceSyncState(bSync);

                    // intent was declared in case 3, and switch cases share one scope, so this
                    // case must assign it before use. Moving the declaration into case 6 would not
                    // compile.
                    intent = new Intent("keepfitACTION_NOTIFY_UNBOND_ACK");
                    sendBroadcastWithPackage(intent);
                    break;
            }
        }

        @Override
        public void onGetDeviceState(boolean withPill, boolean scheme, boolean alarm) throws RemoteException {
            saveLog("onGetDeviceState : " + String.valueOf(withPill)+", "+String.valueOf(scheme)+", "+String.valueOf(alarm));

            AlarmInfoItem alarmInfoItem = new AlarmInfoItem();
            ArrayList<AlarmInfoItem> infoItems = iBraceletplusHelper.queryAlarmInfos(0,macid);

            // When no type-0 alarm row exists for this device, a disabled 22:00–08:00 row is
            // inserted first, so the update below always has a row to change.
            if (infoItems.size() == 0) {
                alarmInfoItem.setAlarm_id(0);
                alarmInfoItem.setType(0);
                alarmInfoItem.setEnable(0);
                alarmInfoItem.setStarthour(22);
                alarmInfoItem.setStartminute(0);
                alarmInfoItem.setEndhour(8);
                alarmInfoItem.setEndminute(0);
                alarmInfoItem.setSnooze(1);
                alarmInfoItem.setSnooze_repeat(1);
                infoItems.add(alarmInfoItem);

                iBraceletplusHelper.insertAlarmInfo(alarmInfoItem,macid);
            } else {
                alarmInfoItem = infoItems.get(0);
            }

            // The device flags are stored in the alarm fields: alarm sets enable, scheme sets
            // snooze, and withPill sets snooze_repeat.
            alarmInfoItem.setEnable(alarm?1:0);
            alarmInfoItem.setSnooze(scheme?1:0);
            alarmInfoItem.setSnooze_repeat(withPill?1:0);
            iBraceletplusHelper.updateAlarmInfo(alarmInfoItem,macid);

            Intent intent = new Intent("keepfit.DEVICE_STATE_CHANGED");
            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onNotifyECardNeedUpdate(byte[] idMap) throws RemoteException {
            try {
                // The byte array is packed into one int, one bit per card slot.
                int ecardIdMap = ConvertUtil.byte2int(idMap);
                ArrayList<ECardInfoItem> cardInfos = iBraceletplusHelper.queryECardInfos();
                int listLen = cardInfos.size();
                // The map is a 32-bit int, so at most 32 cards are checked. Java masks shift
                // counts to 5 bits, so without this cap i = 32 would read bit 0 again.
                int card_len = 32;
                ArrayList<ECardInfoItem> updateList = new ArrayList<>();
                for (int i = 0; i < listLen && i < card_len; i++) {
                    ECardInfoItem item = cardInfos.get(i);

                    // Bit i of the map selects the i-th stored card. For example, a map of 0b101
                    // picks cards 0 and 2. Nothing is sent when no bit matches a stored card.
                    if (((ecardIdMap >> i) & 1) == 1) {
                        saveLog(String.valueOf(i + 1) + ": " + item.getContent());
                        updateList.add(item);
                    }
                }
                if (updateList.size()>0) {
                    ECardInfo ecardInfo = new ECardInfo(updateList);
                    mService.setECardInfoContent(ecardInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNotifySmsRspNeedUpdate(byte[] idMap) throws RemoteException {
            try {
                int smsRspIdMap = ConvertUtil.byte2int(idMap);
                ArrayList<SmsRspInfoItem> smsRspInfoItems = iBraceletplusHelper.querySmsRspInfos();
                int listLen = smsRspInfoItems.size();
                ArrayList<SmsRspInfoItem> updateList = new ArrayList<>();
                for (int i = 0; i < listLen; i++) {
                    SmsRspInfoItem item = smsRspInfoItems.get(i);

                    // Bit i of the map selects the i-th stored reply, as with the e-card map. A
                    // set bit beyond the list size is ignored.
                    if (((smsRspIdMap >> i) & 1) == 1) {
                        saveLog(String.valueOf(i + 1) + ": " + item.getContent());
                        updateList.add(item);
                    }
                }
                if (updateList.size()>0) {
                    SmsRspInfo smsRspInfo = new SmsRspInfo(smsRspInfoItems);
                    mService.setSmsRspInfoContent(smsRspInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNotifySmsRspSend(int nSmsRspNo, String sPhoneNum) throws RemoteException {
            saveLog("onNotifySmsRspSend id = "+nSmsRspNo+", phoneNum = "+sPhoneNum);
        }

        @Override
        public void onGetSportSteps(int steps) throws RemoteException {
            Intent intent = new Intent("keepfitACTION_NOTIFY_SPORTS_STEPS");
            intent.putExtra("steps", steps);

            sendBroadcastWithPackage(intent);
        }

        @Override
        public void onReadCurrentSportData(int deviceType, String dateString, int steps, int calories) throws RemoteException {
        }

        @Override
        public void onSetBloodOxygenMode(int state) throws RemoteException {
        }

        @Override
        public void onGetFactoryTestData(byte[] data) throws RemoteException {
        }

        @Override
        public void onGetGSensorData(int gSensorState, int[] gSensorData) throws RemoteException {

        }

        @Override
        public void onSetDeviceHeartRateArea(int state) throws RemoteException {
        }

        @Override
        public void onGetDeviceFileState(int state) throws RemoteException {

        }

        @Override
        public void onGetAiAction(int aiAction) throws RemoteException {

        }

        @Override
        public void onGetChatgptAction(int chatAction) throws RemoteException {
            
        }

        @Override
        public void onSetDeviceName(int state) throws RemoteException {

        }

        @Override
        public void onNotifyDeviceWifiApState(int state) throws RemoteException {

        }

        @Override
        public void onGetWifiSsidCount(int state) throws RemoteException {

        }

        @Override
        public void onGetWifiSsid(int index, int saved, int count, int current, String sSsid) throws RemoteException {

        }

        @Override
        public void onGetWifiState(int current, String sSsid, String sPassword, String sIP, int wifiState) throws RemoteException {

        }

        @Override
        public void onGetWorshipTimesData(int state) throws RemoteException {

        }

        @Override
        public void onNotifyNewMediaInfo(int onNotifyType, String sPath) throws RemoteException {

        }

        @Override
        public void onGetWorshipInfo(int date, int times) throws RemoteException {

        }

        @Override
        public void onGetOfflineSpeechRecognitionMode(int state) throws RemoteException {

        }

        @Override
        public void onNotifyAiConnectionMethod(int nMethod) throws RemoteException {

        }

        @Override
        public void onNotifyFtpStateInfo(int type, String ip, long size, int state) throws RemoteException {

        }

        @Override
        public void onNotifyDeviceSystemStateInfo(int nCpuUseRate) throws RemoteException {

        }

        @Override
        public void onGetOxygenOfflineDataEnd(long timestamp) throws RemoteException {

        }

        @Override
        public void onGetTouchMode(int state) throws RemoteException {

        }

        @Override
        public void onNotifyDialJsonContent(String json) throws RemoteException {

        }

        @Override
        public void onGetOxygenOfflineData(long value, int pos) throws RemoteException {

        }
    };

}
