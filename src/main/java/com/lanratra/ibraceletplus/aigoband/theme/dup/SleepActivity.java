/*
 * Edits two daily sleep periods, noon (alarm type 256) and night (type 257), that are stored as
 * alarm rows per device macid. initData loads each period or inserts a default, registers the
 * set-alarm success receiver, and fills both items before initView formats them as HH:MM. The four
 * time pickers change only the in-memory items and labels. Only the ivSync click writes both rows
 * back and sends all eight hour and minute values through DupMainActivity.mService.setSleepTime.
 * The success broadcast then stops the spin and closes the screen.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;

import java.util.ArrayList;

public class SleepActivity extends BaseActivity {
    @BindView(R.id.tvNoonStart)
    TextView tvNoonStart;
    @BindView(R.id.tvNoonEnd)
    TextView tvNoonEnd;
    @BindView(R.id.tvNightStart)
    TextView tvNightStart;
    @BindView(R.id.tvNightEnd)
    TextView tvNightEnd;
    @BindView(R.id.ivSync)
    ImageView ivSync;
    /**
     * Placeholders that initData replaces with the first stored row, or fills with defaults when
     * there is none; the pickers and the sync click share them afterward.
     */
    private AlarmInfoItem alarmNoon = new AlarmInfoItem();
    private AlarmInfoItem alarmNight = new AlarmInfoItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        // Order matters: initView reads alarmNoon and alarmNight, which initData sets.
        initData();
        initView();
    }

    /**
     * Same handling as the short-video screen: on the set-alarm success action, stops the spin and
     * finishes.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS")) {
                ViewUtil.stopAnim(ivSync);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initData() {
        // type 256: noon sleep period
        ArrayList<AlarmInfoItem> list = iBraceletplusHelper.queryAlarmInfos(256, macid);
        if (list.size() == 0) {
            // Default noon period is 13:00 to 14:00, with alarm_id 0.
            alarmNoon.setStarthour(13);
            alarmNoon.setStartminute(0);
            alarmNoon.setEndhour(14);
            alarmNoon.setEndminute(0);
            alarmNoon.setType(256);
            alarmNoon.setAlarm_id(0L);
            // The default is also added to the list, so the get(0) below returns this same object
            // and needs no second query.
            list.add(alarmNoon);
            iBraceletplusHelper.insertAlarmInfo(alarmNoon, macid);
        }
        alarmNoon = list.get(0);
        
        // type 257: night sleep period
        list = iBraceletplusHelper.queryAlarmInfos(257, macid);
        if (list.size() == 0) {
            // Default night period is 21:00 to 08:00; the end is earlier than the start because
            // the period crosses midnight, and the values are sent as they are.
            alarmNight.setStarthour(21);
            alarmNight.setStartminute(0);
            alarmNight.setEndhour(8);
            alarmNight.setEndminute(0);
            alarmNight.setType(257);
            alarmNight.setAlarm_id(0L);
            list.add(alarmNight);
            iBraceletplusHelper.insertAlarmInfo(alarmNight, macid);
        }
        alarmNight = list.get(0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    private void initView() {
        // %02d pads each part to two digits; for example, hour 9 and minute 5 display as "09:05".
        tvNoonStart.setText(String.format("%1$02d:%2$02d", alarmNoon.getStarthour(), alarmNoon.getStartminute()));
        tvNoonEnd.setText(String.format("%1$02d:%2$02d", alarmNoon.getEndhour(), alarmNoon.getEndminute()));
        tvNightStart.setText(String.format("%1$02d:%2$02d", alarmNight.getStarthour(), alarmNight.getStartminute()));
        tvNightEnd.setText(String.format("%1$02d:%2$02d", alarmNight.getEndhour(), alarmNight.getEndminute()));
    }

    @OnClick(R.id.ivSync)
    void OnClickivSync() {
        // Both rows are saved before the device call, so stored values stay updated even if the
        // call throws.
        iBraceletplusHelper.updateAlarmInfo(alarmNoon, macid);
        iBraceletplusHelper.updateAlarmInfo(alarmNight, macid);
        try {
            // Argument order is noon start h/m, noon end h/m, night start h/m, night end h/m. The
            // spin starts only when this call does not throw.
            DupMainActivity.mService.setSleepTime(alarmNoon.getStarthour(), alarmNoon.getStartminute(), alarmNoon.getEndhour(), alarmNoon.getEndminute(),
                    alarmNight.getStarthour(), alarmNight.getStartminute(), alarmNight.getEndhour(), alarmNight.getEndminute());
            ViewUtil.startRotate(ivSync);
        } catch (RemoteException e) {
            // A failed call is only logged; the animation is not started and the screen stays
            // open.
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tvNoonStart)
    void OnClicktvNoonStart() {
        DialogPicker dialog = new DialogPicker(this);
        dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int firstItem, int secondItem, int thirdItem) {
                // The picker returns hour and minute as the first two items; the third is ignored.
                // Nothing is saved until ivSync is clicked.
                tvNoonStart.setText(String.format("%1$02d:%2$02d", firstItem, secondItem));
                alarmNoon.setStarthour(firstItem);
                alarmNoon.setStartminute(secondItem);
            }
        });
        // The ranges are hour 0–23 and minute 0–59, and the picker starts at the current values.
        dialog.showDecimal(0, 23, alarmNoon.getStarthour(), getString(R.string.time_hour),
                0, 59, alarmNoon.getStartminute(), getString(R.string.time_minute));
    }
    @OnClick(R.id.tvNoonEnd)
    void OnClicktvNoonEnd() {
        DialogPicker dialog = new DialogPicker(this);
        dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int firstItem, int secondItem, int thirdItem) {
                // Updates only the noon end time in memory and on screen.
                tvNoonEnd.setText(String.format("%1$02d:%2$02d", firstItem, secondItem));
                alarmNoon.setEndhour(firstItem);
                alarmNoon.setEndminute(secondItem);
            }
        });
        dialog.showDecimal(0, 23, alarmNoon.getEndhour(), getString(R.string.time_hour),
                0, 59, alarmNoon.getEndminute(), getString(R.string.time_minute));
    }

    @OnClick(R.id.tvNightStart)
    void OnClicktvAlarmStartTime() {
        DialogPicker dialog = new DialogPicker(this);
        dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int firstItem, int secondItem, int thirdItem) {
                tvNightStart.setText(String.format("%1$02d:%2$02d", firstItem, secondItem));
                alarmNight.setStarthour(firstItem);
                alarmNight.setStartminute(secondItem);
            }
        });
        dialog.showDecimal(0, 23, alarmNight.getStarthour(), getString(R.string.time_hour),
                0, 59, alarmNight.getStartminute(), getString(R.string.time_minute));
    }

    @OnClick(R.id.tvNightEnd)
    void OnClicktvAlarmEndTime() {
        DialogPicker dialog = new DialogPicker(this);
        dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int firstItem, int secondItem, int thirdItem) {
                tvNightEnd.setText(String.format("%1$02d:%2$02d", firstItem, secondItem));
                alarmNight.setEndhour(firstItem);
                alarmNight.setEndminute(secondItem);
            }
        });
        dialog.showDecimal(0, 23, alarmNight.getEndhour(), getString(R.string.time_hour),
                0, 59, alarmNight.getEndminute(), getString(R.string.time_minute));
    }
}
