/*
 * A foreground Bluetooth LE service that stays alive while the band is connected, forwards phone
 * events to the band and runs the XT ECG recording. Incoming calls from a PhoneStateListener, SMS
 * broadcasts and the app's own notification-listener broadcasts are filtered by per-source
 * switches that loadData reads from AppPreferences. They are then sent through the IRemoteService
 * proxy, which stays null until onBind has run. One BroadcastReceiver also reloads those switches,
 * updates the ongoing notification with steps and sync time, and passes ECG commands and samples
 * to onEcg. There each sample goes through the shared DSP, and while a recording runs, every timed
 * interval is saved as one record of the current session.
 */
package com.lanratra.ibraceletplus.aigoband.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.gaoxin.ndk.EcgInfo;
import com.gaoxin.proxy.controller.EcgDspProxy;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgSession2;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.EcgUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.service.BluetoothLeService;

import java.util.ArrayList;

import net.grandcentrix.tray.AppPreferences;

/**
 * Extends the SDK's BluetoothLeService. Every message to the band goes through the binder that the
 * base class returns from onBind, wrapped here as an IRemoteService.
 */
public class SampleBleService extends BluetoothLeService {

    private String TAG = this.getClass().getSimpleName();
    private AppPreferences sharedPreferences;
    private Thread thread = null;
    /**
     * DSP outputs of the current recording interval. onEcg adds to it only while a recording runs,
     * and it is emptied on each save, start and stop.
     */
    private ArrayList<EcgInfo> alEcg = new ArrayList();
    /**
     * Start of the current interval in epoch seconds. The interval's first kept sample sets it,
     * and saveXtRecord uses it as the saved record's time and id.
     */
    private long timestamp = 0;

    private String curUUID = "";

    /**
     * Session that saved records are added to; startXtRecord replaces it with a fresh one.
     */
    private EcgSession2 ecgSession2 = new EcgSession2();
    private static final String strSmsReceived = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "onStartCommand");
        // A sticky restart delivers a null intent. onCreate has already put the service in the
        // foreground by then, so the method only keeps it sticky.
        if(null == intent){
            return START_STICKY;
        }

        // Re-posts the foreground notification on every start, including the cmd "test" start that
        // onUnbind triggers.
        startForeground();
        // The female reminder screens ask for their stored settings to be sent to the band.
        if ("sendfemalereminder".equals(intent.getStringExtra("cmd"))) {
            sendStoredFemaleReminder();
        }
        return START_STICKY;
    }

    /**
     * All values are read as text from the running-data table. The start value must be three
     * '-'-separated integers, or parsing throws out of onStartCommand. The enabled flag is true
     * only for a case-insensitive "true".
     */
    private void sendStoredFemaleReminder() {
        IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
        String[] start = db.getRunningData("female_reminder_menstruation_start", "2022-10-01").split("-");
        sendFemaleReminder(Boolean.parseBoolean(db.getRunningData("Enable_female_remider", "false")),
                Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(start[2]),
                Integer.parseInt(db.getRunningData("female_reminder_menstruation_length", "3")),
                Integer.parseInt(db.getRunningData("female_reminder_menstruation_period", "30")));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(TAG, "onCreate");
        // loadData must run before startForeground, because it creates sharedPreferences, which
        // startForeground reads for the last sync time; in the other order that read hits null.
        loadData();
        startForeground();
        // SMS and phone-state actions are sent by the system, not by this app, so this filter is
        // registered as exported.
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(strSmsReceived);
        systemFilter.addAction("android.intent.action.PHONE_STATE");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keepfitACTION_NOTIFY_NLS");
        intentFilter.addAction("keepfitACTION_NOTIFY_PERMISSION");
        intentFilter.addAction("keepfitACTION_ECG_FUNCTION");
        intentFilter.addAction("keepfitECG_DATA_BROADCAST");
        intentFilter.addAction("keepfitACTION_NOTIFY_SETTING_CHANGED");
        intentFilter.addAction("keepfitFUNCTION_CHANGED");
        intentFilter.addAction("keepfitWALK_DATA_BROADCAST");
        intentFilter.addAction("keepfitACTION_NOTIFY_BLE_CUR_SYNC_TIMESTAMP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(NLServerReceiver, systemFilter, RECEIVER_EXPORTED);
        }
        else {
            registerReceiver(NLServerReceiver, systemFilter);
        }
        // The app's own broadcasts: RECEIVER_NOT_EXPORTED from API 33, the app's own permission before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(NLServerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(NLServerReceiver, intentFilter, CommonAttributes.RECEIVER_PERMISSION, null);
        }

        // Call listening starts only if call alerts are already enabled in the preferences
        // loadData just read.
        listenCall();

        // Intent that onUnbind uses to start this same service again. onStartCommand treats its
        // cmd "test" as a plain restart that only re-posts the notification.
        gattServiceIntent = new Intent(this, SampleBleService.class);
        Bundle cmdBundle = new Bundle();
        cmdBundle.putString("cmd",  "test");
        gattServiceIntent.putExtras(cmdBundle);
        gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    protected NotificationManager notificationManager = null;
    protected int notifyId = 1024;
    /**
     * Kept so the receiver can change the text or time and re-post the same notification under
     * notifyId, instead of building a new one.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Builds and posts the ongoing notification. The channel id is the package name, so each call
     * re-creates the same channel rather than adding another one.
     */
    private void startForeground()
    {
        Log.w(TAG, "startForeground");
        String id = getPackageName();
        String title = getClass().getSimpleName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Log.w(TAG, "startForeground create notification channel");
        }

        Intent intentSel = new Intent(this, DupMainActivity.class);

        PendingIntent piSel = PendingIntent.getActivity(this, 0, intentSel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Log.w(TAG, "startForeground create pending intent");

        // P_LAST_TIME_SYNC holds epoch seconds as text, and setWhen wants milliseconds, so 1000 s
        // becomes 1000000 ms. A non-numeric stored value throws NumberFormatException here.
        long timeStamp = Long.parseLong(sharedPreferences.getString("P_LAST_TIME_SYNC", "0"));
        Log.w(TAG, "startForeground sync timestamp: " + timeStamp);

        // build notification
        mBuilder = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(timeStamp * 1000L)
                .setContentIntent(piSel)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.state_connected));

        Notification notification = mBuilder.build();

        Log.w(TAG, "startForeground create notification builder");
        // The notification cannot be swiped away and stays marked as ongoing while the service
        // runs.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
        // From API 29 a foreground service type is passed; connected-device matches a service that
        // holds a BLE link.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notifyId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        else {
            startForeground(notifyId, notification);
        }
    }

    /**
     * Per-source switches that loadData copies from AppPreferences. The call listener and the
     * receiver read them on every event, so a reload takes effect at the next event.
     */
    private boolean bNewCallEnable = false;
    private boolean bEnableSms = false;
    private boolean bEnableWechat = false;
    private boolean bEnableMobileQQ = false;
    private boolean bEnableFacebook = false;
    private boolean bEnableTwitter = false;
    private boolean bEnableSkype = false;
    private boolean bEnableLine = false;
    private boolean bEnableWhatsapp = false;
    private boolean bEnableKakaotalk = false;
    private boolean bNotify = false;
    private boolean bEnableDingding = false;
    private boolean bEnableWangwang = false;
    private boolean bEnableInstagram = false;
    private boolean bEnableLinkedin = false;
    private boolean bEnableSnapchat = false;
    private boolean bEnableWeibo = false;
    private boolean bEnableTumblr = false;
    private boolean bEnableNateon = false;
    private boolean bEnableMmsSamsung = false;
    private boolean bEnableViber = false;
    private boolean bEnableTelegram = false;
    private boolean bNewNotify = false;
    private boolean bEnableVkontakte = false;
    private boolean bEnablePinterest = false;
    private boolean bEnableGmail = false;
    private boolean bMusic = false;
    /**
     * Each switch is stored as text. Boolean.parseBoolean gives true only for "true" in any letter
     * case, so a missing key (default "false") or any other text turns that source off.
     */
    private void loadData()
    {
        sharedPreferences = new AppPreferences(getApplicationContext());
        String strTemp = sharedPreferences.getString("Enable_New_Call", "false");
        bNewCallEnable = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("Enable_New_Sms", "false");
        bEnableSms = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_WECHAT", "false");
        bEnableWechat = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_MOBILEQQ", "false");
        bEnableMobileQQ = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_FACEBOOK", "false");
        bEnableFacebook = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_TWITTER", "false");
        bEnableTwitter = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_SKYPE", "false");
        bEnableSkype = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_LINE", "false");
        bEnableLine = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_WHATSAPP", "false");
        bEnableWhatsapp = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("P_ENABLE_NEW_KAKAOTALK", "false");
        bEnableKakaotalk = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("FUNCTION_NOTIFY", "false");
        bNotify = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_DINGDING, "false");
        bEnableDingding = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_WANGWANG, "false");
        bEnableWangwang = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_INSTAGRAM, "false");
        bEnableInstagram = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_LINKEDIN, "false");
        bEnableLinkedin = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_SNAPCHAT, "false");
        bEnableSnapchat = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_WEIBO, "false");
        bEnableWeibo = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_TUMBLR, "false");
        bEnableTumblr = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_NATEON, "false");
        bEnableNateon = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_MMS_SAMSUNG, "false");
        bEnableMmsSamsung = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_VIBER, "false");
        bEnableViber = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_TELEGRAM, "false");
        bEnableTelegram = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString("FUNCTION_NEW_NOTIFY", "false");
        bNewNotify = Boolean.parseBoolean(strTemp);
        // The newer notification group implies the older one: with FUNCTION_NEW_NOTIFY on, bNotify
        // is forced true even if FUNCTION_NOTIFY is off, so both app groups in the receiver are
        // open.
        if(bNewNotify)
        {
            bNotify = true;
        }
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_VKONTAKTE, "false");
        bEnableVkontakte = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_PINTEREST, "false");
        bEnablePinterest = Boolean.parseBoolean(strTemp);
        strTemp = sharedPreferences.getString(CommonAttributes.NOTIFICATION_PACKAGE_GMAIL, "false");
        bEnableGmail = Boolean.parseBoolean(strTemp);

        // The member and device ids are reset from preferences on each reload. startXtRecord
        // overwrites them from the database when a recording starts.
        mid = sharedPreferences.getString("memberid", "");
        macid = sharedPreferences.getString("macid", "");

        strTemp = sharedPreferences.getString("P_ENABLE_MUSIC", "false");
        bMusic = Boolean.parseBoolean(strTemp);

        logSave("onGetBandFunction loadData bNewCallEnable: " + bNewCallEnable + " , bNotify: " + bNotify + " , bNewNotify: " + bNewNotify);
    }

    /**
     * Does nothing unless call alerts are on. From API 31 it first checks READ_PHONE_STATE.
     * Without it, it broadcasts keepfitACTION_CHECK_PERMISSION, and when the app reports that
     * permission back with keepfitACTION_NOTIFY_PERMISSION, the receiver calls this method again.
     */
    public void listenCall()
    {
        logSave("listenCall in service: " + bNewCallEnable);
        if(bNewCallEnable) {
            logSave("listenCall in service ver: " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (CheckUtil.hasPermission(this, "", android.Manifest.permission.READ_PHONE_STATE, 0)) {
                    logSave("listenCall in service has permission: " + android.Manifest.permission.READ_PHONE_STATE);
                    TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    if (null != tmgr) {
                        try {
                            logSave("listenCall in service has been called.");
                            // A failure here, such as a SecurityException, is only printed, and
                            // calls then go unobserved until the next listenCall.
                            tmgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    logSave("listenCall in service need permission: " + android.Manifest.permission.READ_PHONE_STATE);
                    notifyCheckPermission(android.Manifest.permission.READ_PHONE_STATE);
                }
            }
            else {
                TelephonyManager tmgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                if(null != tmgr) {
                    try {
                        tmgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // READ_CALL_LOG is only checked and logged; registration above does not depend on it.
            if (!CheckUtil.hasPermission(this, "", android.Manifest.permission.READ_CALL_LOG, 0))
            {
                logSave("listenCall in service need permission: " + android.Manifest.permission.READ_CALL_LOG);
            }
        }
    }

    /**
     * Asks the app's own screens to request the permission; sendBroadcastWithPackage keeps the
     * broadcast inside this package.
     */
    private void notifyCheckPermission(String strPermission)
    {
        Intent intent = new Intent("keepfitACTION_CHECK_PERMISSION");
        intent.putExtra("permission", strPermission);
        sendBroadcastWithPackage(intent);
    }

    /**
     * Built only on API 31 and later and null below. It is the object that
     * registerCallStateListener passes to registerTelephonyCallback, and its callback body is
     * empty.
     */
    private CallStateListener callStateListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
            new CallStateListener() {
                @Override
                public void onCallStateChanged(int i) {

                }
            } : null;

    /**
     * The pre-API 31 counterpart: built only below API 31 and null otherwise, with an empty
     * callback.
     */
    private PhoneStateListener phoneStateListener = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ?
            new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int i, String s) {

                }
            } : null;
    /**
     * Number of the ringing call that was already announced. Idle or off-hook clears it, so the
     * same caller ringing again later is announced again.
     */
    private String lastNumber = "";
    /**
     * Last call state seen. It lets a repeated RINGING callback for the same call be told apart
     * from a new ring.
     */
    private int phoneState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Turns call states into band messages. Idle and off-hook send the call-state message, while
     * ringing sends one call notification per ring after dropping the repeated callbacks the
     * system may deliver for one call.
     */
    private PhoneStateListener listener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // A null number becomes "", so the equality and isEmpty checks below never see null.
            incomingNumber = null == incomingNumber ? "" : incomingNumber;
            logSave("onCallStateChanged state: " + state + ", incomingNumber: " + incomingNumber);
            if(!bNewCallEnable)
            {
                return;
            }
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                // Either state ends the ring. The remembered number is dropped and the band is
                // told the call state changed.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    lastNumber = "";
                    if(bNewCallEnable) {
                        callRemoteSendPhoneState();
                    }
                    phoneState = state;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    logSave("onCallStateChanged phoneState:" + phoneState +   ", lastNumber" +lastNumber);
                    // Repeated ring: if ringing was already seen and the number matches, nothing
                    // is sent. Example: RINGING "123" followed by RINGING "123" sends once.
                    if(phoneState == state && incomingNumber.equalsIgnoreCase(lastNumber)){
                        logSave( "onCallStateChanged ignore same phone call in short time.");
                        return;
                    }
                    // A number-less callback after a numbered one is dropped. Example: RINGING
                    // "123" then RINGING "" sends once. In the reverse order, "" then "123", both
                    // are sent, because "" left lastNumber empty.
                    if(!lastNumber.isEmpty() && incomingNumber.isEmpty()) {
                        logSave( "onCallStateChanged ignore empty phone.");
                        return;
                    }
                    lastNumber = incomingNumber;
                    if(bNewCallEnable) {
                        // Tells the app's screens the raw number before the contact lookup.
                        Intent intent = new Intent("keepfitACTION_INCOMING_PHONE_NUM");
                        intent.putExtra("incomingNumber", incomingNumber);
                        sendBroadcastWithPackage(intent);
                        String strContactName = "";
                        if (!incomingNumber.isEmpty()) {
                            strContactName = SysUtil.getContactName(SampleBleService.this, incomingNumber);
                        }
                        logSave("onCallStateChanged send notification with contact name : " + strContactName);
                        // Sent as category 0 with the current time; the message is a space
                        // followed by the contact name, which may be empty.
                        callRemoteSendNotification(System.currentTimeMillis(), 0, incomingNumber, strContactName, " " + strContactName);
                    }
                    phoneState = state;
                    break;
                default:
                    phoneState = state;
            }
        }
    };

    /**
     * Joins TelephonyCallback and its CallStateListener interface in one type, so a single object
     * can be passed to registerTelephonyCallback. This callback gets only the state, not the
     * number.
     */
    private abstract  static class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public abstract void onCallStateChanged(int state);
    };

    /**
     * Registers at most once per service instance. From API 31 it registers only if
     * READ_PHONE_STATE is granted, and otherwise the flag stays false so a later call can try
     * again.
     */
    private void registerCallStateListener() {
        if (this.callStateListenerRegistered) {
            return; // Already registered
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                telephonyManager.registerTelephonyCallback(
                        getMainExecutor(), callStateListener);
                this.callStateListenerRegistered = true;
            }
        } else {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            this.callStateListenerRegistered = true;
        }
    }

    private boolean callStateListenerRegistered = false;
    /**
     * Proxy for the band link. It is null until the first onBind, and every callRemote method
     * skips sending while it is null.
     */
    private IRemoteService iRemoteService = null;
    @Override
    public IBinder onBind(Intent intent) {
        Log.w(TAG, "onBind");
        IBinder iBinde = super.onBind(intent);
        iRemoteService = IRemoteService.Stub.asInterface(iBinde);
        return iBinde;
    }
    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");
        // One unregisterReceiver call removes this receiver for both filters registered in
        // onCreate.
        unregisterReceiver(NLServerReceiver);
        TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (null != tmgr) {
            // LISTEN_NONE stops the call-state callbacks to listener.
            tmgr.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        // Stops the ECG elapsed-time broadcasts and the interval timer, so neither fires after the
        // service is gone.
        mHandler.removeCallbacks(mRecordRunnable);
        mRecordRunnable = null;
        countDownTimer.cancel();
        if(thread!=null)
        {
            thread.interrupt();
            thread = null;

        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.w(TAG, "onUnbind");
        // Starts the service again before the last client leaves. As a started service it keeps
        // running after unbinding, and onStartCommand re-posts the notification.
        startService(gattServiceIntent);
        return super.onUnbind(intent);
    }

    /**
     * Sets the NLService component to disabled and then back to enabled. DONT_KILL_APP keeps the
     * app's process running through both changes.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Time in ms of the last notification actually sent to the band. Both
     * callRemoteSendNotification variants read and update it, so their throttles affect each
     * other.
     */
    private long notifyLast = 0;
    /**
     * Single receiver for both filters. It dispatches on the action; each branch handles one kind
     * of event and ignores the rest.
     */
    private BroadcastReceiver NLServerReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            }
            if (action.equals(strSmsReceived)) {
                Bundle bundle = intent.getExtras();
                SmsMessage messages[] = null;

                if (bundle != null) {
                    // Each raw PDU becomes one SmsMessage, and each message is sent on its own. A
                    // message split into parts may therefore produce several sends, some of which
                    // the 300 ms throttle can drop.
                    Object pdus[] = (Object[]) bundle.get("pdus");
                    if(pdus == null) {
                        return;
                    }
                    messages = new SmsMessage[pdus.length];
                    for(int i = 0; i < pdus.length; i++){
                        messages[i] = SmsMessage.createFromPdu((byte [])pdus[i]);
                    }
                    for(SmsMessage message: messages){
                        String address = message.getDisplayOriginatingAddress();
                        String strBody = message.getDisplayMessageBody();
                        String strContactName = SysUtil.getContactName(context,address);
                        String strMessage =  strSmsReceived + " : " + address + " , " + strBody;
                        logSave(strMessage);
                        if(bEnableSms) {
                            // Category 1 with the arrival time in ms, and the looked-up contact
                            // name passed alongside the sender address.
                            callRemoteSendNotification(System.currentTimeMillis(), 1, address, strContactName, strBody);
                        }
                    }
                }
            }
            else if("keepfitACTION_NOTIFY_NLS".equals(intent.getAction())){
                String pkg = intent.getStringExtra("notification_package");
                String id = intent.getStringExtra("notification_user");
                String text = intent.getStringExtra("notification_text");

                // Posting time in ms from the notification listener, or 0 if the extra is missing.
                long timeStamp = intent.getLongExtra("currentTimeMillis", 0);

                String strMessage =  pkg + " : " + id + " , " + text;
                logSave(strMessage);
                // A notification without a package or text is only logged.
                if(pkg != null && text != null) {
                    String strContactName = "";
                    // The default SMS app can differ per device, so its package is checked too,
                    // falling back to the MMS package when none is found.
                    String strSmsPackage = SysUtil.getSmsPackage(SampleBleService.this);
                    if(strSmsPackage == null) {
                        strSmsPackage = CommonAttributes.NOTIFICATION_PACKAGE_MMS;
                    }
                    // Packages match by prefix, and the blocks are independent ifs, so a package
                    // matching several prefixes is sent once per match, subject to the throttle.
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_MMS)
                            || pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_SMS_ANDROID11)
                            || pkg.startsWith(strSmsPackage))
                    {
                        if(bEnableSms) {
                            // A contact lookup is done only for SMS. The other sources keep
                            // strContactName empty, so callRemoteSendNotification shows their
                            // sender id unchanged.
                            strContactName = SysUtil.getContactName(context, id);
                            callRemoteSendNotification(timeStamp, 1, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_WECHAT))
                    {
                        if(bEnableWechat) {
                            callRemoteSendNotification(timeStamp, 2, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_MOBILEQQ))
                    {
                        if(bEnableMobileQQ) {
                            callRemoteSendNotification(timeStamp, 3, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_FACEBOOK))
                    {
                        if(bEnableFacebook) {
                            callRemoteSendNotification(timeStamp, 4, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_TWITTER))
                    {
                        if(bEnableTwitter) {
                            callRemoteSendNotification(timeStamp, 6, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_SKYPE))
                    {
                        if(bEnableSkype) {
                            callRemoteSendNotification(timeStamp, 5, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_LINE))
                    {
                        if(bEnableLine) {
                            callRemoteSendNotification(timeStamp, 8, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_WHATSAPP))
                    {
                        if(bEnableWhatsapp) {
                            callRemoteSendNotification(timeStamp, 7, id, strContactName, text);
                        }
                    }
                    if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_KAKAOTALK))
                    {
                        if(bEnableKakaotalk) {
                            callRemoteSendNotification(timeStamp, 9, id, strContactName, text);
                        }
                    }
                    // These apps are forwarded only when the notify function is on, in addition to
                    // each app's own switch. Each app has its own fixed category code.
                    if(bNotify){
                        if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_DINGDING))
                        {
                            if(bEnableDingding) {
                                callRemoteSendNotification(timeStamp, 11, id, strContactName, text);
                            }
                        }
                       if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_WANGWANG))
                       {
                           if(bEnableWangwang) {
                               callRemoteSendNotification(timeStamp, 12, id, strContactName, text);
                           }
                       }
                      if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_INSTAGRAM))
                      {
                          if(bEnableInstagram) {
                              callRemoteSendNotification(timeStamp, 13, id, strContactName, text);
                          }
                      }
                      if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_LINKEDIN))
                      {
                          if(bEnableLinkedin) {
                              callRemoteSendNotification(timeStamp, 14, id, strContactName, text);
                          }
                      }
                      if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_SNAPCHAT))
                      {
                          if(bEnableSnapchat) {
                              callRemoteSendNotification(timeStamp, 15, id, strContactName, text);
                          }
                      }
                      if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_WEIBO))
                      {
                          if(bEnableWeibo) {
                              callRemoteSendNotification(timeStamp, 16, id, strContactName, text);
                          }
                      }
                      if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_TUMBLR))
                      {
                          if(bEnableTumblr) {
                              callRemoteSendNotification(timeStamp, 17, id, strContactName, text);
                          }
                      }
                      if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_NATEON))
                      {
                          if(bEnableNateon) {
                              callRemoteSendNotification(timeStamp, 18, id, strContactName, text);
                          }
                      }
                     if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_VIBER))
                       {
                           if(bEnableViber) {
                               callRemoteSendNotification(timeStamp, 19, id, strContactName, text);
                           }
                       }
                      if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_TELEGRAM))
                      {
                          if(bEnableTelegram) {
                              callRemoteSendNotification(timeStamp, 20, id, strContactName, text);
                          }
                      }
                    }
                    // The newest app group is gated by FUNCTION_NEW_NOTIFY, which loadData also
                    // uses to turn bNotify on.
                    if(bNewNotify){
                        if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_VKONTAKTE))
                        {
                            if(bEnableVkontakte) {
                                callRemoteSendNotification(timeStamp, 24, id, strContactName, text);
                            }
                        }
                        if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_PINTEREST))
                        {
                            if(bEnablePinterest) {
                                callRemoteSendNotification(timeStamp, 26, id, strContactName, text);
                            }
                        }
                        if (pkg.startsWith(CommonAttributes.NOTIFICATION_PACKAGE_GMAIL))
                        {
                            if(bEnableGmail) {
                                callRemoteSendNotification(timeStamp, 28, id, strContactName, text);
                            }
                        }
                    }
                }
            }
            else if (action.equals("android.intent.action.PHONE_STATE")) {
                // Only logged. Call alerts come from the PhoneStateListener instead.
                String state = intent.getStringExtra("state");
                String phone = intent.getStringExtra("incoming_number");
                Log.i(TAG, action + " " + state + " " + phone);
            }
            else if("keepfitACTION_NOTIFY_PERMISSION".equals(intent.getAction())) {
                String strPermission = intent.getStringExtra("permission");
                logSave("listen call action: " + strPermission);
                // Either of the two call permissions retries listenCall, which re-checks
                // everything itself.
                if(strPermission.equalsIgnoreCase(android.Manifest.permission.READ_CALL_LOG)
                        || strPermission.equalsIgnoreCase(android.Manifest.permission.READ_PHONE_STATE)) {
                    listenCall();
                }
            }
            else if(action.equals("keepfitECG_DATA_BROADCAST") || "keepfitACTION_ECG_FUNCTION".equals(intent.getAction())) {
                onEcg(intent);
            }
            else if(action.equals("keepfitFUNCTION_CHANGED")){
                logSave("onGetBandFunction function changed.");
                // Only the switches are reloaded; call listening is left as it was.
                loadData();
            }
            else if(action.equals("keepfitACTION_NOTIFY_SETTING_CHANGED")){
                logSave("onGetBandFunction setting changed.");
                loadData();
                // After a settings change, call listening is retried, since call alerts may just
                // have been turned on.
                listenCall();
            }

            else if(action.equals("keepfitWALK_DATA_BROADCAST")){
                int nStep = intent.getIntExtra("step", 0);
                Log.w(TAG, "sync timestamp step: " + nStep);

                // Shows the step count as the notification text. Posting again under the same
                // notifyId replaces the shown notification.
                Notification notification = mBuilder.setContentText(getString(R.string.current_steps) + ":"+ (long)nStep).build();

                startForeground(notifyId, notification);
            }
            else if(action.equals("keepfitACTION_NOTIFY_BLE_CUR_SYNC_TIMESTAMP")){
                // The sync time arrives in epoch seconds and is compared with the device clock,
                // also in seconds.
                long timeStamp = intent.getLongExtra("timestamp", 0L);
                long now = System.currentTimeMillis() / 1000;
                Log.w(TAG, "sync timestamp: " + timeStamp + ", now: " + now);
                // A time ahead of the device clock is ignored; any other time becomes the
                // notification's time in ms.
                if(timeStamp > now)
                {
                }
                else {
                    Notification notification = mBuilder.setWhen(timeStamp * 1000L).build();

                    startForeground(notifyId, notification);
                }
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor on the service's creating thread (the main
     * looper), so the record runnable runs there.
     */
    private Handler mHandler = new Handler();
    private RecordEcgRunnable mRecordRunnable = null;
    /**
     * Recording start in epoch ms; the session id and the elapsed-time broadcasts are derived from
     * it.
     */
    private long recordStartTime = 0;
    private int timeLost = 0;
    private int startIntervalDuration = 50000;
    /**
     * 250000 + 50999 = 300999 ms per interval. saveXtRecord passes timeTest / 1000, which integer
     * division makes 300 seconds.
     */
    private int timeTest = 250 *1000 + 50999;
    /**
     * Tick period of the interval timer in ms. The ticks themselves do nothing.
     */
    private int timeInterval = 1000;
    /**
     * True between an interval's first kept sample and its save or stop. The next sample after it
     * resets starts a new interval.
     */
    private boolean bStartInterval = false;
    /**
     * Broadcasts the whole seconds since recording started, about once per second. Example:
     * started at 1000000 ms, run at 1004500 ms, it sends 4.
     */
    private class RecordEcgRunnable implements Runnable {

        @Override
        public void run() {
            Intent intent = new Intent("keepfitACTION_ECG_RECORD_TIMER");
            long now = System.currentTimeMillis();
            long duration = (now - recordStartTime) / 1000;
            intent.putExtra("recordtime", duration);
            sendBroadcastWithPackage(intent);

            // Re-posts itself; only removeCallbacks in stopXtRecord or onDestroy ends the chain.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Reads timeTest and timeInterval once when it is constructed, so changing those fields later
     * does not change this timer.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(timeTest, timeInterval) {

        @Override
        public void onTick(long millisUntilFinished) {
            //Nothing to do here..
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent("keepfitACTION_ECG_RECORD_TIMER_FINISH");
            sendBroadcastWithPackage(intent);
            // The flag is cleared before saving, so the next sample starts a new interval and
            // restarts this timer. Recording therefore goes on as back-to-back intervals until
            // stopXtRecord.
            bStartInterval = false;
            saveXtRecord();
        }
    };

    /**
     * While false, incoming samples are dropped without reaching the DSP.
     */
    private boolean bDsp = false;

    /**
     * The XT ECG screen's commands (keepfitACTION_ECG_FUNCTION) and the band's samples: while the DSP runs
     * (startDSP to stopDSP) each sample passes it and its answer goes to the screen; from startXtRecord to
     * stopXtRecord the answers are kept, and each full interval of timeTest (countDownTimer, started by the
     * interval's first sample) is stored as one record of the session. An interval stopped early is not stored.
     */
    private void onEcg(Intent intent) {
        // The DSP instance comes from EcgUtil, so its state is kept across intents.
        EcgDspProxy dsp = EcgUtil.getDsp();
        int val1 = intent.getIntExtra("val1", 0);
        int[] values = intent.getIntArrayExtra("values");
        // An intent with a values array is sample data; otherwise its function_name picks the
        // command. A missing name becomes the text "null", which matches no case and does nothing.
        switch (values != null ? "data" : String.valueOf(intent.getStringExtra("function_name"))) {
            case "data":
                // Checking bDsp on each sample makes a stopDSP take effect before the rest of the
                // batch is processed.
                for (int i = 0; bDsp && i < values.length; i++) {
                    EcgInfo info = dsp.process(values[i]);
                    sendBroadcastWithPackage(new Intent("keepfitACTION_ECG_CALLBACK_RECEIVE_ECG_INFO")
                            .putExtra("ecgInfo", info).putExtra("baseFilterData", dsp.getBaseFilterData()));
                    // Outside a recording, processed samples are only forwarded to the screen.
                    if (mRecordRunnable == null) continue;
                    // The first kept sample of an interval stamps its start in seconds and starts
                    // the interval timer.
                    if (!bStartInterval) {
                        timestamp = System.currentTimeMillis() / 1000;
                        bStartInterval = true;
                        countDownTimer.start();
                    }
                    alEcg.add(info);
                }
                break;
            // The DSP is initialised before processing is switched on, so the first sample always
            // meets an initialised DSP.
            case "startDSP": dsp.dspInit(1); bDsp = true; break;
            case "stopDSP": bDsp = false; break;
            // The filter commands pass val1 straight to the DSP; a missing extra sends 0.
            case "selectFilter": dsp.selectFilter(val1); break;
            case "setFilterBaseCForder": dsp.setFilterBaseCForder(val1); break;
            case "setFilterBaseCFcuff": dsp.setFilterBaseCFcuff(val1); break;
            case "startXtRecord":
                // The member id and the device address come from the database at the moment
                // recording starts, not from preferences.
                IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
                mid = db.getRunningData("memberid", "");
                macid = db.getBleDeviceInfo().getBleDeviceAddress();
                recordStartTime = System.currentTimeMillis();
                ecgSession2 = new EcgSession2();
                ecgSession2.memberid = mid;
                ecgSession2.macid = macid;
                ecgSession2.type = CommonAttributes.ECG_TYPE_XT;
                // The session id is the start time in whole seconds as text; for example, a start
                // at 1234567 ms gives "1234".
                ecgSession2.sessionid = String.valueOf(recordStartTime / 1000);
                ecgSession2.starttime = recordStartTime / 1000;
                alEcg.clear();
                mRecordRunnable = new RecordEcgRunnable();
                // post runs the runnable's first pass at once, so the screen gets an elapsed time
                // of 0 right away.
                mHandler.post(mRecordRunnable);
                break;
            case "stopXtRecord":
                // Stopping cancels the running interval and empties the buffer, so a partial
                // interval is never saved.
                mHandler.removeCallbacks(mRecordRunnable);
                mRecordRunnable = null;
                countDownTimer.cancel();
                bStartInterval = false;
                alEcg.clear();
                break;
        }
    }

    /** The finished interval's samples as one record (ecg_record2) of the XT session (ecg_session2), announced to the screen. */
    private void saveXtRecord() {
        // An interval with no kept samples saves nothing.
        if (alEcg.isEmpty()) return;
        // The record's duration is passed as 300, from timeTest / 1000.
        EcgRecord2 record = EcgUtil.getRecord(alEcg, timeTest / 1000);
        // Emptied right after building the record, so the next interval's samples start from an
        // empty buffer.
        alEcg.clear();
        record.timestamp = timestamp;
        // The record id is the interval's start time in seconds as text, so two intervals started
        // in the same second would share an id.
        record.ecgid = String.valueOf(timestamp);
        EcgUtil.addRecord(ecgSession2, record);
        sendBroadcastWithPackage(new Intent("keepfitACTION_ECG_NEW_RECORD_SAVE")
                .putExtra("timestamp", timestamp).putExtra("sessionid", ecgSession2.sessionid));
    }

    /**
     * Member and device ids: loadData sets them from preferences, and startXtRecord overwrites
     * them from the database.
     */
    private String mid= "";
    private String macid = "";

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public String getMid() {
        return mid;
    }

    public String getMacid() {
        return macid;
    }

    /**
     * Sends one notification to the band unless OTA mode is on. A notification less than 300 ms
     * after the last one sent is dropped. Example: last sent at 10000; one at 10250 is dropped and
     * notifyLast stays 10000, so one at 10350 is sent.
     */
    private void callRemoteSendNotification(long timeStamp, int category, String phoneNumber, String strContactName, String strMessage)
    {
        try {
            // OTA_MODE is read again on every call, so a change applies without a reload.
            boolean bOta = Boolean.parseBoolean(sharedPreferences.getString("OTA_MODE", "false"));

            if(bOta)
            {
                logSave("callRemoteSendNotification cancel by ota mode : " + bOta);
                return;
            }

            logSave(timeStamp + " " +category +" " +phoneNumber +" "+strContactName +" " +strMessage);
            // A non-empty contact name replaces the number as the sender shown on the band.
            if(strContactName== null || !strContactName.isEmpty()) {
                phoneNumber = strContactName;
            }
            // drop notifications arriving within 300 ms of the previous one
            if(null != iRemoteService && (timeStamp - notifyLast) >= 300) {
                iRemoteService.setNotify(timeStamp + "", category, phoneNumber, strMessage);
                notifyLast = timeStamp;
            }
        } catch (Exception e) {
            // Any failure, including a remote-call error, is only logged; the caller carries on.
            logSave("callRemoteSendNotification exception: " + e.getMessage());
        }
    }

    /**
     * Same as callRemoteSendNotification but with a 1000 ms window and no OTA check. It shares
     * notifyLast with it.
     */
    private void callRemoteSendNotificationSamsung(long lTime, int category, String phoneNumber, String strContactName, String strMessage)
    {
        try {
            logSave(lTime + " " + category +" " +phoneNumber +" "+strContactName +" " +strMessage);
            if(strContactName== null || !strContactName.isEmpty()) {
                phoneNumber = strContactName;
            }
            if(null != iRemoteService && (lTime - notifyLast) >= 1000) {
                iRemoteService.setNotify(lTime + "", category, phoneNumber, strMessage);
                notifyLast = lTime;
            }
        } catch (Exception e) {
            logSave("callRemoteSendNotificationSamsung exception: " + e.getMessage());
        }
    }

    /**
     * Sends the band the call-state message with four zero arguments whenever a call goes idle or
     * off-hook.
     */
    private void callRemoteSendPhoneState()
    {
        try {
            logSave("callRemoteSendPhoneState" );
            if(null != iRemoteService) {
                iRemoteService.sendPhoneCallState(0,0,0,0);
            }
        } catch (Exception e) {
            logSave("callRemoteSendPhoneState exception: " + e.getMessage());
        }
    }

    private void logSave(String strLog){
        Log.i(TAG, strLog);
    }

    /**
     * Setting the package limits delivery to this app's own receivers.
     */
    protected void sendBroadcastWithPackage(Intent intent)
    {
        intent.setPackage("com.lanratra.ibraceletplus.aigoband");
        sendBroadcast(intent);
    }

    /**
     * Set in onCreate; onUnbind needs it to start the service again.
     */
    protected Intent gattServiceIntent = null;
}
