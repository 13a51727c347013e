/*
 * Runs one timed test on the main thread. startTest switches the band into ECG mode, resets the
 * DSP and buffers and starts the one-second tick. While isTest is set, each data broadcast feeds
 * its samples through addSample, which keeps the DSP result and a sample row side by side.
 * stopTest is reached from the tick at TEST_SECONDS with saving, or from the button, a
 * disconnection or onDestroy without it. Saving builds the record from the kept DSP results,
 * writes the session, record and samples, and shows the same report the history screen uses.
 */
package com.lanratra.ibraceletplus.aigoband.ecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gaoxin.ndk.EcgInfo;
import com.gaoxin.proxy.controller.EcgDspProxy;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.EcgHistory2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgSession2;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.ApiCompat;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.EcgUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.lanratra.ibraceletplus.aigoband.widget.MyEcgSurfaceView;

import java.util.ArrayList;

/**
 * The classic ECG test: for TEST_SECONDS the band's samples ("keepfitECG_DATA_BROADCAST") pass
 * the DSP (EcgUtil.getDsp), are drawn and kept; a full test is stored as one session with one
 * record (ecg_session2, ecg_record2, type ECG_TYPE_NORMAL; times in seconds) and its samples
 * (ecg_history2), announced with "keepfitACTION_ECG_NEW_RECORD_SAVE" and summed up on screen.
 * A test stopped early or cut by a disconnection is not kept.
 */
public class EcgTestActivity extends BaseActivity {
    /**
     * Used as the progress maximum, the tick count that ends the test and the duration given to
     * EcgUtil.getRecord.
     */
    private static final int TEST_SECONDS = 30;

    private MyEcgSurfaceView svEcg;
    private TextView tvHint, tvHeart, tvRecordTime, tvResult;
    private ProgressBar pbTime;
    private Button bTest;

    /**
     * Created on the main thread, so tick runs there alongside the receiver and the click handler.
     */
    private final Handler handler = new Handler();
    /**
     * Gates sample intake: data broadcasts are dropped while this is false.
     */
    private boolean isTest = false;
    /**
     * Ticks counted since the start; reaching TEST_SECONDS ends the test.
     */
    private int seconds;
    private long startTime;
    /**
     * The start second as text; used as both ecgid and sessionid for the session, the record and
     * every sample of one test.
     */
    private String ecgid = "";
    private EcgDspProxy dsp;
    /**
     * Latest DSP result; null until the first sample of a test arrives, and a test with no samples
     * is not saved.
     */
    private EcgInfo lastInfo;
    /**
     * This list and infos grow together, one entry per sample: infos feeds the record and samples
     * become ecg_history2 rows.
     */
    private final ArrayList<EcgHistory2> samples = new ArrayList<>();
    private final ArrayList<EcgInfo> infos = new ArrayList<>();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every second until the count reaches TEST_SECONDS; with 30, the 30th
            // tick saves and stops.
            seconds++;
            pbTime.setProgress(seconds);
            tvRecordTime.setText(DateUtil.secToTime(seconds));
            if (seconds >= TEST_SECONDS) {
                stopTest(true);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connection-state broadcast is handled here and never treated as data; state 0
            // during a test ends it without saving.
            if ("keepfitBLESTATECHANGED_BROADCAST".equals(intent.getAction())) {
                if (intent.getIntExtra("state", 0) == 0 && isTest) {
                    stopTest(false);
                    new DialogPicker(EcgTestActivity.this).showDialog(getString(R.string.state_disconnected), null, false);
                }
                return;
            }
            if (!isTest) {
                return;
            }
            // The data broadcast's own state extra: 1 shows the hint and any other value hides it.
            tvHint.setVisibility(intent.getIntExtra("state", 0) == 1 ? View.VISIBLE : View.GONE);
            int[] values = intent.getIntArrayExtra("values");
            if (values == null) {
                return;
            }
            for (int value : values) {
                addSample(value);
            }
            // Shows "--" until the DSP reports a heart rate above zero.
            tvHeart.setText(lastInfo != null && lastInfo.heartRate > 0 ? String.valueOf(lastInfo.heartRate) : "--");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_test);
        setStatusEcg();
        svEcg = findViewById(R.id.svEcg);
        tvHint = findViewById(R.id.tvHint);
        tvHeart = findViewById(R.id.tvHeart);
        tvRecordTime = findViewById(R.id.tvRecordTime);
        tvResult = findViewById(R.id.tvResult);
        pbTime = findViewById(R.id.pbTime);
        pbTime.setMax(TEST_SECONDS);
        bTest = findViewById(R.id.bTest);
        bTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTest) {
                    stopTest(false);
                } else {
                    startTest();
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitECG_DATA_BROADCAST");
        filter.addAction("keepfitBLESTATECHANGED_BROADCAST");
        ApiCompat.registerReceiver(this, receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Stops first so the tick is removed and the band leaves ECG mode before the receiver is
        // unregistered.
        if (isTest) {
            stopTest(false);
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void startTest() {
        try {
            // No test starts without a connected service; a RemoteException also leaves the test
            // unstarted.
            if (DupMainActivity.mService == null || !DupMainActivity.mService.isConnectBt()) {
                new DialogPicker(this).showDialog(getString(R.string.state_disconnected_tips), null, false);
                return;
            }
            DupMainActivity.mService.setEcgMode(true, 1);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        dsp = EcgUtil.getDsp();
        dsp.dspInit(1);
        // Buffers and lastInfo are cleared so a saved test holds only its own samples.
        samples.clear();
        infos.clear();
        lastInfo = null;
        seconds = 0;
        // Whole seconds since the epoch; the same value becomes ecgid and the record's timestamp.
        startTime = System.currentTimeMillis() / 1000;
        ecgid = String.valueOf(startTime);
        isTest = true;
        bTest.setText(R.string.Chest_Main_Stop);
        tvResult.setText("");
        tvHeart.setText("--");
        pbTime.setProgress(0);
        tvRecordTime.setText(DateUtil.secToTime(0));
        svEcg.startThread();
        // The first tick comes one second after the start.
        handler.postDelayed(tick, 1000);
    }

    /** Ends the test; a complete one (save) is stored and shown. */
    private void stopTest(boolean save) {
        // Removed first so a pending tick cannot fire and call stopTest again.
        handler.removeCallbacks(tick);
        // From here on, data broadcasts are ignored.
        isTest = false;
        svEcg.stopThread();
        tvHint.setVisibility(View.GONE);
        bTest.setText(R.string.Chest_Main_Start);
        try {
            // ECG mode is turned off even when stopping without saving; a missing service is
            // skipped.
            if (DupMainActivity.mService != null) {
                DupMainActivity.mService.setEcgMode(false, 1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Only the tick passes save as true, and the test is stored only when at least one sample
        // arrived.
        if (save && lastInfo != null) {
            saveRecord();
        }
    }

    private void addSample(int value) {
        // getBaseFilterData is read right after process, for the sample just processed.
        lastInfo = dsp.process(value);
        double filtered = dsp.getBaseFilterData();
        svEcg.setData(filtered);
        infos.add(lastInfo);
        EcgHistory2 sample = new EcgHistory2();
        // The list size before adding, so samples are numbered 0, 1, 2 and so on in arrival order.
        sample.dataind = samples.size();
        sample.ecgid = ecgid;
        sample.sessionid = ecgid;
        sample.heart = lastInfo.heartRate;
        sample.originSample = value;
        // Math.round rounds halves up: 12.5 gives 13 and -12.5 gives -12.
        sample.procSample = (int) Math.round(filtered);
        sample.baseFilterData = filtered;
        samples.add(sample);
    }

    private void saveRecord() {
        // Built from every DSP result of the test with the fixed duration, then given the test's
        // start time and id.
        EcgRecord2 record = EcgUtil.getRecord(infos, TEST_SECONDS);
        record.timestamp = startTime;
        record.ecgid = ecgid;
        EcgSession2 session = new EcgSession2();
        session.memberid = mid;
        session.macid = macid;
        session.sessionid = ecgid;
        session.starttime = startTime;
        session.type = CommonAttributes.ECG_TYPE_NORMAL;
        EcgUtil.addRecord(session, record);
        // Each sample is inserted as its own row.
        for (EcgHistory2 sample : samples) {
            iBraceletplusHelper.insertEcgHistory2(sample);
        }

        // EcgSessionHistoryActivity reloads its list on this action.
        Intent intent = new Intent("keepfitACTION_ECG_NEW_RECORD_SAVE");
        intent.putExtra("timestamp", startTime);
        intent.putExtra("sessionid", ecgid);
        sendBroadcastWithPackage(intent);

        tvResult.setText(EcgSessionHistoryActivity.report(this, record));
    }
}
