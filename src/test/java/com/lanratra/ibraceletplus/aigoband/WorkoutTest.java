package com.lanratra.ibraceletplus.aigoband;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;

import com.lanratra.ibraceletplus.aigoband.bean.RunHistoryItem;
import com.lanratra.ibraceletplus.aigoband.bean.RunRecordItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.service.LocationService;
import com.lanratra.ibraceletplus.aigoband.sport.RunDetailActivity;
import com.lanratra.ibraceletplus.aigoband.sport.RunHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.sport.RunRecordActivity;
import com.lanratra.ibraceletplus.aigoband.sport.SportHintActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.band.BandStandIn;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * GPS workouts and their history. The host's GPS is Robolectric's location manager, reached through HostLocation's
 * fused provider; the band, connected behind the SDK's licence check, measures the heart rate and steps.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WorkoutTest {

    /** 0.0009 degrees of latitude: 100.19 m on the app's 6378.137 km sphere, 100.2 m after its rounding. */
    private static final double STEP = 0.0009;
    private final Application app = RuntimeEnvironment.getApplication();
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
    private double lat = 22.5;
    private final String member = db.getRunningData("memberid", "");

    @After
    public void restoreMember() {
        db.addRunningData("memberid", member);
    }

    /** The host's GPS reports a fix this many degrees north of the last one, then a second passes. */
    private void walk(double degrees, float accuracy) {
        lat += degrees;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(114.0);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        seconds(1);
    }

    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The host's part: creates LocationService and hands its binder to whoever binds it. */
    private LocationService hostLocationService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationService ls = Robolectric.buildService(LocationService.class).create().get();
        Intent intent = new Intent(app, LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), ls.onBind(intent));
        ShadowLooper.idleMainLooper();
        return ls;
    }

    private static void slide(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v.getWidth(), 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth(), 1, 0));
    }

    @Test
    public void recordedWorkoutIsSavedAndAddsToTheSportTotals() throws Exception {
        db.addRunningData("memberid", "workout-record");
        hostLocationService();
        BandStandIn band = new BandStandIn(app, "AigoBand", "C0:20:00:00:00:01", 20);
        band.features[7] |= 0x21;   // a band whose workouts the app records, showing their steps
        band.pulse = 128;
        DupMainActivity main = AppStart.mainWithBand(band);
        ShadowLooper.idleMainLooper();

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.bStart).performClick();
        ShadowActivity.IntentForResult toHint = shadowOf(main).getNextStartedActivityForResult();
        SportHintActivity hint = Robolectric.buildActivity(SportHintActivity.class, toHint.intent).setup().get();
        hint.findViewById(R.id.tvResume).performClick();
        ShadowActivity.IntentForResult toRun = shadowOf(hint).getNextStartedActivityForResult();
        RunRecordActivity run = Robolectric.buildActivity(RunRecordActivity.class, toRun.intent).setup().get();
        ShadowLooper.idleMainLooper();

        // the band measures the walk: its pulse and steps each second
        walk(0, 5);
        assertEquals(1, band.sportMode);
        walk(STEP, 5);
        band.pulse = 140;
        walk(STEP, 5);
        assertEquals("00:03", text(run, R.id.tvTime));
        assertEquals("0.20", text(run, R.id.tvDistance));
        assertEquals("140", text(run, R.id.tvHeartrate));
        assertEquals(String.valueOf(band.sportSteps), text(run, R.id.tvStep));

        // paused: the kilometre walked and the seconds spent count for nothing
        run.findViewById(R.id.bPause).performClick();
        slide(run.findViewById(R.id.suvPause));
        walk(10 * STEP, 5);
        seconds(3);
        assertEquals("00:03", text(run, R.id.tvTime));
        assertEquals("0.20", text(run, R.id.tvDistance));
        run.findViewById(R.id.bResume).performClick();
        walk(STEP, 5);
        slide(run.findViewById(R.id.suvPause));
        run.findViewById(R.id.bStop).performClick();

        ArrayList<RunRecordItem> runs = db.queryRunRecord("workout-record", 1);
        assertEquals(1, runs.size());
        RunRecordItem saved = runs.get(0);
        assertEquals(1, saved.getType());
        assertEquals(300.6f, saved.getTotaldistance(), 0.01f);
        assertEquals(4, saved.getTotaltime());
        assertTrue(saved.getHeartrateavg() > 128 && saved.getHeartrateavg() < 140);
        assertEquals(140, saved.getHeartratemax());
        assertEquals(band.sportSteps, saved.getTotalstep());
        assertEquals(4, db.queryRunHistory(saved.getRunid()).size());
        assertTrue(BandStandIn.runUntil(() -> !band.heartRateOn, 5000));

        shadowOf(hint).receiveResult(toRun.intent, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(toHint.intent, shadowOf(hint).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertEquals("0.30", text(main, R.id.tvDistance));
        assertEquals("1", text(main, R.id.tvCount));
    }

    @Test
    public void onlyAccurateFixesCountAndPaceAndCaloriesFollowTheDistance() throws Exception {
        db.addRunningData("memberid", "workout-rules");
        float weight = Float.parseFloat(db.getRunningData("Weight", "60"));
        LocationService ls = hostLocationService();
        ls.runStart(0, 0, 0);
        walk(0, 15);        // a first fix must be within 10 m
        walk(STEP, 5);
        walk(STEP, 15);     // later ones within 20 m
        walk(STEP, 25);
        RunRecordItem saved = db.queryRunRecord("workout-rules", 0).get(0);
        assertEquals(100.2f, saved.getTotaldistance(), 0.01f);
        assertEquals(2, db.queryRunHistory(saved.getRunid()).size());
        // seconds per km; a run burns distance x weight x 10 / 10000
        assertEquals((int) (saved.getTotaltime() * 1000f / 100.2f), saved.getPace());
        assertEquals(100.2f * weight * 10 / 10000, saved.getTotalcalories(), 0.01f);
        ls.runStop(true);
        assertEquals(1, db.queryRunRecord("workout-rules", 1).size());

        // a second run in the same service life starts from zero and gets fixes again; its first segment
        // starts at the last good fix before it
        ls.runStart(0, 0, 0);
        walk(0, 5);
        walk(STEP, 5);
        assertEquals(200.4f, db.queryRunRecord("workout-rules", 0).get(0).getTotaldistance(), 0.02f);
    }

    private void saveRun(String runid, int type, float distance, int time, int pace, int avg, int max, int steps) {
        RunRecordItem r = new RunRecordItem();
        r.setRunid(runid);
        r.setMid("workout-history");
        r.setType(type);
        r.setTotaldistance(distance);
        r.setTotaltime(time);
        r.setPace(pace);
        r.setHeartrateavg(avg);
        r.setHeartratemax(max);
        r.setHasheart(1);
        r.setHasstep(1);
        r.setTotalstep(steps);
        r.setFinish(1);
        db.insertRunRecord(r);
        for (int i = 0; i < 3; i++) {
            RunHistoryItem point = new RunHistoryItem();
            point.setRunid(runid);
            point.setLatitude(22.5 + i * STEP);
            point.setLongitude(114.0);
            point.setAddtimestamp(Long.parseLong(runid) + i);
            db.insertRunHistory(point);
        }
    }

    private static RunDetailActivity openDetail(Activity history, ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
        Intent open = shadowOf(history).getNextStartedActivity();
        return Robolectric.buildActivity(RunDetailActivity.class, open).setup().get();
    }

    @Test
    public void historyListsRunsOpensTheirDetailAndDeletesOnLongPress() throws Exception {
        db.addRunningData("memberid", "workout-history");
        saveRun("1765000000", 2, 12300f, 1800, 146, 120, 150, 900);   // a ride
        saveRun("1765100000", 1, 2500f, 1500, 600, 110, 130, 3200);   // a walk, newer
        RunHistoryActivity history = Robolectric.buildActivity(RunHistoryActivity.class).setup().get();
        assertEquals("2", text(history, R.id.tvCount));
        assertEquals("14.80", text(history, R.id.tvDistance));
        ListView list = history.findViewById(R.id.lvRunHistory);
        shadowOf(list).populateItems();

        // the walk's detail with its figures and steps; a ride shows no steps
        RunDetailActivity walk = openDetail(history, list, 0);
        assertEquals("2.50", text(walk, R.id.tvDistance));
        assertEquals("25:00", text(walk, R.id.tvTime));
        assertEquals("10'00", text(walk, R.id.tvPace));
        assertEquals("110/130", text(walk, R.id.tvHeartrate));
        assertEquals("3200", text(walk, R.id.tvStep));
        assertEquals(View.GONE, openDetail(history, list, 1).findViewById(R.id.llStep).getVisibility());

        // long press: cancel keeps the ride, OK deletes it with its track
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db.queryRunRecord("workout-history", -1).get(0).getFinish());
        assertEquals("1", text(history, R.id.tvCount));
        assertEquals("2.50", text(history, R.id.tvDistance));
        assertEquals(0, db.queryRunHistory("1765000000").size());
        assertEquals(3, db.queryRunHistory("1765100000").size());
    }
}
