/*
 * Edits one alarm row, id 5, for the current device. initData loads that row through
 * iBraceletplusHelper or stores a default one, and initView copies it into the bound views. The
 * pickers, switches and text watcher then change the in-memory alarm. The sync icon saves the row
 * and sends it through DupMainActivity.mService. onCreate must set id before initData, and
 * initView needs alarm filled. The spinner started by sync keeps turning until the receiver gets
 * its action, which also closes the screen, or until a RemoteException is caught.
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

public class AlarmCustomActivity extends BaseActivity {

    /**
     * The bound view fields are assigned directly by AlarmCustomActivity_ViewBinding in the same
     * package, so they must stay non-private.
     */
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.tvAlarmStartTime)
    TextView tvAlarmStartTime;
    @BindView(R.id.sbEnable)
    Switch sbEnable;
    @BindView(R.id.tvSnooze)
    TextView tvSnooze;
    @BindView(R.id.tvSnoozeTimes)
    TextView tvSnoozeTimes;
    @BindView(R.id.tvPeriod)
    TextView tvPeriod;
    @BindView(R.id.sSingle)
    Switch sSingle;

    @BindView(R.id.etAlarmName)
    EditText etAlarmName;
    @BindView(R.id.ivSync)
    ImageView ivSync;
    /**
     * Alarm_id matched in initData; onCreate overwrites the 0 with 5 before that lookup runs.
     */
    private int id = 0;
    /**
     * Used both as the query filter and as the type of a newly seeded default row.
     */
    private int type = 1;
    /**
     * The alarm being edited; every picker, switch and watcher writes into this object, and it
     * reaches storage only when sync is pressed.
     */
    private AlarmInfoItem alarm = new AlarmInfoItem();
    /**
     * All rows of this type for the device as returned by the query; it only serves to find or
     * seed alarm.
     */
    private ArrayList<AlarmInfoItem> alAlarm = new ArrayList<AlarmInfoItem>();

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of initView, which runs during onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so every delivered intent passes; the spinner
            // stops and the screen closes.
            if (intent.getAction().equals("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS")) {
                ViewUtil.stopAnim(ivSync);
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_custom);

        // Must be set before initData, which matches stored rows against it.
        id=5;
        initData();
        initView();
    }

    private void initData() {
        // macid and iBraceletplusHelper come from BaseActivity; the query asks for rows of type 1
        // for this device.
        alAlarm = iBraceletplusHelper.queryAlarmInfos2(type, macid, true);

        // With no rows, a default is built with id 5, disabled, 09:00, snooze 5, repeat 5 and
        // weekly 0b011111, which is 31. It is inserted at once, so sync only ever needs
        // updateAlarmInfo.
        if (alAlarm.size() == 0) {
            alarm.setAlarm_id(5);
            alarm.setType(type);
            alarm.setEnable(0);
            alarm.setHour(9);
            alarm.setMinute(0);
            alarm.setSnooze(5);
            alarm.setSnooze_repeat(5);
            alarm.setWeekly(0b011111);
            alAlarm.add(alarm);
            iBraceletplusHelper.insertAlarmInfo(alarm, macid);
        } else {
            // If several rows carry id 5 the last one wins; if none does, alarm stays the blank
            // item from the field initializer.
            for (int i = 0; i < alAlarm.size(); i++) {
                if (id == alAlarm.get(i).getAlarm_id()) {
                    alarm = alAlarm.get(i);
                }
            }
        }
    }

    @OnClick(R.id.tvAlarmStartTime)
    void OnClicktvAlarmStartTime() {
        final DialogPicker picker = new DialogPicker(this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int value1, int value2, int fakeOption) {
                // Zero-padded, so hour 9 and minute 5 show as "09:05".
                tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", value1, value2));
                alarm.setHour(value1);
                alarm.setMinute(value2);
            }
        });
        // The picker gets the pair 0 and 23 for hours and 0 and 59 for minutes, each with the
        // current value and a label.
        picker.showDecimal(0, 23, alarm.getHour(), this.getString(R.string.time_hour), 0, 59, alarm.getMinute(), this.getString(R.string.time_minute));
    }

    @OnCheckedChanged(R.id.sbEnable)
    void OnCheckedChangedsbEnable(CompoundButton button, boolean checked) {
        // Stored as 1 or 0, the form initView compares against when setting the switch.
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
        // The picker gets 1, 30 and the current snooze; the callback uses only its first value.
        picker.showNumber(1, 30, alarm.getSnooze(), "");
    }

    @OnClick(R.id.tvSnoozeTimes)
    void OnClickttvSnoozeTimes() {
        final DialogPicker picker = new DialogPicker(this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int value1, int fakeValue1, int fakeOption1) {
                tvSnoozeTimes.setText(String.valueOf(value1));
                alarm.setSnooze_repeat(value1);
            }
        });
        // Writes snooze_repeat, the same field the sSingle switch sets, so whichever changes last
        // decides the stored value.
        picker.showNumber(1, 5, alarm.getSnooze_repeat(), "");
    }

    @OnClick(R.id.tvPeriod)
    void OnClicktvPeriod() {
        final DialogPicker picker = new DialogPicker(this);
        picker.setOnMultiListener(new DialogPicker.OnMultiListener() {
            @Override
            public void getChoice(boolean[] choices) {
                // The choices are indexed in the order of DupMainActivity.week, which is used for
                // both the label and the picker.
                tvPeriod.setText(ConvertUtil.getWeekText(choices, DupMainActivity.week));
                int value = ConvertUtil.getWeekCode(choices);
                alarm.setWeekly(value);
            }
        });
        // The stored weekly mask is expanded so the picker opens with the current days checked.
        boolean choices[] = ConvertUtil.getWeekArray(alarm.getWeekly());
        picker.showMulti(DupMainActivity.week, choices);
    }

    @OnCheckedChanged(R.id.sSingle)
    void OnCheckedChangedsSingle(CompoundButton button, boolean checked) {
        // Sets snooze_repeat to 1 or 0, replacing any count picked through tvSnoozeTimes; that
        // label is not updated here.
        alarm.setSnooze_repeat(checked ? 1 : 0);
    }

    @OnClick(R.id.ivSync)
    void OnClickivSync() {
        ViewUtil.startRotate(ivSync);
        // The name comes from etAlarmName and replaces whatever the etName watcher wrote.
        alarm.setName(etAlarmName.getText().toString());
        // Saved locally before sending, so the row keeps the edits even if the remote call throws.
        iBraceletplusHelper.updateAlarmInfo(alarm, macid);
        ArrayList<com.meltelio.sdk.ble.keepfit.aidl.AlarmInfoItem> al = new ArrayList<>();
        // The app's bean is converted by its static setAlarm into the SDK item; the list holds
        // only this alarm.
        al.add(AlarmInfoItem.setAlarm(alarm));
        try {
            // The option carrying the list is set first and setAlarm is called after it;
            // completion shows up only through the broadcast handled by receiver.
            DupMainActivity.mService.setOption(new BleClientOption(null,null,al));
                    DupMainActivity.mService.setAlarm();
        } catch (RemoteException e) {
            // The spinner is stopped, since no success broadcast will follow. The screen stays
            // open so the sync can be tried again.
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
                // Keeps alarm's name in step with etName; sync later overwrites it from
                // etAlarmName.
                alarm.setName(s.toString());
            }
        });
        // The watcher is already attached, so this setText writes the name straight back into
        // alarm; a null name comes back as an empty string.
        etName.setText(alarm.getName());
        etAlarmName.setText(alarm.getName());
        sbEnable.setChecked((alarm.getEnable() == 1));
        tvSnooze.setText(String.valueOf(alarm.getSnooze()));
        tvSnoozeTimes.setText(String.valueOf(alarm.getSnooze_repeat()));
        // Checked only when snooze_repeat is exactly 1, so the seeded default of 5 leaves it off.
        sSingle.setChecked((alarm.getSnooze_repeat() == 1));
        // Uses the default locale implicitly, giving for example "09:00" for the seeded alarm.
        tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", alarm.getHour(), alarm.getMinute()));
        boolean choices[] = ConvertUtil.getWeekArray(alarm.getWeekly());
        tvPeriod.setText(ConvertUtil.getWeekText(choices, DupMainActivity.week));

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
}
