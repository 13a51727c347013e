package com.lanratra.ibraceletplus.aigoband.main;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import butterknife.BindView;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.BodyInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Main screen fragment. Background tasks load sleep, heart rate and temperature
 * data and then update the views on the UI thread.
 */
public class FragmentMain extends BaseFragment {
    private String TAG = getClass().getSimpleName();

    private DupMainActivity dupMainActivity;

    @BindView(R.id.sport_tasks_view)
    ProgressView vSport;

    @BindView(R.id.bTest)
    Button bTest;
    @BindView(R.id.ctvCountDeep)
    TextView ctvCountDeep;
    @BindView(R.id.ctvCountLight)
    TextView ctvCountLight;
    @BindView(R.id.ctvCountWake)
    TextView ctvCountWake;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.ccvSleep)
    ColumnChartView ccvSleep;

    @BindView(R.id.tvHeartMax)
    TextView tvHeartMax;
    @BindView(R.id.tvHeartMin)
    TextView tvHeartMin;
    @BindView(R.id.tvHeartAvg)
    TextView tvHeartAvg;



    @BindView(R.id.tvTemperatureMax)
    TextView tvTemperatureMax;
    @BindView(R.id.tvTemperatureMin)
    TextView tvTemperatureMin;
    @BindView(R.id.tvTemperatureMinUnit)
    TextView tvTemperatureMinUnit;
    @BindView(R.id.tvTemperatureMaxUnit)
    TextView tvTemperatureMaxUnit;






    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private ArrayList<HashMap<String, Object>> alhmMain = new ArrayList<>();
    private Calendar calenderToday = Calendar.getInstance();

    /**
     * -1 until a view is selected. The tasks compare it with indexSleep to decide whether their
     * results still apply.
     */
    private int indexCurrent = -1;
    private String macid = "", mid = "";

    /**
     * Loads the heart reading and stats off the UI thread, then updates the heart widgets on the
     * main looper. params[0] is the live reading, and 0 means none.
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
                // Zero means no live reading was passed in, so the latest stored heart value is
                // shown instead.
                if (heart == 0) {
                    ArrayList<HashMap<String, Object>> alhmLastHeart = iBraceletplusHelper.queryHeart(mid, macid, 1, 1);
                    if (alhmLastHeart.size() > 0) {
                        heart = (int) ((float) alhmLastHeart.get(0).get("value"));
                    }
                }
                // Checks isHeart again. If heart mode is still on when this view is no longer
                // selected, the flag is cleared and the service turns heart-rate mode off.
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
                        // Rebuilds the running total from stored stats (0 max, 1 min, 2 average, 3
                        // count) so live readings extend the same average. Example: average 70
                        // over 10 readings gives 700; a new 80 makes 780/11, shown as 70.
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

            // Every task posts its UI update to the main looper after delay_show_ui_timeout
            // milliseconds.
            Handler handlerPostExecute = new Handler(Looper.getMainLooper());
            handlerPostExecute.postDelayed(new Runnable() {
                public void run() {
                    // The user may have switched views during the delay, so stale results are
                    // dropped.
                    if (!isHeart()) return;
                    try {
                        bTest.setVisibility(View.VISIBLE);

                        vSport.setBackground(heart == 0 ? "--" : String.valueOf(heart), "", getString(R.string.unit_bpm), "");
                        if (heartCount != 0) tvHeartAvg.setText("" + (int) (heartAll / heartCount));
                        // Live readings widen the stored range. Zero is ignored for the minimum,
                        // and a minimum of 0 means none is known yet.
                        if (heart > heartMax) heartMax = heart;
                        tvHeartMax.setText("" + (int) heartMax);
                        if (heart > 0 && (heartMin == 0 || heart < heartMin)) heartMin = heart;
                        tvHeartMin.setText("" + (int) heartMin);
                        alhmMain.get(indexCurrent).get("tvName").toString();
                        // 160 bpm fills the full circle. Example: 80 bpm gives 80*360/160 = 180
                        // degrees, using integer division.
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
     * While false, the next heart task reloads stored stats. While true, each reading is added to
     * the running sum.
     */
    private boolean bHeart = false;
    protected int delay_show_ui_timeout = 10;

    /**
     * Builds the per-minute sleep column chart and the deep, light and wake totals for the sleep
     * view. It does nothing unless that view is current.
     */
    private class initSleepTask extends AsyncTask<Boolean,Integer,String> {
        protected int countTotal = 0;
        protected int countLight = 0;
        protected int countDeep = 0;
        protected int countWake = 0;
        protected ArrayList<SportHistoryItem> alSportInitSleep;
        protected HashMap<Float, Float> hmSleep;

        @Override
        protected String doInBackground(Boolean... params) {
            try {
                int length = params.length;
                if (indexCurrent != indexSleep) return "";

                long timeStart = (DateUtil.getDateOffset(new Date(), 0).getTime() / 1000) + DupMainActivity.getSleepOffset();
                long timeEnd = (DateUtil.getDateOffset(new Date(), 1).getTime() / 1000) + DupMainActivity.getSleepOffset() - 1;
                alSportInitSleep = iBraceletplusHelper.querySportHistory(macid, mid, 2, timeStart, timeEnd);
                ColumnChartData data = ccvSleep.getChartData();
                int[] values = new int[0];
                int[] labels = new int[0];
                int minStart=0, minEnd=0;
                if (alSportInitSleep.size() > 0) {
                    labels = new int[2];
                    labels[0] = 0;
                    // Minute offsets of the first and last record from timeStart. The slot math
                    // assumes the query returns records in ascending time order, so every index
                    // stays between 0 and labels[1].
                    minStart = (int) (alSportInitSleep.get(0).getTimestamp() - timeStart) / 60;
                    minEnd = (int) (alSportInitSleep.get(alSportInitSleep.size() - 1).getTimestamp() - timeStart) / 60;
                    labels[1] = minEnd - minStart;
                    // One slot per minute from the first to the last record, both included.
                    // Example: records at minute 30 and 510 give 481 slots.
                    values = new int[(labels[1]) + 1];
                }
                for (int i=0; i<values.length; i++) values[i] = 0;
                for (int i=0; i<alSportInitSleep.size(); i++) {
                    int index = (int)(alSportInitSleep.get(i).getTimestamp() - timeStart) / 60 - minStart;
                    int step = alSportInitSleep.get(i).getStep();
                    values[index] = step;
                    // Step thresholds: 80 and above is deep, 1 to 79 is light, 0 is wake. Negative
                    // steps are not counted and get an empty column below.
                    if (step >= 80) countDeep++;
                    else if (step >= 1) countLight++;
                    else if (step >= 0) countWake++;
                }
                countTotal = countDeep + countLight;
                // Replaces the per-record wake count with every minute of the span not counted as
                // deep or light. It adds one when positive because the span has minEnd - minStart
                // + 1 minutes. Example: span 480, deep 100, light 300 gives wake 81.
                countWake = minEnd - minStart - countTotal;
                if (countWake < 0) countWake = 0;
                else if (countWake > 0) countWake++;
                List<AxisValue> axisValues = new ArrayList<AxisValue>();
                for (int i=0; i<labels.length; i++) {
                    int value = labels[i];
                    // The last axis label is moved one minute later so it marks the end of the
                    // final minute rather than its start.
                    if (i == labels.length - 1) value++;
                    axisValues.add(new AxisValue(labels[i]).setLabel(DupMainActivity.getSleepLabel(value + minStart)));
                }
                List<Column> columns = new ArrayList<Column>();
                for (int i=0; i<values.length; i++) {
                    int value = values[i];
                    String sLabelTime = DupMainActivity.getSleepLabel(i + minStart);
                    List<SubcolumnValue> subcolumnValues = new ArrayList<SubcolumnValue>();
                    // Bar heights 3, 2 and 1 separate deep, light and wake. The viewport below is
                    // fixed from 0 to 4 so the tallest bar keeps room for its top label.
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
                data.setColumns(columns);
                data.getAxisXBottom().setValues(axisValues);
                ccvSleep.setColumnChartData(data);
                Viewport v = ccvSleep.getCurrentViewport();
                v.top = 4;
                v.bottom = 0;
                ccvSleep.setMaximumViewport(v);
                // The chart uses today's date, while the ring data uses calenderToday. Both
                // windows are one day shifted by getSleepOffset, with an end one second before the
                // next window starts.
                timeStart = (DateUtil.getDateOffset(calenderToday.getTime(), 0).getTime() / 1000) + DupMainActivity.getSleepOffset();
                timeEnd = (DateUtil.getDateOffset(calenderToday.getTime(), 1).getTime() / 1000) + DupMainActivity.getSleepOffset() - 1;
                alSportInitSleep = iBraceletplusHelper.querySportHistory(macid, mid, 2, timeStart, timeEnd);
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
                        // This list is the result of the second query (the calenderToday window),
                        // not the one the chart was built from, so the empty view follows that
                        // window.
                        if (alSportInitSleep.size() == 0) {
                            ccvSleep.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                            ccvSleep.setVisibility(View.VISIBLE);
                        }

                        // Total sleep minutes shown as HH:MM. Example: 400 minutes gives "06:40".
                        String sleepText = String.format(Locale.getDefault(), "%1$02d:%2$02d", countTotal / 60, countTotal % 60);
                        vSport.setBackground(sleepText, String.valueOf(R.mipmap.main_sleep), "", "");
                        vSport.setProgress(45, 0, 0);
                        bTest.setVisibility(View.GONE);
                        vSport.setProgressBottom(hmSleep);
                    } catch (Exception e) {
                        Log.d(TAG, "initSleep onPostExecute Exception occured");
                    }
                }
            }, delay_show_ui_timeout);
        }
    }

    private int indexSleep = -1;

    /**
     * Running heart stats shared across task runs. heartAll / heartCount is the displayed average,
     * and heartMin 0 means unset.
     */
    private float heartAll = 0;
    private float heartCount = 0;
    private float heartMax = 0;
    private float heartMin = 0;

    /**
     * Loads the last surface and body temperatures. params[0] true also searches today's stored
     * records. Values are converted to the selected unit before display.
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
                // -327.67 is stored as the "no reading" value. Anything at or beyond ±327 is shown
                // as "--" and draws no progress.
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
                            // Scans today's records from the end of the list and keeps the first
                            // pair whose body value is within ±327. If none is found, the stored
                            // values stay.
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
                            float [] resArray = iBraceletplusHelper.queryHeartStats(mid, macid, 1);
                            temperatureMax = resArray[0];
                        }
                        String distanceUnit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");
                        tempUnit = getString(R.string.unit_temperature);
                        // DistanceUnit "1" switches the display to Fahrenheit. maxTemp is
                        // converted too, so the angle ratio uses the same scale as the reading.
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
                        // The reading is truncated before scaling. Example: 36.6 against the
                        // default 50 gives 36*360/50 = 259 degrees.
                        if ((bodyTemp > -327) && (bodyTemp < 327)) angle = (int)bodyTemp * 360 / (int)maxTemp;
                        vSport.setProgress(0, angle, 0);
                        // Sends the displayed body temperature to calcDataHandler as message 2.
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
     * While false, the temperature task reseeds temperatureMax from the database.
     */
    private boolean bTemperature = false;
    private float temperatureMax = 0;

}
