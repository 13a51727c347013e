/*
 * Shows two short-video switches, restores them from the stored running data, and saves each
 * toggle back under its own key. Turning on the enable switch also rebuilds the device profile
 * from the stored type-0 alarm row, the stored call flag and the new switch state, then pushes it
 * to the band through DupMainActivity.mService. initData must run before initView, because
 * initView copies the loaded booleans into the switches. The receiver is registered in initData
 * and removed in onDestroy. When the set-alarm success broadcast arrives, it stops the sync spin
 * and closes the screen.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.meltelio.sdk.ble.keepfit.aidl.BleClientOption;
import com.meltelio.sdk.ble.keepfit.aidl.DeviceProfile;

import java.util.ArrayList;

public class ShortVideoActivity extends BaseActivity {
    @BindView(R.id.sbShortVideoEnable)
    Switch sbShortVideoEnable;
    @BindView(R.id.sbShortVideoAlways)
    Switch sbShortVideoAlways;
    @BindView(R.id.ivSync)
    ImageView ivSync;
    /**
     * Each bInit flag is true only while initView restores a stored true value, so the restore
     * does not show the tip dialog; every change handler then clears its flag.
     */
    private boolean bInitShortVideoEnableChanged = false;
    /**
     * Values read from running data in initData; a missing key parses as false.
     */
    private boolean bShortVideoEnable = false;
    private boolean bInitShortVideoAlwaysChanged = false;
    private boolean bShortVideoAlways = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortvideo);
        // Binding must happen before initView, which touches sbShortVideoEnable and
        // sbShortVideoAlways.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    /**
     * Listens only for the set-alarm success action; on it, stops the ivSync animation and ends
     * the activity.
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
        // Pairs with the registration in initData, so the receiver lives only as long as this
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initData() {
        // Values are stored as "true"/"false" strings, so Boolean.parseBoolean turns anything else
        // into false.
        bShortVideoEnable = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ENABLE", String.valueOf(false)));
        bShortVideoAlways = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_SHORTVIDEO_ALWAYS", String.valueOf(false)));
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_ALARM_SUCCESS");
        // On O and above, the overload that takes a not-exported flag is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @OnClick(R.id.ivSync)
    void OnClickivSync() {
        // Only starts the spin; nothing here stops it, so it runs until the success broadcast
        // arrives or the screen closes.
        ViewUtil.startRotate(ivSync);
    }

    @OnCheckedChanged(R.id.sbShortVideoEnable)
    void OnCheckedShortVideoEnable(CompoundButton v, boolean checked) {
        // The tip shows for a user turning the switch on, but not when initView restores a stored
        // true (flag set) or when the switch is turned off.
        if (checked && !bInitShortVideoEnableChanged) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.ShortVideo_Tip1))
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
        }
        iBraceletplusHelper.addRunningData("P_SHORTVIDEO_ENABLE", String.valueOf(checked));
        // Clearing the flag here means the first callback, whether from the restore or from the
        // user, consumes it.
        bInitShortVideoEnableChanged = false;
        String mid = getMacid();
        // Reads the type-0 alarm rows for this device; only the first row's quiet-period and
        // vibrate/light values feed the profile.
        ArrayList<AlarmInfoItem> list = iBraceletplusHelper.queryAlarmInfos(0, mid);
        AlarmInfoItem alarmItem = new AlarmInfoItem();
        if (list.size() > 0)
            alarmItem = list.get(0);
        else {
            // Defaults when no row exists: quiet period off from 22:00 to 08:00, with snooze and
            // snooze_repeat both 1, so vibrate and light map to true below.
            alarmItem.setEnable(0);
            alarmItem.setStarthour(22);
            alarmItem.setStartminute(0);
            alarmItem.setEndhour(8);
            alarmItem.setEndminute(0);
            alarmItem.setSnooze(1);
            alarmItem.setSnooze_repeat(1);
        }

        DeviceProfile mDeviceProfile = new DeviceProfile();
        // Integer flags map to booleans only on an exact 1; for example, snooze 2 gives vibrate
        // false.
        mDeviceProfile.setEnableQuite(alarmItem.getEnable() == 1 ? true: false);
        mDeviceProfile.setQuiteStartHour(alarmItem.getStarthour());
        mDeviceProfile.setQuiteStartMin(alarmItem.getStartminute());
        mDeviceProfile.setQuiteEndHour(alarmItem.getEndhour());
        mDeviceProfile.setQuiteEndMin(alarmItem.getEndminute());
        mDeviceProfile.setEnableVibrate(alarmItem.getSnooze() == 1 ? true : false);
        mDeviceProfile.setEnableLight(alarmItem.getSnooze_repeat() == 1 ? true : false);
        // The call setting comes from the separate "Enable_New_Call" key and defaults to false
        // when it is absent.
        mDeviceProfile.setEnableCalling(Boolean.parseBoolean(iBraceletplusHelper.getRunningData("Enable_New_Call", "false")));
        mDeviceProfile.setEnableShortVideo(checked);
        // Only the device-profile slot of the option is filled; the other two arguments are null.
        BleClientOption option = new BleClientOption(null, mDeviceProfile, null);
        try {
            // setOption comes first so that setDeviceInfo sends the profile just built.
            DupMainActivity.mService.setOption(option);
            DupMainActivity.mService.setDeviceInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @OnCheckedChanged(R.id.sbShortVideoAlways)
    void OnCheckedShortVideoAlways(CompoundButton v, boolean checked) {
        // Same tip rule as the enable switch, with its own flag, but this switch only updates
        // stored data and sends nothing to the device.
        if (checked && !bInitShortVideoAlwaysChanged) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.ShortVideo_Tip2))
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create().show();
        }
        iBraceletplusHelper.addRunningData("P_SHORTVIDEO_ALWAYS", String.valueOf(checked));
        bInitShortVideoAlwaysChanged = false;
    }

    private void initView() {
        // The flags take the stored values, so the setChecked calls below restore the switches
        // without a tip dialog.
        bInitShortVideoEnableChanged = bShortVideoEnable;
        bInitShortVideoAlwaysChanged = bShortVideoAlways;
        // setChecked fires the change handler only when the state actually changes. A stored true
        // therefore also rewrites the key and pushes the profile again.
        sbShortVideoEnable.setChecked(bInitShortVideoEnableChanged);
        sbShortVideoAlways.setChecked(bShortVideoAlways);
    }

}
