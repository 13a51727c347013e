/*
 * Tracks a workout from fused location fixes, while step and sensor broadcasts update the step
 * count and heart-rate stats. onCreate registers the receiver, builds the location request and
 * starts updates at once. Each fix goes through setLocation. It filters the fix by accuracy and,
 * while a run is active, adds to distance, pace and calories, stores a history row and rewrites
 * the run record. A bound client gets the service through LocationBinder. runStart resets the
 * totals, inserts the record and starts a one-second ticker that counts time and broadcasts the
 * totals. runStop writes the final state and removes updates. The receiver, the ticker and the
 * location callback share these fields without locking.
 */
package com.lanratra.ibraceletplus.aigoband.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lanratra.ibraceletplus.aigoband.CommonAttributes;
import com.lanratra.ibraceletplus.aigoband.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.aigoband.bean.RunHistoryItem;
import com.lanratra.ibraceletplus.aigoband.bean.RunRecordItem;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.GpsUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationService extends Service  {

    private IBraceletplusSQLiteHelper iBraceletplusHelper = IBraceletplusSQLiteHelper.getInstance();
    private String TAG = getClass().getSimpleName();

    /**
     * Read once in onCreate from the stored "Weight" value, with 60 as the default. It is used
     * only in the calorie formula.
     */
    private float weight = 0; // kg
    /**
     * runStart does not reset this, so records store whatever count was last broadcast.
     */
    private int currentSteps = 0;
    /**
     * heartrate is the latest raw reading. The average, count and maximum cover only readings
     * above 20 since the last runStart.
     */
    private int heartrate = 0, heartrateCnt = 0, heartrateavg = 0, heartratemax = 0;
    /**
     * Set by runStart and copied unchanged into every run record write.
     */
    private int hasheart = 0, hasstep = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy. It writes fields that setLocation,
     * runStart and runUpdate read.
     */
    private BroadcastReceiver Receiver = new BroadcastReceiver() {

        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action == null)
                return;

            // Intents with any other action are ignored.
            switch (action) {
                case "keepfitACTION_NOTIFY_SPORTS_STEPS":
                    // Replaces the stored count with the sent value, which defaults to 0 if the
                    // extra is absent.
                    currentSteps = intent.getIntExtra("steps", 0);
                    break;

                case "keepfitSENSORDATA_BROADCAST":
                    // A missing state extra defaults to 1, so only an explicit 0 discards the
                    // reading.
                    int state = intent.getIntExtra("state", 1);
                    if (state != 0) {
                        heartrate = intent.getIntExtra("data", 0);
                        // Readings of 20 or below still go into heartrate, which history rows
                        // record, but they skip the stats. The average uses integer division: an
                        // average of 70 over 2 samples plus a reading of 80 gives (140 + 80) / 3 =
                        // 73.
                        if (heartrate > 20) {
                            // running average over all valid samples
                            heartrateavg = (heartrateavg * heartrateCnt + heartrate) / (++heartrateCnt);
                            if (heartrate > heartratemax)
                                heartratemax = heartrate;
                        }
                    }
                    break;
            }
        }
    };

    // Keys for storing state in the Bundle.
    private final static String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    private final static String KEY_LOCATION = "location";
    private final static String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 2000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * The entry point to the Fused Location Provider.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Provides access to the Location Settings API.
     */
    private SettingsClient mSettingsClient;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;

    /**
     * Represents a geographical location.
     */
    private Location mCurrentLocation;

    /**
     * Tracks the status of the location updates request.
     */
    private Boolean mRequestingLocationUpdates;

    /**
     * Time when the location was updated represented as a String.
     */
    private String mLastUpdateTime;

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate() {
        super.onCreate();

        // Float.parseFloat throws if the stored weight is not numeric, and that would abort
        // service creation.
        weight = Float.parseFloat(iBraceletplusHelper.getRunningData("Weight", "60"));

        mRequestingLocationUpdates = false;
        mLastUpdateTime = "";

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keepfitSENSORDATA_BROADCAST");
        intentFilter.addAction("keepfitACTION_NOTIFY_SPORTS_STEPS");
        // From API 33 the not-exported flag limits the receiver to this app's broadcasts. Older
        // versions instead require senders to hold RECEIVER_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(Receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); //new API 33
        }
        else {
            registerReceiver(Receiver, intentFilter, CommonAttributes.RECEIVER_PERMISSION, null);
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mSettingsClient = LocationServices.getSettingsClient(this);

        // The order matters. buildLocationSettingsRequest reads mLocationRequest, and
        // startLocationUpdates needs the callback, the request and the settings request already
        // built.
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();

        // The flag was set to false just above, so this branch always runs. Updates start when the
        // service is created, before any run begins.
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();
        }
    }

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_REQUESTING_LOCATION_UPDATES)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        KEY_REQUESTING_LOCATION_UPDATES);
            }

            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            }

            // Update the value of mLastUpdateTime from the Bundle.
            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING);
            }

            // Sends the restored fix through the same filtering and recording path as a live
            // update.
            setLocation(mCurrentLocation);
        }
    }

    /**
     * Sets up the location request: high accuracy, 2 second interval, at most one update
     * per second and a minimum distance of 5 meters between updates.
     */
    private void createLocationRequest() {

        // A max update delay of 4000 ms lets the provider batch fixes for up to twice the
        // interval. Not waiting for an accurate location lets the first fix arrive without delay.
        mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_IN_MILLISECONDS)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
                .setMaxUpdateDelayMillis(UPDATE_INTERVAL_IN_MILLISECONDS * 2)
                .setMinUpdateDistanceMeters(5)
                .build();
    }

    /**
     * Creates the callback that stores and processes each new location.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Only the newest location of a possibly batched result is processed. Earlier
                // locations in the same batch are not recorded.
                mCurrentLocation = locationResult.getLastLocation();
                // Formatted with the default locale's time format.
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                setLocation(mCurrentLocation);
            }
        };
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    @SuppressLint("LongLogTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Builds a label from the current date string with spaces turned into underscores. It is
        // rebuilt on every start command.
        start = "location_" + DateUtil.getDateString(new Date(), 0, 5).replace(" ", "_");
        return super.onStartCommand(intent, flags, startId);
    }

    public LocationService() {
    }

    @SuppressLint("LongLogTag")
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder exposes this same service instance.
        return new LocationBinder();
    }

    @SuppressLint("LongLogTag")
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDestroy() {
        // Stops the ticker first, then location delivery, then the receiver, so none of them
        // touches the fields after the service is torn down.
        handler.removeCallbacks(runnable);
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        unregisterReceiver(Receiver);
        super.onDestroy();
    }

    /**
     * True between runStart and runStop. setLocation adds to the totals and stores rows only while
     * it is true.
     */
    public boolean getRun() {
        return bRun;
    }

    /**
     * Sets the flag on its own, without the resets, record insert or ticker start that runStart
     * performs.
     */
    public void setRun(boolean b) {
        bRun = b;
    }

    private String start = "";

    private float totalDistance = 0.0f;
    private int totalTime = 0;
    private int totalPace = 0;
    private float totalCalor = 0.0f;

    /**
     * The last accepted fix. It starts at (0,0), which setLocation treats as having no previous
     * point, so the first accepted fix adds no distance.
     */
    private LatLng llCurrent = new LatLng(0, 0);
    /**
     * Accuracy in metres of the latest fix, whether accepted or not. It is -1 until a fix arrives.
     */
    private float gps = -1;
    /**
     * True until a fix passes the stricter 10 m accuracy gate. After that the gate widens to 20 m.
     */
    private boolean bFirst = true;
    /**
     * Holds the latest speed in metres per second truncated to an int, and is sent under the extra
     * "error".
     */
    private int error = 0;
    /**
     * The run's start time in seconds, as a string. It links the run record to every history row.
     */
    private String runid = "";
    private boolean bRun = false;
    /**
     * Built with no Looper argument, so it posts to the thread that constructed the service.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Current position :
            sendLocation();

            // Re-posts itself to tick about once a second. runStart removes any pending tick
            // first, so a restarted run does not get two tickers. runStop does not remove it, so
            // broadcasts go on with totalTime frozen.
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * The run type from runStart, used to pick the MET factor. The default of 1 gives a MET of 6.
     */
    private int mode = 1;

    /**
     * Bound clients call getService to reach runStart, runStop and getRun on this instance.
     */
    public class LocationBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @SuppressLint("LongLogTag")
    private void setLocation(Location location) {

        double Latitude = location.getLatitude();
        double Longitude = location.getLongitude();
        // The estimated error radius in metres, so a larger value means a worse fix.
        gps = location.getAccuracy();
        int bearing = (int) location.getBearing();
        error = (int) location.getSpeed();

        saveLog(String.format("setLocation %s %s %s %s %s", Latitude, Longitude, gps, bearing, error));
        // Inaccurate or empty fix: only report the current position.
        if ((bFirst && gps > 10) || (!bFirst && gps > 20) || (Latitude == 0 && Longitude == 0)) {
            // location view :
            sendCurLocation(new LatLng(Latitude, Longitude));
            // Example: a first fix with accuracy 15 is only broadcast as the current position.
            // Once one fix has passed at 10 m or better, a later 15 m fix is accepted. A fix at
            // exactly (0,0) is always rejected.
            return;
        }

        // Reaching this point means the fix passed the gate, so the threshold widens to 20 m from
        // now on.
        bFirst = false;
        LatLng ll = llCurrent;
        // llCurrent moves on even when no run is active. A run's first accepted fix therefore
        // measures distance from the last fix seen before runStart.
        llCurrent = new LatLng(Latitude, Longitude);

        // Outside a run, the fix only changes the position that the ticker broadcasts, and nothing
        // is stored.
        if (!bRun) {
            return;
        }

        if (ll != null) {
            // The segment is skipped when the previous point has a zero latitude or longitude,
            // which covers the initial (0,0).
            if (ll.latitude != 0 && ll.longitude != 0)
                totalDistance += GpsUtil.getDistance(ll.latitude, ll.longitude, llCurrent.latitude, llCurrent.longitude);
        }
        // Pace and calories keep their last values until more than 10 units of distance have built
        // up. This avoids a huge pace from dividing by a tiny distance.
        if (totalDistance > 10) {
            // totalTime counts ticker seconds, so this gives seconds per 1000 units of distance.
            // For example, 300 s over 1000 gives 300.
            totalPace = (int) (totalTime * 1000.0f / totalDistance);

            int met;
            switch (mode) {
                case 0:
                case 2:
                    met = 10;
                    break;
                case 8:
                    met = 9;
                    break;
                default:
                    met = 6;
                    break;
            }
            // Example: a distance of 5000, a weight of 60 and a MET of 6 give 5000 * 60 * 6 / 10 /
            // 1000 = 180.
            totalCalor = totalDistance * weight * met / 10 / 1000;
        }


        // During a run, each accepted fix adds one history row under runid. runUpdate then
        // rewrites the run's totals with finish set to 0.
        RunHistoryItem item = new RunHistoryItem();
        item.setLatitude(llCurrent.latitude);
        item.setLongitude(llCurrent.longitude);
        item.setRunid(runid);
        item.setAddtimestamp(System.currentTimeMillis() / 1000);
        item.setAltitude(location.getAltitude());
        item.setDirection(location.getBearing());
        item.setRadius(location.getAccuracy());
        item.setSpeed(location.getSpeed());
        item.setSatellite(0);
        item.setLocType(0);
        // Stores the latest raw reading, even one at or below 20 that the stats ignored.
        item.setHeartrate(heartrate);
        iBraceletplusHelper.insertRunHistory(item);
        runUpdate(0);

    }


    protected void sendBroadcastWithPackage(Intent intent) {
        // setPackage limits delivery to receivers in that package.
        intent.setPackage("com.lanratra.ibraceletplus.aigoband");
        sendBroadcast(intent);
    }

    @SuppressLint("LongLogTag")
    private void sendCurLocation(LatLng ll) {
        saveLog(String.format("sendLocation %s %s %s", ll.latitude, ll.longitude, gps));
        // Sent only for rejected fixes. It carries position and accuracy but no run totals.
        Intent intent = new Intent("keepfitACTION_NOTIFY_LOACTION_CHANGED_TEST");
        intent.putExtra("lat", ll.latitude);
        intent.putExtra("lon", ll.longitude);
        intent.putExtra("gps", gps);
        intent.putExtra("error", error);
        sendBroadcastWithPackage(intent);
    }

    @SuppressLint("LongLogTag")
    private void sendLocation() {
        // Time advances only during a run, one increment per tick, so totalTime is in seconds.
        if (bRun) {
            totalTime++;
        }
        saveLog(String.format("sendLocation %s %s %s %s", llCurrent.latitude, llCurrent.longitude, gps, error));
        // Sent on every tick, whether or not a run is active. It carries the last accepted
        // position rather than the latest raw fix, together with the current totals.
        Intent intent = new Intent("keepfitLOACTION_CHANGED");
        intent.putExtra("lat", llCurrent.latitude);
        intent.putExtra("lon", llCurrent.longitude);
        intent.putExtra("gps", gps);
        intent.putExtra("totalDistance", totalDistance);
        intent.putExtra("totalTime", totalTime);
        intent.putExtra("totalPace", totalPace);
        intent.putExtra("totalCalor", totalCalor);
        intent.putExtra("error", error);
        sendBroadcastWithPackage(intent);
    }

    /**
     * Totals and heart-rate stats are reset here. Steps are not, so they carry over from earlier
     * in this service's life. runid is the start time in seconds.
     */
    public void runStart(int runningtype, int hasheart, int hasstep) {
        this.hasheart = hasheart;
        this.hasstep = hasstep;
        totalDistance = 0.0f;
        totalTime = 0;
        totalPace = 0;
        totalCalor = 0.0f;
        heartrateavg = 0;
        heartrateCnt = 0;
        heartratemax = 0;
        // Updates are requested again even though onCreate already started them. The settings
        // check and the request both complete asynchronously.
        mRequestingLocationUpdates = true;
        startLocationUpdates();

        mode = runningtype;
        bRun = true;

        long systime = System.currentTimeMillis() / 1000;
        // runid also serves as the record's start timestamp.
        runid = String.valueOf(systime);

        RunRecordItem item = new RunRecordItem();
        item.setRunid(runid);
        item.setAddtimestamp(systime);
        // Stores the zone as an RFC 822 offset such as +0800.
        item.setTimezone(new SimpleDateFormat("Z", Locale.getDefault()).format(new Date()));
        item.setMacid(iBraceletplusHelper.getBleDeviceInfo() == null ? "" : iBraceletplusHelper.getBleDeviceInfo().getBleDeviceAddress());
        item.setUid(iBraceletplusHelper.getRunningData("userid", ""));
        item.setMid(iBraceletplusHelper.getRunningData("memberid", ""));
        item.setType(runningtype);
        // Inserted as unfinished with zero totals. runUpdate later rewrites the record with the
        // same runid.
        item.setFinish(0);
        item.setHeartrateavg(heartrateavg);
        item.setHeartratemax(heartratemax);
        // The heart-rate stats were just reset to 0, so only the step count carries real data
        // here.
        item.setTotalstep(currentSteps);
        item.setHasheart(this.hasheart);
        item.setHasstep(hasstep);
        iBraceletplusHelper.insertRunRecord(item);
        saveLog("runStart: " + runid + ", hasheart = " + this.hasheart + ", heartrateavg = " + heartrateavg + ", heartratemax = " + heartratemax);
        // Cancels any pending tick before scheduling a new one a second from now.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    public void runStop(boolean bFinish) {
        bRun = false;
        // Writes the final totals with finish set to 1 for a completed run or 2 otherwise, before
        // updates are stopped.
        runUpdate(bFinish ? 1 : 2);

        stopLocationUpdates();
    }

    @SuppressLint("LongLogTag")
    private void startLocationUpdates() {
        // Asynchronous: updates are requested only after the settings check succeeds, and the
        // listeners run later.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                        saveLog("All location settings are satisfied.");
                        // Location_permission
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        // Reached only when fine or coarse permission is granted. Without either,
                        // the callback is never registered, yet the flag stays true.
                        // Looper.myLooper() is the looper of the thread running this success
                        // listener.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());

                        updateUI();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        // For RESOLUTION_REQUIRED only a log line is written. No updates are
                        // requested and the flag stays true.
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                saveLog("Location settings are not satisfied. Attempting to upgrade " +
                                        "location settings ");
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                saveLog(errorMessage);
                                // Clearing the flag makes a later stopLocationUpdates a no-op.
                                mRequestingLocationUpdates = false;
                        }

                        updateUI();
                    }
                });
    }

    private void updateUI() {
        setButtonsEnabledState();
    }

    @SuppressLint("LongLogTag")
    private void stopLocationUpdates() {
        // Skips removal when updates are not marked as requested, for example after a
        // SETTINGS_CHANGE_UNAVAILABLE failure.
        if (!mRequestingLocationUpdates) {
            saveLog("stopLocationUpdates: updates never requested, no-op.");
            return;
        }

        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        saveLog("removeLocationUpdates: complete.");
                        // The flag is cleared asynchronously, after the removal task completes.
                        mRequestingLocationUpdates = false;
                    }
                });
    }


    private void setButtonsEnabledState() {
        if (mRequestingLocationUpdates) {

        } else {

        }
    }

    /**
     * bFinish is 0 while running, 1 for a finished run and 2 for a stopped one. Each call writes
     * the current totals under runid.
     */
    public void runUpdate(int bFinish) {
        RunRecordItem item = new RunRecordItem();

        item.setRunid(runid);
        item.setAddtimestamp(System.currentTimeMillis() / 1000);
        item.setFinish(bFinish);
        item.setTotaldistance(totalDistance);
        item.setTotaltime(totalTime);
        item.setTotalcalories(totalCalor);
        item.setPace(totalPace);
        item.setHeartrateavg(heartrateavg);
        item.setHeartratemax(heartratemax);
        item.setTotalstep(currentSteps);
        item.setHasheart(hasheart);
        item.setHasstep(hasstep);
        iBraceletplusHelper.updateRunRecord(item);
        saveLog("runUpdate: " + runid + ", hasheart = " + hasheart + ", heartrateavg = " + heartrateavg + ", heartratemax = " + heartratemax);
    }

    /**
     * All diagnostics go to logcat at debug level, tagged with the class's simple name.
     */
    public void saveLog(String msg) {
        Log.d(TAG, msg);
    }

}
