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

public class FragmentMain extends BaseFragment {
    private View view;
    private Unbinder unbinder;
    private DupMainActivity dupMainActivity;
    /**
     * getClass() reports the runtime class, so a subclass logs under its own name.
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

    @BindView(R.id.ivState)
    ImageView ivState;
    @BindView(R.id.tvToday)
    TextView tvToday;
    private boolean bClickShare = false;

    @BindView(R.id.vBattery)
    View vBattery;

    protected int delay_show_ui_timeout = 10;
    private long lastReceiveTimestamp = 0;
    private int receiveCnt = 0;
    private int progress = 0;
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
     * The close runnables run on this handler's thread, which is the thread that constructed the
     * fragment.
     */
    private Handler handlerClose = new Handler();
    private Runnable runnableCloseHeart = new Runnable() {
        @Override
        public void run() {
            try {
                // A RemoteException from the service call is only printed; the fragment's own
                // flags are left unchanged.
                DupMainActivity.mService.setHeartRateMode(false, 0, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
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
    private Runnable runnableCloseTemperature = new Runnable() {
        @Override
        public void run() {
            try {
                // setBTest(false) sits inside the try, so the test button is reset only when the
                // service call did not throw.
                DupMainActivity.mService.setTemperatureMode(false);
                setBTest(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    private ArrayList<SportHistoryItem> alSport = new ArrayList<>();
    /**
     * The offset is captured once, when the fragment is constructed, in "Z" form such as "+0800".
     * A later change of the device time zone is not picked up here.
     */
    private String timezone = new SimpleDateFormat("Z").format(new Date());

    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i(TAG, "onReceive " + intent.getAction());
            String action = intent.getAction();
            // A switch on a String throws NullPointerException for a null action, so every intent
            // routed here must carry an action.
            switch (action) {
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_START":
                    // The start broadcast carries no percentage. The text shows whatever progress
                    // currently holds, for example "0%" on a fresh fragment.
                    tvToday.setText(getString(R.string.device_sync) + " " + progress + "%");
                    break;
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_BY_DAY_END":
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_END":
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATE_TIME":
                    // goAsync() keeps the broadcast active after onReceive returns so BleTask can
                    // work off the main thread. The PendingResult it hands over has to be finished
                    // once that work is done.
                    new BleTask(goAsync(), intent).execute();
                    break;
                case "keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_SUCCESS": {
                    int temperature_mode = intent.getIntExtra("state", 0);
                    break;
                }
                case "keepfitACTION_NOTIFY_BLE_SET_TEMPERATURE_MODE_CHANGED": {

                    // Temperature mode changes are ignored unless the temperature panel is
                    // selected, so bTemperature and the test button keep their old state.
                    if (!isTemperature()) {
                        return;
                    }
                    int temperature_mode = intent.getIntExtra("state", 0);
                    // Any nonzero state counts as on; only 0 switches the test button off.
                    bTemperature = !(temperature_mode == 0);
                    setBTest(bTemperature);
                    break;
                }
                case "keepfitBLESTATECHANGED_BROADCAST":
                    int state = intent.getIntExtra("state", 0);
                    setBle(state);
                    break;
                case "keepfitWALK_DATA_BROADCAST":
                    initStepTask(true);
                    break;
                case "keepfitRUN_DATA_BROADCAST":
                    int time_walk = intent.getIntExtra("time_walk", 0);
                    // time_walk is in seconds and is shown as hours'minutes". For example, 3725
                    // gives 1'2", and the leftover seconds are dropped.
                    tvTime.setText(time_walk / 3600 + "'" + (time_walk % 3600) / 60 + "\"");
                    // The bar is given the raw seconds, so its maximum must be in seconds too.
                    pbTime.setProgress(time_walk);
                    break;
                case "keepfitFUNCTION_CHANGED":
                    updateType();
                    // The type list is rebuilt before the adapter is notified, so the grid redraws
                    // from the new data. saType must already exist when this broadcast arrives.
                    saType.notifyDataSetChanged();
                    break;

                case "keepfitBLOOD_DATA_BROADCAST": {
                    // While another panel is selected, blood broadcasts are dropped entirely,
                    // including the stop state. In that case bBlood is not cleared.
                    if (!isBlood()) {
                        return;
                    }
                    // The default of 1 means a broadcast without a state extra is read as a
                    // measurement, not as a stop.
                    int blood_state = intent.getIntExtra("state", 1);
                    if (blood_state == 0) {
                        if (isBlood()) {
                            // The close task is scheduled only if a measurement was running.
                            // bBlood is cleared right after, so repeated stop states do not
                            // schedule it again.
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
                    // As with blood, heart broadcasts are dropped unless the heart panel is
                    // selected, so bHeart can stay set while another panel is shown.
                    if (!isHeart()) {
                        return;
                    }
                    int heart_state = intent.getIntExtra("state", 1);
                    if (heart_state == 0) {
                        if (isHeart()) {
                            // The close task is scheduled only on the first stop state after a
                            // measurement; clearing bHeart prevents further ones.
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
                    // -32767 is only the fallback when the extra is missing. It is still divided
                    // and stored, so a missing value is saved as "-327.67".
                    int data_surfaceTemp = intent.getIntExtra("surfaceTemp", -32767);
                    int data_bodyTemp = intent.getIntExtra("bodyTemp", -32767);
                    // Stored values are the raw extras divided by 100. For example, 3652 is stored
                    // as "36.52".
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
     * The helper is fetched once, when the fragment is constructed, and reused for every query.
     */
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private ArrayList<HashMap<String, Object>> alhmMain = new ArrayList<>();
    private Calendar calenderToday = Calendar.getInstance();
    private int indexCurrent = -1;
    private int stepGoal = 0;
    private String macid = "";
    private String mid = "";
    private float height = 0.0f;
    private float weight = 0.0f;
    private ArrayList<Integer> alColorBar = new ArrayList<>();
    private ArrayList<Integer> alAnimate0 = new ArrayList<>();
    private ArrayList<Integer> alAnimate1 = new ArrayList<>();
    private ArrayList<Integer> alBack = new ArrayList<>();
    private int idHealth = 0;
    private HashMap<Integer, Integer> hmBackground = new HashMap<>();
    private HashMap<Integer, Integer> hmAnimate0 = new HashMap<>();
    private HashMap<Integer, Integer> hmAnimate1 = new HashMap<>();
    private HashMap<Integer, Integer> hmBarColor = new HashMap<>();
    private boolean bHeart = false;
    private int indexStep = -1;
    private int indexSleep = -1;
    private int indexHealth = -1;
    private int indexHeart = -1;
    private int indexBlood = -1;
    private int indexOxygen = -1;
    private int indexSport = -1;
    private int indexEcg = 5;
    private int indexTemperature = 6;
    private boolean isTest = false;
    private float heartAll = 0.0f;
    private float heartCount = 0.0f;
    private float heartMax = 0.0f;
    private float heartMin = 0.0f;
    private boolean bTemperature = false;
    private float temperatureMax = 0.0f;
    private float data = 0.0f;

    // Message 2 carries a new heart rate value for the polyline view
    private Handler calcDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                FragmentMain.this.data = (Float) msg.obj;
                // A 0 value still overwrites data but is not sent to the polyline, so the chart
                // keeps its last nonzero point.
                if (FragmentMain.this.data == 0.0f) {
                    return;
                }
                heartPolylineView.setHeartValue(FragmentMain.this.data);
            }
        }
    };
    private boolean bBlood = false;
    /**
     * These are color resource ids, not color values; they must be resolved through resources
     * before they are drawn.
     */
    private int[] iaColorSport = {R.color.sport_walk_color, R.color.sport_run_color, R.color.sport_ride_color,
            R.color.sport_climb_color, R.color.sport_swim_color, R.color.sport_badmiton_color,
            R.color.sport_tennis_color, R.color.sport_baseketball_color, R.color.sport_soccer_color,
            R.color.sport_ropeskipping_color, R.color.sport_tabletennis_color, R.color.sport_unknown_color,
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

}
