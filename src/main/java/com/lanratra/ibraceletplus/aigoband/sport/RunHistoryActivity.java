/*
 * Lists a member's stored sport records under an all-time summary header, and lets the user open a
 * record or delete it. reloadData turns each queried record into a row map in alhmRri and adds its
 * distance, time and calories to the total fields. showTotals writes those totals to the header
 * views, and the adapter built in initData draws the same list as rows. A tap sends the row's
 * values to RunDetailActivity. A confirmed long press deletes the record, then reloads the list,
 * redraws the rows and rewrites the totals.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SimpleAdapterRun;
import com.lanratra.ibraceletplus.aigoband.bean.RunRecordItem;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RunHistoryActivity extends BaseActivity {
    @BindView(R.id.lvRunHistory)
    ListView lvRunHistory;
    /**
     * Built once over alhmRri and attached in initView; a later reload only needs
     * notifyDataSetChanged.
     */
    private SimpleAdapter simpleAdapter;
    /**
     * Holds one map per record in query order. The adapter keeps a reference to this exact list,
     * so reloadData clears and refills it rather than replacing it. Row positions index straight
     * into it.
     */
    private ArrayList<HashMap<String, Object>> alhmRri = new ArrayList<>();
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvUnit)
    TextView tvUnit;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvCalor)
    TextView tvCalor;
    @BindView(R.id.tvCount)
    TextView tvCount;

    /**
     * Holds the km or mile label, chosen in reloadData from the DistanceUnit setting and shown in
     * the header and on every row.
     */
    private String unit = "";
    /**
     * Totals are kept in the chosen unit and reset at the start of each reloadData.
     */
    private float totalDistance = 0;
    private int totalTime = 0;
    private float totalCalor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_history);
        // initData must run first, because it fills the totals and creates the adapter that
        // initView attaches.
        initData();
        initView();
    }

    private void initData() {
        reloadData();
        // Keys and view ids are paired by position, 14 of each, so a new row field needs an entry
        // at the same index in both arrays. Map entries such as runid, hasheart and the heart-rate
        // values are not in this key list; the click handlers read them from the maps.
        simpleAdapter = new SimpleAdapterRun(this,
                alhmRri,
                R.layout.item_listview_run_history,
                new String[]{"ivType", "tvDate", "tvStart",
                        "tvSportType", "tvPace", "tvTime", "tvDistance", "tvUnit", "tvCalor",
                        "tvStep", "tvType", "tvMonth", "tvDistanceTotal", "tvDistanceUnit"},
                new int[]{R.id.ivType, R.id.tvDate, R.id.tvStart,
                        R.id.tvSportType, R.id.tvPace, R.id.tvTime, R.id.tvDistance,
                        R.id.tvUnit, R.id.tvCalor, R.id.tvStep, R.id.tvType, R.id.tvMonth, R.id.tvDistanceTotal, R.id.tvDistanceUnit});
    }

    private void reloadData() {

        // Resetting the list and the totals first lets this run again after a delete without
        // doubling rows or totals.
        alhmRri.clear();
        totalDistance = 0;
        totalTime = 0;
        totalCalor = 0;

        String sunit = iBraceletplusHelper.getRunningData("DistanceUnit", "0");

        float multi = 1;
        unit = getString(R.string.unit_km);
        // Any stored value other than "0" switches to miles and scales every distance by
        // CommonAttributes.KM2MILE.
        if (!sunit.equals("0")) {
            unit = getString(R.string.unit_mile);
            multi = CommonAttributes.KM2MILE;
        }

        String memberid = iBraceletplusHelper.getRunningData("memberid", "");
        ArrayList<RunRecordItem> rri = iBraceletplusHelper.queryRunRecord(memberid, -1);
        int type = 0;

        // Distance total of each month is stored on the first item of that month
        float monthDis = 0;
        int monthIndex = 0;

        for (int i = 0; i < rri.size(); i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            type = rri.get(i).getType();
            // Walking is the default label and icon, so type 1 and any type not listed below both
            // show as walk.
            String stype = getString(R.string.Walk_Text2);
            int src = R.mipmap.sport_walk;

            if (type == 1) {
                stype = getString(R.string.Walk_Text2);
            } else if (type == 0) {
                stype = getString(R.string.sport_run);
                src = R.mipmap.sport_run;
            } else if (type == 2) {
                stype = getString(R.string.sport_cycle);
                src = R.mipmap.sport_ride;
            } else if (type == 8) {
                stype = getString(R.string.sport_climb);
                src = R.mipmap.sport_climb;
            } else if (type == 10) {
                stype = getString(R.string.sport_swim);
                src = R.mipmap.sport_swim;

            } else if (type == 9) {
                stype = getString(R.string.sport_golf);
                src = R.mipmap.sport_golf;
            }

            // runid holds a time in seconds and is multiplied by 1000 to get milliseconds for
            // Date. A runid that is not numeric throws NumberFormatException here.
            Date date = new Date(Long.parseLong(rri.get(i).getRunid()) * 1000);
            // The stored distance is divided by 1000 and scaled to the chosen unit. In km mode,
            // for example, 5230 gives 5.23, which is formatted later to two decimals.
            float twoDec = rri.get(i).getTotaldistance() / (float) 1000 * multi;
            totalDistance += twoDec;
            int time = rri.get(i).getTotaltime();
            totalTime += time;
            float calor = rri.get(i).getTotalcalories();
            totalCalor += calor;

            int avg = rri.get(i).getHeartrateavg();
            int max = rri.get(i).getHeartratemax();

            int hasheart = rri.get(i).getHasheart();

            int totalstep = rri.get(i).getTotalstep();

            hashMap.put("bShowStep", rri.get(i).getHasstep() == 1 ? true : false);
            hashMap.put("runid", rri.get(i).getRunid());
            hashMap.put("tvType", type);
            hashMap.put("ivType", src);
            // Date.getDate gives the day of the month, not a full date.
            hashMap.put("tvDate", date.getDate());
            hashMap.put("tvSportType", stype);
            hashMap.put("tvStart", DateUtil.getDateHMS(date));
            hashMap.put("tvPace", ConvertUtil.formatTime(rri.get(i).getPace(), "'"));
            hashMap.put("tvTime", ConvertUtil.formatTime(time, ":"));
            hashMap.put("tvDistance", new DecimalFormat("0.00").format(twoDec));
            // The tvCalor column shows the average heart rate when the record has heart data, and
            // otherwise whole calories with the fraction dropped. hasheart is stored as a string
            // and parsed back on click.
            if (hasheart == 1) {
                hashMap.put("tvCalor", String.valueOf(avg));
            } else {
                hashMap.put("tvCalor", String.valueOf((int) calor));
            }
            hashMap.put("heartrateavg", String.valueOf(avg));
            hashMap.put("heartratemax", String.valueOf(max));
            hashMap.put("hasheart", String.valueOf(hasheart));
            hashMap.put("tvUnit", unit);
            hashMap.put("tvMonth", DateUtil.getDateYM(date));
            // Blank by default; only the first row of each month is later given the month's total.
            hashMap.put("tvDistanceTotal", "");
            hashMap.put("tvDistanceUnit", unit);
            hashMap.put("tvStep", String.valueOf(totalstep));

            alhmRri.add(hashMap);

            // Trace with three records dated Jan, Jan, Feb: rows 0 and 1 add to monthDis. At row 2
            // the month changes, so row 0 gets d0+d1, monthIndex moves to 2 and monthDis starts
            // again at 0.
            if (i > 0) {
                Date predate = new Date(Long.parseLong(rri.get(i - 1).getRunid()) * 1000);
                // Month boundaries are found by comparing the month and year fields of neighbouring
                // records, in the order queryRunRecord returns them.
                if (date.getMonth() != predate.getMonth() || date.getYear() != predate.getYear()) {

                    alhmRri.get(monthIndex).put("tvDistanceTotal", new DecimalFormat("0.00").format(monthDis));

                    monthIndex = i;
                    monthDis = 0;
                }
            }

            monthDis += twoDec;

            // The last month has no later boundary, so its total is written here. With a single
            // record, row 0 gets its own distance.
            if (i == rri.size() - 1) {
                alhmRri.get(monthIndex).put("tvDistanceTotal", new DecimalFormat("0.00").format(monthDis));
            }
        }
    }

    /** Shows the totals that reloadData summed, and the number of records. */
    private void showTotals() {
        tvDistance.setText(new DecimalFormat("0.00").format(totalDistance));
        tvUnit.setText(unit);
        tvTime.setText(ConvertUtil.formatTime(totalTime, ":"));
        tvCalor.setText(String.valueOf((int) totalCalor));
        // The count is the number of rows built, so it includes every record type.
        tvCount.setText(String.valueOf(alhmRri.size()));
    }

    private void initView() {
        showTotals();

        lvRunHistory.setAdapter(simpleAdapter);
        lvRunHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into alhmRri because the list and the adapter share
                // the same order.
                HashMap<String, Object> map = alhmRri.get(position);
                int hasheart = Integer.parseInt(map.get("hasheart").toString());
                String runid = map.get("runid").toString();

                Intent intent = new Intent(RunHistoryActivity.this, RunDetailActivity.class);
                intent.putExtra("runid", runid);
                intent.putExtra("ivType", Integer.parseInt(map.get("tvType").toString()));
                // Distance, pace, time, step, calorie and unit text is copied from the tapped
                // row's views, so the detail screen gets the same formatted strings the row shows.
                intent.putExtra("tvDistance", ((TextView) (view.findViewById(R.id.tvDistance))).getText().toString());
                intent.putExtra("tvPace", ((TextView) (view.findViewById(R.id.tvPace))).getText().toString());
                intent.putExtra("tvTime", ((TextView) (view.findViewById(R.id.tvTime))).getText().toString());
                intent.putExtra("tvSportType", map.get("tvSportType").toString());
                intent.putExtra("hasheart", hasheart);
                // Heart-rate values, the step flag and the step text are sent only for records
                // with heart data. Other records get the tvCalor text, which for them holds
                // calories.
                if (hasheart == 1) {
                    int heartrateavg = Integer.parseInt(map.get("heartrateavg").toString());
                    int heartratemax = Integer.parseInt(map.get("heartratemax").toString());
                    intent.putExtra("heartrateavg", heartrateavg);
                    intent.putExtra("heartratemax", heartratemax);
                    intent.putExtra("bShowStep", (boolean) map.get("bShowStep"));
                    intent.putExtra("tvStep", ((TextView) (view.findViewById(R.id.tvStep))).getText().toString());
                } else {
                    intent.putExtra("tvCalor", ((TextView) (view.findViewById(R.id.tvCalor))).getText().toString());
                }

                intent.putExtra("tvUnit", ((TextView) (view.findViewById(R.id.tvUnit))).getText().toString());
                startActivity(intent);
            }
        });
        lvRunHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // runid is read before the dialog opens, so the confirm handler deletes the record
                // that was pressed.
                final String runid = ((HashMap<String, Object>) (alhmRri.get(position))).get("runid").toString();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sport_delete)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record and its history are both deleted by runid. The list
                                // is then rebuilt in place, the adapter is told to redraw, and the
                                // header totals are rewritten.
                                iBraceletplusHelper.deleteRunRecord(runid);
                                iBraceletplusHelper.deleteRunHistory(runid);
                                reloadData();
                                simpleAdapter.notifyDataSetChanged();
                                showTotals();
                            }
                        })
                        .setNegativeButton(R.string.action_cancel, null)
                        .show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
    }
}
