package com.lanratra.ibraceletplus.aigoband.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.ota.OtaActivity;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.WeatherUtil;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Host screen that wires device broadcasts, battery and firmware prompts, auto-reconnect,
 * last-known location upload and phone volume forwarding to the keepfit service.
 */
public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {
    /**
     * Static, so the service binding is shared across instances and read from delayed runnables.
     */
    public static IRemoteService mService;

    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    /**
     * Replaced in initData with nine localized labels.
     */
    public static String[] week = new String[9];

    private Intent intentService;
    /**
     * Per-instance guard, so a recreated activity asks again.
     */
    private boolean requestedOncePermission = false;

    // handler function
    private Handler mOtaHandler;
    private Handler mBatteryHandler;

    public BleDeviceItem bleDeviceItem;

    private Location mCurrentLocation;

    private WeatherUtil weatherUtil = null;

    private ImageView ivSetting = null;

    private long eventtime = 0;
    private AudioManager vAudioManager = null;
    private VolumeChangeObserver mVolumeChangeObserver;
    private int curMusicVolume = 0;
    private int curVoiceCallVolume = 0;
    private int maxMusicVolume = 0;
    private int maxVoiceCallVolume = 0;

    private void testDemoData() {
        String[] abnormalHeartRateData = {
                "25 40 20 69 63 00 00 00 00 00 00 00 00 00 00 0B 00 00 00 00",
                "25 E0 25 69 63 00 00 00 00 00 00 00 00 00 00 E1 07 00 00 01",
                "25 48 27 69 63 61 04 31 02 51 01 31 02 11 03 21 06 11 11 11",
                "25 B0 28 69 63 81 03 11 03 F1 03 61 04 E1 07 B1 0C 11 11 11",
                "25 18 2A 69 63 61 04 61 04 A1 02 41 05 01 07 41 05 11 11 11",
                "25 80 2B 69 63 A1 09 61 04 E9 00 D9 04 99 06 A9 09 11 11 11",
                "25 E8 2C 69 63 E9 07 59 08 29 06 29 06 89 03 89 0A 11 11 11",
                "25 50 2E 69 63 39 09 39 02 49 05 39 02 C9 01 59 01 11 11 11",
                "25 B8 2F 69 63 E9 07 89 03 19 03 19 03 89 11 19 0A 11 11 11",
                "25 20 31 69 63 19 03 69 04 69 04 09 00 49 05 69 04 11 11 11",
                "25 88 32 69 63 79 0E 49 05 29 06 09 07 C7 01 C7 01 11 11 11",
                "25 F0 33 69 63 47 05 57 01 F7 03 27 06 47 05 A7 02 11 11 11",
                "25 58 35 69 63 67 04 67 0B 87 03 57 01 17 03 F7 03 11 11 11",
                "25 C0 36 69 63 87 03 77 00 A7 02 27 06 C7 01 07 00 11 11 11",
                "25 28 38 69 63 C7 01 07 00 07 00 77 00 07 00 B7 05 11 11 11",
                "25 90 39 69 63 67 04 16 03 06 07 26 06 96 0D 46 13 11 11 11",
                "25 F8 3A 69 63 16 F5 00 16 AB 01 00 00 00 00 00 00 00 00 00",
                "25 98 9A 69 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00"
        };

        String[] normalHeartRateData = {
                "25 98 54 64 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 18 A6 65 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 98 F7 66 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 18 49 68 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 98 9A 69 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 18 EC 6A 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 60 85 6B 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 98 3D 6C 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "25 C8 86 6B 63 1E 7A 01 1E A4 01 1E 96 01 1E 81 01 00 00 00",
                "25 98 3D 6C 63 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00"};

        // Walks the ten normal records only. Each record is twenty space-separated hex bytes.
        for (int n = 0; n < 10; n++) {
            String[] tmpval = normalHeartRateData[n].split(" ");
            // bytes 17..19 hold the high mode nibbles of the six one-minute samples
            int modeByte0 = Integer.parseInt(tmpval[17], 16);
            int modeByte1 = Integer.parseInt(tmpval[18], 16);
            int modeByte2 = Integer.parseInt(tmpval[19], 16);
            // little-endian timestamp in seconds
            long timerValue = Integer.parseInt(tmpval[4] + tmpval[3] + tmpval[2] + tmpval[1], 16);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            for (int count = 0; count < 6; count++) {
                // Samples are one minute apart, and the first one falls on the record's timestamp.
                String tmpTimer = format.format(new Date(1000L * timerValue + count * 60000));
                // Each sample occupies bytes pos+5 and pos+6, so the six samples span bytes 5 to
                // 16.
                int pos = count * 2;
                int lowValue = Integer.parseInt(tmpval[pos + 5], 16);
                int highValue = Integer.parseInt(tmpval[pos + 6], 16);
                // The mode's low nibble comes from the first byte of the pair. Even samples take
                // the high nibble of their shared mode byte, and odd samples take its low nibble
                // shifted up four.
                int mode = lowValue & 0xf;

                if (count == 0) {
                    mode |= modeByte0 & 0xf0;
                } else if (count == 1) {
                    mode |= (modeByte0 & 0xf) << 4;
                } else if (count == 2) {
                    mode |= modeByte1 & 0xf0;
                } else if (count == 3) {
                    mode |= (modeByte1 & 0xf) << 4;
                } else if (count == 4) {
                    mode |= modeByte2 & 0xf0;
                } else if (count == 5) {
                    mode |= (modeByte2 & 0xf) << 4;
                }

                // The reading is twelve bits: the whole second byte shifted up four, plus the high
                // nibble of the first byte. For example, bytes 0x5A and 0x03 give (3 << 4) + 5 =
                // 53, with 0xA as the low mode nibble.
                Log.i("DupMainActivity", "testDemoData date = " + tmpTimer + ", mode = " + mode + ", value = " + ((highValue << 4) + (lowValue >> 4)));
            }
        }
    }

    private void initData() {
        // OTA mode is cleared at start and again on every resume, so a stale flag from an
        // interrupted update does not persist.
        sharedPreferences.put("OTA_MODE", false);

        // Bound to the main looper so the dialog can be requested from messages sent on any
        // thread.
        mBatteryHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                final int battState = data.getInt("batteryState");
                saveLog("battery state: " + battState);
                // 0 means low and 1 means full. Other values only get logged. A missing key reads
                // as 0 and is shown as low battery.
                switch (battState) {
                    case 0:
                        showToast(getResources().getString(R.string.notify_battery_low), false);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.notify_battery_low))
                                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setCancelable(true)
                                .create()
                                .show();
                        break;
                    case 1:
                        showToast(getResources().getString(R.string.notify_battery_full), false);
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.notify_battery_full))
                                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setCancelable(true)
                                .create()
                                .show();
                        break;
                }
            }
        };

        mOtaHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // A missing key reads as false, which selects the manual update flow.
                final Boolean finalBAuto = data.getBoolean("auto");
                // If no version is sent, the message text ends in "null".
                final String finalVersion = data.getString("version");

                saveLog("ota auto: " + finalBAuto);

                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.action_new_firmware_message_fmt) + " " + finalVersion)
                        .setPositiveButton(R.string.action_upgrade, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), OtaActivity.class);
                                intent.putExtra("auto", finalBAuto);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.action_cancel, null)
                        .setCancelable(true)
                        .create();
                dialog.show();

                // getButton is only usable once the dialog has been shown, so this must stay after
                // show().
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
            }
        };

        // Nine entries: Monday to Sunday at indexes 0 to 6, then workday at 7 and everyday at 8.
        // The order must match the array's fixed length of 9.
        week = new String[]{
                getString(R.string.week_mon),
                getString(R.string.week_tue),
                getString(R.string.week_wed),
                getString(R.string.week_thu),
                getString(R.string.week_fri),
                getString(R.string.week_sat),
                getString(R.string.week_sun),
                getString(R.string.week_workday),
                getString(R.string.week_everyday)
        };

        String token = iBraceletplusHelper.getRunningData("Token", "");
        // With no login token, the cached head image is deleted. This is skipped when no directory
        // path comes back.
        if (token.length() == 0) {
            String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
            if (path.length() != 0) {
                String strHeadUrl = path + "/" + "headimg.jpg";
                SysUtil.deleteFile(strHeadUrl);
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keepfitFUNCTION_CHANGED");
        intentFilter.addAction("keepfitACTION_NOTIFY_SYNC_TIME");
        intentFilter.addAction("keepfitACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT");
        intentFilter.addAction("keepfitACTION_NOTIFY_CLASSIC_BT_RETRY_BOND");
        intentFilter.addAction("keepfitACTION_NOTIFY_CLASSIC_BT_CREATE_BOND");
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction("keepfitACTION_CHECK_PERMISSION");
        intentFilter.addAction("keepfitACTION_NOTIFY_PERMISSION_REQUIRED");
        intentFilter.addAction("keepfitACTION_INCOMING_PHONE_NUM");
        intentFilter.addAction("keepfitACTION_RESET_MUSIC_VOLUME");
        intentFilter.addAction("keepfitACTION_NOTIFY_PACKAGE_ON_BAR");
        intentFilter.addAction("keepfitACTION_NOTIFY_DEVICE_OTA_ENABLE");
        intentFilter.addAction("keepfitACTION_NOTIFY_DEVICE_OTA_DISABLE");

        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(br, intentFilter);
        }

        bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
        weatherUtil = new WeatherUtil(this);

        downloadData();

        initPhotoError();

        // Uptime stops during deep sleep, so later differences from this mark leave that time out.
        eventtime = SystemClock.uptimeMillis();
        vAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVolumeChangeObserver = new VolumeChangeObserver(this);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();

        // Stored as a string. Any value other than "true", ignoring case, leaves Google sign-in
        // off.
        boolean bGoogleApi = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
        Log.i("DupMainActivity", "bGoogleApi " + bGoogleApi);
        if (bGoogleApi) {
            googleSignin(true);
        }
    }

    private void initLastLocation() {
        // With no cached fix the location UI is left as it was.
        if ((mCurrentLocation = getLastLocation()) == null) return;
        updateLocationUI();

        double lat = mCurrentLocation.getLatitude();
        double lon = mCurrentLocation.getLongitude();

        showToast("lat " + lat + " lon " + lon, false);
        saveLog("getLastLocation " + lat + " " + lon);

        // A coordinate of exactly 0 is treated as no fix, which also rejects real positions on the
        // equator or the prime meridian.
        if (lat != 0 && lon != 0) {
            iBraceletplusHelper.addRunningData("Latitude", String.valueOf(lat));
            iBraceletplusHelper.addRunningData("Longitude", String.valueOf(lon));
            // The upload runs on its own thread so network work stays off the main thread.
            new Thread(gpsUploadRunnable).start();
        } else {
            saveLog("can not get location info now.");
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location bestResult = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) continue;
            // The fix with the smallest accuracy radius wins. A fix that has no accuracy reports
            // 0, so it wins too.
            if (bestResult == null || l.getAccuracy() < bestResult.getAccuracy()) {
                bestResult = l;
            }
        }
        return bestResult;
    }

    private void initPhotoError(){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    @Override
    protected void onResume() {
        BleDeviceItem bleDeviceItem;
        boolean bHideSettingsMore;

        saveLog("onResume");
        super.onResume();
        sharedPreferences.put("OTA_MODE", false);

        this.mid = iBraceletplusHelper.getRunningData("memberid", "");
        // mid and macid are refreshed first because the settings icon chosen below depends on
        // macid. macid must not be null here.
        this.getMacid();

        bHideSettingsMore = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));

        // The red-point icon variants mark a pending firmware update. With no device there is a
        // plain icon; otherwise FUNCTION_HIDE_SETTINGMORE picks the ring or watch icon.
        if (iBraceletplusHelper.getRunningData("P_OTA_INDICATOR", "P_OTA_INDICATOR_DISABLE").equalsIgnoreCase("P_OTA_INDICATOR_ENABLE")) {
            if (ivSetting != null) {
                if (macid.isEmpty()) {
                    ivSetting.setImageResource(R.drawable.selector_tabhost_setting_redpoint);
                } else {
                    if (bHideSettingsMore)
                        ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring_redpoint);
                    else
                        ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch_redpoint);
                }
            }
        } else {
            if (ivSetting != null) {
                if (macid.isEmpty())
                    ivSetting.setImageResource(R.drawable.selector_tabhost_setting);
                else {
                    if (bHideSettingsMore)
                        ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring);
                    else
                        ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch);
                }
            }
        }

        // Binding on every resume is what eventually gives reconnectDevice a non-null mService.
        bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);

        bleDeviceItem = this.bleDeviceItem;
        // The battery-optimization and notification prompts appear only once per activity
        // instance, and only after a device has been paired.
        if ((bleDeviceItem != null) && (!bleDeviceItem.getBleDeviceAddress().isEmpty()) && (!requestedOncePermission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The battery-optimization whitelist exists only from API 23.
                if (!isIgnoringBatteryOptimizations()) {
                    requestIgnoreBatteryOptimizations();
                }
            }

            CheckUtil.checkPermission(this, getString(R.string.permission_post_notification),
                    "android.permission.POST_NOTIFICATIONS", 0);

            checkNotification();
            requestedOncePermission = true;
        }

        reconnectDevice();
        // Reconnect is scheduled before the location lookup. Its own delay means the order does
        // not hold it up.
        initLastLocation();
    }

    private void reconnectDevice() {
        // Without BLUETOOTH_CONNECT no reconnect is scheduled at all.
        if (!CheckUtil.hasPermission(getActivity(), "",
                Manifest.permission.BLUETOOTH_CONNECT, 0)) {
            saveLog("reconnectDevice: BLUETOOTH_CONNECT permission not granted.");
            return;
        }
        Handler handler = new Handler();
        // The five-second delay gives bindService in onResume time to set mService. If it is still
        // null, nothing happens and there is no retry.
        handler.postDelayed(new Runnable() {
            @SuppressLint("MissingPermission")
            public void run() {
                try {
                    if (mService != null) {
                        int BT_STATE_DISCONNECTED = 0;
                        int BT_STATE_CONNECTED = 2;
                        BleDeviceItem bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
                        int curState = (mService.isConnectBt()) ? BT_STATE_CONNECTED : BT_STATE_DISCONNECTED;

                        saveLog("reconnectDevice current state -> " + curState);
                        //update cur_ble_state database
                        iBraceletplusHelper.addRunningData("cur_ble_state", String.valueOf(curState));

                        if ((!bleDeviceItem.getBleDeviceAddress().isEmpty()) &&
                                (curState == BT_STATE_DISCONNECTED)) {
                            // Any half-open link is dropped before connecting again to the stored
                            // address.
                            mService.disconnectBt(true);
                            mService.connectBt(bleDeviceItem.getBleDeviceName(), bleDeviceItem.getBleDeviceAddress());
                        }
                    }
                } catch (Exception e) {
                    // Failures are only logged. The next onResume schedules another attempt.
                    saveLog("reconnectDevice connectBt exception: " + e.getMessage());
                }
            }
        }, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onVolumeChanged(int volume) {
        int newMusicVolume = mVolumeChangeObserver.getCurrentMusicVolume();
        Log.e("DupMainActivity", "newMusicVolume = " + newMusicVolume);

        int newVoiceCallVolume = mVolumeChangeObserver.getCurrentVoiceCallVolume();

        // Volumes are read before the service check only for logging. Nothing is sent until the
        // service is bound.
        if (mService == null) return;

        //Send SDK command to set phone music and voice call volume
        try {
            // The cached volumes are updated only after a successful send, so a send that throws
            // is retried on the next volume change.
            if (curMusicVolume != newMusicVolume || curVoiceCallVolume != newVoiceCallVolume) {

                mService.sendPhoneVolume(newMusicVolume, maxMusicVolume, newVoiceCallVolume, maxVoiceCallVolume);

                curMusicVolume = newMusicVolume;
                curVoiceCallVolume = newVoiceCallVolume;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

}
