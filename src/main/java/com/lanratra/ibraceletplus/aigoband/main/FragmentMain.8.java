package com.lanratra.ibraceletplus.aigoband.main;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.BindView;
import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Shows either today's sport summary or the latest blood readings in the shared ProgressView. Each
 * background task loads its data, then posts the UI update to the main looper.
 */
public class FragmentMain extends BaseFragment {
    private String TAG = getClass().getSimpleName();

    @BindView(R.id.bTest)
    Button bTest;

    @BindView(R.id.tvBlood)
    TextView tvBlood;

    @BindView(R.id.tvBloodOxygen)
    TextView tvBloodOxygen;

    @BindView(R.id.tvBloodFatigue)
    TextView tvBloodFatigue;

    @BindView(R.id.llTvBlood)
    LinearLayout llTvBlood;

    @BindView(R.id.sport_tasks_view)
    ProgressView vSport;

    private int progress = 0;

    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private Calendar calenderToday = Calendar.getInstance();

    @BindView(R.id.ccvSport)
    ColumnChartView ccvSport;

    private int indexCurrent = -1;
    private String macid = "";
    private String mid = "";

    /**
     * Builds today's chart as one column per minute (1440 per day) and calorie totals per sport
     * type. The results are kept in fields that onPostExecute reads.
     */
    private class initSportTask extends AsyncTask<Integer, Integer, String> {
        protected int time = 0;
        protected int calor = 0;

        protected ArrayList<AxisValue> alAv;
        protected ArrayList<Column> columns;
        protected long chartStart = 0L;
        /**
         * 1439 is the last minute index of a day, so by default the chart spans the whole day.
         */
        protected long chartEnd = 1439L;

        protected ArrayList<HashMap<String, Integer>> arrayList;
        protected ArrayList<SportHistoryItem> alSportInitSport;

        @Override
        protected String doInBackground(Integer... indexs) {
            try {
                int length = indexs.length;
                // When this is not the sport page it returns "" before any field is filled.
                // onPostExecute checks the page again before it reads them.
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
                    // The type slot is the record type minus 101. Types 101..239 map to the 139
                    // slots of iaCalor1; type 101, for example, lands in slot 0.
                    int type = alSportInitSport.get(i).getType()-101;
                    // Minute of the day. For example, a timestamp of start+3720 gives minute 62
                    // (01:02). It must fall in 0..1439 to index the per-minute arrays.
                    int minute = (int) (alSportInitSport.get(i).getTimestamp() - start)/60;
                    int step = alSportInitSport.get(i).getCalorie();
                    // If two records share a minute, the later one overwrites the type and
                    // calories for that minute, but both still add to the per-type and overall
                    // totals.
                    iaType0[minute] = type;
                    iaCalor0[minute] = step;
                    iaCalor1[type]+=step;
                    calor+=step;
                    // Counts minutes with calories, which is shown later as hours:minutes.
                    if (step>0) time++;
                }
                arrayList = new ArrayList<>();
                // One map per type slot 0..138, holding the slot index, its calorie total, and its
                // colour and name.
                for (int i = 0; i < 139; i++) {
                    HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
                    hashMap.put("mode", i);
                    hashMap.put("calor", iaCalor1[i]);
                    hashMap.put("color", iaColorSport[i]);
                    hashMap.put("name", iaNameSport[i]);
                    arrayList.add(hashMap);
                }
                // Sorts by calorie total, highest first, so indices 0-2 are the top three types.
                // Collections.sort is stable, so types with equal totals keep their slot order.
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

                chartStart = 0L;
                chartEnd = 1439L;
                if (alSportInitSport.size() > 0) {
                    chartStart = (alSportInitSport.get(0).getTimestamp() - start) / 60;
                    chartEnd = (alSportInitSport.get(alSportInitSport.size() - 1).getTimestamp() - start) / 60;
                }
                alAv = new ArrayList<>();
                columns = new ArrayList<>();
                for (int i=0;i<1440;i++) {
                    // Labels only the start, end and midpoint minutes. The midpoint is built from
                    // two halves, so each half drops its remainder. For example, 481 and 1201 give
                    // 240+600=840, while (481+1201)/2 would give 841.
                    if ((long) i == chartStart || ((long) i == chartEnd) || (long) i == (chartStart / 2 + chartEnd / 2)) {
                        alAv.add(new AxisValue(i).setLabel(DateUtil.getHM(i)));
                    }
                    // Every minute gets a column, even one with height 0, so the column index
                    // always equals the minute of the day.
                    List<SubcolumnValue> values = new ArrayList<>();
                    int iType = iaType0[i];
                    int iColor = getResources().getColor(iaColorSport[iType]);
                    // The bar height is the whole day's total for that minute's type, not the
                    // minute's own calories. For example, every active minute of a type totalling
                    // 300 draws 300; a minute with no calories draws 0.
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
            // Runs delay_show_ui_timeout ms later on the main thread. It checks the page again
            // because the user may have switched pages in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (indexCurrent != indexSport) return;

                    try {

                        bTest.setVisibility(View.GONE);

                        progress = 0;
                        vSport.setProgress(0, progress, 0.0F);
                        String strTimeSport = "";

                        strTimeSport = DateUtil.getHM(time);
                        vSport.setBackground(ConvertUtil.formatCalor(calor),
                                "",
                                getString(R.string.unit_kcal),
                                strTimeSport);

                        // Rows 1-3 show the top three types. Row 4 appears only when a fourth type
                        // has calories, and it shows the remainder. For example, a total of 500
                        // with a top three of 200, 150 and 100 leaves 50.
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

                        // Reuses the chart's existing data object and replaces only its axis
                        // labels and columns.
                        ColumnChartData dataCC = (ColumnChartData) ccvSport.getColumnChartData();
                        dataCC.getAxisXBottom().setValues(alAv);
                        dataCC.setColumns(columns);
                        ccvSport.setColumnChartData(dataCC);

                        // Narrows the view to the active span and sets that span as the maximum
                        // viewport.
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

    @BindView(R.id.llCalor1)
    LinearLayout llCalor1;
    @BindView(R.id.llCalor2)
    LinearLayout llCalor2;
    @BindView(R.id.llCalor3)
    LinearLayout llCalor3;
    @BindView(R.id.llCalor4)
    LinearLayout llCalor4;

    @BindView(R.id.ivColor1)
    ImageView ivColor1;
    @BindView(R.id.tvCount1)
    TextView tvCount1;
    @BindView(R.id.tvName1)
    TextView tvName1;

    @BindView(R.id.ivColor2)
    ImageView ivColor2;
    @BindView(R.id.tvCount2)
    TextView tvCount2;
    @BindView(R.id.tvName2)
    TextView tvName2;

    @BindView(R.id.ivColor3)
    ImageView ivColor3;
    @BindView(R.id.tvCount3)
    TextView tvCount3;
    @BindView(R.id.tvName3)
    TextView tvName3;

    @BindView(R.id.tvCount4)
    TextView tvCount4;

    @BindView(R.id.tvEmptySport)
    TextView tvEmptySport;

    /**
     * Delay in milliseconds before the UI updates are applied.
     */
    protected int delay_show_ui_timeout = 10;

    private int indexSport = -1;

    //blood measurement state
    private boolean bBlood = false;

    /**
     * The four params are systolic, diastolic, oxygen and fatigue. If all four are zero, the
     * latest stored values are loaded instead.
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
                // With fewer than four params nothing is loaded, all values stay 0, and the page
                // shows "--".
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
                            // The first query stores systolic under "value" and diastolic under
                            // "shrinkvalue". Stored values are Floats and are truncated to int.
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
                        // parseBoolean is true only for "true" in any case. Any other stored
                        // value, or the "false" default, selects the pressure layout.
                        boolean bloodoxygen = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_BLOOD_OXYGEN", "false"));
                        if (bloodoxygen) {
                            // Maps the oxygen percentage onto a 360 sweep. For example, 98 gives
                            // 98*360/100 = 352.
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
                            // Pressures are scaled so that 180 fills the full sweep. For example,
                            // 120 gives 240 and 80 gives 160.
                            int progressSystolic = systolic * 360 / 180;
                            int progressDiastolic = iastolic * 360 / 180;
                            String strSystolic = "--";
                            String strDiastolic = "--";
                            // The numbers are shown if either value is nonzero; two zeros show
                            // "--/--".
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
                        // Fatigue bands: 67 and above is heavy, 34-66 is middle, 1-33 is light,
                        // and 0 or below shows "--".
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
            // The start is parsed in the device's default time zone, although every record is
            // tagged "+0800".
            long start = dateFormat.parse("2023-11-27 00:00", new ParsePosition(0)).getTime()/1000;

            int count = 0;
            int mode = 1;
            // 7*24*60 = 10080 minutes, one record each.
            long total = 7*24*60;
            long posInDay = 0;
            long progress = 0;
            SportHistoryItem sportHistoryItem = new SportHistoryItem();
            Random random = new Random();
            for (int i = 0; i < total; i++) {
                long time = start+i*60;
                // Percent done. For example, i=5040 gives 50.
                progress = (int)(i*100/total);
                publishProgress((int) (progress));

                posInDay = i%(24*60);
                Log.d(TAG,"loadDemoTask posInDay " + posInDay);
                int step = random.nextInt(100);
                // Once a sport type (above 100) is picked, it repeats for the next 60 minutes
                // before the time-of-day branches apply again.
                if ((mode>100) && (count<60)) {
                    //keep the current sport for up to an hour
                    count++;
                } else if (posInDay<8*60||posInDay>21*60) {
                    //sleep
                    mode = 2;
                    count = 0;
                    // Strict comparisons mean the exact hour minute, such as 1260 (21:00), falls
                    // outside these windows. Sleep minutes outside the windows keep the random
                    // 0..99 value.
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
                // Distance is half the step count, truncated. For example, 99 gives 49.
                sportHistoryItem.setDistance((int) (step*0.5));
                sportHistoryItem.setCalorie(step);
                // The same item object is filled and inserted again on every iteration.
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
}
