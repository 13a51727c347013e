/*
 * Edits the device's drinking reminder, stored as a type 3 row. initData loads the first stored
 * row or seeds a default one. initView shows the name, switch, interval, start and end times and
 * weekdays, and edits collect in the in-memory alarm. Sync saves the whole row and calls
 * DupMainActivity.mService.setReminder with the interval times 60, or 0 when the switch is off.
 * The weekly mask and name are saved but are not among the setReminder arguments. A receiver
 * registered in initData and removed in onDestroy stops the spinner and closes the screen when its
 * action arrives.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ConvertUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmDrinkActivity extends BaseActivity {
    /**
     * Assigned by ButterKnife's binding for this class, so these fields must not be private.
     */
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.sbEnable)
    Switch sbEnable;
    @BindView(R.id.tvSnooze)
    TextView tvSnooze;
    @BindView(R.id.tvAlarmStartTime)
    TextView tvAlarmStartTime;
    @BindView(R.id.tvAlarmEndTime)
    TextView tvAlarmEndTime;
    @BindView(R.id.tvPeriod)
    TextView tvPeriod;

    @BindView(R.id.ivSync)
    ImageView ivSync;

    /**
     * Replaced in initData by the first stored row; the handlers write into whichever object it
     * holds after that.
     */
    private AlarmInfoItem alarm = new AlarmInfoItem();

    @Override
    protected void onDestroy() {
        // Matches the registration made in initData during onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the filter's only action, so every delivered intent stops the spinner and
            // closes the screen.
            if (intent.getAction().equals("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS")) {
                ViewUtil.stopAnim(ivSync);
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_drink);

        // initData must run first, because initView reads alarm into the views.
        initData();
        initView();
    }

    private void initData() {
        // Rows of type 3 for the device macid from BaseActivity.
        ArrayList<AlarmInfoItem> al = iBraceletplusHelper.queryAlarmInfos(3, macid);
        // If none exist, a default is built with id 0, disabled, hours 9 to 17, interval 20 and
        // weekly 0b011111, which is 31. Start and end minutes are not set, so they keep whatever a
        // new AlarmInfoItem holds.
        if (al.size() == 0) {
            alarm.setAlarm_id(0);
            alarm.setType(3);
            alarm.setName(getString(R.string.drink_timer_default_title));
            alarm.setEnable(0);
            alarm.setStarthour(9);
            alarm.setEndhour(17);
            alarm.setSnooze(20);
            alarm.setWeekly(0b011111);
            // Added to the list so the get(0) below works in both branches.
            al.add(alarm);
            iBraceletplusHelper.insertAlarmInfo(alarm, macid);
        }
        // When several rows exist, only the first one is edited.
        alarm = al.get(0);

        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");

        // The three-argument registerReceiver overload exists from API 26. The flag keeps
        // broadcasts sent by other apps from this receiver.
        if (Build.VERSION.SDK_INT >= 26) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @OnCheckedChanged(R.id.sbEnable)
    void OnCheckedChangedsbEnable(CompoundButton button, boolean checked) {
        // Stored as 1 or 0; sync checks for 0 to choose the interval sent.
        alarm.setEnable(checked ? 1 : 0);
    }

    @OnClick(R.id.tvSnooze)
    void OnClicktvSnooze() {
        final DialogPicker picker = new DialogPicker(this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int value1, int fakeValue1, int fakeOption1) {
                tvSnooze.setText(String.valueOf(value1));
                alarm.setSnooze(value1);
            }
        });
        // The picker gets 1, 240 and the current interval with a minute label; the value stays in
        // minutes until sync multiplies it.
        picker.showNumber(1, 240, alarm.getSnooze(), this.getString(R.string.time_minute));
    }

    @OnClick(R.id.tvAlarmStartTime)
    void OnClicktvAlarmStartTime() {
        final DialogPicker picker = new DialogPicker(this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int value1, int value2, int fakeOption) {
                // The locale is passed explicitly; hour 9 and minute 30 show as "09:30".
                tvAlarmStartTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", value1, value2));
                alarm.setStarthour(value1);
                alarm.setStartminute(value2);
            }
        });
        picker.showDecimal(0, 23, alarm.getStarthour(), this.getString(R.string.time_hour), 0, 59, alarm.getStartminute(), this.getString(R.string.time_minute));
    }

    @OnClick(R.id.tvAlarmEndTime)
    void OnClicktvAlarmEndTime() {
        final DialogPicker picker = new DialogPicker(this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int value1, int value2, int fakeOption) {
                // The end time is picked separately from the start time, with the same format and
                // bounds.
                tvAlarmEndTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", value1, value2));
                alarm.setEndhour(value1);
                alarm.setEndminute(value2);
            }
        });
        picker.showDecimal(0, 23, alarm.getEndhour(), this.getString(R.string.time_hour), 0, 59, alarm.getEndminute(), this.getString(R.string.time_minute));
    }

    @OnClick(R.id.tvPeriod)
    void OnClicktvPeriod() {
        final DialogPicker picker = new DialogPicker(this);
        picker.setOnMultiListener(new DialogPicker.OnMultiListener() {
            @Override
            public void getChoice(boolean[] choices) {
                tvPeriod.setText(ConvertUtil.getWeekText(choices, DupMainActivity.week));
                int value = ConvertUtil.getWeekCode(choices);
                alarm.setWeekly(value);
            }
        });
        // The stored mask is expanded so the picker opens with the current days checked.
        boolean choices[] = ConvertUtil.getWeekArray(alarm.getWeekly());
        picker.showMulti(DupMainActivity.week, choices);
    }

    @OnClick(R.id.ivSync)
    void OnClickivSync() {
        ViewUtil.startRotate(ivSync);
        // Saved locally before the remote call, so the row keeps the edits even if the call
        // throws.
        iBraceletplusHelper.updateAlarmInfo(alarm, macid);
        try {
            // When disabled, 0 goes in as the first argument while the start and end times are
            // still sent.
            if (alarm.getEnable() == 0) {
                        DupMainActivity.mService.setReminder(0, alarm.getStarthour(), alarm.getStartminute(), alarm.getEndhour(), alarm.getEndminute(), (byte) 1, (byte) 1);

            } else {
                // The interval in minutes is multiplied by 60, so the default 20 is sent as 1200.
                DupMainActivity.mService.setReminder(alarm.getSnooze() * 60, alarm.getStarthour(), alarm.getStartminute(), alarm.getEndhour(), alarm.getEndminute(), (byte) 1, (byte) 1);
            }
        } catch (RemoteException e) {
            // The stack trace is printed and the spinner is stopped, since no success broadcast
            // will follow.
            e.printStackTrace();
            ViewUtil.stopAnim(ivSync);
        }
    }

    private void initView() {
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only etName feeds the name on this screen, and sync saves it with the row.
                alarm.setName(s.toString());
            }
        });
        // The watcher is already attached, so this writes the name back into alarm; a null name
        // becomes an empty string.
        etName.setText(alarm.getName());
        sbEnable.setChecked((alarm.getEnable() == 1));
        tvSnooze.setText(String.valueOf(alarm.getSnooze()));
        tvAlarmStartTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", alarm.getStarthour(), alarm.getStartminute()));
        // Seeded rows show their end hour with whatever minute a new item holds, for example
        // "17:00" if that minute is 0.
        tvAlarmEndTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", alarm.getEndhour(), alarm.getEndminute()));
        boolean choices[] = ConvertUtil.getWeekArray(alarm.getWeekly());
        // The label comes from the same week array and mask conversion the period picker uses.
        tvPeriod.setText(ConvertUtil.getWeekText(choices, DupMainActivity.week));
    }
}
