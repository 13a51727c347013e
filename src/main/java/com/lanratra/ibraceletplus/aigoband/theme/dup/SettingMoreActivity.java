/*
 * Settings screen for the connected band. On creation it inflates the layout, binds the views,
 * then shows or hides rows from stored feature flags and shows the saved time format and anti-lost
 * state. Clicks either open other screens or send commands through the static
 * DupMainActivity.mService; a command is skipped when that service is null, and a RemoteException
 * is only printed. The time format and anti-lost choices are written with
 * iBraceletplusHelper.addRunningData under the same keys initView reads, so the next visit shows
 * the last choice. saTime is filled by initView, and the time picker uses it both to show labels
 * and to map a pick back to an index.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaActivity;
import com.lanratra.ibraceletplus.aigoband.sport.WechatSportActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.meltelio.sdk.ble.keepfit.aidl.DeviceProfile;

public class SettingMoreActivity extends BaseActivity {
    /**
     * Injected by ButterKnife.bind in onCreate; these fields are null until that call.
     */
    @BindView(R.id.mrlTime)
    RelativeLayout mrlTime;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.mrlLost)
    MaterialRippleLayout mrlLost;
    @BindView(R.id.sLost)
    Switch sLost;
    @BindView(R.id.rlWechat)
    RelativeLayout rlWechat;
    @BindView(R.id.tvOtaTitle)
    TextView tvOtaTitle;
    @BindView(R.id.ivOtaRedPoint)
    ImageView ivOtaRedPoint;
    @BindView(R.id.sbHand)
    Switch sbHand;
    @BindView(R.id.llFindDevice)
    LinearLayout llFindDevice;
    @BindView(R.id.llSavingPower)
    LinearLayout llSavingPower;

    private DeviceProfile dp = new DeviceProfile();
    /**
     * Starts empty, so a loop over it before initView runs zero times. initView replaces it with
     * three labels whose positions match the stored P_ENABLE_TIME_24 index.
     */
    String[] saTime = new String[0];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_more);
        // Binding must follow setContentView because views are looked up in the inflated layout,
        // and initView must follow binding because it writes to the bound fields.
        ButterKnife.bind(this);
        initData();
        initView();
    }
    @OnClick(R.id.tvQuite)
    void OnClicktvQuite() {
        Intent i = new Intent(this, QuiteModeActivity.class);
        startActivity(i);
    }
    @OnClick(R.id.tvOta)
    void OnClicktvOta() {
        Intent i = new Intent(this, OtaActivity.class);
        startActivity(i);
    }

    private void initView() {
        // Position 0 is the default label, 1 the 12-hour label and 2 the 24-hour label;
        // onTvTimeClicked stores the picked position under P_ENABLE_TIME_24.
        saTime = new String[]{getString(R.string.setting_time_default), getString(R.string.setting_time_12), getString(R.string.setting_time_24)};

        // The stored value is the index as text. With nothing stored, the default "0" selects
        // saTime[0]; a stored "2" shows the 24-hour label.
        int nTime = Integer.parseInt(iBraceletplusHelper.getRunningData("P_ENABLE_TIME_24", "0"));
        tvTime.setText(saTime[nTime]);

        boolean bTime = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TIME", "false"));
        // The row is hidden unless FUNCTION_TIME reads "true", ignoring case, as
        // Boolean.parseBoolean treats any other text as false.
        if (!bTime)
            mrlTime.setVisibility(View.GONE);


        // The anti-lost state is stored per device by appending macid to the key, the same key
        // onSLostCheckedChanged writes.
        boolean bIsEnable = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_LOST" + macid, "false"));
        sLost.setChecked(bIsEnable);

        boolean bLost = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_LOST", "false"));
        if (!bLost)
            mrlLost.setVisibility(View.GONE);


        boolean bWechat = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_WECHAT", String.valueOf(false)));
        // Both branches set visibility explicitly, so the row's visibility in the layout file has
        // no effect.
        if (bWechat)
            rlWechat.setVisibility(View.VISIBLE);
        else
            rlWechat.setVisibility(View.GONE);


        //hide find device title if optional is setting value to true
        boolean iHideFindDevice = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_FINDDEVICE", "false"));
        // These two flags are read from sharedPreferences and not from iBraceletplusHelper, and
        // they default to showing the section.
        llFindDevice.setVisibility(iHideFindDevice ? View.GONE : View.VISIBLE);

        //hide quite mode title if optional is setting value to true
        boolean iHideQuitetMode = Boolean.parseBoolean(sharedPreferences.getString("FUNCTION_HIDE_QUIETMODE", "false"));
        llSavingPower.setVisibility(iHideQuitetMode ? View.GONE : View.VISIBLE);

        String isEnableOta = iBraceletplusHelper.getRunningData("P_OTA_INDICATOR", "P_OTA_INDICATOR_DISABLE");
        // Only P_OTA_INDICATOR_ENABLE, in any letter case, shows the dot. INVISIBLE keeps its
        // space, so the OTA row does not shift when the dot is hidden.
        if (isEnableOta.equalsIgnoreCase("P_OTA_INDICATOR_ENABLE"))
            ivOtaRedPoint.setVisibility(View.VISIBLE);
        else
            ivOtaRedPoint.setVisibility(View.INVISIBLE);
    }


    private void initData() {

    }

    @OnClick(R.id.tvFind)
    void OnClicktvFind() {
        try {
            // The command is sent only while DupMainActivity.mService is non-null; otherwise the
            // tap does nothing.
            if (DupMainActivity.mService != null) {
                DupMainActivity.mService.sendVibrationSignal(5);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tvLow)
    void OnClicktvLow() {
        DialogPicker mDialogPicker = new DialogPicker(SettingMoreActivity.this);
        // The mode change runs only from the dialog's click callback. The value 2 here, 3 for
        // restart and 4 for reset is the only difference between these three handlers.
        mDialogPicker.showDialog(getString(R.string.action_low), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if (DupMainActivity.mService != null) {
                        DupMainActivity.mService.setDeviceMode(2);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @OnClick(R.id.tvRestart)
    void OnClicktvRestart() {
        DialogPicker mDialogPicker = new DialogPicker(SettingMoreActivity.this);
        mDialogPicker.showDialog(getString(R.string.action_restart), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if (DupMainActivity.mService != null) {
                        DupMainActivity.mService.setDeviceMode(3);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @OnClick(R.id.tvReset)
    void OnClicktvReset() {
        DialogPicker mDialogPicker = new DialogPicker(SettingMoreActivity.this);
        mDialogPicker.showDialog(getString(R.string.action_reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    if (DupMainActivity.mService != null) {
                        DupMainActivity.mService.setDeviceMode(4);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @OnClick(R.id.tvSleep)
    void OnClicktvSleep() {
        Intent i = new Intent(this, SleepActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.tvTest)
    void OnClicktvTest() {
        Intent i = new Intent(this, HeartrateTestActivity.class);
        startActivity(i);
    }

    private long timeLast = 0;

    @OnClick(R.id.tvTime)
    public void onTvTimeClicked() {
        // A tap within 1000 ms of the last accepted tap is ignored, so one quick double press
        // cannot open two pickers.
        if (System.currentTimeMillis() - timeLast < 1000) return;
        timeLast = System.currentTimeMillis();
        int chose = 0;
        for (int i = 0; i < saTime.length; i++)
            if (tvTime.getText().toString().equals(saTime[i]))
                chose = i;

        DialogPicker mDialogPicker = new DialogPicker(this);
        mDialogPicker.showList(saTime);

        mDialogPicker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
            @Override
            public void getPicker(int index0, int key, int index1) {
                // index0 is the picked position in saTime. It is shown, then saved as text so
                // initView restores it, then turned into a device hour format by
                // DateUtil.getHourFormat.
                tvTime.setText(saTime[index0]);
                iBraceletplusHelper.addRunningData("P_ENABLE_TIME_24", String.valueOf(index0));
                int nHourFormat = DateUtil.getHourFormat(SettingMoreActivity.this, index0);
                try {
                    if (DupMainActivity.mService != null) {
                        // FUNCTION_TIME is read again at confirm time; when it is not "true" the
                        // device is sent 0 instead of the derived format. The local choice is
                        // saved even when the service is null.
                        boolean bTime = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("FUNCTION_TIME", "false"));
                        if (bTime)
                            DupMainActivity.mService.setHourFormat(nHourFormat);
                        else
                            DupMainActivity.mService.setHourFormat(0);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick(R.id.sLost)
    public void onSLostCheckedChanged() {
        // This is bound as a click handler. A Switch toggles itself before its click listener
        // runs, so isChecked already holds the new state.
        boolean isAntiLost = sLost.isChecked();
        try {
            // The state is saved before the device call, so the stored value follows the switch
            // even when the service is null or the remote call throws.
            iBraceletplusHelper.addRunningData("P_ENABLE_LOST" + macid, String.valueOf(isAntiLost));
            if (DupMainActivity.mService != null) {
                DupMainActivity.mService.setAntiLost(isAntiLost);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.tvWechat)
    void OnClicktvWechat() {
        // When CheckUtil.checkPermission returns false the screen is not opened, and the user has
        // to tap again to reach it.
        if (!CheckUtil.checkPermission(getActivity(), "", Manifest.permission.WRITE_EXTERNAL_STORAGE, 0))
            return;
        Intent i = new Intent(SettingMoreActivity.this, WechatSportActivity.class);
        startActivity(i);
    }
}
