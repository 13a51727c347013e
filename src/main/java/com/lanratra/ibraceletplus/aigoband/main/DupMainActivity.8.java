package com.lanratra.ibraceletplus.aigoband.main;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.ota.OtaActivity;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.keeprapid.serverdataload.model.Key;
import com.keeprapid.serverdataload.server.ServerDataDownload;
import com.keeprapid.serverdataload.server.ServerDataUpload;
import com.keeprapid.serverdataload.util.OrmUtil;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.UserProfile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {

    private ImageView ivSetting = null;

    /**
     * Static so the static setUserProfile can reach it. It is null until the service is bound, so
     * every caller checks it first.
     */
    public static IRemoteService mService;

    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    public BleDeviceItem bleDeviceItem;

    private int actionButtonTimeout = 500;
    private long eventtime = 0;
    private Handler mOtaHandler;

    protected void sendMessage1(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        saveLog("sendMessage1 phoneNumber = " + phoneNumber + " , message = " + message);
        // 70 characters is the single-part limit for UCS-2 text. Longer messages are split. Here
        // each part goes out as its own SMS, while sendMessage2 sends them as one multipart
        // message.
        if(message.length() > 70) {
            List<String> divideContents = smsManager.divideMessage(message);
            for (String text : divideContents) {
                smsManager.sendTextMessage(phoneNumber, null, text, null, null);
            }
        } else {
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        }
    }

    protected void sendMessage2(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        saveLog("sendMessage2 phoneNumber = " + phoneNumber + " , message = " + message);
        if(message.length() > 70) {
            ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
        } else {
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        }
    }

    public void sendSMS(String phoneNumber, String message){
        SmsManager smsManager = SmsManager.getDefault();
        List<String> divideContents = smsManager.divideMessage(message);
        saveLog("sendSMS divideContents size = " + divideContents.size());
        for (String text : divideContents) {
            saveLog("phoneNumber = " + phoneNumber + " , text = " + text);
            // Every part gets an equal PendingIntent (same action and request code), so the
            // sent-status receiver cannot tell parts apart.
            smsManager.sendTextMessage(phoneNumber, null, text, PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE), null);
        }
    }

    public void sendSMSBySystem(String phoneNumber, String message){
        // This only opens the messaging app with the body filled in. The user still has to press
        // send.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    private void sendEcgProgress(float progress, int state) {
        Intent intent = new Intent("keepfit.ECG_PROGRESS");
        intent.putExtra("progress", progress);
        intent.putExtra("state", state);
        sendBroadcastWithPackage(intent);
    }

    private void tryBondDevice(final BluetoothDevice bluetoothDevice, final int leftTimes) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Call Bound API
                boolean result = SysUtil.boundDeviceAPI(DupMainActivity.this, bluetoothDevice);
                //Result
                saveLog("create bond device " + leftTimes +" : " + result);

                // The device gets leftTimes + 1 bond attempts, one second apart. For example,
                // leftTimes 2 gives attempts at 1, 2 and 3 s. new Handler() needs a Looper on the
                // calling thread.
                if(leftTimes>0){
                    tryBondDevice(bluetoothDevice, leftTimes - 1);
                }
            }
        }, 1000);
    }

    private void showToast(final String message, boolean show) {
        saveLog(message);
        if(!show) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DupMainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置用户信息
     */
    public static void setUserProfile() {
        // Height and weight are stored as decimal strings and truncated toward zero, so "170.9"
        // becomes 170.
        int stature = (int) Float.parseFloat(iBraceletplusHelper.getRunningData("Height", "170"));
        int weight = (int) Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60"));
        int unit = Integer.parseInt(iBraceletplusHelper.getRunningData("DistanceUnit", "0"));
        int sex = Integer.parseInt(iBraceletplusHelper.getRunningData("Gender", "1"));
        String birthday = iBraceletplusHelper.getRunningData("Birthday", "1990-01-01");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int age = 20;
        try {
            // getYear() is the year minus 1900, so only calendar years are compared and month and
            // day are ignored. For example, 1990-12-31 read in 2024 gives 34. If the birthday
            // cannot be parsed, age stays 20.
            age = new Date().getYear() - sdf.parse(birthday).getYear();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        UserProfile userProfile = new UserProfile(0, stature, weight, 0, unit, sex, age);
        BleClientOption option = new BleClientOption(userProfile, null, null);
        try {
            // With no bound service the profile is built and dropped. setOption must come before
            // setUserInfo so the device receives the new values.
            if (mService == null) return;
            mService.setOption(option);
            mService.setUserInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getSleepLabel(int value) {
        // value counts minutes from 21:00, so the hour wraps past midnight. For example, 200 gives
        // (3 + 21) % 24 = 0 and 200 % 60 = 20, so "00:20 ", and 0 gives "21:00 ". Both fields are
        // zero-padded and the label ends with a space.
        return "" +(((value / 60) + 21) % 24 < 10 ? "0" : "") + ((value / 60 + 21) % 24) + ":" + (value % 60 < 10 ? "0" : "") + value % 60 + " ";
    }

    private void downloadData(){
        final ServerDataDownload serverDataDownload = new ServerDataDownload(getActivity());
        mid = getMid();
        // Without a member id there is nothing to sync, so neither download nor upload is started.
        if (mid.isEmpty()) {
            return;
        }

        serverDataDownload.setId(tid, "000001001003", mid).setDownloadParam(new JSONObject()
            ).setOnDownloadListener(new ServerDataDownload.OnDownloadListener() {
            @Override
            public boolean onDownload(String actionId, Key key, JSONObject value) {
                if(actionId.equals("1")) {
                    saveMember(value);
                } else if(actionId.equals("100")) {
                    saveFitness(value);
                }
                return true;
            }

            @Override
            public void afterDownload(String actionId, int code, JSONObject result) {
                saveLog("afterDownload " + actionId + " " + code);
                if (actionId.equals("0")) {
                    // Steps run in a chain: key (action "0"), then members ("1"), then fitness.
                    // Each download starts only after the previous one finishes.
                    Key key = OrmUtil.getKey(mid.toUpperCase());
                    if (key.member == 0) {
                        key = OrmUtil.getKey(mid.toLowerCase());
                        // When the upper-case key has no member record, the lower-case key is
                        // marked with member -1 and members are still downloaded.
                        key.member = -1;
                        OrmUtil.updateObject(key);
                    }
                    serverDataDownload.downloadMember();
                } else if(actionId.equals("1")) {
                    serverDataDownload.downloadFitness();
                }
            }
        }).downloadKey();
    }

    private void saveFitness(JSONObject result) {
        try {
            JSONArray arr = result.getJSONArray("datalist");

            //Only one execution for batch process
            iBraceletplusHelper.getWritableDatabase().beginTransaction();
            for(int i = 0; i < arr.length(); i ++) {
                JSONObject data = arr.getJSONObject(i);
                // Records without "vid" count as fitness data. Records with any other vid are
                // skipped.
                if(!data.has("vid") || data.getString("vid").equals("000001001003")) { //Only support Fitness

                    SportHistoryItem item = new SportHistoryItem();
                    // Rows come from the server, so they are stored as already synced. Fields
                    // missing from the JSON keep the SportHistoryItem defaults.
                    item.setSync(1);
                    if (data.has("mac_id")) item.setMacid(data.getString("mac_id"));
                    if (data.has("step")) item.setStep(data.getInt("step"));
                    if (data.has("distance")) item.setDistance(data.getInt("distance"));
                    if (data.has("calorie")) item.setCalorie(data.getInt("calorie"));
                    if (data.has("timezone")) item.setTimezone(data.getString("timezone"));
                    if (data.has("timestamp")) item.setTimestamp(data.getLong("timestamp"));
                    if (data.has("mode")) item.setType(ConvertUtil.getModeClient(data.getInt("mode")));
                    iBraceletplusHelper.insertSportHistory(macid,
                        mid, item, false, false);
                }
            }
            iBraceletplusHelper.getWritableDatabase().setTransactionSuccessful();
            iBraceletplusHelper.getWritableDatabase().endTransaction();
        } catch (Exception ex) {
            saveLog("saveFitness failed"+ex.getMessage());
        }
    }


    private void saveServiceSyncState(boolean state){
        // "1" marks a sync in progress and "0" marks none. It is stored in running data so other
        // components can read it.
        if(state){
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "1");
        }else{
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "0");

        }
    }

    private void uploadData() {
        mid = getMid();
        if(mid.isEmpty()) {
            return;
        }
        ArrayList<SportHistoryItem> itemList = iBraceletplusHelper.querySportHistoryLocal(mid);
        if(itemList.size() == 0) {
            return;
        }

        JSONObject uploadParam = new JSONObject();
        try {
            JSONArray datalist = new JSONArray();
            for(int i = 0; i < itemList.size(); i ++) {
                SportHistoryItem item = itemList.get(i);
                JSONObject obj = new JSONObject();
                long timestamp = item.getTimestamp();
                obj.put("timestamp", timestamp);
                obj.put("id", String.valueOf(item.getId()));
                // Colons are removed from the MAC address, so "AA:BB:CC:DD:EE:FF" becomes
                // "AABBCCDDEEFF".
                obj.put("mac_id", item.getMacid().replace(":",""));
                obj.put("timezone", item.getTimezone());
                // Timestamps are in seconds and Date needs milliseconds. For example, 1700000000
                // becomes 1700000000000. The text is local time without a zone; the zone is sent
                // in "timezone".
                obj.put("datetime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date(timestamp*1000)));
                obj.put("mode", ConvertUtil.getModeServer(item.getType()));
                obj.put("step", item.getStep());
                obj.put("distance", item.getDistance());
                obj.put("calorie", item.getCalorie());
                datalist.put(obj);
            }
            uploadParam.put("datalist", datalist);
            // "Z" formats the current offset as e.g. "+0800". It is taken at upload time, not per
            // record.
            uploadParam.put("timezone", new SimpleDateFormat("Z", Locale.getDefault()).format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ServerDataUpload(getActivity()).setId(tid, "000001001003", mid)
            .setUploadParam(uploadParam)
            .setOnUploadListener(new ServerDataUpload.OnUploadListener() {
            @Override
            public boolean onUpload(String actionId, List<String> succKey, Key key) {
                saveLog("onUpload " + actionId +" " + succKey.size() + " " + key);
                //Update Only success items to sync = 1 in local
                iBraceletplusHelper.getWritableDatabase().beginTransaction();
                // Only keys the server reports as stored are updated locally, all in one
                // transaction. Failed records stay local and are sent again on a later upload.
                for(int i=0;i< succKey.size();i++) iBraceletplusHelper.updateSportHistory(succKey.get(i));
                iBraceletplusHelper.getWritableDatabase().setTransactionSuccessful();
                iBraceletplusHelper.getWritableDatabase().endTransaction();
                return true;
            }

            @Override
            public void afterUpload(String actionId, int code, JSONObject result) {
                saveLog("afterUpload " + actionId + " " + result.toString());
            }
        }).uploadFitness();
    }

    private void checkOta(){
        IRemoteService service = mService;
        if (service == null) return;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Since Android 5.0 this returns only this app's own tasks. That is enough to tell whether
        // OtaActivity is already in front.
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        String topActivityName = info.topActivity.getClassName();
        saveLog("topActivity " + topActivityName);
        //Already in the OTA upgrade page, no prompt
        if (topActivityName.equals(OtaActivity.class.getName())) return;

        try {service.getOtaInfo(false);} catch (RemoteException e) {e.printStackTrace();}
    }

    private void showOta(String response){
        saveLog("showOta response:  " + response);
        int force = 0;
        String version = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            String versionCode = jsonObject.getString("versionCode");
            // versionCode must be at least 8 characters long. Only the remainder is shown, so
            // "ABCDEFGH123" gives "123".
            version = versionCode.substring(8);
            //Force: 1: auto update, 2: manual update
            force = jsonObject.getInt("force");
            saveLog("showOta version:  " + version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // force stays 0 when the response cannot be parsed, and then neither branch runs.
        if(force == 1) {
            //Auto update by OTA
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putBoolean("auto", true);
            b.putString("version", version);
            msg.setData(b);
            mOtaHandler.sendMessage(msg);
        } else if(force == 2){
            //Enable OTA upgrade indicator
            saveLog("showOta update P_OTA_INDICATOR: P_OTA_INDICATOR_ENABLE");
            iBraceletplusHelper.addRunningData("P_OTA_INDICATOR", "P_OTA_INDICATOR_ENABLE");
            // The icon follows the device: no device gives the plain icon, a device with "more"
            // settings hidden gives the ring icon, and otherwise the watch icon. The red-point
            // versions are used while the indicator is enabled.
            final boolean hideSettingMore = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));
            String running_ota_indicator_state = iBraceletplusHelper.getRunningData("P_OTA_INDICATOR", "P_OTA_INDICATOR_DISABLE");
            if(running_ota_indicator_state.equalsIgnoreCase("P_OTA_INDICATOR_ENABLE")){
                if(ivSetting != null){
                    if (bleDeviceItem == null) {
                        ivSetting.setImageResource(R.drawable.selector_tabhost_setting_redpoint);
                    }else {
                        if (hideSettingMore) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring_redpoint);
                        }else {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch_redpoint);
                        }
                    }
                }
            }else{
                if(ivSetting != null){
                    if (bleDeviceItem == null) {
                        ivSetting.setImageResource(R.drawable.selector_tabhost_setting);
                    }else {
                        if (hideSettingMore) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring);
                        }else {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch);
                        }
                    }
                }
            }
            //OTA is available, not a forced upgrade
            Intent ota_indicator_intent = new Intent("keepfitACTION_NOTIFY_DEVICE_OTA_ENABLE");
            sendBroadcastWithPackage(ota_indicator_intent);
        }
    }

    public  String getDefaultPackage() {
        Intent intent = new Intent(Intent.ACTION_MUSIC_PLAYER);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent,0);

        // When no music player resolves, "android" is returned as the package name.
        if(resolveInfo != null && resolveInfo.activityInfo != null)
            return resolveInfo.activityInfo.packageName;
        else
            return "android";
    }

    private void actionMediaButton(final int keyCode)
    {
        Intent localIntent1 = new Intent("android.intent.action.MEDIA_BUTTON", null);
        // Down and up use the same eventtime for both down time and event time.
        localIntent1.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, keyCode, 0));
        sendOrderedBroadcast(localIntent1, null);
        saveLog("actionMediaButton: "+"down");

        // The sleep blocks the calling thread for actionButtonTimeout (500 ms), so these methods
        // must not run on the UI thread.
        try {Thread.sleep(actionButtonTimeout);} catch (InterruptedException e) {e.printStackTrace();}

        Intent localIntent2 = new Intent("android.intent.action.MEDIA_BUTTON", null);
        localIntent2.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
            keyCode, 0));
        sendOrderedBroadcast(localIntent2, null);
        saveLog("actionMediaButton: "+"up");
    }
    private void actionMediaButton3(int keyCode)
    {
        AudioManager amanger = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanger.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,keyCode));
        saveLog("actionMediaButton3: "+"down");

        try {Thread.sleep(actionButtonTimeout);} catch (InterruptedException e) {e.printStackTrace();}

        amanger.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,keyCode));
        saveLog("actionMediaButton3: "+"up");
    }
    private void actionMediaButtonSpecial(final String target, final int keyCode)
    {
        Intent localIntent1 = new Intent("android.intent.action.MEDIA_BUTTON", null);
        localIntent1.setPackage(target);
        localIntent1.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, keyCode, 0));
        sendOrderedBroadcast(localIntent1, null);
        saveLog("actionMediaButtonSpecial: "+"down");

        try {Thread.sleep(actionButtonTimeout);} catch (InterruptedException e) {e.printStackTrace();}

        Intent localIntent2 = new Intent("android.intent.action.MEDIA_BUTTON", null);
        localIntent2.setPackage(target);
        localIntent2.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
            keyCode, 0));
        sendOrderedBroadcast(localIntent2, null);
        saveLog("actionMediaButtonSpecial: "+"up");
    }
    private void actionMediaButtonSpecial2(final String target, final int keyCode){
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.setPackage(target);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Only receivers holding this permission get the broadcast. The key-up follows 100 ms
        // later on a Timer thread, so the caller is not blocked.
        sendBroadcast(downIntent, ".playback.mediasession.MediaKeyReceiver");

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                upIntent.setPackage(target);
                upIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                sendBroadcast(upIntent, ".playback.mediasession.MediaKeyReceiver");
            }
        }, 100);
    }
    private void actionPlaySpecialMusicApp(final String pkgName) {
        MediaControllerCompat conctrller = findMediaControl(pkgName);
        // Playback state is read before any key is sent, so the fallback toggles from the state
        // that held before the press.
        boolean musicIsActive = ((AudioManager) getSystemService(Context.AUDIO_SERVICE )).isMusicActive();
        if(conctrller != null){
            saveLog("playOrPause->pkgName:" + conctrller.getPackageName());
            boolean isSuccDown = conctrller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)); //播放或暂停
            boolean isSuccUp = conctrller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)); //播放或暂停
            // The fallback to transport controls runs only when the down or the up dispatch was
            // not handled.
            if(!isSuccDown||!isSuccUp){ //防止有些播放器不支持按键消息处理
                MediaControllerCompat.TransportControls controls = conctrller.getTransportControls();
                if(controls != null) {
                    if (musicIsActive) {
                        controls.pause();
                    } else {
                        controls.play();
                    }
                }
            }
        }
    }

    private void actionMediaButtonSpecialAll(List<String> multiMusicPlayer,
                 List<String> packages_onlyMediaButton, List<String> packages_onlyPlaySpecial,
                 List<String> packages_mediaAll, int keyCode) {
        actionMediaButton3(keyCode);
        saveLog("try standard method.");
    }

    private boolean isUseAudioManagerKey(String packageName){
        switch (packageName){
            case "com.ximalaya.ting.kid":
            case "com.tencent.qqmusic":
            case "com.musicplayer.playermusic":
                return true;
            default:
                return false;
        }
    }
}
