/*
 * Lists alarms and lets each row's switch turn its alarm on or off. A switch change goes first to
 * the database and then, when a band service exists, to the band. setWeek must be called before
 * any switch is used, because the listener needs the helper and device id that setWeek supplies.
 * Row views are reused, and each bind replaces the row's listener so that it acts on the alarm now
 * shown.
 */
package com.lanratra.ibraceletplus.aigoband.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟列表
 */

public class SimpleAdapterAlarm extends ArrayAdapter<AlarmInfoItem> {
    private LayoutInflater mInflater;
    private int mResource;
    private List<AlarmInfoItem> mItems;
    private String[] week = new String[7];
    private IBraceletplusSQLiteHelper iBraceletplusHelper;
    private String macid;
    private boolean bInit = false;


    public SimpleAdapterAlarm(Context context, int resource, List<AlarmInfoItem> items) {
        super(context, resource, items);

        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mItems = items;
    }

    /**
     * The day labels are passed to ConvertUtil.getWeekText. The helper and macid are only read
     * inside the switch listener.
     */
    public void setWeek(String[] week, IBraceletplusSQLiteHelper iBraceletplusHelper, String macid) {
        this.week = week;
        this.iBraceletplusHelper = iBraceletplusHelper;
        this.macid = macid;
    }

    public boolean isbInit() {
        return bInit;
    }

    public void setbInit(boolean bInit) {
        this.bInit = bInit;
    }

    @Override
    public long getItemId(int position) {
        AlarmInfoItem item = getItem(position);
        return item.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        final AlarmInfoItem alarm = mItems.get(position);
        // The alarm id is stored as a Long tag, so callers can find which alarm a row shows.
        view.setTag(Long.valueOf(alarm.getAlarm_id()));
        TextView alarmId = (TextView) view.findViewById(R.id.tvAlarmId);
        alarmId.setText(String.valueOf(alarm.getAlarm_id()));
        TextView title = (TextView) view.findViewById(R.id.tvTitle);


        // Hour and minute are zero-padded to two digits, so hour 7 and minute 5 give "07:05".
        title.setText(String.format("%1$02d:%2$02d", alarm.getHour(), alarm.getMinute()));
        TextView starttime = (TextView) view.findViewById(R.id.tvStarttime);
        starttime.setText(ConvertUtil.getWeekText(ConvertUtil.getWeekArray(alarm.getWeekly()), week));

        final Switch sbEnable = (Switch) view.findViewById(R.id.sbEnable);
        sbEnable.setChecked(alarm.getEnable() == 1);
        // A click listener is used, not a checked-change one, so the setChecked call during
        // binding does not write to the database.
        sbEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int enable = sbEnable.isChecked() ? 1 : 0;
                alarm.setEnable(enable);

                // 数据库
                iBraceletplusHelper.updateAlarmInfo(alarm, macid);

                // 闹钟
                ArrayList<com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem> alarmInfoItems = new ArrayList<>();
                com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem item = AlarmInfoItem.setAlarm(alarm);
                alarmInfoItems.add(item);
                try {
                    if(DupMainActivity.mService != null) {
                        DupMainActivity.mService.setOption(new BleClientOption(null, null, alarmInfoItems));
                        DupMainActivity.mService.setAlarm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

}
