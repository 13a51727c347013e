/*
 * Edits the single sedentary-reminder record of type 5 for the current device, loaded from local
 * storage or created with defaults when none exists. The switch, the text field and the picker
 * dialogs change only the in-memory `alarm` and its labels. Nothing is saved until the sync image
 * is tapped: that writes the record back and sends the idle-time settings to the band service. A
 * receiver registered in `initData` and unregistered in `onDestroy` stops the sync animation and
 * closes the screen when the success action arrives.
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

public class AlarmSedentaryInfoActivity extends BaseActivity {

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
	 * Starts as a blank item; `initData` replaces it with the first stored record, and every
	 * handler below edits that one object.
	 */
	private AlarmInfoItem alarm = new AlarmInfoItem();

	/**
	 * Listens only for the alarm-set success action, so the screen closes only after the band
	 * confirms a sync.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if(action.equals("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS")){
				ViewUtil.stopAnim(ivSync);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in `initData`, which always runs from `onCreate`.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_sedentary_info);
		// `initData` must run first because `initView` fills every label from the record it loads.
		initData();
		initView();
	}

	private void initData() {
		// Fetches the type-5 records stored for this device's `macid`.
		ArrayList<AlarmInfoItem> alarmlist = iBraceletplusHelper.queryAlarmInfos(5, macid);
		// With no stored record, builds defaults of 9 to 17 with snooze 10 and weekly code 31,
		// stores it, and continues as if it had been loaded.
		if(alarmlist.size() == 0) {
			alarm.setAlarm_id(0);
			alarm.setType(5);
			alarm.setName(getString(R.string.setting_notify_alarm_sit_long));
			alarm.setEnable(0);
			alarm.setStarthour(9);
			alarm.setEndhour(17);
			alarm.setSnooze(10);
			alarm.setWeekly(31);

			// Added to the list so that the shared `get(0)` below picks up the new default.
			alarmlist.add(alarm);
			iBraceletplusHelper.insertAlarmInfo(alarm, macid);
		}
		// Only the first record is edited, even if several are returned.
		alarm = alarmlist.get(0);

		IntentFilter filter = new IntentFilter();
		filter.addAction("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
		// From Android O onward the three-argument overload with RECEIVER_NOT_EXPORTED is used. Older
		// versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@OnCheckedChanged(R.id.sbEnable)
	void OnCheckedChangedsbEnable(CompoundButton buttonView, boolean isChecked) {
		// The record keeps the enable state as 1 or 0 rather than a boolean.
		alarm.setEnable(isChecked ? 1 : 0);
	}

	@OnClick(R.id.tvSnooze)
	void OnClicktvSnooze() {
		DialogPicker picker = new DialogPicker(AlarmSedentaryInfoActivity.this);
		picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {

			@Override
			public void getPicker(int value1, int value2, int value3) {
				tvSnooze.setText(String.valueOf(value1));
				alarm.setSnooze(value1);
			}
		});
		// Opens a single number column from 1 to 240 minutes, preset to the current snooze; only
		// `value1` is used on confirm.
		picker.showNumber(1, 240, alarm.getSnooze(), getString(R.string.time_minute));
	}

	@OnClick(R.id.tvAlarmStartTime)
	void OnClicktvAlarmStartTime() {
		DialogPicker picker = new DialogPicker(AlarmSedentaryInfoActivity.this);
		picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {

			@Override
			public void getPicker(int value1, int value2, int value3) {
				// Two-digit padding, so hour 9 and minute 5 show as "09:05".
				tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", value1, value2));
				alarm.setStarthour(value1);
				alarm.setStartminute(value2);
			}
		});
		// Two columns, hours 0–23 and minutes 0–59, each preset to the stored start time.
		picker.showDecimal(0, 23, alarm.getStarthour(), getString(R.string.time_hour), 0, 59, alarm.getStartminute(), getString(R.string.time_minute));
	}

	@OnClick(R.id.tvAlarmEndTime)
	void OnClicktvAlarmEndTime() {
		DialogPicker picker = new DialogPicker(AlarmSedentaryInfoActivity.this);
		picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {

			@Override
			public void getPicker(int value1, int value2, int value3) {
				tvAlarmEndTime.setText(String.format("%1$02d:%2$02d", value1, value2));
				alarm.setEndhour(value1);
				alarm.setEndminute(value2);
			}
		});
		// Same picker as the start time, preset to the stored end time.
		picker.showDecimal(0, 23, alarm.getEndhour(), getString(R.string.time_hour), 0, 59, alarm.getEndminute(), getString(R.string.time_minute));
	}

	@OnClick(R.id.tvPeriod)
	void OnClicktvPeriod() {
		DialogPicker picker = new DialogPicker(AlarmSedentaryInfoActivity.this);
		picker.setOnMultiListener(new DialogPicker.OnMultiListener() {

			@Override
			public void getChoice(boolean[] checked) {
				// The checked array drives both the label text and the numeric week code saved in
				// the record.
				tvPeriod.setText(ConvertUtil.getWeekText(checked, DupMainActivity.week));
				int weekly = ConvertUtil.getWeekCode(checked);
				alarm.setWeekly(weekly);
			}
		});
		// `getWeekArray` turns the stored week code back into check states, so the dialog opens
		// with the saved days ticked.
		boolean[] checked = ConvertUtil.getWeekArray(alarm.getWeekly());
		picker.showMulti(DupMainActivity.week, checked);
	}

	@OnClick(R.id.ivSync)
	void OnClickivSync() {
		// The rotation keeps running until the success broadcast stops it.
		ViewUtil.startRotate(ivSync);
		// The record is saved locally before the band is contacted, so edits persist even if
		// sending fails.
		iBraceletplusHelper.updateAlarmInfo(alarm, macid);

		try {
			// A disabled reminder is sent with interval 0; an enabled one sends snooze times 60,
			// so 10 becomes 600.
			if(alarm.getEnable() == 0) {
				DupMainActivity.mService.setIdleTime(0, alarm.getStarthour(), alarm.getStartminute(), alarm.getEndhour(), alarm.getEndminute());
			}else {
				DupMainActivity.mService.setIdleTime(alarm.getSnooze()*60, alarm.getStarthour(), alarm.getStartminute(), alarm.getEndhour(), alarm.getEndminute());
			}
		} catch (RemoteException e1) {
			// The failure is only printed; the screen stays open.
			e1.printStackTrace();
		}
	}

	private void initView() {
		// Keeps the record's name in step with every edit of the text field.
		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				alarm.setName(s.toString());
			}
		});
		// The watcher is attached first, so this `setText` also runs `afterTextChanged`, which
		// writes the same name back.
		etName.setText(alarm.getName());
		sbEnable.setChecked(alarm.getEnable() == 1);
		tvSnooze.setText(String.valueOf(alarm.getSnooze()));
		tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", alarm.getStarthour(), alarm.getStartminute()));
		tvAlarmEndTime.setText(String.format("%1$02d:%2$02d", alarm.getEndhour(), alarm.getEndminute()));
		// The week code is expanded to check states only to build the label text.
		boolean[] checked = ConvertUtil.getWeekArray(alarm.getWeekly());
		tvPeriod.setText(ConvertUtil.getWeekText(checked, DupMainActivity.week));
	}
}
