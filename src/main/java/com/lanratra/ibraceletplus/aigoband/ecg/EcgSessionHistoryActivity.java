/*
 * Builds an expandable list from three parallel lists that loadData refills from the database: one
 * header map per day, the row maps the adapter binds, and the bean behind each row at the same
 * group and child index. onCreate loads once and expands the groups present at that moment. After
 * that, every "keepfitACTION_ECG_NEW_RECORD_SAVE" broadcast, which EcgTestActivity sends after
 * saving a test, reruns loadData and notifies the adapter. A row tap looks up its bean by position
 * and either opens EcgHistoryActivity or shows the text built by report, which EcgTestActivity
 * also uses for its own result.
 */
package com.lanratra.ibraceletplus.aigoband.ecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgSession2;
import com.lanratra.ibraceletplus.aigoband.util.ApiCompat;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.EcgUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The ECG history: the member's sessions on this band (ecg_session2, newest first) grouped by day.
 * A classic test shows its record (type 1 row: time, heart rate, findings); an XT session shows
 * its record count and times (type 2 row) and opens EcgHistoryActivity with its records. A tapped
 * record shows its report. Reloads when a new record is saved.
 */
public class EcgSessionHistoryActivity extends BaseActivity {
    /**
     * Day headers; each map holds only the formatted day under "tvTime".
     */
    private final ArrayList<HashMap<String, String>> groupList = new ArrayList<>();
    /**
     * Row maps for the adapter, one list per day; index g here matches index g in groupList.
     */
    private final ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<>();
    /**
     * The EcgSession2 or EcgRecord2 behind each row, kept index for index with childList so a
     * click position finds its bean.
     */
    private final ArrayList<ArrayList<Object>> childItems = new ArrayList<>();
    private SessionListAdapter adapter;

    /**
     * Rebuilds all three lists on any broadcast it receives; only the new-record action is
     * registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_history);
        setStatusEcg();
        ExpandableListView elvHistory = findViewById(R.id.elvHistory);
        adapter = new SessionListAdapter(groupList, childList);
        elvHistory.setAdapter(adapter);
        elvHistory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions are the same in childItems as in childList because loadData adds to
                // both together.
                Object item = childItems.get(groupPosition).get(childPosition);
                // Only XT sessions are stored as sessions in childItems; every other row holds an
                // EcgRecord2.
                if (item instanceof EcgSession2) {
                    Intent intent = new Intent(getActivity(), EcgHistoryActivity.class);
                    intent.putExtra("sessionid", ((EcgSession2) item).sessionid);
                    startActivity(intent);
                } else {
                    EcgRecord2 record = (EcgRecord2) item;
                    new DialogPicker(getActivity()).showDialog(report(getActivity(), record), null, true);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        // Must run before the loop below, which expands only the groups that exist at this point.
        loadData();
        for (int i = 0; i < groupList.size(); i++) {
            elvHistory.expandGroup(i);
        }

        IntentFilter filter = new IntentFilter("keepfitACTION_ECG_NEW_RECORD_SAVE");
        ApiCompat.registerReceiver(this, receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void loadData() {
        // All three lists are cleared together so their indices stay aligned.
        groupList.clear();
        childList.clear();
        childItems.clear();
        // A new group starts whenever a session's day differs from the previous session's. The
        // grouping therefore relies on the query returning the sessions of one day next to each
        // other; a day that reappears after another day gets a second header.
        String day = null;
        for (EcgSession2 session : iBraceletplusHelper.queryEcgSession2(getMid(), getMacid())) {
            // starttime is in seconds, while Date takes milliseconds.
            String sessionDay = DateUtil.getDateYMD(new Date(session.starttime * 1000));
            if (!sessionDay.equals(day)) {
                day = sessionDay;
                HashMap<String, String> group = new HashMap<>();
                group.put("tvTime", day);
                groupList.add(group);
                childList.add(new ArrayList<HashMap<String, String>>());
                childItems.add(new ArrayList<Object>());
            }
            // Rows go into the last group added, which is the current session's day.
            ArrayList<HashMap<String, String>> children = childList.get(childList.size() - 1);
            ArrayList<Object> items = childItems.get(childItems.size() - 1);
            // An XT session becomes a single type 2 row with its record count and times, backed by
            // the session itself.
            if (session.type == CommonAttributes.ECG_TYPE_XT) {
                HashMap<String, String> child = new HashMap<>();
                child.put("type", "2");
                child.put("tvCount", String.valueOf(session.count));
                child.put("starttime", DateUtil.getDateHMS(new Date(session.starttime * 1000)));
                child.put("endtime", DateUtil.getDateHMS(new Date(session.endtime * 1000)));
                children.add(child);
                items.add(session);
            } else {
                // Any other session gets one type 1 row per stored record; a session with no
                // records adds no row.
                for (EcgRecord2 record : iBraceletplusHelper.queryEcgRecords2(session.sessionid)) {
                    HashMap<String, String> child = new HashMap<>();
                    child.put("type", "1");
                    child.put("tvTime", DateUtil.getDateHMS(new Date(record.timestamp * 1000)));
                    child.put("tvHeart", record.heartRate + " " + getString(R.string.unit_bpm));
                    // A null score is passed as an empty string.
                    child.put("tvHealth", EcgUtil.getEcgScore(this, record.ecgScore == null ? "" : record.ecgScore));
                    child.put("t_beatStop", String.valueOf(record.t_beatStop));
                    child.put("t_fastBeat", String.valueOf(record.t_fastBeat));
                    child.put("t_pvc", String.valueOf(record.t_pvc));
                    child.put("t_slowBeat", String.valueOf(record.t_slowBeat));
                    child.put("t_vesc", String.valueOf(record.t_vesc));
                    child.put("t_arrhythmia", String.valueOf(record.t_arrhythmia));
                    children.add(child);
                    items.add(record);
                }
            }
        }
        // The empty hint shows only when no session was found.
        findViewById(R.id.tvEmpty).setVisibility(groupList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** The record's report as the test screen shows it. */
    static String report(Context context, EcgRecord2 record) {
        // Clamped to 0..5 because it indexes EcgUtil.iaHrv: "7" gives 5 and "-2" gives 0. A null
        // or non-numeric score throws NumberFormatException and gives 0.
        int hrv;
        try {
            hrv = Math.max(0, Math.min(5, Integer.parseInt(record.hrvScore)));
        } catch (NumberFormatException e) {
            hrv = 0;
        }
        return context.getString(R.string.ecg_hrv_health) + ": " + record.healthScore + "\n"
                + context.getString(R.string.heartrate) + ": " + record.heartRate + " " + context.getString(R.string.unit_bpm) + "\n"
                + EcgUtil.getEcgScore(context, record.ecgScore == null ? "" : record.ecgScore) + "\n"
                + context.getString(EcgUtil.iaHrv[hrv]) + "\n\n"
                + EcgUtil.getSuggest(context, record.suggest == null ? "" : record.suggest);
    }
}
