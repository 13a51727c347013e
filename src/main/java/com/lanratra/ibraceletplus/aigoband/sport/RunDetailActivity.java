/*
 * Shows one finished workout. The summary texts come ready-formatted from the launching intent,
 * while the route is loaded from the database by the "runid" extra and drawn on a Google map.
 * onCreate must load the route before initGoogleMap, since the map callback reads alRhi when the
 * map becomes ready. Heart-rate, calorie and step rows are switched on or off by intent flags, and
 * onDestroy clears anything drawn on the map.
 */
package com.lanratra.ibraceletplus.aigoband.sport;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.RunHistoryItem;

import java.util.ArrayList;

public class RunDetailActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    @BindView(R.id.tvCalor)          TextView tvCalor;
    @BindView(R.id.tvDistance)       TextView tvDistance;
    @BindView(R.id.tvTime)           TextView tvTime;
    @BindView(R.id.tvPace)           TextView tvPace;
    @BindView(R.id.tvUnit)           TextView tvUnit;
    @BindView(R.id.llCalorie)        LinearLayout llCalorie;
    @BindView(R.id.llHeartrate)      LinearLayout llHeartrate;
    @BindView(R.id.tvHeartrate)      TextView tvHeartrate;
    @BindView(R.id.tvHeartrateDesc)  TextView tvHeartrateDesc;
    @BindView(R.id.llStep)           LinearLayout llStep;
    @BindView(R.id.tvStep)           TextView tvStep;
    @BindView(R.id.tvSportName)      TextView tvSportName;

    /**
     * Route points in the order returned by the query; the first is treated as the start and the
     * last as the end.
     */
    private ArrayList<RunHistoryItem> alRhi = new ArrayList<>();

    private GoogleMap googleMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_detail);
        ButterKnife.bind(this);

        initData();
        initView();
        initGoogleMap();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // googleMap is set only once the map callback has run, so it can still be null here.
        if(googleMap != null){
            googleMap.clear();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    private void initData(){
        String runid = getIntent().getStringExtra("runid");
        // Replaces the empty list set at construction with the stored points for this run.
        alRhi = iBraceletplusHelper.queryRunHistory(runid);
    }

    @OnClick(R.id.ivBack)
    void OnClickivBack(){
        finish();
    }

    @OnClick(R.id.ivShare)
    void OnClickivShare(){
    }

    private void initView(){
        tvDistance.setText(getIntent().getStringExtra("tvDistance"));
        tvCalor.setText(getIntent().getStringExtra("tvCalor"));
        tvTime.setText(getIntent().getStringExtra("tvTime"));
        tvPace.setText(getIntent().getStringExtra("tvPace"));
        tvUnit.setText(getIntent().getStringExtra("tvUnit"));
        tvSportName.setText(getIntent().getStringExtra("tvSportType"));
        // hasheart is treated as a flag where only 1 counts; any other value, including a missing
        // extra, takes the calorie layout.
        int hasHeart = getIntent().getIntExtra("hasheart", 0);
        boolean bShowStep = getIntent().getBooleanExtra("bShowStep", false);
        if(hasHeart == 1) {
            int nAvg = getIntent().getIntExtra("heartrateavg", 0);
            int nMax = getIntent().getIntExtra("heartratemax", 0);
            // Shown as average then maximum; for example 120 and 165 give "120/165", matching the
            // label built on the next line.
            tvHeartrate.setText(nAvg + "/" + nMax);
            tvHeartrateDesc.setText(getResources().getString(R.string.heartrate_avg) + "/" + getResources().getString(R.string.heartrate_max));
            llCalorie.setVisibility(View.GONE);
            llHeartrate.setVisibility(View.VISIBLE);

            int type = getIntent().getIntExtra("ivType", 0);
            // Steps appear only when the caller allows them and the type is 0, 1 or 8; otherwise
            // llStep keeps whatever visibility the layout gives it.
            if(bShowStep && (type == 1 || type == 0 || type == 8) ) {
                tvStep.setText(getIntent().getStringExtra("tvStep"));
                llStep.setVisibility(View.VISIBLE);
            }
        } else {
            tvCalor.setText(getIntent().getStringExtra("tvCalor"));
            llCalorie.setVisibility(View.VISIBLE);
            llHeartrate.setVisibility(View.GONE);
            // Without heart data the step row is always hidden, even when bShowStep is true.
            llStep.setVisibility(View.GONE);
        }
    }

    private void initGoogleMap() {
        if (this.alRhi.size() > 0) {
            double latitude = this.alRhi.get(0).getLatitude();
            double longitude = this.alRhi.get(0).getLongitude();
        }
        int isAvailableCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        SupportMapFragment fRunStatic = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fGoogle);
        // The map is requested only when Play Services reports SUCCESS and no map is held yet;
        // otherwise nothing is drawn.
        if(isAvailableCode == ConnectionResult.SUCCESS && googleMap == null){
            fRunStatic.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap gmap) {
                    googleMap = gmap;
                    BitmapDescriptor startBD = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.map_marker_start));

                    BitmapDescriptor endBD = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.map_marker_end));

                    ArrayList<com.google.android.gms.maps.model.LatLng> points = new ArrayList<>();
                    // Walks the points once, adding each to the polyline list, marking the first
                    // with the start icon and the last with the end icon. With a single point only
                    // the start marker is placed, since the end branch is an else-if. With no
                    // points, no marker is placed and the camera is not moved.
                    for (int i = 0; i < alRhi.size(); i++) {
                        com.google.android.gms.maps.model.LatLng loca = new com.google.android.gms.maps.model.LatLng(alRhi.get(i).getLatitude(), alRhi.get(i).getLongitude());
                        points.add(loca);
                        if (i == 0) {
                            googleMap.addMarker(new MarkerOptions()
                                    .position(new com.google.android.gms.maps.model.LatLng(alRhi.get(i).getLatitude(), alRhi.get(i).getLongitude())).icon(startBD));
                            // Centres the camera straight down and north-up on the start point at
                            // zoom 18.
                            CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(loca).zoom(18).tilt(0).bearing(0).build());
                            googleMap.moveCamera(center);
                        } else if (i == (alRhi.size() - 1)) {
                            googleMap.addMarker(new MarkerOptions()
                                    .position(new com.google.android.gms.maps.model.LatLng(alRhi.get(i).getLatitude(), alRhi.get(i).getLongitude())).icon(endBD));
                        }
                    }
                    // Drawn after the loop, so one 8-pixel blue line runs through every point in
                    // order.
                    googleMap.addPolyline((new PolylineOptions())
                            .addAll(points)
                            .width(8)
                            .color(getResources().getColor(R.color.blue)));
                }
            });
        }
    }
}
