package com.lanratra.ibraceletplus.aigoband.guide;

import android.content.Intent;
import android.os.Bundle;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.main.FragmentSetting;

/**
 * First-run guide, opened by DupMainActivity when no band is bound and nobody is logged in. It
 * hosts FragmentSetting to pick a band; FragmentSetting calls next() once one is chosen.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flGuide, new FragmentSetting()).commit();
        }
    }

    /**
     * Goes on to the main screen with the chosen band.
     */
    public void next() {
        startActivity(new Intent(this, DupMainActivity.class));
        finish();
    }
}
