package com.lanratra.ibraceletplus.aigoband.ecg;

import android.os.Bundle;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;

/**
 * How to take an ECG measurement with the band (opened from the ECG test's help button).
 */
public class EcgGuideActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_guide);
        setStatusEcg();
    }
}
