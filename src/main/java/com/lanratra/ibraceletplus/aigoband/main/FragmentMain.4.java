package com.lanratra.ibraceletplus.aigoband.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.OnClick;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SimpleAdaptarMain;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgTestActivity;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.HeartPolylineView;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class FragmentMain extends BaseFragment {

    @BindView(R.id.gvMain)
    GridView gvMain;

    @BindView(R.id.sport_tasks_view)
    ProgressView vSport;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvCalor)
    TextView tvCalor;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.ccvSport)
    ColumnChartView ccvSport;
    @BindView(R.id.tvHeartMax)
    TextView tvHeartMax;
    @BindView(R.id.tvHeartAvg)
    TextView tvHeartAvg;
    @BindView(R.id.tvHeartMin)
    TextView tvHeartMin;
    @BindView(R.id.llTemperatureText)
    LinearLayout llTemperatureText;
    @BindView(R.id.llTemperatureChart)
    LinearLayout llTemperatureChart;
    @BindView(R.id.heartPolylineView)
    HeartPolylineView heartPolylineView;
    @BindView(R.id.ctvCountDeep)
    TextView ctvCountDeep;
    @BindView(R.id.ctvCountLight)
    TextView ctvCountLight;
    @BindView(R.id.ctvCountWake)
    TextView ctvCountWake;
    @BindView(R.id.ccvSleep)
    ColumnChartView ccvSleep;

    @BindView(R.id.tvBlood)
    TextView tvBlood;
    @BindView(R.id.tvBloodOxygen)
    TextView tvBloodOxygen;
    @BindView(R.id.bTest)
    Button bTest;
    @BindView(R.id.tvTemperatureMax)
    TextView tvTemperatureMax;
    @BindView(R.id.tvTemperatureMin)
    TextView tvTemperatureMin;

    private TextView tvEcgHealth;
    private TextView tvEcgHeart;

    private DupMainActivity dupMainActivity;

    private Handler handlerClose = new Handler();
    /**
     * Turns heart rate mode off when posted on handlerClose. onPvClicked and resetSensorTestMode
     * remove it again.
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
     * Unlike the heart and blood runnables, this one also resets the button and the temperature
     * panels.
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
    private View view;

    private SimpleAdaptarMain saType;

    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private ArrayList<HashMap<String, Object>> alhmMain = new ArrayList<>();//数据源
    private Calendar calenderToday = Calendar.getInstance();

    private int indexCurrent = -1;  //动态类型指针
    private String macid = "", mid = "";
    private int idHealth = 0;

    private boolean bHeart = false;
    /**
     * -1 until the type is placed in the grid. indexCurrent also starts at -1, so the two compare
     * equal until one of them is set.
     */
    private int indexStep = -1;
    private int indexSleep = -1;
    private int indexHealth = -1;
    private int indexHeart = -1;
    private int indexBlood = -1;
    private int indexSport = -1;
    private float heartAll = 0, heartCount = 0, heartMax = 0, heartMin = 0;

    private boolean bTemperature = false;
    private boolean bBlood = false;

    private void initMain() {
        if (vSport != null) {
            // Clears any sleep arcs left on the ring before the current type is reloaded.
            vSport.setProgressBottom(new HashMap<Float, Float>());
        }

        try {
            if (indexCurrent == indexStep) {
                initStepTask(false);
            }
            if (indexCurrent == indexSleep) {
                initSleepTask();
            }

            // Health sub-views reuse the heart and blood tasks, selected by idHealth.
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
                // Both last-temperature keys are overwritten before the temperature task runs.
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

    private void initEcg() {
        if (indexCurrent == indexHealth && idHealth == R.id.tvHealthEcg) {
            if (vSport != null) {
                vSport.setBackground("0", "", getString(R.string.ecg_hrv_health), "");
            }
            tvEcgHeart.setText(String.valueOf(0));
            long start = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000;
            // The end is one second before the next midnight, so the query covers exactly the
            // current day.
            long end = DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000 - 1;
            ArrayList<EcgRecord2> records = iBraceletplusHelper.queryEcgRecords2(macid, mid, start, end);
            if (records.size() > 0) {
                EcgRecord2 ecgRecord2 = records.get(0);
                tvEcgHeart.setText(String.valueOf(ecgRecord2.heartRate));
                vSport.setBackground(String.valueOf(ecgRecord2.healthScore), "", getString(R.string.ecg_hrv_health), "");
                // The health score maps linearly onto the ring: 50 gives 180 degrees, 100 a full
                // circle.
                vSport.setProgress(0, ecgRecord2.healthScore * 360f / 100f, 0);
            }
            bTest.setVisibility(View.VISIBLE);
            setBTest(false);
        }
    }

    private void initView() {
        setBle(Integer.valueOf(iBraceletplusHelper.getRunningData("cur_ble_state", "0")));

        saType = new SimpleAdaptarMain(getActivity(), alhmMain,
                R.layout.item_gridview_main,                              // ListItem的XML实现
                new String[]{"tvName"},
                new int[]{R.id.tvName});

        gvMain.setAdapter(saType);
        // One column per type puts all types in a single row.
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

    private void initSleep() {
        if (indexCurrent != indexSleep) {
            return;
        }
        int t = initSleepWithParams(0, 1, 1440, 3600);

        // t is in minutes, so 485 becomes "08:05".
        String time = String.format(Locale.getDefault(), "%1$02d:%2$02d", t / 60, t % 60);
        //进度条设置
        long start = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000;
        // The sleep window is shifted by the same offset as in initSleepWithParams so the arcs
        // line up with the chart. The end is one second before the next window begins, making it
        // inclusive.
        long sleepOffset = DupMainActivity.getSleepOffset();
        start = start + sleepOffset;
        long end = DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000;
        end = end + sleepOffset - 1;
        ArrayList<SportHistoryItem> sportHistoryItems = iBraceletplusHelper.querySportHistory(macid, mid, 2, start, end);

        // Steps 1..100 cover both light (>= 1) and deep (>= 80) minutes, so each arc is a stretch
        // of sleep of either kind.
        HashMap<Float, Float> addBlues = getSleep(sportHistoryItems, 1, 100, start, (1f / 240f));

        vSport.setBackground(time, String.valueOf(R.mipmap.main_sleep), "", "");
        vSport.setProgress(45, 0, 0);
        bTest.setVisibility(View.GONE);

        vSport.setProgressBottom(addBlues);
    }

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

        ColumnChartData data = ccvSleep.getChartData();

        int[] all = new int[0];
        int[] labels = new int[0];

        // one sample per minute
        if (sportHistoryItems.size() > 0) {
            // Relies on the items being in ascending timestamp order. The first and last items set
            // the array bounds, so an earlier item later in the list would give a negative index.
            // The cast binds before the division, which is harmless because the difference is
            // already whole seconds.
            firstIndex = (int) (sportHistoryItems.get(0).getTimestamp() - startDate) / 60;
            lastIndex = (int) (sportHistoryItems.get(sportHistoryItems.size() - 1).getTimestamp() - startDate) / 60;

            int sampleCount = (lastIndex - firstIndex) + 1;

            all = new int[sampleCount];
            labels = new int[]{0, sampleCount - 1};
        } else {
            lastIndex = 0;
            firstIndex = 0;
        }

        // Minutes with no record stay 0 and are drawn as wake columns.
        for (int i = 0; i < all.length; ++i) {
            all[i] = 0;
        }

        int deep = 0;
        int light = 0;

        for (int i = 0; i < sportHistoryItems.size(); ++i) {
            int index = (int) (sportHistoryItems.get(i).getTimestamp() - startDate) / 60 - firstIndex;
            int step = sportHistoryItems.get(i).getStep();

            all[index] = step;

            // Steps of 80 or more count as deep sleep and 1..79 as light; 0 counts as wake.
            if (step >= 80) {
                ++deep;
            } else if (step >= 1) {
                ++light;
            }
        }

        int sleep = deep + light;

        // The span is lastIndex - firstIndex minutes while there are span + 1 samples, hence the
        // +1 when positive. For example, indexes 0..479 give 480 samples; 450 sleep minutes give
        // 479 - 450 = 29, then 30.
        int wake = lastIndex - firstIndex - sleep;

        if (wake < 0) wake = 0;
        else if (wake > 0) ++wake;

        List<AxisValue> atAllValues = new ArrayList<>();
        // Only two axis labels, at the first and last column. The last one is shifted one minute
        // so it shows the end of the final minute rather than its start.
        for (int i = 0; i < labels.length; ++i) {
            int label = labels[i];
            if (i == labels.length - 1) {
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
            if (vStep >= 80) {
                values.add(new SubcolumnValue(3, getResources().getColor(R.color.blue_deep)).setLabelTop(true).setLabel(label + getString(R.string.sleep_deep)));
            } else if (vStep >= 1) {
                values.add(new SubcolumnValue(2, getResources().getColor(R.color.blue_light)).setLabelTop(true).setLabel(label + getString(R.string.sleep_light)));
            } else if (vStep >= 0) {
                values.add(new SubcolumnValue(1, getResources().getColor(R.color.yellow)).setLabelTop(true).setLabel(label + getString(R.string.sleep_wake)));
            }
            atAllColumns.add(new Column(values).setHasLabels(true).setHasLabelsOnlyForSelected(true));
        }

        data.setColumns(atAllColumns);
        data.getAxisXBottom().setValues(atAllValues);
        ccvSleep.setColumnChartData(data);

        // Column heights are 1, 2 or 3, so a top of 4 leaves headroom above deep columns.
        Viewport v = ccvSleep.getCurrentViewport();
        v.top = 4;
        v.bottom = 0;

        ccvSleep.setMaximumViewport(v);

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

        // Returns deep plus light minutes; wake is not included.
        return sleep;
    }

    /**
     * Turns the day's sleep records into arcs for the progress ring, keyed by start angle with arc
     * length as value. With percent = 1/240 a full day of 86400 s maps to 360 degrees. For
     * example, a run starting 3600 s after start that covers 120 one-minute records gives key 15
     * and length (60 + 119 * 60) / 240 = 30.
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
                    // A gap of more than 60 s between in-range records closes the current run and
                    // starts a new one. Its first record counts as 60 s.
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
            // The last item flushes the open run even if its own step is outside min..max. An
            // empty list returns an empty map.
            if (i == sportHistoryItems.size() - 1) {
                aHashMap.put((start2 - start) * percent, t * percent);
            }
        }
        return aHashMap;
    }

    @OnClick({R.id.bTest})
    void onPvClicked() {
        try {
            if (isHeart()) {
                bHeart = !bHeart;
                DupMainActivity.mService.setHeartRateMode(bHeart, 180, 0);
                setBTest(bHeart);
                // Cancels any pending auto-close, so a close scheduled for an earlier run cannot
                // stop the measurement just toggled.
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
     * Stops at most one measurement: the first of heart, blood or temperature that is both in view
     * and running. The flag is cleared before the service call so the button shows "start" again.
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

    private void setBTest(boolean b) {
        if (b) {
            bTest.setTextColor(getResources().getColor(R.color.white_50));
            bTest.setBackgroundResource(R.drawable.button_stroken_white_50);
        } else {
            bTest.setTextColor(getResources().getColor(R.color.white));
            bTest.setBackgroundResource(R.drawable.button_stroken_white);
        }
        bTest.setText(getString(b ? R.string.action_stop : R.string.action_start));
        // The ECG button always reads "enter" in white, overriding the start/stop text and colour
        // set above.
        if (isEcg()) {
            bTest.setText(R.string.ecg_enter);
            bTest.setTextColor(getResources().getColor(R.color.white));
        }

        if (isTemperature()) {
            // While measuring, the live chart replaces the temperature text. Stopping clears the
            // chart data so the next run starts empty.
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

    private void initHeart(int iHeartRate) {
        try {
            if (isHeart()) {
                bTest.setVisibility(View.VISIBLE);
                // A rate of 0 means no reading and shows "--".
                vSport.setBackground(iHeartRate == 0 ? "--" : (iHeartRate + ""), "", getString(R.string.unit_bpm), "");

                if (!bHeart) {
                    float[] fValue = iBraceletplusHelper.queryHeartStats(mid, macid, 1);
                    heartMax = fValue[0];
                    heartMin = fValue[1];
                    heartCount = fValue[3];
                    // The sum is rebuilt as fValue[2] times the count so that live readings while
                    // measuring can be added and the average kept running.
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

                // A minimum of 0 is taken as "no minimum yet", and a zero reading never lowers it.
                if (iHeartRate > 0 && (heartMin == 0 || iHeartRate < heartMin)) {
                    heartMin = iHeartRate;
                }

                tvHeartMin.setText((int) heartMin + "");

                // 160 bpm fills the full 360-degree ring; 80 bpm gives 180.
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
}
