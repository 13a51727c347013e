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

/*
 * Main screen activity: Bluetooth profile state, location state, GPS upload and
 * weather handling, and the connection to the remote BLE service.
 */
public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener
{
    private final static String TAG = "DupMainActivity";
    /**
     * Request codes 1, 34, 1001, 2000 and 2001 must stay distinct so returned results can be
     * matched to their request.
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
     * Process-wide singleton taken once when the class loads and shared by every instance.
     */
    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    //Main service
    public static IRemoteService mService = null;

    // Stores parameters for requests to the FusedLocationProviderApi.
    private LocationRequest mLocationRequest;

    // Stores the types of location services the client is interested in using. Used for checking
    // settings to determine if the device has optimal location settings.
    private LocationSettingsRequest mLocationSettingsRequest;
    // Stores the BluetoothAdapter.
    private BluetoothAdapter mBluetoothadapter = null;
    public BleDeviceItem bleDeviceItem;
    // Provides the entry point to the Fused Location Provider API.
    private FusedLocationProviderClient mFusedLocationClient;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;


    public static String[] week = new String[9];

    /**
     * Single-bit masks for one byte: bits[i] == 1 << i, e.g. bits[3] == 8 and bits[7] == 128.
     */
    private static int[] bits =
    {
            1 << 0, 1 << 1, 1 << 2, 1 << 3,
            1 << 4, 1 << 5, 1 << 6, 1 << 7
    };

    public static boolean mResolvingError = false;
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    // google fit syn
    private FitnessOptions fitnessOptions;
    private static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 2000;
    private static final int PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION = 2001;

    private static boolean isExit = false;
    private Intent intentService;
    private Context mContext;
    private String mClassicBtDeviceBtName = "";

    /**
     * Boxed Boolean; it starts false because unboxing a null would throw.
     */
    private Boolean mRequestingLocationUpdates = false;
    private Location mCurrentLocation;
    private LocationCallback mLocationCallback;
    private SettingsClient mSettingsClient;
    private long mLastUpdateTime = 0;
    private int curMusicVolume = 0;
    private int curVoiceCallVolume = 0;
    private int maxMusicVolume = 0;
    private int maxVoiceCallVolume = 0;

    private BluetoothManager mBluetoothManager;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2dp;
    private String btBondDeviceMac = "";
    private boolean bAlerted = false;
    private boolean isHeadsetComplete;
    private boolean isA2dpComplete;

    private MediaSessionManager mediaSessionManager;
    private boolean requestedOncePermission = false;


    Handler gpsUploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            saveLog("gpsUpload result " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int nResult = jsonObject.getInt("error_code");
                // Only error_code 200 updates the weather key and sends weather; any other code is
                // ignored without a log beyond the raw result above.
                if (nResult == 200) {
                    String wheatherKey = jsonObject.getJSONObject("body").getString("weather_key");
                    // The key must be set before sendWeather(). weatherUtil starts null and has to
                    // be assigned before any upload result arrives.
                    weatherUtil.setAPI_KEY(wheatherKey);
                    sendWeather();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    });
    Runnable gpsUploadRunnable = new Runnable() {
        @Override
        public void run() {
            Double lat = Double.valueOf(iBraceletplusHelper.getRunningData("Latitude", "0.0"));
            Double lon = Double.valueOf(iBraceletplusHelper.getRunningData("Longitude", "0.0"));
            // Upload runs only when both coordinates are non-zero, so the "0.0" defaults (nothing
            // stored yet) skip it; a position lying exactly on the equator or the prime meridian
            // is skipped too.
            if((lat != 0) && (lon != 0)) {
                String latitude = String.valueOf(lat);
                String longitude = String.valueOf(lon);
                // The result is handed over through gpsUploadHandler, so it is parsed on the
                // thread that built the activity rather than on the thread running this Runnable.
                String uploadgps = gpsUpload(longitude, latitude);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("result", uploadgps);
                msg.setData(data);
                gpsUploadHandler.sendMessage(msg);
            }
        }
    };

    private WeatherUtil weatherUtil = null;

    private long lastSendTimestamp = 0;
    private Handler mOtaHandler;

    private VolumeChangeObserver mVolumeChangeObserver;


    // TAB BAR
    private Class fragmentArray[] = { FragmentMain.class, FragmentSport.class, FragmentSetting.class,FragmentPerson.class };
    private FragmentTabHost mTabHost = null;
    private Handler mBatteryHandler;


    private ImageView ivSetting = null;
    @BindView(R.id.flMain)
    FrameLayout flMain;
    @BindView(R.id.llMain)
    LinearLayout llMain;
    private ComponentName mNotifyReceiveService;
    public boolean bSync = false;
    public long timeSyncStart = 0;
    public long timeSyncEnd = 0;

    private Handler handlerSync = null;
    private Handler handlerTimeout = null;
    private Runnable runnableSync = new Runnable()
    {
        @Override
        public void run()
        {
            // Ends the sync state and persists it, so this acts as the reset whenever it is
            // posted.
            bSync = false;
            saveServiceSyncState(bSync);
        }
    };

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

        // Only the proxy is cleared here; isA2dpComplete and isHeadsetComplete stay true after a
        // disconnect, so check the proxy for null before use.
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
        public void onServiceConnected(ComponentName className, IBinder service) {
            showToast("onServiceConnected",false);
            mService = IRemoteService.Stub.asInterface(service);
            try {
                // asInterface can return null for a null binder; the early return also skips
                // callback registration and reconnection.
                if(mService == null) return;
                mService.openSDKLog(false,"/JYouPro/log/","bluetooth.log");
                mService.registerCallback(mServiceCallback);
                // This local shadows the bleDeviceItem field, which is left unchanged here.
                BleDeviceItem bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();
                int devicestate = 0;
                // Stored state is 2 when the service reports a connected device and 0 otherwise;
                // it is written before any reconnect attempt.
                if(mService.isConnectBt()) devicestate = 2;
                iBraceletplusHelper.addRunningData("cur_ble_state", String.valueOf(devicestate));
                // Auto-reconnect only when a device address was saved and nothing is connected
                // yet, so an existing link is never reopened.
                if ((!bleDeviceItem.getBleDeviceAddress().isEmpty()) && (devicestate == 0)) {
                    mService.connectBt(bleDeviceItem.getBleDeviceName(), bleDeviceItem.getBleDeviceAddress());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            showToast("onServiceDisconnected",false);
            // Clears the shared static reference so other code sees there is no service, and
            // resets the send timestamp to 0.
            mService = null;
            lastSendTimestamp = 0;
        }
    };

    private Handler handlerAlarm = null;
    private Runnable runnableResetAlarm = new Runnable()
    {
        @Override
        public void run()
        {
            // Broadcast that asks the receiver to restore the music volume.
            Intent intent = new Intent("keepfitACTION_RESET_MUSIC_VOLUME");
            sendBroadcastWithPackage(intent);
        }
    };

    /**
     * 24-hour pattern in the default locale. SimpleDateFormat is not thread-safe, so use it from
     * one thread only.
     */
    private SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private boolean bNotifyBatteryFull = false;
    private boolean bNotifyBatteryLow = false;

}
