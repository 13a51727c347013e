package com.lanratra.ibraceletplus.aigoband.main;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import butterknife.ButterKnife;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lanratra.ibraceletplus.aigoband.AppMng;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.lanratra.ibraceletplus.aigoband.service.VolumeChangeObserver;
import com.lanratra.ibraceletplus.aigoband.util.DownloadFile;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DupMainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener {

    public static IRemoteService mService;

    private static IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();

    private FitnessOptions fitnessOptions;

    private Intent intentService;

    private VolumeChangeObserver mVolumeChangeObserver;

    private class InsertGoogleFitTask extends AsyncTask<Boolean, Integer, String> {

        @Override
        protected String doInBackground(Boolean... values) {
            boolean bEnableGoogleFit = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
            insertGoogleFit(bEnableGoogleFit);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void saveMember(JSONObject jObject) {
        try {
            if (!jObject.isNull("memberid")) {
                iBraceletplusHelper.addRunningData("memberid", jObject.getString("memberid"));
                    sharedPreferences.put("memberid",jObject.getString("memberid"));
            }
            if (jObject.has("source")) {
                JSONArray array = jObject.getJSONArray("source");
                if (array.length() > 0) {
                    iBraceletplusHelper.addRunningData("source", array.get(0).toString());
                }
            }

            if (jObject.isNull("userinfo"))
                return;

            JSONArray array = jObject.getJSONArray("userinfo");
            if (array.length() == 0) {
                if (!jObject.isNull("uid")) {
                    iBraceletplusHelper.addRunningData("userid", jObject.getString("uid"));
                }
                if (!jObject.isNull("name")) {
                    String nickname = jObject.getString("name");
                    nickname = URLDecoder.decode(nickname, "utf-8");
                    iBraceletplusHelper.addRunningData("nickname", nickname);
                }

                if (!jObject.isNull("gender")) {
                    iBraceletplusHelper.addRunningData("Gender", jObject.getString("gender"));
                }

                if (!jObject.isNull("height")) {
                    iBraceletplusHelper.addRunningData("Height", jObject.getString("height"));
                }

                if (!jObject.isNull("weight")) {
                    iBraceletplusHelper.addRunningData("Weight", jObject.getString("weight"));
                }

                if (!jObject.isNull("stride")) {
                    iBraceletplusHelper.addRunningData("StepStride", jObject.getString("stride"));
                }

                if (!jObject.isNull("birth")) {
                    iBraceletplusHelper.addRunningData("Birthday", jObject.getString("birth"));
                }

                if (!jObject.isNull("headimg")) {
                    String headimg = jObject.getString("headimg");
                    String strDir = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
                    if (strDir.length() == 0) return;
                    String strPath = strDir + "/headimg.jpg";
                    DownloadFile df = new DownloadFile(this, headimg, strPath, "");
                    df.execute();
                }
            } else {
                JSONObject obj = (JSONObject) array.get(0);
                    if (!jObject.isNull("uid")) {
                        iBraceletplusHelper.addRunningData("userid", jObject.getString("uid"));
                    }
                if (!obj.isNull("name")) {
                    String nickname = obj.getString("name");
                    nickname = URLDecoder.decode(nickname, "utf-8");
                    iBraceletplusHelper.addRunningData("nickname", nickname);
                }

                if (!obj.isNull("gender")) {
                    try {
                        iBraceletplusHelper.addRunningData("Gender", String.valueOf(obj.getInt("gender")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("Gender", "1");
                    }
                }

                if (!obj.isNull("height")) {
                    try {
                        iBraceletplusHelper.addRunningData("Height", String.valueOf(obj.getDouble("height")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("Height", "170");
                    }
                }

                if (!obj.isNull("weight")) {
                    try {
                        iBraceletplusHelper.addRunningData("Weight", String.valueOf(obj.getDouble("weight")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("Weight", "60");
                    }

                }

                if (!obj.isNull("stride")) {
                    try {
                        iBraceletplusHelper.addRunningData("StepStride", String.valueOf(obj.getInt("stride")));
                    }
                    catch (Exception ex) {
                        iBraceletplusHelper.addRunningData("StepStride", "60");
                    }
                }

                if (!obj.isNull("birth")) {
                    iBraceletplusHelper.addRunningData("Birthday", obj.getString("birth"));
                }

                if (!obj.isNull("headimg")) {
                    String headimg = obj.getString("headimg");
                    String strDir = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/imgs");
                    if (strDir.length() == 0) return;
                    String strPath = strDir + "/headimg.jpg";
                    DownloadFile df = new DownloadFile(this, headimg, strPath, "");
                    df.execute();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Uploads the given longitude and latitude together with the token and phone details.
     *
     * @param long1 longitude
     * @param lat1 latitude
     * @return the response body, or an empty string on failure
     */
    private String gpsUpload(String long1, String lat1) {
        HttpPost post = new HttpPost("http://api.sample-sync.example:8081/ronaldo-dc");
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("action_cmd","gps_upload");
            jReq.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jReq.put("version", SysUtil.getApiVersion());

            String tid = iBraceletplusHelper.getRunningData("Token", "");
            JSONObject jBody = new JSONObject();
            jBody.put("tid", tid);
            jBody.put("vid", SysUtil.getVID());
            jBody.put("long", long1);
            jBody.put("lat", lat1);
            jBody.put("phone_id", SysUtil.getPhoneId(this));
            jBody.put("phone_name", SysUtil.getPhoneName());
            jBody.put("phone_os", SysUtil.getPhoneOS(this));
            jBody.put("app_version", SysUtil.getAppVersion(this));
            jBody.put("nation", SysUtil.getNationName(this));
            jReq.put("body", jBody);

            saveLog("gpsUpload url http://api.sample-sync.example:8081/ronaldo-dc");
            // the request body carries the token, so only its header fields are logged
            saveLog("gpsUpload request " + jReq.optString("action_cmd") + " " + jReq.optString("seq_id"));

            StringEntity se = new StringEntity(jReq.toString());
            post.setEntity(se);
            DefaultHttpClient httpClient =new DefaultHttpClient();
            HttpResponse resp = httpClient.execute(post);
            return EntityUtils.toString(resp.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
     protected void onDestroy() {

        try {
            Intent intent = new Intent(this, SampleBleService.class);
            startService(intentService = intent);

            if (mService != null) {
                mService.unregisterCallback(mServiceCallback);
            }

            unbindService(mServiceConnection);

        } catch (Exception e) {
            saveLog("onDestroy exception occured: " + e.getMessage());
        }
        unregisterReceiver(br);
        mVolumeChangeObserver.unregisterReceiver();
        super.onDestroy();

        AppMng.getInstance().removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        saveLog("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dup);
        ButterKnife.bind(this);

        AppMng.getInstance().initSdk(this);
        AppMng.getInstance().addActivity(this);

        if (iBraceletplusHelper == null) {
            IBraceletplusSQLiteHelper.init(getApplicationContext());
            iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
        }

        iBraceletplusHelper.addRunningData("bPrivacyConfirm", String.valueOf(true));

        initData();
        initMedia();
        initView();
        initBluetoothSDK();
        initOtherSdk();
        initBtBond();
    }



    private boolean isIgnoringBatteryOptimizations(){
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /**
     * request user to ignore battery optimization
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void googleSignin(boolean enable) {
        if (enable) {
            fitnessOptions =
                    FitnessOptions.builder()
                            .accessActivitySessions(FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                            .build();

            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        2000,
                        GoogleSignIn.getLastSignedInAccount(this),
                        fitnessOptions);
                iBraceletplusHelper.addRunningData("P_ENABLE_GOOGLE_API", String.valueOf(true));
            } else {
                insertGoogleFitTask();
            }

        } else {
            Task<Void> response =
                    Fitness.getConfigClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                            .disableFit();
            response
                    .addOnSuccessListener(
                            new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Log.i("DupMainActivity", "Disabled Google Fit");
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.w("DupMainActivity", "There was an error disabling Google Fit");
                                }
                            });
        }
    }

    public void insertGoogleFitTask() {
        InsertGoogleFitTask task = new InsertGoogleFitTask();
        task.execute();
    }

}
