package com.lanratra.ibraceletplus.aigoband.main;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.OnClick;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.BodyInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.detail.DetailBloodActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailBodyTemperatureActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailHeartActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailOxygenActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailSleepActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailSportActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailWalkActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgSessionHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgXtTestActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.BpAdjustActivity;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Home screen fragment. The ring view vSport shows whichever card is selected (temperature, blood
 * or sport), alongside battery level and connection state.
 */
public class FragmentMain extends BaseFragment {
    private String TAG = getClass().getSimpleName();
    @BindView(R.id.sport_tasks_view) ProgressView vSport;
    @BindView(R.id.bTest) Button bTest;
    @BindView(R.id.vBattery) View vBattery;
    @BindView(R.id.ivState) ImageView ivState;
    @BindView(R.id.tvToday) TextView tvToday;
    @BindView(R.id.tvBlood) TextView tvBlood;
    @BindView(R.id.tvBloodFatigue) TextView tvBloodFatigue;
    @BindView(R.id.tvBloodOxygen) TextView tvBloodOxygen;
    @BindView(R.id.ccvSport) ColumnChartView ccvSport;
    @BindView(R.id.ivColor1) ImageView ivColor1;
    @BindView(R.id.ivColor2) ImageView ivColor2;
    @BindView(R.id.ivColor3) ImageView ivColor3;
    @BindView(R.id.tvName1) TextView tvName1;
    @BindView(R.id.tvName2) TextView tvName2;
    @BindView(R.id.tvName3) TextView tvName3;
    @BindView(R.id.tvCount1) TextView tvCount1;
    @BindView(R.id.tvCount2) TextView tvCount2;
    @BindView(R.id.tvCount3) TextView tvCount3;
    @BindView(R.id.tvCount4) TextView tvCount4;
    @BindView(R.id.llCalor1) LinearLayout llCalor1;
    @BindView(R.id.llCalor2) LinearLayout llCalor2;
    @BindView(R.id.llCalor3) LinearLayout llCalor3;
    @BindView(R.id.llCalor4) LinearLayout llCalor4;
    @BindView(R.id.tvEmptySport) TextView tvEmptySport;
    @BindView(R.id.tvTemperatureMin) TextView tvTemperatureMin;
    @BindView(R.id.tvTemperatureMax) TextView tvTemperatureMax;
    @BindView(R.id.tvTemperatureMinUnit) TextView tvTemperatureMinUnit;
    @BindView(R.id.tvTemperatureMaxUnit) TextView tvTemperatureMaxUnit;
    private DupMainActivity dupMainActivity;
    private Handler handlerClose = new Handler();
    /**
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
     * Posted with a delay by closeHeartTask type 2. It switches blood-pressure measuring off on
     * the service.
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
    private int progress = 0;
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private ArrayList<HashMap<String, Object>> alhmMain = new ArrayList<>();
    private Calendar calenderToday = Calendar.getInstance();
    /**
     * -1 means no page has been selected yet.
     */
    private int indexCurrent = -1;
    private String macid = "";
    private String mid = "";
    /**
     * initSport draws only while indexCurrent equals this index.
     */
    private int indexSport = -1;
    private boolean isTest = false;
    private boolean bTemperature = false;
    private float temperatureMax = 0;
    private boolean bBlood = false;
    private CountDownTimer countDownTimer;

    /**
     * Fills the temperature card. When isRealTime is set, the passed values are replaced by the
     * latest stored reading of today, if one is in range. When the card is hidden, a running
     * temperature measurement is switched off instead.
     */
    private void initTemerature(boolean isRealTime, final float vTemperature2, final float vTemperature3) {
        try {
            if (isTemperature()) {
                float vTemperature = vTemperature2;
                float vTemperature4 = vTemperature3;
                if (isRealTime) {
                    // Covers today from its first second to its last. The end is the start of
                    // tomorrow minus one second.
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
                // A value at or beyond ±327 is treated as no reading and is shown as "--" below.
                DecimalFormat df = new DecimalFormat("0.00");
                String sDistanceUnit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
                String sUnitTemperature = getString(R.string.unit_temperature);
                // A reading equal to targetTemperature fills the full 360-degree ring.
                float targetTemperature = 50f;
                float v1 = vTemperature;
                float v2 = vTemperature4;
                // DistanceUnit "1" switches to Fahrenheit. The ring target is converted too, so
                // the fill fraction stays the same.
                if (sDistanceUnit.equals("1")) {
                    v1 = ConvertUtil.getFahrenheit(vTemperature);
                    v2 = ConvertUtil.getFahrenheit(vTemperature4);
                    targetTemperature = ConvertUtil.getFahrenheit(50f);
                    sUnitTemperature = getString(R.string.unit_temperature_f);
                }
                String sTemperature = df.format(v1);
                String sTemperature2 = df.format(v2);
                vSport.setBackground((((v2 <= -327) || (v2 >= 327)) ? ("--" + sUnitTemperature) : (sTemperature2 + sUnitTemperature)), "", "", "");
                // While no measurement is running, the stored maximum is reloaded. Afterwards it
                // only ever rises to the current value.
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
                    // The cast binds before the multiplication, so the value is cut to whole
                    // degrees first. For example, 36.8 °C gives 36*360/50 = 259.
                    progress = (int) v2 * 360 / (int) targetTemperature;
                }
                vSport.setProgress(0, progress, 0f);

                // The handler receives v2 in the display unit, so it may be in Fahrenheit.
                Message msg = Message.obtain();
                msg.obj = v2;
                msg.what = 2;
                calcDataHandler.sendMessage(msg);
                setBTest(bTemperature);
            } else {
                // The card is not shown but a measurement is still running, so the device is told
                // to stop.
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

    /**
     * Runs on the thread-pool executor, so it does not queue behind other AsyncTasks on the
     * default serial executor.
     */
    public void initBloodTask(final int min1, final int min2, final int max1, final int max2){
        new initBloodTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, min1, min2, max1, max2);
    }

    /**
     * Fills the blood card. If all four values are zero, the latest stored records are used
     * instead. Only RemoteException is caught here.
     */
    private void initBlood(int min1, int min2, int max1, int max2) {
        try {
            if (isBlood()) {
                // All zero means nothing was passed in. Type 4 supplies min1 and min2, type 15
                // supplies max1 and type 13 supplies max2.
                if ((min1==0) && (min2==0) && (max1==0) && (max2==0)) {
                    ArrayList<HashMap<String, Object>> values1 = iBraceletplusHelper.queryHeart(mid, macid, 4, 1);
                    if (values1.size() > 0) {
                        min1 = (int) ((float) values1.get(0).get("value"));
                        min2 = (int) ((float) values1.get(0).get("shrinkvalue"));
                    }
                    ArrayList<HashMap<String, Object>> values2 = iBraceletplusHelper.queryHeart(mid, macid, 15, 1);
                    if (values2.size() > 0) max1 = (int) ((float) values2.get(0).get("value"));
                    ArrayList<HashMap<String, Object>> values3 = iBraceletplusHelper.queryHeart(mid, macid, 13, 1);
                    if (values3.size() > 0) max2 = (int) ((float) values3.get(0).get("value"));
                }

                bTest.setVisibility(View.VISIBLE);
                // 180 mmHg fills the full ring. For example, 120 gives 240 degrees.
                int progress1 = (int) min1 * 360 / 180;
                int progress2 = (int) min2 * 360 / 180;
                String sBlood = "--/--";
                // "--/--" stays only when both values are zero.
                if ((min1 != 0) || (min2 != 0)) sBlood = min1 + "/" + min2;
                vSport.setBackground(sBlood, "", getString(R.string.unit_mmhg), "");
                vSport.setProgress(0, progress1, progress2);
                tvBlood.setText(sBlood);
                tvBloodOxygen.setText(String.format("%s", max1));
                // Fatigue bands: 67 and up is heavy, 34 to 66 is middle, 1 to 33 is light, and 0
                // or below shows "--".
                if (max2 >= 67) {
                    tvBloodFatigue.setText(R.string.blood_fatigue_heavy);
                } else if (max2 >= 34) {
                    tvBloodFatigue.setText(R.string.blood_fatigue_middle);
                } else {
                    if (max2 > 0) tvBloodFatigue.setText(R.string.blood_fatigue_light);
                    else tvBloodFatigue.setText("--");
                }
            } else {
                if (bBlood) {
                    bBlood = false;
                    DupMainActivity.mService.setBloodPressureMode(false);
                }
            }
            // Runs whether or not the card is shown, so the test button follows bBlood.
            setBTest(bBlood);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void initSportTask(){
        new initSportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private void initSport() {
        // Skipped unless the sport page is the current one.
        if(indexCurrent != indexSport) return;
        // The day held by calenderToday, in epoch seconds.
        long startTime = DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000;
        long endTime = DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000 - 1;

        ArrayList<SportHistoryItem> shis = iBraceletplusHelper.querySportHistory(
                macid, mid, 100, startTime, endTime);

        //柱状图
        int time;
        // One slot per minute of the day, indexed by minutes since startTime.
        int[] iaType = new int[1440];
        int[] iaCalor = new int[1440];

        int[] iaModeCalor = new int[139];
        int sumCalor = 0;
        int countSport = 0;

        for (int i = 0; i < shis.size(); i++) {
            // Stored types start at 101. Mode 0 is type 101, and iaModeCalor holds 139 modes.
            int mode = shis.get(i).getType() - 101;
            time = (int) (shis.get(i).getTimestamp() - startTime) / 60;
            int calor = shis.get(i).getCalorie();
            iaType[time] = mode;
            iaCalor[time] = calor;
            iaModeCalor[mode] += calor;
            sumCalor += calor;
            // Each record with calories counts as one active minute. The total is formatted as
            // hours and minutes below.
            if(calor > 0)countSport++;
        }
        bTest.setVisibility(View.GONE);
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

        // Sorts by calories, largest first, so the first three entries are the top three modes.
        Collections.sort(hmSport, new Comparator<HashMap<String, Integer>>() {

            @Override
            public int compare(HashMap<String, Integer> arg0,
                               HashMap<String, Integer> arg1) {
                return arg1.get("calor") - arg0.get("calor");
            }
        });

        // The fourth row holds the calories of all remaining modes. It shows only when at least
        // four modes have calories.
        llCalor4.setVisibility(hmSport.get(3).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        llCalor3.setVisibility(hmSport.get(2).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        llCalor2.setVisibility(hmSport.get(1).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        llCalor1.setVisibility(hmSport.get(0).get("calor") > 0 ? View.VISIBLE : View.INVISIBLE);
        // Remainder = day total minus the top three modes.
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

        // Leading and trailing zero-calorie records are dropped, so the chart spans only from the
        // first to the last active minute.
        Iterator<SportHistoryItem> iterator = shis.iterator();
        while (iterator.hasNext()){
            if (iterator.next().getCalorie() == 0) iterator.remove();
            else break;
        }

        for (int i = shis.size() - 1; i >= 0; i--) {
            if (shis.get(i).getCalorie() == 0) shis.remove(i);
            else break;
        }
        // If no record has calories, the empty-text view replaces the chart.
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
            // Labels go at the first minute, the last minute and the middle. Each half is divided
            // separately, so 61 and 121 give 30+60 = 90.
            if ((index == timeFirst) || (index == timeLast) || (index == timeFirst / 2 + timeLast / 2))
                axisXValues.add(new AxisValue(index).setLabel(DateUtil.getHM(index)));
            ArrayList<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            int type = iaType[index];
            // Minutes with no record keep type 0, but their height is 0.
            int color = getResources().getColor(iaColorSport[type]);
            // An active minute's column is as tall as its mode's total for the day, not that
            // minute's own calories.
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
        // Limits the maximum viewport to the active span, so the chart cannot scroll past the
        // first or last active minute.
        Viewport viewport = ccvSport.getCurrentViewport();
        viewport.left = timeFirst;
        viewport.right = timeLast;
        ccvSport.setMaximumViewport(viewport);
    }

    /**
     * A percentage maps onto a bar up to 20 dp wide. For example, 50 gives 10 dp.
     */
    private void setBattery(int battery) {
        ViewGroup.LayoutParams params = vBattery.getLayoutParams();
        int width = ViewUtil.dp2px(getActivity(), battery * 20f / 100 );
        params.width = width;
        vBattery.setLayoutParams(params);
    }

    /**
     * Any state other than connected counts as disconnected. The sync flag is cleared and saved,
     * and the header falls back to the date.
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

    @OnClick(R.id.llBlood)
    public void onLlBloodClicked() {
        // The FUNCTION_BLOOD_OXYGEN running flag chooses between the oxygen screen and the
        // blood-pressure screen.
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


    private void startTest() {
        // The flag is set before the timer starts, so it is already true when the timer's
        // callbacks run.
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
     * Arguments are the type (1 heart, 2 blood) and a delay in milliseconds. The shutdown runnable
     * is posted on handlerClose, so it runs on that handler's looper, not on the pool thread.
     */
    private class closeHeartTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            // With fewer than two arguments, nothing is scheduled.
            if(integers.length < 2) return null;
            int type = integers[0];
            int timeout = integers[1];
            switch (type){
                case 1:
                    handlerClose.postDelayed(runnableCloseHeart, timeout);
                    break;
                case 2:
                    handlerClose.postDelayed(runnableCloseBlood, timeout);
                    break;
                // Any other type schedules nothing.
                default:break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }
}
