package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.DeviceProfile;

import java.util.ArrayList;

/**
 * The Do Not Disturb Mode setting screen provides the user with an opportunity to set a specific time period to disable some reminder functions
 */
public class QuiteModeActivity extends BaseActivity {

    /**
     * Sync button; rotates while the settings are sent to the band
     */
    @BindView(R.id.ivSync)
    ImageView ivSync;

    @BindView(R.id.tvAlarmStartTime)
    TextView tvAlarmStartTime;

    @BindView(R.id.tvAlarmEndTime)
    TextView tvAlarmEndTime;

    /**
     * Mute mode switch
     */
    @BindView(R.id.sbDnd)
    Switch sbDnd;

    /**
     * Vibration alert sync switch
     */
    @BindView(R.id.sbVibrate)
    Switch sbVibrate;

    /**
     * Screen-up-screen function switch.
     */
    @BindView(R.id.sbLight)
    Switch sbLight;


    /**
     * Vibration row, hidden when the device reports the vibrate function
     */
    @BindView(R.id.rlVibrate)
    RelativeLayout rlVibrate;


    /**
     * Broadcast receiver, receiving synchronization completion message
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Stop animation when synchronization is complete
            if (action.equals("keepfitNOTIFY_QUITE")) {
                ViewUtil.stopAnim(ivSync);
                finish();
            }
            // Refresh the interface for device switching
            else if (action.equals("keepfit.DEVICE_STATE_CHANGED")) {
                // Reloads the stored period for the now-current device and redraws with it.
                unregisterReceiver(this);
                initData();
                initView();
            }
        }

    };
    /**
     * Replaced in initData by the stored row. Pickers and switches edit it only in memory until
     * sync saves it.
     */
    private AlarmInfoItem alarm = new AlarmInfoItem();
    private DeviceProfile device = new DeviceProfile();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quite_mode);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Setting a specific period of time for tranquillity to disable some reminder functions
     */
    @OnClick(R.id.tvAlarmStartTime)
    void OnClicktvAlarmStartTime() {
        DialogPicker dp = new DialogPicker(this);
        dp.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int hour, int minute, int second) {
                // Zero-padded, e.g. hour 7, minute 5 gives "07:05". The picker's seconds are
                // ignored.
                tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", hour, minute));

                alarm.setStarthour(hour);
                alarm.setStartminute(minute);
            }
        });
        // Hour range is 0–23 and minute range is 0–59, starting at the current start time.
        dp.showDecimal(0, 23, alarm.getStarthour(), getString(R.string.time_hour), 0, 59, alarm.getStartminute(), getString(R.string.time_minute));
    }

    /**
     * Setting a specific period of time for tranquillity to disable some reminder functions
     */
    @OnClick(R.id.tvAlarmEndTime)
    void OnClicktvAlarmEndTime() {
        DialogPicker dp = new DialogPicker(this);
        dp.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int hour, int minute, int second) {
                tvAlarmEndTime.setText(String.format("%1$02d:%2$02d", hour, minute));

                alarm.setEndhour(hour);
                alarm.setEndminute(minute);
            }
        });
        dp.showDecimal(0, 23, alarm.getEndhour(), getString(R.string.time_hour), 0, 59, alarm.getEndminute(), getString(R.string.time_minute));
    }

    /**
     * Synchronization of mute mode settings
     */
    @OnClick(R.id.ivSync)
    void OnClickivSync() {
        ViewUtil.startRotate(ivSync);

        // Alarm fields map onto the device profile: enable is do not disturb, snooze is vibrate,
        // and snooze_repeat is screen-up light. A stored value of 1 means on.
        device.setEnableQuite(alarm.getEnable() == 1);
        device.setQuiteStartHour(alarm.getStarthour());
        device.setQuiteStartMin(alarm.getStartminute());
        device.setQuiteEndHour(alarm.getEndhour());
        device.setQuiteEndMin(alarm.getEndminute());
        device.setEnableVibrate(alarm.getSnooze() == 1);
        device.setEnableLight(alarm.getSnooze_repeat() == 1);

        // Saved before sending, so the local settings persist even if the remote call below fails.
        iBraceletplusHelper.updateAlarmInfo(alarm, macid);

        // The calling and short-video flags are read from running data so the profile sent carries
        // them too.
        boolean enable_new_call = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("Enable_New_Call", "false"));
        device.setEnableCalling(enable_new_call);
        boolean enable_short_vedio = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ALWAYS", "false"));
        device.setEnableShortVideo(enable_short_vedio);

        BleClientOption option = new BleClientOption(null, device, null);

        // A RemoteException is logged and stops the rotation, since no keepfitNOTIFY_QUITE
        // broadcast will follow.
        try {
            DupMainActivity.mService.setOption(option);
            DupMainActivity.mService.setDeviceInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
            ViewUtil.stopAnim(ivSync);
        }
    }

    /**
     * Data initialization
     */
    private void initData() {
        ArrayList<AlarmInfoItem> list = iBraceletplusHelper.queryAlarmInfos(0, macid);
        // If this device has no stored row, a default is inserted and used: 22:00 to 08:00,
        // disabled, with vibrate and light on.
        if (list.size() == 0) {
            alarm.setAlarm_id(0L);
            alarm.setType(0);
            alarm.setEnable(0);
            alarm.setStarthour(22);
            alarm.setStartminute(0);
            alarm.setEndhour(8);
            alarm.setEndminute(0);
            alarm.setSnooze(1);  // Vibration alert
            alarm.setSnooze_repeat(1);
            list.add(alarm);
            iBraceletplusHelper.insertAlarmInfo(alarm, macid);
        }
        // In the default case this is the same object just inserted.
        alarm = list.get(0);

        // Register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitNOTIFY_QUITE");
        filter.addAction("keepfit.DEVICE_STATE_CHANGED");
        // From O onward the receiver is registered with the not-exported flag, so broadcasts sent from
        // outside this app do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * View initialization
     */
    private void initView() {
        boolean vibration = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_VIBRATE", "false"));
        // The row is hidden when FUNCTION_VIBRATE is "true". An absent value reads as false, so
        // the row is shown.
        rlVibrate.setVisibility(vibration? View.GONE : View.VISIBLE);

        // Listeners are attached before setChecked, so each setChecked below fires once and writes
        // the value just read back into alarm, leaving it unchanged.
        sbDnd.setOnCheckedChangeListener(dndListener);
        sbVibrate.setOnCheckedChangeListener(vibrateListener);
        sbLight.setOnCheckedChangeListener(lightListener);

        sbDnd.setChecked(alarm.getEnable() == 1);
        sbVibrate.setChecked(alarm.getSnooze() == 1);
        sbLight.setChecked(alarm.getSnooze_repeat() == 1);

        tvAlarmStartTime.setText(String.format("%1$02d:%2$02d", alarm.getStarthour(), alarm.getStartminute()));
        tvAlarmEndTime.setText(String.format("%1$02d:%2$02d", alarm.getEndhour(), alarm.getEndminute()));
    }

    // Set Do Not Disturb Mode Switch Event Listener
    CompoundButton.OnCheckedChangeListener dndListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setEnable(isChecked ? 1 : 0);
        }
    };
    // Set Vibration Alert Switch Event Listener
    CompoundButton.OnCheckedChangeListener vibrateListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setSnooze(isChecked ? 1 : 0);
        }
    };
    // Set Screen Up Switch Event Listener
    CompoundButton.OnCheckedChangeListener lightListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            alarm.setSnooze_repeat(isChecked ? 1 : 0);
        }
    };
}
