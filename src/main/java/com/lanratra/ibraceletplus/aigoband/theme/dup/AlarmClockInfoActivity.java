/*
 * Edits one stored alarm and sends it to the band. onCreate reads the alarm id from the intent,
 * and initData picks the matching stored alarm. initView copies that alarm's fields into the views
 * and registers the success receiver. Each picker and the switch write straight into the shared
 * alarm object. Only the sync button saves it to the database and pushes it through
 * DupMainActivity.mService, and the success broadcast then stops the spinner and closes the
 * screen.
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
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;

import java.util.ArrayList;

public class AlarmClockInfoActivity extends BaseActivity {

    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.tvAlarmStartTime)
    TextView tvAlarmStartTime;
    @BindView(R.id.tvSnooze)
    TextView tvSnooze;
    @BindView(R.id.tvSnoozeTimes)
    TextView tvSnoozeTimes;
    @BindView(R.id.tvPeriod)
    TextView tvPeriod;
    @BindView(R.id.sSingle)
    Switch sSingle;
    @BindView(R.id.ivSync)
    ImageView ivSync;

    /**
     * Alarm id taken from the launching intent; it is 0 when the extra is absent.
     */
    private int id = 0;

    /**
     * Alarm type used for the query; it stays 1, the same type the list screen loads.
     */
    private int type = 1;

    /**
     * The alarm being edited. It starts as a fresh AlarmInfoItem and is replaced by the stored
     * alarm whose id matches. Every handler below changes this one object.
     */
    private AlarmInfoItem alarm = new AlarmInfoItem();

    private ArrayList<AlarmInfoItem> alAlarm = new ArrayList<>();

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call at the end of initView.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock_info);
        id = getIntent().getIntExtra("id", 0);
        initData();
        initView();
    }

    private void initData() {
        alAlarm = iBraceletplusHelper.queryAlarmInfos2(type, macid, false);
        // When nothing is stored, a default 09:00 alarm with id 0 is built in memory only. Nothing
        // is inserted here, so it reaches the database only through updateAlarmInfo on sync.
        if (alAlarm.size() == 0) {
            alarm.setAlarm_id(0L);
            alarm.setType(type);
            alarm.setEnable(0);
            alarm.setHour(9);
            alarm.setMinute(0);
            alarm.setSnooze(5);
            alarm.setSnooze_repeat(5);
            alarm.setWeekly(0b0001_1111);
            alAlarm.add(alarm);
        } else {
            // If no stored id matches, alarm keeps its freshly constructed values. If several
            // match, the last one wins.
            for (int i = 0; i < alAlarm.size(); i++) {
                if (id == alAlarm.get(i).getAlarm_id())
                    alarm = alAlarm.get(i);
            }
        }
    }

    @OnClick({R.id.tvAlarmStartTime})
    void OnClicktvAlarmStartTime() {
        DialogPicker pickerStartTime = new DialogPicker(this);
        pickerStartTime.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int hour, int min, int sec) {
                // The time is zero-padded to two digits; for example, hour 7 and minute 5 show as
                // 07:05.
                tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", hour, min));
                alarm.setHour(hour);
                alarm.setMinute(min);
            }
        });
        // The dialog opens at the alarm's current hour and minute, limited to 0-23 and 0-59.
        pickerStartTime.showDecimal(0, 23, alarm.getHour(), getString(R.string.time_hour),
                0, 59, alarm.getMinute(), getString(R.string.time_minute));
    }

    @OnClick({R.id.tvSnooze})
    void OnClicktvSnooze() {
        DialogPicker pickerSnooze = new DialogPicker(this);
        pickerSnooze.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int value, int i2, int i3) {
                tvSnooze.setText(String.valueOf(value));
                alarm.setSnooze(value);
            }
        });
        // Snooze is chosen from 1 to 30, and only the first picker value is used.
        pickerSnooze.showNumber(1, 30, alarm.getSnooze(), "");
    }

    @OnClick({R.id.tvSnoozeTimes})
    void OnClickttvSnoozeTimes() {
        DialogPicker pickerSnoozeTimes = new DialogPicker(this);
        pickerSnoozeTimes.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int value, int i2, int i3) {
                tvSnoozeTimes.setText(String.valueOf(value));
                alarm.setSnooze_repeat(value);
            }
        });
        // The repeat-count picker offers values from 1 to 5.
        pickerSnoozeTimes.showNumber(1, 5, alarm.getSnooze_repeat(), "");
    }

    @OnClick({R.id.tvPeriod})
    void OnClicktvPeriod() {
        DialogPicker pickerPeriod = new DialogPicker(this);
        pickerPeriod.setOnMultiListener(new DialogPicker.OnMultiListener() {
            @Override
            public void getChoice(boolean[] choice) {
                // The chosen day flags are shown as text and stored as a bitmask through
                // getWeekCode. This is the reverse of getWeekArray, which seeds the dialog.
                tvPeriod.setText(ConvertUtil.getWeekText(choice, DupMainActivity.week));
                int weekly = ConvertUtil.getWeekCode(choice);
                alarm.setWeekly(weekly);
            }
        });
        boolean[] chose = ConvertUtil.getWeekArray(alarm.getWeekly());
        pickerPeriod.showMulti(DupMainActivity.week, chose);
    }

    @OnCheckedChanged({R.id.sSingle})
    void OnCheckedChangedsSingle(CompoundButton buttonView, boolean isChecked) {
        // The switch overrides the repeat count: on sets it to 1, off sets it to 0, and the label
        // is refreshed to match.
        alarm.setSnooze_repeat(isChecked ? 1 : 0);
        tvSnoozeTimes.setText(String.valueOf(alarm.getSnooze_repeat()));
    }

    @OnClick({R.id.ivSync})
    void OnClickivSync() {
        ViewUtil.startRotate(ivSync);
        // Syncing marks the alarm enabled before it is saved locally.
        alarm.setEnable(1);
        iBraceletplusHelper.updateAlarmInfo(alarm, macid);

        ArrayList<com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem> alarms = new ArrayList<>();
        // The app's bean is converted to the SDK's AlarmInfoItem, and only this one alarm is sent.
        alarms.add(AlarmInfoItem.setAlarm(alarm));
        try {
            if (DupMainActivity.mService != null) {
                // The alarm list is handed over in the option first, then setAlarm is called. On
                // an exception the spinner is stopped below; otherwise it keeps turning until the
                // success broadcast arrives.
                DupMainActivity.mService.setOption(new BleClientOption(null, null, alarms));
                DupMainActivity.mService.setAlarm();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ViewUtil.stopAnim(ivSync);
        } catch (Exception e) {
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
            public void afterTextChanged(Editable editable) {
                alarm.setName(editable.toString());
            }
        });

        // Setting the text fires afterTextChanged, which writes the same name back into alarm.
        etName.setText(alarm.getName());
        tvSnooze.setText(String.valueOf(alarm.getSnooze()));
        tvSnoozeTimes.setText(String.valueOf(alarm.getSnooze_repeat()));
        // setChecked fires OnCheckedChangedsSingle only when the state actually changes, and that
        // callback rewrites the repeat count as 1 or 0.
        sSingle.setChecked(alarm.getSnooze_repeat() == 1);
        tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", alarm.getHour(), alarm.getMinute()));
        boolean[] chose = ConvertUtil.getWeekArray(alarm.getWeekly());
        tvPeriod.setText(ConvertUtil.getWeekText(chose, DupMainActivity.week));

        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
        // From Android O up, the receiver is registered with RECEIVER_NOT_EXPORTED so that other
        // apps' broadcasts do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the alarm-set success action is handled. It ends the animation started in
            // OnClickivSync and closes the editor, returning to the list, which reloads in
            // onResume.
            if (action.equals("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS")) {
                ViewUtil.stopAnim(ivSync);
                finish();
            }
        }
    };

}
