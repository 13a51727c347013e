/*
 * Loads the device's auto heart-rate measurement record (type 258, keyed by `macid`) from
 * `iBraceletplusHelper`, creating an all-day, disabled default when none exists. The user then
 * edits the enable switch, start and end times and period, all held in memory in `alarm`. On sync,
 * the record is written back to the database and sent to
 * `DupMainActivity.mService.setAutoHeartMode`. A set-alarm success broadcast stops the spinning
 * sync icon and closes the screen. `initData` must run before `initView`, and it registers the
 * receiver that `onDestroy` unregisters.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;

import java.util.ArrayList;

// Heartrate auto test
public class HeartrateTestActivity extends BaseActivity {

    @BindView(R.id.tvPeriod)
    TextView tvPeriod;
    @BindView(R.id.tvPeriodName)
    TextView tvPeriodName;
    @BindView(R.id.ivSync)
    ImageView ivSync;
    @BindView(R.id.sbEnable)
    Switch sbEnable;
    @BindView(R.id.tvAlarmStartTime)
    TextView tvAlarmStartTime;
    @BindView(R.id.tvAlarmEndTime)
    TextView tvAlarmEndTime;
    @BindView(R.id.rlPeriod)
    RelativeLayout rlPeriod;

    /**
     * The single working record that every handler edits and sync reads; `initData` replaces this
     * initial object with the first queried item.
     */
    private AlarmInfoItem alarm = new AlarmInfoItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate_test);
        // Views stay null until binding, so binding must come before `initView` touches them.
        ButterKnife.bind(this);
        // `initView` reads `alarm`, so it is only correct after `initData` has loaded or created
        // the record.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in `initData` so no broadcast reaches a destroyed activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initData() {
        // The list is empty the first time this device opens the screen, which triggers the
        // default below.
        ArrayList<AlarmInfoItem> alarmInfos = iBraceletplusHelper.queryAlarmInfos(258, macid);
        // Default schedule: 00:00 to 23:59, disabled, period 60, snooze 2, id 0.
        if (alarmInfos.size() == 0) {
            alarm.setStarthour(0);
            alarm.setStartminute(0);
            alarm.setEndhour(23);
            alarm.setEndminute(59);
            alarm.setType(258);
            alarm.setSnooze(2);
            alarm.setSnooze_repeat(60);
            alarm.setAlarm_id(0L);
            alarm.setEnable(0);
            // Adding the default to the list lets the next line pick it up like a stored record;
            // the insert makes later `updateAlarmInfo` calls find it.
            alarmInfos.add(alarm);
            iBraceletplusHelper.insertAlarmInfo(alarm, macid);
        }
        // If several records match, only the first is shown and edited.
        alarm = alarmInfos.get(0);

        // Wait for the band to confirm the settings
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
        // The flags overload exists only from Android O; `RECEIVER_NOT_EXPORTED` keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, intentFilter);
    }

    /**
     * sync
     */
    @OnClick(R.id.ivSync)
    void OnClickivSync() {
        // The spin is stopped either by the success receiver or by the catch block below.
        ViewUtil.startRotate(ivSync);

        // The database is updated before the band call and whether or not that call succeeds.
        iBraceletplusHelper.updateAlarmInfo(alarm, macid);
        try {
            if (DupMainActivity.mService != null) {
                // Argument order is enabled, start hour/minute, end hour/minute, `snooze_repeat`
                // (the period shown), `snooze`; the default record sends false, 0, 0, 23, 59, 60,
                // 2.
                DupMainActivity.mService.setAutoHeartMode(alarm.getEnable() == 1,
                        alarm.getStarthour(), alarm.getStartminute(), alarm.getEndhour(), alarm.getEndminute(),
                        alarm.getSnooze_repeat(), alarm.getSnooze());
            }
        } catch (Exception e) {
            saveLog("OnClickivSync exception: " + e.getMessage());
            ViewUtil.stopAnim(ivSync);
        }
    }


    /**
     * Success from the band ends the activity, so the screen closes only after a confirmed sync.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS")) {
                ViewUtil.stopAnim(ivSync);
                finish();
            }
        }
    };

    @OnCheckedChanged(R.id.sbEnable)
    void OnCheckedChangedsbEnable(CompoundButton buttonView, boolean isChecked) {
        // Stored as 1/0 to match the `getEnable() == 1` checks in `initView` and the sync call.
        alarm.setEnable(isChecked ? 1 : 0);
    }

    @OnClick(R.id.tvAlarmStartTime)
    void OnClicktvAlarmStartTime() {
        DialogPicker dialog = new DialogPicker(this);
        dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int hour, int minute, int second) {
                // Zero-pads both fields, e.g. hour 7 and minute 5 give "07:05"; the change stays
                // in memory until sync.
                tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", hour, minute));
                alarm.setStarthour(hour);
                alarm.setStartminute(minute);
            }
        });
        // Hour range 0–23 and minute range 0–59, preselected at the current start time.
        dialog.showDecimal(0, 23, alarm.getStarthour(), getString(R.string.time_hour),
                0, 59, alarm.getStartminute(), getString(R.string.time_minute));
    }

    @OnClick(R.id.tvAlarmEndTime)
    void OnClicktvAlarmEndTime() {
        DialogPicker dialog = new DialogPicker(this);
        dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int hour, int minute, int second) {
                tvAlarmEndTime.setText(String.format("%1$02d:%2$02d", hour, minute));
                alarm.setEndhour(hour);
                alarm.setEndminute(minute);
            }
        });
        // Same ranges as the start picker, preselected at the current end time.
        dialog.showDecimal(0, 23, alarm.getEndhour(), getString(R.string.time_hour),
                0, 59, alarm.getEndminute(), getString(R.string.time_minute));
    }

    private void initView() {
        // Builds the label as the period text followed by the minute unit in parentheses.
        tvPeriodName.setText(String.format("%s(%s)", getString(R.string.setting_notify_alarm_period),
                getString(R.string.time_minute)));
        sbEnable.setChecked(alarm.getEnable() == 1);
        tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", alarm.getStarthour(), alarm.getStartminute()));
        tvAlarmEndTime.setText(String.format("%1$02d:%2$02d", alarm.getEndhour(), alarm.getEndminute()));
        // The period is shown as a plain number of minutes, e.g. "60" for the default.
        tvPeriod.setText(String.valueOf(alarm.getSnooze_repeat()));

        // The flag is stored as a string and a missing key reads as "false", hiding the period
        // row; `parseBoolean` is true only for "true" in any case.
        String strAutoInterval = sharedPreferences.getString("FUNCTION_HEART_AUTO_INTERVAL", "false");
        boolean isAutoIntervalEnable = Boolean.parseBoolean(strAutoInterval);
        rlPeriod.setVisibility(isAutoIntervalEnable ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.tvPeriod)
    public void onViewClicked() {
        // The picker returns an index into this array, e.g. index 2 gives "45", stored as
        // `snooze_repeat` 45.
        final String[] items = new String[]{"15", "30", "45", "60"};
        DialogPicker dialog = new DialogPicker(this);
        dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int firstIndex, int secondIndex, int thirdIndex) {
                tvPeriod.setText(items[firstIndex]);
                alarm.setSnooze_repeat(Integer.parseInt(items[firstIndex]));
            }
        });
        dialog.showList(items);
    }
}
