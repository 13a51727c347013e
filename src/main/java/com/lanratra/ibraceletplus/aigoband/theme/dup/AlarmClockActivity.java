/*
 * Lists the stored type-1 alarms for the current device and opens an editor for the tapped one.
 * initData fills the single alAlarm list from the helper and seeds five defaults when none are
 * stored. initView hands that same list to the adapter and wires item clicks. onResume refills the
 * list so that edits made in AlarmClockInfoActivity show when the user returns.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SimpleAdapterAlarm;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;

import java.util.ArrayList;

public class AlarmClockActivity extends BaseActivity {

    @BindView(R.id.lvAlarmDaily)
    ListView lvAlarmDaily;

    private SimpleAdapterAlarm mAdapterAlarm;

    /**
     * One list instance is kept for the activity's life. initData clears and refills it instead of
     * replacing it, because the adapter holds this reference and notifyDataSetChanged in onResume
     * only reflects changes to that shared instance.
     */
    private ArrayList<AlarmInfoItem> alAlarm = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        mAdapterAlarm.notifyDataSetChanged();
    }

    private void initData() {
        alAlarm.clear();
        alAlarm.addAll(iBraceletplusHelper.queryAlarmInfos2(1, macid, false));
        if (alAlarm.size() == 0) {
            // no stored alarms yet: create five disabled defaults
            for (int i = 0; i < 5; i++) {
                AlarmInfoItem alarm = new AlarmInfoItem();
                alarm.setAlarm_id(i);
                alarm.setName(getString(R.string.setting_notify_alarm_notify));
                alarm.setType(1);
                alarm.setEnable(0);
                alarm.setHour(9);
                alarm.setMinute(0);
                // Weekly is a bitmask, and here its five low bits are set; the editor turns it
                // back into day flags with ConvertUtil.getWeekArray.
                alarm.setWeekly(0b00011111);
                alarm.setSnooze(5);
                alarm.setSnooze_repeat(5);
                // Each default is stored as it is built, so the next query finds five rows and the
                // seeding does not repeat.
                iBraceletplusHelper.insertAlarmInfo(alarm, macid);
                alAlarm.add(alarm);
            }
        }
    }

    private void initView() {
        mAdapterAlarm = new SimpleAdapterAlarm(this, R.layout.item_listview_alarm, alAlarm);
        mAdapterAlarm.setWeek(DupMainActivity.week, iBraceletplusHelper, macid);
        // The init flag is raised only around setAdapter and is lowered right after it.
        mAdapterAlarm.setbInit(true);
        lvAlarmDaily.setAdapter(mAdapterAlarm);
        mAdapterAlarm.setbInit(false);

        lvAlarmDaily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(AlarmClockActivity.this, AlarmClockInfoActivity.class);
                // The alarm id is sent as an int extra named id. AlarmClockInfoActivity reads it
                // with a default of 0 and uses it to pick the matching stored alarm.
                intent.putExtra("id", (int) alAlarm.get(position).getAlarm_id());
                startActivity(intent);
            }
        });
    }

}
