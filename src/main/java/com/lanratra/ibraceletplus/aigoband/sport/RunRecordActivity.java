/*
 * Runs the live workout screen: it starts and binds a location service, then reacts to broadcasts
 * carrying position, running totals, heart rate, steps and a repeating one-minute alarm. Location
 * broadcasts refresh the time, distance, pace and calorie texts, the GPS icon, and a Google map
 * marker plus track polyline, and the track only grows while the bound service reports it is
 * running. The pause, resume and stop controls act through the service reference, which stays null
 * until onServiceConnected runs. When the sport-from-app preference is on, a heart-rate mode
 * derived from the sport mode is sent to the main activity's service. onDestroy undoes the
 * service, binding, receiver and alarm set up in initData.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.service.LocationService;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.SlideUnlockView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 功能：运动中界面
 */

public class RunRecordActivity extends BaseActivity {

    private String TAG = this.getClass().getSimpleName();

    @BindView(R.id.llCountDown) LinearLayout llCountDown;           //倒计时
    @BindView(R.id.tvCountDown) TextView tvCountDown;

    @BindView(R.id.tvTime) TextView tvTime;                         //时间
    @BindView(R.id.tvDistance) TextView tvDistance;                 //距离
    @BindView(R.id.tvPace) TextView tvPace;                         //配速
    @BindView(R.id.tvUnit) TextView tvUnit;                         //公里/英里

    @BindView(R.id.llCalorie) LinearLayout llCalorie;               //卡路里
    @BindView(R.id.tvCalor) TextView tvCalor;

    @BindView(R.id.llHeartrate) LinearLayout llHeartrate;           //心率
    @BindView(R.id.tvHeartrate) TextView tvHeartrate;
    /**
     * Latest heart-rate value taken from a sensor broadcast, kept even when it is too low to
     * count.
     */
    private int heartrate = 0;
    /**
     * Number of readings above 20 folded into heartrateavg; together they form a running integer
     * average.
     */
    private int heartrateCnt = 0;
    private int heartrateavg = 0;

    @BindView(R.id.llStep) LinearLayout llStep;                     //运动步数
    @BindView(R.id.tvStep) TextView tvStep;
    private boolean bShowStep = false;

    @BindView(R.id.bPause) Button bPause;                           //暂停 继续 结束
    @BindView(R.id.bResume) Button bResume;
    @BindView(R.id.bStop) Button bStop;
    @BindView(R.id.suvPause) SlideUnlockView suvPause;

    @BindView(R.id.ivGps) ImageView ivGps;                           //gps信号
    @BindView(R.id.tvLocation) TextView tvLocation;
    @BindView(R.id.tvLocationInit) TextView tvLocationInit;

    /**
     * Stays null until onMapReady decodes the marker bitmap, so markers are only added once the
     * map exists.
     */
    private BitmapDescriptor iconGmap;   //谷歌地图标志

    private android.os.PowerManager.WakeLock mWakeLock = null;

    //广播
    private BroadcastReceiver br = new BroadcastReceiver() {  //广播接收
        // Every branch writes to views directly, and the location branches rely on googleMap and
        // ls as set by the map callback and the service connection.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "keepfitACTION_NOTIFY_LOACTION_CHANGED_TEST":  //定时定位测试
                    saveLog("totalTime : " + intent.getIntExtra("totalTime",-1));
                    float gpsTest = intent.getFloatExtra("gps", -1);
                    double latTest = intent.getDoubleExtra("lat", 0);
                    double lonTest = intent.getDoubleExtra("lon", 0);
                    setGps(gpsTest);
                    String msgTest = String.format("UI receive location %s %s", latTest, lonTest);
                    saveLog(msgTest);
                    // The test branch only logs and moves the camera; it adds no marker or track
                    // point and does not touch the totals.
                    if (googleMap == null) {
                        getLocation(latTest, lonTest);
                    } else {
                        getLocationGoogle2(latTest, lonTest);
                    }
                    break;
                // Time and GPS are shown for every fix, while distance, pace, calories and the map
                // update only for a fix that is not 0,0.
                case "keepfitLOACTION_CHANGED":  //定位数据广播
                    saveLog("totalTime : " + intent.getIntExtra("totalTime",-1));
                    float gps = intent.getFloatExtra("gps", -1);
                    double lat = intent.getDoubleExtra("lat", 0);
                    double lon = intent.getDoubleExtra("lon", 0);
                    int error = intent.getIntExtra("error", 0);
                    String msg = String.format("UI receive location %s %s %s %s", lat, lon, gps, error);
                    saveLog(msg);
                    tvLocation.setText(lat + " " + lon + " " + gps + " " + error);
                    setGps(gps);
                    //时间
                    tvTime.setText(ConvertUtil.formatTime(intent.getIntExtra("totalTime", -1), ":"));
                    //距离
                    if (lat == 0 && lon == 0) {
                        // This return leaves onReceive itself, so a 0,0 fix keeps the previous
                        // distance, pace, calorie and map values on screen.
                        return ;
                    }
                    float totalDistance = intent.getFloatExtra("totalDistance", 0);
                    // Any unit value other than "0" counts as imperial, so the distance is scaled
                    // by KM2MILE before the division below.
                    if(!unit.equals("0")) {		//英制单位
                        totalDistance *= CommonAttributes.KM2MILE;
                    }
                    // The value is divided by 1000 and rounded to two places, e.g. 2534.0 becomes
                    // "2.53" in kilometre mode.
                    tvDistance.setText(new DecimalFormat("0.00").format(totalDistance/1000));
                    //配速
                    tvPace.setText(ConvertUtil.formatTime(intent.getIntExtra("totalPace", -1), "'"));
                    //卡路里
                    float totalCalor = intent.getFloatExtra("totalCalor", 0);
                    // The cast drops the fraction, so 123.9 calories is shown as "123".
                    tvCalor.setText(String.valueOf((int)totalCalor));
                    //加载地图
                    if (googleMap == null) {
                        // Until the map is ready, each fix calls initMap again, which asks for the
                        // map asynchronously once more.
                        getLocation(lat, lon);
                    } else {
                        getLocationGoogle(lat, lon);
                    }
                    break;
                case "keepfitBLESTATECHANGED_BROADCAST": {   //接收ble状态发生变化的广播
                    int state = intent.getIntExtra("state", 0);
                    saveLog("recv ble state changed: " + state);
                    // Only state 2 re-sends the heart-rate mode; other states go straight on to
                    // the sensor handling below.
                    if (state == 2)
                    {
                        startHeartrateMode(true);
                    }
                }
                // 没有 break，继续执行下面的心率数据处理
                case "keepfitSENSORDATA_BROADCAST": {
                    // On fall-through from the BLE case the same "state" extra is read as the
                    // type, so state 2 also reads a "data" value as heart rate.
                    int type = intent.getIntExtra("state", 1);
                    if (type != 0) {
                        heartrate = intent.getIntExtra("data", 0);  //心率
                        // Readings of 20 or less are not averaged or shown. Example: average 100
                        // over 3 readings and a new 110 give sum 410, count 4, average 102 after
                        // integer division.
                        if (heartrate > 20) {
                            int sum = heartrateavg * heartrateCnt + heartrate;
                            heartrateCnt++;
                            heartrateavg = sum / heartrateCnt;
                            tvHeartrate.setText(heartrate + "");
                        }
                    }
                }
                break;
                case "keepfitACTION_NOTIFY_SPORTS_STEPS": {  //运动步数
                    int steps = intent.getIntExtra("steps", 0);
                    // A step count of 0 is ignored, so the text keeps its last non-zero value.
                    if (steps != 0) {
                        tvStep.setText(steps + "");   //当前计步
                    }
                }
                    break;
                case "keepfitACTION_NOTIFY_ALARM_MANAGER": {
                    android.os.PowerManager pm = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
                    boolean isInteractive = pm.isInteractive();
                    // Only while the screen is not interactive, a wake-up partial wake lock with a
                    // 10 second timeout is taken and then released right away.
                    if (!isInteractive) {
                        mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "keepfitACTION_NOTIFY_ALARM_MANAGER");
                        if (mWakeLock != null) mWakeLock.acquire(10000);
                        mWakeLock.release();
                    }
                }
                break;
            }
        }
    };

    private LocationService ls = null;
    /**
     * Binding is asynchronous, so ls is null and the run has not started until onServiceConnected
     * runs.
     */
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            saveLog("onServiceConnected");
            ls = ((LocationService.LocationBinder) iBinder).getService();
            boolean bSportFromApp = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SPORT_FROM_APP", "false"));
            int sportFromApp = bSportFromApp?1:0;
            // The step preference is read again here so the flag sent to the service matches the
            // stored value at connect time.
            bShowStep = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_SPORT_STEP", "false"));
            // The sport mode from the launching intent and two 0/1 flags taken from preferences
            // start the run in the service.
            ls.runStart(mode, sportFromApp, bShowStep?1:0);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            saveLog("onServiceDisconnected");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_record);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the service, unbinds, unregisters the receiver, and cancels the alarm with a
        // PendingIntent built with the same request code, action and flag as the one in initData,
        // so the cancel matches it.
        stopService(intent);
        unbindService(sc);
        unregisterReceiver(br);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(PendingIntent.getBroadcast(this, 0,
                new Intent("keepfitACTION_NOTIFY_ALARM_MANAGER"), PendingIntent.FLAG_IMMUTABLE));
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns true without reaching super, so it cannot leave the screen;
        // other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Sport mode from the launching intent, default 0; it selects heartrate_mode and whether the
     * step row can appear.
     */
    private int mode = 0;
    private int heartrate_mode = 1;
    /**
     * Kept so onDestroy can stop the same service that initData started.
     */
    private Intent intent = null;
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    /**
     * Read once in initData from the stored running data, defaulting to "0" (kilometres).
     */
    private String unit = "";	//"0"=km 其他=mile

    private void initData() {
        mode = getIntent().getIntExtra("mode", 0);
        unit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
        // Read before initView so the step row visibility can depend on it.
        bShowStep = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SHOW_SPORT_STEP", "false"));
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitLOACTION_CHANGED");
        filter.addAction("keepfitACTION_NOTIFY_LOACTION_CHANGED_TEST");
        filter.addAction("keepfitBLESTATECHANGED_BROADCAST");
        filter.addAction("keepfitSENSORDATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_SPORTS_STEPS");
        filter.addAction("keepfitACTION_NOTIFY_ALARM_MANAGER");
        // Not exported: broadcasts sent by other apps are not delivered to br (RECEIVER_NOT_EXPORTED
        // from API 33, the app's own permission before).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(br, filter, CommonAttributes.RECEIVER_PERMISSION, null);
        }

        //释放按钮
        va.setDuration(duration);
        // va is already built here because field initializers run before onCreate. Each frame sets
        // bStop's width linearly: with start 100, end 300 and fraction 0.5 the width is 200.
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float f = Float.parseFloat(va.getAnimatedValue().toString());
                float w = widthStart + (widthEnd-widthStart)*f;
                ViewGroup.LayoutParams lp = bStop.getLayoutParams();
                lp.width = (int) w;
                bStop.setLayoutParams(lp);
            }
        });
        //启动定位服务
        intent = new Intent(this, LocationService.class);
        // Started as well as bound, so the service is not tied only to the binding; onDestroy
        // stops it explicitly.
        startService(intent);
        bindService(intent, sc, BIND_AUTO_CREATE);
        //运动类型对应的心率模式
        heartrate_mode = 1;
        // Maps sport modes to band heart-rate modes: 0 gives 2, 1 gives 1, 2 gives 3, 8 gives 4,
        // 10 gives 5, and any other mode gives 1.
        switch(mode)
        {
            case 0:
                heartrate_mode = 2;
                break;
            case 1:
                heartrate_mode = 1;
                break;
            case 2:
                heartrate_mode = 3;
                break;
            case 8:
                heartrate_mode = 4;
                break;
            case 10:
                heartrate_mode = 5;
                break;
            default:
                heartrate_mode = 1;
                break;
        }
        // Sends the mode right away; if the service is not there yet, the BLE state-2 broadcast
        // sends it again later.
        startHeartrateMode(true);
        // The first trigger time of 60000 ms after the epoch has already passed, so the alarm is
        // delivered soon and then about every minute, inexactly, waking the device.
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        //设置一个PendingIntent 对象, 发送广播
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("keepfitACTION_NOTIFY_ALARM_MANAGER"), PendingIntent.FLAG_IMMUTABLE);
        //每60秒(60*1000毫秒)重复执行一次
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, 60000,
                60000, pendingIntent); //启动循环闹钟
    }

    private void startHeartrateMode(boolean enable)
    {
        // Does nothing unless the preference string parses as true, so band heart-rate control is
        // only used in the sport-from-app setup.
        if (Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SPORT_FROM_APP", "false")))
        {
            try {
                // A null service means no connection to the band, so the call is skipped without
                // error.
                if (DupMainActivity.mService == null)
                {
                    return;
                }
                saveLog("call startHeartrateMode: "+heartrate_mode);
                // The enable flag, a fixed 0 and the mapped mode go to the band. Any exception is
                // printed and swallowed, so a failure never stops the run screen.
                DupMainActivity.mService.setHeartRateMode(enable, 0, heartrate_mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick({R.id.bStop})//结束
    void OnClickbStop() {
        // The result is set before finish so the caller gets RESULT_OK; finishing then runs
        // onDestroy, which stops the service.
        setResult(RESULT_OK);
        ls.runStop(true);
        startHeartrateMode(false);
        finish();
    }

    @OnClick({R.id.bResume})//继续
    void OnClickbResume() {
        // Lets the service grow the track again, hides resume and stop, and shows a reset slider
        // so another pause needs a new slide.
        ls.setRun(true);
        bResume.setVisibility(View.GONE);
        bStop.setVisibility(View.GONE);
        suvPause.reset();
        suvPause.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.bPause})//暂停
    void OnClickbPause() {
        // Pauses the service but only hides this button; the resume and stop buttons are shown by
        // the slider path.
        ls.setRun(false);
        bPause.setVisibility(View.GONE);
    }

    @OnClick({R.id.ivLocate})//定位跟随开关
    void OnClickivLocate(View v) {
        // bLocate starts true, so the camera follows each fix at zoom 17 until this is toggled
        // off.
        if (bLocate) {
            ((ImageView)v).setImageResource(R.mipmap.map_locate_off);
        } else {
            ((ImageView)v).setImageResource(R.mipmap.map_locate_on);
        }
        bLocate = !bLocate;
    }

    /**
     * Runs from 0 to 1; its values are read as the fraction between widthStart and widthEnd.
     */
    private ValueAnimator va = ValueAnimator.ofFloat(0, 1);
    private int widthStart = 0, widthEnd = 0, duration = 2000;
    private boolean bLocate = true;
    private Marker markerGoogle = null; //谷歌maker
    private Polyline polylineGoogle = null; //谷歌polyline
    /**
     * Every point recorded while running, redrawn in full as one polyline on each fix.
     */
    private ArrayList<LatLng> alMarkerGoogle = new ArrayList<LatLng>();    //谷歌经纬度
    /**
     * Set only in onMapReady; null means every location broadcast goes through initMap instead of
     * drawing.
     */
    private GoogleMap googleMap = null; //谷歌地图

    private void initView() {
        // With the app-sourced sport setting, calories are hidden and heart rate shown, plus steps
        // only for modes 0, 1 and 8 when step display is on; otherwise only calories show.
        if (Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_SPORT_FROM_APP", "false")))
        {
            llCalorie.setVisibility(View.GONE);
            llHeartrate.setVisibility(View.VISIBLE);
            if (bShowStep)
            {
                if (mode == 1
                        || mode == 0
                        || mode == 8)
                {
                    llStep.setVisibility(View.VISIBLE);
                }
            }
        } else {
            llCalorie.setVisibility(View.VISIBLE);
            llHeartrate.setVisibility(View.GONE);
            llStep.setVisibility(View.GONE);
        }
        //获取经纬度
        Double lat = Double.valueOf(iBraceletplusHelper.getRunningData("Latitude", "0"));
        Double lon = Double.valueOf(iBraceletplusHelper.getRunningData("Longitude", "0"));
        String nationName = SysUtil.getNationName(getActivity());
        // A stored position of exactly 0,0 is treated as unknown, so the map starts on the
        // coordinates for the device's nation instead.
        if (lat == 0 && lon == 0) {
            lat = ConvertUtil.getNationLatitude(nationName);
            lon = ConvertUtil.getNationLongitude(nationName);
        }
        tvLocationInit.setText(nationName + ": " + lat + ", " + lon);
        //加载地图
        initMap(lat, lon);

        // Fully sliding the control pauses the run and swaps the slider for the resume and stop
        // buttons.
        suvPause.setOnUnLockListener(new SlideUnlockView.OnUnLockListener() {
            @Override
            public void setUnLocked(boolean bUnLocked) {
                if (bUnLocked) {
                    ls.setRun(false);
                    suvPause.setVisibility(View.GONE);
                    bResume.setVisibility(View.VISIBLE);
                    bStop.setVisibility(View.VISIBLE);
                }
            }
        });
        // The layout's default unit label stays unless the setting is imperial.
        if (!unit.equals("0")) {
            tvUnit.setText(getString(R.string.unit_mile));
        }
    }

    private void getLocation(double lat, double lon) { //定位   lat lon 当前经纬度
        // Used only while googleMap is null; it just retries loading the map centred on this fix.
        initMap(lat, lon);
    }

    private void getLocationGoogle(double lat, double lon) {  //谷歌地图
        LatLng latlon = new LatLng(lat, lon);
        // Follow mode moves the camera and sets zoom 17 on each fix; with it off the camera stays
        // where the user left it.
        if (bLocate) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, 17));
        }
        // Only one position marker exists: the old one is removed before the new one is added.
        if (markerGoogle != null) {
            markerGoogle.remove();
        }
        markerGoogle = googleMap.addMarker(new MarkerOptions().position(latlon).anchor(0.5f, 0.5f).icon(iconGmap));
        // Points recorded while paused are skipped, so the line joins the last point before the
        // pause to the first point after it.
        if (ls.getRun()) {
            alMarkerGoogle.add(markerGoogle.getPosition());
        }

        if (polylineGoogle != null) {
            polylineGoogle.remove();
        }
        // The whole list is drawn again as a new polyline, 8 px wide in the blue colour resource,
        // replacing the previous line.
        polylineGoogle = googleMap.addPolyline(new PolylineOptions().addAll(alMarkerGoogle)
                .width(8).color(getResources().getColor(R.color.blue)));
    }

    /**
     * Camera-only handler for test fixes; it leaves the marker and track untouched.
     */
    private void getLocationGoogle2(double lat, double lon) {  //谷歌地图
        LatLng latlon = new LatLng(lat, lon);
        if (bLocate) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon, 17));
        }
    }

    @OnClick(R.id.ivGps)//gps状态
    void onIvGpsClick(View view) {
        // Each debug text is toggled on its own, so they swap together only if they started in the
        // same state.
        tvLocation.setVisibility(tvLocation.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        tvLocationInit.setVisibility(tvLocationInit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void setGps(float gps) {//gps
        // Maps the gps value to four icons: 0 or less gives map_gps_0, up to 10 gives map_gps_3,
        // up to 20 gives map_gps_2, and above 20 gives map_gps_1; e.g. 15 shows map_gps_2.
        if (gps <= 0) {
            ivGps.setImageResource(R.mipmap.map_gps_0);
        } else if (gps <= 10) {
            ivGps.setImageResource(R.mipmap.map_gps_3);
        } else if (gps <= 20) {
            ivGps.setImageResource(R.mipmap.map_gps_2);
        } else {
            ivGps.setImageResource(R.mipmap.map_gps_1);
        }
    }

    private void initMap(double lat, double lon) {   //初始化加载地图
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int state = googleApiAvailability.isGooglePlayServicesAvailable(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fGoogle);
        // Without Play services the map is never requested, so googleMap stays null and nothing is
        // drawn.
        if (state == ConnectionResult.SUCCESS) {
            if (googleMap == null) {
                // A map is only requested while none is stored; the callback runs later on the
                // main thread.
                mapFragment.getMapAsync(new OnMapReadyCallback() {  //加载谷歌
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        RunRecordActivity.this.googleMap = googleMap;
                        iconGmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_marker));  //加标志
                        LatLng latlon = new LatLng(lat, lon);
                        // Only centres on the given point without changing zoom; following a fix
                        // sets zoom 17.
                        RunRecordActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlon));
                    }
                });
            }
        }
    }

}
