/*
 * Shows running totals per sport mode from the local database and launches either a new run or the
 * run history. onCreateView binds the views and loads the distance unit and member id. initView
 * then wires the mode tabs and calls initSport, which tallies record count and distance into
 * arrays indexed by record type. The selected mode picks which entries are shown. Switching tabs
 * only re-reads these arrays, while a RESULT_OK delivered to onActivityResult tallies them again.
 */
package com.lanratra.ibraceletplus.aigoband.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.RunRecordItem;
import com.lanratra.ibraceletplus.aigoband.sport.RunHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.sport.SportHintActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FragmentSport extends BaseFragment {
    private String TAG = "FragmentSport";
    private View view;
    private Unbinder unbinder;
    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    /**
     * Maps tab position to record type: tab i shows totals for type modes[i], so llMode must have
     * no more children than this array has entries.
     */
    private int[] modes = new int[]{1, 0, 2, 8, 9};
    private int mode = modes[0];
    /**
     * Length of the per-type arrays; every record type returned from the database must lie in
     * 0..10 to be counted.
     */
    private int lengthMode = 11;
    private String unit="";
    private String mid="";
    private float[] distance = new float[lengthMode];
    private int[] count = new int[lengthMode];
    @BindView(R.id.llArrow)
    LinearLayout llArrow;
    @BindView(R.id.llMode)
    LinearLayout llMode;
    @BindView(R.id.tvDistance)
    TextView tvDistance;
    @BindView(R.id.tvUnit)
    TextView tvUnit;
    @BindView(R.id.tvCount)
    TextView tvCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_tabhost_sport, null);
        // The view is kept across onDestroyView and reused, and a View can have only one parent,
        // so it is detached from any old container before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        unbinder = ButterKnife.bind(this, view);
        setStatusMain();
        // initData must run before initView, because initView calls initSport, which reads unit
        // and mid.
        initData();
        initView();
        return view;
    }

    private void initData() {
        unit=iBraceletplusHelper.getRunningData("DistanceUnit","0");
        mid=iBraceletplusHelper.getRunningData("memberid","");
    }

    public void initSport() {
        // An empty list leaves every total at zero.
        ArrayList<RunRecordItem> list = iBraceletplusHelper.queryRunRecord(mid,-1);
        // Fresh arrays on each call keep repeated refreshes from adding to earlier totals or
        // applying the mile conversion twice.
        distance = new float[lengthMode];
        count = new int[lengthMode];
        for (int i = 0; i < list.size(); i++) {
            int type = list.get(i).getType();
            count[type]++;
            distance[type] += list.get(i).getTotaldistance();
        }

        if (!unit.equals("0")) {
            tvUnit.setText(getString(R.string.unit_mile));
            for (int i = 0; i < distance.length; i++) {
                // Every entry is converted, not only the current mode, because tab switches later
                // read these arrays without converting.
                distance[i] *= CommonAttributes.KM2MILE;
            }
        } else {
            tvUnit.setText(getString(R.string.unit_km));
        }
        // The total is divided by 1000 and shown with two decimals, e.g. 2500 becomes "2.50".
        tvDistance.setText(new DecimalFormat("0.00").format(distance[mode]/1000f));
        tvCount.setText(String.valueOf(count[mode]));
    }

    @OnClick(R.id.bStart)
    void OnClickbStart(View v) {
        // Coarse location is checked first, then background location on Android 10 and later; each
        // failing check shows a dialog that requests the permission and returns, so Start must be
        // tapped again after granting.
        if (!CheckUtil.hasPermission(getActivity(),
                getString(R.string.permission_location),
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                0)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_location)
                    .setNegativeButton(R.string.action_decline, null)
                    .setPositiveButton(R.string.action_accept,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        CheckUtil.checkPermission(getActivity(),
                                                getString(R.string.permission_location),
                                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                0);
                                    } catch (Exception e) {
                                    }
                                }
                            }).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !CheckUtil.hasPermission(getActivity(),
                        getString(R.string.permission_location),
                        android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        0)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_location)
                    .setNegativeButton(R.string.action_cancel, null)
                    .setPositiveButton(R.string.action_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        CheckUtil.checkPermission(getActivity(),
                                                getString(R.string.permission_location),
                                                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                                0);
                                    } catch (Exception e) {
                                    }
                                }
                            }).show();
            return;
        }
        // The hint screen receives the current mode and is started from the hosting activity with
        // request code 2, so its result goes to that activity's onActivityResult.
        Intent intent = new Intent(getActivity(), SportHintActivity.class);
        intent.putExtra("mode", mode);
        getActivity().startActivityForResult(intent, 2);
    }

    @OnClick(R.id.ivHistory)
    void OnClickivHistory() {
        Intent intent = new Intent(getActivity(), RunHistoryActivity.class);
        startActivity(intent);
    }

    private void initView() {
        for (int i = 0; i < llMode.getChildCount(); i++) {
            TextView tv = (TextView) llMode.getChildAt(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tab is found by comparing labels, so if two tabs share a label
                    // the last match wins.
                    TextView textView = (TextView) v;
                    int pos = 0;
                    // Every arrow is reset during the search, then only the chosen position gets
                    // the transparent arrow; llArrow needs at least as many children as llMode.
                    for (int j = 0; j < llMode.getChildCount(); j++) {
                        TextView tvMid = (TextView) llMode.getChildAt(j);
                        if (tvMid.getText().equals(textView.getText()))
                            pos = j;
                        ((ImageView) llArrow.getChildAt(j)).setImageResource(R.color.white);
                    }
                    ((ImageView) llArrow.getChildAt(pos)).setImageResource(R.mipmap.arrow_transparent);
                    // Example: tapping the third tab gives pos 2 and mode modes[2], which is 2,
                    // and that type's already converted totals are shown without a new query.
                    mode=modes[pos];
                    tvDistance.setText(new DecimalFormat("0.00").format(distance[mode] / 1000f));
                    tvCount.setText(String.valueOf(count[mode]));
                }
            });
        }
        initSport();
        tvDistance.setTypeface(ViewUtil.getTypeface(getActivity()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any successful result refreshes the totals whichever
        // request produced it.
        switch (resultCode) {
            case Activity.RESULT_OK:
                initSport();
                break;
        }
    }
}
