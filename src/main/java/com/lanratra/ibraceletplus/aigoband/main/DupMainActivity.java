/*
 * Hosts the app's main tabbed screen and acts as the hub between the phone and a connected band.
 * It binds to SampleBleService, registers mServiceCallback on the returned IRemoteService, and
 * turns each band callback into running-data writes in IBraceletplusSQLiteHelper,
 * SharedPreferences entries and in-package "keepfit…" broadcasts that other screens listen for.
 * The onCreate, onResume and onDestroy steps bind and unbind that service, the receiver br and the
 * Bluetooth profile proxies. They also arrange delayed reconnects. On connect, initParam pushes
 * the user profile, alarms, quiet mode and other settings to the band. Other code paths cover the
 * band's history sync countdown, last-known location upload leading to weather pushes, Google Fit
 * export, server member and fitness download and upload, firmware-update prompts, classic
 * Bluetooth bonding, and music and volume control on request from the band.
 */
package com.lanratra.ibraceletplus.aigoband.main;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentTabHost;

import butterknife.BindView;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.WeatherUtil;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import butterknife.ButterKnife;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.keeprapid.serverdataload.model.Key;
import com.keeprapid.serverdataload.server.ServerDataDownload;
import com.keeprapid.serverdataload.server.ServerDataUpload;
import com.keeprapid.serverdataload.util.OrmUtil;
import com.lanratra.ibraceletplus.aigoband.AppMng;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.camera.CameraActivity;
import com.lanratra.ibraceletplus.aigoband.guide.GuideActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaActivity;
import com.lanratra.ibraceletplus.aigoband.service.NLService;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmClockActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmClockInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmSedentaryInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HeartrateTestActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.QuiteModeActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SettingMoreActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.UserInfoActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.DownloadFile;
import com.lanratra.ibraceletplus.aigoband.util.HttpUtil;
import com.lanratra.ibraceletplus.aigoband.util.MusicInfo;
import com.lanratra.ibraceletplus.aigoband.util.SoundPlayUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.DeviceProfile;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfo;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.UserProfile;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;

/*
 * Main screen activity: Bluetooth profile state, location state, GPS upload and
 * weather handling, and the connection to the remote BLE service.
 *
 * Host screen that wires device broadcasts, battery and firmware prompts, auto-reconnect,
 * last-known location upload and phone volume forwarding to the keepfit service.
 *
 * 手机端的Activity主界面
 */
public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener
{
    private final static String TAG = "DupMainActivity";
    /**
     * Has the value 1, the same literal request code that startLocationUpdates passes to
     * startResolutionForResult when location settings need a fix.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0x1;
    // The desired interval for location updates. Inexact. Updates may be more or less frequent.
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    // The fastest rate for active location updates. Updates will never be more frequent
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    // Keys for storing activity state in the Bundle.
    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    /**
     * Fetched once when the class loads; if the singleton was not ready then, this is null, and
     * onCreate calls IBraceletplusSQLiteHelper.init and fetches it again. Static helpers such as
     * setTarget and setUserProfile read it directly, so they assume onCreate has run.
     */
    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    //Main service
    /**
     * Static, so the service binding is shared across instances and read from delayed runnables.
     *
     * Static so the static helpers below can reach it. Null until the SDK service is connected,
     * and every caller checks for that.
     *
     * Static so the static setUserProfile can reach it. It is null until the service is bound, so
     * every caller checks it first.
     */
    public static IRemoteService mService = null;
    // the running main screen, which FragmentSetting works with when the first-run guide hosts it
    public static DupMainActivity instance;

    // Stores parameters for requests to the FusedLocationProviderApi.
    private LocationRequest mLocationRequest;

    // Stores the types of location services the client is interested in using. Used for checking
    // settings to determine if the device has optimal location settings.
    private LocationSettingsRequest mLocationSettingsRequest;
    // Stores the BluetoothAdapter.
    private BluetoothAdapter mBluetoothadapter = null;
    /**
     * The saved band record; initData loads it, and onGetDeviceInfo and the
     * keepfitFUNCTION_CHANGED branch of br reload it. An empty address means no band is bound. The
     * receiver's icon logic treats a null value as "no device", while onResume tests macid
     * instead.
     */
    public BleDeviceItem bleDeviceItem;
    // Provides the entry point to the Fused Location Provider API.
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Equals the literal 34 that requestPermissions passes and that onRequestPermissionsResult
     * checks, so a change here must be made in both places too.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;


    /**
     * Nine slots: initData fills them in order with Monday through Sunday labels, then a workday
     * label at index 7 and an everyday label at index 8, so other screens can index it by day
     * number. It stays full of nulls until initData runs.
     */
    public static String[] week = new String[9];

    /**
     * Single-bit masks for one byte: bits[i] == 1 << i, e.g. bits[3] == 8 and bits[7] == 128.
     *
     * Entry i holds 2^i (1 << i), so index 0 tests the least significant bit.
     */
    private static int[] bits =
    {
            1 << 0, 1 << 1, 1 << 2, 1 << 3,
            1 << 4, 1 << 5, 1 << 6, 1 << 7
    };

    /**
     * Cleared in onActivityResult when request 1001 (REQUEST_RESOLVE_ERROR) returns RESULT_OK.
     * Being static, it is shared by every instance of the screen.
     */
    public static boolean mResolvingError = false;
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    // google fit syn
    private FitnessOptions fitnessOptions;
    /**
     * Equals the literal 2000 passed to GoogleSignIn.requestPermissions in googleSignin;
     * onActivityResult has no case for it, so the grant is only picked up on a later googleSignin
     * call.
     */
    private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 2000;
    private static final int PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION = 2001;

    private static boolean isExit = false;
    /**
     * Built in initBluetoothSDK and reused by every onResume bindService call; onDestroy replaces
     * it with a new intent that it passes to startService before unbinding.
     */
    private Intent intentService;
    private Context mContext;
    /**
     * Set by onNotifyClassicBtName, cleared by onNotifyClassicBtInfo, and appended to the
     * pairing-error message shown for keepfitACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT, so that dialog
     * shows the name only if the name arrived after the last info callback.
     */
    private String mClassicBtDeviceBtName = "";

    /**
     * Boxed Boolean; it starts false because unboxing a null would throw.
     *
     * Tracks the status of the location updates request.
     */
    private Boolean mRequestingLocationUpdates = false;
    /**
     * Filled from the best last-known fix in initLastLocation and from each fused-provider result
     * in the location callback.
     */
    private Location mCurrentLocation;
    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;
    private SettingsClient mSettingsClient;
    /**
     * Wall-clock millis of the last fix that was stored and uploaded. The location callback drops
     * fixes less than 60000 ms after it; starting at 0 means the first fix is always accepted.
     */
    private long mLastUpdateTime = 0;
    /**
     * The four volume fields cache what was last sent to the band. onGetPhoneVolume fills all
     * four, and onVolumeChanged sends only when a current value differs. The max values stay 0
     * until the band first asks for the volume.
     */
    private int curMusicVolume = 0;
    private int curVoiceCallVolume = 0;
    private int maxMusicVolume = 0;
    private int maxVoiceCallVolume = 0;

    private BluetoothManager mBluetoothManager;
    /**
     * Profile proxies delivered asynchronously to mProfileServiceListener after initBtBond
     * requests them. They are null until then and again after the profile service disconnects.
     * connectA2dpAndHeadSet and setPriority use them, and onDestroy closes them.
     */
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2dp;
    /**
     * MAC of the classic device being searched for; startDiscovery sets it and br compares each
     * ACTION_FOUND address against it ignoring case.
     */
    private String btBondDeviceMac = "";
    /**
     * Makes checkNotification show its "notifications disabled" dialog at most once per instance
     * of this screen.
     */
    private boolean bAlerted = false;
    private boolean isHeadsetComplete;
    private boolean isA2dpComplete;

    private MediaSessionManager mediaSessionManager;
    /**
     * Makes the battery-optimisation and notification prompts in onResume run only on the first
     * resume that finds a bound band.
     */
    private boolean requestedOncePermission = false;


    /**
     * Runs on the thread that built the activity, the main thread, so the weather push happens
     * there. gpsUpload returns "" on failure, and new JSONObject("") throws a JSONException that
     * is caught and ignored. Only error_code 200 with a body.weather_key hands the key to
     * weatherUtil and calls sendWeather. weatherUtil is assumed to exist, which initData ensures
     * before any upload can start.
     */
    Handler gpsUploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            saveLog("gpsUpload result " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int nResult = jsonObject.getInt("error_code");
                if (nResult == 200) {
                    String wheatherKey = jsonObject.getJSONObject("body").getString("weather_key");
                    weatherUtil.setAPI_KEY(wheatherKey);
                    sendWeather();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    });
    /**
     * Runs on a new worker thread because gpsUpload does blocking network I/O. It reads the
     * coordinates stored by the location code, with a default of "0.0". If either coordinate is
     * exactly 0 it does nothing, so it never sends an unset position. The response travels back
     * through gpsUploadHandler as the "result" string.
     */
    Runnable gpsUploadRunnable = new Runnable() {
        @Override
        public void run() {
            Double lat = Double.valueOf(iBraceletplusHelper.getRunningData("Latitude", "0.0"));
            Double lon = Double.valueOf(iBraceletplusHelper.getRunningData("Longitude", "0.0"));
            if((lat != 0) && (lon != 0)) {
                String latitude = String.valueOf(lat);
                String longitude = String.valueOf(lon);
                String uploadgps = gpsUpload(longitude, latitude);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("result", uploadgps);
                msg.setData(data);
                gpsUploadHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created in initData; sendWeather returns early while it is still null.
     */
    private WeatherUtil weatherUtil = null;

    /**
     * Millis of the last weather sent to the band. It is reset to 0 on band disconnect and on
     * service loss. sendWeather2Device only logs how long ago it was and does not block sending on
     * it.
     */
    private long lastSendTimestamp = 0;
    // handler function
    private Handler mOtaHandler;

    /**
     * Created and registered in initData and unregistered in onDestroy; its readings feed both
     * onGetPhoneVolume and onVolumeChanged.
     */
    private VolumeChangeObserver mVolumeChangeObserver;


    // TAB BAR
 //上次sendWeather的时间
    private Class fragmentArray[] = { FragmentMain.class, FragmentSport.class, FragmentSetting.class,FragmentPerson.class };
    private FragmentTabHost mTabHost = null;
    /**
     * Main-looper handler from initData; binder-thread battery callbacks post here so that the low
     * and full dialogs are built on the UI thread.
     */
    private Handler mBatteryHandler;


    /**
     * The icon of the third tab (index 2), captured in initView. It is null before initView, which
     * is why each icon update checks it. Its drawable switches between plain and red-point
     * variants, and between ring and watch variants.
     */
    private ImageView ivSetting = null;
    @BindView(R.id.flMain)
    FrameLayout flMain;
    @BindView(R.id.llMain)
    LinearLayout llMain;
    /**
     * Component of NLService, passed to getActiveSessions when looking up media sessions of other
     * apps; that lookup works only while the app's notification listener is enabled.
     */
    private ComponentName mNotifyReceiveService;
    /**
     * Set false at the end of a history sync, on disconnect, on unbind and by runnableSync; each
     * change is mirrored to keep fit.SYNC_PROCESSING through saveServiceSyncState.
     */
    public boolean bSync = false;
    public long timeSyncStart = 0;
    public long timeSyncEnd = 0;

    /**
     * handlerSync holds the short 10-second timeout from postClick and handlerTimeout the 5-minute
     * one from postSync. Both post the same runnableSync. A null handler means that timeout is not
     * pending, which is what stops a second post.
     */
    private Handler handlerSync = null;
    private Handler handlerTimeout = null;
    /**
     * 超时任务
     **/
    private Runnable runnableSync = new Runnable()
    {
        @Override
        public void run()
        {
            // Clears the flag and persists "0" so screens that read the running-data key also see
            // that syncing stopped.
            bSync = false;
            saveServiceSyncState(bSync);
        }
    };

    /**
     * Receives the A2DP and HEADSET proxies requested in initBtBond. The complete flags record
     * that each arrived; a disconnect nulls only the proxy, so the flag stays true.
     */
    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.i(TAG, "onServiceConnected profile=" + profile);
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = (BluetoothA2dp) proxy;
                isA2dpComplete = true;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                isHeadsetComplete = true;
            }
        }

        public void onServiceDisconnected(int profile) {
            Log.i(TAG, "onServiceDisconnected profile=" + profile);
            if (profile == BluetoothProfile.A2DP) {
                mBluetoothA2dp = null;
            } else if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Called on the main thread when the bind succeeds. The callback is registered before any
        // connect request, so state changes from that connect reach mServiceCallback. The
        // running-data state uses 2 for connected and 0 otherwise, matching onConnectStateChanged.
        // A connect is requested only when a band address is saved and the link is down.
        public void onServiceConnected(ComponentName className, IBinder service) {
            showToast("onServiceConnected",false);
            mService = IRemoteService.Stub.asInterface(service);
            try {
                // asInterface yields null for a null binder; the return then leaves the service
                // unused until the next bind.
                if(mService == null) return;
                mService.openSDKLog(false,"/JYouPro/log/","bluetooth.log");
                mService.registerCallback(mServiceCallback);
                BleDeviceItem bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
                int devicestate = 0;
                if(mService.isConnectBt()) devicestate = 2;
                iBraceletplusHelper.addRunningData("cur_ble_state", String.valueOf(devicestate));
                if ((!bleDeviceItem.getBleDeviceAddress().isEmpty()) && (devicestate == 0)) {
                    mService.connectBt(bleDeviceItem.getBleDeviceName(), bleDeviceItem.getBleDeviceAddress());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Nulling mService makes every static helper and callback path that checks it skip its SDK
        // calls; the weather timestamp reset lets a later sendWeather2Device log a fresh interval.
        public void onServiceDisconnected(ComponentName className) {
            showToast("onServiceDisconnected",false);
            mService = null;
            lastSendTimestamp = 0;
        }
    };

    /**
     * Created lazily on the main looper the first time the band sends action 1, because binder
     * threads have no looper of their own.
     */
    private Handler handlerAlarm = null;
    private Runnable runnableResetAlarm = new Runnable()
    {
        @Override
        public void run()
        {
            // br handles this broadcast by calling SoundPlayUtil.resetVolume, undoing the
            // full-volume alarm started by onGetDeviceAction.
            Intent intent = new Intent("keepfitACTION_RESET_MUSIC_VOLUME");
            sendBroadcastWithPackage(intent);
        }
    };

    /**
     * 24-hour pattern in the default locale. SimpleDateFormat is not thread-safe, so use it from
     * one thread only.
     *
     * This parses onGetMultipleSportData date strings into epoch seconds using the default locale.
     */
    private SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * One-shot latches for the full and low battery dialogs. This class only ever sets them true,
     * so each dialog appears at most once per instance of this screen.
     */
    private boolean bNotifyBatteryFull = false;
    private boolean bNotifyBatteryLow = false;

    /**
     * Built on the main thread with the field initialisers; the end of a history sync posts
     * uploadData here so that it leaves the binder thread.
     */
    private Handler handlerUpload = new Handler();
    /**
     * Loaded from the FUNCTION_SHOW_BATTERY_LOW_FULL preference on keepfitFUNCTION_CHANGED. While
     * it is false, onGetDeviceBatery never raises a battery dialog.
     */
    private boolean bShowBatteryLowFull = false;
    /**
     * Binder stub whose methods run on SDK binder threads, not the UI thread. Most of them log
     * through showToast(…, false), store values in the running-data table and forward them as
     * in-package broadcasts. UI work goes through handlers or runOnUiThread.
     */
    private IServiceCallback mServiceCallback = new IServiceCallback.Stub() {
        @Override
        public void onDeviceTestCmd() throws RemoteException {

        }

        @Override
        public void onGetRawData(int type, int sportStep, int sportCalorie, int distance, byte[] raw) throws RemoteException {

        }

        // Status 0 is treated as disconnected and 2 as connected, and other values only update the
        // stored state and broadcast. On disconnect it clears the sync state, the weather
        // timestamp and the per-band battery state, and plays a system sound if the per-band lost
        // alarm is on. On connect it pushes settings through initParam, then checks notification
        // access.
        @Override
        public void onConnectStateChanged(int status) throws RemoteException {
            showToast("onConnectStateChanged : " + status, false);
            iBraceletplusHelper.addRunningData("cur_ble_state", String.valueOf(status));

            Intent stateIntent = new Intent("keepfitBLESTATECHANGED_BROADCAST");
            stateIntent.putExtra("state", status);

            sendBroadcastWithPackage(stateIntent);

            getMacid();

            if (status == 0) {
                bSync = false;
                lastSendTimestamp = 0;
                saveServiceSyncState(bSync);
                // Battery state is keyed per band by appending macid, so a disconnect resets only
                // the current band's entry.
                iBraceletplusHelper.addRunningData("P_TEMP_BATTERY_STATE"+macid, String.valueOf(0));
                boolean enableLost = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_LOST"+macid,"false"));
                if (enableLost)
                    SoundPlayUtil.playSystem(2);
            } else if (status == 2) {
                // initParam pushes all settings to the band. A RemoteException it rethrows leaves
                // this callback before the notification checks below.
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

        // Only scan results whose deviceType equals F5FE, ignoring case, and that carry a
        // non-empty name are forwarded. Results with a null type, a null name or an empty name are
        // dropped. The type itself is not copied into the broadcast extras.
        @Override
        public void onScanCallback(String deviceName, String deviceAddress, int rssi,
                                   String version, String cid, String did, String bindflag, String bindstate, String deviceType) throws RemoteException {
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

        // The second showToast call also passes false, so the success text is only logged.
        // Listeners for keepfitNOTIFY_QUITE get no extras and cannot see the state value.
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

        // Unlike most acknowledgements, the band's state is forwarded in the code extra, so
        // listeners can tell success from failure.
        @Override
        public void onSetUserInfo(int state) throws RemoteException {
            showToast("onSetUserInfo : " + state, false);
            showToast(getString(R.string.alarm_info_saving_success), false);

            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SET_PERSONAL_INFO");
            intent.putExtra("code", state);

            sendBroadcastWithPackage(intent);
        }

        // Only type 0 is stored, and nothing is stored until a band MAC is known. Values go into
        // per-band P_TEMP_* keys with macid appended, overwriting the previous sample. Only the
        // step count is broadcast.
        @Override
        public void onGetCurSportData(int type, long timestamp,int steps,int distance,int calories,int reserve4,int reserve5,int reserve6) throws RemoteException {
            showToast("onGetCurSportData : " + type+", "+steps+", "+distance+", "+calories, false);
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

        // A heart value of 0 or less is ignored. HR_UPDATETIME is stored in epoch seconds. The
        // reading is saved as record type 1 with the band's own timestamp, while the sensor type
        // goes only into the broadcast.
        @Override
        public void onGetSenserData(int senser_type, long timestamp, int heart_data, int score) throws RemoteException {
            showToast("onGetSenserData : " + senser_type + " , " + heart_data, false);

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

        // Idle-time, sleep-time, auto heart mode, alarm and reminder acknowledgements all send the
        // same keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS with no extras. A listener therefore
        // cannot tell which setting was confirmed, and the state value is only logged.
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

        // Battery values are stored per band and broadcast, then the low and full dialogs are
        // considered. State 1 with a level of 100 or more raises the full dialog once. State 0
        // with a level of 10 or less raises the low dialog once. For example, level 8 at state 0
        // sends batteryState 0 to mBatteryHandler. Both dialogs also need bShowBatteryLowFull.
        @Override
        public void onGetDeviceBatery(int batery, int state) throws RemoteException {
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

            // A crc of 0 is treated as a failed check: listeners are told through
            // keepfitACTION_NOTIFY_CHECK_CRC and the stored device record is left unchanged.
            if (crc == 0) {
                showToast("onGetDeviceInfo : Check CRC ERROR", false);

                Intent intent = new Intent("keepfitACTION_NOTIFY_CHECK_CRC");
                sendBroadcastWithPackage(intent);
            } else {
                // The version label joins cid, did, "V" and the number; with cid "A1", did "B2"
                // and version 37 it becomes "A1B2V37". It is saved as the record's nickname and
                // broadcast.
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

                // The reported address becomes the macid preference, which later per-band keys
                // depend on.
                sharedPreferences.put("macid", deviceAddress);
            }
        }

        // The year argument is forwarded under the extra "type" and calories under "heart", so
        // listeners must read those keys. Receiving data also cancels the 10-second timeout armed
        // by postClick.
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

        // Both temperatures arrive in hundredths of a degree and are stored divided by 100 as
        // record type 16; for example 3650 becomes 36.5. The broadcast carries the raw integers.
        @Override
        public void onGetTemperatureData(int surfaceTemp, int bodyTemp) throws RemoteException
        {
            showToast("onGetTemperatureData : " + surfaceTemp + " , " + bodyTemp, false);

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

            if (mode == 1) {
                Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
                sendBroadcastWithPackage(intent);
            }
        }

        // Codes sent by the band. 1 plays the alarm at full volume, 2 is rebroadcast, and 4 and 8
        // end or answer a call. 5 starts a location fix if weather is supported. 16, 32 and 64
        // control music. 65 and 66 open and close the camera, 67 syncs time, and 68 and 69 step
        // the music volume. Other codes are only logged.
        @Override
        public void onGetDeviceAction(int action) throws RemoteException{
            showToast("onGetDeviceAction : " + action, false);

            //播放默认铃声
            if (action == 1) {
                SoundPlayUtil.playShortMax("alarm.mp3", 1.0f);
                if (handlerAlarm == null) {
                    handlerAlarm = new Handler(Looper.getMainLooper());//指定到主线程Handler
                    Log.i("DupMainActivity", "playShortMax new handle");
                }
                // Removing the pending reset before posting means repeated alarm presses push the
                // volume reset to 2 s after the last one.
                handlerAlarm.removeCallbacks(runnableResetAlarm);
                handlerAlarm.postDelayed(runnableResetAlarm, 2000);
            } else if (action == 2) {
                Intent intent = new Intent("keepfitDEVICE_ACTION");
                intent.putExtra("type", action);
                sendBroadcastWithPackage(intent);
            } else if (action == 4) {
                SysUtil.endCall(DupMainActivity.this);
            } else if (action == 5) {  //手机发出定位
                // A location request from the band is honoured only when the band reported weather
                // support in onGetBandFunction.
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
                // The camera screen opens only if the permission is already granted; CheckUtil is
                // asked with request code 0.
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
                // FLAG_SHOW_UI shows the system volume panel, so the user sees the change made
                // from the band.
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            } else if (action == 69) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        }

        // f_array is indexed by feature bit position, and indices up to 65 are read, so an array
        // shorter than 66 entries throws before anything is broadcast. Each flag is stored as
        // "true" or "false". Flags that screens read from SharedPreferences, such as
        // FUNCTION_HIDE_SETTINGMORE and FUNCTION_SHOW_BATTERY_LOW_FULL, are written to both
        // stores.
        @Override
        public void onGetBandFunction(int major, boolean[] f_array) throws RemoteException{
            saveLog("onGetBandFunction");
            String fStr="";
            for(int i=0;i<f_array.length;i++){
                fStr+=f_array[i]+",";
            }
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
            // The non-short-circuit & on two booleans combines feature bits 30 and 20, so this
            // flag is true only when the band reports both.
            iBraceletplusHelper.addRunningData("FUNCTION_REMINDER_NATEON", String.valueOf(f_array[30] & f_array[20])); //事件提醒 nateon

            iBraceletplusHelper.addRunningData("FUNCTION_DIAL", String.valueOf(f_array[25]));
            iBraceletplusHelper.addRunningData("FUNCTION_WALLPAPER", String.valueOf(f_array[26]));

            iBraceletplusHelper.addRunningData("FUNCTION_DIAL_CUSTOM", String.valueOf(f_array[31]));
            iBraceletplusHelper.addRunningData("FUNCTION_FEMALE_REMINDER", String.valueOf(f_array[32]));
            iBraceletplusHelper.addRunningData("FUNCTION_REMINDER_VIBER_TELEGRAM", String.valueOf(f_array[20] & f_array[33])); //事件提醒 viber telegram

            iBraceletplusHelper.addRunningData("FUNCTION_CLASSIC_BT", String.valueOf(f_array[34]));
            iBraceletplusHelper.addRunningData("FUNCTION_VIBRATE", String.valueOf(f_array[35]));

            String oldValue = iBraceletplusHelper.getRunningData("FUNCTION_MORE_CONTACT", "false");
            // The contact feature needs both bit 34 and bit 40. Local contacts and the saved CRC
            // are cleared only when the stored value flips from "true" to "false". For example,
            // stored "true" with bit 40 now false deletes the contacts and sets the CRC to "0". A
            // first report of false leaves them untouched.
            String newValue = String.valueOf(f_array[34] & f_array[40]);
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
            // Sent last so listeners see every flag already saved; br handles it itself to refresh
            // dial data, the battery-prompt flag and the short-video bonding.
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

        // A reading with a systolic or diastolic value of 0 is dropped entirely. Otherwise blood
        // pressure (type 4), oxygen (type 15) and fatigue (type 13) are saved with one shared
        // timestamp in seconds. Pulse is added as type 1 only when positive.
        @Override
        public void onReceiveSensorData(int pulse, int sbp, int dbp, int SpO2, int mfE) throws RemoteException
        {
            showToast(String.format("onReceiveSensorData : %s %s %s %s %s", pulse, sbp, dbp, SpO2, mfE), false);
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

        // Each record is rebroadcast with type moveMode + 100, so moveMode 3 arrives as 103. If
        // the date fails to parse, timestamp stays 0 and the first broadcast has no timestamp
        // extra. deviceType 2 marks the end of one day's batch and drives the day countdown below.
        @Override
        public void onGetMultipleSportData(int deviceType, String dateString, int moveMode, int stepValue) throws RemoteException{
            showToast(String.format("onGetMultipleSportData %s %s %s %s", deviceType, dateString, moveMode, stepValue), false);

            Date date;
            long timestamp = 0;
            Intent intent = new Intent("keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME");
            try {
                date = simpleDateFormat.parse(dateString);
                timestamp = date.getTime() / 1000;
                intent.putExtra("timestamp", timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int year = moveMode+100;
            intent.putExtra("type", year);
            intent.putExtra("step", stepValue);
            intent.putExtra("heart", 0);
            sendBroadcastWithPackage(intent);

            if (deviceType == 2) {
                // P_SYNC_HISTORY_DAY counts down per finished day. Stored 2 leads to a request for
                // day 1, then day 0, and on the next end syncDay becomes -1, which finishes the
                // sync. With the default -1 the sync finishes at once.
                int syncDay = Integer.parseInt(iBraceletplusHelper.getRunningData("P_SYNC_HISTORY_DAY","-1"));
                Date beforeDate = DateUtil.getDateOffset(new Date(),-syncDay+1);
                long ts = beforeDate.getTime()/1000;

                showToast("onSyncEnd : "+ year+" "+timestamp+" "+syncDay+"="+ts,false);

                intent = new Intent("keepfitACTION_NOTIFY_BLE_SYNC_DATA_END");
                intent.putExtra("timestamp", timestamp);
                intent.putExtra("type", year);

                sendBroadcastWithPackage(intent);

                syncDay-=1;

                showToast("syncDay "+syncDay,false);
                if (syncDay>=0) {
                    iBraceletplusHelper.addRunningData("P_SYNC_HISTORY_DAY", String.valueOf(syncDay));

                    try {
                        // Requests the next day; its records arrive through this same callback, so
                        // the countdown continues until the stored value runs out.
                        mService.getDataByDay(1, syncDay);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The finish path records the end time for this band and member, clears the
                    // sync state, pushes weather, queues the server upload on the main thread and
                    // cancels the 5-minute timeout.
                    iBraceletplusHelper.addRunningData("keepfitACTION_START_HISTORY_END"+macid+mid, String.valueOf(timeSyncEnd));

                    bSync = false;
                    saveServiceSyncState(bSync);

                    sendWeather();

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

        // Only state 0 is forwarded: sensor 1 through the heart-rate broadcast and sensor 2
        // through the blood broadcast, each with state 0 and no reading.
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

        // The decision runs on the UI thread because showOta can change the settings tab icon and
        // post dialogs. For a mandatory update the url string is passed to showOta, which parses
        // it as JSON. Otherwise the indicator is marked as viewed.
        @Override
        public void onGetOtaInfo(boolean bMandatory, String url, String version) throws RemoteException{
            showToast("onGetOtaInfo : " + bMandatory + " " + url + " " + version, false);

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

        // Dial and wallpaper values are stored per band with a "-" + macid suffix.
        // checkDialServerInfoRunnable reads the product type and id back with the same suffix, so
        // the two must stay in step.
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

        // The classic address is stored under P_DEVICE_BT_MAC plus the BLE address. For deviceType
        // 1 the bonded list is scanned only for logging. When connectState is not 1, a bond
        // request for the classic device is broadcast.
        @Override
        public void onNotifyClassicBtInfo(int deviceType,int connectState ,String btAddr ,String connectedAddr) throws RemoteException{
            saveLog("onNotifyClassicBtInfo : " + deviceType+", "+connectState+", "+btAddr+", "+connectedAddr);

            mClassicBtDeviceBtName = "";

            if (bleDeviceItem != null && !bleDeviceItem.getBleDeviceAddress().isEmpty()) {
                String devAddr = bleDeviceItem.getBleDeviceAddress();
                iBraceletplusHelper.addRunningData("P_DEVICE_BT_MAC" + devAddr, SysUtil.getMacString(btAddr));
            }

            if (deviceType == 1) {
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

                if (connectState != 1) {
                    // Inserts a colon after every two characters and then drops the trailing one:
                    // "AABBCCDDEEFF" becomes "AABBCCDDEEFF:" with colons in between, trimmed to
                    // "AA:BB:CC:DD:EE:FF". getRemoteDevice needs this colon form.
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
                // The stored CRC is a decimal string, turned into lowercase hex for comparison;
                // for example "255" becomes "ff", which matches a band value "FF" because
                // equalsIgnoreCase is used. After a reset to "0" the value is "0".
                String lastCrc = Long.toHexString(Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_CONTACT_CRC", "0")));
                if (!contactCrc.equalsIgnoreCase(lastCrc)) {
                    saveLog("setContactCrc : " + lastCrc);
                    // On mismatch the saved CRC is sent first and then the full local contact list
                    // in one ContactInfo, replacing what the band holds.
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

        // Refreshes all four cached volumes before answering, so later onVolumeChanged calls
        // compare against what the band was just told. mService is used without a null check here.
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
                mService.sendPhoneVolume(curMusicVolume, maxMusicVolume, curVoiceCallVolume, maxVoiceCallVolume);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // deviceType 0 with state 0 is answered with setBindedInfo(1,0,1), and deviceType 2 always
        // with setBindedInfo(4,0,1). Types 3 and 6 end any sync and broadcast the unbind
        // acknowledgement. Type 4 only logs, and other values are ignored.
        @Override
        public void onNotifyBindedInfo(int deviceType, int bindedState) throws RemoteException {
            saveLog("onNotifyBindedInfo : " + deviceType+", "+bindedState);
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

                    // The intent variable declared under case 3 stays in scope for the whole
                    // switch block, which is why case 6 assigns to it without a declaration.
                    intent = new Intent("keepfitACTION_NOTIFY_UNBOND_ACK");
                    sendBroadcastWithPackage(intent);
                    break;
            }
        }

        // Reuses the type-0 quiet-mode record that initParam turns into the DeviceProfile. If none
        // exists, a disabled 22:00–08:00 default is inserted first. alarm maps to enable, scheme
        // to snooze and withPill to snooze_repeat. initParam reads snooze 1 as vibration and
        // snooze_repeat 1 as light.
        @Override
        public void onGetDeviceState(boolean withPill, boolean scheme, boolean alarm) throws RemoteException {
            saveLog("onGetDeviceState : " + String.valueOf(withPill)+", "+String.valueOf(scheme)+", "+String.valueOf(alarm));

            AlarmInfoItem alarmInfoItem = new AlarmInfoItem();
            ArrayList<AlarmInfoItem> infoItems = iBraceletplusHelper.queryAlarmInfos(0,macid);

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
                // The band marks which e-card slots need content. Bit i selects local item i,
                // counting from 0, so a map value of 5 (binary 101) sends items 0 and 2. At most
                // 32 items are checked because the map is an int. Nothing is sent when no bit
                // matches.
                int ecardIdMap = ConvertUtil.byte2int(idMap);
                ArrayList<ECardInfoItem> cardInfos = iBraceletplusHelper.queryECardInfos();
                int listLen = cardInfos.size();
                int card_len = 32;
                ArrayList<ECardInfoItem> updateList = new ArrayList<>();
                for (int i = 0; i < listLen && i < card_len; i++) {
                    ECardInfoItem item = cardInfos.get(i);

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
                // The same bitmap rule applies to SMS auto-reply entries: bit i requests stored
                // entry i, and only the selected entries are sent, in one SmsRspInfo.
                int smsRspIdMap = ConvertUtil.byte2int(idMap);
                ArrayList<SmsRspInfoItem> smsRspInfoItems = iBraceletplusHelper.querySmsRspInfos();
                int listLen = smsRspInfoItems.size();
                ArrayList<SmsRspInfoItem> updateList = new ArrayList<>();
                for (int i = 0; i < listLen; i++) {
                    SmsRspInfoItem item = smsRspInfoItems.get(i);

                    if (((smsRspIdMap >> i) & 1) == 1) {
                        saveLog(String.valueOf(i + 1) + ": " + item.getContent());
                        updateList.add(item);
                    }
                }
                if (updateList.size()>0) {
                    SmsRspInfo smsRspInfo = new SmsRspInfo(updateList);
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

    /**
     * Spreads the low eight bits of number into flags, least significant bit first. For example
     * 0x05 gives true, false, true, and five more false. Higher bits are ignored, so 0x105 gives
     * the same result.
     */
    public static boolean[] getListByBit(int number) {
        boolean[] flagArr = new boolean[8];
        int flag;
        for (int i = 0; i < bits.length; i++) {
            flag = bits[i] & number;
            flagArr[i] = (flag != 0);
        }
        return flagArr;
    }

    /**
     * Joins the arrays in argument order: two arrays of 8 give 16 flags, with the second occupying
     * indices 8 to 15. No arguments give an empty array, and a null element throws.
     */
    public static boolean[] concatAll(boolean[]... args) {
        int totalLength = 0;
        for (boolean[] booleans : args) {
            totalLength += booleans.length;
        }
        boolean[] concatenated = new boolean[totalLength];

        int currentLength = 0;
        for (boolean[] booleans : args) {
            System.arraycopy(booleans, 0, concatenated, currentLength, booleans.length);
            currentLength += booleans.length;
        }
        return concatenated;
    }

    /**
     * 心电部分
     */
    private float ecgTotal = 0;
    private int ecgSingle = 10920;
    private int numberEcg = 0;
    private HashMap<Integer, ArrayList<Integer>> hmEcg = new HashMap<Integer, ArrayList<Integer>>();// 心电json数据
    private HashMap<Integer, Long> hmEcgTime = new HashMap<Integer, Long>();// 心电json数据
    private Class[] nameShow = new Class[]{
            UserInfoActivity.class,
            AlarmClockActivity.class,// 闹钟
            SettingMoreActivity.class,
            AlarmClockInfoActivity.class,
            AlarmSedentaryInfoActivity.class,// 久坐
            QuiteModeActivity.class,// 免打扰
            HeartrateTestActivity.class,
    };

    /**
     * Gap in millis between the synthetic key down and key up in the actionMediaButton variants.
     * They sleep on the calling thread, which for band actions is a binder thread.
     */
    private int actionButtonTimeout = 500;
    /**
     * Uptime captured once in initData and reused as the down and event time of every synthetic
     * media key event built from it.
     */
    private long eventtime = 0;

    private AudioManager vAudioManager = null;

    // music related

    private List<String> listMusicAppSupported = new ArrayList<String>();
    /**
     * Filled in initMedia. nextMusic and lastMusic consult the auto-play list to call play after a
     * skip when music was not already playing.
     */
    private List<String> listMusicAppNeedAutoPlay = new ArrayList<String>();
    // 酷狗
    private String kugouPackageName = "com.kugou.android";
    // 网易
    private String neteaseMusicPackageName = "com.netease.cloudmusic";
    // QQ
    private String qqMusicPackageName = "com.tencent.qqmusic";
    // QQ HD
    private String qqMusicPadPackageName = "com.tencent.qqmusicpad";
    // 虾米
    private String xiamiMusicPackageName = "fm.xiami.main";
    // 咪咕
    private String miguMusicPackageName = "cmccwm.mobilemusic";
    // 华为
    private String huaweiMusicPackageName = "com.android.mediacenter";
    // 蜻蜓
    private String qingtingMusicPackageName = "fm.qingting.qtradio";
    // 荔枝
    private String lizhiMusicPackageName = "com.yibasan.lizhifm";
    // 企鹅电台
    private String tencentRadioMusicPackageName = "com.tencent.radio";
    // 喜马拉雅
    private String ximalayaMusicPackageName = "com.ximalaya.ting.android";
    // 喜马拉雅儿童版
    private String ximalayaKidMusicPackageName = "com.ximalaya.ting.kid";
    // youtube
    private String youtubeMusicPackageName = "com.google.android.apps.youtube.music";
    // Mixer Lite
    private String mixerBoxLiteMusicPackageName = "mbinc12.mb32b";
    // Mixer Pro
    private String mixerBoxProMusicPackageName = "mb32r.musica.gratis.music.player.free.download";
    // Jiubang
    private String jiubangMusicPackageName = "com.jiubang.go.music";
    // Pi
    private String piMusicPackageName = "com.Project100Pi.themusicplayer";
    // audiomack
    private String audiomackMusicPackageName = "com.audiomack";
    // audify
    private String audifyMusicPackageName = "com.musicplayer.playermusic";
    // 酷我
    private String kuwoMusicPackageName = "cn.kuwo.player";
    // 酷我HD
    private String kuwohdMusicPackageName = "cn.kuwo.kwmusichd";
    // 云听
    private String yuntinMusicPackageName = "com.shinyv.cnr";

    // 豆瓣FM
    private String doubanMusicPackageName = "com.douban.radio";

    // VIVO
    private String unknownMusicPackageName = "com.android.bbkmusic";

    // music player
    private String musicPlayerPackageName = "com.vmons.mediaplayer.music";

    // google music
    private String googleMusicPackageName = "com.google.android.music";

    // MIUI
    private String miuiMusicPackageName = "com.miui.player";
    private String miuiVideoPackageName = "com.miui.video";

    // melon player
    private String melonPlayerPackageName = "com.iloen.melon";

    // genie music
    private String ktMusicPackageName = "com.ktmusic.geniemusic";

    // bugs player
    private String bugsPlayerPackageName = "com.neowiz.android.bugs";

    // samsung music player
    private String samsungChnPlayerPackageName = "com.samsung.android.app.music.chn";
    // samsung music player 2
    private String samsungChnPlayerPackageName2 = "com.sec.android.app.music";
    // samsung music player 3
    private String samsungChnPlayerPackageName3 = "com.samsung.musicplus";

    // SonyEricsson
    private String sonyericssonMusicPackageName = "com.sonyericsson.music";

    private String shaibanPlayerPackageName4 = "com.shaiban.audioplayer.mplayer";

    // honor music apk
    private String honorMusicPackageName = "com.huawei.music";
    // honor music controller apk
    private String honorMusicPackageName2 = "com.huawei.mediacontroller";

    private String hongmiMusicPackageName = "com.heytap.music";

    // yandex music
    private String yandexMusicPackageName = "ru.yandex.music";

    // Tidal
    private String tidalMusicPackageName = "com.aspiro.tidal";

    // youtube music
    private String youtubeMusicPackageName2 = "com.google.android.youtube";

    // oppo music
    private String oppoMusicPackageName = "com.oppo.music";

    // gaana music
    private String gaanaMusicPackageName = "com.gaana";

    // spotify_music
    private String spotifyMusicPackageName = "com.spotify.music";

    // amazon_music
    private String amazonMusicPackageName = "com.amazon.mp3";

    // last listened music apk
    protected String lastMusicAppName = "";

    // 当前手机上的所有音乐
    protected List<MusicInfo> listMusic = new ArrayList<MusicInfo>();

    /**
     * Registered in initData for the filter built there; onReceive runs on the main thread.
     * Actions in the filter that have no case here, such as the connection-state and
     * permission-required actions, are received and ignored.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "keepfitACTION_RESET_MUSIC_VOLUME":
                    SoundPlayUtil.resetVolume();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    saveLog("starting scan...");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    saveLog("finish scan...");
                    break;
                // When a discovered device matches the MAC set by startDiscovery, bonding is
                // started. If the bond call reports failure, this receiver gets
                // keepfitACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT and shows the pairing help dialog.
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getAddress() != null) {
                        saveLog("ACTION_FOUND : " + device.getAddress() + " type: " + device.getType());

                        if (device.getAddress().equalsIgnoreCase(btBondDeviceMac)) {
                            saveLog("device match : " + device.getAddress() + " name: " + device.getName() + " type: " + device.getType());
                            boolean result = SysUtil.boundDeviceAPI(DupMainActivity.this, device);
                            saveLog("create bound device: " + result);
                            if (!result) {
                                sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT"));
                            }
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    saveLog("bond state changed...");
                    BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String bondName = bondDevice.getName();
                    String bondAddress = bondDevice.getAddress();
                    int bondState = bondDevice.getBondState();

                    saveLog("device[" + bondName + "][" + bondAddress + "]bond state change to : " + bondState);

                    // Bond changes are acted on only while the SDK service is bound and the band
                    // is connected; otherwise they are logged and dropped.
                    if (mService == null) {
                        saveLog("service not available.");
                        return;
                    }

                    try {
                        if (!mService.isConnectBt()) {
                            saveLog("device is disconnected.");
                            return;
                        }
                    } catch (RemoteException e) {
                        throw new RuntimeException(e);
                    }

                    // Once bonded, the headset profile is connected first and then A2DP, both
                    // through reflection with the proxies kept by mProfileServiceListener.
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        saveLog("device bond success...");

                        boolean headsetBluetoothResult = connectA2dpAndHeadSet(BluetoothHeadset.class, mBluetoothHeadset, bondDevice);
                        if (headsetBluetoothResult) {
                            saveLog("connectA2dpAndHeadSet headset.");
                        }

                        boolean a2dpResult = connectA2dpAndHeadSet(BluetoothA2dp.class, mBluetoothA2dp, bondDevice);
                        if (a2dpResult) {
                            saveLog("connectA2dpAndHeadSet a2dp.");
                        }
                    } else if (bondState == BluetoothDevice.BOND_BONDING) {
                        saveLog("device bonding ...");
                    } else // BluetoothDevice.BOND_NONE
                    {
                        saveLog("device unbonded ...");
                    }
                    break;
                case "keepfitACTION_CHECK_PERMISSION":
                    String permissionCheckItem = intent.getStringExtra("permission");
                    saveLog("listen call need permission now " + permissionCheckItem);
                    CheckUtil.checkPermission(getActivity(), "", permissionCheckItem, 1000);
                    break;
                // Action 67 from the band leads here: the device time is set, and the phone's
                // unique app id is sent again right after.
                case "keepfitACTION_NOTIFY_SYNC_TIME":
                    if (mService != null) {
                        try {
                            mService.setDeviceTime();
                            String appId = SysUtil.getPhoneUniqueId(sharedPreferences);
                            saveLog("set appId after setDeviceTime : " + appId);
                            mService.setAppId(appId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "keepfitACTION_NOTIFY_CLASSIC_BT_CREATE_BOND":
                    final BluetoothDevice bdBond = intent.getParcelableExtra("device");
                    // The bond attempt runs 1 s later on a main-thread handler, giving the
                    // classic-info broadcast time to finish.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = SysUtil.boundDeviceAPI(DupMainActivity.this, bdBond);
                            saveLog("create bond device: " + result);
                        }
                    }, 1000);
                    break;
                case "keepfitACTION_NOTIFY_CLASSIC_BT_RETRY_BOND":
                    String retryBondDeviceMac = intent.getStringExtra("deviceMac");
                    BluetoothDevice bdRetryBond = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(retryBondDeviceMac);
                    // leftTimes 1 means two bond attempts, at 1 s and 2 s after this call.
                    tryBondDevice(bdRetryBond, 1);
                    break;
                case "keepfitACTION_NOTIFY_CLASSIC_BT_NEED_CONNECT":
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getString(R.string.msg_bt_pair_error) + mClassicBtDeviceBtName)
                                    .setPositiveButton(R.string.action_bt_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.action_cancel, null)
                                    .create()
                                    .show();
                        }
                    }, 1000);
                    break;
                case "keepfitACTION_NOTIFY_PACKAGE_ON_BAR":
                    intent.getStringExtra("package_name");
                    intent.getBooleanExtra("isClearable", false);
                    intent.getBooleanExtra("isPosted", false);
                    break;
                // Reloads the device record, then handles dial data if the band has dials. Cached
                // dial JSON is used while the current time in seconds is at or before
                // DIALMARKET_EXPIRE_TIMESTAMP and the cache is non-empty. For example, now 1000
                // with expiry 1200 uses the cache. Otherwise the server is queried on a new
                // thread.
                case "keepfitFUNCTION_CHANGED":
                    bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
                    if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_DIAL", "false"))) {
                        // 本地表盘数据未过期则直接使用
                        Long curTime = System.currentTimeMillis();
                        curTime = curTime / 1000;
                        long expireTime = Long.parseLong(iBraceletplusHelper.getRunningData("DIALMARKET_EXPIRE_TIMESTAMP", "0"));
                        String localdata = iBraceletplusHelper.getRunningData("DIALMARKET_JSON", "");
                        if (curTime <= expireTime && localdata.length() != 0) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", localdata);
                            bundle.putBoolean("isLocal", true);
                            message.setData(bundle);
                            checkDialServerInfoHandler.sendMessage(message);
                        } else {
                            new Thread(checkDialServerInfoRunnable).start();
                        }
                    }
                    // From here on, onGetDeviceBatery may show the low and full dialogs only if
                    // the band reported that feature.
                    bShowBatteryLowFull = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_BATTERY_LOW_FULL", "false"));

                    boolean bShowLinkedIn = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_SHORTVIDEO", "false"));
                    saveLog("read short video flag: " + String.valueOf(bShowLinkedIn));
                    // When short-video support is on, a classic bond is started with the saved
                    // band address through connect.
                    if (bShowLinkedIn && bleDeviceItem != null && !bleDeviceItem.getBleDeviceAddress().isEmpty()) {
                        saveLog("try to create bond device: " + bleDeviceItem.getBleDeviceAddress());

                        BluetoothDevice btBondDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleDeviceItem.getBleDeviceAddress());
                        connect(btBondDevice);
                    }
                    break;
                // The red-point icon marks a pending firmware update. A null device record gives
                // the plain variant, and otherwise FUNCTION_HIDE_SETTINGMORE picks the ring or the
                // watch variant. The DISABLE branch below makes the same choice without the red
                // point.
                case "keepfitACTION_NOTIFY_DEVICE_OTA_ENABLE":
                    boolean bShowOta = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));
                    if (ivSetting != null) {
                        if (bleDeviceItem == null) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_redpoint);
                        } else if (bShowOta) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring_redpoint);
                        } else {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch_redpoint);
                        }
                    }
                    break;
                case "keepfitACTION_NOTIFY_DEVICE_OTA_DISABLE":
                    boolean bShowOtaWarn = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));
                    if (ivSetting != null) {
                        if (bleDeviceItem == null) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting);
                        } else if (bShowOtaWarn) {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_ring);
                        } else {
                            ivSetting.setImageResource(R.drawable.selector_tabhost_setting_watch);
                        }
                    }
                    break;
                case "keepfitACTION_INCOMING_PHONE_NUM":
                    String incomingPhoneNum = intent.getStringExtra("incomingNumber");
                    iBraceletplusHelper.addRunningData("P_LATEST_INCOMING_PHONE_NUM", incomingPhoneNum);
                    break;
            }
        }
    };

    private Handler checkDialServerInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return true;
        }
    });

    /**
     * Runs on its own thread because checkDialServerInfo blocks. The dial id joins the stored
     * product type and id. Before the band reports them, both default to "default", giving
     * "defaultdefault".
     */
    private Runnable checkDialServerInfoRunnable = new Runnable() {
        @Override
        public void run() {
            saveLog("checkDialServerInfoRunnable in dial market activity");
            saveLog("checkDialServerInfoRunnable macid:  " + macid);
            String productType = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTTYPE" + "-" + macid, "default");
            String productId = iBraceletplusHelper.getRunningData("FUNCTION_DIAL_PRODUCTID" + "-" + macid, "default");

            String jsonString = checkDialServerInfo(productType + productId);

            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", jsonString);
            message.setData(bundle);

            checkDialServerInfoHandler.sendMessage(message);
        }
    };

    /**
     * Turns bytes 1 to 8 of a space-separated hex string into 64 flags in the same layout the band
     * function list uses. Flag k comes from byte k/8+1, bit k%8, so flag 19 is bit 3 of
     * tableArray[3]. The result is only logged.
     */
    private void testDemoData2() {
        String table = "20 6E E8 1B C7 07 BE 00 00 00 00 00 00 00 00 00 00 00 00 00";
        String[] tableArray = table.split(" ");

        int aa = Integer.parseInt(tableArray[1], 16);
        int bb = Integer.parseInt(tableArray[2], 16);
        int cc = Integer.parseInt(tableArray[3], 16);
        int dd = Integer.parseInt(tableArray[4], 16);
        int ee = Integer.parseInt(tableArray[5], 16);
        int ff = Integer.parseInt(tableArray[6], 16);
        int gg = Integer.parseInt(tableArray[7], 16);
        int hh = Integer.parseInt(tableArray[8], 16);

        boolean[] openFunctionList = null;

        // function_List
        boolean[] booleanArr = DupMainActivity.getListByBit(aa);
        boolean[] booleanArr2 = DupMainActivity.getListByBit(bb);
        boolean[] booleanArr3 = DupMainActivity.getListByBit(cc);
        boolean[] booleanArr4 = DupMainActivity.getListByBit(dd);

        boolean[] booleanArr5 = DupMainActivity.getListByBit(ee);
        boolean[] booleanArr6 = DupMainActivity.getListByBit(ff);
        boolean[] booleanArr7 = DupMainActivity.getListByBit(gg);
        boolean[] booleanArr8 = DupMainActivity.getListByBit(hh);

        openFunctionList = DupMainActivity.concatAll(booleanArr, booleanArr2, booleanArr3, booleanArr4, booleanArr5, booleanArr6, booleanArr7, booleanArr8);

        String functionString = String.valueOf(openFunctionList);
        saveLog(functionString);

        String logStr = String.valueOf(openFunctionList[19]);
        saveLog(logStr);

        String log = "";
        for (int i = 0; i < openFunctionList.length; i++) {
            log = log + openFunctionList[i] + ",";
        }

        saveLog("onGetBandFunction " + log);
    }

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
                // Sample n is dated n minutes after the record's base time, formatted in the
                // default locale and time zone.
                String tmpTimer = format.format(new Date(1000L * timerValue + count * 60000));
                int pos = count * 2;
                int lowValue = Integer.parseInt(tmpval[pos + 5], 16);
                int highValue = Integer.parseInt(tmpval[pos + 6], 16);
                // The value uses the high byte shifted left 4 plus the low byte's upper nibble,
                // while the low nibble starts the mode. For example low 0x3A and high 0x02 give
                // value 32 + 3 = 35 and a lower mode nibble of 10.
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

                Log.i("DupMainActivity", "testDemoData date = " + tmpTimer + ", mode = " + mode + ", value = " + ((highValue << 4) + (lowValue >> 4)));
            }
        }
    }

    /**
     * Runs in onCreate before initMedia, initView and the service bind. It must come first because
     * initView reads bleDeviceItem and the callbacks post to the handlers built here. OTA_MODE is
     * reset so weather pushes are not held back by a stale flag.
     */
    private void initData() {
        sharedPreferences.put("OTA_MODE", false);

        // batteryState 0 shows the low-battery dialog and 1 the full one; any other value does
        // nothing.
        mBatteryHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                final int battState = data.getInt("batteryState");
                saveLog("battery state: " + battState);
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

        // The auto flag from showOta is handed to OtaActivity when the user accepts. The button
        // colour is set after show() because the dialog's buttons exist only once it is shown.
        mOtaHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                final Boolean finalBAuto = data.getBoolean("auto");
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

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
            }
        };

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
        // Without a login token, any cached avatar at imgs/headimg.jpg is deleted; saveMember
        // downloads a new one to the same path.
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

        // RECEIVER_NOT_EXPORTED keeps other apps from sending these actions; the keepfit
        // broadcasts come from sendBroadcastWithPackage inside this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(br, intentFilter);
        }

        bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
        weatherUtil = new WeatherUtil(this);

        // Starts the chained server download; it does nothing until a member id is stored.
        downloadData();

        initPhotoError();

        eventtime = SystemClock.uptimeMillis();
        vAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVolumeChangeObserver = new VolumeChangeObserver(this);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();

        // Google Fit export restarts only when the user enabled it earlier, stored as
        // P_ENABLE_GOOGLE_API.
        boolean bGoogleApi = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
        Log.i("DupMainActivity", "bGoogleApi " + bGoogleApi);
        if (bGoogleApi) {
            googleSignin(true);
        }
    }

    private void initLastLocation() {
        // Called from onResume and from initParam after connect. With no last-known fix it returns
        // without touching stored coordinates. A fix at exactly 0 latitude or longitude is logged
        // and not stored.
        if ((mCurrentLocation = getLastLocation()) == null) return;
        updateLocationUI();

        double lat = mCurrentLocation.getLatitude();
        double lon = mCurrentLocation.getLongitude();

        showToast("lat " + lat + " lon " + lon, false);
        saveLog("getLastLocation " + lat + " " + lon);

        if (lat != 0 && lon != 0) {
            iBraceletplusHelper.addRunningData("Latitude", String.valueOf(lat));
            iBraceletplusHelper.addRunningData("Longitude", String.valueOf(lon));
            // The upload runs on a fresh thread; its reply comes back through gpsUploadHandler and
            // may lead to a weather push.
            new Thread(gpsUploadRunnable).start();
        } else {
            saveLog("can not get location info now.");
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastLocation() {
        // Keeps the fix with the smallest accuracy radius among enabled providers, so a gps fix of
        // 12 m wins over a network fix of 40 m. It returns null when there is no LocationManager,
        // no provider or no cached fix.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location bestResult = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) continue;
            if (bestResult == null || l.getAccuracy() < bestResult.getAccuracy()) {
                bestResult = l;
            }
        }
        return bestResult;
    }

    private void initPhotoError(){
        // Installs a VM policy built from a fresh builder, which replaces any VM policy set
        // earlier in the process.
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
        // OTA_MODE is reset on every resume, so leaving the OTA screen re-enables weather pushes.
        super.onResume();
        sharedPreferences.put("OTA_MODE", false);

        this.mid = iBraceletplusHelper.getRunningData("memberid", "");
        this.getMacid();

        bHideSettingsMore = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));

        // A pending firmware update shows the red-point icon. An empty macid gives the plain
        // variant, and otherwise FUNCTION_HIDE_SETTINGMORE picks ring or watch.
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

        // Binding again on each resume with the same connection restores mService if the service
        // went away while the screen was hidden.
        bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);

        bleDeviceItem = this.bleDeviceItem;
        // The local variable shadows the field on purpose only in name; it holds the field's
        // value, and the prompts run once, when a bound band exists.
        if ((bleDeviceItem != null) && (!bleDeviceItem.getBleDeviceAddress().isEmpty()) && (!requestedOncePermission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
        initLastLocation();
    }

    /**
     * Needs BLUETOOTH_CONNECT; without it, nothing is scheduled. After 5 s, if the service is
     * bound, it refreshes cur_ble_state. If a band is saved but disconnected, it disconnects and
     * then connects again. Any exception, remote or otherwise, is only logged.
     */
    private void reconnectDevice() {
        if (!CheckUtil.hasPermission(getActivity(), "",
                Manifest.permission.BLUETOOTH_CONNECT, 0)) {
            saveLog("reconnectDevice: BLUETOOTH_CONNECT permission not granted.");
            return;
        }
        Handler handler = new Handler();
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
                            mService.disconnectBt(true);
                            mService.connectBt(bleDeviceItem.getBleDeviceName(), bleDeviceItem.getBleDeviceAddress());
                        }
                    }
                } catch (Exception e) {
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

        if (mService == null) return;

        //Send SDK command to set phone music and voice call volume
        try {
            if (curMusicVolume != newMusicVolume || curVoiceCallVolume != newVoiceCallVolume) {

                mService.sendPhoneVolume(newMusicVolume, maxMusicVolume, newVoiceCallVolume, maxVoiceCallVolume);

                curMusicVolume = newMusicVolume;
                curVoiceCallVolume = newVoiceCallVolume;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs insertGoogleFit off the main thread, re-reading the enable flag there, because it
     * queries the database and builds large data sets.
     */
    private class InsertGoogleFitTask extends AsyncTask<Boolean, Integer, String> {

        @Override
        protected String doInBackground(Boolean... values) {
            boolean bEnableGoogleFit = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
            insertGoogleFit(bEnableGoogleFit);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the member id in both stores and the first source entry, then the profile. An empty
     * userinfo array means the fields sit at the top level; otherwise the first array element is
     * used, with uid still read from the top level. Any exception stops the remaining fields
     * silently.
     */
    private void saveMember(JSONObject jObject) {
        try {
            if (!jObject.isNull("memberid")) {
                iBraceletplusHelper.addRunningData("memberid", jObject.getString("memberid"));
                    sharedPreferences.put("memberid",jObject.getString("memberid"));
            }
            if (jObject.has("source")) {
                JSONArray array = jObject.getJSONArray("source");
                if (array.length() > 0) {
                    iBraceletplusHelper.addRunningData("source", array.get(0).toString());
                }
            }

            if (jObject.isNull("userinfo"))
                return;

            JSONArray array = jObject.getJSONArray("userinfo");
            if (array.length() == 0) {
                if (!jObject.isNull("uid")) {
                    iBraceletplusHelper.addRunningData("userid", jObject.getString("uid"));
                }
                if (!jObject.isNull("name")) {
                    String nickname = jObject.getString("name");
                    // Names are URL-decoded as UTF-8, so "A%20B" is stored as "A B".
                    nickname = URLDecoder.decode(nickname, "utf-8");
                    iBraceletplusHelper.addRunningData("nickname", nickname);
                }

                if (!jObject.isNull("gender")) {
                    iBraceletplusHelper.addRunningData("Gender", jObject.getString("gender"));
                }

                if (!jObject.isNull("height")) {
                    iBraceletplusHelper.addRunningData("Height", jObject.getString("height"));
                }

                if (!jObject.isNull("weight")) {
                    iBraceletplusHelper.addRunningData("Weight", jObject.getString("weight"));
                }

                if (!jObject.isNull("stride")) {
                    iBraceletplusHelper.addRunningData("StepStride", jObject.getString("stride"));
                }

                if (!jObject.isNull("birth")) {
                    iBraceletplusHelper.addRunningData("Birthday", jObject.getString("birth"));
                }

                if (!jObject.isNull("headimg")) {
                    String headimg = jObject.getString("headimg");
                    String strDir = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
                    // If the image directory cannot be created the method returns; the avatar is
                    // the last field, so nothing else is skipped.
                    if (strDir.length() == 0) return;
                    String strPath = strDir + "/headimg.jpg";
                    DownloadFile df = new DownloadFile(this, headimg, strPath, "");
                    df.execute();
                }
            } else {
                JSONObject obj = (JSONObject) array.get(0);
                    if (!jObject.isNull("uid")) {
                        iBraceletplusHelper.addRunningData("userid", jObject.getString("uid"));
                    }
                if (!obj.isNull("name")) {
                    String nickname = obj.getString("name");
                    nickname = URLDecoder.decode(nickname, "utf-8");
                    iBraceletplusHelper.addRunningData("nickname", nickname);
                }

                // In this branch numbers are parsed strictly, and a bad value falls back to gender
                // "1", height "170", weight "60" or stride "60".
                if (!obj.isNull("gender")) {
                    try {
                        iBraceletplusHelper.addRunningData("Gender", String.valueOf(obj.getInt("gender")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("Gender", "1");
                    }
                }

                if (!obj.isNull("height")) {
                    try {
                        iBraceletplusHelper.addRunningData("Height", String.valueOf(obj.getDouble("height")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("Height", "170");
                    }
                }

                if (!obj.isNull("weight")) {
                    try {
                        iBraceletplusHelper.addRunningData("Weight", String.valueOf(obj.getDouble("weight")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("Weight", "60");
                    }

                }

                if (!obj.isNull("stride")) {
                    try {
                        iBraceletplusHelper.addRunningData("StepStride", String.valueOf(obj.getInt("stride")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("StepStride", "60");
                    }
                }

                if (!obj.isNull("birth")) {
                    iBraceletplusHelper.addRunningData("Birthday", obj.getString("birth"));
                }

                if (!obj.isNull("headimg")) {
                    String headimg = obj.getString("headimg");
                    String strDir = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
                    if (strDir.length() == 0) return;
                    String strPath = strDir + "/headimg.jpg";
                    DownloadFile df = new DownloadFile(this, headimg, strPath, "");
                    df.execute();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Uploads the given longitude and latitude together with the token and phone details.
     *
     * @param long1 longitude
     * @param lat1 latitude
     * @return the response body, or an empty string on failure
     */
    private String gpsUpload(String long1, String lat1) {
        // Blocking HTTP call, so it must run off the main thread, as gpsUploadRunnable does.
        // seq_id is the current time in millis. Any failure, network or JSON, yields "".
        HttpPost post = new HttpPost("http://api.sample-sync.example:8081/ronaldo-dc");
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("action_cmd","gps_upload");
            jReq.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jReq.put("version", SysUtil.getApiVersion());

            String tid = iBraceletplusHelper.getRunningData("Token", "");
            JSONObject jBody = new JSONObject();
            jBody.put("tid", tid);
            jBody.put("vid", SysUtil.getVID());
            jBody.put("long", long1);
            jBody.put("lat", lat1);
            jBody.put("phone_id", SysUtil.getPhoneId(this));
            jBody.put("phone_name", SysUtil.getPhoneName());
            jBody.put("phone_os", SysUtil.getPhoneOS(this));
            jBody.put("app_version", SysUtil.getAppVersion(this));
            jBody.put("nation", SysUtil.getNationName(this));
            jReq.put("body", jBody);

            saveLog("gpsUpload url http://api.sample-sync.example:8081/ronaldo-dc");
            // the request body carries the token, so only its header fields are logged
            saveLog("gpsUpload request " + jReq.optString("action_cmd") + " " + jReq.optString("seq_id"));

            StringEntity se = new StringEntity(jReq.toString());
            post.setEntity(se);
            DefaultHttpClient httpClient =new DefaultHttpClient();
            // Blocks until the server replies; the body is returned as a string for
            // gpsUploadHandler to parse.
            HttpResponse resp = httpClient.execute(post);
            return EntityUtils.toString(resp.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
     protected void onDestroy() {

        // The service is started explicitly before unbinding, so it keeps running after this
        // screen goes away. The callback is removed before the unbind. The try also catches the
        // IllegalArgumentException that unbindService throws when no binding exists.
        try {
            Intent intent = new Intent(this, SampleBleService.class);
            startService(intentService = intent);

            if (mService != null) {
                mService.unregisterCallback(mServiceCallback);
            }

            unbindService(mServiceConnection);

        } catch (Exception e) {
            saveLog("onDestroy exception occured: " + e.getMessage());
        }
        // The receivers and profile proxies are released after the service steps, even if those
        // failed, and before the activity is removed from AppMng.
        unregisterReceiver(br);
        mVolumeChangeObserver.unregisterReceiver();
        if (mBluetoothadapter != null) {
            if (mBluetoothA2dp != null) {
                mBluetoothadapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            }
            if (mBluetoothHeadset != null) {
                mBluetoothadapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            }
        }
        super.onDestroy();

        AppMng.getInstance().removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        saveLog("onCreate");
        super.onCreate(savedInstanceState);
        // Published before anything else so that code referring to DupMainActivity.instance finds
        // this screen during setup.
        instance = this;
        setContentView(R.layout.activity_main_dup);
        ButterKnife.bind(this);

        AppMng.getInstance().initSdk(this);
        AppMng.getInstance().addActivity(this);

        // Covers the case where the static helper was null at class load; static helpers depend on
        // it afterwards.
        if (iBraceletplusHelper == null) {
            IBraceletplusSQLiteHelper.init(getApplicationContext());
            iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
        }

        iBraceletplusHelper.addRunningData("bPrivacyConfirm", String.valueOf(true));

        // Order matters. initData builds handlers, the receiver and bleDeviceItem. initView then
        // uses bleDeviceItem, and initBluetoothSDK binds the service whose callbacks need those
        // handlers. initBtBond requests the profile proxies last.
        initData();
        initMedia();
        initView();
        initBluetoothSDK();
        initOtherSdk();
        initBtBond();
    }



    private boolean isIgnoringBatteryOptimizations(){
        // Reports false when no PowerManager is available, which leads onResume to ask the user.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /**
     * request user to ignore battery optimization
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            // Opens the system prompt for this package; a failure, such as no activity to handle
            // it, is only printed.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void googleSignin(boolean enable) {
        if (enable) {
            // Write access is requested only for activity sessions, step deltas, distance and
            // calories. If permission is missing, the system request uses code 2000 and the enable
            // flag is stored at once, before the user answers. If permission is held, an export
            // pass starts.
            fitnessOptions =
                    FitnessOptions.builder()
                            .accessActivitySessions(FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                            .build();

            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        2000,
                        GoogleSignIn.getLastSignedInAccount(this),
                        fitnessOptions);
                iBraceletplusHelper.addRunningData("P_ENABLE_GOOGLE_API", String.valueOf(true));
            } else {
                insertGoogleFitTask();
            }

        } else {
            // Turning export off disables Fit for the account tied to fitnessOptions; the outcome
            // is only logged.
            Task<Void> response =
                    Fitness.getConfigClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                            .disableFit();
            response
                    .addOnSuccessListener(
                            new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Log.i("DupMainActivity", "Disabled Google Fit");
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.w("DupMainActivity", "There was an error disabling Google Fit");
                                }
                            });
        }
    }

    public void insertGoogleFitTask() {
        // A new task each time, because an AsyncTask instance can execute only once.
        InsertGoogleFitTask task = new InsertGoogleFitTask();
        task.execute();
    }

    /**
     * Exports up to 1000 unsynced sport_history rows per pass. Each row covers one minute, [t,
     * t+59] seconds. Step rows with no steps are marked done and skipped. Rows with a Fit id
     * become update requests. Other step rows and heart-rate rows become batch inserts. While
     * unsynced rows remain, another pass is scheduled 2 s later.
     */
    public void insertGoogleFit(boolean bGoogleApi) {

        Log.i("DupMainActivity", "bGoogleApi "+bGoogleApi);
        if (!bGoogleApi)
            return;

        DataSource dataSourceSteps = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA).setStreamName("P_TEMP_STEP")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetSteps = DataSet.create(dataSourceSteps);

        DataSource dataSourceHeartRate = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_HEART_RATE_BPM).setStreamName("P_TEMP_HEARTRATE")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetHeartRate = DataSet.create(dataSourceHeartRate);

        DataSource dataSourceDistance = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_DISTANCE_DELTA).setStreamName("P_TEMP_DISTANCE")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetDistance= DataSet.create(dataSourceDistance);


        DataSource dataSourceCalorie = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_CALORIES_EXPENDED).setStreamName("P_TEMP_CALORIE")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetCalorie = DataSet.create(dataSourceCalorie);


        // 查询未同步到Google Fit的运动数据
        final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // <时间，更新数据>
        Map<Long,DataSet> stepsMap = new HashMap<>();
        Map<Long,DataSet> distancesMap = new HashMap<>();
        Map<Long,DataSet> calorieMap = new HashMap<>();

        // Rows are parsed at minute precision with "yyyy-MM-dd HH:mm" in the default time zone. A
        // date that does not parse leads to an exception that the per-row catch logs, and that row
        // stays unsynced.
        if(iBraceletplusHelper.getSportHistoryNeedSyncGoogleFitCnt(mid, "sport_history",0) > 0 ){
            DataPoint dataPoint = null;
            DataPoint dataPointStep = null;
            DataPoint dataPointDistance = null;
            DataPoint dataPointCalorie = null;
            ArrayList<SportHistoryItem> sportHistoryItemList = iBraceletplusHelper.getSportHistoryNeedSyncGoogleFit(mid, "sport_history",0, 1000);
            for (int i = 0; i < sportHistoryItemList.size(); i++) {
                try {
                    SportHistoryItem sportHistoryItem = sportHistoryItemList.get(i);
                    int type = sportHistoryItem.getType();
                    int steps = sportHistoryItem.getStep();
                    if( type == 1 && steps <= 0 ){
                        saveLog("insertGoogleFit steps is 0, cancel pushing");
                        iBraceletplusHelper.updateSportHistoryNeedSyncGoogleFitState("sport_history", sportHistoryItem.getDate(), mid, 1, sportHistoryItem.getDate(), steps);
                        continue;
                    }

                    float distance = sportHistoryItem.getDistance();
                    float calorie = sportHistoryItem.getCalorie();

                    String addDate = sportHistoryItem.getDate();
                    long starttime1 = parser.parse(addDate, new ParsePosition(0)).getTime() / 1000;
                    String syncGoogleFitId = sportHistoryItem.getSyncGoogleFitId();
                    saveLog("addDate: "+ addDate+ ", syncGoogleFitId: "+ syncGoogleFitId +", FIELD_STEPS: "+ steps +", FIELD_DISTANCE: "+ distance
                            +", FIELD_CALORIES: "+ calorie);
                    // A row that already has a Fit id gets its own one-point data sets, keyed by
                    // start second. Two rows for the same minute keep only the last.
                    if( syncGoogleFitId != null && !syncGoogleFitId.isEmpty() ){
                        // 若存在google fit id，则更新步数、距离、热量
                        DataSource dataSourceUpdateStep = new DataSource.Builder()
                                .setAppPackageName(DupMainActivity.this)
                                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                .setStreamName("P_TEMP_STEP")
                                .setType(DataSource.TYPE_RAW)
                                .build();

                        DataSet dataSetUpdateStep = DataSet.create(dataSourceUpdateStep);
                        dataPointStep = dataSetUpdateStep.createDataPoint().
                                setTimeInterval(starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPointStep.getValue(Field.FIELD_STEPS).setInt(steps);
                        dataSetUpdateStep.add(dataPointStep);
                        stepsMap.put(starttime1,dataSetUpdateStep);

                        saveLog("insertGoogleFit addDate: "+ addDate+ ", update steps: "+ steps);

                        DataSource dataSourceUpdateDistance = new DataSource.Builder()
                                .setAppPackageName(DupMainActivity.this)
                                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                                .setStreamName("P_TEMP_DISTANCE")
                                .setType(DataSource.TYPE_RAW)
                                .build();

                        DataSet dataSetUpdateDistance = DataSet.create(dataSourceUpdateDistance);
                        dataPointDistance = dataSetUpdateDistance.createDataPoint().
                                setTimeInterval(starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPointDistance.getValue(Field.FIELD_DISTANCE).setFloat(distance);
                        dataSetUpdateDistance.add(dataPointDistance);
                        distancesMap.put(starttime1,dataSetUpdateDistance);

                        DataSource dataSourceUpdateCalorie = new DataSource.Builder()
                                .setAppPackageName(DupMainActivity.this)
                                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                                .setStreamName("P_TEMP_CALORIE")
                                .setType(DataSource.TYPE_RAW)
                                .build();

                        DataSet dataSetUpdateCalorie = DataSet.create(dataSourceUpdateCalorie);
                        dataPointCalorie = dataSetUpdateCalorie.createDataPoint().
                                setTimeInterval(starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPointCalorie.getValue(Field.FIELD_CALORIES).setFloat(calorie);
                        dataSetUpdateCalorie.add(dataPointCalorie);
                        calorieMap.put(starttime1, dataSetUpdateCalorie);
                    }else if (type == 1) {
                        dataPoint = dataSetSteps.createDataPoint().setTimeInterval(starttime1, starttime1+59,TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_STEPS).setInt(steps);
                        dataSetSteps.add(dataPoint);

                        dataPoint = dataSetDistance.createDataPoint().setTimeInterval( starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_DISTANCE).setFloat(distance);
                        dataSetDistance.add(dataPoint);

                        dataPoint = dataSetCalorie.createDataPoint().setTimeInterval( starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_CALORIES).setFloat(calorie);
                        dataSetCalorie.add(dataPoint);

                    }else if (type == 3){
                        dataPoint = dataSetHeartRate.createDataPoint().setTimeInterval(starttime1,
                                starttime1 + 59, TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_BPM).setFloat((float)sportHistoryItem.getHeartrate());
                        dataSetHeartRate.add(dataPoint);
                    }

                    // Rows are marked synced as soon as they are queued, before Fit confirms
                    // anything, so a failed upload is not retried on the next pass.
                    iBraceletplusHelper.updateSportHistoryNeedSyncGoogleFitState("sport_history", addDate, mid, 1, addDate, steps);
                } catch (Exception e) {
                    saveLog("insertGoogleFit error.");
                    e.printStackTrace();
                }
            }

            // 批量上传步数数据
            if( !dataSetSteps.isEmpty()){
                // All new step points go in one insert; success and failure are only logged.
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetSteps)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet steps added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the steps DataSet");
                            }
                        });
            }

            // 批量更新步数
            if (stepsMap.entrySet().iterator().hasNext()) {
                // Each minute is updated with its own request, covering the same 59-second span as
                // the data point.
                saveLog("update steps: "+ stepsMap.size());
                for (Map.Entry<Long, DataSet> entry : stepsMap.entrySet()) {
                    long startTime = entry.getKey();
                    DataSet dataSet = entry.getValue();
                    DataUpdateRequest request = new DataUpdateRequest.Builder()
                            .setDataSet(dataSet)
                            .setTimeInterval(startTime, startTime + 59, TimeUnit.SECONDS)
                            .build();

                    Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                            .updateData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    saveLog("DataSet steps updated successfully!");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    saveLog("There was an error updating the steps DataSet");
                                }
                            });
                }
            }

            // 批量上传心率数据
            if( !dataSetHeartRate.isEmpty()){
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetHeartRate)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet distance added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the distance DataSet");
                            }
                        });
            }

            // 批量上传距离数据
            if( !dataSetDistance.isEmpty()){
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetDistance)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet distance added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the distance DataSet");
                            }
                        });
            }

            // 批量更新距离
            if (distancesMap.entrySet().iterator().hasNext()) {
                for (Map.Entry<Long, DataSet> entry : distancesMap.entrySet()) {
                    long startTime = entry.getKey();
                    DataSet dataSet = entry.getValue();
                    DataUpdateRequest request = new DataUpdateRequest.Builder()
                            .setDataSet(dataSet)
                            .setTimeInterval(startTime, startTime + 59, TimeUnit.SECONDS)
                            .build();

                    Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                            .updateData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    saveLog("DataSet distance updated successfully!");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    saveLog("There was an error updating the distance DataSet");
                                }
                            });
                }
            }

            // 批量上传热量数据
            if( !dataSetCalorie.isEmpty()){
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetCalorie)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet calories added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the calories DataSet");
                            }
                        });
            }

            // 批量更新热量
            if (calorieMap.entrySet().iterator().hasNext()) {
                for (Map.Entry<Long, DataSet> entry : calorieMap.entrySet()) {
                    long startTime = entry.getKey();
                    DataSet dataSet = entry.getValue();
                    DataUpdateRequest request = new DataUpdateRequest.Builder()
                            .setDataSet(dataSet)
                            .setTimeInterval(startTime, startTime + 59, TimeUnit.SECONDS)
                            .build();

                    Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                            .updateData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    saveLog("DataSet calories updated successfully!");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    saveLog("There was an error updating the calories DataSet");
                                }
                            });
                }
            }

            // Posting another pass means a backlog of 2500 rows takes three passes, and a fourth
            // pass finds none left and stops.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    insertGoogleFitTask();
                }
            }, 2000);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the base class's callbackManager first. Below, only
        // RESULT_OK is handled: 1001 clears the resolving flag, 2 refreshes FragmentSport, and
        // 1025 handles a QR scan. Codes 1 and 2000 get no special handling here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        saveLog("requestCode: "+ requestCode+ ", resultCode: "+ resultCode);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1001:
                    mResolvingError = false;
                    break;

                case 2:
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flMain);
                    if(fragment != null &&  fragment instanceof FragmentSport) {
                        ((FragmentSport) fragment).initSport();
                    }
                    break;

                case 1025:
                    //RESULT_OK means the scan was success
                    String code = data.getStringExtra("url");
                    saveLog("qrcode scan result = "+ code);

                    String jyname = "";
                    String mac = "";

                    // Query parameters named jyname and mac, matched ignoring case, are passed to
                    // FragmentSetting.startSearch. For example jyname=A and mac=B start a search
                    // for A and B. Nothing happens when another tab is showing.
                    Map<String, ?> parameter = HttpUtil.getParameter(code);
                    for(String key: parameter.keySet()){
                        System.out.println(key +":"+ parameter.get(key));
                        saveLog("qrcode key "+ key +":"+ parameter.get(key));

                        if(key.equalsIgnoreCase("jyname")){
                            jyname = String.valueOf(parameter.get(key));
                        }else if(key.equalsIgnoreCase("mac")){
                            mac = String.valueOf(parameter.get(key));
                            showToast("find qrcode mac: "+ mac, true);
                        }
                    }

                    fragment = getSupportFragmentManager().findFragmentById(R.id.flMain);
                    if(fragment != null &&  fragment instanceof FragmentSetting) {
                        ((FragmentSetting) fragment).startSearch(jyname, mac);
                    }

                    break;

            }
        }
    }

    /**
     * @return false 表示没有定位权限
     */
    private boolean startLocation() {

        // Returns false without coarse location permission. Otherwise it rebuilds the client,
        // callback, request and settings request each time, then toggles updates. With none
        // running it starts them; if updates are already flagged as running, it stops them
        // instead.
        if (!checkPermissions()) {
            saveLog("check location permissions false");
            return false;
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();

        saveLog("mRequestingLocationUpdates = "+ mRequestingLocationUpdates);
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();

            saveLog("startLocation");

        } else {
            stopLocationUpdates();
        }

        return true;
    }

    private void createLocationRequest() {
        // Rebuilt on every startLocation, so any change here applies from the next band request
        // on.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(1000*10);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(1000*5);

        // Low-power priority favours cell and Wi-Fi positioning over GPS.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    private void createLocationCallback() {
        // A new callback object replaces the old one on each startLocation call.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                saveLog("onLocationResult");

                mCurrentLocation = locationResult.getLastLocation();

                Date curDate = new Date();
                long now = curDate.getTime();
                // 距上次上传不足一分钟则不再处理
                if (now - mLastUpdateTime < 60000L){
                    // A fix less than 60000 ms after the last accepted one stops updates and is
                    // dropped. For example, last accepted at 100000 ms and a new fix at 130000 ms
                    // gives 30000, so it is ignored.
                    stopLocationUpdates();
                    return;
                }

                updateLocationUI();

                double latitude = mCurrentLocation.getLatitude();
                double longitude = mCurrentLocation.getLongitude();
                showToast("lat " + latitude + " lon " + longitude, false);
                saveLog("onLocationChanged " + latitude + " " + longitude);

                // A fix at exactly 0 latitude or longitude is neither stored nor uploaded, and
                // updates keep running to wait for a better one.
                if (latitude != 0 && longitude != 0) {

                    iBraceletplusHelper.addRunningData("Latitude", String.valueOf(latitude));
                    iBraceletplusHelper.addRunningData("Longitude", String.valueOf(longitude));

                    new Thread(gpsUploadRunnable).start();

                    mLastUpdateTime = now;
                    stopLocationUpdates();
                } else {
                    saveLog("can not get location info now.");
                }
            }
        };
    }

    private void buildLocationSettingsRequest() {
        // Needs mLocationRequest already built, which is why startLocation calls
        // createLocationRequest first.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private void startLocationUpdates() {
        saveLog("startLocationUpdates.");
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        saveLog("All location settings are satisfied.");

                        // Updates are requested only after the settings check passes.
                        // Looper.myLooper() here is the main looper, because the success listener
                        // is bound to the activity.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());

                        updateUI();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The failure is cast to ApiException to read the status; the two listed
                        // codes are handled and other codes only refresh the UI.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                saveLog("Location settings are not satisfied. Attempting to upgrade location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // The fix-up dialog uses request code 1; the flag stays true,
                                    // so the next startLocation call stops updates rather than
                                    // starting them.
                                    rae.startResolutionForResult(DupMainActivity.this, 1);
                                } catch (IntentSender.SendIntentException sie) {
                                    saveLog("PendingIntent unable to execute request: "+ sie.getMessage());
                                } catch (ClassCastException ex){
                                    saveLog("ClassCastException occured: "+ ex.getMessage());
                                }
                                catch (Exception ex){
                                    saveLog("Unknown occured: "+ ex.getMessage());
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                saveLog(errorMessage);
                                // Clearing the flag lets the next startLocation call try again
                                // from the start.
                                mRequestingLocationUpdates = false;
                        }

                        updateUI();
                    }
                });
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {

        // Indefinite, so the message stays until the user taps the action.
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }


    private boolean checkPermissions() {
        // Only coarse location is checked, and startLocation relies on this alone.
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Requests location permissions.
     */
    private void requestPermissions() {
        // When the system says to explain first, the request waits for the snackbar tap; otherwise
        // it is made at once with code 34.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(DupMainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            saveLog("Displaying permission rationale to provide additional context.");

            showSnackbar(R.string.permission_location, android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(DupMainActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    34);
                        }
                    });

        } else {
            saveLog("Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(DupMainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        saveLog("onRequestPermissionResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 34 is handled. Empty results mean the dialog was cancelled. A grant starts
        // updates unless they are already flagged. A denial offers a snackbar that opens this
        // app's settings page.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                saveLog("User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (!mRequestingLocationUpdates) {
                    // Uses the settings client and request built by startLocation, so that must
                    // have run before.
                    saveLog("Permission granted, updates requested, starting location updates");
                    mRequestingLocationUpdates = true;
                    startLocationUpdates();
                }
            } else {
                // Permission denied: offer a shortcut to the app settings screen.
                showSnackbar(R.string.permission_location, R.string.dup_main_setting,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package name is written out here, so it must match the app's
                                // real package for the settings page to open.
                                Uri uri = Uri.fromParts("package",
                                        "com.lanratra.ibraceletplus.aigoband", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private void stopLocationUpdates() {
        // The flag is cleared only when the removal task completes, so a startLocation call in the
        // meantime still sees true and asks to stop again.
        if (!mRequestingLocationUpdates) {
            saveLog("stopLocationUpdates: updates never requested, no-op.");
            return;
        }
        saveLog("stopLocationUpdates");

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        saveLog("removeLocationUpdates: complete.");
                        mRequestingLocationUpdates = false;
                    }
                });
    }


    /**
     * Updates all UI fields.
     */
    private void updateUI() {
        // Forwards to updateLocationUI, which has an empty body.
        updateLocationUI();
    }

    private void sendWeather() {
        //获取GPS，并判断是否需要更新
        final Double latitude = Double.valueOf(iBraceletplusHelper.getRunningData("Latitude", "1000.0"));
        // Missing coordinates default to 1000.0, outside any valid latitude, so the distance check
        // below never matches a saved position.
        final Double longitude = Double.valueOf(iBraceletplusHelper.getRunningData("Longitude", "1000.0"));
        if (weatherUtil == null) //天气获取
        {
            return;
        }
        // The listener is replaced on every call. A fresh result is saved to the WeatherInfo
        // preferences with the coordinates and time in millis, then sent to the band.
        weatherUtil.setOnWeatherListener(new WeatherUtil.OnWeatherListener() {
            @Override
            public void getCurrentWeather(ArrayList<Weather> weatherList) {
                Date date = new Date();
                SharedPreferences.Editor edit = getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE).edit();
                Gson gson = new Gson();
                String json = gson.toJson(weatherList);
                saveLog("saved json is " + json);
                edit.putString("lWeatherJson", json);
                edit.putString("latitude", String.valueOf(latitude));
                edit.putString("longitude", String.valueOf(longitude));
                edit.putString("timestamp", String.valueOf(date.getTime()));
                edit.commit();

                sendWeather2Device(weatherList);
            }

            @Override
            public void getWeatherError(VolleyError error) {
                saveLog("getWeatherError");
            }
        });
        // Stays true when nothing is cached, so the first call always fetches.
        boolean bNeedRefreshWeather = true;
        ArrayList<Weather> lWeatherList = new ArrayList<Weather>();
        SharedPreferences pref = getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        String lWeatherListJson = pref.getString("lWeatherJson", null);
        Long lastTimestampedSaved = Long.valueOf(pref.getString("timestamp", "0"));
        Double latitudeSaved = Double.valueOf(pref.getString("latitude", "0.0"));
        Double longitudeSaved = Double.valueOf(pref.getString("longitude", "0.0"));
        Date curDate = new Date();

        try {
            // Only logs the connection state; the decision below does not depend on it.
            if (!(latitude == 0.0 || longitude == 0.0) && (mService != null)) {
                if (mService.isConnectBt()) {
                    saveLog(latitude + " " + longitude + " " + mService.isConnectBt());
                }
            }

            if (lWeatherListJson != null) {
                Gson gson = new Gson();
                lWeatherList = gson.fromJson(lWeatherListJson, new TypeToken<List<Weather>>() {
                }.getType());
                for (int i = 0; i < lWeatherList.size(); i += 1) {
                    saveLog("Weather " + i + " cur temp: " + lWeatherList.get(i).getCurT());
                }
                float[] results = new float[3];
                // results[0] is the distance in metres between the current and the saved position.
                Location.distanceBetween(latitude, longitude, latitudeSaved, longitudeSaved, results);
                saveLog("sendWeather distance: " + results[0]);
                saveLog("sendWeather data count: " + lWeatherList.size());
                saveLog("sendWeather time after last : " + (curDate.getTime() - lastTimestampedSaved) / 60000);
                // A refresh is needed when the position moved more than 2000 m, the cache is
                // empty, or it is older than 30 minutes (1800000 ms). For example, 500 m and 10
                // minutes with three cached entries resends the cache.
                if (results[0] > 2000 || lWeatherList.size() == 0 || ((curDate.getTime() - lastTimestampedSaved) > 30 * 60 * 1000)) {
                    bNeedRefreshWeather = true;
                } else {
                    bNeedRefreshWeather = false;
                }
            }
            //加入判断是否需要获取天气实况的逻辑
            saveLog("sendWeather bNeedRefreshWeather: " + bNeedRefreshWeather);
            if (bNeedRefreshWeather) {
                saveLog("getWeatherSpecial");
                weatherUtil.getWeatherSpecial(latitude, longitude);
            } else {
                saveLog("sendWeather2Device now");
                sendWeather2Device(lWeatherList);
            }


        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendWeather2Device(ArrayList<Weather> weatherList) {
        // Returns while the SDK is unbound. The 30-minute check only logs. OTA_MODE "true" blocks
        // sending so the band is not disturbed during a firmware update. The timestamp is saved
        // only after the band accepts both calls.
        if (null == mService) {//SDK没有完成初始化，
            return;
        }
        Date curDate = new Date();
        if ((curDate.getTime() - lastSendTimestamp) < 30 * 60 * 1000) {
            saveLog("sendWeather2Device time after last : " + (curDate.getTime() - lastSendTimestamp) / 60000);
        }
        boolean isOtaMode = Boolean.parseBoolean(sharedPreferences.getString("OTA_MODE", "false"));
        if (isOtaMode) {
            saveLog("sendWeather2Device cancel by ota mode : " + isOtaMode);
            return;
        }

        // The option carries only the weather list; setOption must precede sendWeather, which
        // sends what was set.
        BleClientOption bleClientOption = new BleClientOption(null, null, null, weatherList);
        try {
            mService.setOption(bleClientOption);
            mService.sendWeather();
            lastSendTimestamp = curDate.getTime();
            saveLog("sendWeather2Device at time : " + lastSendTimestamp);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义底部Tab View
     */
    public void initView() {
        //设置底部TabHost的文字以及图标
        int[] imageViewArray = new int[]{R.drawable.selector_tabhost_main, R.drawable.selector_tabhost_sport, R.drawable.selector_tabhost_setting, R.drawable.selector_tabhost_person};
        // The icon, title and fragmentArray entries line up by index; index 2 is the settings tab,
        // whose icon is kept in ivSetting.
        String[] textviewArray = new String[]{getString(R.string.dup_main_home), getString(R.string.dup_main_sport), getString(R.string.action_ble_devices), getString(R.string.dup_main_person)};

        LayoutInflater inflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);    //实例化fragmentTabHost对象
        // Tab fragments are placed into the flMain container by the FragmentTabHost.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.flMain);
        mTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < fragmentArray.length; ++i) {
            View tabhost = inflater.inflate(R.layout.item_tabhost, null);

            ImageView imageView = (ImageView) tabhost.findViewById(R.id.ivIcon);
            imageView.setImageResource(imageViewArray[i]);

            if (i == 2) {
                ivSetting = imageView;
            }

            TextView textview = (TextView) tabhost.findViewById(R.id.tvTitle);
            textview.setText(textviewArray[i]);
            //使用指示器是tabspec中记录的title和image
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textviewArray[i]).setIndicator(tabhost);    //将tabSpec添加到底部导航栏里
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // Every tab title turns grey and the current one blue on each change.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabWidget tabWidget = mTabHost.getTabWidget();
                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    TextView textView = (TextView) tabWidget.getChildAt(i).findViewById(R.id.tvTitle);
                    textView.setTextColor(getResources().getColor(R.color.grey_dark));
                }
                TextView textView = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tvTitle);
                textView.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        // The first tab is coloured here, because the listener fires only when the tab changes.
        TextView textView = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tvTitle);
        textView.setTextColor(getResources().getColor(R.color.blue));

        //没有绑定设备
        String userToken = iBraceletplusHelper.getRunningData("Token", "");
        // Needs bleDeviceItem from initData. With no bound band and no login token, the guide
        // screen opens after a 1 ms post, once this setup has finished.
        if (bleDeviceItem.getBleDeviceAddress().isEmpty() && userToken.isEmpty()) {
            //使用handler的postDelayed实现延时跳转
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent intentGuide = new Intent(DupMainActivity.this, GuideActivity.class);
                    startActivity(intentGuide);
                }
            }, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With an empty back stack, Back moves the task to the background instead of
            // finishing, so the activity and its service binding stay alive.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {    //回退栈为空时退到后台
                moveTaskToBack(false);
                //直接返回
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void postClick() {
        // Arms the 10 s timeout once; calls while it is pending do not restart it. Each day-data
        // or temperature reply cancels it through removeClick.
        if (handlerSync == null) {
            handlerSync = new Handler();
            handlerSync.postDelayed(runnableSync, 10000);
        }
    }

    private void removeClick() {
        if (handlerSync != null) {
            handlerSync.removeCallbacks(runnableSync);
            handlerSync = null;
        }
    }

    /**
     * 延时执行
     */
    public void postSync() {
        // Same as postClick but with a 300000 ms (5 minute) timeout; the end of a history sync
        // cancels it through removeSync.
        if (handlerTimeout == null) {
            handlerTimeout = new Handler();
            handlerTimeout.postDelayed(runnableSync, 300000);
        }
    }

    private void removeSync() {
        if (handlerTimeout != null) {
            handlerTimeout.removeCallbacks(runnableSync);
            handlerTimeout = null;
        }
    }

    private void initBluetoothSDK() {
        // Bluetooth is checked only when a band is saved. The service is then bound, with
        // mServiceConnection receiving it.
        if (bleDeviceItem != null && !bleDeviceItem.getBleDeviceAddress().isEmpty()) {
            CheckUtil.checkBluetooth(getActivity(), getString(R.string.state_ble_stack_error));
        }

        intentService = new Intent(DupMainActivity.this, SampleBleService.class);

        bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);

        //重新启用通知监听服务
        toggleNotificationListenerService();
    }

    /**
     * 切换通知栏列表服务,toggle的意思是触发，切换
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        // Disabling and then enabling the NLService component with DONT_KILL_APP makes the system
        // bind the notification listener again without restarting the app.
        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    private void initBtBond() {
        //---------BT bond 关系-----------
        mContext = DupMainActivity.this.getActivity().getApplicationContext();
        // The proxies arrive later in mProfileServiceListener. The complete flags are reset first,
        // so they show whether each proxy arrived since this call.
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothadapter = mBluetoothManager.getAdapter();
        isA2dpComplete = false;
        isHeadsetComplete = false;

        if (mBluetoothadapter != null) {
            mBluetoothadapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothProfile.A2DP);
            mBluetoothadapter.getProfileProxy(mContext, mProfileServiceListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * 扫描设备
     */

    public static void callRemoteScanDevice(boolean enable) {
        // Does nothing while the service is unbound; scan results come back through
        // onScanCallback.
        if (mService != null) {
            try {
                mService.scanDevice(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置目标值
     */
    public static void setTarget() {
        if (mService != null) {
            try {
                // The step goal defaults to 4000 when none is stored.
                int goalStep = Integer.parseInt(iBraceletplusHelper.getRunningData("P_GOAL_STEP", "4000"));
                mService.setGoalStep(goalStep);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 第一次连接
     *
     * @throws RemoteException
     */

    private void initParam() throws RemoteException {

        // Called on connect. It sends, in order, the app id, the hour format, the user profile and
        // the goal. Then come the idle time, two reminders and the heart-rate schedule. Last go
        // the combined option with alarms and quiet mode, the alarm and device-info commands, an
        // OTA check and a location upload. Any RemoteException stops the remaining steps.
        saveLog("initParam...");

        if (mService == null) {
            saveLog("initParam mService is Null. ");
            return;
        }

        getMacid();

        try {
            String appId = SysUtil.getPhoneUniqueId(sharedPreferences);
            saveLog("set appId first : " + appId);
            mService.setAppId(appId);

            //判断要用什么样的时间格式
            int hourFormat = Integer.parseInt(iBraceletplusHelper.getRunningData("P_ENABLE_TIME_24", "0"));
            // Without the band's time feature, hour format 0 is sent regardless of the stored
            // 24-hour setting.
            boolean isSyncSystemTime = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TIME", "false"));
            if (isSyncSystemTime) {
                mService.setHourFormat(DateUtil.getHourFormat(DupMainActivity.this, hourFormat));
            } else {
                mService.setHourFormat(0);
            }

            //初始化UserProfile
            setUserProfile();
            //设置目标
            setTarget();

            ArrayList<AlarmInfoItem> arrayList = iBraceletplusHelper.queryAlarmInfos(1, macid);
            if (arrayList.size() == 0) {
                // A band with no type-1 alarms gets five disabled 09:00 alarms with ids 0 to 4.
                // The weekly mask is 31 (binary 11111, the low five bits), and snooze values are
                // 5.
                for (int i = 0; i < 5; i++) {
                    AlarmInfoItem item = new AlarmInfoItem();
                    item.setAlarm_id(i);
                    item.setName(getString(R.string.setting_notify_alarm_notify));
                    item.setType(1);
                    item.setEnable(0);
                    item.setHour(9);
                    item.setMinute(0);
                    item.setWeekly(31);
                    item.setSnooze(5);
                    item.setSnooze_repeat(5);
                    iBraceletplusHelper.insertAlarmInfo(item, macid);
                    arrayList.add(item);
                }
            }
            ArrayList<com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem> alarmInfoItemArrayList = new ArrayList<com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem>();
            for (int i = 0; i < arrayList.size(); i++) {
                alarmInfoItemArrayList.add(AlarmInfoItem.setAlarm(arrayList.get(i)));
            }
            ArrayList<AlarmInfoItem> alarmInfoItemIdle = iBraceletplusHelper.queryAlarmInfos(5, macid);
            // The enabled type-5 record sets the idle interval from snooze minutes times 60;
            // snooze 30 becomes 1800. Otherwise a fresh item's fields are sent with an interval of
            // 0.
            if (alarmInfoItemIdle.size() > 0 && alarmInfoItemIdle.get(0).getEnable() != 0) {
                AlarmInfoItem item = alarmInfoItemIdle.get(0);
                mService.setIdleTime(item.getSnooze() * 60, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute());
            } else {
                AlarmInfoItem item = new AlarmInfoItem();
                mService.setIdleTime(item.getSnooze() * 0, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute());
            }

            alarmInfoItemIdle = iBraceletplusHelper.queryAlarmInfos(3, macid);
            if (alarmInfoItemIdle.size() > 0 && alarmInfoItemIdle.get(0).getEnable() != 0) {
                AlarmInfoItem item = alarmInfoItemIdle.get(0);
                // Type-3 and type-2 records go to setReminder with 1,1 and 2,2 as the final
                // arguments; a disabled record sends interval 0 with a fresh item's times.
                mService.setReminder(item.getSnooze() * 60, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute(), 1, 1);
            } else {
                AlarmInfoItem item = new AlarmInfoItem();
                mService.setReminder(0, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute(), 1, 1);
            }

            alarmInfoItemIdle = iBraceletplusHelper.queryAlarmInfos(2, macid);
            if (alarmInfoItemIdle.size() > 0 && alarmInfoItemIdle.get(0).getEnable() != 0) {
                AlarmInfoItem item = alarmInfoItemIdle.get(0);
                mService.setReminder(item.getSnooze() * 60, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute(), 2, 2);
            } else {
                AlarmInfoItem item = new AlarmInfoItem();
                mService.setReminder(0, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute(), 2, 2);
            }


            //设置手环的勿扰模式
            ArrayList<AlarmInfoItem> donotDisturbList = iBraceletplusHelper.queryAlarmInfos(0, macid);
            // Quiet mode comes from the type-0 record, the one onGetDeviceState edits, with a
            // disabled 22:00–08:00 default.
            AlarmInfoItem donotDisturbItem = new AlarmInfoItem();
            if (donotDisturbList.size() > 0) {
                donotDisturbItem = donotDisturbList.get(0);
            } else {
                donotDisturbItem.setEnable(0);
                donotDisturbItem.setStarthour(22);
                donotDisturbItem.setStartminute(0);
                donotDisturbItem.setEndhour(8);
                donotDisturbItem.setEndminute(0);
                donotDisturbItem.setSnooze(1);
                donotDisturbItem.setSnooze_repeat(1);
            }

            final DeviceProfile deviceProfile = new DeviceProfile();
            deviceProfile.setEnableQuite(donotDisturbItem.getEnable() == 1);
            deviceProfile.setQuiteStartHour(donotDisturbItem.getStarthour());
            deviceProfile.setQuiteStartMin(donotDisturbItem.getStartminute());

            deviceProfile.setQuiteEndHour(donotDisturbItem.getEndhour());
            deviceProfile.setQuiteEndMin(donotDisturbItem.getEndminute());

            // snooze 1 turns on vibration and snooze_repeat 1 turns on the light during quiet
            // mode.
            deviceProfile.setEnableVibrate(donotDisturbItem.getSnooze() == 1);
            deviceProfile.setEnableLight(donotDisturbItem.getSnooze_repeat() == 1);

            boolean isEnableCall = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("Enable_New_Call", "false"));
            deviceProfile.setEnableCalling(isEnableCall);

            boolean isAlwaysShortVideo = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ALWAYS", "false"));
            deviceProfile.setEnableShortVideo(isAlwaysShortVideo);

            Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ENABLE", String.valueOf(false)));
            // Unless short video is set to always, its enable flag is stored as false on each
            // connect.
            if (!isAlwaysShortVideo) {
                iBraceletplusHelper.addRunningData("P_SHORTVIDEO_ENABLE", String.valueOf(isAlwaysShortVideo));
            }

            ArrayList<AlarmInfoItem> hrAutoTimeList = iBraceletplusHelper.queryAlarmInfos(258, macid);
            AlarmInfoItem hrAutoTime = new AlarmInfoItem();
            // Without a type-258 record, the heart-rate schedule defaults to disabled,
            // 00:00–23:59, with snooze 2 and repeat 60.
            if (hrAutoTimeList.size() > 0) {
                hrAutoTime = hrAutoTimeList.get(0);
            } else {
                hrAutoTime.setStarthour(0);
                hrAutoTime.setStartminute(0);
                hrAutoTime.setEndhour(23);
                hrAutoTime.setEndminute(59);
                hrAutoTime.setSnooze(2);
                hrAutoTime.setSnooze_repeat(60);
                hrAutoTime.setEnable(0);
            }


            // The repeat value is passed before the snooze value, matching the order
            // setAutoHeartMode expects.
            mService.setAutoHeartMode(hrAutoTime.getEnable() == 1, hrAutoTime.getStarthour(), hrAutoTime.getStartminute(), hrAutoTime.getEndhour(), hrAutoTime.getEndminute(), hrAutoTime.getSnooze_repeat(), hrAutoTime.getSnooze());

            // This three-argument option carries the quiet-mode profile and alarm list with no
            // user profile; setAlarm and setDeviceInfo then send what it holds.
            BleClientOption option = new BleClientOption(null, deviceProfile, alarmInfoItemArrayList);
            mService.setOption(option);
            mService.setAlarm();
            mService.setDeviceInfo();

            checkOta();

            saveLog("calling initLastLocation function ...");

            initLastLocation();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getLocalAddress() {
        // From API 23 on, getBluetoothAddress is used, and it returns null.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return mBluetoothAdapter.getAddress();
        } else {
            return getBluetoothAddress();
        }

    }

    /**
     * 没有蓝牙适配器时返回null，否则返回空字符串
     */
    private String getBluetoothAddressSdk23(BluetoothAdapter mBluetoothAdapter) {
        if (mBluetoothAdapter == null) {
            return null;
        }
        return "";
    }

    protected void sendMessage1(String phoneNumber, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        saveLog("sendMessage1 phoneNumber = " + phoneNumber + " , message = " + message);
        // Above 70 characters the text is split, and each part is sent as a separate SMS, so the
        // recipient gets several unjoined messages.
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
        // Above 70 characters the parts go in one multipart send, so the receiving phone can join
        // them into one message.
        if(message.length() > 70) {
            ArrayList<String> parts = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
        } else {
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        }
    }

    public void sendSMS(String phoneNumber, String message){
        SmsManager smsManager = SmsManager.getDefault();
        // Always splits. Each part carries a sent-status broadcast "SMS_SENT"; with request code 0
        // every part shares the same PendingIntent.
        List<String> divideContents = smsManager.divideMessage(message);
        saveLog("sendSMS divideContents size = " + divideContents.size());
        for (String text : divideContents) {
            saveLog("phoneNumber = " + phoneNumber + " , text = " + text);
            smsManager.sendTextMessage(phoneNumber, null, text, PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE), null);
        }
    }

    public void sendSMSBySystem(String phoneNumber, String message){
        // Opens the messaging app with recipient and text filled in; the user still has to send.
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
        // Retries by re-posting itself. leftTimes + 1 attempts run 1 s apart, so 1 gives attempts
        // at 1 s and 2 s, logged as 1 and then 0.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Call Bound API
                boolean result = SysUtil.boundDeviceAPI(DupMainActivity.this, bluetoothDevice);
                //Result
                saveLog("create bond device " + leftTimes +" : " + result);

                if(leftTimes>0){
                    tryBondDevice(bluetoothDevice, leftTimes - 1);
                }
            }
        }, 1000);
    }

    private void showToast(final String message, boolean show) {
        // Always logs. The toast is shown only when show is true, and it is posted to the UI
        // thread so binder callbacks can call this.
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
        // Height and weight are parsed as floats and then truncated, so "175.6" becomes 175. Age
        // is the difference of calendar years only, so a 1990-12-31 birthday counts as a full year
        // older in January. An unparsable birthday leaves age 20. The option is built even when
        // unbound and then dropped.
        int stature = (int) Float.parseFloat(iBraceletplusHelper.getRunningData("Height", "170"));
        int weight = (int) Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60"));
        int unit = Integer.parseInt(iBraceletplusHelper.getRunningData("DistanceUnit", "0"));
        int sex = Integer.parseInt(iBraceletplusHelper.getRunningData("Gender", "1"));
        String birthday = iBraceletplusHelper.getRunningData("Birthday", "1990-01-01");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int age = 20;
        try {
            age = new Date().getYear() - sdf.parse(birthday).getYear();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        UserProfile userProfile = new UserProfile(0, stature, weight, 0, unit, sex, age);
        BleClientOption option = new BleClientOption(userProfile, null, null);
        try {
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
        // value is minutes after 21:00. Hours are (value/60 + 21) % 24 and minutes value % 60,
        // each padded to two digits, with a trailing space. For example 90 gives "22:30 " and 200
        // gives "00:20 ".
        return "" +(((value / 60) + 21) % 24 < 10 ? "0" : "") + ((value / 60 + 21) % 24) + ":" + (value % 60 < 10 ? "0" : "") + value % 60 + " ";
    }

    private void downloadData(){
        // A chained download. downloadKey finishes with action "0", which starts downloadMember.
        // Member data arrives as action "1" for saveMember, and its completion starts
        // downloadFitness. Fitness rows arrive as "100" for saveFitness. Nothing starts without a
        // member id.
        final ServerDataDownload serverDataDownload = new ServerDataDownload(getActivity());
        mid = getMid();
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
                    // The key is looked up by the upper-case id. If that has member 0, the
                    // lower-case key is marked -1 and saved before the member download.
                    Key key = OrmUtil.getKey(mid.toUpperCase());
                    if (key.member == 0) {
                        key = OrmUtil.getKey(mid.toLowerCase());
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
            // All rows are inserted in one transaction. An exception ends it without
            // setTransactionSuccessful, so SQLite rolls back the whole batch.
            JSONArray arr = result.getJSONArray("datalist");

            //Only one execution for batch process
            iBraceletplusHelper.getWritableDatabase().beginTransaction();
            for(int i = 0; i < arr.length(); i ++) {
                JSONObject data = arr.getJSONObject(i);
                // Rows with no vid, or with the fitness vid, are imported. They are marked as
                // already synced, and their mode is mapped from the server scheme to the app's.
                if(!data.has("vid") || data.getString("vid").equals("000001001003")) { //Only support Fitness

                    SportHistoryItem item = new SportHistoryItem();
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
            if (iBraceletplusHelper.getWritableDatabase().inTransaction()) {
                iBraceletplusHelper.getWritableDatabase().endTransaction();
            }
            saveLog("saveFitness failed"+ex.getMessage());
        }
    }


    private void saveServiceSyncState(boolean state){
        // Stored as "1" or "0" in the running data so other screens can read the sync state.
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
        // Nothing is sent without a member id or without unsynced local rows.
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
                // The MAC is sent without colons, and datetime is local time without a zone. The
                // zone is sent separately through the "Z" pattern, for example "+0800".
                obj.put("mac_id", item.getMacid().replace(":",""));
                obj.put("timezone", item.getTimezone());
                obj.put("datetime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date(timestamp*1000)));
                obj.put("mode", ConvertUtil.getModeServer(item.getType()));
                obj.put("step", item.getStep());
                obj.put("distance", item.getDistance());
                obj.put("calorie", item.getCalorie());
                datalist.put(obj);
            }
            uploadParam.put("datalist", datalist);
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
                // Only the ids the server accepted are marked synced, all in one transaction;
                // rejected rows stay local for a later upload.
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
        // The service is copied to a local so a disconnect between check and call cannot null it.
        // The request is skipped when the OTA screen is on top, and the answer comes back through
        // onGetOtaInfo.
        IRemoteService service = mService;
        if (service == null) return;

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
            // versionCode is cut from index 8, so a 13-character value yields its last 5
            // characters. A JSON error leaves force at 0, and nothing happens. force 1 opens the
            // auto-update dialog; force 2 turns on the red-point indicator and broadcasts it.
            jsonObject = new JSONObject(response);
            String versionCode = jsonObject.getString("versionCode");
            version = versionCode.substring(8);
            //Force: 1: auto update, 2: manual update
            force = jsonObject.getInt("force");
            saveLog("showOta version:  " + version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
            final boolean hideSettingMore = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_SETTINGMORE", "false"));
            // The state just written is read back, so the icon choice follows what the
            // running-data table holds.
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
        // Intent.ACTION_MUSIC_PLAYER is gone from the SDK; MediaStore keeps the same action.
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
        // Resolves the default music player activity; with none, it falls back to "android".
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent,0);

        if(resolveInfo != null && resolveInfo.activityInfo != null)
            return resolveInfo.activityInfo.packageName;
        else
            return "android";
    }

    private void actionMediaButton(final int keyCode)
    {
        Intent localIntent1 = new Intent("android.intent.action.MEDIA_BUTTON", null);
        // Down and up are sent as ordered broadcasts 500 ms apart. Both events carry the same
        // eventtime from initData, and the sleep blocks the calling thread.
        localIntent1.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, keyCode, 0));
        sendOrderedBroadcast(localIntent1, null);
        saveLog("actionMediaButton: "+"down");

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
        // AudioManager routes the key to the active media session. This is the path opMusic uses
        // for every action.
        amanger.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,keyCode));
        saveLog("actionMediaButton3: "+"down");

        try {Thread.sleep(actionButtonTimeout);} catch (InterruptedException e) {e.printStackTrace();}

        amanger.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,keyCode));
        saveLog("actionMediaButton3: "+"up");
    }
    private void actionMediaButtonSpecial(final String target, final int keyCode)
    {
        Intent localIntent1 = new Intent("android.intent.action.MEDIA_BUTTON", null);
        // Same as actionMediaButton, but limited to the target package.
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
        // The receiver must hold the named permission; the key up follows 100 ms later on a Timer
        // thread.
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
        boolean musicIsActive = ((AudioManager) getSystemService(Context.AUDIO_SERVICE )).isMusicActive();
        if(conctrller != null){
            saveLog("playOrPause->pkgName:" + conctrller.getPackageName());
            // If the app's session rejects either key event, transport controls are used instead:
            // pause when music is playing, otherwise play.
            boolean isSuccDown = conctrller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)); //播放或暂停
            boolean isSuccUp = conctrller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)); //播放或暂停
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
        // Only keyCode is used; the four lists are not read, so every opMusic action goes through
        // actionMediaButton3.
        actionMediaButton3(keyCode);
        saveLog("try standard method.");
    }

    private boolean isUseAudioManagerKey(String packageName){
        // Three package names get raw AudioManager key events in playOrPause, nextMusic and
        // lastMusic; all others go through their media session.
        switch (packageName){
            case "com.ximalaya.ting.kid":
            case "com.tencent.qqmusic":
            case "com.musicplayer.playermusic":
                return true;
            default:
                return false;
        }
    }

    private void initMedia() {
        // The NLService component is what grants access to other apps' sessions in
        // findMediaControl and loadMusicRunningList.
        this.mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        this.mNotifyReceiveService = new ComponentName(this, NLService.class);
        this.listMusicAppSupported.add(this.kugouPackageName);
        this.listMusicAppSupported.add(this.neteaseMusicPackageName);
        this.listMusicAppSupported.add(this.yuntinMusicPackageName);
        this.listMusicAppSupported.add(this.huaweiMusicPackageName);
        this.listMusicAppSupported.add(this.qqMusicPackageName);
        this.listMusicAppSupported.add(this.qqMusicPadPackageName);
        this.listMusicAppSupported.add(this.xiamiMusicPackageName);
        this.listMusicAppSupported.add(this.qingtingMusicPackageName);
        this.listMusicAppSupported.add(this.lizhiMusicPackageName);
        this.listMusicAppSupported.add(this.ximalayaMusicPackageName);
        this.listMusicAppSupported.add(this.kuwoMusicPackageName);
        this.listMusicAppSupported.add(this.kuwohdMusicPackageName);
        this.listMusicAppSupported.add(this.doubanMusicPackageName);
        this.listMusicAppSupported.add(this.jiubangMusicPackageName);
        this.listMusicAppSupported.add(this.piMusicPackageName);
        this.listMusicAppSupported.add(this.spotifyMusicPackageName);
        this.listMusicAppSupported.add(this.mixerBoxLiteMusicPackageName);
        this.listMusicAppSupported.add(this.mixerBoxProMusicPackageName);
        this.listMusicAppSupported.add(this.youtubeMusicPackageName);
        this.listMusicAppSupported.add(this.miguMusicPackageName);
        this.listMusicAppSupported.add(this.tencentRadioMusicPackageName);
        this.listMusicAppSupported.add(this.audifyMusicPackageName);
        this.listMusicAppSupported.add(this.audiomackMusicPackageName);
        this.listMusicAppSupported.add(this.unknownMusicPackageName);
        this.listMusicAppSupported.add(this.musicPlayerPackageName);
        this.listMusicAppSupported.add(this.ximalayaKidMusicPackageName);
        this.listMusicAppSupported.add(this.googleMusicPackageName);
        this.listMusicAppSupported.add(this.miuiMusicPackageName);
        this.listMusicAppSupported.add(this.miuiVideoPackageName);
        this.listMusicAppSupported.add(this.melonPlayerPackageName);
        this.listMusicAppSupported.add(this.ktMusicPackageName);
        this.listMusicAppSupported.add(this.bugsPlayerPackageName);
        this.listMusicAppSupported.add(this.samsungChnPlayerPackageName);
        this.listMusicAppSupported.add(this.samsungChnPlayerPackageName2);
        this.listMusicAppSupported.add(this.samsungChnPlayerPackageName3);
        this.listMusicAppSupported.add(this.sonyericssonMusicPackageName);
        this.listMusicAppSupported.add(this.youtubeMusicPackageName2);
        this.listMusicAppSupported.add(this.hongmiMusicPackageName);
        this.listMusicAppSupported.add(this.honorMusicPackageName);
        this.listMusicAppSupported.add(this.honorMusicPackageName2);
        this.listMusicAppSupported.add(this.shaibanPlayerPackageName4);
        this.listMusicAppSupported.add(this.yandexMusicPackageName);
        this.listMusicAppSupported.add(this.tidalMusicPackageName);
        this.listMusicAppSupported.add(this.gaanaMusicPackageName);
        this.listMusicAppSupported.add(this.oppoMusicPackageName);
        this.listMusicAppSupported.add(this.amazonMusicPackageName);
        // The auto-play list is a subset of the supported list, the four packages whose players
        // may stop after a skip.
        this.listMusicAppNeedAutoPlay.add(this.samsungChnPlayerPackageName);
        this.listMusicAppNeedAutoPlay.add(this.samsungChnPlayerPackageName2);
        this.listMusicAppNeedAutoPlay.add(this.samsungChnPlayerPackageName3);
        this.listMusicAppNeedAutoPlay.add(this.sonyericssonMusicPackageName);
    }

    // Returns the active media session controller of the given package, or null if none is active.
    public MediaControllerCompat findMediaControl(String pkgName) {
        try {
            // Without an enabled notification listener this throws SecurityException, which is
            // logged, and the method returns null.
            List<MediaController> mediaControllerList = this.mediaSessionManager.getActiveSessions(this.mNotifyReceiveService);
            for (MediaController mediaController : mediaControllerList) {
                MediaControllerCompat mediaControllerCompat = new MediaControllerCompat(this, MediaSessionCompat.Token.fromToken(mediaController.getSessionToken()));
                if (pkgName.equals(mediaControllerCompat.getPackageName())) {
                    return mediaControllerCompat;
                }
            }
        } catch (Exception e) {
            saveLog("findMediaControl failed" + e.getMessage());
        }
        return null;
    }

    private void playOrPause(String currPkgName) {
        if (isUseAudioManagerKey(currPkgName)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 85 is KEYCODE_MEDIA_PLAY_PAUSE; in these constructors 0 is ACTION_DOWN and 1 is
            // ACTION_UP.
            audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 85));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 85));
        } else {
            MediaControllerCompat mediaController = findMediaControl(currPkgName);
            boolean isPlay = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
            if (mediaController != null) {
                saveLog("playOrPause->pkgName:" + mediaController.getPackageName());
                boolean bDispatch_down = mediaController.dispatchMediaButtonEvent(new KeyEvent(85, 0));
                boolean bDispatch_up = mediaController.dispatchMediaButtonEvent(new KeyEvent(85, 1));
                // If the session rejects the keys, transport controls decide between pause and
                // play based on whether music is active.
                if (!bDispatch_down || !bDispatch_up) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        if (isPlay) {
                            transportControls.pause();
                        } else {
                            transportControls.play();
                        }
                    }
                }
            }
        }
    }

    private void nextMusic(String currPkgName) {
        if (isUseAudioManagerKey(currPkgName)) {
            saveLog("使用audioManger key方式");
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 87));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 87));
        } else {
            MediaControllerCompat mediaController = findMediaControl(currPkgName);
            boolean isPlay = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
            if (mediaController != null) {
                saveLog("nextMusic->pkgName:" + mediaController.getPackageName());
                // 87 is KEYCODE_MEDIA_NEXT. If dispatch fails, skipToNext is called, and for
                // auto-play players play too when nothing was playing.
                boolean bDispatch_down = mediaController.dispatchMediaButtonEvent(new KeyEvent(87, 0));
                boolean bDispatch_up = mediaController.dispatchMediaButtonEvent(new KeyEvent(87, 1));
                if (!bDispatch_down || !bDispatch_up) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        transportControls.skipToNext();
                    }
                    if (this.listMusicAppNeedAutoPlay.contains(currPkgName) && !isPlay) {
                        transportControls.play();
                    }
                }
            }
        }
    }

    private void lastMusic(String currPkgName) {
        if (isUseAudioManagerKey(currPkgName)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.dispatchMediaKeyEvent(new KeyEvent(0, 88));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(1, 88));
        } else {
            MediaControllerCompat mediaController = findMediaControl(currPkgName);
            boolean isPlay = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
            if (mediaController != null) {
                saveLog("lastMusic->pkgName:" + mediaController.getPackageName());
                // 88 is KEYCODE_MEDIA_PREVIOUS, with the same fallback as nextMusic using
                // skipToPrevious.
                boolean bDispatch_down = mediaController.dispatchMediaButtonEvent(new KeyEvent(88, 0));
                boolean bDispatch_up = mediaController.dispatchMediaButtonEvent(new KeyEvent(88, 1));
                if (!bDispatch_down || !bDispatch_up) {
                    MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                    if (transportControls != null) {
                        transportControls.skipToPrevious();
                    }
                    if (this.listMusicAppNeedAutoPlay.contains(currPkgName) && !isPlay) {
                        transportControls.play();
                    }
                }
            }
        }
    }

    public void opMusic(String action) {
        List<String> listMusicAppDownUp_Down = new ArrayList<>();
        listMusicAppDownUp_Down.add(this.kugouPackageName);
        listMusicAppDownUp_Down.add(this.neteaseMusicPackageName);
        listMusicAppDownUp_Down.add(this.yuntinMusicPackageName);
        listMusicAppDownUp_Down.add(this.huaweiMusicPackageName);
        listMusicAppDownUp_Down.add(this.miuiVideoPackageName);
        listMusicAppDownUp_Down.add(this.melonPlayerPackageName);
        listMusicAppDownUp_Down.add(this.ktMusicPackageName);
        listMusicAppDownUp_Down.add(this.bugsPlayerPackageName);
        List<String> listMusicAppMediaKey = new ArrayList<>();
        listMusicAppMediaKey.add(this.qqMusicPackageName);
        listMusicAppMediaKey.add(this.qqMusicPadPackageName);
        listMusicAppMediaKey.add(this.xiamiMusicPackageName);
        listMusicAppMediaKey.add(this.qingtingMusicPackageName);
        listMusicAppMediaKey.add(this.lizhiMusicPackageName);
        listMusicAppMediaKey.add(this.ximalayaMusicPackageName);
        listMusicAppMediaKey.add(this.kuwoMusicPackageName);
        listMusicAppMediaKey.add(this.kuwohdMusicPackageName);
        listMusicAppMediaKey.add(this.doubanMusicPackageName);
        listMusicAppMediaKey.add(this.jiubangMusicPackageName);
        listMusicAppMediaKey.add(this.piMusicPackageName);
        listMusicAppMediaKey.add(this.spotifyMusicPackageName);
        listMusicAppMediaKey.add(this.mixerBoxLiteMusicPackageName);
        listMusicAppMediaKey.add(this.mixerBoxProMusicPackageName);
        listMusicAppMediaKey.add(this.honorMusicPackageName);
        listMusicAppMediaKey.add(this.honorMusicPackageName2);
        listMusicAppMediaKey.add(this.yandexMusicPackageName);
        listMusicAppMediaKey.add(this.amazonMusicPackageName);
        listMusicAppMediaKey.add(this.gaanaMusicPackageName);
        List<String> listMusicAppMediaKey_Special = new ArrayList<>();
        listMusicAppMediaKey_Special.add(this.youtubeMusicPackageName);
        listMusicAppMediaKey_Special.add(this.youtubeMusicPackageName2);
        List<String> listMusicAppAudioManager_Down = new ArrayList<>();
        listMusicAppAudioManager_Down.add(this.miuiMusicPackageName);
        listMusicAppAudioManager_Down.add(this.miguMusicPackageName);
        listMusicAppAudioManager_Down.add(this.tencentRadioMusicPackageName);
        listMusicAppAudioManager_Down.add(this.audifyMusicPackageName);
        listMusicAppAudioManager_Down.add(this.audiomackMusicPackageName);
        listMusicAppAudioManager_Down.add(this.unknownMusicPackageName);
        listMusicAppAudioManager_Down.add(this.musicPlayerPackageName);
        listMusicAppAudioManager_Down.add(this.ximalayaKidMusicPackageName);
        listMusicAppAudioManager_Down.add(this.samsungChnPlayerPackageName);
        listMusicAppAudioManager_Down.add(this.samsungChnPlayerPackageName2);
        listMusicAppAudioManager_Down.add(this.samsungChnPlayerPackageName3);
        listMusicAppAudioManager_Down.add(this.sonyericssonMusicPackageName);
        listMusicAppAudioManager_Down.add(this.shaibanPlayerPackageName4);
        listMusicAppAudioManager_Down.add(this.hongmiMusicPackageName);
        listMusicAppAudioManager_Down.add(this.tidalMusicPackageName);
        listMusicAppAudioManager_Down.add(this.oppoMusicPackageName);
        // togglepause sends 127 (pause) while music is active and 126 (play) otherwise. next sends
        // 87, pre 88 and stop 86. Any other action does nothing.
        if (action.equals("togglepause")) {
            boolean isPlay = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
            if (isPlay) {
                actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 127);
            } else {
                actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 126);
            }
        } else if (action.equals("next")) {
            actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 87);
        } else if (action.equals("pre")) {
            actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 88);
        } else if (action.equals("stop")) {
            actionMediaButtonSpecialAll(listMusicAppDownUp_Down, listMusicAppMediaKey, listMusicAppMediaKey_Special, listMusicAppAudioManager_Down, 86);
        }
    }

    public List<String> getRunningApp() {
        List<String> listRunningApp = new ArrayList<>();
        // Refreshes the listMusic field as a side effect before copying out the package names.
        this.listMusic = loadMusicRunningList();
        for (int i = 0; i < this.listMusic.size(); i++) {
            String pkgName = this.listMusic.get(i).getPkgName();
            saveLog("getRunningApp running:  " + pkgName);
            listRunningApp.add(pkgName);
        }
        return listRunningApp;
    }

    private List<MusicInfo> loadMusicRunningList() {
        List<MusicInfo> listMusic = new ArrayList<>();
        // Returns an empty list when the notification listener is disabled, because session lookup
        // needs it.
        if (isSysNotifyEnabled()) {
            try {
                List<MediaController> mediaControllerList = this.mediaSessionManager.getActiveSessions(this.mNotifyReceiveService);
                if (!mediaControllerList.isEmpty()) {
                    for (MediaController mediaController : mediaControllerList) {
                        MediaControllerCompat mediaControllerCompat = new MediaControllerCompat(this, MediaSessionCompat.Token.fromToken(mediaController.getSessionToken()));
                        MusicInfo musicInfo = new MusicInfo();
                        String pkgName = mediaControllerCompat.getPackageName();
                        musicInfo.setPkgName(pkgName);
                        saveLog("loadMusicRunningList :  " + pkgName);
                        listMusic.add(musicInfo);
                    }
                }
            } catch (Exception e) {
                saveLog("loadMusicRunningList failed" + e.getMessage());
            }
        }
        return listMusic;
    }

    private void connect(BluetoothDevice device) {
        // From API 31 the bond needs BLUETOOTH_CONNECT; without it this returns. Bond results
        // arrive in br as ACTION_BOND_STATE_CHANGED.
        if (Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            saveLog("Manifest.permission.BLUETOOTH_CONNECT not granted.");
            return;
        }
        saveLog("call device create bond function.");
        try {
            device.createBond();
        } catch (Exception e) {
            saveLog("createBond failed" + e.getMessage());
        }
    }

    private boolean connectA2dpAndHeadSet(Class clzA2DP, BluetoothProfile bluetoothA2DP, BluetoothDevice device) {
        // Sets A2DP priority 100 first, then calls the profile's connect(BluetoothDevice) through
        // reflection. Any failure, including a null proxy, returns false.
        setPriority(device, 100);
        try {
            Method connect = clzA2DP.getMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(bluetoothA2DP, device);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean disConnectA2dpAndHeadSet(Class clzA2DP, BluetoothProfile bluetoothA2DP, BluetoothDevice device) {
        // Mirrors connectA2dpAndHeadSet: priority 0, then disconnect through reflection.
        setPriority(device, 0);
        try {
            Method disConnect = clzA2DP.getMethod("disconnect", BluetoothDevice.class);
            disConnect.setAccessible(true);
            disConnect.invoke(bluetoothA2DP, device);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Calls the hidden BluetoothA2dp.setPriority through reflection.
    private void setPriority(BluetoothDevice device, int priority) {
        // Returns quietly until the A2DP proxy has arrived; reflection failures are printed.
        if (this.mBluetoothA2dp == null) {
            return;
        }
        try {
            Method setPriority = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, Integer.TYPE);
            setPriority.setAccessible(true);
            setPriority.invoke(this.mBluetoothA2dp, device, Integer.valueOf(priority));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDiscovery(String deviceMac) {
        this.btBondDeviceMac = deviceMac;
        BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
        // A running discovery is cancelled first so a new one starts. Matches arrive as
        // ACTION_FOUND in br and are bonded when their MAC equals the stored one.
        if (btA.isDiscovering()) {
            btA.cancelDiscovery();
        }
        btA.startDiscovery();
        saveLog("start class bt discovery to find the device mac: " + deviceMac);
    }

    private String checkDialServerInfo(String dialId) {
        try {
            // The dial id fills the one placeholder in the path. The call blocks, so it runs from
            // checkDialServerInfoRunnable's thread, and any failure gives "".
            String remotePath = String.format("http://download.dialserver.example/apps/smartband/keepfit/dialinfo/%1$s/dail.json", dialId);
            HttpPost httpPost = new HttpPost(remotePath);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            return EntityUtils.toString(defaultHttpClient.execute(httpPost).getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void downloadFirmware(String downloadPath, String newfw) {
        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware");
        if (path.length() != 0) {
            // File names that would land outside the target directory, such as "../x.bin", are
            // refused before downloading.
            if (!isInsideDir(path, newfw)) {
                saveLog("downloadFirmware invalid file name: " + newfw);
                return;
            }
            String directory = path + "/" + newfw;
            Date date = new Date();
            // Appending "?t=" plus the current millis makes every request URL different.
            String url = downloadPath + "?t=" + String.valueOf(date.getTime());
            new DownloadFile(this, url, directory, "keepfitACTION_NOTIFY_DEVICE_DIALINFO_CHANGED_TEST").execute(new String[0]);
        }
    }

    private void downloadDialImg(String downloadPath, String dialimg) {
        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/dailimgs");
        if (path.length() != 0) {
            // Same containment check as downloadFirmware, for dial images.
            if (!isInsideDir(path, dialimg)) {
                saveLog("downloadDialImg invalid file name: " + dialimg);
                return;
            }
            String directory = path + "/" + dialimg;
            Date date = new Date();
            String url = downloadPath + "?t=" + String.valueOf(date.getTime());
            new DownloadFile(this, url, directory, "keepfitACTION_NOTIFY_DEVICE_DIALINFO_CHANGED_TEST").execute(new String[0]);
        }
    }

    public static boolean isInsideDir(String baseDir, String name) {
        if (name == null) {
            return false;
        }
        try {
            // Both paths are made canonical, then the target must start with the base plus a
            // separator. So "fw2/x" is refused under base "fw", "../x" resolves out and is
            // refused, and an empty name resolves to the base itself and is refused. A null name
            // or an IOException also gives false.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir + "/" + name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkNotification() {
        // With notifications off, a dialog is shown once per instance; its button opens the app's
        // notification settings, or app details if that fails. With notifications on, other
        // screens are told through a broadcast.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            if (!this.bAlerted) {
                new android.app.AlertDialog.Builder(this).setMessage(R.string.permission_post_notification).setNegativeButton(R.string.action_cancel, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            // From API 26 the package goes in the provider extra; older versions
                            // use app_package and app_uid.
                            if (Build.VERSION.SDK_INT >= 26) {
                                intent.putExtra("android.provider.extra.APP_PACKAGE", DupMainActivity.this.getPackageName());
                                intent.putExtra("android.provider.extra.CHANNEL_ID", DupMainActivity.this.getApplicationInfo().uid);
                            } else {
                                intent.putExtra("app_package", DupMainActivity.this.getPackageName());
                                intent.putExtra("app_uid", DupMainActivity.this.getApplicationInfo().uid);
                            }
                            DupMainActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intent2 = new Intent();
                            intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent2.setData(Uri.fromParts("package", DupMainActivity.this.getPackageName(), null));
                            DupMainActivity.this.startActivity(intent2);
                        }
                    }
                }).show();
                this.bAlerted = true;
                return;
            }
            return;
        }
        sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_ENABLE_PERMISSION"));
    }

    private void updateLocationUI() {
    }

    public static int getSleepOffset() {
        // -10800 seconds is -3 hours, the same shift getSleepLabel applies, since adding 21 hours
        // equals subtracting 3 modulo 24.
        return -10800;
    }

    private String getBluetoothAddress() {
        return null;
    }

}
