/*
 * Runs the home tab: updateType builds a row of tiles from function flags in running data, and
 * OnItemClickGvMain restyles the screen for the chosen tile before initMain starts that tile's
 * loader. Each loader is an AsyncTask that queries the SQLite helper in the background and posts
 * view updates to the main looper. It rechecks indexCurrent and idHealth there, so results for a
 * tile no longer shown are dropped. The receiver br feeds live readings to those loaders and hands
 * sync broadcasts to BleTask, which buffers records in alSport until the end broadcast writes
 * them. The test button toggles measurement modes on the bound service; onPause, tile changes and
 * delayed runnables switch them off.
 */
package com.lanratra.ibraceletplus.aigoband.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.Unbinder;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SimpleAdaptarMain;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.widget.HeartPolylineView;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import lecho.lib.hellocharts.view.ColumnChartView;
import android.Manifest;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTouch;
import com.jaeger.library.StatusBarUtil;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.bean.BodyInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.RunRecordItem;
import com.lanratra.ibraceletplus.aigoband.detail.DetailBloodActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailBodyTemperatureActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailHeartActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailOxygenActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailSleepActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailSportActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailWalkActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgSessionHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgTestActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgXtTestActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.BpAdjustActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.ImageUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.luck.picture.lib.thread.PictureThreadUtils;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Home screen with one grid tile per data type (steps, sleep, health or heart/blood, sport);
 * picking a tile swaps the status bar colour, background, detail panel and tile animation.
 *
 * Home screen fragment. The ring view vSport shows whichever card is selected (temperature, blood
 * or sport), alongside battery level and connection state.
 *
 * Main screen fragment. Background tasks load sleep, heart rate and temperature
 * data and then update the views on the UI thread.
 *
 * Shows either today's sport summary or the latest blood readings in the shared ProgressView. Each
 * background task loads its data, then posts the UI update to the main looper.
 */
public class FragmentMain extends BaseFragment {
    /**
     * Inflated only while still null, so the same widget tree is reused whenever the fragment's
     * view is recreated. onCreateView detaches it from any earlier parent before returning it.
     */
    private View view;
    /**
     * 在你的Fragment （Activity）的onDestroyView （onDestroy）中一定要调用
     * ButterKnife.bind()返回对象的unind方法来解绑。
     * 因为在使用Fragment时，它的生命周期和view的生命周期是不一样的，在每次打开页面时onCreat方法只会第一次调用，onDestroy()，onCreat（）
     * 都不会再执行了，但是onDestroyView（）、onCreateView（）还是会执行。当你在onCreateView()中绑定了你的控件并在onDestroyView中解绑掉时，
     * 这样再次打开这个页面就不会提示没有绑定的异常了
     */
    private Unbinder unbinder;
    /**
     * Host activity, refreshed in initCommon. It owns the sync flag bSync and the sync window
     * timeSyncStart..timeSyncEnd that BleTask turns into a percentage. It also holds the shared
     * preferences that carry the last temperatures from the receiver to initTempTask.
     */
    private DupMainActivity dupMainActivity;
    /**
     * Holds the runtime class's simple name, used as the log tag by this fragment and by all its
     * inner tasks.
     */
    private String TAG = getClass().getSimpleName();
    @BindView(R.id.heartPolylineView)
    HeartPolylineView heartPolylineView;

    @BindView(R.id.llWalk)
    LinearLayout llWalk;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvCalor)
    TextView tvCalor;
    @BindView(R.id.tvCalorUnit)
    TextView tvCalorUnit;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvUnitDistance)
    TextView tvUnitDistance;

    //图标
    @BindView(R.id.ivState)
    ImageView ivState;
    @BindView(R.id.tvToday)
    TextView tvToday;
    /**
     * Set by the share button. While it is true, onPause leaves an active temperature measurement
     * running and onResume skips its reload. onResume clears it at the end, so only the first
     * resume after sharing is skipped.
     */
    private boolean bClickShare = false;

    @BindView(R.id.vBattery)
    View vBattery;

    /**
     * Delay in milliseconds that every loader waits on the main looper before applying its result
     * to the views.
     */
    protected int delay_show_ui_timeout = 10;
    private long lastReceiveTimestamp = 0;
    private int receiveCnt = 0;
    /**
     * Ring angle for the step tile, written by initStepTask as step * 360 / stepGoal; with a goal
     * of 4000 and 3000 steps it is 270. initSport reads it for the sport ring, and initSportTask
     * sets it back to 0.
     */
    private int progress = 0;
    /**
     * Highest sync percentage reached so far, written by BleTask and shown again on the start
     * broadcast. It returns to 0 only after an end broadcast whose timestamp falls on today or is
     * 0.
     */
    private int progressSync = 0;

    @BindView(R.id.tvTemperatureMax)
    TextView tvTemperatureMax;
    @BindView(R.id.tvTemperatureMin)
    TextView tvTemperatureMin;
    @BindView(R.id.tvTemperatureMaxUnit)
    TextView tvTemperatureMaxUnit;
    @BindView(R.id.tvTemperatureMinUnit)
    TextView tvTemperatureMinUnit;

    @BindView(R.id.tvEmptySport)
    TextView tvEmptySport;

    @BindView(R.id.bTest)
    Button bTest;
    @BindView(R.id.ccvSleep)
    ColumnChartView ccvSleep;
    @BindView(R.id.ccvSport)
    ColumnChartView ccvSport;
    @BindColor(R.color.blue_deep)
    public int colorDeep;
    @BindColor(R.color.blue_light)
    public int colorLight;
    @BindColor(R.color.yellow)
    public int colorWake;
    @BindView(R.id.ctvCountDeep)
    TextView ctvCountDeep;
    @BindView(R.id.ctvCountLight)
    TextView ctvCountLight;
    @BindView(R.id.ctvCountWake)
    TextView ctvCountWake;
    @BindView(R.id.gvMain)
    GridView gvMain;
    @BindView(R.id.ivAnimate)
    ImageView ivAnimate;
    @BindView(R.id.ivColor1)
    ImageView ivColor1;
    @BindView(R.id.ivColor2)
    ImageView ivColor2;
    @BindView(R.id.ivColor3)
    ImageView ivColor3;
    @BindView(R.id.ivColor4)
    ImageView ivColor4;
    @BindView(R.id.ivNext)
    ImageView ivNext;
    @BindView(R.id.ivPre)
    ImageView ivPre;
    @BindView(R.id.llBackground)
    LinearLayout llBackground;
    @BindView(R.id.llBattery)
    LinearLayout llBattery;
    @BindView(R.id.llBlood)
    LinearLayout llBlood;
    @BindView(R.id.llCalor1)
    LinearLayout llCalor1;
    @BindView(R.id.llCalor2)
    LinearLayout llCalor2;
    @BindView(R.id.llCalor3)
    LinearLayout llCalor3;
    @BindView(R.id.llCalor4)
    LinearLayout llCalor4;
    @BindView(R.id.llDetail)
    LinearLayout llDetail;
    @BindView(R.id.llEcg)
    LinearLayout llEcg;
    @BindView(R.id.llEcgXt)
    LinearLayout llEcgXt;
    @BindView(R.id.llHealth)
    LinearLayout llHealth;
    @BindView(R.id.llHealthSelect)
    LinearLayout llHealthSelect;
    @BindView(R.id.llHeart)
    LinearLayout llHeart;
    @BindView(R.id.llSleep)
    LinearLayout llSleep;
    @BindView(R.id.llSport)
    LinearLayout llSport;
    @BindView(R.id.llTemperature)
    LinearLayout llTemperature;
    @BindView(R.id.llTemperatureChart)
    LinearLayout llTemperatureChart;
    @BindView(R.id.llTemperatureText)
    LinearLayout llTemperatureText;
    @BindView(R.id.llTvBlood)
    LinearLayout llTvBlood;
    @BindView(R.id.pbCalor)
    ProgressBar pbCalor;
    @BindView(R.id.pbDistance)
    ProgressBar pbDistance;
    @BindView(R.id.pbTime)
    ProgressBar pbTime;
    /**
     * Adapter over alhmMain, recreated by initView. updateType must run after it exists, because
     * updateType can reach OnItemClickGvMain, which calls notifyDataSetChanged on it.
     */
    private SimpleAdaptarMain saType;
    @BindView(R.id.tvBPAdjust)
    TextView tvBPAdjust;
    @BindView(R.id.tvBlood)
    TextView tvBlood;
    @BindView(R.id.tvBloodFatigue)
    TextView tvBloodFatigue;
    @BindView(R.id.tvBloodOxygen)
    TextView tvBloodOxygen;
    @BindView(R.id.tvCount1)
    TextView tvCount1;
    @BindView(R.id.tvCount2)
    TextView tvCount2;
    @BindView(R.id.tvCount3)
    TextView tvCount3;
    @BindView(R.id.tvCount4)
    TextView tvCount4;
    /**
     * Looked up with findViewById at the end of initView rather than bound by ButterKnife, so both
     * stay null until the first initView finishes.
     */
    private TextView tvEcgHealth;
    private TextView tvEcgHeart;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.tvHealthBlood)
    CheckedTextView tvHealthBlood;
    @BindView(R.id.tvHealthEcg)
    CheckedTextView tvHealthEcg;
    @BindView(R.id.tvHealthHeart)
    CheckedTextView tvHealthHeart;
    @BindView(R.id.tvHealthOxygen)
    CheckedTextView tvHealthOxygen;
    @BindView(R.id.tvHealthTemperature)
    CheckedTextView tvHealthTemperature;
    @BindView(R.id.tvHeartAvg)
    TextView tvHeartAvg;
    @BindView(R.id.tvHeartMax)
    TextView tvHeartMax;
    @BindView(R.id.tvHeartMin)
    TextView tvHeartMin;
    @BindView(R.id.tvName1)
    TextView tvName1;
    @BindView(R.id.tvName2)
    TextView tvName2;
    @BindView(R.id.tvName3)
    TextView tvName3;
    @BindView(R.id.tvName4)
    TextView tvName4;
    @BindView(R.id.sport_tasks_view)
    ProgressView vSport;

    /**
     * Created with the no-argument constructor, so its callbacks run on the looper of the thread
     * that constructs the fragment. closeHeartTask posts to it from a pool thread, and the
     * runnables still run on that looper.
     */
    private Handler handlerClose = new Handler();
    /**
     * Turns heart rate mode off when posted on handlerClose. onPvClicked and resetSensorTestMode
     * remove it again.
     *
     * Posted with a delay by closeHeartTask type 1. It switches heart-rate measuring off on the
     * service.
     */
    private Runnable runnableCloseHeart = new Runnable() {
        @Override
        public void run() {
            try {
                DupMainActivity.mService.setHeartRateMode(false, 0, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Switches blood-pressure measuring off; closeHeartTask type 2 posts it after a delay. Unlike
     * the temperature runnable it leaves the button alone, because the receiver has already reset
     * the button when it schedules this.
     */
    private Runnable runnableCloseBlood = new Runnable() {
        @Override
        public void run() {
            try {
                DupMainActivity.mService.setBloodPressureMode(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Switches temperature measuring off and restores the button to its idle look. onPvClicked and
     * resetSensorTestMode remove any pending post of it before they change the mode themselves.
     */
    private Runnable runnableCloseTemperature = new Runnable() {
        @Override
        public void run() {
            try {
                DupMainActivity.mService.setTemperatureMode(false);
                setBTest(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
   //同步进度折算
    private ArrayList<SportHistoryItem> alSport = new ArrayList<>();
    /**
     * The offset is captured once, when the fragment is constructed, in "Z" form such as "+0800".
     * A later change of the device time zone is not picked up here.
     *
     * The offset is captured once, when the fragment is created, and stamped on every queued
     * record.
     */
    private String timezone = new SimpleDateFormat("Z").format(new Date());

    /**
     * Registered in initData without a scheduler handler, so onReceive runs on the main thread and
     * may touch views directly. The live-reading cases return early when their card is not the
     * current one, so readings for hidden cards are dropped.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i(TAG, "onReceive " + intent.getAction());
            String action = intent.getAction();
            // A switch on a String compares with equals, so each case must match an action added
            // to the filter in initData character for character.
            switch (action) {
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_START":
                    // The start broadcast carries no percentage. The text shows whatever
                    // progressSync currently holds, for example "0%" on a fresh fragment.
                    tvToday.setText(getString(R.string.device_sync) + " " + progressSync + "%");
                    break;
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END":
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_END":
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME":
                    // Sync records are processed off the main thread. goAsync keeps the broadcast
                    // open until BleTask.onPostExecute calls finish. execute without an executor
                    // runs BleTask instances one at a time in arrival order, so every date-time
                    // record is buffered before the end broadcast that follows it is handled.
                    new BleTask(goAsync(), intent).execute();
                    break;
                case "keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_SUCCESS": {
                    int temperature_mode = intent.getIntExtra("state", 0);
                    break;
                }
                case "keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_CHANGED": {

                    // Mode changes are ignored unless the temperature sub-tab is current; any
                    // non-zero state counts as measuring and switches the button to its running
                    // look.
                    if (!isTemperature()) {
                        return;
                    }
                    int temperature_mode = intent.getIntExtra("state", 0);
                    bTemperature = !(temperature_mode == 0);
                    setBTest(bTemperature);
                    break;
                }
                case "keepfitBATTERYDATA_BROADCAST":
                    // The battery level goes straight into the width of the battery bar; see
                    // setBattery for the scale.
                    setBattery(intent.getIntExtra("battery", 0));
                    break;
                case "keepfitBLESTATECHANGED_BROADCAST":
                    int state = intent.getIntExtra("state", 0);
                    setBle(state);
                    break;
                case "keepfitWALK_DATA_BROADCAST":
                    // Passing true lets the step loader fall back to the summed history when the
                    // live step counter P_TEMP_STEP is still 0.
                    initStepTask(true);
                    break;
                case "keepfitRUN_DATA_BROADCAST":
                    int time_walk = intent.getIntExtra("time_walk", 0);
                    // time_walk is in seconds and is shown as hours'minutes": 3725 seconds gives
                    // 1'2". The progress bar receives the raw seconds.
                    tvTime.setText(time_walk / 3600 + "'" + (time_walk % 3600) / 60 + "\"");
                    pbTime.setProgress(time_walk);
                    break;
                case "keepfitFUNCTION_CHANGED":
                    // Rebuilds the tile lists after the device reports a different function set;
                    // the adapter is then told to redraw the grid.
                    updateType();
                    saType.notifyDataSetChanged();
                    break;

                case "keepfitBLOOD_DATA_BROADCAST": {
                    if (!isBlood()) {
                        return;
                    }
                    // The state extra defaults to 1, so a broadcast without it counts as a
                    // reading. State 0 ends the measurement: if it was running, the service is
                    // told to stop three seconds later through closeHeartTask type 2, and the
                    // button returns to idle. Otherwise the four values go to initBloodTask, where
                    // all four being 0 makes it load stored readings instead.
                    int blood_state = intent.getIntExtra("state", 1);
                    if (blood_state == 0) {
                        if (isBlood()) {
                            if (bBlood) startCloseHeartTask(2, 3 * 1000);
                            bBlood = false;
                            setBTest(bBlood);
                        }
                    } else {
                        int high = intent.getIntExtra("systolic", 0);
                        int low = intent.getIntExtra("diastolic", 0);
                        int oxygen = intent.getIntExtra("oxygen", 0);
                        int fat = intent.getIntExtra("fatigue", 0);
                        initBloodTask(high, low, oxygen, fat);
                    }
                    break;
                }
                case "keepfitSENSORDATA_BROADCAST": {
                    if (!isHeart()) {
                        return;
                    }
                    // Same pattern as blood: state 0 schedules heart mode off after three seconds
                    // through closeHeartTask type 1. A data value of 0 makes initHeartTask fall
                    // back to a stored heart rate.
                    int heart_state = intent.getIntExtra("state", 1);
                    if (heart_state == 0) {
                        if (isHeart()) {
                            if (bHeart) startCloseHeartTask(1, 3 * 1000);
                            bHeart = false;
                            setBTest(bHeart);
                        }
                    } else {
                        int heart_data = intent.getIntExtra("data", 0);
                        initHeartTask(heart_data);
                    }
                    break;
                }
                case "keepfitTEMPERATURE_DATA_BROADCAST": {
                    if (!isTemperature()) {
                        return;
                    }
                    // Temperatures arrive in hundredths of a degree; a missing extra gives -32767,
                    // which becomes -327.67, a value the display code treats as no reading because
                    // it lies outside -327..327. For example 3655 is stored as "36.55". Both are
                    // kept as strings in shared preferences, where initTempTask(false) reads them
                    // back.
                    int data_surfaceTemp = intent.getIntExtra("surfaceTemp", -32767);
                    int data_bodyTemp = intent.getIntExtra("bodyTemp", -32767);
                    dupMainActivity.sharedPreferences.put("DATA_LAST_SURFACETEMP", String.valueOf((data_surfaceTemp / 100.0f)));
                    dupMainActivity.sharedPreferences.put("DATA_LAST_BODYTEMP", String.valueOf((data_bodyTemp / 100.0f)));
                    initTempTask(false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shared database helper; all history queries and the running-data key/value store go through
     * this one instance.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    /**
     * One map per grid tile with keys "tvName" and "bSelect". alColorBar, alBack, alAnimate0 and
     * alAnimate1 are parallel lists with one entry per tile at the same index, and updateType adds
     * to all five together for every tile.
     */
    private ArrayList<HashMap<String, Object>> alhmMain = new ArrayList<>();
//数据源
    private Calendar calenderToday = Calendar.getInstance();
    /**
     * -1 means no page is current; the index fields below use the same value to mean the page does
     * not exist.
     *
     * -1 means no page has been selected yet.
     *
     * -1 until a view is selected. The tasks compare it with indexSleep to decide whether their
     * results still apply.
     */
    private int indexCurrent = -1;
    /**
     * Daily step goal from P_GOAL_STEP, default 4000, reread in initCommon. initStepTask divides
     * by it for both the ring angle and the completion percentage.
     */
    private int stepGoal = 0;
  //动态类型指针
    private String macid = "";
    /**
     * Together with macid this keys the history queries and several running-data entries. An empty
     * macid leaves only the step and sleep tiles in updateType and stops autoSync from starting.
     */
    private String mid = "";
    /**
     * Height and weight feed the ConvertUtil distance and calorie formulas; initCommon loads them
     * with defaults of 170 and 60 when nothing is stored.
     */
    private float height = 0.0f;
    private float weight = 0.0f;
    private ArrayList<Integer> alColorBar = new ArrayList<>();
    private ArrayList<Integer> alAnimate0 = new ArrayList<>();
    private ArrayList<Integer> alAnimate1 = new ArrayList<>();
    private ArrayList<Integer> alBack = new ArrayList<>();
    /**
     * 0 means no health tab is selected, which switches the is* checks to the per-page indices.
     *
     * View id of the chosen health sub-tab, or 0 when there is none; 0 routes OnItemClickGvMain to
     * the per-position lists instead of the per-sub-tab maps.
     */
    private int idHealth = 0;
    /**
     * These four maps are keyed by the view id of a health sub-tab. They replace the per-tile
     * lists when the combined health tile is current and idHealth is non-zero. updateType adds
     * entries only for the sub-tabs the device supports.
     */
    private HashMap<Integer, Integer> hmBackground = new HashMap<>();
    private HashMap<Integer, Integer> hmAnimate0 = new HashMap<>();
    private HashMap<Integer, Integer> hmAnimate1 = new HashMap<>();
    private HashMap<Integer, Integer> hmBarColor = new HashMap<>();
    /**
     * True while heart-rate measuring was switched on from this screen. It decides whether the
     * loaders reload stored statistics or add each live value to them.
     */
    private boolean bHeart = false;
    /**
     * Grid position of each tile, or -1 when that tile is not shown this time.
     *
     * -1 until the type is placed in the grid. indexCurrent also starts at -1, so the two compare
     * equal until one of them is set.
     */
    private int indexStep = -1;
    private int indexSleep = -1;
    private int indexHealth = -1;
    private int indexHeart = -1;
    private int indexBlood = -1;
    private int indexOxygen = -1;
    private int indexSport = -1;
    /**
     * Both are reset to these same values by updateType. ECG and temperature are reached only as
     * health sub-tabs, which the is* checks detect through idHealth.
     */
    private int indexEcg = 5;
    private int indexTemperature = 6;
    /**
     * Set by startTest and cleared when countDownTimer finishes.
     */
    private boolean isTest = false;
    /**
     * heartAll and heartCount form the running average. When not measuring they are seeded from
     * the stored statistics as average times count, so an average of 72 over 10 readings gives
     * 720; a live reading of 80 then makes 800 / 11, shown as 72.
     */
    private float heartAll = 0.0f;
    private float heartCount = 0.0f;
    private float heartMax = 0.0f;
    private float heartMin = 0.0f;
    private boolean bTemperature = false;
    /**
     * Largest body temperature seen. When no measurement is running the loaders reseed it from
     * index 0 of queryHeartStats(mid, macid, 1) before comparing.
     */
    private float temperatureMax = 0.0f;
    /**
     * Last value received through message 2 of calcDataHandler.
     */
    private float data = 0.0f;

    // Message 2 carries a new heart rate value for the polyline view
    private Handler calcDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                FragmentMain.this.data = (Float) msg.obj;
                // msg.obj must be a Float. A zero value stops here, so the polyline is never fed
                // 0.
                if (FragmentMain.this.data == 0.0f) {
                    return;
                }
                heartPolylineView.setHeartValue(FragmentMain.this.data);
            }
        }
    };
    //blood measurement state
    private boolean bBlood = false;
    /**
     * Colour resource for each sport mode, indexed by record type minus 101 and kept in the same
     * order as iaNameSport. The sport loaders read indices 0 to 138 from both arrays, so both must
     * keep at least 139 entries.
     */
    private int[] iaColorSport = {R.color.sport_walk_color, R.color.sport_run_color, R.color.sport_ride_color,
            R.color.sport_climb_color, R.color.sport_swim_color, R.color.sport_badmiton_color,
            R.color.sport_tabletennis_color, R.color.sport_baseketball_color, R.color.sport_soccer_color,
            R.color.sport_ropeskipping_color, R.color.sport_tennis_color, R.color.sport_unknown_color,
            R.color.sport_baseball_color, R.color.sport_yoga_color, R.color.sport_bellball_color,
            R.color.sport_boxing_color, R.color.sport_dumbbel_color, R.color.sport_elliptical_machine_color,
            R.color.sport_fencing_color, R.color.sport_golf_color, R.color.sport_hockey_color,
            R.color.sport_rowing_machine_color, R.color.sport_football_us_color, R.color.sport_softball_color,
            R.color.sport_push_ups_color, R.color.sport_volleyball_color, R.color.sport_archery_color,
            R.color.sport_discus_color, R.color.sport_equestrian_color, R.color.sport_hammer_color,
            R.color.sport_horizontalbar_color, R.color.sport_highjump_color, R.color.sport_hurdles_color,
            R.color.sport_javelin_color, R.color.sport_longjump_color, R.color.sport_polevault_color,
            R.color.sport_pommelhorse_color, R.color.sport_relayrun_color, R.color.sport_rhythmicgymnastics_color,
            R.color.sport_shootingsports_color, R.color.sport_shotput_color, R.color.sport_steadyrings_color,
            R.color.sport_tugofwar_color, R.color.sport_weightlifting_color, R.color.sport_cricket_color,
            R.color.sport_croquet_color, R.color.sport_handball_color, R.color.sport_squash_color,
            R.color.sport_freesparring_color, R.color.sport_jujitsu_color, R.color.sport_karate_color,
            R.color.sport_martialarts_color, R.color.sport_muaythai_color, R.color.sport_taekwondo_color,
            R.color.sport_wrestling_color, R.color.sport_bxm_color, R.color.sport_indoorcycling_color,
            R.color.sport_mountainbiking_color, R.color.sport_ballet_color, R.color.sport_ballroomdance_color,
            R.color.sport_moderndance_color, R.color.sport_sqauredancing_color, R.color.sport_streetdance_color,
            R.color.sport_freeclimbing_color, R.color.sport_paragliding_color, R.color.sport_parkour_color,
            R.color.sport_skydiving_color, R.color.sport_wingsuitflight_color, R.color.sport_barbell_color,
            R.color.sport_coretraining_color, R.color.sport_hiit_color, R.color.sport_hulahoop_color,
            R.color.sport_indoorfitness_color, R.color.sport_indoorrunning_color, R.color.sport_mixedaerobic_color,
            R.color.sport_other_color, R.color.sport_pilates_color, R.color.sport_rehabilitation_color,
            R.color.sport_sitstill_color, R.color.sport_situps_color, R.color.sport_squat_color,
            R.color.sport_strengthtraining_color, R.color.sport_stretching_color, R.color.sport_fishing_color,
            R.color.sport_frisbee_color, R.color.sport_hunting_color, R.color.sport_rockclimbing_color,
            R.color.sport_rollerskating_color, R.color.sport_skateboarding_color, R.color.sport_marathon_color,
            R.color.sport_trailrunning_color, R.color.sport_alpineskiing_color, R.color.sport_crosscountryskiing_color,
            R.color.sport_curling_color, R.color.sport_doubleboardskiing_color, R.color.sport_figureskating_color,
            R.color.sport_icehockey_color, R.color.sport_indoorskating_color, R.color.sport_outdoorskiing_color,
            R.color.sport_skijumping_color, R.color.sport_skiing_color, R.color.sport_snowboarding_color,
            R.color.sport_tobogganing_color, R.color.sport_motocross_color, R.color.sport_basejumping_color,
            R.color.sport_racquetball_color, R.color.sport_rollerskis_color, R.color.sport_cheerleading_color,
            R.color.sport_hula_color, R.color.sport_benchpress_color, R.color.sport_crossfit_color,
            R.color.sport_deadlift_color, R.color.sport_push_color, R.color.sport_spinning_color,
            R.color.sport_treadmill_color, R.color.sport_warmup_color, R.color.sport_acrobatics_color,
            R.color.sport_trampoline_color, R.color.sport_bodypositive_color, R.color.sport_floatingguru_color,
            R.color.sport_sides_color, R.color.sport_handicappedracing_color, R.color.sport_climbing_color,
            R.color.sport_staircase_color, R.color.sport_tightropewalking_color, R.color.sport_beachvolleyball_color,
            R.color.sport_fieldhockey_color, R.color.sport_floorball_color, R.color.sport_netball_color,
            R.color.sport_rugbydefensive_color, R.color.sport_rugbysevens_color, R.color.sport_bobsleigh_color,
            R.color.sport_freestyleskiing_color, R.color.sport_luge_color, R.color.sport_nordiccombined_color,
            R.color.sport_shorttrackspeedskating_color, R.color.sport_skeleton_color, R.color.sport_skilift_color,
            R.color.sport_speedskating_color};

    /**
     * Pairs with onDestroyView: each call binds ButterKnife again and initData registers br again,
     * and both are undone there. initData runs before initView because initView's updateType reads
     * the macid that initCommon loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, "onCreateView");
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tabhost_main, null);
        }
        // A reused view may still be attached to the previous container, and a view that has a
        // parent cannot be added to another one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        unbinder = ButterKnife.bind(this, view);

        initData();
        initView();
        return view;
    }

    /**
     * Unregisters br and unbinds the views that onCreateView set up. It then clears bSync both in
     * memory and in running data, so a sync cut off here does not keep autoSync from starting a
     * new one later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w(TAG, "onDestroyView");
        getActivity().unregisterReceiver(br);
        unbinder.unbind();

        dupMainActivity.bSync = false;
        saveServiceSyncState(dupMainActivity.bSync);
    }

    /**
     * Only one mode is switched off per pause, checked in the order heart, blood, temperature.
     * Temperature keeps running when the pause comes from the share button, because bClickShare is
     * true then.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.w(TAG, "onPause");
        try {
            if (bHeart) {
                bHeart = false;
                DupMainActivity.mService.setHeartRateMode(false, 0, 0);
                setBTest(false);
            } else if (bBlood) {
                bBlood = false;
                DupMainActivity.mService.setBloodPressureMode(false);
                setBTest(false);
            } else if (bTemperature) {
                if (!bClickShare) {
                    bTemperature = false;
                    DupMainActivity.mService.setTemperatureMode(false);
                    setBTest(false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the band for missing history when the last sync ended at least 300 seconds ago, a
     * device is known and the service is bound. days is the distance in whole days between the day
     * of the last history end and today, clamped to 0..6; a never-stored end of 0 therefore gives
     * 6. BleTask later uses each per-type end broadcast to request the next history type.
     */
    private void autoSync() {
        long historyEnd = Long.parseLong(iBraceletplusHelper.getRunningData("keepfitACTION_START_HISTORY_END"
                + macid+mid, "0"));
        long interval = System.currentTimeMillis() / 1000 - historyEnd;
        Log.i(TAG, String.format("sync: interval=%s mac=%s service=%s bSync=%s",
                interval, macid, DupMainActivity.mService, dupMainActivity.bSync));

        // A sync already in progress is never restarted; OnClickivState shows a toast in that case
        // and still ends up here.
        if (dupMainActivity.bSync) {
            return;
        }
        if (interval >= 5 * 60 && !macid.equals("") && DupMainActivity.mService != null) {
            Date dToday = DateUtil.getDateOffset(new Date(historyEnd * 1000), 0);
            long timestamp = dToday.getTime() / 1000;

            dToday = DateUtil.getDateOffset(new Date(), 0);
            long timestampToday = dToday.getTime() / 1000;
            // Example: if the two day starts are 172800 seconds apart, days is 2, and
            // timeSyncStart becomes the result of getDateOffset two days back.
            int days = (int) (timestampToday - timestamp) / (24 * 60 * 60);

            if (days > 6) {
                days = 6;
            } else if (days < 0) {
                days = 0;
            }

            // timeSyncStart and timeSyncEnd bound the window that BleTask uses to turn a record
            // timestamp into a sync percentage.
            dupMainActivity.timeSyncEnd = System.currentTimeMillis() / 1000;
            dupMainActivity.timeSyncStart = DateUtil.getDateOffset(new Date(), (-1) * days).getTime() / 1000;
            Log.i(TAG, days + " " + dupMainActivity.timeSyncStart + " -> " + dupMainActivity.timeSyncEnd);
            try {
                if (DupMainActivity.mService != null) {
                    dupMainActivity.bSync = true;
                    saveServiceSyncState(dupMainActivity.bSync);

                    // The service calls run in a fixed order: device time, then the app id from
                    // SysUtil.getPhoneUniqueId, then history by day starting with type 1.
                    DupMainActivity.mService.setDeviceTime();

                    final String appId = SysUtil.getPhoneUniqueId(dupMainActivity.sharedPreferences);
                    saveLog("set appId before autoSync : " + appId);
                    DupMainActivity.mService.setAppId(appId);

                    DupMainActivity.mService.getDataByDay(1, days);

                    dupMainActivity.postClick();
                    dupMainActivity.postSync();

                    // Resets the base percentage that BleTask scales its progress from.
                    iBraceletplusHelper.addRunningData("keepfit.SYNC_PROGRESS", "0");
                }
                // Stored for BleTask, which passes the same day count to every follow-up history
                // request.
                iBraceletplusHelper.addRunningData("P_SYNC_HISTORY_DAY", String.valueOf(days));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors bSync into running data as "1" or "0" under keepfit.SYNC_PROCESSING.
     */
    private void saveServiceSyncState(boolean state) {
        if (state) {
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "1");
        } else {
            iBraceletplusHelper.addRunningData("keepfit.SYNC_PROCESSING", "0");
        }
    }

    /**
     * Unless returning from the share screen, reloads settings, starts a new day of live counters
     * when needed, rebuilds the grid and the data, and tries an automatic sync.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume");
        if (!bClickShare) {
            initCommon();

            Date dToday = DateUtil.getDateOffset(new Date(), 0);
            long timestamp = dToday.getTime() / 1000;

            long stepTimestamp = Long.parseLong(iBraceletplusHelper.getRunningData(
                    "P_TEMP_STEP_TIMESTAMP" + macid, "0"));
            // The live counters belong to one day: when their stored timestamp lies before today's
            // start, all five are zeroed and the timestamp moves to now. A value written at 22:00
            // yesterday triggers the reset; one written at 08:00 today does not.
            if (stepTimestamp < timestamp) {
                iBraceletplusHelper.addRunningData("P_TEMP_STEP_TIMESTAMP" + macid,
                        String.valueOf(System.currentTimeMillis() / 1000));
                iBraceletplusHelper.addRunningData("P_TEMP_STEP" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_DISTANCE" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_CALORIE" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_STEP_TIME" + macid, String.valueOf(0));
                iBraceletplusHelper.addRunningData("P_TEMP_HEARTRATE" + macid, String.valueOf(0));
            }

            // initView runs again here after the run in onCreateView, so the adapter and both
            // chart data objects are rebuilt on every resume before initMain reloads the current
            // tile.
            PictureThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();

                    initMain();

                }
            });

            // autoSync returns at once when a sync is running or the last one ended less than five
            // minutes ago.
            autoSync();
        }
        // Cleared last, so only the first resume after sharing is skipped.
        bClickShare = false;
    }


    /**
     * Takes a screenshot, saves it as a JPEG named with the current milliseconds and opens the
     * activity's share dialog. Setting bClickShare first keeps an active temperature measurement
     * running through the pause the share screen may cause.
     */
    @OnClick(R.id.ivShare)
    void onIvShareClick() {
        bClickShare = true;
        //获取屏幕截图
        Bitmap bitmap = ImageUtil.takeScreenShot(getActivity());
        //保存图片
        String fullpath = SysUtil.createSDCardDir(getContext(), "/JYouPro/imgs");
        String filePath = fullpath + "/" + System.currentTimeMillis() + "share.jpg";
        ImageUtil.saveBitmap(bitmap, filePath);
        // 开始分享
        dupMainActivity.showShareDialog(bitmap, filePath);
    }

    /**
     * Publishes the bitmap through MediaStore and opens a chooser with an ACTION_SEND intent, but
     * only when CheckUtil.checkPermission reports write access to external storage.
     */
    private void shareImage(Bitmap bitmap) {
        String permison = "";
        boolean isHave = CheckUtil.checkPermission(dupMainActivity, permison, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        if (isHave) {
            //分享图片
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);//启动分享发送的属性

            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(dupMainActivity.getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, "Share picture");//分享发送的文本
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
        }
    }

    /**
     * Manual sync. If the last sync ended less than 300 seconds ago, the stored end is moved back
     * to exactly 300 seconds before now, so autoSync's interval test passes: an end 120 seconds
     * ago becomes now minus 300, giving an interval of 300.
     */
    @OnClick(R.id.ivState)
    void OnClickivState() {
        ViewUtil.startRotate(ivState);
        long historyEnd = Long.parseLong(iBraceletplusHelper.getRunningData("keepfitACTION_START_HISTORY_END"
                + macid+mid, "0"));
        long interval = System.currentTimeMillis() / 1000 - historyEnd;
        if (interval < 5 * 60) {
            iBraceletplusHelper.addRunningData("keepfitACTION_START_HISTORY_END" + macid+mid,
                    String.valueOf(System.currentTimeMillis() / 1000 - 5 * 60));
        }
        if (dupMainActivity.bSync) {
            Toast.makeText(getActivity(), getString(R.string.device_syncing), Toast.LENGTH_SHORT).show();
        }
        autoSync();
    }

    /**
     * Two layouts exist. With idHealth 0, heart has its own tile at indexHeart. Otherwise heart is
     * a sub-tab of the combined tile at indexHealth and must also be the chosen sub-tab. isBlood
     * and isOxygen follow the same rule.
     */
    private boolean isHeart() {
        if (idHealth == 0) {
            if (indexCurrent != indexHeart) {
                return false;
            }
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthHeart) {
            return false;
        }
        return true;
    }

    private boolean isBlood() {
        if (idHealth == 0) {
            if (indexCurrent != indexBlood) {
                return false;
            }
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthBlood) {
            return false;
        }
        return true;
    }

    private boolean isOxygen() {
        if (idHealth == 0) {
            if (indexCurrent != indexOxygen) {
                return false;
            }
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthOxygen) {
            return false;
        }
        return true;
    }

    /**
     * ECG and temperature exist only as sub-tabs of the combined health tile, so both checks are
     * false whenever idHealth is 0.
     */
    private boolean isEcg() {
        if (idHealth == 0) {
            return false;
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthEcg) {
            return false;
        }
        return true;
    }

    private boolean isTemperature() {
        if (idHealth == 0) {
            return false;
        } else if (indexCurrent != indexHealth || idHealth != R.id.tvHealthTemperature) {
            return false;
        }
        return true;
    }

    private int[] iaNameSport = new int[]{R.string.Walk_Text2, R.string.sport_run,
            R.string.sport_cycle, R.string.sport_climb, R.string.sport_swim, R.string.sport_badmiton, R.string.sport_tabletennis,
            R.string.sport_basketball, R.string.sport_football, R.string.sport_ropeskipping, R.string.sport_tennis, R.string.sport_unknown,
            R.string.sport_baseball, R.string.sport_yoga, R.string.sport_bellball, R.string.sport_boxing, R.string.sport_dumbbel,
            R.string.sport_elliptical_machine, R.string.sport_fencing, R.string.sport_golf, R.string.sport_hockey, R.string.sport_rowing_machine,
            R.string.sport_football_us, R.string.sport_softball, R.string.sport_push_ups, R.string.sport_volleyball, R.string.Sport_Archery,
            R.string.Sport_Discus, R.string.Sport_Equestrian, R.string.Sport_Hammer, R.string.Sport_HorizontalBar, R.string.Sport_HighJump,
            R.string.Sport_Hurdles, R.string.Sport_Javelin, R.string.Sport_LongJump, R.string.Sport_PoleVault, R.string.Sport_PommelHorse,
            R.string.Sport_RelayRun, R.string.Sport_RhythmicGymnastics, R.string.Sport_ShootingSports, R.string.Sport_ShotPut, R.string.Sport_SteadyRings,
            R.string.Sport_TugofWar, R.string.Sport_Weightlifting, R.string.Sport_Cricket, R.string.Sport_Croquet, R.string.Sport_Handball,
            R.string.Sport_Squash, R.string.Sport_FreeSparring, R.string.Sport_Jujitsu, R.string.Sport_Karate, R.string.Sport_MartialArts,
            R.string.Sport_MuayThai, R.string.Sport_Taekwondo, R.string.Sport_Wrestling, R.string.Sport_BXM, R.string.Sport_IndoorCycling,
            R.string.Sport_MountainBiking, R.string.Sport_Ballet, R.string.Sport_BallroomDance, R.string.Sport_ModernDance, R.string.Sport_SqaureDancing,
            R.string.Sport_StreetDance, R.string.Sport_FreeClimbing, R.string.Sport_Paragliding, R.string.Sport_Parkour, R.string.Sport_Skydiving,
            R.string.Sport_WingsuitFlight, R.string.Sport_Barbell, R.string.Sport_CoreTraining, R.string.Sport_HIIT, R.string.Sport_HulaHoop,
            R.string.Sport_IndoorFitness, R.string.Sport_IndoorRunning, R.string.Sport_MixedAerobic, R.string.Sport_Other, R.string.Sport_Pilates,
            R.string.Sport_Rehabilitation, R.string.Sport_SitStill, R.string.Sport_Situps, R.string.Sport_Squat, R.string.Sport_StrengthTraining,
            R.string.Sport_Stretching, R.string.Sport_Fishing, R.string.Sport_Frisbee, R.string.Sport_Hunting, R.string.Sport_RockClimbing,
            R.string.Sport_RollerSkating, R.string.Sport_Skateboarding, R.string.Sport_Marathon, R.string.Sport_TrailRunning, R.string.Sport_AlpineSkiing,
            R.string.Sport_CrossCountrySkiing, R.string.Sport_Curling, R.string.Sport_DoubleBoardSkiing, R.string.Sport_FigureSkating, R.string.Sport_IceHockey,
            R.string.Sport_IndoorSkating, R.string.Sport_OutdoorSkiing, R.string.Sport_SkiJumping, R.string.Sport_Skiing, R.string.Sport_Snowboarding,
            R.string.Sport_Tobogganing, R.string.Sport_Motocross, R.string.Sport_BaseJumping, R.string.Sport_Racquetball, R.string.Sport_RollerSkis,
            R.string.Sport_Cheerleading, R.string.Sport_Hula, R.string.Sport_BenchPress, R.string.Sport_Crossfit, R.string.Sport_Deadlift,
            R.string.Sport_Push, R.string.Sport_Spinning, R.string.Sport_Treadmill, R.string.Sport_Warmup, R.string.Sport_Acrobatics,
            R.string.Sport_Trampoline, R.string.Sport_BodyPositive, R.string.Sport_FloatingGuru, R.string.Sport_Sides, R.string.Sport_HandicappedRacing,
            R.string.Sport_Climbing, R.string.Sport_Staircase, R.string.Sport_TightropeWalking, R.string.Sport_BeachVolleyball, R.string.Sport_FieldHockey,
            R.string.Sport_Floorball, R.string.Sport_Netball, R.string.Sport_RugbyDefensive, R.string.Sport_RugbySevens, R.string.Sport_Bobsleigh,
            R.string.Sport_FreestyleSkiing, R.string.Sport_Luge, R.string.Sport_NordicCombined, R.string.Sport_ShortTrackSpeedSkating, R.string.Sport_Skeleton,
            R.string.Sport_SkiLift, R.string.Sport_SpeedSkating};

    /**
     * 139 sport modes: type values 101 to 239 map to indices 0 to 138, the range the sport
     * loaders, BleTask and the demo generators use.
     */
    protected final int maxSportModeCnt = 139;

    /**
     * Only schedules work: doInBackground posts a delayed runnable to handlerClose and returns.
     * The first parameter picks the runnable, 1 for heart and 2 for blood, and the second is the
     * delay in milliseconds. Other actions, or fewer than two parameters, do nothing.
     */
    private class closeHeartTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            if (params.length < 2) {
                return null;
            }
            switch (params[0]) {
                case 1:
                    handlerClose.postDelayed(runnableCloseHeart, params[1]);
                    break;
                case 2:
                    handlerClose.postDelayed(runnableCloseBlood, params[1]);
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * secs is handed to postDelayed as milliseconds, so callers pass 3 * 1000 for three seconds.
     * The task runs on the thread pool, so it does not queue behind BleTask on the serial
     * executor.
     */
    public void startCloseHeartTask(int action, int secs) {
        new closeHeartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{action, secs});
    }

    public void createData() {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Loads settings and registers br for every action the receiver handles; onDestroyView must
     * unregister it to balance each call.
     */
    private void initData() {
        initCommon();

        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitBATTERYDATA_BROADCAST");
        filter.addAction("keepfitBLESTATECHANGED_BROADCAST");
        filter.addAction("keepfitWALK_DATA_BROADCAST");
        filter.addAction("keepfitRUN_DATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_START");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_END");
        filter.addAction("keepfitSENSORDATA_BROADCAST");
        filter.addAction("keepfitBLOOD_DATA_BROADCAST");
        filter.addAction("keepfitFUNCTION_CHANGED");
        filter.addAction("keepfitTEMPERATURE_DATA_BROADCAST");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_SUCCESS");
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_CHANGED");
        // Only broadcasts from this app reach br: from API 33 through RECEIVER_NOT_EXPORTED, which
        // older versions ignore, and before it through the app's own signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(br, filter, CommonAttributes.RECEIVER_PERMISSION, null);
        }
    }

    /**
     * Writes sample sleep and sport rows to the database through loadDemoSleepTask on the thread
     * pool.
     */
    private void loadDemoData() {
        new loadDemoSleepTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{});
    }

    /**
     * Rereads the per-device and per-user settings. calenderToday goes back to today, so any day
     * chosen with ivPre or ivNext is dropped on each resume.
     */
    private void initCommon() {
        calenderToday = Calendar.getInstance();
        calenderToday.setTime(new Date());
        dupMainActivity = (DupMainActivity) getActivity();
        height = Float.parseFloat(iBraceletplusHelper.getRunningData("Height", "170"));
        weight = Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60"));
        mid = dupMainActivity.getMid();
        macid = dupMainActivity.getMacid();
        stepGoal = Integer.parseInt(iBraceletplusHelper.getRunningData("P_GOAL_STEP", "4000"));
        tvToday.setText(DateUtil.getDateYMD(calenderToday.getTime()));
        lastReceiveTimestamp = 0;
        receiveCnt = 0;
    }

    /**
     * The test timer runs for four minutes with one tick per second.
     */
    private int timeTest = 4 * 60 * 1000;
    private int timeInterval = 1000;
    // Test timer that broadcasts random temperature values every interval
    private CountDownTimer countDownTimer = new CountDownTimer(timeTest, timeInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
            final long interval = millisUntilFinished - timeInterval;
            Log.i(TAG, "onTick " + interval);
            Random random = new Random();
            // Each tick broadcasts a fake reading in hundredths of a degree: surface 2500..2699
            // and body 3500..3699, because nextFloat() * 200 cast to int is 0..199. The receiver
            // then shows them as 25.00..26.99 and 35.00..36.99.
            int surfaceTemp = (int) (25.0f * 100) + (int) (random.nextFloat() * 2.0f * 100);
            int bodyTemp = (int) (35.0f * 100) + (int) (random.nextFloat() * 2.0f * 100);
            Intent intent = new Intent("keepfitTEMPERATURE_DATA_BROADCAST");//通过Intent启动广播
            intent.putExtra("surfaceTemp", surfaceTemp);//bundle设置数据
            intent.putExtra("bodyTemp", bodyTemp);//bundle设置数据
            dupMainActivity.sendBroadcastWithPackage(intent);

            // When fewer than two seconds remain, the timer is stopped and onFinish is called
            // directly, which clears isTest at that point.
            if (interval < timeInterval) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "onFinish");
            isTest = false;
        }
    };

    /**
     * Highlights the chosen sub-tab, greys the others and records the choice in idHealth. The
     * early return in OnItemClickGvMain skips only non-health tiles. When the health tile is
     * current, the call therefore goes through and the panels, colours and loader follow the new
     * sub-tab.
     */
    @OnClick({R.id.tvHealthHeart, R.id.tvHealthBlood, R.id.tvHealthOxygen, R.id.tvHealthEcg, R.id.tvHealthTemperature})
    void OnClicktvHealth(View tvHealth) {
        int idControl = tvHealth.getId();
        tvHealthHeart.setTextColor(idControl == R.id.tvHealthHeart ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthBlood.setTextColor(idControl == R.id.tvHealthBlood ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthOxygen.setTextColor(idControl == R.id.tvHealthOxygen ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthEcg.setTextColor(idControl == R.id.tvHealthEcg ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthTemperature.setTextColor(idControl == R.id.tvHealthTemperature ? getResources().getColor(R.color.white) : getResources().getColor(R.color.grey_dark));
        tvHealthHeart.setBackgroundColor(idControl == R.id.tvHealthHeart ? getResources().getColor(R.color.red) : getResources().getColor(R.color.grey_light));
        tvHealthBlood.setBackgroundColor(idControl == R.id.tvHealthBlood ? getResources().getColor(R.color.purple_light) : getResources().getColor(R.color.grey_light));
        tvHealthOxygen.setBackgroundColor(idControl == R.id.tvHealthOxygen ? getResources().getColor(R.color.purple_light) : getResources().getColor(R.color.grey_light));
        tvHealthEcg.setBackgroundColor(idControl == R.id.tvHealthEcg ? getResources().getColor(R.color.green) : getResources().getColor(R.color.grey_light));
        tvHealthTemperature.setBackgroundColor(idControl == R.id.tvHealthTemperature ? getResources().getColor(R.color.temperature_bg) : getResources().getColor(R.color.grey_light));
        idHealth = idControl;
        OnItemClickGvMain(null, tvHealth, indexCurrent, indexCurrent);
    }

    /**
     * Rebuilds the tiles. Steps and sleep always take positions 0 and 1. With ECG or temperature
     * support one combined health tile follows, holding heart, blood or oxygen, ECG and
     * temperature as sub-tabs; otherwise heart and blood-or-oxygen get tiles of their own. Sport
     * comes last. Example: heart, blood and sport without ECG or temperature gives step 0, sleep
     * 1, heart 2, blood 3, sport 4; adding ECG gives step 0, sleep 1, health 2, sport 3.
     */
    private void updateType() {
        Boolean bHealth, bHealthEcg, bHealthTemperature;
        alhmMain.clear();
        alColorBar.clear();
        alBack.clear();
        alAnimate0.clear();
        alAnimate1.clear();
        indexStep = -1;
        indexSleep = -1;
        indexHealth = -1;
        indexHeart = -1;
        indexBlood = -1;
        indexSport = -1;
        indexEcg = 5;
        indexTemperature = 6;

        indexStep = alhmMain.size();
        HashMap<String, Object> hmStep = new HashMap<>();
        hmStep.put("tvName", getString(R.string.walk_name));
        hmStep.put("bSelect", false);
        alhmMain.add(hmStep);
        alColorBar.add(R.color.orange);
        alBack.add(R.mipmap.main_bg_step);
        alAnimate0.add(R.mipmap.main_walk);
        alAnimate1.add(R.mipmap.main_walk_1);

        indexSleep = alhmMain.size();
        HashMap<String, Object> hmSleep = new HashMap<>();
        hmSleep.put("tvName", getString(R.string.sleep_name));
        hmSleep.put("bSelect", false);
        alhmMain.add(hmSleep);
        alColorBar.add(R.color.purple_deep);
        alBack.add(R.mipmap.main_bg_sleep);
        alAnimate0.add(R.mipmap.main_sleep);
        alAnimate1.add(R.mipmap.main_sleep_1);

        // Without a known device only the step and sleep tiles are built, and the selection check
        // below resets indexCurrent.
        if(!macid.equals("")){
            bHealth = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD", "false"));
            Boolean bBlood = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_ONLY", "false"));
            Boolean bOxygen = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_OXYGEN", "false"));
            Boolean bHeart = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_HEART", "false"));
            bHealthEcg = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_ECG", "false"));
            // bBlood and bHeart here are locals that shadow the fields, so reading the function
            // flags never changes measurement state.
            Boolean bSport = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_SPORT", "false"));
            Boolean bEcgXt = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_ECG_XT", "false"));
            Boolean bBpAdjust = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_ADJUST", "false"));
            bHealthTemperature = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TEMPERATURE", "false"));

            // The combined layout clears indexHeart and indexBlood, so heart and blood are reached
            // only through idHealth.
            if(bHealthEcg || bHealthTemperature){
                llHealthSelect.setVisibility(View.VISIBLE);
                indexHealth = alhmMain.size();
                indexHeart = -1;
                indexBlood = -1;
                HashMap<String, Object> hmHealth = new HashMap<>();
                hmHealth.put("tvName", getString(R.string.health));
                hmHealth.put("bSelect", false);
                alhmMain.add(hmHealth);
                alColorBar.add(R.color.red);
                alBack.add(R.color.red);
                alAnimate0.add(R.mipmap.main_heart);
                alAnimate1.add(R.mipmap.main_heart_1);

                if(bHeart){
                    hmBackground.put(R.id.tvHealthHeart, R.color.red);
                    hmAnimate0.put(R.id.tvHealthHeart, R.mipmap.main_heart);
                    hmAnimate1.put(R.id.tvHealthHeart, R.mipmap.main_heart_1);
                    hmBarColor.put(R.id.tvHealthHeart, R.color.red);
                }

                // Blood pressure and oxygen share one slot: when FUNCTION_BLOOD_OXYGEN is set, the
                // oxygen sub-tab takes the place of the blood one.
                if(bHealth){
                    if(bOxygen){
                        hmBackground.put(R.id.tvHealthOxygen, R.color.purple_light);
                        hmAnimate0.put(R.id.tvHealthOxygen, R.mipmap.main_oxygen);
                        hmAnimate1.put(R.id.tvHealthOxygen, R.mipmap.main_oxygen_1);
                        hmBarColor.put(R.id.tvHealthOxygen, R.color.purple_light);
                    } else {
                        hmBackground.put(R.id.tvHealthBlood, R.color.purple_light);
                        hmAnimate0.put(R.id.tvHealthBlood, R.mipmap.main_blood);
                        hmAnimate1.put(R.id.tvHealthBlood, R.mipmap.main_blood_1);
                        hmBarColor.put(R.id.tvHealthBlood, R.color.purple_light);
                    }
                }

                if(bHealthEcg){
                    hmBackground.put(R.id.tvHealthEcg, R.color.green);
                    hmAnimate0.put(R.id.tvHealthEcg, R.mipmap.main_ecg);
                    hmAnimate1.put(R.id.tvHealthEcg, R.mipmap.main_ecg_1);
                    hmBarColor.put(R.id.tvHealthEcg, R.color.green);
                }

                if(bHealthTemperature){
                    hmBackground.put(R.id.tvHealthTemperature, R.color.temperature_bg);
                    hmAnimate0.put(R.id.tvHealthTemperature, R.mipmap.main_temperature);
                    hmAnimate1.put(R.id.tvHealthTemperature, R.mipmap.main_temperature_2);
                    hmBarColor.put(R.id.tvHealthTemperature, R.color.temperature_bg);
                }

                tvHealthHeart.setVisibility(bHeart ? View.VISIBLE : View.GONE);
                if(bHealth){
                    if(bOxygen){
                        tvHealthOxygen.setVisibility(View.VISIBLE);
                        tvHealthBlood.setVisibility(View.GONE);
                    } else {
                        tvHealthBlood.setVisibility(View.VISIBLE);
                        tvHealthOxygen.setVisibility(View.GONE);
                    }
                } else {
                    tvHealthOxygen.setVisibility(View.GONE);
                    tvHealthBlood.setVisibility(View.GONE);
                }
                tvHealthEcg.setVisibility(bHealthEcg ? View.VISIBLE : View.GONE);
                tvHealthTemperature.setVisibility(bHealthTemperature ? View.VISIBLE : View.GONE);
                // Heart becomes the sub-tab when none was chosen before.
                if(idHealth == 0){
                    idHealth = R.id.tvHealthHeart;
                }
                // Applies the sub-tab colours and, through OnItemClickGvMain, refreshes the panels
                // for the current tile.
                OnClicktvHealth(view.findViewById(idHealth));
            } else {
                llHealthSelect.setVisibility(View.GONE);
                // Going back to separate tiles clears the sub-tab, which switches every is* check
                // to the per-tile indices.
                idHealth = 0;
                if(bHeart){
                    indexHeart = alhmMain.size();
                    HashMap<String, Object> hmHeart = new HashMap<>();
                    hmHeart.put("tvName", getString(R.string.heartrate));
                    hmHeart.put("bSelect", false);
                    alhmMain.add(hmHeart);
                    alColorBar.add(R.color.red);
                    alBack.add(R.mipmap.main_bg_heart);
                    alAnimate0.add(R.mipmap.main_heart);
                    alAnimate1.add(R.mipmap.main_heart_1);
                }

                // As in the combined layout, oxygen takes the place of blood pressure. Both use
                // indexBlood, so isBlood covers the oxygen tile here.
                if(bHealth){
                    if(bOxygen){
                        indexBlood = alhmMain.size();
                        HashMap<String, Object> hmBlood = new HashMap<>();
                        hmBlood.put("tvName", getString(R.string.blood_oxygen));
                        hmBlood.put("bSelect", false);
                        alhmMain.add(hmBlood);
                        alColorBar.add(R.color.purple_light);
                        alBack.add(R.mipmap.main_bg_blood);
                        alAnimate0.add(R.mipmap.main_oxygen);
                        alAnimate1.add(R.mipmap.main_oxygen_1);
                    } else {
                        indexBlood = alhmMain.size();
                        HashMap<String, Object> hmBlood = new HashMap<>();
                        hmBlood.put("tvName", getString(R.string.blood_pressure));
                        hmBlood.put("bSelect", false);
                        alhmMain.add(hmBlood);
                        alColorBar.add(R.color.purple_light);
                        alBack.add(R.mipmap.main_bg_blood);
                        alAnimate0.add(R.mipmap.main_blood);
                        alAnimate1.add(R.mipmap.main_blood_1);
                    }
                }
            }

            // The sport tile appears only with FUNCTION_SPORT and is always the last one added.
            if(bSport){
                indexSport = alhmMain.size();
                HashMap<String, Object> hmSport = new HashMap<>();
                hmSport.put("tvName", getString(R.string.dup_main_sport));
                hmSport.put("bSelect", false);
                alhmMain.add(hmSport);
                alColorBar.add(R.color.blue_middle);
                alBack.add(R.mipmap.main_bg_sport);
                alAnimate0.add(R.mipmap.main_sport);
                alAnimate1.add(R.mipmap.main_sport_1);
            }
        }

        // An index outside the new lists, or no device, resets the selection. With -1 the first
        // tile is only marked selected; indexCurrent stays -1 until OnItemClickGvMain assigns a
        // position.
        if(indexCurrent >= alhmMain.size() || alhmMain.size() == 0 || macid.equals("") || indexCurrent >= alColorBar.size()){
            indexCurrent = -1;
        }
        if(indexCurrent == -1){
            alhmMain.get(0).put("bSelect", true);
        } else {
            alhmMain.get(indexCurrent).put("bSelect", true);
        }
        // One column per tile keeps all tiles in a single row.
        gvMain.setNumColumns(alhmMain.size());
    }

    /**
     * Dims the arrow while pressed. On release it moves calenderToday one day back or forward,
     * shows the new date and reloads only the sleep view. Returning true consumes the whole
     * gesture.
     */
    @OnTouch({R.id.ivPre, R.id.ivNext})
    boolean onTouchivNext(View control, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            control.setAlpha((float) 0.5);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            control.setAlpha((float) 1.0);
            if(control.getId() == R.id.ivPre){
                calenderToday.add(Calendar.DAY_OF_YEAR, - 1);
            } else if(control.getId() == R.id.ivNext){
                calenderToday.add(Calendar.DAY_OF_YEAR, 1);
            }
            tvToday.setText(DateUtil.getDateYMD(calenderToday.getTime()));
            initSleepTask();
        }
        return true;
    }

    /**
     * Reselecting the current tile does nothing, except for the combined health tile, which must
     * refresh when its sub-tab changes. resetSensorTestMode runs before indexCurrent changes,
     * because the is* checks it relies on must still describe the tile being left.
     */
    @OnItemClick(R.id.gvMain)
    void OnItemClickGvMain(AdapterView<?> parent, View view, int position, long id) {
        if(indexCurrent == position && indexCurrent != indexHealth) return;
        resetSensorTestMode();
        indexCurrent = position;
        try {
            if (indexCurrent == indexHealth && idHealth != 0) {
                // The combined tile takes its colours from the maps keyed by sub-tab; every other
                // tile uses the per-tile lists.
                StatusBarUtil.setColor(getActivity(), getActivity().getResources().getColor(hmBarColor.get(idHealth)), 0);
            } else {
                // An out-of-range position falls back to the first tile.
                if(indexCurrent >= alColorBar.size()) indexCurrent = 0;
                StatusBarUtil.setColor(getActivity(), getActivity().getResources().getColor(alColorBar.get(indexCurrent)), 0);
            }

            // Exactly one tile is marked selected, and the adapter is then redrawn from bSelect.
            for (int i = 0; i < alhmMain.size(); i++) {
                alhmMain.get(i).put("bSelect", i == indexCurrent);
            }
            saType.notifyDataSetChanged();

            if (indexCurrent == indexHealth && idHealth != 0) {
                llBackground.setBackgroundResource(hmBackground.get(idHealth));
            } else {
                llBackground.setBackgroundResource(alBack.get(indexCurrent));
            }

            llSport.setVisibility(indexCurrent == indexSport ? View.VISIBLE : View.GONE);
            if (indexCurrent == indexHealth && idHealth != 0) {
                llHeart.setVisibility(idHealth == R.id.tvHealthHeart ? View.VISIBLE : View.GONE);
                llBlood.setVisibility(idHealth == R.id.tvHealthBlood || idHealth == R.id.tvHealthOxygen ? View.VISIBLE : View.GONE);
                llEcg.setVisibility(idHealth == R.id.tvHealthEcg ? View.VISIBLE : View.GONE);
                llTemperature.setVisibility(idHealth == R.id.tvHealthTemperature ? View.VISIBLE : View.GONE);
                // The adjust link is shown only for the blood sub-tab when FUNCTION_BLOOD_ADJUST
                // is set, drawn underlined with anti-aliasing.
                if(Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_ADJUST", "false"))){
                    tvBPAdjust.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tvBPAdjust.getPaint().setAntiAlias(true);
                    tvBPAdjust.setVisibility(idHealth == R.id.tvHealthBlood ? View.VISIBLE : View.GONE);
                } else {
                    tvBPAdjust.setVisibility(View.INVISIBLE);
                }
                if(Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_ECG_XT", "false"))){
                    llEcgXt.setVisibility(idHealth == R.id.tvHealthEcg ? View.VISIBLE : View.GONE);
                } else {
                    llEcgXt.setVisibility(View.GONE);
                }
            } else {
                llHeart.setVisibility(indexCurrent == indexHeart ? View.VISIBLE : View.GONE);
                llBlood.setVisibility(indexCurrent == indexBlood ? View.VISIBLE : View.GONE);
                llEcg.setVisibility(View.GONE);
                llTemperature.setVisibility(View.GONE);
            }

            // The health container is visible exactly when one of its four panels is.
            llHealth.setVisibility(llHeart.getVisibility() == View.VISIBLE || llBlood.getVisibility() == View.VISIBLE || llEcg.getVisibility() == View.VISIBLE || llTemperature.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            llSleep.setVisibility(indexCurrent == indexSleep ? View.VISIBLE : View.GONE);
            llWalk.setVisibility(indexCurrent == indexStep ? View.VISIBLE : View.GONE);
            // Starts the loader for the tile just chosen.
            initMain();

            // Animate code
            AnimationDrawable animationDrawable = new AnimationDrawable();
            // Two frames of 500 ms each, repeated without end, form the tile's animation.
            if(indexCurrent == indexHealth && idHealth != 0){
                animationDrawable.addFrame(getResources().getDrawable(hmAnimate0.get(idHealth)), 500);
                animationDrawable.addFrame(getResources().getDrawable(hmAnimate1.get(idHealth)), 500);
            } else {
                animationDrawable.addFrame(getResources().getDrawable(alAnimate0.get(indexCurrent)), 500);
                animationDrawable.addFrame(getResources().getDrawable(alAnimate1.get(indexCurrent)), 500);
            }
            animationDrawable.setOneShot(false);
            ivAnimate.setBackground(animationDrawable);
            animationDrawable.start();

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the ring's bottom arcs, which only the sleep loaders fill, then starts the loader of
     * whichever tile or sub-tab is current. For temperature it first writes the no-reading value
     * -327.67 to both stored temperatures. initTempTask(true) then shows today's stored record, or
     * "--", instead of an old live value.
     */
    private void initMain() {
        if (vSport != null) {
            vSport.setProgressBottom(new HashMap<Float, Float>());
        }

        try {
            if (indexCurrent == indexStep) {
                initStepTask(false);
            }
            if (indexCurrent == indexSleep) {
                initSleepTask();
            }

            if (indexCurrent == indexHeart || (indexCurrent == indexHealth && idHealth == R.id.tvHealthHeart)) {
                initHeartTask(0);
            }

            if (indexCurrent == indexBlood || (indexCurrent == indexHealth && idHealth == R.id.tvHealthBlood) || (indexCurrent == indexHealth && idHealth == R.id.tvHealthOxygen)) {
                initBloodTask(0, 0, 0, 0);
            }

            if (indexCurrent == indexSport) {
                initSportTask();
            }

            if ((indexCurrent == indexHealth && idHealth == R.id.tvHealthEcg)) {
                initEcgTask();
            }

            if ((indexCurrent == indexHealth && idHealth == R.id.tvHealthTemperature)) {
                dupMainActivity.sharedPreferences.put("DATA_LAST_SURFACETEMP", String.valueOf(-327.67f));
                dupMainActivity.sharedPreferences.put("DATA_LAST_BODYTEMP", String.valueOf(-327.67f));
                initTempTask(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initEcgTask() {
        new initEcgTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same result as initEcgTask, but the database query runs on the calling thread. The window
     * runs from the start of calenderToday's day to one second before the next day, and only the
     * first record returned is shown. Its health score maps to the ring as score * 360 / 100
     * degrees, so 80 gives 288.
     */
    private void initEcg() {
        if (indexCurrent == indexHealth && idHealth == R.id.tvHealthEcg) {
            if (vSport != null) {
                vSport.setBackground("0", "", getString(R.string.ecg_hrv_health), "");
            }
            tvEcgHeart.setText(String.valueOf(0));
            long start = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000;
            long end = DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000 - 1;
            ArrayList<EcgRecord2> records = iBraceletplusHelper.queryEcgRecords2(macid, mid, start, end);
            if (records.size() > 0) {
                EcgRecord2 ecgRecord2 = records.get(0);
                tvEcgHeart.setText(String.valueOf(ecgRecord2.heartRate));
                vSport.setBackground(String.valueOf(ecgRecord2.healthScore), "", getString(R.string.ecg_hrv_health), "");
                vSport.setProgress(0, ecgRecord2.healthScore * 360f / 100f, 0);
            }
            // On the ECG card the test button opens the test screen, and setBTest(false) gives it
            // the entry label.
            bTest.setVisibility(View.VISIBLE);
            setBTest(false);
        }
    }

    /**
     * Sets the link state from the stored cur_ble_state, then attaches a new adapter before
     * updateType, which can redraw it. The empty chart data created here is later fetched and
     * filled by the sleep and sport loaders. The final OnItemClickGvMain call passes position 0,
     * so the step tile becomes current. When it already was, the early return leaves the views as
     * they are, and onResume's initMain reloads them.
     */
    private void initView() {
        setBle(Integer.valueOf(iBraceletplusHelper.getRunningData("cur_ble_state", "0")));

        saType = new SimpleAdaptarMain(getActivity(), alhmMain,
                R.layout.item_gridview_main,                              // ListItem的XML实现
                new String[]{"tvName"},
                new int[]{R.id.tvName});

        gvMain.setAdapter(saType);
        gvMain.setNumColumns(alhmMain.size());

        updateType();
        //睡眠柱形图
        ColumnChartData data = new ColumnChartData();
        Axis axisX = new Axis();
        axisX.setValues(new ArrayList<AxisValue>());
        axisX.setTextColor(getActivity().getResources().getColor(R.color.grey_dark));
        data.setAxisXBottom(axisX);
        data.setSubSpace(0);
        data.setFillRatio(1.5f);
        ccvSleep.setInteractive(false);
        ccvSleep.setColumnChartData(data);
        //运动柱形图
        ColumnChartData data2 = new ColumnChartData();
        Axis axisX2 = new Axis();
        axisX2.setValues(new ArrayList<AxisValue>());
        axisX2.setTextColor(getActivity().getResources().getColor(R.color.grey_dark));
        data2.setAxisXBottom(axisX2);
        data2.setSubSpace(0);
        data2.setFillRatio(1.1f);
        ccvSport.setInteractive(false);
        ccvSport.setColumnChartData(data2);
        //字体
        Typeface typeface = ViewUtil.getTypeface(getActivity());
        tvCalor.setTypeface(typeface);
        tvDistance.setTypeface(typeface);
        tvTime.setTypeface(typeface);
        //睡眠
        ctvCountDeep.setTypeface(typeface);
        ctvCountLight.setTypeface(typeface);
        ctvCountWake.setTypeface(typeface);
        //心率
        tvHeartMax.setTypeface(typeface);
        tvHeartAvg.setTypeface(typeface);
        tvHeartMin.setTypeface(typeface);
        //血压血氧
        tvBlood.setTypeface(typeface);
        tvBloodOxygen.setTypeface(typeface);
        tvTemperatureMin.setTypeface(typeface);
        tvTemperatureMax.setTypeface(typeface);
        //历史数据
        OnItemClickGvMain(null, gvMain.getChildAt(indexCurrent), 0, 0);

        //ecg
        tvEcgHeart = (TextView) view.findViewById(R.id.tvEcgHeart);
        tvEcgHealth = (TextView) view.findViewById(R.id.tvEcgHealth);
    }

    public void initStepTask(boolean bRight) {
        new initStepTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bRight);
    }

    public void initSleepTask() {
        new initSleepTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Synchronous sleep view for the current tile. The minutes shown come from initSleepWithParams
     * over today's window, while the ring arcs use calenderToday's window. Both windows are
     * shifted by getSleepOffset() seconds from the day boundary.
     */
    private void initSleep() {
        if (indexCurrent != indexSleep) {
            return;
        }
        int t = initSleepWithParams(0, 1, 1440, 3600);

        // Sleep minutes as hours and minutes, for example 450 as "07:30".
        String time = String.format(Locale.getDefault(), "%1$02d:%2$02d", t / 60, t % 60);
        //进度条设置
        long start = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000;
        long sleepOffset = DupMainActivity.getSleepOffset();
        start = start + sleepOffset;
        long end = DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000;
        end = end + sleepOffset - 1;
        ArrayList<SportHistoryItem> sportHistoryItems = iBraceletplusHelper.querySportHistory(macid, mid, 2, start, end);

        // With a factor of 1/240, a full day of 86400 seconds scales to 360, so arc positions and
        // lengths are expressed on a 360 scale.
        HashMap<Float, Float> addBlues = getSleep(sportHistoryItems, 1, 100, start, (1f / 240f));

        vSport.setBackground(time, String.valueOf(R.mipmap.main_sleep), "", "");
        vSport.setProgress(45, 0, 0);
        bTest.setVisibility(View.GONE);

        vSport.setProgressBottom(addBlues);
    }

    /**
     * Builds the sleep chart for a window starting field days from today and returns the sleep
     * minutes. Records fill one-minute slots from the first record to the last: a step of 80 or
     * more counts as deep, 1 to 79 as light. Wake is the span minus sleep, plus one when positive
     * so both end minutes count. Example: first slot 0, last 479, 100 deep and 300 light give wake
     * 479 - 400 + 1 = 80, so the three add up to the 480 minutes covered.
     */
    private int initSleepWithParams(int field, int amount, int samples, int intervalSecond) {
        int firstIndex;
        int lastIndex;

        long startDate;
        long endDate;

        startDate = DateUtil.getDateOffset(new Date(), field).getTime() / 1000;
        long sleepOffset = DupMainActivity.getSleepOffset();
        startDate = startDate + sleepOffset;
        endDate = DateUtil.getDateOffset(new Date(), field + amount).getTime() / 1000;
        endDate = endDate + sleepOffset - 1;

        ArrayList<SportHistoryItem> sportHistoryItems = iBraceletplusHelper.querySportHistory(macid, mid, 2, startDate, endDate);

        int[] all = new int[0];
        int[] labels = new int[0];

        // one sample per minute
        if (sportHistoryItems.size() > 0) {
            // The slot array is sized from the first and last records returned, so the records
            // must come sorted by time for every index to fall inside it.
            firstIndex = (int) (sportHistoryItems.get(0).getTimestamp() - startDate) / 60;
            lastIndex = (int) (sportHistoryItems.get(sportHistoryItems.size() - 1).getTimestamp() - startDate) / 60;

            int sampleCount = (lastIndex - firstIndex) + 1;

            all = new int[sampleCount];
            // Only two axis labels, on the first and last column.
            labels = new int[]{0, sampleCount - 1};
        } else {
            lastIndex = 0;
            firstIndex = 0;
        }

        for (int i = 0; i < all.length; ++i) {
            all[i] = 0;
        }

        int deep = 0;
        int light = 0;

        for (int i = 0; i < sportHistoryItems.size(); ++i) {
            int index = (int) (sportHistoryItems.get(i).getTimestamp() - startDate) / 60 - firstIndex;
            int step = sportHistoryItems.get(i).getStep();

            // Two records in the same minute share a slot, and the later one wins.
            all[index] = step;

            if (step >= 80) {
                ++deep;
            } else if (step >= 1) {
                ++light;
            }
        }

        int sleep = deep + light;

        int wake = lastIndex - firstIndex - sleep;

        if (wake < 0) wake = 0;
        else if (wake > 0) ++wake;

        List<AxisValue> atAllValues = new ArrayList<>();
        for (int i = 0; i < labels.length; ++i) {
            int label = labels[i];
            if (i == labels.length - 1) {
                // The last label is shown one minute later, at the end of the final slot rather
                // than at its start.
                ++label;
            }
            AxisValue axisValue = new AxisValue(labels[i]).setLabel(DupMainActivity.getSleepLabel(label + firstIndex));
            atAllValues.add(axisValue);
        }

        List<Column> atAllColumns = new ArrayList<>();
        for (int i = 0; i < all.length; ++i) {
            int vStep = all[i];
            String label = DupMainActivity.getSleepLabel(firstIndex + i);

            List<SubcolumnValue> values = new ArrayList<>();
            // Bar heights 3, 2 and 1 mark deep, light and wake. Each bar is labelled with its time
            // and shows the label only when selected. A negative step leaves the column empty.
            if (vStep >= 80) {
                values.add(new SubcolumnValue(3, getResources().getColor(R.color.blue_deep)).setLabelTop(true).setLabel(label + getString(R.string.sleep_deep)));
            } else if (vStep >= 1) {
                values.add(new SubcolumnValue(2, getResources().getColor(R.color.blue_light)).setLabelTop(true).setLabel(label + getString(R.string.sleep_light)));
            } else if (vStep >= 0) {
                values.add(new SubcolumnValue(1, getResources().getColor(R.color.yellow)).setLabelTop(true).setLabel(label + getString(R.string.sleep_wake)));
            }
            atAllColumns.add(new Column(values).setHasLabels(true).setHasLabelsOnlyForSelected(true));
        }

        showSleepColumns(atAllColumns, atAllValues);

        ctvCountDeep.setText(DateUtil.getHM(deep));
        ctvCountLight.setText(DateUtil.getHM(light));
        ctvCountWake.setText(DateUtil.getHM(wake));

        if (sportHistoryItems.size() == 0) {
            ccvSleep.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            ccvSleep.setVisibility(View.VISIBLE);
        }

        return sleep;
    }

    /** Puts the sleep columns and their axis labels on the sleep chart. */
    private void showSleepColumns(List<Column> columns, List<AxisValue> axisValues) {
        ColumnChartData data = ccvSleep.getChartData();
        data.setColumns(columns);
        data.getAxisXBottom().setValues(axisValues);
        ccvSleep.setColumnChartData(data);

        // Fixes the vertical range to 0..4, so bars of height 1, 2 and 3 keep the same scale from
        // day to day; the horizontal range is left as the chart computed it.
        Viewport v = ccvSleep.getCurrentViewport();
        v.top = 4;
        v.bottom = 0;

        ccvSleep.setMaximumViewport(v);
    }

    /**
     * Turns records whose step lies in [min, max] into runs of sleep. A run starts at 60 seconds.
     * Each following record within 60 seconds of the previous qualifying one adds the gap, and a
     * larger gap closes the run. Each run is stored as start offset × percent mapped to length ×
     * percent. Example with percent 1/240: a run starting 7200 s after start and spanning 90
     * one-minute records gives 30 → 22.5. An empty list gives an empty map.
     */
    private HashMap<Float, Float> getSleep(ArrayList<SportHistoryItem> sportHistoryItems, int min, int max, long start, float percent) {
        HashMap<Float, Float> aHashMap = new HashMap<>();
        long t = 0;
        long start2 = 0;
        long end = 0;
        for (int i = 0; i < sportHistoryItems.size(); i++) {
            int iStep = sportHistoryItems.get(i).getStep();
            long timestamp = sportHistoryItems.get(i).getTimestamp();
            if (iStep >= min && iStep <= max) {
                if (t == 0) {
                    t += 60;
                    start2 = timestamp;
                } else {
                    if ((timestamp - end) > 60) {
                        aHashMap.put((start2 - start) * percent, t * percent);
                        t = 60;
                        start2 = timestamp;
                    } else {
                        t += (timestamp - end);
                    }
                }
                end = timestamp;
            }
            // This fires on the final record even when that record lies outside [min, max],
            // storing whatever run is open at that point.
            if (i == sportHistoryItems.size() - 1) {
                aHashMap.put((start2 - start) * percent, t * percent);
            }
        }
        return aHashMap;
    }

    /**
     * Toggles measuring for the current card only. The pending delayed close for that mode is
     * cancelled, so an auto-off scheduled after an earlier result cannot end a measurement that
     * was started again. For ECG it opens the test screen instead of toggling.
     */
    @OnClick({R.id.bTest})
    void onPvClicked() {
        try {
            if (isHeart()) {
                bHeart = !bHeart;
                DupMainActivity.mService.setHeartRateMode(bHeart, 180, 0);
                setBTest(bHeart);
                handlerClose.removeCallbacks(runnableCloseHeart);
            } else if (isBlood()) {
                bBlood = !bBlood;
                DupMainActivity.mService.setBloodPressureMode(bBlood);
                setBTest(bBlood);
                handlerClose.removeCallbacks(runnableCloseBlood);
            } else if (isEcg()) {
                startActivity(new Intent(getActivity(), EcgTestActivity.class));
                setBTest(false);
            } else if (isTemperature()) {
                bTemperature = !bTemperature;
                DupMainActivity.mService.setTemperatureMode(bTemperature);
                setBTest(bTemperature);
                handlerClose.removeCallbacks(runnableCloseTemperature);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches off whichever measurement the current card started; OnItemClickGvMain calls it
     * before changing indexCurrent. Cards without a running measurement are left as they are.
     */
    void resetSensorTestMode() {
        try {
            if (isHeart() && bHeart) {
                bHeart = false;
                DupMainActivity.mService.setHeartRateMode(bHeart, 180, 0);
                setBTest(bHeart);
                handlerClose.removeCallbacks(runnableCloseHeart);
            } else if (isBlood() && bBlood) {
                bBlood = false;
                DupMainActivity.mService.setBloodPressureMode(bBlood);
                setBTest(bBlood);
                handlerClose.removeCallbacks(runnableCloseBlood);
            } else if (isTemperature() && bTemperature) {
                bTemperature = false;
                DupMainActivity.mService.setTemperatureMode(bTemperature);
                setBTest(bTemperature);
                handlerClose.removeCallbacks(runnableCloseTemperature);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Running looks dimmed and reads stop; idle looks plain and reads start. The ECG card always
     * reads as an entry button. On the temperature card the state also swaps the text panel for
     * the live chart, and the chart is cleared when measuring ends.
     */
    private void setBTest(boolean b) {
        if (b) {
            bTest.setTextColor(getResources().getColor(R.color.white_50));
            bTest.setBackgroundResource(R.drawable.button_stroken_white_50);
        } else {
            bTest.setTextColor(getResources().getColor(R.color.white));
            bTest.setBackgroundResource(R.drawable.button_stroken_white);
        }
        bTest.setText(getString(b ? R.string.action_stop : R.string.action_start));
        if (isEcg()) {
            bTest.setText(R.string.ecg_enter);
            bTest.setTextColor(getResources().getColor(R.color.white));
        }

        if (isTemperature()) {
            if (b) {
                llTemperatureText.setVisibility(View.INVISIBLE);
                llTemperatureChart.setVisibility(View.VISIBLE);
            } else {
                llTemperatureText.setVisibility(View.VISIBLE);
                heartPolylineView.resetData();
                llTemperatureChart.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void initHeartTask(int iHeartRate) {
        new initHeartTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, iHeartRate);
    }

    /**
     * Synchronous counterpart of the heart loader. The ring uses heart * 360 / 160, so 80 bpm
     * gives 180. The minimum ignores zero readings and replaces a stored minimum of 0.
     */
    private void initHeart(int iHeartRate) {
        try {
            if (isHeart()) {
                bTest.setVisibility(View.VISIBLE);
                vSport.setBackground(iHeartRate == 0 ? "--" : (iHeartRate + ""), "", getString(R.string.unit_bpm), "");

                // Outside a measurement the statistics are reloaded; during one, each live value
                // is added to the running sum. Index 2 multiplied by the count gives the sum, so
                // index 2 serves as the average.
                if (!bHeart) {
                    float[] fValue = iBraceletplusHelper.queryHeartStats(mid, macid, 1);
                    heartMax = fValue[0];
                    heartMin = fValue[1];
                    heartCount = fValue[3];
                    heartAll = fValue[2] * heartCount;
                } else {
                    heartAll += iHeartRate;
                    heartCount += 1f;
                }

                if (heartCount != 0) {
                    tvHeartAvg.setText("" + (int) (heartAll / heartCount));
                }

                if (iHeartRate > heartMax) {
                    heartMax = iHeartRate;
                }
                tvHeartMax.setText((int) heartMax + "");

                if (iHeartRate > 0 && (heartMin == 0 || iHeartRate < heartMin)) {
                    heartMin = iHeartRate;
                }

                tvHeartMin.setText((int) heartMin + "");

                int iProgress = iHeartRate * 360 / 160;
                alhmMain.get(indexCurrent).get("tvName").toString();
                vSport.setProgress(0, iProgress, 0);
            } else if (bHeart) {
                bHeart = false;
                DupMainActivity.mService.setHeartRateMode(bHeart, 0, 0);
            }
            setBTest(bHeart);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initTempTask(boolean bRight) {
        new initTempTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bRight);
    }

    /**
     * Synchronous counterpart of initTempTask. When isRealTime is set, today's stored records are
     * scanned from the last one back, and the first whose second value lies inside -327..327
     * replaces the passed values. The ring uses the whole-degree part of the body value over a
     * 50-degree target: 36.6 gives 36 * 360 / 50 = 259. In Fahrenheit mode the target is converted
     * too.
     */
    private void initTemerature(boolean isRealTime, final float vTemperature2, final float vTemperature3) {
        try {
            if (isTemperature()) {
                float vTemperature = vTemperature2;
                float vTemperature4 = vTemperature3;
                if (isRealTime) {
                    long startTime = DateUtil.getDateOffset(new Date(), 0).getTime() / 1000;
                    long endTime = DateUtil.getDateOffset(new Date(), 1).getTime() / 1000 - 1;
                    Log.d(TAG, String.format("%s %s", DateUtil.getDateYMDHMS(new Date(startTime * 1000)), DateUtil.getDateYMDHMS(new Date(endTime * 1000))));
                    ArrayList<BodyInfoItem> items = iBraceletplusHelper.queryBodyHistory2(
                            macid, mid, 16, startTime, endTime);
                    // use the latest stored reading that lies in the valid range
                    for (int i = items.size() - 1; i >= 0; i--) {
                        BodyInfoItem item = items.get(i);
                        float vTemperature3Item = item.getValue2();
                        if ((vTemperature3Item > -327f) && (vTemperature3Item < 327f)) {
                            vTemperature = item.getValue1();
                            vTemperature4 = vTemperature3Item;
                            break;
                        }
                    }
                }
                bTest.setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("0.00");
                String sDistanceUnit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
                String sUnitTemperature = getString(R.string.unit_temperature);
                float targetTemperature = 50f;
                float v1 = vTemperature;
                float v2 = vTemperature4;
                if (sDistanceUnit.equals("1")) {
                    v1 = ConvertUtil.getFahrenheit(vTemperature);
                    v2 = ConvertUtil.getFahrenheit(vTemperature4);
                    targetTemperature = ConvertUtil.getFahrenheit(50f);
                    sUnitTemperature = getString(R.string.unit_temperature_f);
                }
                String sTemperature = df.format(v1);
                String sTemperature2 = df.format(v2);
                // Values at or beyond ±327 are shown as "--", matching the -327.67 marker for no
                // reading.
                vSport.setBackground((((v2 <= -327) || (v2 >= 327)) ? ("--" + sUnitTemperature) : (sTemperature2 + sUnitTemperature)), "", "", "");
                if (bTemperature == false)
                    temperatureMax = iBraceletplusHelper.queryHeartStats(mid, macid, 1)[0];
                if (v2 > temperatureMax) {
                    temperatureMax = v2;
                }
                tvTemperatureMinUnit.setText(sUnitTemperature);
                tvTemperatureMaxUnit.setText(sUnitTemperature);
                tvTemperatureMin.setText(((v1 <= -327) || (v1 >= 327)) ? "--" : sTemperature);
                tvTemperatureMax.setText(((v2 <= -327) || (v2 >= 327)) ? "--" : sTemperature2);
                String tvName = alhmMain.get(indexCurrent).get("tvName").toString();
                int progress = 0;
                if ((v2 > -327) && (v2 < 327)) {
                    progress = (int) v2 * 360 / (int) targetTemperature;
                }
                vSport.setProgress(0, progress, 0f);

                Message msg = Message.obtain();
                msg.obj = v2;
                msg.what = 2;
                calcDataHandler.sendMessage(msg);
                setBTest(bTemperature);
            } else {
                if (bTemperature) {
                    bTemperature = false;
                    DupMainActivity.mService.setTemperatureMode(false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initBloodTask(final int systolic, final int diastolic, final int oxygen, final int fatigue){
        new initBloodTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, systolic, diastolic, oxygen, fatigue);
    }

    /**
     * Synchronous counterpart of the blood loader, for pressure only. Both rings use a 180 scale:
     * 120/80 gives 240 and 160 degrees. Fatigue of 67 and above reads heavy, 34 to 66 middle, 1 to
     * 33 light, and 0 or less "--".
     */
    private void initBlood(int systolic, int diastolic, int oxygen, int fatigue) {
        try {
            if (isBlood()) {
                // All zero means nothing was passed in. Type 4 supplies systolic and diastolic, type 15
                // supplies oxygen and type 13 supplies fatigue.
                if ((systolic==0) && (diastolic==0) && (oxygen==0) && (fatigue==0)) {
                    ArrayList<HashMap<String, Object>> values1 = iBraceletplusHelper.queryHeart(mid, macid, 4, 1);
                    if (values1.size() > 0) {
                        systolic = (int) ((float) values1.get(0).get("value"));
                        diastolic = (int) ((float) values1.get(0).get("shrinkvalue"));
                    }
                    ArrayList<HashMap<String, Object>> values2 = iBraceletplusHelper.queryHeart(mid, macid, 15, 1);
                    if (values2.size() > 0) oxygen = (int) ((float) values2.get(0).get("value"));
                    ArrayList<HashMap<String, Object>> values3 = iBraceletplusHelper.queryHeart(mid, macid, 13, 1);
                    if (values3.size() > 0) fatigue = (int) ((float) values3.get(0).get("value"));
                }

                bTest.setVisibility(View.VISIBLE);
                int progress1 = systolic * 360 / 180;
                int progress2 = diastolic * 360 / 180;
                String sBlood = "--/--";
                if ((systolic != 0) || (diastolic != 0)) sBlood = systolic + "/" + diastolic;
                vSport.setBackground(sBlood, "", getString(R.string.unit_mmhg), "");
                vSport.setProgress(0, progress1, progress2);
                tvBlood.setText(sBlood);
                tvBloodOxygen.setText(String.format("%s", oxygen));
                if (fatigue >= 67) {
                    tvBloodFatigue.setText(R.string.blood_fatigue_heavy);
                } else if (fatigue >= 34) {
                    tvBloodFatigue.setText(R.string.blood_fatigue_middle);
                } else {
                    if (fatigue > 0) tvBloodFatigue.setText(R.string.blood_fatigue_light);
                    else tvBloodFatigue.setText("--");
                }
            } else {
                if (bBlood) {
                    bBlood = false;
                    DupMainActivity.mService.setBloodPressureMode(false);
                }
            }
            setBTest(bBlood);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void initSportTask(){
        new initSportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Synchronous counterpart of initSportTask for calenderToday's day. Each record is placed by
     * minute of day, and its type minus 101 picks the mode. Calories are summed per mode and
     * overall, and every minute with calories counts toward the shown duration.
     */
    private void initSport() {
        if(indexCurrent != indexSport) return;
        long startTime = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000;
        long endTime = DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000 - 1;

        ArrayList<SportHistoryItem> shis = iBraceletplusHelper.querySportHistory(
                macid, mid, 100, startTime, endTime);

        //柱状图
        int time;
        // One slot per minute of the day, 1440 in all.
        int[] iaType = new int[1440];
        int[] iaCalor = new int[1440];

        int[] iaModeCalor = new int[139];
        int sumCalor = 0;
        int countSport = 0;

        for (int i = 0; i < shis.size(); i++) {
            int mode = shis.get(i).getType() - 101;
            time = (int) (shis.get(i).getTimestamp() - startTime) / 60;
            int calor = shis.get(i).getCalorie();
            // Records in the same minute overwrite each other's type and calories in the
            // per-minute slots, while the per-mode and overall totals still add every record.
            iaType[time] = mode;
            iaCalor[time] = calor;
            iaModeCalor[mode] += calor;
            sumCalor += calor;
            if(calor > 0)countSport++;
        }
        bTest.setVisibility(View.GONE);
        // Reuses the shared progress field last written by the step loader.
        vSport.setProgress(0, progress, 0f);
        String sCalor = ConvertUtil.formatCalor(sumCalor);

        String sDuration = DateUtil.getHM(countSport);
        vSport.setBackground(sCalor, "", getString(R.string.unit_kcal), sDuration);

        ArrayList<HashMap<String, Integer>> hmSport = new ArrayList<>();
        for (int i = 0; i < 139; i++) {
            HashMap<String, Integer> data = new HashMap<>();
            data.put("mode", i);
            data.put("calor", iaModeCalor[i]);
            data.put("color", iaColorSport[i]);
            data.put("name", iaNameSport[i]);
            hmSport.add(data);
        }

        // Sorted by calories, most first. The top three modes get their own rows, and the fourth
        // row shows the rest: totals of 300, 200, 100, 50 and 20 give 670 - 600 = 70. Each row is
        // visible only when its mode has calories.
        Collections.sort(hmSport, new Comparator<HashMap<String, Integer>>() {

            @Override
            public int compare(HashMap<String, Integer> arg0,
                               HashMap<String, Integer> arg1) {
                return arg1.get("calor") - arg0.get("calor");
            }
        });

        llCalor4.setVisibility(hmSport.get(3).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        llCalor3.setVisibility(hmSport.get(2).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        llCalor2.setVisibility(hmSport.get(1).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        llCalor1.setVisibility(hmSport.get(0).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        tvCount4.setText(ConvertUtil.formatCalor(sumCalor - hmSport.get(2).get("calor") - hmSport.get(1).get("calor") - hmSport.get(0).get("calor")));
        ivColor3.setImageResource(hmSport.get(2).get("color"));
        tvCount3.setText(ConvertUtil.formatCalor(hmSport.get(2).get("calor")));
        tvName3.setText(hmSport.get(2).get("name"));
        ivColor2.setImageResource(hmSport.get(1).get("color"));
        tvCount2.setText(ConvertUtil.formatCalor(hmSport.get(1).get("calor")));
        tvName2.setText(hmSport.get(1).get("name"));
        ivColor1.setImageResource(hmSport.get(0).get("color"));
        tvCount1.setText(ConvertUtil.formatCalor(hmSport.get(0).get("calor")));
        tvName1.setText(hmSport.get(0).get("name"));

        // Leading and trailing zero-calorie records are dropped, so the chart spans only active
        // minutes; a day without any shows the empty text instead.
        Iterator<SportHistoryItem> iterator = shis.iterator();
        while (iterator.hasNext()){
            if (iterator.next().getCalorie() == 0) iterator.remove();
            else break;
        }

        for (int i = shis.size() - 1; i >= 0; i--) {
            if (shis.get(i).getCalorie() == 0) shis.remove(i);
            else break;
        }
        if (shis.size() == 0) {
            ccvSport.setVisibility(View.GONE);
            tvEmptySport.setVisibility(View.VISIBLE);
            return;
        } else {
            tvEmptySport.setVisibility(View.GONE);
            ccvSport.setVisibility(View.VISIBLE);
        }

        long timeFirst = 0;
        long timeLast = 1439;
        if (shis.size() > 0) {
            timeFirst = (shis.get(0).getTimestamp() - startTime) / 60;
            timeLast = (shis.get(shis.size() - 1).getTimestamp() - startTime) / 60;
        }

        ArrayList<AxisValue> axisXValues = new ArrayList<>();
        ArrayList<Column> columns = new ArrayList<Column>();
        for (int index = 0; index < 1440; index++) {
            // Labels go on the first and last active minute and on their midpoint, computed from
            // integer halves: 540 and 601 give 270 + 300 = 570.
            if ((index == timeFirst) || (index == timeLast) || (index == timeFirst / 2 + timeLast / 2))
                axisXValues.add(new AxisValue(index).setLabel(DateUtil.getHM(index)));
            ArrayList<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            int type = iaType[index];
            int color = getResources().getColor(iaColorSport[type]);
            // An active minute's bar is as tall as its mode's whole-day total, not the minute's
            // own calories, so all minutes of one mode stand level and modes compare by total.
            int calor = iaCalor[index] == 0 ? 0 : iaModeCalor[type];
            values.add(new SubcolumnValue(calor, color));
            Column column = new Column(values);
            columns.add(column);
        }
        ColumnChartData columnData = ccvSport.getColumnChartData();
        Axis axisXBottom = columnData.getAxisXBottom();
        axisXBottom.setValues(axisXValues);
        columnData.setColumns(columns);
        ccvSport.setColumnChartData(columnData);
        Viewport viewport = ccvSport.getCurrentViewport();
        // The viewport is narrowed to the active span, from the first to the last active minute.
        viewport.left = timeFirst;
        viewport.right = timeLast;
        ccvSport.setMaximumViewport(viewport);
    }

    /**
     * The bar's width is battery * 20 / 100 dp before conversion to pixels: 100 gives 20 dp and 45
     * gives 9 dp.
     */
    private void setBattery(int battery) {
        ViewGroup.LayoutParams params = vBattery.getLayoutParams();
        int width = ViewUtil.dp2px(getActivity(), battery * 20f / 100 );
        params.width = width;
        vBattery.setLayoutParams(params);
    }

    /**
     * Connected shows the sync icon. Any other state ends the sync flag in memory and in running
     * data, hides the icon and replaces any sync percentage text with the date.
     */
    private void setBle(int ble){
        if (ble == BluetoothProfile.STATE_CONNECTED)
            ivState.setVisibility(View.VISIBLE);
        else {
            dupMainActivity.bSync = false;
            saveServiceSyncState(dupMainActivity.bSync);
            ivState.setVisibility(View.INVISIBLE);
            tvToday.setText(DateUtil.getDateString(calenderToday.getTime(), 0, 2));
        }

    }

    @OnClick(R.id.llWalk)
    public void onLlWalkClicked() {
        startActivity(new Intent(getActivity(), DetailWalkActivity.class));
    }

    @OnClick(R.id.llSleep)
    public void onLlSleepClicked() {
        startActivity(new Intent(getActivity(), DetailSleepActivity.class));
    }

    @OnClick(R.id.llHeart)
    public void onLlHeartClicked() {
        startActivity(new Intent(getActivity(), DetailHeartActivity.class));
    }

    /**
     * The oxygen flag decides whether the blood panel opens the oxygen history or the
     * blood-pressure history.
     */
    @OnClick(R.id.llBlood)
    public void onLlBloodClicked() {
        boolean oxygen = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_OXYGEN", "false"));
        if(oxygen) {
            startActivity(new Intent(getActivity(), DetailOxygenActivity.class));
        } else {
            startActivity(new Intent(getActivity(), DetailBloodActivity.class));
        }
    }

    @OnClick(R.id.llSport)
    public void onLlSportClicked() {
        startActivity(new Intent(getActivity(), DetailSportActivity.class));
    }

    @OnClick(R.id.llECG)
    public void onLlEcgClicked() {
        startActivity(new Intent(getActivity(), EcgSessionHistoryActivity.class));
    }

    @OnClick(R.id.llTemperature)
    public void onLlTemperatureClicked() {
        startActivity(new Intent(getActivity(), DetailBodyTemperatureActivity.class));
    }


    @OnClick(R.id.tvBpAdjust)
    public void onBPAdjustClicked() {
        startActivity(new Intent(getActivity(), BpAdjustActivity.class));
    }

    @OnClick(R.id.llECGXT)
    public void onLlEcgXtClicked() {
        startActivity(new Intent(getActivity(), EcgXtTestActivity.class));
    }


    /**
     * Starts the four-minute stream of fake temperature broadcasts and marks isTest.
     */
    private void startTest() {
        isTest = true;
        countDownTimer.start();
    }

    @OnClick(R.id.tvToday)
    void OnClicktvToday() {
    }

    @OnClick(R.id.bTest)
    public void onViewClick() {
    }

	/**
	 * ECG loader: the background step reads calenderToday's ECG records, and the main-looper step
	 * shows the first one returned. Both steps check isEcg, so a switch away in between drops the
	 * result.
	 */
	private class initEcgTask extends AsyncTask<Integer, Integer, String> {

		protected ArrayList<EcgRecord2> arrayList;

		@Override
		protected String doInBackground(Integer... params) {

			try{
				if(!isEcg()){
					return "";
				}

				// The window runs from the start of the day to one second before the next day
				// starts.
				long input_Time_ini = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime()/1000;
				long input_Time_end = DateUtil.getDateOffset(calenderToday.getTime(), +1).getTime()/1000;
				input_Time_end = input_Time_end - 1;

				arrayList = iBraceletplusHelper.queryEcgRecords2(macid, mid, input_Time_ini, input_Time_end);

				
			}catch (NullPointerException exception){
				Log.d(TAG, "initStep runOnUiThread NullPointerException occured");
			}catch (IllegalStateException exception){
				Log.d(TAG, "initStep runOnUiThread IllegalStateException occured");
			} catch(Exception e){
				Log.d(TAG, "initStep runOnUiThread Exception occured");
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if(!isEcg()){
						return;
					}
					try{

						if(vSport!=null){
							vSport.setBackground("0","", getString(R.string.ecg_hrv_health),"");
						}
						tvEcgHeart.setText(String.valueOf(0));

						// With no record the ring text and the heart value stay at 0.
						if(arrayList.size()>0){

							EcgRecord2 item = arrayList.get(0);
							tvEcgHeart.setText(String.valueOf(item.heartRate));

							vSport.setBackground(String.valueOf(item.healthScore),"", getString(R.string.ecg_hrv_health),"");
							vSport.setProgress(0, item.healthScore * 360.f / 100, 0);

						}

						bTest.setVisibility(View.VISIBLE);
						setBTest(false);

					} catch (Exception e) {
						Log.d(TAG, "initEcg onPostExecute Exception occured");
					}

				}
			}, delay_show_ui_timeout);
		}


	}

	/**
	 * Step loader. The background step sums the day's history steps and derives distance and
	 * calories with the formulas chosen by the FUNCTION_NEW_DISTANCE flags. It then reads the live
	 * counters P_TEMP_*, which take priority. The history values replace them only when the live
	 * step count is 0 and the caller passed true. time is the number of history rows for the day.
	 */
	private class initStepTask extends AsyncTask<Boolean, Integer, String> {

		private int step = 0;
		private int distance = 0;
		private int calorie = 0;
		private int time = 0;
		private String note = "";
		private String note2 = "";
		private String unitText = "";

		@Override
		protected String doInBackground(Boolean... params) {

			try{
				if(params.length==0){
					return "";
				}

				if(indexCurrent!=indexStep){
					return "";
				}

				boolean updateProgress = params[0];
				long input_Time_ini = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime()/1000;
				// The end is the start plus 86399 seconds rather than the next day's start.
				long input_Time_end = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime()/1000 + 24*60*60 - 1;

				ArrayList<SportHistoryItem> arrayList = iBraceletplusHelper.querySportHistory(macid, mid, 1,
						input_Time_ini, input_Time_end);

				int stepTotal = 0;
				for (int j = 0; j < arrayList.size(); j++) {
					SportHistoryItem ashi = arrayList.get(j);
					stepTotal += ashi.getStep();
				}

				float totalDistance = ConvertUtil.getDistance(stepTotal, height);
				// FUNCTION_NEW_DISTANCE3, checked second, overrides both distance and calories
				// when set.
				if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"))) {
					totalDistance = ConvertUtil.getDistance2(stepTotal, height);
				}
				float totalCalorie = ConvertUtil.getCalorie(totalDistance, weight);
				if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"))) {
					totalDistance = ConvertUtil.getDistance3(stepTotal, height);
					totalCalorie = ConvertUtil.getCalorie3(totalDistance, weight);
				}

				step = Integer.parseInt(iBraceletplusHelper.getRunningData("P_TEMP_STEP" + macid, "0"));
				distance = Integer.parseInt(iBraceletplusHelper.getRunningData("P_TEMP_DISTANCE" + macid, "0"));
				calorie = Integer.parseInt(iBraceletplusHelper.getRunningData("P_TEMP_CALORIE" + macid, "0"));
				time = arrayList.size();

				if (step==0 && updateProgress) {
					step = stepTotal;
					distance = (int)totalDistance;
					calorie = (int) totalCalorie;
				}

				// With a goal of 4000, 3000 steps give a ring angle of 270 and 75% in note2.
				progress = step * 360 / stepGoal;

				String name = alhmMain.get(indexCurrent).get("tvName").toString();

				String unit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
				unitText = getString(R.string.unit_km);
				if(unit.equals("1")){
					// In mile mode the distance is scaled by KM2MILE and truncated to an int
					// before display.
					distance = (int)(distance * CommonAttributes.KM2MILE);
					unitText = getString(R.string.unit_mile);
				}

				String strStepGoal = iBraceletplusHelper.getRunningData("P_GOAL_STEP", "4000");
				note = getString(R.string.target) + " " +strStepGoal+" " + getString(R.string.unit_step);
				note2 = getString(R.string.target_finish) + " " + step * 100 / stepGoal + "%";

			}catch (NullPointerException exception){
				Log.d(TAG, "initStep runOnUiThread NullPointerException occured");
			}catch (IllegalStateException exception){
				Log.d(TAG, "initStep runOnUiThread IllegalStateException occured");
			} catch(Exception e){
				Log.d(TAG, "initStep runOnUiThread Exception occured");
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Checked again on the main looper, because the tile may have changed while
					// the query ran.
					if(indexCurrent!=indexStep){
						return;
					}
					try {

						vSport.setBackground(String.valueOf(step), String.valueOf(R.mipmap.main_walk), note, note2);

						/* 連步測試按鈕 */
						bTest.setVisibility(View.GONE);

						vSport.setProgress(0, progress, 0);

						tvCalor.setText(""+calorie);
						// Integer division by 10 comes first, then float division by 100: 12345 is
						// shown as 12.34.
						tvDistance.setText(""+ (distance/10) /100.f);
						tvUnitDistance.setText(unitText);
						// Minutes as hours and minutes: 95 is shown as 01:35.
						tvTime.setText(String.format("%1$02d:%2$02d", time/60, time%60));
						if(pbCalor!=null) pbCalor.setProgress(progress);
						if(pbDistance!=null) pbDistance.setProgress(progress);
						if(pbTime!=null) pbTime.setProgress(time);

					} catch(Exception e){
						Log.d(TAG, "initStep onPostExecute Exception occured");
					}

				}
			}, delay_show_ui_timeout);
		}
	}

	/**
	 * Writes 2160 generated one-minute rows, a day and a half, from a fixed start under a fixed
	 * device id, filling and inserting one SportHistoryItem for every row. Between 08:00 and 21:00
	 * rows are type 1 with random steps. In the hours from 09:00, 14:00 and 18:00 a random sport
	 * type from 101 to 239 is drawn and kept for up to 60 further rows. Other hours get type 2
	 * with fixed step values. The last 15 minutes of a day get type 1 with 10 steps.
	 */
	private class loadDemoSleepTask extends AsyncTask<Long, Integer, String> {

		@Override
		protected String doInBackground(Long... params) {

			int loadDays = 1; //產生demo天數
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			long ts = sdf.parse("2023-11-28 00:00", new ParsePosition(0)).getTime()/1000;
			int counter = (int)(loadDays*24*60*1.5f);

			int step_type = 0;
			int seconds = 0;
			Random r = new Random();
			SportHistoryItem sportHistoryItem = new SportHistoryItem();

			for( int i=0; i<counter; i++){
				int step = 0;
				long offset = 60 * i;
				long timestamp = ts + offset;

				// Progress is the row index as a whole percentage of the total.
				publishProgress((int)(i*100/counter));

				int min = (int)(i % (24*60));
				Log.d(TAG, "loadDemoTask posInDay " + min);

				step= r.nextInt(100);

				// a random sport type is kept for up to 60 further minutes
				if(step_type>100 && seconds<60) {

					seconds++;

				} else {

					step_type = 1;
					if(min >= 8*60 && min <= 21*60){

						step_type=1;

						if(min > 9*60 && min < 10*60){
							step_type = r.nextInt(139)+101;
							Log.d(TAG, "loadDemoTask 9:00 - 10:00 type "+step_type);
						}
						else if(min < 15*60 && min > 15*60-60){
							step_type = r.nextInt(139)+101;
							Log.d(TAG, "loadDemoTask 14:00 - 15:00 type "+step_type);
						}
						else if(min < 19*60 && min > 19*60-60){
							step_type = r.nextInt(139)+101;
							Log.d(TAG, "loadDemoTask 18:00 - 19:00 type "+step_type);
						}

					} else {

						step_type=1;

						if(min <= 24*60 && min >=24*60-15){
							step = 10;
							step_type=1;
						} else {
							step = 40;
							step_type=2;
							if(min > 21*60 && min < 22*60){
								step = 40;
							}else if(min > 22*60 && min < 23*60){
								step = 99;
							}else if(min > 0 && min < 60){
								step = 40;
							}else if(min > 2*60 && min < 3*60){
								step = 99;
							}else{
								step = 20;
							}

						}

					}
					seconds = 0;
				}
				sportHistoryItem.setTimestamp(timestamp);
				sportHistoryItem.setTimezone("+0800");
				sportHistoryItem.setType(step_type);
				sportHistoryItem.setStep(step);
				sportHistoryItem.setDistance(((int)(step*0.5)));
				sportHistoryItem.setCalorie(step);

				iBraceletplusHelper.insertSportHistory("02:00:47:88:A2:92", "", sportHistoryItem, true, false);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "loadDemoTask " + values[0] + "%");

		}
	}

    /**
     * Heart loader. A passed value of 0 is replaced by the first row queryHeart returns for type
     * 1, the type BleTask writes heart readings to. The second isHeart check catches a tile change
     * during the query and switches a running measurement off. Outside a measurement the
     * statistics are reloaded; during one, the live value is added to the running sum and count.
     */
    private class initHeartTask extends AsyncTask<Integer,Integer,String> {
        protected int heart;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                int length = params.length;
                if (length < 1) return "";
                if (!isHeart()) return "";
                heart = params[0];
                if (heart == 0) {
                    ArrayList<HashMap<String, Object>> alhmLastHeart = iBraceletplusHelper.queryHeart(mid, macid, 1, 1);
                    if (alhmLastHeart.size() > 0) {
                        heart = (int) ((float) alhmLastHeart.get(0).get("value"));
                    }
                }
                if (!isHeart()) {
                    if (bHeart) {
                        bHeart = false;
                        DupMainActivity.mService.setHeartRateMode(false, 0, 0);
                    }
                } else {
                    if (!bHeart) {
                        float[] resArray = iBraceletplusHelper.queryHeartStats(mid, macid, 1);
                        heartMax = resArray[0];
                        heartMin = resArray[1];
                        heartCount = resArray[3];
                        // Index 2 times index 3 rebuilds the sum with index 2 as the average: 72.5
                        // over 40 readings gives 2900.
                        heartAll = resArray[2] * resArray[3];
                    } else {
                        heartAll += heart;
                        heartCount++;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Handler handlerPostExecute = new Handler(Looper.getMainLooper());
            handlerPostExecute.postDelayed(new Runnable() {
                public void run() {
                    if (!isHeart()) return;
                    try {
                        bTest.setVisibility(View.VISIBLE);

                        // A value of 0 shows "--". The ring uses heart * 360 / 160, so 80 bpm
                        // fills 180, and the minimum ignores zeros.
                        vSport.setBackground(heart == 0 ? "--" : String.valueOf(heart), "", getString(R.string.unit_bpm), "");
                        if (heartCount != 0) tvHeartAvg.setText("" + (int) (heartAll / heartCount));
                        if (heart > heartMax) heartMax = heart;
                        tvHeartMax.setText("" + (int) heartMax);
                        if (heart > 0 && (heartMin == 0 || heart < heartMin)) heartMin = heart;
                        tvHeartMin.setText("" + (int) heartMin);
                        alhmMain.get(indexCurrent).get("tvName").toString();
                        vSport.setProgress(0, heart * 360 / 160, 0);
                        setBTest(bHeart);
                    } catch (Exception e) {
                        Log.d(TAG, "initHeart onPostExecute Exception occured");
                    }
                }
            }, delay_show_ui_timeout);
        }
    }

    /**
     * Sleep loader for calenderToday's day, so it follows the ivPre and ivNext buttons. It
     * computes slots, counts, columns and arcs off the main thread and hands them to
     * showSleepColumns on the main looper. The rules match initSleepWithParams: 80 and up is deep,
     * 1 to 79 light, and wake comes from the span.
     */
    private class initSleepTask extends AsyncTask<Boolean,Integer,String> {
        protected int countTotal = 0;
        protected int countLight = 0;
        protected int countDeep = 0;
        protected int countWake = 0;
        protected ArrayList<SportHistoryItem> alSportInitSleep;
        protected HashMap<Float, Float> hmSleep;
        protected List<Column> columnsSleep;
        protected List<AxisValue> axisValuesSleep;

        @Override
        protected String doInBackground(Boolean... params) {
            try {
                int length = params.length;
                if (indexCurrent != indexSleep) return "";

                long timeStart = (DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000) + DupMainActivity.getSleepOffset();
                long timeEnd = (DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000) + DupMainActivity.getSleepOffset() - 1;
                alSportInitSleep = iBraceletplusHelper.querySportHistory(macid, mid, 2, timeStart, timeEnd);
                int[] values = new int[0];
                int[] labels = new int[0];
                int minStart=0, minEnd=0;
                if (alSportInitSleep.size() > 0) {
                    labels = new int[2];
                    labels[0] = 0;
                    minStart = (int) (alSportInitSleep.get(0).getTimestamp() - timeStart) / 60;
                    minEnd = (int) (alSportInitSleep.get(alSportInitSleep.size() - 1).getTimestamp() - timeStart) / 60;
                    // labels[1] is the last slot index, one less than the number of slots.
                    labels[1] = minEnd - minStart;
                    values = new int[(labels[1]) + 1];
                }
                for (int i=0; i<values.length; i++) values[i] = 0;
                for (int i=0; i<alSportInitSleep.size(); i++) {
                    int index = (int)(alSportInitSleep.get(i).getTimestamp() - timeStart) / 60 - minStart;
                    int step = alSportInitSleep.get(i).getStep();
                    values[index] = step;
                    if (step >= 80) countDeep++;
                    else if (step >= 1) countLight++;
                    else if (step >= 0) countWake++;
                }
                countTotal = countDeep + countLight;
                // The wake count from the loop above is replaced here by the span minus sleep,
                // plus one when positive.
                countWake = minEnd - minStart - countTotal;
                if (countWake < 0) countWake = 0;
                else if (countWake > 0) countWake++;
                List<AxisValue> axisValues = new ArrayList<AxisValue>();
                for (int i=0; i<labels.length; i++) {
                    int value = labels[i];
                    if (i == labels.length - 1) value++;
                    axisValues.add(new AxisValue(labels[i]).setLabel(DupMainActivity.getSleepLabel(value + minStart)));
                }
                List<Column> columns = new ArrayList<Column>();
                for (int i=0; i<values.length; i++) {
                    int value = values[i];
                    String sLabelTime = DupMainActivity.getSleepLabel(i + minStart);
                    List<SubcolumnValue> subcolumnValues = new ArrayList<SubcolumnValue>();
                    if (value >= 80) {
                        subcolumnValues.add(new SubcolumnValue(3.0f, getResources().getColor(R.color.blue_deep)).setLabelTop(true)
                                .setLabel(sLabelTime + getString(R.string.sleep_deep)));
                    } else if (value >= 1) {
                        subcolumnValues.add(new SubcolumnValue(2.0f, getResources().getColor(R.color.blue_light)).setLabelTop(true)
                                .setLabel(sLabelTime + getString(R.string.sleep_light)));
                    } else if (value >= 0) {
                        subcolumnValues.add(new SubcolumnValue(1.0f, getResources().getColor(R.color.yellow)).setLabelTop(true)
                                .setLabel(sLabelTime + getString(R.string.sleep_wake)));
                    }
                    Column column = new Column(subcolumnValues).setHasLabels(true).setHasLabelsOnlyForSelected(true);
                    columns.add(column);
                }
                columnsSleep = columns;
                axisValuesSleep = axisValues;
                // The ring arcs use the chart's records of the same day.
                hmSleep = getSleep(alSportInitSleep, 1, 100, timeStart, 0.004166667F);
            } catch (NullPointerException e) {
                Log.d(TAG, "initStep runOnUiThread NullPointerException occured");
            } catch (IllegalStateException e) {
                Log.d(TAG, "initStep runOnUiThread IllegalStateException occured");
            } catch (Exception e) {
                Log.d(TAG, "initStep runOnUiThread Exception occured");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Handler handlerPostExecute = new Handler(Looper.getMainLooper());
            handlerPostExecute.postDelayed(new Runnable() {
                public void run() {
                    if (indexCurrent != indexSleep) return;
                    try {
                        ctvCountDeep.setText(DateUtil.getHM(countDeep));
                        ctvCountLight.setText(DateUtil.getHM(countLight));
                        ctvCountWake.setText(DateUtil.getHM(countWake));
                        // This list is the one the chart was built from.
                        if (alSportInitSleep.size() == 0) {
                            ccvSleep.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            ccvSleep.setVisibility(View.VISIBLE);
                        }

                        String sleepText = String.format(Locale.getDefault(), "%1$02d:%2$02d", countTotal / 60, countTotal % 60);
                        vSport.setBackground(sleepText, String.valueOf(R.mipmap.main_sleep), "", "");
                        vSport.setProgress(45, 0, 0);
                        bTest.setVisibility(View.GONE);
                        vSport.setProgressBottom(hmSleep);
                        showSleepColumns(columnsSleep, axisValuesSleep);
                    } catch (Exception e) {
                        Log.d(TAG, "initSleep onPostExecute Exception occured");
                    }
                }
            }, delay_show_ui_timeout);
        }
    }

    /**
     * Temperature loader. It starts from the last values in shared preferences, which the receiver
     * writes live and initMain resets to -327.67. When bManual is true, today's stored records
     * override them. That window is today by new Date(), not calenderToday. In Fahrenheit mode
     * both values and the 50-degree scale maximum are converted before the main-looper step shows
     * them.
     */
    private class initTempTask extends AsyncTask<Boolean,Integer,String> {
        protected float surfaceTemp;
        protected float bodyTemp;
        protected float maxTemp = 50;
        protected String tempUnit;
        @Override
        protected String doInBackground(Boolean... params) {
            try {
                int length = params.length;
                if (length < 1) return "";
                if (!isTemperature()) return "";
                boolean bManual = params[0];
                surfaceTemp = Float.parseFloat(dupMainActivity.sharedPreferences.getString("DATA_LAST_SURFACETEMP", String.valueOf(-327.67F)));
                bodyTemp = Float.parseFloat(dupMainActivity.sharedPreferences.getString("DATA_LAST_BODYTEMP", String.valueOf(-327.67F)));
                try {
                    if (!isTemperature()) {
                        if (bTemperature) {
                            bTemperature = false;
                            DupMainActivity.mService.setTemperatureMode(false);
                        }
                    } else {
                        if (bManual) {
                            long timeStart = (DateUtil.getDateOffset(new Date(), 0).getTime() / 1000);
                            long timeEnd = (DateUtil.getDateOffset(new Date(), 1).getTime() / 1000) - 1;
                            Log.d(TAG, String.format("%s %s", DateUtil.getDateYMDHMS(new Date(timeStart * 1000)), DateUtil.getDateYMDHMS(new Date(timeEnd * 1000))));
                            ArrayList<BodyInfoItem> alBodyInfo = iBraceletplusHelper.queryBodyHistory2(macid, mid, 16, timeStart, timeEnd);
                            // Scanned from the last row back; the first row whose body value lies
                            // inside -327..327 wins.
                            for (int i = alBodyInfo.size() - 1; i >=0; i--) {
                                BodyInfoItem bi = alBodyInfo.get(i);
                                float surfaceTemp, bodyTemp;
                                bodyTemp = bi.getValue2();
                                surfaceTemp = bi.getValue1();
                                if ((bodyTemp > -327) && (bodyTemp < 327)) {
                                    this.bodyTemp = bodyTemp;
                                    this.surfaceTemp = surfaceTemp;
                                    break;
                                }
                            }
                        }
                        if (!bTemperature) {
                            // Outside a measurement temperatureMax is reseeded from index 0 of
                            // queryHeartStats(mid, macid, 1).
                            float [] resArray = iBraceletplusHelper.queryHeartStats(mid, macid, 1);
                            temperatureMax = resArray[0];
                        }
                        String distanceUnit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
                        tempUnit = getString(R.string.unit_temperature);
                        if (distanceUnit.equals("1")) {
                            surfaceTemp = ConvertUtil.getFahrenheit(surfaceTemp);
                            this.bodyTemp = ConvertUtil.getFahrenheit(bodyTemp);
                            maxTemp = ConvertUtil.getFahrenheit(maxTemp);
                            tempUnit = getString(R.string.unit_temperature_f);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (NullPointerException e) {
                Log.d(TAG, "initStep runOnUiThread NullPointerException occured");
            } catch (IllegalStateException e) {
                Log.d(TAG, "initStep runOnUiThread IllegalStateException occured");
            } catch (Exception e) {
                Log.d(TAG, "initStep runOnUiThread Exception occured");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Handler handlerPostExecute = new Handler(Looper.getMainLooper());
            handlerPostExecute.postDelayed(new Runnable() {
                public void run() {
                    if (!isTemperature()) return;
                    try {
                        bTest.setVisibility(View.VISIBLE);
                        DecimalFormat df = new DecimalFormat("0.00");
                        String sSurfaceTemp = df.format(surfaceTemp);
                        String sBodyTemp = df.format(bodyTemp);
                        vSport.setBackground((((bodyTemp <= -327.0F) || (bodyTemp >= 327.0F))
                                ? "--" : sBodyTemp) + tempUnit, "", "", "");

                        if (bodyTemp > temperatureMax) temperatureMax = bodyTemp;
                        tvTemperatureMinUnit.setText(tempUnit);
                        tvTemperatureMaxUnit.setText(tempUnit);
                        tvTemperatureMin.setText((surfaceTemp <= -327.0F || surfaceTemp >= 327.0F) ? "--" : sSurfaceTemp);
                        tvTemperatureMax.setText((bodyTemp <= -327.0F || bodyTemp >= 327.0F) ? "--" : sBodyTemp);

                        alhmMain.get(indexCurrent).get("tvName").toString();
                        int angle = 0;
                        // Whole degrees over the scale maximum: 36.6 gives 36 * 360 / 50 = 259.
                        if ((bodyTemp > -327) && (bodyTemp < 327)) angle = (int)bodyTemp * 360 / (int)maxTemp;
                        vSport.setProgress(0, angle, 0);
                        Message message = Message.obtain();
                        message.obj = bodyTemp;
                        message.what = 2;
                        calcDataHandler.sendMessage(message);
                        setBTest(bTemperature);
                    } catch (Exception e) {
                        Log.d(TAG, "initTemp onPostExecute Exception occured");
                    }
                }
            }, delay_show_ui_timeout);
        }
    }

    /**
     * Sport loader, the background version of initSport for calenderToday's day. It builds
     * per-minute types and calories, per-mode totals sorted most first, 1440 chart columns and the
     * active span. The main-looper step then shows the totals, the top three modes with the
     * remainder, and the chart.
     */
    private class initSportTask extends AsyncTask<Integer, Integer, String> {
        protected int time = 0;
        protected int calor = 0;

        protected ArrayList<AxisValue> alAv;
        protected ArrayList<Column> columns;
        protected long chartStart = 0L;
        protected long chartEnd = 1439L;

        protected ArrayList<HashMap<String, Integer>> arrayList;
        protected ArrayList<SportHistoryItem> alSportInitSport;

        @Override
        protected String doInBackground(Integer... indexs) {
            try {
                int length = indexs.length;
                if (indexCurrent != indexSport) return "";

                //List sport history of today
                long start = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime()/1000;
                long end = DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime()/1000-1;
                alSportInitSport = iBraceletplusHelper.querySportHistory(macid, mid, 100, start, end);

                int iaType0[] = new int[1440];
                int iaCalor0[] = new int[1440];
                int iaCalor1[] = new int[139];
                time = 0;
                calor = 0;
                for (int i = 0; i < alSportInitSport.size(); i++) {
                    int type = alSportInitSport.get(i).getType()-101;
                    int minute = (int) (alSportInitSport.get(i).getTimestamp() - start)/60;
                    int step = alSportInitSport.get(i).getCalorie();
                    iaType0[minute] = type;
                    iaCalor0[minute] = step;
                    iaCalor1[type]+=step;
                    calor+=step;
                    if (step>0) time++;
                }
                arrayList = new ArrayList<>();
                for (int i = 0; i < 139; i++) {
                    HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
                    hashMap.put("mode", i);
                    hashMap.put("calor", iaCalor1[i]);
                    hashMap.put("color", iaColorSport[i]);
                    hashMap.put("name", iaNameSport[i]);
                    arrayList.add(hashMap);
                }
                Collections.sort(arrayList, new Comparator<HashMap<String, Integer>>() {
                    @Override
                    public int compare(HashMap<String, Integer> lhs, HashMap<String, Integer> rhs) {
                        return rhs.get("calor")-lhs.get("calor");
                    }
                });

                //trim minutes without calories at both ends
                for (Iterator<SportHistoryItem> iterator = alSportInitSport.iterator(); iterator.hasNext();) {
                    if (iterator.next().getCalorie() == 0) iterator.remove();
                    else break;
                }
                for (int i = alSportInitSport.size()-1; i >= 0; i--) {
                    if (alSportInitSport.get(i).getCalorie() != 0) break;
                    alSportInitSport.remove(i);
                }

                // With no active minute the span falls back to the whole day, 0 to 1439.
                chartStart = 0L;
                chartEnd = 1439L;
                if (alSportInitSport.size() > 0) {
                    chartStart = (alSportInitSport.get(0).getTimestamp() - start) / 60;
                    chartEnd = (alSportInitSport.get(alSportInitSport.size() - 1).getTimestamp() - start) / 60;
                }
                alAv = new ArrayList<>();
                columns = new ArrayList<>();
                for (int i=0;i<1440;i++) {
                    if ((long) i == chartStart || ((long) i == chartEnd) || (long) i == (chartStart / 2 + chartEnd / 2)) {
                        alAv.add(new AxisValue(i).setLabel(DateUtil.getHM(i)));
                    }
                    List<SubcolumnValue> values = new ArrayList<>();
                    int iType = iaType0[i];
                    int iColor = getResources().getColor(iaColorSport[iType]);
                    int calor = iaCalor0[i]==0?0:iaCalor1[iType];
                    SubcolumnValue subcolumnValue = new SubcolumnValue(calor, iColor);
                    values.add(subcolumnValue);
                    Column column = new Column(values);
                    columns.add(column);
                }
            } catch (NullPointerException e) {
                Log.d(TAG,"initStep runOnUiThread NullPointerException occured");
            } catch (IllegalStateException e) {
                Log.d(TAG,"initStep runOnUiThread IllegalStateException occured");
            } catch (Exception e) {
                Log.d(TAG,"initStep runOnUiThread Exception occured");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (indexCurrent != indexSport) return;

                    try {

                        bTest.setVisibility(View.GONE);

                        // The sport ring is drawn empty; the totals appear as text only.
                        progress = 0;
                        vSport.setProgress(0, progress, 0.0F);
                        String strTimeSport = "";

                        strTimeSport = DateUtil.getHM(time);
                        vSport.setBackground(ConvertUtil.formatCalor(calor),
                                "",
                                getString(R.string.unit_kcal),
                                strTimeSport);

                        // The sorted list always holds 139 entries, one per mode, so indices 0 to
                        // 3 exist.
                        llCalor4.setVisibility(arrayList.get(3).get("calor")>0?View.VISIBLE:View.INVISIBLE);
                        llCalor3.setVisibility(arrayList.get(2).get("calor")>0?View.VISIBLE:View.INVISIBLE);
                        llCalor2.setVisibility(arrayList.get(1).get("calor")>0?View.VISIBLE:View.INVISIBLE);
                        llCalor1.setVisibility(arrayList.get(0).get("calor")>0?View.VISIBLE:View.INVISIBLE);
                        tvCount4.setText(ConvertUtil.formatCalor(calor - arrayList.get(2).get("calor") - arrayList.get(1).get("calor") - arrayList.get(0).get("calor")));
                        ivColor3.setImageResource(arrayList.get(2).get("color"));
                        tvCount3.setText(ConvertUtil.formatCalor(arrayList.get(2).get("calor")));
                        tvName3.setText(arrayList.get(2).get("name"));
                        ivColor2.setImageResource(arrayList.get(1).get("color"));
                        tvCount2.setText(ConvertUtil.formatCalor(arrayList.get(1).get("calor")));
                        tvName2.setText(arrayList.get(1).get("name"));
                        ivColor1.setImageResource(arrayList.get(0).get("color"));
                        tvCount1.setText(ConvertUtil.formatCalor(arrayList.get(0).get("calor")));
                        tvName1.setText(arrayList.get(0).get("name"));

                        if (alSportInitSport.size() == 0) {
                            ccvSport.setVisibility(View.GONE);
                            tvEmptySport.setVisibility(View.VISIBLE);
                        }
                        else {
                            tvEmptySport.setVisibility(View.GONE);
                            ccvSport.setVisibility(View.VISIBLE);
                        }

                        ColumnChartData dataCC = (ColumnChartData) ccvSport.getColumnChartData();
                        dataCC.getAxisXBottom().setValues(alAv);
                        dataCC.setColumns(columns);
                        ccvSport.setColumnChartData(dataCC);

                        Viewport v = ccvSport.getCurrentViewport();
                        v.left = chartStart;
                        v.right = chartEnd;
                        ccvSport.setMaximumViewport(v);
                    } catch (Exception e) {
                        Log.d(TAG,"initSport onPostExecute Exception occured");
                    }
                }
            }, delay_show_ui_timeout);
        }
    }

    /**
     * Blood loader. The background step keeps the passed values unless all four are 0. In that
     * case it reads the first stored row of types 4, 15 and 13. On the main looper
     * FUNCTION_BLOOD_OXYGEN picks the display: oxygen on a 100 scale, where 98 fills 352 degrees
     * and the pressure text is hidden. Otherwise systolic and diastolic get rings on a 180 scale.
     */
    private class initBloodTask extends AsyncTask<Integer, Integer, String> {
        protected int systolic;
        protected int iastolic;
        protected int oxygen;
        protected int fatigue;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                int length = params.length;
                if (length<4) return "";
                if (!isBlood()) return "";
                systolic=(params[0]);
                iastolic=(params[1]);
                oxygen=(params[2]);
                fatigue=(params[3]);
                //no values given: load the latest ones from db
                if (isBlood()) {
                    if (systolic == 0 && iastolic == 0 && oxygen == 0 && fatigue == 0) {
                        ArrayList<HashMap<String, Object>> list;
                        list = iBraceletplusHelper.queryHeart(mid, macid, 4, 1);
                        if (list.size() > 0) {
                            systolic = (int) ((float) (Float) (list.get(0).get("value")));
                            iastolic = (int) ((float) (Float) (list.get(0).get("shrinkvalue")));
                        }
                        list = iBraceletplusHelper.queryHeart(mid, macid, 15, 1);
                        if (list.size() > 0)
                            oxygen = (int) ((float) (Float) (list.get(0).get("value")));
                        list = iBraceletplusHelper.queryHeart(mid, macid, 13, 1);
                        if (list.size() > 0)
                            fatigue = (int) ((float) (Float) (list.get(0).get("value")));
                    }
                } else {
                    if (bBlood) {
                        bBlood = false;
                        DupMainActivity.mService.setBloodPressureMode(false);
                    }
                }
            } catch (NullPointerException e) {
                Log.d(TAG,"initBlood runOnUiThread NullPointerException occured");
            } catch (IllegalStateException e) {
                Log.d(TAG,"initBlood runOnUiThread IllegalStateException occured");
            } catch (RemoteException e) {
                Log.d(TAG,"initBlood runOnUiThread RemoteException occured");
            } catch (Exception e) {
                Log.d(TAG,"initBlood runOnUiThread Exception occured");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isBlood()) return;
                    try {
                        bTest.setVisibility(View.VISIBLE);
                        boolean bloodoxygen = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_OXYGEN", "false"));
                        if (bloodoxygen) {
                            int progressDiastolic = oxygen * 360 / 100;
                            String strDiastolic;
                            if (oxygen != 0) {
                                strDiastolic = oxygen + "%";
                            } else {
                                strDiastolic = "--" + "%";
                            }
                            vSport.setBackground(strDiastolic, "", "", "");
                            vSport.setProgress(0, progressDiastolic, 0.0F);
                            llTvBlood.setVisibility(View.GONE);
                        } else {
                            int progressSystolic = systolic * 360 / 180;
                            int progressDiastolic = iastolic * 360 / 180;
                            String strSystolic = "--";
                            String strDiastolic = "--";
                            if (systolic != 0 || iastolic != 0) {
                                strSystolic = systolic + "";
                                strDiastolic = iastolic + "";
                            }
                            vSport.setBackground(strSystolic + "/" + strDiastolic, "", getString(R.string.unit_mmhg), "");
                            vSport.setProgress(0, progressSystolic, progressDiastolic);
                            llTvBlood.setVisibility(View.VISIBLE);
                            tvBlood.setText(strSystolic+"/"+strDiastolic);
                        }
                        tvBloodOxygen.setText(String.format("%s", oxygen));
                        if (fatigue >= 67) {
                            tvBloodFatigue.setText(R.string.blood_fatigue_heavy);
                        } else if (fatigue >= 34) {
                            tvBloodFatigue.setText(R.string.blood_fatigue_middle);
                        } else if (fatigue > 0) {
                            tvBloodFatigue.setText(R.string.blood_fatigue_light);
                        } else {
                            tvBloodFatigue.setText("--");
                        }
                        setBTest(bBlood);
                    } catch (Exception e) {
                        Log.d(TAG,"initBlood onPostExecute Exception occured");
                    }
                }
            }, delay_show_ui_timeout);
        }
    }


    //fills the database with a week of demo sport history, one record per minute
    private class loadDemoTask extends AsyncTask<Long, Integer, String> {
        @Override
        protected String doInBackground(Long... params) {
            int length = params.length;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            long start = dateFormat.parse("2023-11-27 00:00", new ParsePosition(0)).getTime()/1000;

            int count = 0;
            int mode = 1;
            // Seven days of one-minute rows, 10080 in all, from a fixed start under a fixed device
            // id; one SportHistoryItem is reused for every insert.
            long total = 7*24*60;
            long posInDay = 0;
            long progress = 0;
            SportHistoryItem sportHistoryItem = new SportHistoryItem();
            Random random = new Random();
            for (int i = 0; i < total; i++) {
                long time = start+i*60;
                progress = (int)(i*100/total);
                publishProgress((int) (progress));

                posInDay = i%(24*60);
                Log.d(TAG,"loadDemoTask posInDay " + posInDay);
                int step = random.nextInt(100);
                // A sport drawn in one of the three hours is kept for up to 60 further rows before
                // the time-of-day rules apply again. Type 2 rows fill the hours before 08:00 and
                // after 21:00.
                if ((mode>100) && (count<60)) {
                    //keep the current sport for up to an hour
                    count++;
                } else if (posInDay<8*60||posInDay>21*60) {
                    //sleep
                    mode = 2;
                    count = 0;
                    if (posInDay>21*60 && posInDay<22*60) {
                        step = 40;
                    } else if (posInDay>22*60 && posInDay<23*60) {
                        step = 99;
                    } else if (posInDay>0 && posInDay<1*60) {
                        step = 40;
                    } else if (posInDay>2*60 && posInDay<3*60) {
                        step = 99;
                    }
                } else if (posInDay>9*60 && posInDay<10*60) {
                    //random sport 9:00-10:00
                    mode = random.nextInt(139)+101;
                    Log.d(TAG,"loadDemoTask 9:00 - 10:00 type " + mode);
                    count = 0;
                } else if (posInDay>14*60 && posInDay<15*60) {
                    //random sport 14:00-15:00
                    mode = random.nextInt(139)+101;
                    Log.d(TAG,"loadDemoTask 14:00 - 15:00 type " + mode);
                    count = 0;
                } else if (posInDay>18*60 && posInDay<19*60) {
                    //random sport 18:00-19:00
                    mode = random.nextInt(139)+101;
                    Log.d(TAG,"loadDemoTask 18:00 - 19:00 type " + mode);
                    count = 0;
                } else {
                    count = 0;
                    mode = 1;
                }

                sportHistoryItem.setTimestamp(time);
                sportHistoryItem.setTimezone("+0800");
                sportHistoryItem.setType(mode);
                sportHistoryItem.setStep(step);
                sportHistoryItem.setDistance((int) (step*0.5));
                sportHistoryItem.setCalorie(step);
                iBraceletplusHelper.insertSportHistory("02:00:00:00:00:01", "", sportHistoryItem,true, false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            Log.d(TAG,"loadDemoTask " + progress + "%");
        }
    }



    /**获取广播，更新页面*/
    private class BleTask extends AsyncTask<String, Integer, String> {

        /**
         * Taken from goAsync. onPostExecute calls finish once processing is done, releasing the
         * broadcast.
         */
        private final BroadcastReceiver.PendingResult pendingResult;
        private final Intent intent;

        private BleTask(BroadcastReceiver.PendingResult pendingResult, Intent intent) {
            this.pendingResult = pendingResult;
            this.intent = intent;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the serial executor, so one broadcast is processed at a time in arrival
            // order; alSport is read and written only by these background runs.
            String action = intent.getAction();


            int type, heart, step;
            long timestamp;
            SportHistoryItem sportHistoryItem;
            float distance;
            float calorie;

            switch (action) {
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME":

                    type = this.intent.getIntExtra("type", 0);
                    timestamp = this.intent.getLongExtra("timestamp", 0);

                    step = this.intent.getIntExtra("step", 0);
                    heart = this.intent.getIntExtra("heart", 0);

                    String progress = iBraceletplusHelper.getRunningData("keepfit.SYNC_PROGRESS", "0");
                    int iBaseProgress = Integer.parseInt(progress);

                    // The record's place in the sync window as a percentage: in a window of 600000
                    // seconds, a record 300000 seconds in gives 50. It is kept only when above
                    // progressSync and is capped at 100. It is then compressed into a share of the
                    // range above the stored base: 1 part for activity types 1 and 2, 2 parts for
                    // types 3 and 12, 3 otherwise. With base 0 and 60 percent, activity shows 20,
                    // heart or temperature 40, and sport 60.
                    int iProgressTemp = (int) (((timestamp - dupMainActivity.timeSyncStart) * 100f) / (dupMainActivity.timeSyncEnd - dupMainActivity.timeSyncStart));
                    if (iProgressTemp > progressSync) {
                        progressSync = iProgressTemp <= 100 ? iProgressTemp : 100;
                        int iPartNum = 3;    //default sport
                        if (type == 1 || type == 2) {  //活动历史
                            iPartNum = 1;
                        } else if (type == 3 || type == 12) {    //心率与体温历史
                            iPartNum = 2;
                        }
                        progressSync = (progressSync - iBaseProgress) * iPartNum / 3 + iBaseProgress;

                        publishProgress(progressSync);
                    }

                    // Heart records with the value 0 or 255 are dropped.
                    if (type == 3) {    //心跳
                        if (heart != 0 && heart != 255) {
                            SportHistoryItem sportHistoryItem1 = new SportHistoryItem();
                            sportHistoryItem1.setHeartrate(heart);
                            sportHistoryItem1.setTimestamp(timestamp);
                            sportHistoryItem1.setTimezone(timezone);
                            sportHistoryItem1.setType(3);

                            alSport.add(sportHistoryItem1);
                        }
                    } else if (type == 12) {   //体温
                        // Type 12 records carry two temperatures in hundredths in the step and
                        // heart fields; the end broadcast stores them divided by 100 as type 16.
                        SportHistoryItem sportHistoryItem1 = new SportHistoryItem();
                        sportHistoryItem1.setStep(step);
                        sportHistoryItem1.setHeartrate(heart);
                        sportHistoryItem1.setTimestamp(timestamp);
                        sportHistoryItem1.setTimezone(timezone);
                        sportHistoryItem1.setType(12);

                        alSport.add(sportHistoryItem1);
                    } else if (type == 101 || type == 102 || type == 104) {   //户外活动
                        sportHistoryItem = new SportHistoryItem();
                        sportHistoryItem.setType(type);
                        sportHistoryItem.setTimestamp(timestamp);
                        sportHistoryItem.setTimezone(timezone);

                        sportHistoryItem.setStep(step);
                        distance = ConvertUtil.getDistance(step, height);
                        boolean bNewDistance = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"));
                        boolean bNewDistance3 = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"));
                        if (bNewDistance3) {
                            distance = ConvertUtil.getDistance3(step, height);
                        } else if (bNewDistance) {
                            distance = ConvertUtil.getDistance2(step, height);
                        }

                        if (type == 102) {
                            distance = distance * 10 / 6;
                            calorie = ConvertUtil.getCalorie(distance * 1000, weight);
                        } else if (type == 104) {
                            distance = distance * 9 / 6;
                            calorie = ConvertUtil.getCalorie(distance * 1000, weight);
                        } else {
                            calorie = ConvertUtil.getCalorie(distance * 1000, weight);
                            if (bNewDistance3) {
                                calorie = ConvertUtil.getCalorie3(distance * 1000, weight);
                            }
                        }

                        sportHistoryItem.setDistance((int) distance);
                        sportHistoryItem.setCalorie((int) calorie);
                        alSport.add(sportHistoryItem);
                    } else if (type == 103 || (type >= 105 && type <= 239)) {   //其他运动，只记录卡路里
                        sportHistoryItem = new SportHistoryItem();
                        sportHistoryItem.setType(type);
                        sportHistoryItem.setTimestamp(timestamp);
                        sportHistoryItem.setTimezone(timezone);
                        sportHistoryItem.setCalorie(step * 10);
                        alSport.add(sportHistoryItem);
                    } else if (type == 1 || type == 2) {   //活动历史
                        sportHistoryItem = new SportHistoryItem();
                        sportHistoryItem.setStep(step);
                        distance = ConvertUtil.getDistance(step, height);
                        boolean bNewDistance = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"));
                        if (bNewDistance) distance = ConvertUtil.getDistance2(step, height);
                        calorie = ConvertUtil.getCalorie(distance, weight);
                        boolean bNewDistance3 = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"));
                        if (bNewDistance3) {
                            distance = ConvertUtil.getDistance3(step, height);
                            calorie = ConvertUtil.getCalorie3(distance, weight);
                        }
                        sportHistoryItem.setDistance((int) (distance));
                        sportHistoryItem.setCalorie((int) (calorie));
                        sportHistoryItem.setTimestamp(timestamp);
                        sportHistoryItem.setTimezone(timezone);
                        sportHistoryItem.setType(type);
                        alSport.add(sportHistoryItem);
                    }

                    break;
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END":
                    // Each per-type end requests the next history type with the stored day count.
                    // Type 1 or 2 asks for type 2. Type 3 asks for 12 when temperature is
                    // supported and for multiple-sport data otherwise. Type 12 asks for
                    // multiple-sport data. Any other type ends the sync flag. iBaseTime appears
                    // only in the log.
                    type = this.intent.getIntExtra("type", 0);
                    timestamp = this.intent.getLongExtra("timestamp", 0);

                    int iSyncHistoryDay = Integer.parseInt(iBraceletplusHelper.getRunningData("P_SYNC_HISTORY_DAY", "-1"));
                    long iBaseTime = DateUtil.getDateOffset(new Date(), -iSyncHistoryDay + 1).getTime() / 1000;
                    Log.i(TAG, "onGetDataByDayEnd " + type + " " + timestamp + " " + iSyncHistoryDay + "=" + iBaseTime);
                    try {
                        if (type == 1 || type == 2) {
                            DupMainActivity.mService.getDataByDay(2, iSyncHistoryDay);
                        } else if (type == 3) {
                            boolean bFunctionTem = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TEMPERATURE", "false"));  //默认false
                            if (bFunctionTem) {   //有体温功能，同步体温
                                DupMainActivity.mService.getDataByDay(12, iSyncHistoryDay);
                            } else {    //无体温数据，同步运动历史
                                DupMainActivity.mService.getMultipleSportData(iSyncHistoryDay);
                            }
                        } else if (type == 12) {
                            DupMainActivity.mService.getMultipleSportData(iSyncHistoryDay);
                        } else {
                            dupMainActivity.bSync = false;
                            saveServiceSyncState(dupMainActivity.bSync);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_END":


                    // The buffer is copied and cleared before writing, so records buffered later
                    // start a fresh list.
                    ArrayList<SportHistoryItem> sportSyncList = (ArrayList<SportHistoryItem>) alSport.clone();
                    alSport.clear();

                    timestamp = this.intent.getLongExtra("timestamp", 0);
                    Log.d(TAG, "insertSportHistory: thread start " + DateUtil.getDateYMDHM(new Date(timestamp * 1000)));

                    // Records more than 300 seconds older than the last sync time are skipped as
                    // already stored. With a last time of 1000000, a record at 999600 is skipped
                    // and one at 999800 is written. Future timestamps are skipped too.
                    long iBaseLastSyncTime = Long.parseLong(iBraceletplusHelper.getRunningData("P_LAST_TIME_SYNC" + macid, "0"));

                    long curSyncTime = iBaseLastSyncTime;
                    // The previous value is copied into shared preferences before the new one is
                    // stored in running data.
                    dupMainActivity.sharedPreferences.put("P_LAST_TIME_SYNC", String.valueOf(iBaseLastSyncTime));
                    Log.d(TAG, "save last sync time: " + String.valueOf(iBaseLastSyncTime));

                    iBraceletplusHelper.addRunningData("keepfit.SYNC_PROGRESS", String.valueOf(progressSync));
                    iBraceletplusHelper.getRunningData("userid", "");
                    boolean bGoogleApi = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
                    Log.i(TAG, "bGoogleApi " + bGoogleApi);

                    new RunRecordItem();

                    long iSystemTime = System.currentTimeMillis() / 1000;
                    int iSaveData = 0;
                    for (int i = 0; i < sportSyncList.size(); i++) {
                        if (sportSyncList.get(i).getTimestamp() > iSystemTime) {
                            Log.d(TAG, "insertSportHistory: ignored the future timestamp: " + sportSyncList.get(i).getTimestamp());
                        } else {
                            curSyncTime = sportSyncList.get(i).getTimestamp();
                            if (curSyncTime + 60 * 5 < iBaseLastSyncTime) {
                                continue;
                            }

                            int iType = sportSyncList.get(i).getType();
                            // Heart records become type 1 rows and temperature records type 16
                            // rows, the types the heart and temperature loaders query; everything
                            // else goes to the sport history.
                            if (iType == 3) {  //心率按天
                                iBraceletplusHelper.insertHeart(mid, macid, 1, sportSyncList.get(i).getHeartrate(), 0, curSyncTime);
                            } else if (iType == 12) {   //体温按天
                                Log.i(TAG, "insert body temperature " + (sportSyncList.get(i).getStep() / 100f) + " , " + (sportSyncList.get(i).getHeartrate() / 100f));
                                iBraceletplusHelper.insertHeart(mid, macid, 16, (sportSyncList.get(i).getStep() / 100f), sportSyncList.get(i).getHeartrate() / 100f, curSyncTime);
                            } else {
                                // The first flag is true only for the first ten saved records with
                                // a type below 100. The second is true for types below 100 when
                                // the Google API option is on.
                                iBraceletplusHelper.insertSportHistory(macid, mid, sportSyncList.get(i), iSaveData < 10 && iType < 100, bGoogleApi && iType < 100);
                            }
                            iSaveData++;
                        }
                    }
                    // When no record moved the time, now is stored instead, so the next end
                    // broadcast compares against the present.
                    if (curSyncTime == iBaseLastSyncTime) {
                        curSyncTime = iSystemTime;
                    }
                    iBraceletplusHelper.addRunningData("P_LAST_TIME_SYNC" + macid, String.valueOf(curSyncTime));
                    Log.i(TAG, "cur sync timestamp:  " + curSyncTime);

                    //同步完成，更新当前同步时间
                    Intent intent3 = new Intent("keepfitACTION_NOTIFY_BLE_CUR_SYNC_TIMESTAMP");
                    intent3.putExtra("timestamp", curSyncTime);
                    dupMainActivity.sendBroadcastWithPackage(intent3);

                    Log.d(TAG, "insertSportHistory: thread end " + DateUtil.getDateYMDHM(new Date(timestamp * 1000)));

                    // The view is refreshed and progressSync is reset only when the end timestamp
                    // falls on today or is 0. An end for an earlier day keeps the percentage
                    // climbing.
                    if (DateUtil.getDateYMD(new Date(timestamp * 1000)).equals(DateUtil.getDateYMD(new Date())) || timestamp == 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    tvToday.setText(DateUtil.getDateYMD(new Date()));
                                    vSport.setProgress(0, 0, 0);

                                    initMain();
                                } catch (Exception e) {
                                    saveLog(e.getMessage());
                                }
                            }
                        }, 1000);
                        progressSync = 0;
                    }

                    // Runs after every end broadcast, whichever day it covers.
                    dupMainActivity.insertGoogleFitTask();

                    break;
                default:
                    break;
            }

            return null;
        }

        /**
         * Runs on the main thread. The null check covers views already cleared by unbind.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (tvToday != null) {
                tvToday.setText(getString(R.string.device_sync) + " " + progress[0] + "%");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Must run exactly once per goAsync; it releases the broadcast held open since
            // onReceive.
            pendingResult.finish();
        }
    }

}
