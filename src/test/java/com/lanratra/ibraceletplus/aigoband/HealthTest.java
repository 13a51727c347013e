/*
 * Exercises the health features on the main screen and the detail screens. Sync runs against a
 * connected band, and the test checks the sleep, heart, temperature and sport rows it stores.
 * Other tests write rows straight into the database, or push values through the main screen's
 * private service callback, and then read the ring, texts and charts. Every test sets its own
 * member and bound device through bound, and the @After method restores the member id. The chart
 * helpers read hellocharts data, reaching into private fields where needed, and return -1 for
 * missing points so that polls can run before a chart is filled.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.bean.BodyInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.detail.DetailBloodActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailBodyTemperatureActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailHeartActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailOxygenActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailSleepActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailSportActivity;
import com.lanratra.ibraceletplus.aigoband.detail.DetailWalkActivity;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.BpAdjustActivity;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.ProgressView;
import com.lanratra.ibraceletplus.aigoband.widget.RecycleAlignView;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import stubs.band.BandStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.click;
import static com.lanratra.ibraceletplus.aigoband.AppStart.pick;
import static com.lanratra.ibraceletplus.aigoband.AppStart.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Health data: the band's days synced into sport_history and health_history, the home dashboard, spot measurements
 * from the home screen's test button, the history charts by day, week and month, and blood-pressure calibration.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HealthTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
    /**
     * The member id in use before the test is captured when the instance is built, and
     * restoreMember puts it back.
     */
    private final String member = db.getRunningData("memberid", "");

    @After
    public void restoreMember() {
        db.addRunningData("memberid", member);
    }

    /** The member and their bound band, as sign-in and the device screen store them. */
    private void bound(String mac, String mid) {
        db.addRunningData("memberid", mid);
        // Earlier device rows are cleared and the ECG, temperature and sport flags are set to
        // "false", so each test starts with only this band and turns on the features it needs.
        db.deleteDeviceInfoData();
        for (String f : new String[]{"FUNCTION_ECG", "FUNCTION_TEMPERATURE", "FUNCTION_SPORT"}) {
            db.addRunningData(f, "false");
        }
        BleDeviceItem item = new BleDeviceItem();
        item.setBleDeviceName("AigoBand");
        item.setBleDeviceAddress(mac);
        db.insertDeviceInfo(item);
    }

    /** The main screen on the app's band service, bound the way the host binds it. */
    private ActivityController<DupMainActivity> home() throws Exception {
        // The service is bound before the main screen is built.
        AppStart.bindService();
        return Robolectric.buildActivity(DupMainActivity.class).setup();
    }

    private static IServiceCallback callback(DupMainActivity main) throws Exception {
        // The private callback lets a test push band events straight into the screen, with no band
        // attached.
        Field f = DupMainActivity.class.getDeclaredField("mServiceCallback");
        f.setAccessible(true);
        return (IServiceCallback) f.get(main);
    }

    /** What the home ring shows. */
    private static String ring(Activity a) throws Exception {
        Field f = ProgressView.class.getDeclaredField("value");
        f.setAccessible(true);
        return (String) f.get(a.findViewById(R.id.sport_tasks_view));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tile(Activity a, int position) {
        GridView grid = a.findViewById(R.id.gvMain);
        // The position is also passed as the item id.
        grid.performItemClick(grid, position, position);
    }

    private static void press(View v) {
        // Down and up share one timestamp at (1,1), so the view sees a tap rather than a long
        // press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private long today(int hour, int minute) {
        // Seconds from the day start given by getDateOffset. For example, today(2, 30) adds 2*3600
        // + 30*60 = 9,000.
        return DateUtil.getDateOffset(new Date(), 0).getTime() / 1000 + hour * 3600 + minute * 60;
    }

    private int sum(List<SportHistoryItem> items) {
        int total = 0;
        for (SportHistoryItem item : items) {
            total += item.getStep();
        }
        return total;
    }

    private void sport(String mac, String mid, int type, long timestamp, int step, int calorie) {
        SportHistoryItem item = new SportHistoryItem();
        item.setType(type);
        item.setTimestamp(timestamp);
        item.setStep(step);
        item.setCalorie(calorie);
        // Every row the test writes has the +0000 timezone. The two false flags are the ones the
        // lookup test below sets to true.
        item.setTimezone("+0000");
        db.insertSportHistory(mac, mid, item, false, false);
    }

    // ---------------------------------------------------------------- sync

    @Test
    public void resumeSyncsTheBandsDaysOfSleepHeartTemperatureAndSport() throws Exception {
        String mac = "C0:17:00:00:00:01", mid = "health-sync";
        BandStandIn band = new BandStandIn(app, "AigoBand", mac, 17);
        // Set the temperature bit before bound and home, so the main screen sees a band that
        // measures temperature.
        band.features[1] |= 0x04;   // a band that measures temperature
        bound(mac, mid);
        ActivityController<DupMainActivity> controller = home();
        final DupMainActivity main = controller.get();
        // The band connects only after the main screen exists, so its callbacks reach that screen.
        band.connect(AppStart.service);
        // last synced a day ago: the band's yesterday and today are fetched when the home screen comes back
        final String key = "keepfitACTION_START_HISTORY_END" + mac + mid;
        // The last sync is placed 86,400 seconds ago, which puts yesterday inside the range to
        // fetch.
        final String lastEnd = String.valueOf(System.currentTimeMillis() / 1000 - 24 * 3600);
        db.addRunningData(key, lastEnd);
        // The pause and resume are what start the sync.
        controller.pause().resume();

        final long from = DateUtil.getDateOffset(new Date(), 0).getTime() / 1000;
        // The sync is finished when bSync is cleared and the last-sync time has reached today's
        // start.
        assertTrue(BandStandIn.runUntil(() -> !main.bSync
                && Long.parseLong(db.getRunningData("P_LAST_TIME_SYNC" + mac, "0")) >= from, 60000));
        assertTrue(Long.parseLong(db.getRunningData(key, lastEnd)) > Long.parseLong(lastEnd));
        // The band's local day number minus one is yesterday. For example, with localNow = 3*86400
        // + 500, day is 2 and the loop covers minutes 2,880 to 4,319.
        long day = band.localNow() / 86400 - 1, start = from - 86400, end = from - 1;
        int steps = 0, sleep = 0, heart = 0, temperatures = 0;
        for (long m = day * 1440; m < day * 1440 + 1440; m++) {
            steps += band.steps(m);
            sleep += band.sleep(m);
            heart += band.heartRate(m);
            // Three temperature rows are expected for each minute divisible by 15 that has steps.
            temperatures += m % 15 == 0 && band.steps(m) > 0 ? 3 : 0;
        }
        assertEquals(steps, sum(db.querySportHistory(mac, mid, 1, start, end)));
        assertEquals(sleep, sum(db.querySportHistory(mac, mid, 2, start, end)));
        // Type 101 holds the same step total as type 1.
        assertEquals(steps, sum(db.querySportHistory(mac, mid, 101, start, end)));
        int stored = 0;
        for (BodyInfoItem item : db.queryBodyHistory(mac, mid, 1, start, end)) {
            // Heart readings are stored as floats and summed here as ints.
            stored += (int) item.getValue1();
        }
        assertEquals(heart, stored);
        List<BodyInfoItem> temps = db.queryBodyHistory2(mac, mid, 16, start, end);
        assertEquals(temperatures, temps.size());
        // The tolerances are 0.31 and 0.51 degrees around the stated body and surface values.
        assertEquals(36.4f, temps.get(0).getValue2(), 0.31f);    // body, then surface, in degrees
        assertEquals(33.5f, temps.get(0).getValue1(), 0.51f);
    }

    @Test
    public void autoSyncWaitsFiveMinutesAndFetchesAtMostSixDaysBack() throws Exception {
        String mac = "C0:17:00:00:00:02", mid = "health-days";
        bound(mac, mid);
        ActivityController<DupMainActivity> controller = home();
        DupMainActivity main = controller.get();
        String key = "keepfitACTION_START_HISTORY_END" + mac + mid;
        // a sync that ended four minutes ago: nothing is asked
        db.addRunningData(key, String.valueOf(System.currentTimeMillis() / 1000 - 240));
        db.addRunningData("P_SYNC_HISTORY_DAY", "-1");
        controller.pause().resume();
        assertEquals("-1", db.getRunningData("P_SYNC_HISTORY_DAY", ""));
        assertEquals(false, main.bSync);
        // never synced: the sync starts six days back
        db.addRunningData(key, "0");
        controller.pause().resume();
        assertEquals("6", db.getRunningData("P_SYNC_HISTORY_DAY", ""));
        assertEquals(true, main.bSync);
        // The sync starts at the day start six days back, in seconds.
        assertEquals(DateUtil.getDateOffset(new Date(), -6).getTime() / 1000, main.timeSyncStart);
    }

    @Test
    public void aLookedUpSampleIsStoredBesideAnotherModesRowOfTheSameMinute() throws Exception {
        String mac = "C0:17:00:00:00:0E", mid = "health-lookup";
        sport(mac, mid, 102, today(7, 0), 0, 100);   // a run's minute
        SportHistoryItem walk = new SportHistoryItem();
        walk.setType(1);
        walk.setTimestamp(today(7, 0));
        walk.setStep(120);
        walk.setTimezone("+0000");
        // as the sync stores a day with Google Fit on: looked up first, written when new or changed
        assertTrue(db.insertSportHistory(mac, mid, walk, true, true) > 0);
        // With start equal to end, the query covers only the 7:00 second. It must find the walk's
        // 120 steps beside the run row.
        assertEquals(120, sum(db.querySportHistory(mac, mid, 1, today(7, 0), today(7, 0))));
    }

    // ---------------------------------------------------------------- home

    @Test
    public void homeShowsTodaysStepsBatterySportSleepByDayAndHeartRate() throws Exception {
        String mac = "C0:17:00:00:00:03", mid = "health-home";
        bound(mac, mid);
        db.addRunningData("FUNCTION_HEART", "true");
        db.addRunningData("FUNCTION_SPORT", "true");
        for (int m = 0; m < 3; m++) {
            // Three rows of 100 calories make 300, which the ring and the first sport row show as
            // 0.3.
            sport(mac, mid, 102, today(0, m), 0, 100);     // a run of three minutes
        }
        for (int m = 0; m < 60; m++) {          // tonight: 20 deep and 40 light minutes; last night: 30 light
            // A value of 99 marks a deep minute and 40 a light one, so today has 20 deep and 40
            // light minutes, one hour in all.
            sport(mac, mid, 2, today(2, m), m < 20 ? 99 : 40, 0);
            if (m < 30) sport(mac, mid, 2, today(2, m) - 86400, 40, 0);
        }
        db.insertHeart(mid, mac, 1, 70, 0, today(0, 10));
        db.insertHeart(mid, mac, 1, 90, 0, today(0, 20));
        DupMainActivity main = home().get();
        IServiceCallback band = callback(main);

        // the band's live totals
        band.onGetCurSportData(0, System.currentTimeMillis() / 1000, 1234, 9876, 45, 0, 0, 0);
        band.onGetDeviceBatery(50, 0);
        assertTrue(BandStandIn.runUntil(() -> "1234".equals(ring(main)), 5000));
        assertEquals("45", text(main, R.id.tvCalor));
        assertEquals("9.87", text(main, R.id.tvDistance));
        // A battery value of 50 gives a bar width of 10 dp.
        assertEquals(ViewUtil.dp2px(main, 10), main.findViewById(R.id.vBattery).getLayoutParams().width);

        // the day's sports: their calories and minutes, the run first
        tile(main, 3);
        assertTrue(BandStandIn.runUntil(() -> "0.3".equals(ring(main)), 5000));
        assertEquals(main.getString(R.string.sport_run), text(main, R.id.tvName1));
        assertEquals("0.3", text(main, R.id.tvCount1));
        assertTrue(shown(main, R.id.ccvSport));

        // sleep, and the day before it with the arrow
        tile(main, 1);
        assertTrue(BandStandIn.runUntil(() -> "01:00".equals(ring(main)), 5000));
        assertEquals("00:20", text(main, R.id.ctvCountDeep));
        assertEquals("00:40", text(main, R.id.ctvCountLight));
        // The arrow moves the screen back one day. The date label and ring switch to yesterday's
        // 30 light minutes.
        press(main.findViewById(R.id.ivPre));
        assertEquals(DateUtil.getDateYMD(DateUtil.getDateOffset(new Date(), -1)), text(main, R.id.tvToday));
        assertTrue(BandStandIn.runUntil(() -> "00:30".equals(ring(main)), 5000));
        assertEquals("00:00", text(main, R.id.ctvCountDeep));

        // heart rate: the latest stored reading, and the day's highest, lowest and average
        tile(main, 2);
        assertTrue(BandStandIn.runUntil(() -> "90".equals(ring(main)), 5000));
        assertEquals("90", text(main, R.id.tvHeartMax));
        assertEquals("70", text(main, R.id.tvHeartMin));
        // The average of 70 and 90 is 80.
        assertEquals("80", text(main, R.id.tvHeartAvg));
    }

    // ---------------------------------------------------------------- spot measurements

    @Test
    public void testButtonMeasuresHeartBloodPressureAndTemperatureUntilTheBandEndsIt() throws Exception {
        String mac = "C0:17:00:00:00:04", mid = "health-test";
        final BandStandIn band = new BandStandIn(app, "AigoBand", mac, 19);
        band.features[1] |= 0x04;   // temperature: heart, blood pressure and temperature under one health tile
        bound(mac, mid);
        final DupMainActivity main = AppStart.mainWithBand(band);
        // Wait until the grid has four tiles, so that tile 2 is the combined health tile.
        assertTrue(BandStandIn.runUntil(() -> ((GridView) main.findViewById(R.id.gvMain)).getCount() == 4, 5000));
        tile(main, 2);
        final View test = main.findViewById(R.id.bTest);
        final String start = main.getString(R.string.action_start), stop = main.getString(R.string.action_stop);

        click(test);
        // The ring must show the stored reading's value as an int. The map holds it as a boxed
        // Float.
        assertTrue(BandStandIn.runUntil(() -> db.queryHeart(mid, mac, 1, 1).size() == 1
                && ring(main).equals(String.valueOf((int) (float) (Float) db.queryHeart(mid, mac, 1, 1).get(0).get("value"))), 10000));
        assertEquals(stop, text(main, R.id.bTest));
        band.push(0x27);     // the band's heart measurement is over
        assertTrue(BandStandIn.runUntil(() -> !band.heartRateOn && start.equals(text(main, R.id.bTest)), 10000));

        // Picking blood pressure on the tile makes the same test button measure blood pressure.
        click(main.findViewById(R.id.tvHealthBlood));
        click(test);
        assertTrue(BandStandIn.runUntil(() -> lastPressure(mac, mid).equals(text(main, R.id.tvBlood)), 10000));
        assertEquals(lastPressure(mac, mid), text(main, R.id.tvBlood));
        assertEquals("97", text(main, R.id.tvBloodOxygen));
        // SpO2 is stored as type 15 with the value 97.
        assertEquals(97, (int) db.queryBodyHistory(mac, mid, 15, 0, Long.MAX_VALUE).get(0).getValue1());
        band.push(0x28);     // its blood-pressure measurement is over
        assertTrue(BandStandIn.runUntil(() -> !band.bloodPressureOn && start.equals(text(main, R.id.bTest)), 10000));

        click(main.findViewById(R.id.tvHealthTemperature));
        click(test);
        assertTrue(BandStandIn.runUntil(() -> band.temperatureOn && db.queryHeart(mid, mac, 16, 1).size() == 1
                && !"--".equals(text(main, R.id.tvTemperatureMax)), 10000));
        // The shrinkvalue column holds the body temperature. The 0.011 tolerance allows for a
        // two-decimal display.
        float body = (Float) db.queryHeart(mid, mac, 16, 1).get(0).get("shrinkvalue");
        assertEquals(body, Float.parseFloat(text(main, R.id.tvTemperatureMax)), 0.011f);
        band.push(0x3b, 0);  // its temperature measurement is over
        assertTrue(BandStandIn.runUntil(() -> start.equals(text(main, R.id.bTest)), 5000));
    }

    @Test
    public void readingsWithoutAValueAreNotStoredAndFatigueIsBanded() throws Exception {
        String mac = "C0:17:00:00:00:05", mid = "health-rules";
        bound(mac, mid);
        db.addRunningData("FUNCTION_HEART", "true");
        db.addRunningData("FUNCTION_BLOOD", "true");
        final DupMainActivity main = home().get();
        IServiceCallback band = callback(main);
        // Each call leaves one value at zero: first the systolic, then the diastolic, then the
        // sensor reading. None of them may store a row. Type -1 queries rows of every type.
        band.onReceiveSensorData(72, 0, 80, 97, 30);
        band.onReceiveSensorData(72, 120, 0, 97, 30);
        band.onGetSenserData(1, System.currentTimeMillis() / 1000, 0, 0);
        assertEquals(0, db.queryBodyHistory(mac, mid, -1, 0, Long.MAX_VALUE).size());

        tile(main, 3);      // steps, sleep, heart rate, blood pressure
        // With a zero pulse, only three rows are stored: blood pressure, SpO2 and fatigue.
        band.onReceiveSensorData(0, 120, 80, 97, 67);
        assertTrue(BandStandIn.runUntil(() -> "120/80".equals(text(main, R.id.tvBlood)), 5000));
        assertEquals(main.getString(R.string.blood_fatigue_heavy), text(main, R.id.tvBloodFatigue));
        // no pulse: blood pressure, SpO2 and fatigue only
        assertEquals(3, db.queryBodyHistory(mac, mid, -1, 0, Long.MAX_VALUE).size());
        // A fatigue of 34 shows middle and 33 shows light, so the two bands meet between 33 and
        // 34.
        band.onReceiveSensorData(0, 118, 76, 96, 34);
        assertTrue(BandStandIn.runUntil(() -> main.getString(R.string.blood_fatigue_middle).equals(text(main, R.id.tvBloodFatigue)), 5000));
        band.onReceiveSensorData(0, 118, 76, 96, 33);
        assertTrue(BandStandIn.runUntil(() -> main.getString(R.string.blood_fatigue_light).equals(text(main, R.id.tvBloodFatigue)), 5000));
    }

    /** The latest stored blood pressure, as systolic/diastolic. */
    private String lastPressure(String mac, String mid) {
        // Type 4 holds blood pressure. The last row is the latest, and an empty list gives an
        // empty string.
        List<BodyInfoItem> bp = db.queryBodyHistory(mac, mid, 4, 0, Long.MAX_VALUE);
        return bp.isEmpty() ? "" : (int) bp.get(bp.size() - 1).getValue1() + "/" + (int) bp.get(bp.size() - 1).getValue2();
    }

    // ---------------------------------------------------------------- history charts

    private static final int WEEKDAY = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    /**
     * The day of the month is zero-based, and MONTH_DAYS is the number of columns a month chart
     * has.
     */
    private static final int MONTHDAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    private static final int MONTH_DAYS = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);

    private static List<Column> columns(Activity a, int id) {
        return ((ColumnChartView) a.findViewById(id)).getColumnChartData().getColumns();
    }

    private static float column(Activity a, int id, int index, int sub) {
        List<Column> columns = columns(a, id);
        // It returns -1 when the chart has no columns yet or is too short, so a poll can call it
        // before the chart loads.
        return columns == null || columns.size() <= index ? -1 : columns.get(index).getValues().get(sub).getValue();
    }

    private static List<Line> lines(Activity a, int id) throws Exception {
        // The chart keeps its data in a private field, which is read here by reflection.
        Field f = LineChartView.class.getDeclaredField("data");
        f.setAccessible(true);
        return ((LineChartData) f.get(a.findViewById(id))).getLines();
    }

    /** The y of the point at x on the chart's line, -1 when there is none. */
    private static float point(Activity a, int id, int line, int x) throws Exception {
        for (PointValue p : lines(a, id).get(line).getValues()) {
            if ((int) p.getX() == x) return p.getY();
        }
        return -1;
    }

    /** The range tabs: 0 day, 1 week, 2 month. */
    private static void range(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.llRange)).getChildAt(index).performClick();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void walkHistoryChartsStepsByHourWeekdayAndDayOfMonth() throws Exception {
        final String mac = "C0:17:00:00:00:06", mid = "health-walk";
        bound(mac, mid);
        sport(mac, mid, 1, today(8, 0), 100, 0);
        sport(mac, mid, 1, today(8, 1), 200, 0);
        final DetailWalkActivity a = open(DetailWalkActivity.class);
        assertTrue(BandStandIn.runUntil(() -> "300".equals(text(a, R.id.tvStep)), 5000));
        assertEquals(300f, column(a, R.id.ccvWalk, 8, 0), 0);
        // Two minutes have steps, so the walking time shows 00:02.
        assertEquals("00:02", text(a, R.id.tvTime));
        // the end of a sync redraws the open chart with what it stored
        sport(mac, mid, 1, today(9, 0), 50, 0);
        // The package is set so the app's own receiver gets the broadcast, which redraws the chart
        // with the 9:00 row added.
        a.sendBroadcast(new Intent("keepfitACTION_NOTIFY_BLE_SYNC_DATA_END").setPackage(a.getPackageName()));
        assertTrue(BandStandIn.runUntil(() -> "350".equals(text(a, R.id.tvStep)), 5000));
        range(a, 1);
        // The week range has seven columns, with today's 350 at the weekday index.
        assertTrue(BandStandIn.runUntil(() -> columns(a, R.id.ccvWalk).size() == 7 && column(a, R.id.ccvWalk, WEEKDAY, 0) == 350f, 5000));
        range(a, 2);
        assertTrue(BandStandIn.runUntil(() -> columns(a, R.id.ccvWalk).size() == MONTH_DAYS && column(a, R.id.ccvWalk, MONTHDAY, 0) == 350f, 5000));
        // a drag against the date strip's start (its right end), where this month can't be centred: it stops there
        RecycleAlignView strip = a.findViewById(R.id.rvDate);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 200, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 200, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200, 10, 0));
        // The drag of 100 px to the right is recorded as a scroll, and the strip ends idle.
        assertTrue(strip.bScrolled);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, strip.getScrollState());
    }

    @Test
    public void sleepHistoryChartsDeepAndLightMinutesOfTheNightAndTheNightsOfWeekAndMonth() throws Exception {
        final String mac = "C0:17:00:00:00:07", mid = "health-sleep";
        bound(mac, mid);
        for (int m = 0; m < 60; m++) {
            sport(mac, mid, 2, today(2, m), m < 20 ? 99 : 40, 0);
        }
        final DetailSleepActivity a = open(DetailSleepActivity.class);
        assertTrue(BandStandIn.runUntil(() -> "01:00".equals(text(a, R.id.tvCalorie)), 5000));
        // There is one column per sleep minute. A deep minute has the value 3 and a light minute
        // the value 2.
        assertEquals(60, columns(a, R.id.ccvWalk).size());
        assertEquals(3f, column(a, R.id.ccvWalk, 0, 0), 0);        // deep
        assertEquals(2f, column(a, R.id.ccvWalk, 59, 0), 0);       // light
        assertEquals("00:20", text(a, R.id.tvStep));
        assertEquals("00:40", text(a, R.id.tvDistance));
        range(a, 1);
        assertTrue(BandStandIn.runUntil(() -> shown(a, R.id.lcvSleep) && point(a, R.id.lcvSleep, 1, WEEKDAY) == 60f, 5000));
        assertEquals(20f, point(a, R.id.lcvSleep, 0, WEEKDAY), 0);
        range(a, 2);
        assertTrue(BandStandIn.runUntil(() -> lines(a, R.id.lcvSleep).get(1).getValues().size() == MONTH_DAYS
                && point(a, R.id.lcvSleep, 1, MONTHDAY) == 60f, 5000));
    }

    @Test
    public void heartAndOxygenHistoriesChartTheAverageOfEachHourAndDay() throws Exception {
        String mac = "C0:17:00:00:00:08", mid = "health-heart";
        bound(mac, mid);
        db.insertHeart(mid, mac, 1, 70, 0, today(8, 10));
        db.insertHeart(mid, mac, 1, 90, 0, today(8, 20));
        db.insertHeart(mid, mac, 1, 100, 0, today(10, 0));
        db.insertHeart(mid, mac, 15, 97, 0, today(8, 0));
        db.insertHeart(mid, mac, 15, 94, 0, today(8, 30));
        DetailHeartActivity heart = open(DetailHeartActivity.class);
        // Hour 8 shows the average of 70 and 90. The day's average of 86.67 is displayed as 86.
        assertEquals(80f, point(heart, R.id.lcvHeart, 0, 8), 0);
        assertEquals(100f, point(heart, R.id.lcvHeart, 0, 10), 0);
        assertEquals("100", text(heart, R.id.tvStep));      // highest, lowest, average
        assertEquals("70", text(heart, R.id.tvDistance));
        assertEquals("86", text(heart, R.id.tvCalorie));
        range(heart, 1);
        // The week point averages all three readings, 260/3 = 86.67, not the two hourly averages,
        // which would give 90.
        assertEquals(260f / 3, point(heart, R.id.lcvHeart, 0, WEEKDAY), 0.01f);
        range(heart, 2);
        assertEquals(MONTH_DAYS, lines(heart, R.id.lcvHeart).get(0).getValues().size());
        assertEquals(260f / 3, point(heart, R.id.lcvHeart, 0, MONTHDAY), 0.01f);

        DetailOxygenActivity oxygen = open(DetailOxygenActivity.class);
        assertEquals(95.5f, point(oxygen, R.id.lcvHeart, 0, 8), 0);
        // The 95.5 average of 97 and 94 is shown as 95.
        assertEquals("95", text(oxygen, R.id.tvDistance));
        range(oxygen, 1);
        assertEquals(95.5f, point(oxygen, R.id.lcvHeart, 0, WEEKDAY), 0);
        range(oxygen, 2);
        assertEquals(95.5f, point(oxygen, R.id.lcvHeart, 0, MONTHDAY), 0);
    }

    @Test
    public void bloodPressureHistorySpansEachPeriodsLowestDiastolicToHighestSystolic() throws Exception {
        String mac = "C0:17:00:00:00:09", mid = "health-blood";
        bound(mac, mid);
        db.insertHeart(mid, mac, 4, 120, 80, today(8, 0));
        db.insertHeart(mid, mac, 4, 130, 75, today(8, 30));
        db.insertHeart(mid, mac, 15, 97, 0, today(8, 0));
        db.insertHeart(mid, mac, 13, 30, 0, today(8, 0));
        DetailBloodActivity a = open(DetailBloodActivity.class);
        // In each column, sub 0 is the lowest diastolic (75) and sub 1 is the span up to the
        // highest systolic: 130 - 75 = 55.
        assertEquals(75f, column(a, R.id.ccvWalk, 8, 0), 0);
        assertEquals(55f, column(a, R.id.ccvWalk, 8, 1), 0);
        assertEquals("130/75", text(a, R.id.tvStep));
        assertEquals("97", text(a, R.id.tvDistance));
        assertEquals("30", text(a, R.id.tvCalorie));
        range(a, 1);
        assertEquals(55f, column(a, R.id.ccvWalk, WEEKDAY, 1), 0);
        range(a, 2);
        assertEquals(MONTH_DAYS, columns(a, R.id.ccvWalk).size());
        assertEquals(75f, column(a, R.id.ccvWalk, MONTHDAY, 0), 0);
    }

    @Test
    public void temperatureHistoryChartsBodyAndSurfaceEveryFiveMinutesAndTheFirstOfEachDay() throws Exception {
        String mac = "C0:17:00:00:00:0A", mid = "health-temp";
        bound(mac, mid);
        // For type 16, value1 is the surface temperature and value2 the body temperature.
        db.insertHeart(mid, mac, 16, 33.5f, 36.5f, today(8, 0));
        db.insertHeart(mid, mac, 16, 33.7f, 36.7f, today(8, 5));
        DetailBodyTemperatureActivity a = open(DetailBodyTemperatureActivity.class);
        assertEquals(36.5f, point(a, R.id.lcvHeart, 1, 96), 0.001f);    // body
        assertEquals(36.7f, point(a, R.id.lcvHeart, 1, 97), 0.001f);
        assertEquals(33.7f, point(a, R.id.lcvHeart, 3, 97), 0.001f);    // surface
        assertTrue(text(a, R.id.tvStep).startsWith("36.70"));
        assertTrue(text(a, R.id.tvDistance).startsWith("33.70"));
        range(a, 1);
        // The week and month points use the day's first reading, 36.5 and 33.5, not the later one.
        assertEquals(36.5f, point(a, R.id.lcvHeart, 1, WEEKDAY), 0.001f);
        range(a, 2);
        assertEquals(33.5f, point(a, R.id.lcvHeart, 3, MONTHDAY), 0.001f);
    }

    @Test
    public void sportHistoryChartsEachModesCaloriesByMinuteAndByDay() throws Exception {
        final String mac = "C0:17:00:00:00:0B", mid = "health-sport";
        bound(mac, mid);
        for (int m = 0; m < 3; m++) {
            sport(mac, mid, 102, today(8, m), 0, 100);     // a run
        }
        sport(mac, mid, 101, today(9, 0), 80, 50);          // a walk
        final DetailSportActivity a = open(DetailSportActivity.class);
        // The run's 300 calories show as 0.3 at column 8*60 = 480. The walk's 50 show as 0.05 at
        // 540.
        assertTrue(BandStandIn.runUntil(() -> column(a, R.id.ccvWalk, 8 * 60, 0) == 0.3f && shown(a, R.id.ccvWalk), 5000));
        assertEquals(0.05f, column(a, R.id.ccvWalk, 9 * 60, 0), 0);
        HashMap<?, ?> first = (HashMap<?, ?>) ((ListView) a.findViewById(R.id.lvSport)).getAdapter().getItem(0);
        assertEquals(1, first.get("mode"));
        assertEquals(300, first.get("calor"));
        range(a, 1);
        // the week's rows reach the list on the main thread, with the adapter's notice, not while the load runs
        Field task = DetailSportActivity.class.getDeclaredField("iTask");
        task.setAccessible(true);
        ((AsyncTask<?, ?, ?>) task.get(a)).get();
        assertSame(first, ((ListView) a.findViewById(R.id.lvSport)).getAdapter().getItem(0));
        // In the week chart, sub 1 holds the run's calories and sub 0 the walk's.
        assertTrue(BandStandIn.runUntil(() -> shown(a, R.id.ccvSport) && column(a, R.id.ccvSport, WEEKDAY, 1) == 0.3f, 5000));
        assertEquals(0.05f, column(a, R.id.ccvSport, WEEKDAY, 0), 0);
        range(a, 2);
        assertTrue(BandStandIn.runUntil(() -> columns(a, R.id.ccvSport).size() == MONTH_DAYS
                && column(a, R.id.ccvSport, MONTHDAY, 1) == 0.3f, 5000));
    }

    @Test
    public void everyHistoryScreenShowsItsEmptyStateWithoutRows() throws Exception {
        bound("C0:17:00:00:00:0C", "health-empty");
        for (Class<? extends Activity> screen : Arrays.asList(DetailWalkActivity.class, DetailSleepActivity.class,
                DetailHeartActivity.class, DetailBloodActivity.class, DetailOxygenActivity.class,
                DetailBodyTemperatureActivity.class, DetailSportActivity.class)) {
            final Activity a = open(screen);
            // The screen's name is the assertion message, so a failure shows which screen lacks
            // its empty state.
            assertTrue(screen.getSimpleName(), BandStandIn.runUntil(() -> shown(a, R.id.tvEmpty), 5000));
        }
    }

    // ---------------------------------------------------------------- blood-pressure calibration

    private static void pickNumber(Activity a, int id, int value) {
        click(a.findViewById(id));
        // AppStart.pick chooses the number in whatever picker the tap opened.
        pick(value);
    }

    @Test
    public void calibrationSendsTheChosenPressureToTheBandAndClosesOnItsAnswer() throws Exception {
        String mac = "C0:17:00:00:00:0D", mid = "health-bp";
        final BandStandIn band = new BandStandIn(app, "AigoBand", mac, 20);
        bound(mac, mid);
        db.addRunningData("120", "120");     // the stored calibration, 120/80 at first
        db.addRunningData("80", "80");
        AppStart.mainWithBand(band);
        final BpAdjustActivity a = open(BpAdjustActivity.class);
        // a systolic below the diastolic, or a diastolic above the systolic, is refused
        pickNumber(a, R.id.tvBpAdjustSbp, 70);
        assertEquals("120 mmhg", text(a, R.id.tvBpAdjustSbp));
        pickNumber(a, R.id.tvBpAdjustDbp, 125);
        assertEquals("80 mmhg", text(a, R.id.tvBpAdjustDbp));
        pickNumber(a, R.id.tvBpAdjustSbp, 135);
        pickNumber(a, R.id.tvBpAdjustDbp, 85);
        assertEquals("135 mmhg", text(a, R.id.tvBpAdjustSbp));
        assertEquals("85 mmhg", text(a, R.id.tvBpAdjustDbp));

        click(a.findViewById(R.id.ivSync));
        // The send is done when the band has recorded command 0x33 and the screen is finishing.
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x33) && a.isFinishing(), 10000));
        // The bytes are masked so that 135 reads as 135 rather than the signed value -121.
        assertEquals(135, band.latest.get(0x33)[1] & 0xff);
        assertEquals(85, band.latest.get(0x33)[3] & 0xff);
    }
}
