/*
 * Loads the records of one session into three parallel lists and shows them in an expandable list.
 * addSession adds one group header, one child map per record and the record list itself, all at
 * the same index. Because of that, a click's group and child positions pick the record straight
 * out of records. With no records nothing is added, the empty text shows, and the list has no
 * groups.
 */
package com.lanratra.ibraceletplus.aigoband.ecg;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SimpleExpandableListAdapterEcg;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.EcgUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The records of one ECG session (ecg_record2), the session in the extra "sessionid"
 * (EcgXtTestActivity's new-record link, EcgSessionHistoryActivity's session rows). One group, one
 * row per record; a tapped record shows its report.
 */
public class EcgHistoryActivity extends BaseActivity {
    /**
     * groupData, childData and records grow together, so index i of each describes the same
     * session.
     */
    private final List<HashMap<String, String>> groupData = new ArrayList<>();
    private final List<List<HashMap<String, String>>> childData = new ArrayList<>();
    private final List<List<EcgRecord2>> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_history);
        setStatusEcg();

        // Runs before the adapter is built, so the lists are complete when the adapter reads them.
        addSession(getIntent().getStringExtra("sessionid"));
        findViewById(R.id.tvEmpty).setVisibility(groupData.isEmpty() ? View.VISIBLE : View.GONE);

        ExpandableListView elvHistory = findViewById(R.id.elvHistory);
        elvHistory.setAdapter(new SimpleExpandableListAdapterEcg(this,
                groupData, R.layout.item_expandablelistview_group, new String[]{"tvTime"}, new int[]{R.id.tvTime},
                childData, R.layout.item_expandablelistview_child, new String[]{"tvTime", "tvHeart", "tvHealth"},
                new int[]{R.id.tvTime, R.id.tvHeart, R.id.tvHealth}));
        // Every group is expanded at once, so the records show without a tap on the header.
        for (int i = 0; i < groupData.size(); i++) {
            elvHistory.expandGroup(i);
        }
        elvHistory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                EcgRecord2 record = records.get(groupPosition).get(childPosition);
                // The report text comes from EcgSessionHistoryActivity.report and is shown in a
                // dialog; returning true marks the click as handled.
                new DialogPicker(getActivity()).showDialog(EcgSessionHistoryActivity.report(getActivity(), record), null, true);
                return true;
            }
        });
    }

    private void addSession(String sessionid) {
        ArrayList<EcgRecord2> list = iBraceletplusHelper.queryEcgRecords2(sessionid);
        if (list.isEmpty()) {
            return;
        }
        // The header shows the timestamp of the last record the query returns. Timestamps are in
        // seconds, hence the times 1000 for Date here and for each child below.
        long start = list.get(list.size() - 1).timestamp;
        HashMap<String, String> group = new HashMap<>();
        group.put("tvTime", DateUtil.getDateYMDHMS(new Date(start * 1000)));
        groupData.add(group);
        List<HashMap<String, String>> children = new ArrayList<>();
        for (EcgRecord2 record : list) {
            HashMap<String, String> child = new HashMap<>();
            child.put("tvTime", DateUtil.getDateHMS(new Date(record.timestamp * 1000)));
            child.put("tvHeart", record.heartRate + " " + getString(R.string.unit_bpm));
            // A null score is passed as an empty string, so getEcgScore never receives null.
            child.put("tvHealth", EcgUtil.getEcgScore(this, record.ecgScore == null ? "" : record.ecgScore));
            children.add(child);
        }
        childData.add(children);
        records.add(list);
    }
}
