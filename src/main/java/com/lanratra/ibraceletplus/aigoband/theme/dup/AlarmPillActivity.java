/*
 * Edits the single pill reminder stored for the current device and sends it to the band. At
 * creation it loads the first alarm of type 2 for macid, inserting a default if none exists, and
 * registers a receiver for the set-alarm success broadcast. It then fills the views from that
 * alarm. Each view handler changes only the shared in-memory alarm; tapping ivSync writes it to
 * the database and calls the service, and the activity closes when the success broadcast arrives.
 * The receiver registered in initData is removed in onDestroy.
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

public class AlarmPillActivity extends BaseActivity {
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
   * Holds the defaults only until initData replaces it with the stored row, or keeps this same
   * object after inserting it; every handler edits this instance.
   */
  private AlarmInfoItem alarm = new AlarmInfoItem();
  @Override
  protected void onDestroy() {
    // Pairs with the registration made in initData.
    unregisterReceiver(receiver);
    super.onDestroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_alarm_pill);
    // initData has to run first because initView reads alarm to fill the views.
    initData();
    initView();
  }

  BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only this action is handled: the spinning sync icon stops and the screen closes, which
      // ends the sync started in OnClickivSync.
      if (intent.getAction().equals("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS")) {
        ViewUtil.stopAnim(ivSync);
        finish();
      }
    }
  };

  private void initData(){
    // type 2: pill reminder
    ArrayList<AlarmInfoItem> list = iBraceletplusHelper.queryAlarmInfos(2, macid);
    // When no pill reminder is stored, a default is built (disabled, 9 to 17, 30-minute snooze)
    // and saved, so later syncs update an existing row.
    if( 0 == list.size() ) {
      alarm.setAlarm_id(0l);
      alarm.setType(2);
      alarm.setName(getString(R.string.setting_notify_alarm_medicine));
      alarm.setEnable(0);
      alarm.setStarthour(9);
      alarm.setEndhour(17);
      alarm.setSnooze(30);
      alarm.setWeekly(31);
      // Adding to the list lets the list.get(0) below serve both paths; in the empty case it
      // returns this same object.
      list.add(alarm);
      iBraceletplusHelper.insertAlarmInfo(alarm, macid);
    }
    alarm = list.get(0);
    IntentFilter filter = new IntentFilter();
    filter.addAction("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
    // The flags overload exists from API 26. RECEIVER_NOT_EXPORTED takes the broadcast from this
    // app alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }

  @OnCheckedChanged(R.id.sbEnable)
  void OnCheckedChangedsbEnable(CompoundButton button, boolean checked){
    // Only the in-memory alarm changes; nothing is stored until ivSync is tapped.
    alarm.setEnable(checked?1:0);
  }
  @OnClick(R.id.tvSnooze)
  void OnClicktvSnooze(){
    DialogPicker dialog = new DialogPicker(this);
    dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
      @Override
      public void getPicker(int value, int second, int third) {
        tvSnooze.setText(String.valueOf(value));
        alarm.setSnooze(value);
      }
    });
    // Offers 1 to 240 minutes, starting at the current snooze; only the picker's first value is
    // used.
    dialog.showNumber(1, 240, alarm.getSnooze(), getString(R.string.time_minute));
  }
  @OnClick(R.id.tvAlarmStartTime)
  void OnClicktvAlarmStartTime(){
    DialogPicker dialog = new DialogPicker(this);
    dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
      @Override
      public void getPicker(int hour, int minute, int third) {
        // For example, hour 9 and minute 5 are shown as "09:05".
        tvAlarmStartTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", hour, minute));
        alarm.setStarthour(hour);
        alarm.setStartminute(minute);
      }
    });
    // Hours run 0 to 23 and minutes 0 to 59, preset to the stored start time.
    dialog.showDecimal(0, 23, alarm.getStarthour(), getString(R.string.time_hour),
        0, 59, alarm.getStartminute(), getString(R.string.time_minute));
  }
  @OnClick(R.id.tvAlarmEndTime)
  void OnClicktvAlarmEndTime(){
    DialogPicker dialog = new DialogPicker(this);
    dialog.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
      @Override
      public void getPicker(int hour, int minute, int third) {
        tvAlarmEndTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", hour, minute));
        alarm.setEndhour(hour);
        alarm.setEndminute(minute);
      }
    });
    // Uses the same ranges, preset to the stored end time.
    dialog.showDecimal(0, 23, alarm.getEndhour(), getString(R.string.time_hour),
        0, 59, alarm.getEndminute(), getString(R.string.time_minute));
  }

  @OnClick(R.id.tvPeriod)
  void OnClicktvPeriod(){
    DialogPicker dialog = new DialogPicker(this);
    dialog.setOnMultiListener(new DialogPicker.OnMultiListener() {
      @Override
      public void getChoice(boolean[] choices) {
        // The chosen days become a label built from DupMainActivity.week and a code stored as
        // weekly; getWeekArray below turns that code back into the flags.
        tvPeriod.setText(ConvertUtil.getWeekText(choices, DupMainActivity.week));
        int week = ConvertUtil.getWeekCode(choices);
        alarm.setWeekly(week);
      }
    });
    boolean[] boolArray = ConvertUtil.getWeekArray(alarm.getWeekly());
    dialog.showMulti(DupMainActivity.week, boolArray);
  }


    @OnClick(R.id.ivSync)
    void OnClickivSync(){
        // The icon keeps spinning until the success broadcast or a RemoteException stops it.
        ViewUtil.startRotate(ivSync);
        // Saved locally before the device call, so the database keeps the edit even if the call
        // fails.
        iBraceletplusHelper.updateAlarmInfo(alarm, macid);
        try {
            // A disabled reminder sends 0 as the first argument; an enabled one sends the snooze
            // times 60, so 30 minutes gives 1800.
            if( 0 == alarm.getEnable())
                DupMainActivity.mService.setReminder(0,
                        alarm.getStarthour(), alarm.getStartminute(),
                        alarm.getEndhour(), alarm.getEndminute(),
                        2, 2);
            else {
                DupMainActivity.mService.setReminder(alarm.getSnooze()*60,
                        alarm.getStarthour(), alarm.getStartminute(),
                        alarm.getEndhour(), alarm.getEndminute(),
                        2, 2);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            ViewUtil.stopAnim(ivSync);
        }
    }

  private void initView(){
    etName.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Keeps the name in step with each edit; it is saved only when ivSync is tapped.
        alarm.setName(editable.toString());
      }
    });
    // Runs after the watcher is attached, so it also writes the same name back into alarm.
    etName.setText(alarm.getName());
    sbEnable.setChecked(alarm.getEnable() == 1);
    tvSnooze.setText(String.valueOf(alarm.getSnooze()));
    tvAlarmStartTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", alarm.getStarthour(), alarm.getStartminute()));
      tvAlarmEndTime.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", alarm.getEndhour(), alarm.getEndminute()));
    // Turns the stored weekly code back into per-day flags to build the label.
    boolean[] boolArray = ConvertUtil.getWeekArray(alarm.getWeekly());
    tvPeriod.setText(ConvertUtil.getWeekText(boolArray, DupMainActivity.week));
  }
}
