package com.lanratra.ibraceletplus.aigoband.main;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTabHost;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.guide.GuideActivity;
import com.lanratra.ibraceletplus.aigoband.service.NLService;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.WeatherUtil;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.DeviceProfile;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 手机端的Activity主界面
 */
public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {

    /**
     * Static so the static helpers below can reach it. Null until the SDK service is connected,
     * and every caller checks for that.
     */
    public static IRemoteService mService;
    private Context mContext;

    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    public BleDeviceItem bleDeviceItem;

    @BindView(R.id.flMain)
    FrameLayout flMain;
    private WeatherUtil weatherUtil = null;
    private long lastSendTimestamp = 0; //上次sendWeather的时间
    private Class fragmentArray[] = {FragmentMain.class, FragmentSport.class, FragmentSetting.class, FragmentPerson.class};
    private FragmentTabHost mTabHost = null;
    private ImageView ivSetting = null;
    private Handler handlerSync = null;
    private Handler handlerTimeout = null;
    /**
     * 超时任务
     **/
    private Runnable runnableSync = new Runnable() {
        @Override
        public void run() {
            bSync = false;
            saveServiceSyncState(bSync);
        }
    };
    private Intent intentService;
    private BluetoothAdapter mBluetoothadapter;
    private BluetoothManager mBluetoothManager;
    private boolean isA2dpComplete;
    private boolean isHeadsetComplete;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;

    /**
     * Tracks the status of the location updates request.
     */
    private Boolean mRequestingLocationUpdates = false;


    /**
     * Requests location permissions.
     */
    private void requestPermissions() {
        // True only after an earlier denial without "Don't ask again"; in that case a snackbar is
        // shown before asking again.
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

        // 34 is the request code used by both requests in requestPermissions; the two must stay
        // equal.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                saveLog("User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (!mRequestingLocationUpdates) {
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
                                // Opens this app's own details page. FLAG_ACTIVITY_NEW_TASK lets
                                // the settings screen run in its own task.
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
        // Does nothing unless updates were started.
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
                        // The flag is cleared only when removal completes. Because the listener is
                        // bound to this activity, it is not called once the activity has stopped.
                        mRequestingLocationUpdates = false;
                    }
                });
    }


    /**
     * Updates all UI fields.
     */
    private void updateUI() {
        updateLocationUI();
    }

    private void sendWeather() {
        //获取GPS，并判断是否需要更新
        final Double latitude = Double.valueOf(iBraceletplusHelper.getRunningData("Latitude", "1000.0"));
        final Double longitude = Double.valueOf(iBraceletplusHelper.getRunningData("Longitude", "1000.0"));
        if (weatherUtil == null) //天气获取
        {
            return;
        }
        // The listener is set before any fetch starts. On success it stores the list together with
        // the coordinates and time it was fetched for, which the next call compares against, then
        // pushes the list to the band.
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
        boolean bNeedRefreshWeather = true;
        ArrayList<Weather> lWeatherList = new ArrayList<Weather>();
        SharedPreferences pref = getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        // Cached weather is kept as a JSON list in the WeatherInfo preferences.
        String lWeatherListJson = pref.getString("lWeatherJson", null);
        Long lastTimestampedSaved = Long.valueOf(pref.getString("timestamp", "0"));
        Double latitudeSaved = Double.valueOf(pref.getString("latitude", "0.0"));
        Double longitudeSaved = Double.valueOf(pref.getString("longitude", "0.0"));
        Date curDate = new Date();

        try {
            if (!(latitude == 0.0 || longitude == 0.0) && (mService != null)) {
                if (mService.isConnectBt()) {
                    saveLog(latitude + " " + longitude + " " + mService.isConnectBt());
                }
            }

            // With no cached JSON, bNeedRefreshWeather stays true, so the first call always
            // fetches.
            if (lWeatherListJson != null) {
                Gson gson = new Gson();
                lWeatherList = gson.fromJson(lWeatherListJson, new TypeToken<List<Weather>>() {
                }.getType());
                for (int i = 0; i < lWeatherList.size(); i += 1) {
                    saveLog("Weather " + i + " cur temp: " + lWeatherList.get(i).getCurT());
                }
                float[] results = new float[3];
                // Distance is written to results[0] in metres. The saved coordinates default to
                // 0.0 when no fetch has ever been stored.
                Location.distanceBetween(latitude, longitude, latitudeSaved, longitudeSaved, results);
                saveLog("sendWeather distance: " + results[0]);
                saveLog("sendWeather data count: " + lWeatherList.size());
                saveLog("sendWeather time after last : " + (curDate.getTime() - lastTimestampedSaved) / 60000);
                // Refresh when the device moved more than 2000 m since the last fetch, the cache
                // is empty, or it is older than 30 * 60 * 1000 = 1,800,000 ms (30 minutes);
                // otherwise the cached list is sent as is. Example: cached 45 minutes ago gives
                // 2,700,000 ms, so a refresh is forced.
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
        if (null == mService) {//SDK没有完成初始化，
            return;
        }
        Date curDate = new Date();
        // This 30-minute check only logs; it does not stop the send below. The OTA check is what
        // can skip it.
        if ((curDate.getTime() - lastSendTimestamp) < 30 * 60 * 1000) {
            saveLog("sendWeather2Device time after last : " + (curDate.getTime() - lastSendTimestamp) / 60000);
        }
        // Weather is not sent while the band is in OTA mode.
        boolean isOtaMode = Boolean.parseBoolean(sharedPreferences.getString("OTA_MODE", "false"));
        if (isOtaMode) {
            saveLog("sendWeather2Device cancel by ota mode : " + isOtaMode);
            return;
        }

        // Only the weather slot of the option is filled; the other three are null.
        BleClientOption bleClientOption = new BleClientOption(null, null, null, weatherList);
        try {
            mService.setOption(bleClientOption);
            mService.sendWeather();
            // Updated only after both remote calls succeed, so a failed send leaves the previous
            // time in place. Starting at 0 means the first send is always logged as long ago.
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
        String[] textviewArray = new String[]{getString(R.string.dup_main_home), getString(R.string.dup_main_sport), getString(R.string.action_ble_devices), getString(R.string.dup_main_person)};

        LayoutInflater inflater = LayoutInflater.from(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);    //实例化fragmentTabHost对象
        mTabHost.setup(this, getSupportFragmentManager(), R.id.flMain);
        mTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < fragmentArray.length; ++i) {
            View tabhost = inflater.inflate(R.layout.item_tabhost, null);

            ImageView imageView = (ImageView) tabhost.findViewById(R.id.ivIcon);
            imageView.setImageResource(imageViewArray[i]);

            // Index 2 is the FragmentSetting tab; its icon is kept in ivSetting. The icon and text
            // arrays must match fragmentArray in length and order.
            if (i == 2) {
                ivSetting = imageView;
            }

            TextView textview = (TextView) tabhost.findViewById(R.id.tvTitle);
            textview.setText(textviewArray[i]);
            //使用指示器是tabspec中记录的title和image
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textviewArray[i]).setIndicator(tabhost);    //将tabSpec添加到底部导航栏里
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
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

        // The change listener does not fire for the tab shown at start, so that tab is highlighted
        // here by hand.
        TextView textView = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tvTitle);
        textView.setTextColor(getResources().getColor(R.color.blue));

        //没有绑定设备
        String userToken = iBraceletplusHelper.getRunningData("Token", "");
        // With no bound device and no stored token, the guide screen is opened. The 1 ms delay
        // lets it start after the current setup finishes.
        if (bleDeviceItem == null && userToken.isEmpty()) {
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
            // With nothing on the fragment back stack, Back sends the task to the background
            // instead of finishing the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {    //回退栈为空时退到后台
                moveTaskToBack(false);
                //直接返回
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void postClick() {
        // A second call while a post is pending does not restart the 10 s timer; removeClick must
        // run first.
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
        // Same rule as postClick: 300000 ms = 5 minutes, and repeated calls do not push the
        // deadline back.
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
        // The Bluetooth check runs only when a device with a non-empty address is bound.
        if (bleDeviceItem != null && !bleDeviceItem.getBleDeviceAddress().isEmpty()) {
            CheckUtil.checkBluetooth(getActivity(), getString(R.string.state_ble_stack_error));
        }

        intentService = new Intent(DupMainActivity.this, SampleBleService.class);

        // BIND_AUTO_CREATE starts SampleBleService if it is not running. The connection result
        // arrives in mServiceConnection.
        bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE);

        //重新启用通知监听服务
        toggleNotificationListenerService();
    }

    /**
     * 切换通知栏列表服务,toggle的意思是触发，切换
     */
    private void toggleNotificationListenerService() {
        // Disabling and then re-enabling the listener component makes the system rebind NLService.
        // DONT_KILL_APP keeps this process alive across both changes.
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    private void initBtBond() {
        //---------BT bond 关系-----------
        mContext = DupMainActivity.this.getActivity().getApplicationContext();
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothadapter = mBluetoothManager.getAdapter();
        // Both flags are reset before the two profile proxies are requested. Each proxy reports
        // through mProfileServiceListener.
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
                // Defaults to 4000 steps when nothing is stored. A stored value that is not an
                // integer throws NumberFormatException, which is not caught here.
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

        saveLog("initParam...");

        if (mService == null) {
            saveLog("initParam mService is Null. ");
            return;
        }

        // Runs before any alarm query, since every queryAlarmInfos call below is keyed by macid.
        getMacid();

        try {
            // The app id is sent first, before any other setting in this method.
            String appId = SysUtil.getPhoneUniqueId(sharedPreferences);
            saveLog("set appId first : " + appId);
            mService.setAppId(appId);

            //判断要用什么样的时间格式
            int hourFormat = Integer.parseInt(iBraceletplusHelper.getRunningData("P_ENABLE_TIME_24", "0"));
            boolean isSyncSystemTime = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TIME", "false"));
            // Without system time sync the band is always given format 0, whatever
            // P_ENABLE_TIME_24 holds.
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
                // First connection for this macid: five disabled alarms with ids 0 to 4 are stored
                // at 9:00 and also added to the list that is sent to the band below.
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
            if (alarmInfoItemIdle.size() > 0 && alarmInfoItemIdle.get(0).getEnable() != 0) {
                AlarmInfoItem item = alarmInfoItemIdle.get(0);
                // Snooze is stored in minutes and sent in seconds, e.g. 30 minutes becomes 1800.
                mService.setIdleTime(item.getSnooze() * 60, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute());
            } else {
                AlarmInfoItem item = new AlarmInfoItem();
                // A disabled or missing idle entry sends an interval of 0, with times from a fresh
                // AlarmInfoItem.
                mService.setIdleTime(item.getSnooze() * 0, item.getStarthour(), item.getStartminute(), item.getEndhour(), item.getEndminute());
            }

            alarmInfoItemIdle = iBraceletplusHelper.queryAlarmInfos(3, macid);
            if (alarmInfoItemIdle.size() > 0 && alarmInfoItemIdle.get(0).getEnable() != 0) {
                AlarmInfoItem item = alarmInfoItemIdle.get(0);
                // The last two arguments (1, 1) select reminder type 3; the block below uses (2,
                // 2) for type 2. A disabled entry sends an interval of 0.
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
            // Only an enable value of exactly 1 turns quiet mode on.
            deviceProfile.setEnableQuite(donotDisturbItem.getEnable() == 1);
            deviceProfile.setQuiteStartHour(donotDisturbItem.getStarthour());
            deviceProfile.setQuiteStartMin(donotDisturbItem.getStartminute());

            deviceProfile.setQuiteEndHour(donotDisturbItem.getEndhour());
            deviceProfile.setQuiteEndMin(donotDisturbItem.getEndminute());

            // In the quiet-mode entry, snooze is used as the vibrate flag and snooze_repeat as the
            // light flag, each on only when equal to 1.
            deviceProfile.setEnableVibrate(donotDisturbItem.getSnooze() == 1);
            deviceProfile.setEnableLight(donotDisturbItem.getSnooze_repeat() == 1);

            boolean isEnableCall = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("Enable_New_Call", "false"));
            deviceProfile.setEnableCalling(isEnableCall);

            boolean isAlwaysShortVideo = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ALWAYS", "false"));
            deviceProfile.setEnableShortVideo(isAlwaysShortVideo);

            Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ENABLE", String.valueOf(false)));
            // When short video is not set to always, the stored enable flag is reset to false.
            if (!isAlwaysShortVideo) {
                iBraceletplusHelper.addRunningData("P_SHORTVIDEO_ENABLE", String.valueOf(isAlwaysShortVideo));
            }

            ArrayList<AlarmInfoItem> hrAutoTimeList = iBraceletplusHelper.queryAlarmInfos(258, macid);
            AlarmInfoItem hrAutoTime = new AlarmInfoItem();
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


            // Note the argument order: snooze_repeat is passed before snooze. Defaults when
            // nothing is stored: 00:00 to 23:59, snooze_repeat 60, snooze 2, disabled.
            mService.setAutoHeartMode(hrAutoTime.getEnable() == 1, hrAutoTime.getStarthour(), hrAutoTime.getStartminute(), hrAutoTime.getEndhour(), hrAutoTime.getEndminute(), hrAutoTime.getSnooze_repeat(), hrAutoTime.getSnooze());

            // The option must be set before setAlarm and setDeviceInfo, which send the alarms and
            // profile it carries.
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
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Below API 23 the adapter address is read directly; from 23 on, getBluetoothAddress is
        // used instead.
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
}
