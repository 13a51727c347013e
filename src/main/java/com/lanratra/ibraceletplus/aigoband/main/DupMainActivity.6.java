package com.lanratra.ibraceletplus.aigoband.main;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.HttpUtil;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {

    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    public static boolean mResolvingError = false;

    private FitnessOptions fitnessOptions;

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private SettingsClient mSettingsClient;

    private Location mCurrentLocation;

    private Boolean mRequestingLocationUpdates = false;
    private long mLastUpdateTime = 0;

    public void insertGoogleFit(boolean bGoogleApi) {

        Log.i("DupMainActivity", "bGoogleApi "+bGoogleApi);
        if (!bGoogleApi)
            return;

        DataSource dataSourceSteps = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA).setStreamName("P_TEMP_STEP")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetSteps = DataSet.create(dataSourceSteps);

        DataSource dataSourceHeartRate = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_HEART_RATE_BPM).setStreamName("P_TEMP_HEARTRATE")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetHeartRate = DataSet.create(dataSourceHeartRate);

        DataSource dataSourceDistance = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_DISTANCE_DELTA).setStreamName("P_TEMP_DISTANCE")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetDistance= DataSet.create(dataSourceDistance);


        DataSource dataSourceCalorie = new DataSource.Builder().setAppPackageName(getActivity())
                .setDataType(DataType.TYPE_CALORIES_EXPENDED).setStreamName("P_TEMP_CALORIE")
                .setType(DataSource.TYPE_RAW).build();

        final DataSet dataSetCalorie = DataSet.create(dataSourceCalorie);


        // 查询未同步到Google Fit的运动数据
        final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // <时间，更新数据>
        Map<Long,DataSet> stepsMap = new HashMap<>();
        Map<Long,DataSet> distancesMap = new HashMap<>();
        Map<Long,DataSet> calorieMap = new HashMap<>();

        if(iBraceletplusHelper.getSportHistoryNeedSyncGoogleFitCnt(mid, "sport_history",0) > 0 ){
            DataPoint dataPoint = null;
            DataPoint dataPointStep = null;
            DataPoint dataPointDistance = null;
            DataPoint dataPointCalorie = null;
            ArrayList<SportHistoryItem> sportHistoryItemList = iBraceletplusHelper.getSportHistoryNeedSyncGoogleFit(mid, "sport_history",0, 1000);
            for (int i = 0; i < sportHistoryItemList.size(); i++) {
                try {
                    SportHistoryItem sportHistoryItem = sportHistoryItemList.get(i);
                    int type = sportHistoryItem.getType();
                    int steps = sportHistoryItem.getStep();
                    if( type == 1 && steps <= 0 ){
                        saveLog("insertGoogleFit steps is 0, cancel pushing");
                        return;
                    }

                    float distance = sportHistoryItem.getDistance();
                    float calorie = sportHistoryItem.getCalorie();

                    String addDate = sportHistoryItem.getDate();
                    long starttime1 = parser.parse(addDate, new ParsePosition(0)).getTime() / 1000;
                    String syncGoogleFitId = sportHistoryItem.getSyncGoogleFitId();
                    saveLog("addDate: "+ addDate+ ", syncGoogleFitId: "+ syncGoogleFitId +", FIELD_STEPS: "+ steps +", FIELD_DISTANCE: "+ distance
                            +", FIELD_CALORIES: "+ calorie);
                    if( syncGoogleFitId != null && !syncGoogleFitId.isEmpty() ){
                        // 若存在google fit id，则更新步数、距离、热量
                        DataSource dataSourceUpdateStep = new DataSource.Builder()
                                .setAppPackageName(DupMainActivity.this)
                                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                .setStreamName("P_TEMP_STEP")
                                .setType(DataSource.TYPE_RAW)
                                .build();

                        DataSet dataSetUpdateStep = DataSet.create(dataSourceUpdateStep);
                        dataPointStep = dataSetUpdateStep.createDataPoint().
                                setTimeInterval(starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPointStep.getValue(Field.FIELD_STEPS).setInt(steps);
                        dataSetUpdateStep.add(dataPointStep);
                        stepsMap.put(starttime1,dataSetUpdateStep);

                        saveLog("insertGoogleFit addDate: "+ addDate+ ", update steps: "+ steps);

                        DataSource dataSourceUpdateDistance = new DataSource.Builder()
                                .setAppPackageName(DupMainActivity.this)
                                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                                .setStreamName("P_TEMP_DISTANCE")
                                .setType(DataSource.TYPE_RAW)
                                .build();

                        DataSet dataSetUpdateDistance = DataSet.create(dataSourceUpdateDistance);
                        dataPointDistance = dataSetUpdateDistance.createDataPoint().
                                setTimeInterval(starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPointDistance.getValue(Field.FIELD_DISTANCE).setFloat(distance);
                        dataSetUpdateDistance.add(dataPointDistance);
                        distancesMap.put(starttime1,dataSetUpdateDistance);

                        DataSource dataSourceUpdateCalorie = new DataSource.Builder()
                                .setAppPackageName(DupMainActivity.this)
                                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                                .setStreamName("P_TEMP_CALORIE")
                                .setType(DataSource.TYPE_RAW)
                                .build();

                        DataSet dataSetUpdateCalorie = DataSet.create(dataSourceUpdateCalorie);
                        dataPointCalorie = dataSetUpdateCalorie.createDataPoint().
                                setTimeInterval(starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPointCalorie.getValue(Field.FIELD_CALORIES).setFloat(calorie);
                        dataSetUpdateCalorie.add(dataPointCalorie);
                        calorieMap.put(starttime1, dataSetUpdateCalorie);
                    }else if (type == 1) {
                        dataPoint = dataSetSteps.createDataPoint().setTimeInterval(starttime1, starttime1+59,TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_STEPS).setInt(steps);
                        dataSetSteps.add(dataPoint);

                        dataPoint = dataSetDistance.createDataPoint().setTimeInterval( starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_DISTANCE).setFloat(distance);
                        dataSetDistance.add(dataPoint);

                        dataPoint = dataSetCalorie.createDataPoint().setTimeInterval( starttime1, starttime1+59, TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_CALORIES).setFloat(calorie);
                        dataSetCalorie.add(dataPoint);

                    }else if (type == 3){
                        dataPoint = dataSetHeartRate.createDataPoint().setTimeInterval(starttime1,
                                starttime1 + 59, TimeUnit.SECONDS);
                        dataPoint.getValue(Field.FIELD_BPM).setFloat((float)sportHistoryItem.getHeartrate());
                        dataSetHeartRate.add(dataPoint);
                    }

                    iBraceletplusHelper.updateSportHistoryNeedSyncGoogleFitState("sport_history", addDate, mid, 1, addDate, steps);
                } catch (Exception e) {
                    saveLog("insertGoogleFit error.");
                    e.printStackTrace();
                }
            }

            // 批量上传步数数据
            if( !dataSetSteps.isEmpty()){
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetSteps)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet steps added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the steps DataSet");
                            }
                        });
            }

            // 批量更新步数
            if (stepsMap.entrySet().iterator().hasNext()) {
                saveLog("update steps: "+ stepsMap.size());
                for (Map.Entry<Long, DataSet> entry : stepsMap.entrySet()) {
                    long startTime = entry.getKey();
                    DataSet dataSet = entry.getValue();
                    DataUpdateRequest request = new DataUpdateRequest.Builder()
                            .setDataSet(dataSet)
                            .setTimeInterval(startTime, startTime + 59, TimeUnit.SECONDS)
                            .build();

                    Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                            .updateData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    saveLog("DataSet steps updated successfully!");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    saveLog("There was an error updating the steps DataSet");
                                }
                            });
                }
            }

            // 批量上传心率数据
            if( !dataSetHeartRate.isEmpty()){
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetHeartRate)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet distance added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the distance DataSet");
                            }
                        });
            }

            // 批量上传距离数据
            if( !dataSetDistance.isEmpty()){
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetDistance)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet distance added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the distance DataSet");
                            }
                        });
            }

            // 批量更新距离
            if (distancesMap.entrySet().iterator().hasNext()) {
                for (Map.Entry<Long, DataSet> entry : distancesMap.entrySet()) {
                    long startTime = entry.getKey();
                    DataSet dataSet = entry.getValue();
                    DataUpdateRequest request = new DataUpdateRequest.Builder()
                            .setDataSet(dataSet)
                            .setTimeInterval(startTime, startTime + 59, TimeUnit.SECONDS)
                            .build();

                    Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                            .updateData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    saveLog("DataSet distance updated successfully!");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    saveLog("There was an error updating the distance DataSet");
                                }
                            });
                }
            }

            // 批量上传热量数据
            if( !dataSetCalorie.isEmpty()){
                Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                        .insertData(dataSetCalorie)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                saveLog("DataSet calories added successfully!");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                saveLog("There was an error adding the calories DataSet");
                            }
                        });
            }

            // 批量更新热量
            if (calorieMap.entrySet().iterator().hasNext()) {
                for (Map.Entry<Long, DataSet> entry : calorieMap.entrySet()) {
                    long startTime = entry.getKey();
                    DataSet dataSet = entry.getValue();
                    DataUpdateRequest request = new DataUpdateRequest.Builder()
                            .setDataSet(dataSet)
                            .setTimeInterval(startTime, startTime + 59, TimeUnit.SECONDS)
                            .build();

                    Fitness.getHistoryClient(DupMainActivity.this, GoogleSignIn.getAccountForExtension(DupMainActivity.this, fitnessOptions))
                            .updateData(request)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    saveLog("DataSet calories updated successfully!");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    saveLog("There was an error updating the calories DataSet");
                                }
                            });
                }
            }

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    insertGoogleFitTask();
                }
            }, 2000);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        saveLog("requestCode: "+ requestCode+ ", resultCode: "+ resultCode);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1001:
                    mResolvingError = false;
                    break;

                case 2:
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flMain);
                    if(fragment != null &&  fragment instanceof FragmentSport) {
                        ((FragmentSport) fragment).initSport();
                    }
                    break;

                case 1025:
                    //RESULT_OK means the scan was success
                    String code = data.getStringExtra("url");
                    saveLog("qrcode scan result = "+ code);

                    String jyname = "";
                    String mac = "";

                    Map<String, ?> parameter = HttpUtil.getParameter(code);
                    for(String key: parameter.keySet()){
                        System.out.println(key +":"+ parameter.get(key));
                        saveLog("qrcode key "+ key +":"+ parameter.get(key));

                        if(key.equalsIgnoreCase("jyname")){
                            jyname = String.valueOf(parameter.get(key));
                        }else if(key.equalsIgnoreCase("mac")){
                            mac = String.valueOf(parameter.get(key));
                            showToast("find qrcode mac: "+ mac, true);
                        }
                    }

                    fragment = getSupportFragmentManager().findFragmentById(R.id.flMain);
                    if(fragment != null &&  fragment instanceof FragmentSetting) {
                        ((FragmentSetting) fragment).startSearch(jyname, mac);
                    }

                    break;

            }
        }
    }

    /**
     * @return false 表示没有定位权限
     */
    private boolean startLocation() {

        if (!checkPermissions()) {
            saveLog("check location permissions false");
            return false;
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();

        saveLog("mRequestingLocationUpdates = "+ mRequestingLocationUpdates);
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();

            saveLog("startLocation");

        } else {
            stopLocationUpdates();
        }

        return true;
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(1000*10);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(1000*5);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                saveLog("onLocationResult");

                mCurrentLocation = locationResult.getLastLocation();

                Date curDate = new Date();
                long now = curDate.getTime();
                // 距上次上传不足一分钟则不再处理
                if (now - mLastUpdateTime < 60000L){
                    stopLocationUpdates();
                    return;
                }

                updateLocationUI();

                double latitude = mCurrentLocation.getLatitude();
                double longitude = mCurrentLocation.getLongitude();
                showToast("lat " + latitude + " lon " + longitude, false);
                saveLog("onLocationChanged " + latitude + " " + longitude);

                if (latitude != 0 && longitude != 0) {

                    iBraceletplusHelper.addRunningData("Latitude", String.valueOf(latitude));
                    iBraceletplusHelper.addRunningData("Longitude", String.valueOf(longitude));

                    new Thread(gpsUploadRunnable).start();

                    mLastUpdateTime = now;
                    stopLocationUpdates();
                } else {
                    saveLog("can not get location info now.");
                }
            }
        };
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private void startLocationUpdates() {
        saveLog("startLocationUpdates.");
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        saveLog("All location settings are satisfied.");

                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());

                        updateUI();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                saveLog("Location settings are not satisfied. Attempting to upgrade location settings ");
                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the
                                    // result in onActivityResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(DupMainActivity.this, 1);
                                } catch (IntentSender.SendIntentException sie) {
                                    saveLog("PendingIntent unable to execute request: "+ sie.getMessage());
                                } catch (ClassCastException ex){
                                    saveLog("ClassCastException occured: "+ ex.getMessage());
                                }
                                catch (Exception ex){
                                    saveLog("Unknown occured: "+ ex.getMessage());
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                saveLog(errorMessage);
                                mRequestingLocationUpdates = false;
                        }

                        updateUI();
                    }
                });
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {

        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }


    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

}
