package com.lanratra.ibraceletplus.aigoband.guide;

import android.content.Intent;
import android.os.Bundle;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.main.FragmentSetting;
import com.lanratra.ibraceletplus.aigoband.util.HttpUtil;

import java.util.Map;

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
     * FragmentSetting starts its QR scan from the host activity (request 1025); as in
     * DupMainActivity, the scanned jyname and mac start the search.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025 && resultCode == RESULT_OK) {
            String jyname = "";
            String mac = "";
            Map<String, ?> parameter = HttpUtil.getParameter(data.getStringExtra("url"));
            for (String key : parameter.keySet()) {
                if (key.equalsIgnoreCase("jyname")) {
                    jyname = String.valueOf(parameter.get(key));
                } else if (key.equalsIgnoreCase("mac")) {
                    mac = String.valueOf(parameter.get(key));
                }
            }
            ((FragmentSetting) getSupportFragmentManager().findFragmentById(R.id.flGuide)).startSearch(jyname, mac);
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
