/*
 * Drives the ECG screens against a connected band and checks what the app stores and shows. The XT
 * path opens from the home tile, measures, and saves one record per full interval. Stopping early
 * saves nothing, and a 120 bpm rhythm shows fast beats. The classic path saves a session with a
 * score, the session history lists it, and no test starts without the static band service. The
 * home helper swaps in a member id that restore puts back, and opened rebuilds whatever screen the
 * last tap started.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgSession2;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgGuideActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgSessionHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgTestActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgXtTestActivity;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.band.BandStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.click;
import static com.lanratra.ibraceletplus.aigoband.AppStart.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * ECG: the live XT measurement (home tile → EcgXtTestActivity, the app's band service runs the DSP and stores each
 * full interval as a record of the session; its guide and history) and the classic test with its session history.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EcgTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
    private final String member = db.getRunningData("memberid", "");
    private DupMainActivity main;

    @After
    public void restore() {
        db.addRunningData("memberid", member);
        // The band service is a static on DupMainActivity, so it is cleared here to keep one
        // test's service out of the next test.
        DupMainActivity.mService = null;
    }

    /** The member's bound band, connected, with the main screen up. */
    private BandStandIn home(String mac, String mid) throws Exception {
        // The member id is set before the main screen comes up, so the band and every row the test
        // queries fall under this id.
        db.addRunningData("memberid", mid);
        BandStandIn band = new BandStandIn(app, "AigoBand", mac, 23);
        main = AppStart.mainWithBand(band);
        return band;
    }

    /** The screen the last tap started, built from its intent. */
    private <T extends android.app.Activity> ActivityController<T> opened(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns. If the tap started nothing, the
        // intent is null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume using the same intent, so its
        // extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper's clock on, a second at a time, until the condition holds. */
    private static boolean seconds(int max, BandStandIn.Check check) throws Exception {
        // The condition is checked before each one-second tick and once more at the end. With max
        // 5, there are at most five ticks and six checks.
        for (int i = 0; i < max && !check.holds(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return check.holds();
    }

    // ---------------------------------------------------------------- live XT measurement

    @Test
    public void liveEcgDrawsTheBandsSamplesAndStoresEachFullIntervalInItsHistory() throws Exception {
        String mac = "C0:23:00:00:00:01", mid = "ecg-xt";
        BandStandIn band = home(mac, mid);
        click(main.findViewById(R.id.llEcgXt));
        ActivityController<EcgXtTestActivity> controller = opened(main, EcgXtTestActivity.class);
        EcgXtTestActivity xt = controller.get();
        // The XT screen is given window focus before the wait for the band's ECG flag.
        controller.windowFocusChanged(true);
        assertTrue(BandStandIn.runUntil(() -> band.ecgOn, 5000));

        // the guide
        click(xt.findViewById(R.id.ivGuide));
        opened(xt, EcgGuideActivity.class);

        // the band's samples pass the DSP and reach the screen while it measures
        click(xt.findViewById(R.id.bTest));
        // The heart-rate text must equal the band's own rate within five simulated seconds.
        assertTrue(seconds(5, () -> text(xt, R.id.tvHeart).equals(String.valueOf(band.ecgRate))));
        // Before a full interval has passed, the new-record link stays hidden.
        assertEquals(View.INVISIBLE, xt.findViewById(R.id.tvNewRecord).getVisibility());

        // a full interval is stored as a record of the XT session and offered on the screen
        assertTrue(seconds(320, () -> xt.findViewById(R.id.tvNewRecord).getVisibility() == View.VISIBLE));
        List<EcgSession2> sessions = db.queryEcgSession2(mid, mac);
        assertEquals(1, sessions.size());
        assertEquals(CommonAttributes.ECG_TYPE_XT, sessions.get(0).type);
        assertEquals(1, sessions.get(0).count);
        List<EcgRecord2> records = db.queryEcgRecords2(sessions.get(0).sessionid);
        assertEquals(1, records.size());
        int samples = records.get(0).ecgdatacount;
        // The sample count must be a multiple of 12 and lie between 256*297 = 76,032 and 256*302 =
        // 77,312.
        assertTrue(samples + " samples", samples % 12 == 0 && samples >= 256 * 297 && samples <= 256 * 302);

        // its history lists the record
        click(xt.findViewById(R.id.tvNewRecord));
        EcgHistoryActivity history = opened(xt, EcgHistoryActivity.class).get();
        ExpandableListAdapter list = ((ExpandableListView) history.findViewById(R.id.elvHistory)).getExpandableListAdapter();
        assertEquals(1, list.getGroupCount());
        assertEquals(1, list.getChildrenCount(0));
        // Each child row of the adapter is a map. Its tvHeart entry is the record's rate followed
        // by a space and the bpm unit.
        assertEquals(records.get(0).heartRate + " " + app.getString(R.string.unit_bpm),
                ((HashMap<?, ?>) list.getChild(0, 0)).get("tvHeart"));

        // stopped and left: the band's ECG mode ends
        click(xt.findViewById(R.id.bTest));
        // The test stops the measurement first, then taps back. Once the screen is finishing, the
        // band must leave ECG mode.
        click(xt.findViewById(R.id.ivBack));
        assertTrue(xt.isFinishing());
        assertTrue(BandStandIn.runUntil(() -> !band.ecgOn, 5000));
    }

    @Test
    public void xtCountsFastBeatsFromTheSamplesAndAnIntervalStoppedEarlyIsNotStored() throws Exception {
        String mac = "C0:23:00:00:00:02", mid = "ecg-xt-rules";
        BandStandIn band = home(mac, mid);
        // At 120 bpm, the screen should report fast beats but no slow beats.
        band.ecgRate = 120;
        // The XT screen is built directly, with no intent, rather than from a home-tile tap.
        ActivityController<EcgXtTestActivity> controller = Robolectric.buildActivity(EcgXtTestActivity.class).setup();
        EcgXtTestActivity xt = controller.get();
        controller.windowFocusChanged(true);
        click(xt.findViewById(R.id.bTest));
        assertTrue(seconds(5, () -> text(xt, R.id.tvHeart).equals("120") && !text(xt, R.id.tvFastBeatTimes).equals("--")));
        assertEquals("--", text(xt, R.id.tvSlowBeatTimes));
        click(xt.findViewById(R.id.bTest));
        // Running 400 seconds after the stop, longer than the 320 a full interval needs, shows
        // that the stop is what kept the session out of the database.
        ShadowLooper.idleMainLooper(400, TimeUnit.SECONDS);
        assertEquals(0, db.queryEcgSession2(mid, mac).size());
        assertEquals(View.INVISIBLE, xt.findViewById(R.id.tvNewRecord).getVisibility());
    }

    // ---------------------------------------------------------------- classic test and session history

    @Test
    public void classicTestRecordsASessionThatTheHistoryLists() throws Exception {
        String mac = "C0:23:00:00:00:03", mid = "ecg-classic";
        BandStandIn band = home(mac, mid);
        EcgTestActivity test = Robolectric.buildActivity(EcgTestActivity.class).setup().get();
        test.findViewById(R.id.bTest).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.ecgOn, 5000));
        // The classic test is given up to 40 simulated seconds to produce a result text.
        assertTrue(seconds(40, () -> !text(test, R.id.tvResult).isEmpty()));
        assertTrue(BandStandIn.runUntil(() -> !band.ecgOn, 5000));

        List<EcgSession2> sessions = db.queryEcgSession2(mid, mac);
        assertEquals(1, sessions.size());
        assertEquals(CommonAttributes.ECG_TYPE_NORMAL, sessions.get(0).type);
        EcgRecord2 record = db.queryEcgRecords2(sessions.get(0).sessionid).get(0);
        // At least 256*28 = 7,168 samples must be stored.
        assertTrue(record.ecgdatacount >= 256 * 28);
        // There is one history row per sample, so the row count equals the record's sample count.
        assertEquals(record.ecgdatacount, db.queryEcgHistorys2(record.ecgid).size());
        // the band's steady rhythm: its heart rate, no findings, full score
        assertEquals(band.ecgRate, record.heartRate);
        // With the band's steady rhythm, every one of the six score fields is zero.
        assertEquals("0,0,0,0,0,0", record.ecgScore);
        assertEquals(100, record.healthScore);

        click(main.findViewById(R.id.llEcg));
        EcgSessionHistoryActivity history = opened(main, EcgSessionHistoryActivity.class).get();
        ExpandableListAdapter list = ((ExpandableListView) history.findViewById(R.id.elvHistory)).getExpandableListAdapter();
        assertEquals(1, list.getGroupCount());
        assertEquals(record.heartRate + " " + app.getString(R.string.unit_bpm),
                ((HashMap<?, ?>) list.getChild(0, 0)).get("tvHeart"));
    }

    @Test
    public void classicTestNeedsTheBandAndKeepsNothingStoppedEarlyAndFindsAFastRhythm() throws Exception {
        String mac = "C0:23:00:00:00:04", mid = "ecg-classic-rules";
        BandStandIn band = home(mac, mid);
        EcgTestActivity test = Robolectric.buildActivity(EcgTestActivity.class).setup().get();
        // no band service: no test starts
        DupMainActivity.mService = null;
        // With no service, the tap leaves the button on its start label.
        test.findViewById(R.id.bTest).performClick();
        assertEquals(app.getString(R.string.Chest_Main_Start), text(test, R.id.bTest));

        // The service is put back behind the band's check, as AppStart wires it.
        DupMainActivity.mService = band.behindCheck(AppStart.service);
        test.findViewById(R.id.bTest).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.ecgOn, 5000));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        test.findViewById(R.id.bTest).performClick();      // stopped early
        // Sixty seconds after a stop at five seconds, no session may exist.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, db.queryEcgSession2(mid, mac).size());

        // A rate of 120 sets the first score field to 1 and lowers the health score from 100 to
        // 85.
        band.ecgRate = 120;
        test.findViewById(R.id.bTest).performClick();
        assertTrue(seconds(40, () -> !text(test, R.id.tvResult).isEmpty()));
        EcgRecord2 record = db.queryEcgRecords2(db.queryEcgSession2(mid, mac).get(0).sessionid).get(0);
        assertEquals(120, record.heartRate);
        assertEquals("1,0,0,0,0,0", record.ecgScore);
        assertEquals(85, record.healthScore);
    }
}
