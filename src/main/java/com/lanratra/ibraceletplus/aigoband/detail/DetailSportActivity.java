/*
 * Shows a sport detail screen with two charts and a list of per-sport totals. For a single day it
 * draws one column per minute; for a week or longer range it draws stacked columns, one per day,
 * split by sport. Each record from querySportHistory becomes an index into three parallel resource
 * tables (color, name, icon) by subtracting 101 from its type. The base activity reports date
 * changes, and each change starts an AsyncTask that queries, sums the records per sport mode and
 * fills the chart data in doInBackground. Its onPostExecute then rebuilds the list, scales the
 * viewport and picks which chart or the empty text is visible. Starting a task first cancels the
 * previous task of the same kind.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.jaeger.library.StatusBarUtil;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SimpleAdaptarSport;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class DetailSportActivity  extends DetailActivity
{
    /**
     * Number of sport modes and the length of every per-mode array. Each of the three resource
     * tables below holds exactly 139 entries, so a mode index must be 0..138, which is a record
     * type of 101..239.
     */
    protected final int maxSportModeCnt=139;


    @BindView(R.id.llDay)
    LinearLayout llDay;
    @BindView(R.id.llWeek)
    LinearLayout llWeek;

    @BindView(R.id.ccvWalk)
    ColumnChartView ccvWalk;
    /**
     * The range-chart task now running. initWalkTask cancels and replaces it on each call, and
     * that task's doInBackground polls this field to stop early.
     */
    private initWalkTask iTask=null;
    /**
     * The day-chart task now running. initSleepTask cancels and replaces it on each call, and that
     * task's doInBackground polls this field to stop early.
     */
    private initSleepTask iSleepTask=null;
    /**
     * Chart data for ccvSport: one column per division of the range, each holding one subcolumn
     * per sport mode.
     */
    private ColumnChartData ccdSport = new ColumnChartData();
    /**
     * Chart data for ccvWalk: one column per minute of the day, each holding a single subcolumn.
     */
    private ColumnChartData ccd = new ColumnChartData();
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    @BindView(R.id.ccvSport)
    ColumnChartView ccvSport;
    @BindView(R.id.lvSport)
    ListView lvSport;
    private SimpleAdaptarSport simpleAdapter;
    /**
     * Filled in initData by parsing stored strings as floats, so a stored value that is not a
     * number throws NumberFormatException there.
     */
    private float height=0.0f,weight=0.0f;
    /**
     * Color per sport mode, indexed by type minus 101. The "//n" markers count from 1, so "//11"
     * marks index 10. One mode index reads iaColorSport, iaNameSport and iaIconSport at the same
     * position, so an entry added here needs a matching entry at that position in the other two.
     */
    private int[] iaColorSport={
            //1
            R.color.sport_walk_color,
            R.color.sport_run_color,
            R.color.sport_ride_color,
            R.color.sport_climb_color,
            R.color.sport_swim_color,
            R.color.sport_badmiton_color,
            R.color.sport_tennis_color,
            R.color.sport_baseketball_color,
            R.color.sport_soccer_color,
            R.color.sport_ropeskipping_color,

            //11
            R.color.sport_tabletennis_color,
            R.color.sport_unknown_color,
            R.color.sport_baseball_color,
            R.color.sport_yoga_color,
            R.color.sport_bellball_color,
            R.color.sport_boxing_color,
            R.color.sport_dumbbel_color,
            R.color.sport_elliptical_machine_color,
            R.color.sport_fencing_color,
            R.color.sport_golf_color,

            //21
            R.color.sport_hockey_color,
            R.color.sport_rowing_machine_color,
            R.color.sport_football_us_color,
            R.color.sport_softball_color,
            R.color.sport_push_ups_color,
            R.color.sport_volleyball_color,
            R.color.sport_archery_color,
            R.color.sport_discus_color,
            R.color.sport_equestrian_color,
            R.color.sport_hammer_color,

            //31
            R.color.sport_horizontalbar_color,
            R.color.sport_highjump_color,
            R.color.sport_hurdles_color,
            R.color.sport_javelin_color,
            R.color.sport_longjump_color,
            R.color.sport_polevault_color,
            R.color.sport_pommelhorse_color,
            R.color.sport_relayrun_color,
            R.color.sport_rhythmicgymnastics_color,
            R.color.sport_shootingsports_color,

            //41
            R.color.sport_shotput_color,
            R.color.sport_steadyrings_color,
            R.color.sport_tugofwar_color,
            R.color.sport_weightlifting_color,
            R.color.sport_cricket_color,
            R.color.sport_croquet_color,
            R.color.sport_handball_color,
            R.color.sport_squash_color,
            R.color.sport_freesparring_color,
            R.color.sport_jujitsu_color,
            //51
            R.color.sport_karate_color,
            R.color.sport_martialarts_color,
            R.color.sport_muaythai_color,
            R.color.sport_taekwondo_color,
            R.color.sport_wrestling_color,
            R.color.sport_bxm_color,
            R.color.sport_indoorcycling_color,
            R.color.sport_mountainbiking_color,
            R.color.sport_ballet_color,
            R.color.sport_ballroomdance_color,
            //61
            R.color.sport_moderndance_color,
            R.color.sport_sqauredancing_color,
            R.color.sport_streetdance_color,
            R.color.sport_freeclimbing_color,
            R.color.sport_paragliding_color,
            R.color.sport_parkour_color,
            R.color.sport_skydiving_color,
            R.color.sport_wingsuitflight_color,
            R.color.sport_barbell_color,
            R.color.sport_coretraining_color,
            //71
            R.color.sport_hiit_color,
            R.color.sport_hulahoop_color,
            R.color.sport_indoorfitness_color,
            R.color.sport_indoorrunning_color,
            R.color.sport_mixedaerobic_color,
            R.color.sport_other_color,
            R.color.sport_pilates_color,
            R.color.sport_rehabilitation_color,
            R.color.sport_sitstill_color,
            R.color.sport_situps_color,
            //81
            R.color.sport_squat_color,
            R.color.sport_strengthtraining_color,
            R.color.sport_stretching_color,
            R.color.sport_fishing_color,
            R.color.sport_frisbee_color,
            R.color.sport_hunting_color,
            R.color.sport_rockclimbing_color,
            R.color.sport_rollerskating_color,
            R.color.sport_skateboarding_color,
            R.color.sport_marathon_color,
            //91
            R.color.sport_trailrunning_color,
            R.color.sport_alpineskiing_color,
            R.color.sport_crosscountryskiing_color,
            R.color.sport_curling_color,
            R.color.sport_doubleboardskiing_color,
            R.color.sport_figureskating_color,
            R.color.sport_icehockey_color,
            R.color.sport_indoorskating_color,
            R.color.sport_outdoorskiing_color,
            R.color.sport_skijumping_color,
            //101
            R.color.sport_skiing_color,
            R.color.sport_snowboarding_color,
            R.color.sport_tobogganing_color,
            R.color.sport_motocross_color,
            R.color.sport_basejumping_color,
            R.color.sport_racquetball_color,
            R.color.sport_rollerskis_color,
            R.color.sport_cheerleading_color,
            R.color.sport_hula_color,
            R.color.sport_benchpress_color,
            //111
            R.color.sport_crossfit_color,
            R.color.sport_deadlift_color,
            R.color.sport_push_color,
            R.color.sport_spinning_color,
            R.color.sport_treadmill_color,
            R.color.sport_warmup_color,

            R.color.sport_acrobatics_color,
            R.color.sport_trampoline_color,
            R.color.sport_bodypositive_color,
            R.color.sport_floatingguru_color,
            //121
            R.color.sport_sides_color,
            R.color.sport_handicappedracing_color,
            R.color.sport_climbing_color,
            R.color.sport_staircase_color,
            R.color.sport_tightropewalking_color,
            R.color.sport_beachvolleyball_color,
            R.color.sport_fieldhockey_color,
            R.color.sport_floorball_color,
            R.color.sport_netball_color,
            R.color.sport_rugbydefensive_color,
            //131
            R.color.sport_rugbysevens_color,
            R.color.sport_bobsleigh_color,
            R.color.sport_freestyleskiing_color,
            R.color.sport_luge_color,
            R.color.sport_nordiccombined_color,
            R.color.sport_shorttrackspeedskating_color,
            R.color.sport_skeleton_color,
            R.color.sport_skilift_color,
            R.color.sport_speedskating_color,

    };

    /**
     * Name string per sport mode, at the same indexes as iaColorSport. setListSport resolves each
     * entry with getString.
     */
    private int[] iaNameSport={
            //1
            R.string.Walk_Text2,
            R.string.sport_run,
            R.string.sport_cycle,
            R.string.sport_climb,
            R.string.sport_swim,
            R.string.sport_badmiton,
            R.string.sport_tabletennis,
            R.string.sport_basketball,
            R.string.sport_football,
            R.string.sport_ropeskipping,
            //11
            R.string.sport_tennis,
            R.string.sport_unknown,
            R.string.sport_baseball,
            R.string.sport_yoga,
            R.string.sport_bellball,
            R.string.sport_boxing,
            R.string.sport_dumbbel,
            R.string.sport_elliptical_machine,
            R.string.sport_fencing,
            R.string.sport_golf,
            //21
            R.string.sport_hockey,
            R.string.sport_rowing_machine,
            R.string.sport_football_us,
            R.string.sport_softball,
            R.string.sport_push_ups,
            R.string.sport_volleyball,
            R.string.Sport_Archery,
            R.string.Sport_Discus,
            R.string.Sport_Equestrian,
            R.string.Sport_Hammer,
            //31
            R.string.Sport_HorizontalBar,
            R.string.Sport_HighJump,
            R.string.Sport_Hurdles,
            R.string.Sport_Javelin,
            R.string.Sport_LongJump,
            R.string.Sport_PoleVault,
            R.string.Sport_PommelHorse,
            R.string.Sport_RelayRun,
            R.string.Sport_RhythmicGymnastics,
            R.string.Sport_ShootingSports,
            //41
            R.string.Sport_ShotPut,
            R.string.Sport_SteadyRings,
            R.string.Sport_TugofWar,
            R.string.Sport_Weightlifting,
            R.string.Sport_Cricket,
            R.string.Sport_Croquet,
            R.string.Sport_Handball,
            R.string.Sport_Squash,
            R.string.Sport_FreeSparring,
            R.string.Sport_Jujitsu,
            //51
            R.string.Sport_Karate,
            R.string.Sport_MartialArts,
            R.string.Sport_MuayThai,
            R.string.Sport_Taekwondo,
            R.string.Sport_Wrestling,
            R.string.Sport_BXM,
            R.string.Sport_IndoorCycling,
            R.string.Sport_MountainBiking,
            R.string.Sport_Ballet,
            R.string.Sport_BallroomDance,
            //61
            R.string.Sport_ModernDance,
            R.string.Sport_SqaureDancing,
            R.string.Sport_StreetDance,
            R.string.Sport_FreeClimbing,
            R.string.Sport_Paragliding,
            R.string.Sport_Parkour,
            R.string.Sport_Skydiving,
            R.string.Sport_WingsuitFlight,
            R.string.Sport_Barbell,
            R.string.Sport_CoreTraining,
            //71
            R.string.Sport_HIIT,
            R.string.Sport_HulaHoop,
            R.string.Sport_IndoorFitness,
            R.string.Sport_IndoorRunning,
            R.string.Sport_MixedAerobic,
            R.string.Sport_Other,
            R.string.Sport_Pilates,
            R.string.Sport_Rehabilitation,
            R.string.Sport_SitStill,
            R.string.Sport_Situps,
            //81
            R.string.Sport_Squat,
            R.string.Sport_StrengthTraining,
            R.string.Sport_Stretching,
            R.string.Sport_Fishing,
            R.string.Sport_Frisbee,
            R.string.Sport_Hunting,
            R.string.Sport_RockClimbing,
            R.string.Sport_RollerSkating,
            R.string.Sport_Skateboarding,
            R.string.Sport_Marathon,
            //91
            R.string.Sport_TrailRunning,
            R.string.Sport_AlpineSkiing,
            R.string.Sport_CrossCountrySkiing,
            R.string.Sport_Curling,
            R.string.Sport_DoubleBoardSkiing,
            R.string.Sport_FigureSkating,
            R.string.Sport_IceHockey,
            R.string.Sport_IndoorSkating,
            R.string.Sport_OutdoorSkiing,
            R.string.Sport_SkiJumping,
            //101
            R.string.Sport_Skiing,
            R.string.Sport_Snowboarding,
            R.string.Sport_Tobogganing,
            R.string.Sport_Motocross,
            R.string.Sport_BaseJumping,
            R.string.Sport_Racquetball,
            R.string.Sport_RollerSkis,
            R.string.Sport_Cheerleading,
            R.string.Sport_Hula,
            R.string.Sport_BenchPress,
            //111
            R.string.Sport_Crossfit,
            R.string.Sport_Deadlift,
            R.string.Sport_Push,
            R.string.Sport_Spinning,
            R.string.Sport_Treadmill,
            R.string.Sport_Warmup,

            R.string.Sport_Acrobatics,
            R.string.Sport_Trampoline,
            R.string.Sport_BodyPositive,
            R.string.Sport_FloatingGuru,
            //121
            R.string.Sport_Sides,
            R.string.Sport_HandicappedRacing,
            R.string.Sport_Climbing,
            R.string.Sport_Staircase,
            R.string.Sport_TightropeWalking,
            R.string.Sport_BeachVolleyball,
            R.string.Sport_FieldHockey,
            R.string.Sport_Floorball,
            R.string.Sport_Netball,
            R.string.Sport_RugbyDefensive,
            //131
            R.string.Sport_RugbySevens,
            R.string.Sport_Bobsleigh,
            R.string.Sport_FreestyleSkiing,
            R.string.Sport_Luge,
            R.string.Sport_NordicCombined,
            R.string.Sport_ShortTrackSpeedSkating,
            R.string.Sport_Skeleton,
            R.string.Sport_SkiLift,
            R.string.Sport_SpeedSkating,

    };

    /**
     * Icon per sport mode, at the same indexes. An icon can serve more than one mode; index 11
     * reuses sport_walk.
     */
    private int[] iaIconSport={
            //1
            R.mipmap.sport_walk,
            R.mipmap.sport_run,
            R.mipmap.sport_ride,
            R.mipmap.sport_climb,
            R.mipmap.sport_swim,
            R.mipmap.sport_badmiton,
            R.mipmap.sport_tabletennis,
            R.mipmap.sport_basketball,
            R.mipmap.sport_soccer,
            R.mipmap.sport_ropeskipping,
            //11
            R.mipmap.sport_tennis,
            R.mipmap.sport_walk,
            R.mipmap.sport_baseball,
            R.mipmap.sport_yoga,
            R.mipmap.sport_bellball,
            R.mipmap.sport_boxing,
            R.mipmap.sport_dumbbel,
            R.mipmap.sport_elliptical_machine,
            R.mipmap.sport_fencing,
            R.mipmap.sport_golf,
            //21
            R.mipmap.sport_hockey,
            R.mipmap.sport_rowing_machine,
            R.mipmap.sport_football_us,
            R.mipmap.sport_softball,
            R.mipmap.sport_push_ups,
            R.mipmap.sport_volleyball,
            R.mipmap.sport_archery,
            R.mipmap.sport_discus,
            R.mipmap.sport_equestrian,
            R.mipmap.sport_hammer,
            //31
            R.mipmap.sport_horizontalbar,
            R.mipmap.sport_highjump,
            R.mipmap.sport_hurdles,
            R.mipmap.sport_javelin,
            R.mipmap.sport_longjump,
            R.mipmap.sport_polevault,
            R.mipmap.sport_pommelhorse,
            R.mipmap.sport_relayrun,
            R.mipmap.sport_rhythmicgymnastics,
            R.mipmap.sport_shootingsports,
            //41
            R.mipmap.sport_shotput,
            R.mipmap.sport_steadyrings,
            R.mipmap.sport_tugofwar,
            R.mipmap.sport_weightlifting,
            R.mipmap.sport_cricket,
            R.mipmap.sport_croquet,
            R.mipmap.sport_handball,
            R.mipmap.sport_squash,
            R.mipmap.sport_freesparring,
            R.mipmap.sport_jujitsu,
            //51
            R.mipmap.sport_karate,
            R.mipmap.sport_martialarts,
            R.mipmap.sport_muaythai,
            R.mipmap.sport_taekwondo,
            R.mipmap.sport_wrestling,
            R.mipmap.sport_bxm,
            R.mipmap.sport_indoorcycling,
            R.mipmap.sport_mountainbiking,
            R.mipmap.sport_ballet,
            R.mipmap.sport_ballroomdance,
            //61
            R.mipmap.sport_moderndance,
            R.mipmap.sport_sqauredancing,
            R.mipmap.sport_streetdance,
            R.mipmap.sport_freeclimbing,
            R.mipmap.sport_paragliding,
            R.mipmap.sport_parkour,
            R.mipmap.sport_skydiving,
            R.mipmap.sport_wingsuitflight,
            R.mipmap.sport_barbell,
            R.mipmap.sport_coretraining,
            //71
            R.mipmap.sport_hiit,
            R.mipmap.sport_hulahoop,
            R.mipmap.sport_indoorfitness,
            R.mipmap.sport_indoorrunning,
            R.mipmap.sport_mixedaerobic,
            R.mipmap.sport_other,
            R.mipmap.sport_pilates,
            R.mipmap.sport_rehabilitation,
            R.mipmap.sport_sitstill,
            R.mipmap.sport_situps,
            //81
            R.mipmap.sport_squat,
            R.mipmap.sport_strengthtraining,
            R.mipmap.sport_stretching,
            R.mipmap.sport_fishing,
            R.mipmap.sport_frisbee,
            R.mipmap.sport_hunting,
            R.mipmap.sport_rockclimbing,
            R.mipmap.sport_rollerskating,
            R.mipmap.sport_skateboarding,
            R.mipmap.sport_marathon,
            //91
            R.mipmap.sport_trailrunning,
            R.mipmap.sport_alpineskiing,
            R.mipmap.sport_crosscountryskiing,
            R.mipmap.sport_curling,
            R.mipmap.sport_doubleboardskiing,
            R.mipmap.sport_figureskating,
            R.mipmap.sport_icehockey,
            R.mipmap.sport_indoorskating,
            R.mipmap.sport_outdoorskiing,
            R.mipmap.sport_skijumping,
            //101
            R.mipmap.sport_skiing,
            R.mipmap.sport_snowboarding,
            R.mipmap.sport_tobogganing,
            R.mipmap.sport_motocross,
            R.mipmap.sport_basejumping,
            R.mipmap.sport_racquetball,
            R.mipmap.sport_rollerskis,
            R.mipmap.sport_cheerleading,
            R.mipmap.sport_hula,
            R.mipmap.sport_benchpress,
            //111
            R.mipmap.sport_crossfit,
            R.mipmap.sport_deadlift,
            R.mipmap.sport_push,
            R.mipmap.sport_spinning,
            R.mipmap.sport_treadmill,
            R.mipmap.sport_warmup,

            R.mipmap.sport_acrobatics,
            R.mipmap.sport_trampoline,
            R.mipmap.sport_bodypositive,
            R.mipmap.sport_floatingguru,
            //121
            R.mipmap.sport_sides,
            R.mipmap.sport_handicappedracing,
            R.mipmap.sport_climbing,
            R.mipmap.sport_staircase,
            R.mipmap.sport_tightropewalking,
            R.mipmap.sport_beachvolleyball,
            R.mipmap.sport_fieldhockey,
            R.mipmap.sport_floorball,
            R.mipmap.sport_netball,
            R.mipmap.sport_rugbydefensive,
            //131
            R.mipmap.sport_rugbysevens,
            R.mipmap.sport_bobsleigh,
            R.mipmap.sport_freestyleskiing,
            R.mipmap.sport_luge,
            R.mipmap.sport_nordiccombined,
            R.mipmap.sport_shorttrackspeedskating,
            R.mipmap.sport_skeleton,
            R.mipmap.sport_skilift,
            R.mipmap.sport_speedskating,

    };
    /**
     * Backing rows for the sport list adapter. setListSport clears and refills it on the main
     * thread, in the running task's onPostExecute, before the adapter is notified.
     */
    private ArrayList<HashMap<String,Object> > alCalor=new ArrayList<HashMap<String, Object>>();

    /**
     * initData does the chart setup and starts the first load; initView then applies the range
     * button image and turns off chart interaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_sport);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.blue_middle), 0);
        initData();
        initView();
    }

    /**
     * Sets up both charts and the list adapter, starts the first load (today as 1440 one-minute
     * columns) and registers the callback that reloads when the date or range changes.
     */
    private void initData(){
        // Defaults of "170" and "60" apply when nothing is stored.
        height=Float.parseFloat( iBraceletplusHelper.getRunningData("Height", "170"));
        weight=Float.parseFloat( iBraceletplusHelper.getRunningData("Weight", "60"));

        // The same X axis object goes to both chart data objects, so labels later set through
        // either one's getAxisXBottom() land on this one axis. Auto-generation is off; the tasks
        // supply the labels as AxisValue lists.
        Axis axisX = new Axis();
        axisX.setHasSeparationLine(false);
        axisX.setTextColor(getResources().getColor(R.color.white));
        axisX.setAutoGenerated(false);
        axisX.setMaxLabelChars(0);
        ccdSport.setAxisXBottom(axisX);
        ccd.setAxisXBottom(axisX);


        // Right-hand Y axis with dashed half-white grid lines, also one object shared by both
        // charts.
        Axis axisY = new Axis();
        axisY.setHasSeparationLine(false);
        axisY.setTextColor(getResources().getColor(R.color.white));
        axisY.setHasLines(true);
        axisY.setInside(false);
        axisY.setLineDash(8);
        axisY.setLineColor(getResources().getColor(R.color.white_50));
        ccdSport.setAxisYRight(axisY);
        ccd.setAxisYRight(axisY);
        // Stacked: the per-mode subcolumns of a range column sit on top of each other, so a
        // column's height is that division's total calories in thousands.
        ccdSport.setStacked(true);
        ccdSport.setFillRatio(0.5f);
        ccdSport.setSubSpace(0);
        ccvSport.setColumnChartData(ccdSport);


        ccd.setFillRatio(1.1f);
        ccd.setSubSpace(0);
        ccd.setValueLabelBackgroundAuto(false);
        ccd.setValueLabelBackgroundColor(getResources().getColor(R.color.white_50));
        ccd.setValueLabelTouchAll(true);

        ccvWalk.setColumnChartData(ccd);

        // The key and view-id arrays pair up by position, so every row map built in setListSport
        // must carry these five keys.
        simpleAdapter = new SimpleAdaptarSport(this,alCalor,R.layout.item_listview_sport,new String[]{"ivMode","tvName","tvTime","tvStep","tvCalor"},
                new int[]{R.id.ivMode,R.id.tvName,R.id.tvTime,R.id.tvStep,R.id.tvCalor});
        lvSport.setAdapter(simpleAdapter);

        // Today (offset 0), one day, 1440 divisions of 60 seconds each.
        initSleepTask(0,1,1440,60);
        setOnDateChangedListener(new DetailActivity.OnDateChangedListener() {
            @Override
            public void onDateChanged(int dateOffset, int rangeDays) {
                // indexRange comes from the base activity. 0 loads the per-minute day chart. 1
                // loads the week chart with 7 columns of one day each. 2 loads one one-day column
                // per day in rangeDays. Any other value reloads nothing.
                if(indexRange==0){
                    initSleepTask(dateOffset, rangeDays, 1440, 60);
                }else if(indexRange==1){
                    initWalkTask(dateOffset,rangeDays,7, 24*3600);
                }else if(indexRange==2){
                    initWalkTask(dateOffset,rangeDays,rangeDays, 24*3600);
                }
            }
        });
    }

    /**
     * Both charts only display data; zoom and touch interaction are turned off.
     */
    private void initView(){
        setRange(R.mipmap.bg_button_sport);
        ccvWalk.setZoomEnabled(false);
        ccvWalk.setInteractive(false);

        ccvSport.setZoomEnabled(false);
        ccvSport.setInteractive(false);
    }

    /**
     * Cancels any earlier range task before starting a new one; AsyncTask skips onPostExecute for
     * a cancelled task, so the replaced task does not rewrite the list. The fifth argument,
     * indexRange, reaches doInBackground as the label mode.
     */
    private void initWalkTask(final int offset,final int days,int division,int divisionTime) {
        if(iTask!=null){
            iTask.cancel(true);
        }
        iTask=new initWalkTask();
        iTask.execute(offset,days,division, divisionTime,indexRange);
    }


    /**
     * Same cancel-then-start pattern for the day chart, with four arguments.
     */
    private void initSleepTask(final int offset,final int days,int division,int divisionTime) {
        if(iSleepTask!=null){
            iSleepTask.cancel(true);
        }
        iSleepTask=new initSleepTask();
        iSleepTask.execute(offset,days,division, divisionTime);
    }

    /**
     * Runs the day-chart work synchronously. It queries on the calling thread, fills the list
     * rows, toggles the views directly, then builds the per-minute columns on a new Thread.
     * Nothing in the method changes sleepTotal, so it returns 0.
     */
    private int initSleep(int offset,int days,int division,int divisionTime){
        // The format has only two placeholders, so just offset and days appear in the log;
        // String.format ignores the extra division and divisionTime arguments.
        Log.i(TAG,String.format("initSleep %s %s",offset,days,division,divisionTime));
        int sleepTotal=0;
        // Window bounds in epoch seconds: from DateUtil.getDateOffset of offset, to one second
        // before DateUtil.getDateOffset of offset+days, so both ends are inclusive.
        long start = DateUtil.getDateOffset(new Date(),offset).getTime()/1000;
        long end = DateUtil.getDateOffset(new Date(),offset+days).getTime()/1000-1;
        ArrayList<SportHistoryItem> alSport= iBraceletplusHelper.querySportHistory(macid,mid,100,start,end);

        // Per-minute arrays for one day: sp holds the mode recorded at each minute (0 where
        // nothing was recorded), and spCalor holds that minute's calories. The three Ex arrays
        // hold per-mode totals for the list.
        int sp[]=new int[1440];
        int spCalor[]=new int[1440];
        int spCalorEx[]=new int[maxSportModeCnt];
        int spCntEx[]=new int[maxSportModeCnt];
        int spStepEx[]=new int[maxSportModeCnt];

        for(int i=0;i<alSport.size();i++){
            // Type 101 maps to index 0 of the tables. Types outside 101..239 fall outside the
            // per-mode arrays.
            int sportmode=alSport.get(i).getType()-101;
            // Minutes since the window start; a record 8 h 30 min in gives 30600/60 = 510. Only a
            // window of at most one day fits the 1440 slots. When two records fall in the same
            // minute, the later one overwrites sp and spCalor, but both still add to the totals.
            int time=(int)(alSport.get(i).getTimestamp()-start)/60;
            sp[time]=sportmode;
            spStepEx[sportmode]+=alSport.get(i).getStep();
            int calor=alSport.get(i).getCalorie();
            spCalorEx[sportmode]+=calor;
            // Counts records that have calories. setListSport shows this count through
            // DateUtil.getHM as the mode's time, which treats it as minutes.
            if(calor>0){
                spCntEx[sportmode]++;
            }
            spCalor[time]=calor;
        }

        // The list totals come from all records, before the trimming below, so zero-calorie
        // records still add their steps.
        setListSport(spCntEx, spStepEx, spCalorEx);


        // trim leading and trailing entries without calories
        for(Iterator<SportHistoryItem> ite=alSport.iterator();ite.hasNext();){
            // Removal stops at the first record with calories; zero-calorie records between two
            // active ones stay in the list.
            if(ite.next().getCalorie()==0){
                ite.remove();
            }else{
                break;
            }
        }
        for(int i=alSport.size()-1;i>=0;i--){
            if(alSport.get(i).getCalorie()==0){
                alSport.remove(i);
            }else{
                break;
            }
        }
        // An empty list after trimming means no record in the window had calories. The empty text
        // then replaces the chart and the column build is skipped.
        if(alSport.size()==0){
            tvEmpty.setVisibility(View.VISIBLE);
            ccvWalk.setVisibility(View.GONE);
            return sleepTotal;
        }else{
            tvEmpty.setVisibility(View.GONE);
            ccvWalk.setVisibility(View.VISIBLE);
        }

        // Final copies so the anonymous Runnable can capture them.
        final long timeStart=start;
        final ArrayList<SportHistoryItem> _alSport=alSport;
        final int _sp[]=sp;
        final int calorEx[]=spCalorEx;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The minute span to show runs from the first to the last remaining record, with
                // the whole day 0..1439 as the fallback.
                long chartStart=0,chartEnd=1439;
                if(_alSport.size()>0){
                    chartStart=(_alSport.get(0).getTimestamp()-timeStart)/60;
                    chartEnd=(_alSport.get(_alSport.size()-1).getTimestamp()-timeStart)/60;
                }
                List<AxisValue> lInt = new ArrayList<AxisValue>();


                List<Column> columns = new ArrayList<Column>();
                for (int i = 0; i < _sp.length; i++) {
                    // Three X labels mark the first, last and roughly middle minute. Each bound is
                    // halved separately and truncated twice: 481 and 1201 give 240+600 = 840, not
                    // 841. A label appears only where i matches exactly.
                    if(i==chartStart||i==chartEnd||i==chartStart/2+chartEnd/2){
                        lInt.add(new AxisValue(i).setLabel(DateUtil.getHM(i)));
                    }

                    List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();

                    int sportMode = _sp[i];
                    int color = getResources().getColor(iaColorSport[sportMode]);
                    // A bar's height is the mode's calorie total for the whole window in
                    // thousands, not this minute's calories. So every active minute of one mode
                    // has the same height: a running total of 12500 draws 12.5 at each running
                    // minute.
                    float value = calorEx[sportMode]/1000.0f;
                    // Minutes with no record keep mode 0 in _sp; zeroing the value here stops them
                    // from drawing mode 0's total.
                    if(spCalor[i]==0)value=0;
                    values.add(new SubcolumnValue(value, color));

                    Column column = new Column(values);
                    columns.add(column);
                }
                ColumnChartData ccD = ccvWalk.getColumnChartData();
                ccD.getAxisXBottom().setValues(lInt);
                ccD.setColumns(columns);
                ccvWalk.setColumnChartData(ccD);

                Viewport viewport = ccvWalk.getCurrentViewport();

                // Limits the maximum viewport to the active span, so idle minutes before the first
                // and after the last record fall outside it.
                viewport.left = chartStart;
                viewport.right = chartEnd;

                // Raises the top by a sixth as headroom above the tallest bar; a top of 12 becomes
                // 14.
                viewport.top = viewport.top * 7 / 6;
                ccvWalk.setMaximumViewport(viewport);

            }
        }).start();
        return sleepTotal;
    }

    /**
     * Rebuilds alCalor from the per-mode totals: one row per mode with nonzero calories, sorted by
     * calories, highest first. It does not notify the adapter; the tasks' onPostExecute calls
     * notifyDataSetChanged right after it. Every index i with calories must be valid for
     * iaIconSport and iaNameSport.
     */
    private void setListSport(int spCntEx[],int spStepEx[],int spCalorEx[]){
        alCalor.clear();
        for(int i=0;i<spCalorEx.length;i++){
            // A mode with zero total calories gets no row, even if it has steps.
            if(spCalorEx[i]!=0){
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("mode",i);
                map.put("ivMode", iaIconSport[i]);
                map.put("tvName", getString(iaNameSport[i]));
                map.put("tvCalor", ConvertUtil.formatCalor(spCalorEx[i]));
                // The raw calorie count goes under "calor" for the sort below; "tvCalor" holds the
                // formatted text that is shown.
                map.put("calor", spCalorEx[i]);
                // DateUtil.getHM receives the count as minutes, the same way the chart labels pass
                // minute indexes.
                map.put("tvTime", DateUtil.getHM(spCntEx[i]));
                map.put("tvStep", spStepEx[i]);
                alCalor.add(map);
            }
        }

        // Collections.sort is stable, so modes with equal calories keep ascending mode order. With
        // run at 12000 and walk at 3000, the run row comes first.
        Collections.sort(alCalor, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                int t1Int=Integer.parseInt(lhs.get("calor").toString());
                int t2Int=Integer.parseInt(rhs.get("calor").toString());
                // Subtracting the left value from the right gives descending order.
                return t2Int-t1Int;
            }
        });
    }


    /**
     * Builds the stacked range chart on a worker thread. Each column covers divisionTime seconds
     * and splits into per-mode calorie subcolumns; the list totals go back to the main thread
     * through listTotals.
     */
    private class initWalkTask extends AsyncTask<Integer, Integer, String>{
        /**
         * The fifth execute argument (indexRange), passed to getLabel for each column.
         */
        protected int dateMode;
        protected float distance;
        protected int stepAll;
        protected float calorie;
        /**
         * The query result, read in onPostExecute to choose between the chart and the empty text.
         */
        protected ArrayList<SportHistoryItem> alSport;
        /** Per-mode counts, steps and calories for the list, handed to setListSport on the main thread. */
        protected int listTotals[][];

        /**
         * Runs on the main thread after doInBackground. A cancelled task gets onCancelled instead,
         * so only a task that was not cancelled reaches here.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            setListSport(listTotals[0],listTotals[1],listTotals[2]);
            simpleAdapter.notifyDataSetChanged();
            Viewport viewport = ccvSport.getCurrentViewport();
            // Adds the same one-sixth headroom as the day chart; left and right are left as they
            // are.
            viewport.top = viewport.top * 7 / 6;
            ccvSport.setMaximumViewport(viewport);
            ccvWalk.setVisibility(View.GONE);
            // Unlike the day chart, no trimming happens here: any returned row shows the chart,
            // even if every row has zero calories and the columns have no height.
            if(alSport.size()==0){
                ccvSport.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }else{
                ccvSport.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Expects five Integer arguments: offset, days, division, divisionTime and the range mode.
         */
        @Override
        protected String doInBackground(Integer... params) {
            if(params.length<4)return "";
            int offset=params[0];int days=params[1];int division=params[2];int divisionTime=params[3];
            dateMode=params[4];

            long start = DateUtil.getDateOffset(new Date(),offset).getTime()/1000;
            long end = DateUtil.getDateOffset(new Date(),offset+days).getTime()/1000-1;
            Log.i(TAG,String.format("%s %s",DateUtil.getDateYMD(new Date(start*1000)),DateUtil.getDateYMD(new Date(end*1000))));
            alSport=iBraceletplusHelper.querySportHistory(macid,mid, 100,start,end);
            // Calorie sums per [column][mode]. division times divisionTime must cover the window,
            // or idx runs past the first dimension. The week uses 7 × 86400 seconds.
            int sportModeCalorIdx[][]=new int[division][maxSportModeCnt];
            // Holds the calories of the last record seen in each cell, overwritten rather than
            // summed.
            int sportModeCalorLastIdx[][]=new int[division][maxSportModeCnt];
            int sportModeCalorEx[]=new int[maxSportModeCnt];
            int sportModeCntEx[]=new int[maxSportModeCnt];
            int sportModeStepEx[]=new int[maxSportModeCnt];
            for(int i=0;i<alSport.size();i++){
                // Checks the iTask field before each record, so a cancel(true) from initWalkTask
                // ends the loop early and leaves listTotals unset.
                if(iTask==null||iTask.isCancelled())return "";
                long timestamp= alSport.get(i).getTimestamp();
                int sportMode=alSport.get(i).getType()-101;
                // Column index is seconds since start divided by the column length; the int cast
                // applies to the difference before the division. A record 2 days 3 hours in gives
                // 183600/86400 = 2, the third column.
                int idx=(int) (timestamp-start)/(divisionTime);
                int calor=alSport.get(i).getCalorie();
                sportModeCalorLastIdx[idx][sportMode]=calor;
                // These sums per column and mode set the stacked heights, while the Ex arrays
                // total the whole window for the list.
                sportModeCalorIdx[idx][sportMode]+=calor;
                sportModeStepEx[sportMode]+=alSport.get(i).getStep();
                sportModeCalorEx[sportMode]+=alSport.get(i).getCalorie();
                if(calor>0){
                    sportModeCntEx[sportMode]++;
                }
            }
            // Packed in the order setListSport takes them: counts, steps, calories.
            listTotals=new int[][]{sportModeCntEx,sportModeStepEx,sportModeCalorEx};
            List<Column> columns = new ArrayList<Column>();
            List<AxisValue> lInt = new ArrayList<AxisValue>();


            // One column per division. getLabel, from the base activity, receives the range mode,
            // the label list, the column index and the column count to add this column's axis
            // label.
            for(int i=0;i<sportModeCalorIdx.length;i++){
                getLabel(dateMode,lInt,i,division);
                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                for(int k=0;k<sportModeCalorIdx[i].length;k++) {
                    // Every column holds all 139 subcolumns in mode order. A mode with no calories
                    // has value 0 and adds no height to the stack. Values are in thousands, as on
                    // the day chart.
                    float value = sportModeCalorIdx[i][k]/1000.0f;
                    values.add(new SubcolumnValue(value,getResources().getColor(iaColorSport[k])));
                }
                Column column = new Column(values);
                columns.add(column);
            }
            // Reuses the data object set up in initData: columns and labels are replaced, and the
            // axis styles and stacking stay.
            ColumnChartData ccD = ccvSport.getColumnChartData();
            ccD.setColumns(columns);

            ccD.getAxisXBottom().setValues(lInt);

            ccvSport.setColumnChartData(ccD);

            return "";
        }
    }

    /**
     * Builds the single-day per-minute chart on a worker thread with the same aggregation and
     * trimming as initSleep, checking for cancellation inside each loop. onPostExecute then
     * applies the span, the list and the visibility.
     */
    private class initSleepTask extends AsyncTask<Integer, Integer, String>{
        protected ArrayList<SportHistoryItem> alSport;
        /**
         * The minute span for the viewport, computed in doInBackground and read in onPostExecute;
         * it defaults to the whole day.
         */
        protected long chartStart=0,chartEnd=1439;
        /** Per-mode counts, steps and calories for the list, handed to setListSport on the main thread. */
        protected int listTotals[][];

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            setListSport(listTotals[0],listTotals[1],listTotals[2]);
            simpleAdapter.notifyDataSetChanged();
            // Limits the maximum viewport to the active minutes and adds one-sixth headroom, as
            // initSleep does.
            Viewport viewport = ccvWalk.getCurrentViewport();

            viewport.left = chartStart;
            viewport.right = chartEnd;

            viewport.top = viewport.top * 7 / 6;
            ccvWalk.setMaximumViewport(viewport);
            // Only one of the two charts is visible at a time; this path hides ccvSport and shows
            // ccvWalk or the empty text.
            ccvSport.setVisibility(View.GONE);
            if(alSport.size()==0){
                ccvWalk.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }else{
                ccvWalk.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Only the first four arguments are read. division and divisionTime are read, but the
            // column loop below always spans 1440 minutes.
            if(params.length<4)return "";
            int offset=params[0];int days=params[1];int division=params[2];int divisionTime=params[3];

            long start = DateUtil.getDateOffset(new Date(),offset).getTime()/1000;
            long end = DateUtil.getDateOffset(new Date(),offset+days).getTime()/1000-1;

            // Same window and query as the range task, normally for one day.
            alSport=iBraceletplusHelper.querySportHistory(macid,mid, 100,start,end);

            // Same per-minute and per-mode arrays as in initSleep; the record loop below fills
            // them the same way.
            int sp[]=new int[1440];
            int spCalor[]=new int[1440];
            int spCalorEx[]=new int[maxSportModeCnt];
            int spCntEx[]=new int[maxSportModeCnt];
            int spStepEx[]=new int[maxSportModeCnt];

            for(int i=0;i<alSport.size();i++){
                // Checks the iSleepTask field before each record, so a cancel(true) from
                // initSleepTask ends the work early.
                if(iSleepTask==null||iSleepTask.isCancelled())return "";
                int sportmode=alSport.get(i).getType()-101;
                // Minutes since the window start, 0..1439 for a one-day window. A later record in
                // the same minute overwrites the earlier one's mode and calories.
                int time=(int)(alSport.get(i).getTimestamp()-start)/60;
                sp[time]=sportmode;
                spStepEx[sportmode]+=alSport.get(i).getStep();
                int calor=alSport.get(i).getCalorie();
                spCalorEx[sportmode]+=calor;
                if(calor>0){
                    spCntEx[sportmode]++;
                }
                spCalor[time]=calor;
            }

            // Totals are taken before trimming, as in initSleep.
            listTotals=new int[][]{spCntEx, spStepEx, spCalorEx};


            // trim leading and trailing entries without calories
            for(Iterator<SportHistoryItem> ite=alSport.iterator();ite.hasNext();){
                // Removal stops at the first record with calories from each end; the cancellation
                // check repeats at each step.
                if(iSleepTask==null||iSleepTask.isCancelled())return "";
                if(ite.next().getCalorie()==0){
                    ite.remove();
                }else{
                    break;
                }
            }
            for(int i=alSport.size()-1;i>=0;i--){
                if(iSleepTask==null||iSleepTask.isCancelled())return "";
                if(alSport.get(i).getCalorie()==0){
                    alSport.remove(i);
                }else{
                    break;
                }
            }

            final long timeStart=start;
            // Reset on each run, so the whole-day default holds when trimming leaves no records.
            chartStart=0;chartEnd=1439;
            if(alSport.size()>0){
                chartStart=(alSport.get(0).getTimestamp()-timeStart)/60;
                chartEnd=(alSport.get(alSport.size()-1).getTimestamp()-timeStart)/60;
            }
            List<AxisValue> lInt = new ArrayList<AxisValue>();


            List<Column> columns = new ArrayList<Column>();
            for (int i = 0; i < 1440; i++) {
                if(iSleepTask==null||iSleepTask.isCancelled())return "";
                // Labels the first, last and roughly middle minute, with the same double
                // truncation as in initSleep.
                if(i==chartStart||i==chartEnd||i==chartStart/2+chartEnd/2){
                    lInt.add(new AxisValue(i).setLabel(DateUtil.getHM(i)));
                }

                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();

                // Idle minutes keep mode 0. The next lines draw the mode's whole-window total in
                // thousands and zero it wherever the minute had no calories.
                int sportMode = sp[i];
                int color = getResources().getColor(iaColorSport[sportMode]);
                float value = spCalorEx[sportMode]/1000.0f;
                if(spCalor[i]==0)value=0;
                values.add(new SubcolumnValue(value, color));

                Column column = new Column(values);
                columns.add(column);
            }

            // Writes the labels to the axis object shared with ccvSport's data, then sets the
            // columns on the day chart.
            ColumnChartData ccD = ccvWalk.getColumnChartData();
            ccD.getAxisXBottom().setValues(lInt);
            ccD.setColumns(columns);
            ccvWalk.setColumnChartData(ccD);


            return "";
        }
    }
}
