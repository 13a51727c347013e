/*
 * Lets the user set systolic and diastolic calibration values and send them to the band. Each
 * picker checks the new value against the other stored value; if it passes, the value is stored at
 * once through `addRunningData` under "120" or "80" and shown. Sync reads both back and passes
 * them to `setBPAdjust`. A receiver closes the screen on the success broadcast. Every read goes
 * through `Integer.parseInt`, so the stored text must be an integer.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;

public class BpAdjustActivity extends BaseActivity {

    @BindView(R.id.ivSync)
    ImageView ivSync;
    @BindView(R.id.tvBpAdjustSbp)
    TextView tvBpAdjustSbp;
    @BindView(R.id.tvBpAdjustDbp)
    TextView tvBpAdjustDbp;

    /**
     * Set true whenever a picked value passes its check and is stored.
     */
    protected boolean bChange = false;

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("keepfitACTION_NOTIFY_BLE_SET_BPADJUST_SUCCESS")) {
                ViewUtil.stopAnim(ivSync);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_adjust);
        // Binds the annotated views before `initView` writes into them.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in `initData` during `onCreate`.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitACTION_NOTIFY_BLE_SET_BPADJUST_SUCCESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @OnClick(R.id.ivSync)
    void OnClickivSync() {
        ViewUtil.startRotate(ivSync);
        // Values are read from storage, not from the labels, so sync sends what the pickers last
        // stored.
        int sbp = Integer.parseInt(iBraceletplusHelper.getRunningData("120", "120"));
        int dbp = Integer.parseInt(iBraceletplusHelper.getRunningData("80", "80"));
        try {
            DupMainActivity.mService.setBPAdjust(sbp, dbp);
        } catch (RemoteException e1) {
            // Stops the rotation on failure, since no success broadcast will come; the screen
            // stays open.
            ViewUtil.stopAnim(ivSync);
            e1.printStackTrace();
        }
    }

    @OnClick(R.id.tvBpAdjustSbp)
    void OnClicktvBpAdjustSbp() {
        // Preselects the picker with the currently stored systolic value.
        int sbp = Integer.parseInt(iBraceletplusHelper.getRunningData("120", "120"));
        DialogPicker picker = new DialogPicker(BpAdjustActivity.this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {

            @Override
            public void getPicker(int value1, int value2, int value3) {
                // The diastolic value is read at confirm time, so it reflects any change made
                // since the dialog opened.
                String strdbp = iBraceletplusHelper.getRunningData("80", "80");
                int dbp = Integer.parseInt(strdbp);
                // systolic value must not be below the stored diastolic value
                if (value1 < dbp) {
                    // For example, picking 75 while 80 is stored shows `BloodAdjust_error1` and
                    // keeps the old systolic value; equal values pass.
                    DialogPicker picker = new DialogPicker(BpAdjustActivity.this);

                    picker.showDialog(getString(R.string.BloodAdjust_error1), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, true);
                    // Returning here leaves both the label and the stored value unchanged.
                    return;
                }
                // `%1$s` with an int prints it plainly, so 130 shows as "130 mmhg".
                tvBpAdjustSbp.setText(String.format("%1$s mmhg", value1));


                // Stored immediately; sync later sends whatever is stored.
                iBraceletplusHelper.addRunningData("120", String.valueOf(value1));
                bChange = true;
            }
        });
        // Systolic choices run from 60 to 249.
        picker.showNumber(60, 249, sbp, "mmhg");
    }

    @OnClick(R.id.tvBpAdjustDbp)
    void OnClicktvBpAdjustDbp() {
        int dbp = Integer.parseInt(iBraceletplusHelper.getRunningData("80", "80"));
        DialogPicker picker = new DialogPicker(BpAdjustActivity.this);
        picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {

            @Override
            public void getPicker(int value1, int value2, int value3) {
                String strsbp = iBraceletplusHelper.getRunningData("120", "120");
                int sbp = Integer.parseInt(strsbp);
                // diastolic value must not exceed the stored systolic value
                if (value1 > sbp) {
                    // For example, picking 130 while 120 is stored shows `BloodAdjust_error2`; a
                    // value equal to the systolic one is accepted.
                    DialogPicker picker = new DialogPicker(BpAdjustActivity.this);

                    picker.showDialog(getString(R.string.BloodAdjust_error2), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, true);
                    return;
                }
                tvBpAdjustDbp.setText(String.format("%1$s mmhg", value1));

                // Stored immediately under "80", where sync and the systolic check read it back.
                iBraceletplusHelper.addRunningData("80", String.valueOf(value1));
                bChange = true;
            }
        });
        // Diastolic choices run from 30 to 199.
        picker.showNumber(30, 199, dbp, "mmhg");
    }

    private void initView() {
        // Labels start from the stored values, so earlier changes show when the screen reopens.
        int sbp = Integer.parseInt(iBraceletplusHelper.getRunningData("120", "120"));
        int dbp = Integer.parseInt(iBraceletplusHelper.getRunningData("80", "80"));
        tvBpAdjustSbp.setText(String.format("%1$s mmhg", sbp));
        tvBpAdjustDbp.setText(String.format("%1$s mmhg", dbp));
    }
}
