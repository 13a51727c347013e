/*
 * Shows walking history as a column chart, with totals for steps, distance, calories and time.
 * onCreate binds the views, then initData registers a broadcast receiver, reads body and unit
 * settings, sets up the chart axes and starts the first query, and initView styles the views. Each
 * date change from the parent and each end-of-sync broadcast starts a new background task and
 * cancels the previous one. The task sums steps into time buckets, fills the shared chart data and
 * works out distance and calories, and onPostExecute then writes the totals and shows either the
 * chart or the empty text.
 */
package com.lanratra.ibraceletplus.aigoband.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class DetailWalkActivity extends DetailActivity {
    @BindView(R.id.ccvWalk)
    ColumnChartView ccvWalk;
    @BindView(R.id.tvStep)
    TextView tvStep;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvCalorie)
    TextView tvCalorie;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.tvUnit)
    TextView tvUnit;

    /**
     * Holds the most recently started query task and is replaced on every refresh.
     */
    private initWalkTask iTask = null;
    /**
     * One chart data object is reused by every task: initData sets its axes once, and each query
     * replaces its columns and X labels.
     */
    private ColumnChartData ccd = new ColumnChartData();
    /**
     * Body height and weight from settings, passed to ConvertUtil to get distance and calories.
     */
    private float height = 0, weight = 0;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the sync-end action triggers a refresh here; the other registered action
            // matches no case and does nothing.
            switch (action) {
                case "keepfitACTION_NOTIFY_BLE_SYNC_DATA_END":
                    switchDate();
                    break;
            }
        }
    };
    /**
     * Distance and calories for a single step, computed once in initData and logged.
     */
    private float step2Distance = 0, step2Calorie = 0;
    /**
     * "1" selects miles for both the unit label and the distance shown; any other value shows
     * kilometres.
     */
    private String unit = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_walk);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.orange), 0);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData so that broadcasts stop refreshing this activity
        // once it is destroyed.
        unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    private void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keepfitWALK_DATA_BROADCAST");
        intentFilter.addAction("keepfitACTION_NOTIFY_BLE_SYNC_DATA_END");

        // Only this app's broadcasts: RECEIVER_NOT_EXPORTED from API 33, the app's own permission before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter, CommonAttributes.RECEIVER_PERMISSION, null);
        }

        // Stored as strings, with defaults of 170 and 60 when unset; a non-numeric value makes
        // parseFloat throw.
        height = Float.parseFloat(iBraceletplusHelper.getRunningData("Height", "170"));
        weight = Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60"));
        step2Distance = ConvertUtil.getDistance(1, height);
        // FUNCTION_NEW_DISTANCE swaps only the distance formula, and FUNCTION_NEW_DISTANCE3,
        // checked last, replaces both distance and calories, so it wins when both flags are on.
        // The task repeats this order for the totals.
        if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"))) {
            step2Distance = ConvertUtil.getDistance2(1, height);
        }
        step2Calorie = ConvertUtil.getCalorie(step2Distance, weight);
        if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"))) {
            step2Distance = ConvertUtil.getDistance3(1, height);
            step2Calorie = ConvertUtil.getCalorie3(step2Distance, weight);
        }
        Log.i(TAG, step2Distance + " " + step2Calorie);
        unit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");

        //set column chart data axis
        Axis bottomAxis = new Axis();
        bottomAxis.setHasSeparationLine(false);
        bottomAxis.setTextColor(getResources().getColor(R.color.white));
        // X labels are not generated by the axis; each task supplies one label per column through
        // getLabel.
        bottomAxis.setAutoGenerated(false);
        bottomAxis.setMaxLabelChars(0);
        ccd.setAxisXBottom(bottomAxis);

        Axis leftAxis = new Axis();
        leftAxis.setHasSeparationLine(false);
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setHasLines(true);
        leftAxis.setInside(false);
        leftAxis.setLineDash(8);
        leftAxis.setLineColor(getResources().getColor(R.color.white_50));
        // The right-hand axis scales itself to the column heights and draws dashed grid lines in
        // half-white.
        leftAxis.setAutoGenerated(true);
        ccd.setAxisYRight(leftAxis);
        ccd.setValueLabelBackgroundAuto(false);
        ccd.setValueLabelBackgroundColor(getResources().getColor(R.color.white_50));
        // Lets a tapped column show its label, which goes with the columns'
        // labels-only-for-selected setting.
        ccd.setValueLabelTouchAll(true);

        // First load uses offset 0 and range 1, split into 24 buckets of 3600 seconds, that is,
        // hourly.
        initWalkTask(0, 1, 24, 3600);

        setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(int start, int range) {
                try {
                    // indexRange picks how the range is split: 24 hourly buckets, 7 daily buckets,
                    // or one daily bucket per unit of range.
                    if (indexRange == 0) {
                        initWalkTask(start, range, 24, 3600);
                    } else if (indexRange == 1) {
                        initWalkTask(start, range, 7, 86400);
                    } else if (indexRange == 2) {
                        initWalkTask(start, range, range, 86400);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        setRange(R.mipmap.bg_button_walk);

        // Zoom stays off so the viewport set after each query holds, while taps can still select
        // columns.
        ccvWalk.setZoomEnabled(false);
        ccvWalk.setInteractive(true);

        tvStep.setTypeface(typeface);
        tvCalorie.setTypeface(typeface);
        tvDistance.setTypeface(typeface);
        tvTime.setTypeface(typeface);

        tvUnit.setText(unit.equals("1") ? R.string.unit_mile : R.string.unit_km);
    }

    //Query history and update chart
    private void initWalkTask(int start, int range, int amount, int second) {
        // cancel(false) does not interrupt a running query; the loops in doInBackground poll iTask
        // and return early.
        if (iTask != null) {
            iTask.cancel(false);
        }

        iTask = new initWalkTask();
        // indexRange is passed as the fifth parameter so the task keeps the mode that was in force
        // when it started.
        iTask.execute(start, range, amount, second, indexRange);
    }

    private class initWalkTask extends AsyncTask<Integer, Integer, String> {
        protected int stepAll, dateMode;
        protected float distance, calorie;
        protected ArrayList<SportHistoryItem> alSport;

        @Override
        protected String doInBackground(Integer... params) {
            // With fewer than five parameters, alSport stays null, and onPostExecute shows that as
            // empty.
            if (params.length < 5) return "";

            int start = params[0];
            int range = params[1];
            int amount = params[2];
            int second = params[3];
            dateMode = params[4];
            stepAll = 0;

            // The window is in Unix seconds. from is the start of the offset date and to is one
            // second before the date at start+range, so adjacent periods never overlap.
            long from = DateUtil.getDateOffset(new Date(), start).getTime() / 1000;
            long to = DateUtil.getDateOffset(new Date(), start + range).getTime() / 1000 - 1;
            Log.d(TAG, String.format("%s %s", DateUtil.getDateYMDHM(new Date(from * 1000)), DateUtil.getDateYMDHM(new Date(to * 1000))));

            alSport = iBraceletplusHelper.querySportHistory(macid, mid, 1, from, to);

            // Has one slot beyond amount; only the first amount slots become columns.
            float[] values = new float[amount + 1];

            for (int i = 0; i < alSport.size(); i++) {
                if (iTask == null || iTask.isCancelled()) return "";

                long timeStamp = alSport.get(i).getTimestamp();
                int walkStep = alSport.get(i).getStep();
                stepAll += walkStep;
                // The bucket index is the seconds since from divided by the bucket width. For
                // example, a record 5400 seconds after from, with 3600-second buckets, lands in
                // slot 1.
                int timeValue = (int) (timeStamp - from) / second; //hour, day
                values[timeValue] += walkStep;
            }

            List<AxisValue> axisXValues = new ArrayList<>();
            List<Column> columns = new ArrayList<>();
            float max = 0;

            // Builds one single-value column per bucket and keeps the largest bucket total in max.
            for (int j = 0; j < amount; j++) {
                if (iTask == null || iTask.isCancelled()) return "";

                String display = getLabel(dateMode, axisXValues, j, amount);

                List<SubcolumnValue> values2 = new ArrayList<>();
                float value2 = values[j];
                if (value2 > max) {
                    max = value2;
                }
                SubcolumnValue subcolumnValue =
                        new SubcolumnValue(value2, getResources().getColor(android.R.color.white));
                // The label is the bucket's text from getLabel followed by its step count, and it
                // shows above the column when the column is tapped.
                subcolumnValue.setLabelTop(true).setTouchWidth(0).setLabel(display + (int) subcolumnValue.getValue());

                // Empty buckets are drawn transparent, so only buckets with steps are visible;
                // non-empty ones get rounded tops.
                if (value2 > 0) {
                    subcolumnValue.setRound(true);
                } else {
                    subcolumnValue.setColor(getResources().getColor(R.color.transparent));
                }
                values2.add(subcolumnValue);

                Column column = new Column();
                column.setValues(values2);
                column.setHasLabels(true);
                column.setHasLabelsOnlyForSelected(true);
                columns.add(column);
            }
            ccd.getAxisXBottom().setValues(axisXValues);

            List<AxisValue> axisYValues = new ArrayList<>();
            AxisValue axisValue0 = new AxisValue(max);
            axisYValues.add(axisValue0);
            axisValue0 = new AxisValue(max / 2);
            axisYValues.add(axisValue0);
            // Column width scales with the number of buckets: 24 buckets give 0.48 and 7 give
            // 0.14.
            ccd.setFillRatio(amount * 0.02f);
            ccd.setColumns(columns);
            ccvWalk.setColumnChartData(ccd);

            // Totals come from the summed steps using the same flag order as initData, and the
            // distance is then converted when miles are selected.
            distance = ConvertUtil.getDistance(stepAll, height);
            if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE", "false"))) {
                distance = ConvertUtil.getDistance2(stepAll, height);
            }
            calorie = ConvertUtil.getCalorie(distance, weight);
            if (Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_NEW_DISTANCE3", "false"))) {
                distance = ConvertUtil.getDistance3(stepAll, height);
                calorie = ConvertUtil.getCalorie3(distance, weight);
            }
            if (unit.equals("1")) {
                distance = distance * CommonAttributes.KM2MILE;
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            //Do Nothing
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground and writes the totals that it stored in
            // the task's fields.
            super.onPostExecute(s);

            tvStep.setText(stepAll + "");
            // Divides by 1000 and truncates to two decimals, so 12345 becomes 1234 / 100 = 12.34.
            float distance2 = ((int) (distance / 10)) / (float) 100;
            tvDistance.setText("" + distance2);
            tvCalorie.setText((int) calorie + "");

            //set view port
            int total = 0;
            if (alSport != null) {
                Viewport view = ccvWalk.getCurrentViewport();
                // Raises the top by a sixth, for example from 600 to 700, so the tallest column
                // and its label have room.
                view.top = view.top * 7 / 6;
                ccvWalk.setMaximumViewport(view);

                total = alSport.size();
                // A query that returns no records hides the chart and shows tvEmpty instead.
                if (alSport.size() != 0) {
                    ccvWalk.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                } else {
                    ccvWalk.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                ccvWalk.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }

            // The time shown is the record count read as minutes, so 75 records become "01:15".
            tvTime.setText(String.format("%1$02d:%2$02d", total / 60, total % 60));
        }
    }
}
