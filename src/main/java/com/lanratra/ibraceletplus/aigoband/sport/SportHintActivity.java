/*
 * Shows a prompt before a run. Resume checks that location is enabled and the fine-location
 * permission is granted, then opens RunRecordActivity with the mode it was given; cancel closes
 * the screen. Whatever the run screen returns, this screen finishes, and it passes RESULT_OK
 * upward only when the run screen reported success.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;

public class SportHintActivity extends BaseActivity {

    @BindView(R.id.tvResume)
    TextView tvResume;
    @BindView(R.id.tvCancel)
    TextView tvCancel;

    /**
     * Defaults to 1 when the launching intent carries no "mode" extra. The value is forwarded
     * unchanged to RunRecordActivity.
     */
    private int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_hint);
        ButterKnife.bind(this);

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);
    }

    @OnClick(R.id.tvResume)
    public void onTvResumeClicked() {
        // Because && short-circuits, the permission check runs only when the GPS check passes.
        if (CheckUtil.checkGps(getActivity(), getString(R.string.permission_location)) &&
                CheckUtil.checkPermission(getActivity(), getString(R.string.permission_location),
                        Manifest.permission.ACCESS_FINE_LOCATION, 0)) {
            Intent intent = new Intent(getActivity(), RunRecordActivity.class);
            intent.putExtra("mode", mode);
            startActivityForResult(intent, 2);
        }
    }

    @OnClick(R.id.tvCancel)
    public void onTvCancelClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        // Finishes for any request code or result, so returning from the run screen also closes
        // this prompt.
        finish();
    }
}
