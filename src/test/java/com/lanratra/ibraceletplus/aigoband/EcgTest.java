package com.lanratra.ibraceletplus.aigoband;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.bean.EcgRecord2;
import com.lanratra.ibraceletplus.aigoband.bean.EcgSession2;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgGuideActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgSessionHistoryActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgTestActivity;
import com.lanratra.ibraceletplus.aigoband.ecg.EcgXtTestActivity;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.meltelio.sdk.ble.keepfit.aidl.IServiceCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
    private SampleBleService service;
    private DupMainActivity main;

    @After
    public void restore() {
        db.addRunningData("memberid", member);
        db.deleteDeviceInfoData();
        DupMainActivity.mService = null;
    }

    /** The member's bound band, the main screen on the app's band service bound the way the host binds it. */
    private BandStandIn home(String mac, String mid, boolean connect) throws Exception {
        ServerStandIn.start();
        db.addRunningData("memberid", mid);
        db.deleteDeviceInfoData();
        BleDeviceItem item = new BleDeviceItem();
        item.setBleDeviceName("AigoBand");
        item.setBleDeviceAddress(mac);
        db.insertDeviceInfo(item);
        BandStandIn band = connect ? new BandStandIn(app, "AigoBand", mac, 23) : null;
        service = Robolectric.buildService(SampleBleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleBleService.class),
                service.onBind(new Intent(app, SampleBleService.class)));
        DupMainActivity.mService = null;
        main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        if (connect) {
            band.connect(service);
            DupMainActivity.mService = band.behindCheck(service);
        }
        return band;
    }

    /** A tap on a Butter Knife-bound view (its debouncer re-enabled, as a main-looper post would). */
    private static void click(View v) throws Exception {
        ShadowLooper.idleMainLooper();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        v.performClick();
    }

    /** The screen the last tap started, built from its intent. */
    private <T extends android.app.Activity> ActivityController<T> opened(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper's clock on, a second at a time, until the condition holds. */
    private static boolean seconds(int max, BandStandIn.Check check) throws Exception {
        for (int i = 0; i < max && !check.holds(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return check.holds();
    }

    /** The band's ECG frames as the SDK hands them on: seconds of samples at 256 a second, a beat every 0.8 s (75 bpm). */
    private void beats(int seconds) throws Exception {
        Field f = DupMainActivity.class.getDeclaredField("mServiceCallback");
        f.setAccessible(true);
        IServiceCallback callback = (IServiceCallback) f.get(main);
        for (int s = 0; s < seconds * 256; s += 12) {
            int[] values = new int[12];
            for (int i = 0; i < 12; i++) {
                values[i] = 2048 + ((s + i) % 205 < 5 ? 600 : 0);
            }
            callback.onGetEcgValue(0, values);
            if (s % 256 < 12) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- live XT measurement

    @Test
    public void liveEcgDrawsTheBandsSamplesAndStoresEachFullIntervalInItsHistory() throws Exception {
        String mac = "C0:23:00:00:00:01", mid = "ecg-xt";
        BandStandIn band = home(mac, mid, true);
        click(main.findViewById(R.id.llEcgXt));
        ActivityController<EcgXtTestActivity> controller = opened(main, EcgXtTestActivity.class);
        EcgXtTestActivity xt = controller.get();
        controller.windowFocusChanged(true);
        assertTrue(BandStandIn.runUntil(() -> band.ecgOn, 5000));

        // the guide
        click(xt.findViewById(R.id.ivGuide));
        opened(xt, EcgGuideActivity.class);

        // the band's samples pass the DSP and reach the screen while it measures
        click(xt.findViewById(R.id.bTest));
        assertTrue(seconds(5, () -> !text(xt, R.id.tvHeart).isEmpty()));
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
        assertTrue(samples + " samples", samples % 12 == 0 && samples >= 12 * 297 && samples <= 12 * 302);

        // its history lists the record
        click(xt.findViewById(R.id.tvNewRecord));
        EcgHistoryActivity history = opened(xt, EcgHistoryActivity.class).get();
        ExpandableListAdapter list = ((ExpandableListView) history.findViewById(R.id.elvHistory)).getExpandableListAdapter();
        assertEquals(1, list.getGroupCount());
        assertEquals(1, list.getChildrenCount(0));
        assertEquals(records.get(0).heartRate + " " + app.getString(R.string.unit_bpm),
                ((HashMap<?, ?>) list.getChild(0, 0)).get("tvHeart"));

        // stopped and left: the band's ECG mode ends
        click(xt.findViewById(R.id.bTest));
        click(xt.findViewById(R.id.ivBack));
        assertTrue(xt.isFinishing());
        assertTrue(BandStandIn.runUntil(() -> !band.ecgOn, 5000));
    }

    @Test
    public void xtHeartRateComesFromTheSamplesAndAnIntervalStoppedEarlyIsNotStored() throws Exception {
        String mac = "C0:23:00:00:00:02", mid = "ecg-xt-rules";
        home(mac, mid, false);
        ActivityController<EcgXtTestActivity> controller = Robolectric.buildActivity(EcgXtTestActivity.class).setup();
        EcgXtTestActivity xt = controller.get();
        controller.windowFocusChanged(true);
        click(xt.findViewById(R.id.bTest));
        beats(3);
        assertEquals("75", text(xt, R.id.tvHeart));
        assertEquals("--", text(xt, R.id.tvFastBeatTimes));
        click(xt.findViewById(R.id.bTest));
        ShadowLooper.idleMainLooper(400, TimeUnit.SECONDS);
        assertEquals(0, db.queryEcgSession2(mid, mac).size());
        assertEquals(View.INVISIBLE, xt.findViewById(R.id.tvNewRecord).getVisibility());
    }

    // ---------------------------------------------------------------- classic test and session history

    @Test
    public void classicTestRecordsASessionThatTheHistoryLists() throws Exception {
        String mac = "C0:23:00:00:00:03", mid = "ecg-classic";
        BandStandIn band = home(mac, mid, true);
        EcgTestActivity test = Robolectric.buildActivity(EcgTestActivity.class).setup().get();
        test.findViewById(R.id.bTest).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.ecgOn, 5000));
        assertTrue(seconds(40, () -> !text(test, R.id.tvResult).isEmpty()));
        assertTrue(BandStandIn.runUntil(() -> !band.ecgOn, 5000));

        List<EcgSession2> sessions = db.queryEcgSession2(mid, mac);
        assertEquals(1, sessions.size());
        assertEquals(CommonAttributes.ECG_TYPE_NORMAL, sessions.get(0).type);
        EcgRecord2 record = db.queryEcgRecords2(sessions.get(0).sessionid).get(0);
        assertTrue(record.ecgdatacount >= 12 * 29);
        assertEquals(record.ecgdatacount, db.queryEcgHistorys2(record.ecgid).size());

        click(main.findViewById(R.id.llEcg));
        EcgSessionHistoryActivity history = opened(main, EcgSessionHistoryActivity.class).get();
        ExpandableListAdapter list = ((ExpandableListView) history.findViewById(R.id.elvHistory)).getExpandableListAdapter();
        assertEquals(1, list.getGroupCount());
        assertEquals(record.heartRate + " " + app.getString(R.string.unit_bpm),
                ((HashMap<?, ?>) list.getChild(0, 0)).get("tvHeart"));
    }

    @Test
    public void classicHeartRateComesFromTheSamplesAndAStoppedOrUnconnectedTestKeepsNothing() throws Exception {
        String mac = "C0:23:00:00:00:04", mid = "ecg-classic-rules";
        BandStandIn band = home(mac, mid, true);
        EcgTestActivity test = Robolectric.buildActivity(EcgTestActivity.class).setup().get();
        // no band service: no test starts
        DupMainActivity.mService = null;
        test.findViewById(R.id.bTest).performClick();
        assertEquals(app.getString(R.string.Chest_Main_Start), text(test, R.id.bTest));

        DupMainActivity.mService = band.behindCheck(service);
        test.findViewById(R.id.bTest).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.ecgOn, 5000));
        band.ecgOn = false;     // the band's own samples pause: the beats below are the only ones
        beats(5);
        assertEquals("75", text(test, R.id.tvHeart));
        test.findViewById(R.id.bTest).performClick();      // stopped early
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, db.queryEcgSession2(mid, mac).size());

        test.findViewById(R.id.bTest).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.ecgOn, 5000));
        band.ecgOn = false;
        beats(31);
        List<EcgSession2> sessions = db.queryEcgSession2(mid, mac);
        assertEquals(1, sessions.size());
        EcgRecord2 record = db.queryEcgRecords2(sessions.get(0).sessionid).get(0);
        assertEquals(75, record.heartRate);
        assertEquals(100, record.healthScore);
        assertEquals("0,0,0,0,0,0", record.ecgScore);
    }
}
