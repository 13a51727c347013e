/*
 * Drives finding, pairing and running a band through the app's real screens, with the band's
 * behaviour supplied by BandStandIn. Every test builds its scene with mainScreen: it optionally
 * stores a bound device row and binds SampleBleService. It then starts DupMainActivity and, once
 * the SDK's licence answer is in, points DupMainActivity.mService at band.behindCheck(service).
 * Bound tests connect at once; unbound tests reach the band by scanning, by QR code, or through
 * the guide. Checks read what the band recorded (all frames, the latest frame per op, and typed
 * fields), the running data in the database, and the views. The database singleton outlives each
 * test, so forgetTheBand resets the device row and the settings these tests change.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.camera.DecoderActivity;
import com.lanratra.ibraceletplus.aigoband.guide.GuideActivity;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SettingMoreActivity;
import com.lanratra.ibraceletplus.aigoband.util.DateUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.meltelio.sdk.ble.keepfit.aidl.IRemoteService;
import com.meltelio.sdk.ble.keepfit.service.utils.ByteConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.started;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding, pairing and running the band: the first-run guide, the device tab's scan list and QR route, the settings
 * the app gives the band on its first connection, the band's feature flags, time, power modes, find band and
 * anti-lost, battery and the service's notification. The band stand-in answers behind the SDK's licence check.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BandSetupTest {
    /**
     * All of these are set by mainScreen; the first-connect test also takes db earlier to store
     * settings before the app reads them.
     */
    private Application app;
    private BandStandIn band;
    private SampleBleService service;
    private IRemoteService binder;
    private IBraceletplusSQLiteHelper db;

    /** The band (bound before or not) and the main screen; the app's calls reach the band behind the licence check. */
    private DupMainActivity mainScreen(String mac, boolean bound) throws Exception {
        // Leaves the band as BandStandIn builds it.
        return mainScreen(mac, bound, b -> { });
    }

    /**
     * Runs on the band before the service binds, so the app's first queries already get the
     * changed features or battery.
     */
    private interface BandSetup {
        void on(BandStandIn band);
    }

    /** As above, with the band's state (features, battery) set before the app asks for it. */
    private DupMainActivity mainScreen(String mac, boolean bound, BandSetup setup) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted so the service's scan and connect calls pass their permission checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        band = new BandStandIn(app, "AigoBand", mac, 7);
        setup.on(band);
        db = IBraceletplusSQLiteHelper.getInstance();
        // the database stays open for the whole JVM: nobody is logged in, no band is bound unless the test binds one
        db.addRunningData("Token", "");
        // Always cleared first; a device row is then stored only for a bound band, which skips the
        // guide and connects at start.
        db.deleteDeviceInfoData();
        if (bound) {
            BleDeviceItem item = new BleDeviceItem();
            item.setBleDeviceName(band.name);
            item.setBleDeviceAddress(band.address);
            db.insertDeviceInfo(item);
        }
        service = AppStart.bindService();
        // The test talks to the service through the same AIDL interface the app uses.
        binder = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        AppStart.topTask(main);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Waits up to 20 seconds until the activity has its service and the licence answer is no
        // longer 200; only then can mService be replaced.
        assertTrue(BandStandIn.runUntil(() -> DupMainActivity.mService != null && binder.isAuthrize() != 200, 20000));
        // From here on, the app's calls through mService reach the band's answers.
        DupMainActivity.mService = band.behindCheck(service);
        if (bound) {
            // Unbound tests reach a connection through the scan list, the guide or the QR route
            // instead.
            band.connect(service);
        }
        return main;
    }

    @After
    public void forgetTheBand() {
        // the database stays open for the whole JVM: leave no band and no settings of these tests behind
        if (db != null) {
            db.deleteDeviceInfoData();
            // These are the values the other tests in the same JVM run with.
            db.addRunningData("P_ENABLE_TIME_24", "0");
            db.addRunningData("P_GOAL_STEP", "4000");
            db.addRunningData("Height", "170");
            // the flags of the stand-in's usual band, where the feature test's band differs
            db.addRunningData("FUNCTION_WECHAT", "false");
            db.addRunningData("FUNCTION_TIME", "true");
            db.addRunningData("FUNCTION_TEMPERATURE", "false");
            db.addRunningData("FUNCTION_SPORT", "true");
            db.addRunningData("FUNCTION_HIDE_CALL", "false");
        }
    }

    private static View deviceTab(DupMainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        // The tab's content is whatever fragment sits in flMain after the switch; the idle lets it
        // attach and build its view.
        return main.getSupportFragmentManager().findFragmentById(R.id.flMain).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the search, lets the band advertise and returns the scan list once it shows the band. */
    private ListView scan(View setting) throws Exception {
        // The tap starts the search, and the band then advertises at -45 dBm.
        setting.findViewById(R.id.tvHint).performClick();
        ShadowLooper.idleMainLooper();
        band.advertise(-45);
        ListView list = setting.findViewById(R.id.lvDevice);
        // Exactly one row must show, since only this band advertises.
        assertTrue(BandStandIn.runUntil(() -> list.getCount() == 1, 5000));
        return list;
    }

    private void confirm() {
        // Taps the positive button of the latest alert dialog and runs what it posts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstRunGuideFindsTheBandAndGoesOnToTheMainScreen() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:01", false);
        // started returns the intent the activity started for that class, or null; with no band
        // stored and no token, the guide must open.
        Intent guideIntent = started(main, GuideActivity.class);
        assertTrue("no band and no login open the guide", guideIntent != null);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();

        // The guide's window holds the same search and list views, so scan works on it as on the
        // device tab.
        ListView list = scan(guide.getWindow().getDecorView());
        assertEquals(band.name, text(list.getAdapter().getView(0, null, list), R.id.tvName));
        // A null row view is enough here: the click goes through the list's item click listener.
        list.performItemClick(null, 0, 0);

        assertTrue(started(guide, DupMainActivity.class) != null);
        assertTrue(guide.isFinishing());
        // Choosing the band stores it as the bound device before the connection is checked.
        assertEquals(band.address, db.getBleDeviceInfo().getBleDeviceAddress());
        assertTrue(BandStandIn.runUntil(() -> binder.isConnectBt(), 10000));
    }

    @Test
    public void deviceTabScanTapConnectsShowsTheBandThenUnbinds() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:02", false, b -> b.features[7] = 0x18); // battery shown, low/full notice
        View setting = deviceTab(main);
        ListView list = scan(setting);
        assertEquals(band.address, text(list.getAdapter().getView(0, null, list), R.id.tvMac));
        // seen again: the row's signal is updated, no second row
        band.advertise(-70);
        // Polls up to five seconds for the RSSI text to change to "-70".
        assertTrue(BandStandIn.runUntil(() -> text(list.getAdapter().getView(0, null, list), R.id.tvRssi).equals("-70"), 5000));
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);

        // Version, battery text and battery visibility are all waited for together, since they
        // arrive in separate answers.
        assertTrue(BandStandIn.runUntil(() -> text(setting, R.id.tvDeviceVersion).endsWith("V100")
                && text(setting, R.id.tvBattery).equals("80%") && setting.findViewById(R.id.tvBattery).getVisibility() == View.VISIBLE, 10000));
        assertEquals(band.name, text(setting, R.id.tvDeviceName));
        assertTrue(text(setting, R.id.tvDeviceMac).endsWith(band.address));

        // Unbinding needs the confirm dialog; afterwards the stored address is empty and the
        // search layout shows again.
        setting.findViewById(R.id.ivDisconnect).performClick();
        confirm();
        assertTrue(BandStandIn.runUntil(() -> !binder.isConnectBt(), 5000));
        assertTrue(db.getBleDeviceInfo().getBleDeviceAddress().isEmpty());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.llDeviceSearch).getVisibility());
    }

    @Test
    public void qrCodeOfTheBandFindsAndConnectsIt() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:03", false);
        View setting = deviceTab(main);
        setting.findViewById(R.id.ivScanQr).performClick();
        Intent scanQr = started(main, DecoderActivity.class);
        // the host: a phone with a back camera
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class, scanQr).setup().get();
        // the camera's reader decodes the code printed for the band
        decoder.onQRCodeRead("http://band.example/bind?jyname=AigoBand&mac=C01122334503", new android.graphics.PointF[0]);
        assertTrue(decoder.isFinishing());
        // The decoder's result is passed back by hand, since Robolectric does not deliver it.
        shadowOf(main).receiveResult(scanQr, shadowOf(decoder).getResultCode(), shadowOf(decoder).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Advertising after the result has been handled lets the search it starts find the band.
        band.advertise(-60);

        assertTrue(BandStandIn.runUntil(() -> binder.isConnectBt(), 10000));
        assertEquals(band.address, db.getBleDeviceInfo().getBleDeviceAddress());
        assertEquals(band.name, text(setting, R.id.tvDeviceName));
    }

    @Test
    public void firstConnectGivesTheBandTheAppsSettings() throws Exception {
        String mac = "C0:11:22:33:45:04";
        ServerStandIn.start();
        // Taken before mainScreen because these settings must be in the database before the first
        // connection sends them.
        db = IBraceletplusSQLiteHelper.getInstance();
        db.addRunningData("FUNCTION_TIME", "true");
        db.addRunningData("P_ENABLE_TIME_24", "1");
        db.addRunningData("P_GOAL_STEP", "7000");
        db.addRunningData("Height", "181");
        // A type-0 entry, enabled, from 23:15 to 06:45, which comes back in the 1B frame.
        AlarmInfoItem quiet = new AlarmInfoItem();
        quiet.setType(0);
        quiet.setEnable(1);
        quiet.setStarthour(23);
        quiet.setStartminute(15);
        quiet.setEndhour(6);
        quiet.setEndminute(45);
        db.insertAlarmInfo(quiet, mac);
        // A type-5 sedentary reminder, enabled, repeating every 45 minutes from 9:00 to 18:30.
        AlarmInfoItem sedentary = new AlarmInfoItem();
        sedentary.setType(5);
        sedentary.setEnable(1);
        sedentary.setSnooze(45);
        sedentary.setStarthour(9);
        sedentary.setEndhour(18);
        sedentary.setEndminute(30);
        db.insertAlarmInfo(sedentary, mac);
        DupMainActivity main = mainScreen(mac, true);

        // The 1B frame and five alarms on the band mark the end of the first-connect settings.
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x1B) && band.alarms.size() == 5, 10000));
        assertTrue("a bound band skips the first-run guide", started(main, GuideActivity.class) == null);
        // The app id the band receives is the first 18 characters of the phone's unique id.
        assertEquals(SysUtil.getPhoneUniqueId(main.sharedPreferences).substring(0, 18), band.appId);
        assertEquals(DateUtil.getHourFormat(main, 1), band.hourFormat);
        assertEquals(181, band.height);
        assertEquals(7000, band.goal);
        // After the first connect the database holds five type-1 alarms for this MAC.
        assertEquals(5, db.queryAlarmInfos(1, mac).size());
        assertEquals(2, band.reminders.size());
        assertTrue(band.latest.containsKey(0x19));
        // an enabled sedentary reminder is sent in seconds with its hours
        assertArrayEquals(ByteConverter.intToBytes(45 * 60), Arrays.copyOfRange(band.latest.get(0x08), 1, 5));
        assertArrayEquals(new byte[]{9, 0, 18, 30}, Arrays.copyOfRange(band.latest.get(0x08), 5, 9));
        // Bytes 5 to 9 are the enable flag, then start and end hour and minute: 1, 23:15, 6:45.
        assertArrayEquals(new byte[]{1, 23, 15, 6, 45}, Arrays.copyOfRange(band.latest.get(0x1B), 5, 10));
    }

    @Test
    public void bandFeatureFlagsAreStoredAndShowOrHideTheTilesAndRows() throws Exception {
        // wechat (flag 0) on, time (3) and anti-lost (4) off, temperature (10) on, sport (24) off, hide call (49) on
        DupMainActivity main = mainScreen("C0:11:22:33:45:05", true, b -> {
            b.features[0] = 0x67;
            b.features[1] = (byte) 0xEC;
            b.features[3] = (byte) 0xC6;
            b.features[6] = 0x02;
        });
        // Polls until the flags have been stored; the 1B frame shows the first-connect settings
        // are done.
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x1B) && db.getRunningData("FUNCTION_HIDE_CALL", "").equals("true")
                && db.getRunningData("FUNCTION_TEMPERATURE", "").equals("true"), 5000));
        assertEquals("true", db.getRunningData("FUNCTION_WECHAT", ""));
        assertEquals("false", db.getRunningData("FUNCTION_LOST", ""));
        assertEquals("false", db.getRunningData("FUNCTION_SPORT", ""));
        // The dial flag is read as true from the same feature bytes.
        assertEquals("true", db.getRunningData("FUNCTION_DIAL", ""));

        // home: temperature gathers heart and blood into one health tile, no sport tile
        View home = main.getSupportFragmentManager().findFragmentById(R.id.flMain).getView();
        android.widget.GridView tiles = home.findViewById(R.id.gvMain);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            names.append(((java.util.Map<?, ?>) tiles.getAdapter().getItem(i)).get("tvName")).append(';');
        }
        // Three tiles remain, and the last one is health.
        assertEquals(3, tiles.getAdapter().getCount());
        assertTrue(names.toString().endsWith(main.getString(R.string.health) + ";"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvHealthTemperature).getVisibility());
        // The ECG row stays hidden with these flags.
        assertEquals(View.GONE, home.findViewById(R.id.tvHealthEcg).getVisibility());

        View setting = deviceTab(main);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rlWechat).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.llCall).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.llSms).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.llDial).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.mrlLost).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.mrlTime).getVisibility());
        // a band without the time function is always given the band's own format (0)
        int sent = band.received.size();
        setting.findViewById(R.id.tvTime).performClick();
        // Item 2 is picked, yet the frame must carry 0 when the time function is off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(BandStandIn.runUntil(() -> lastFrame(0x1D, sent) != null, 5000));
        assertEquals(0, lastFrame(0x1D, sent)[1]);
    }

    @Test
    public void timeFormatReachesTheBandAndTheBandAsksForTheTime() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:06", true);
        // the first-connect settings have reached the band (their last frame, 1B)
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x1B) && db.getRunningData("FUNCTION_TIME", "").equals("true"), 5000));
        View setting = deviceTab(main);
        int sent = band.received.size();
        setting.findViewById(R.id.tvTime).performClick();
        // Item 1 shows the 12-hour text, stores "1" and sends DateUtil.getHourFormat(main, 1) in
        // byte 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(BandStandIn.runUntil(() -> lastFrame(0x1D, sent) != null, 5000));
        assertEquals(DateUtil.getHourFormat(main, 1), lastFrame(0x1D, sent)[1]);
        assertEquals(main.getString(R.string.setting_time_12), text(setting, R.id.tvTime));
        assertEquals("1", db.getRunningData("P_ENABLE_TIME_24", ""));

        int asked = band.received.size();
        // When the band asks for the time, the app answers with both a 01 and a 48 frame.
        band.push(0x06, 67);
        assertTrue(BandStandIn.runUntil(() -> lastFrame(0x01, asked) != null && lastFrame(0x48, asked) != null, 5000));
        // Local time is UTC seconds plus the zone offset: at +1 hour, 3600 is added. The band's
        // clock must be within five seconds of it.
        long phoneLocal = (System.currentTimeMillis() + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 1000;
        assertTrue(Math.abs(band.clockLocal - phoneLocal) < 5);
    }

    private byte[] lastFrame(int op, int from) {
        // Returns the last frame with this op at or after index from, or null when there is none;
        // byte 0 is masked as in BandListsTest.
        byte[] last = null;
        for (int i = from; i < band.received.size(); i++) {
            if ((band.received.get(i)[0] & 0xff) == op) {
                last = band.received.get(i);
            }
        }
        return last;
    }

    @Test
    public void lowPowerRestartAndResetSendTheirDeviceModes() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:07", true);
        View setting = deviceTab(main);
        int[] views = {R.id.tvLow, R.id.tvRestart, R.id.tvReset};
        for (int i = 0; i < views.length; i++) {
            setting.findViewById(views[i]).performClick();
            confirm();
            int count = i + 1;
            // Waiting for the list to grow after each tap keeps the three modes in order: low
            // power, then restart, then reset.
            assertTrue(BandStandIn.runUntil(() -> band.deviceModes.size() == count, 5000));
        }
        // Bytes 1 to 8 of each recorded frame are compared with the fixed pattern of its mode.
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0x98, 0x76, 0x54, 0x32, 0x10},
                Arrays.copyOfRange(band.deviceModes.get(0), 1, 9));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0},
                Arrays.copyOfRange(band.deviceModes.get(1), 1, 9));
        assertArrayEquals(new byte[]{0x12, 0x34, 0x12, 0x34, 0x12, 0x34, 0x12, 0x34},
                Arrays.copyOfRange(band.deviceModes.get(2), 1, 9));
    }

    @Test
    public void findBandAndAntiLostFromTheMoreSettings() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:08", true, b -> b.features[0] = 0x7E); // flag 4: anti-lost
        assertTrue(BandStandIn.runUntil(() -> db.getRunningData("FUNCTION_LOST", "").equals("true"), 5000));
        View setting = deviceTab(main);
        // The more screen is built from the intent the tap started.
        setting.findViewById(R.id.tvMore).performClick();
        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class, started(main, SettingMoreActivity.class)).setup().get();

        more.findViewById(R.id.tvFind).performClick();
        // Find band shows up on the band as a recorded vibration with the value 5.
        assertTrue(BandStandIn.runUntil(() -> band.vibrations.contains(5), 5000));

        assertEquals(View.VISIBLE, more.findViewById(R.id.mrlLost).getVisibility());
        // Turning anti-lost on reaches the band and is stored under a key ending with the band's
        // address.
        more.findViewById(R.id.sLost).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.antiLost, 5000));
        assertEquals("true", db.getRunningData("P_ENABLE_LOST" + band.address, ""));
    }

    @Test
    public void lowAndFullBatteryAreNoticedOnce() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:09", true, b -> {
            b.battery = 5;
            b.features[7] = 0x18;
        });
        View setting = deviceTab(main);
        // Waits until the battery shows 5% and the band's wish for low and full notices is stored
        // in the preferences.
        assertTrue(BandStandIn.runUntil(() -> text(setting, R.id.tvBattery).equals("5%")
                && main.sharedPreferences.getString("FUNCTION_SHOW_BATTERY_LOW_FULL", "").equals("true"), 5000));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tvBattery).getVisibility());
        String low = main.getString(R.string.notify_battery_low);
        String full = main.getString(R.string.notify_battery_full);
        // the band's next report, once the app knows the band wants the notices
        band.push(0x0B, 5, 0);
        assertTrue(BandStandIn.runUntil(() -> notices(low) == 1, 5000));
        // Level 4 repeats the low state and must not add a second low notice; level 100 with flag
        // 1 brings the full notice.
        band.push(0x0B, 4, 0);
        band.push(0x0B, 100, 1);
        assertTrue(BandStandIn.runUntil(() -> notices(full) == 1 && text(setting, R.id.tvBattery).equals("100%"), 5000));
        // A second full report must not show the notice again.
        band.push(0x0B, 100, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("each notice shows once", 1, notices(low));
        assertEquals(1, notices(full));
    }

    @Test
    public void scanListAlsoShowsPhoneBondedBandsSeenBeforeAndOnlyThose() throws Exception {
        DupMainActivity main = mainScreen("C0:11:22:33:45:12", false);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        android.bluetooth.BluetoothDevice other = adapter.getRemoteDevice("C0:11:22:33:45:99");
        shadowOf(other).setName("OtherBand");
        // Two devices are bonded on the phone, but only one has been seen in an earlier scan.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(Arrays.asList(adapter.getRemoteDevice(band.address), other)));
        // This key marks the band as seen before; the other bonded device has no key, so it stays
        // off the list.
        db.addRunningData("P_SCAN_DEVICE_CHECK_" + band.address, "true");
        View setting = deviceTab(main);
        setting.findViewById(R.id.tvHint).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = setting.findViewById(R.id.lvDevice);
        assertEquals("only the bonded band seen in an earlier scan, before it advertises", 1, list.getCount());
        assertEquals(band.address, text(list.getAdapter().getView(0, null, list), R.id.tvMac));
        list.performItemClick(null, 0, 0);
        // The band advertises only after the tap, so the connect has to wait until it can be
        // found.
        band.advertise(-50);
        assertTrue(BandStandIn.runUntil(() -> binder.isConnectBt(), 10000));
        assertEquals(band.address, db.getBleDeviceInfo().getBleDeviceAddress());
    }

    @Test
    public void unbindingABandThatKeepsItsBindingWaitsForTheBandsAck() throws Exception {
        // With bindFlag 1 the band keeps its binding until it acknowledges the unbind.
        DupMainActivity main = mainScreen("C0:11:22:33:45:11", false, b -> b.bindFlag = 1);
        View setting = deviceTab(main);
        ListView list = scan(setting);
        list.performItemClick(null, 0, 0);
        assertTrue(BandStandIn.runUntil(() -> binder.isConnectBt() && text(setting, R.id.tvDeviceVersion).endsWith("V100"), 10000));

        setting.findViewById(R.id.ivDisconnect).performClick();
        confirm();
        // The last bind event must carry 5 in byte 1.
        assertTrue(BandStandIn.runUntil(() -> !band.bindEvents.isEmpty(), 5000));
        assertEquals(5, band.bindEvents.get(band.bindEvents.size() - 1)[1]);
        assertEquals("the band is kept until it acknowledges", band.address, db.getBleDeviceInfo().getBleDeviceAddress());
        // Once the band acknowledges, the address is cleared and the connection drops.
        assertTrue(BandStandIn.runUntil(() -> db.getBleDeviceInfo().getBleDeviceAddress().isEmpty() && !binder.isConnectBt(), 5000));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.llDeviceSearch).getVisibility());
    }

    private static int notices(String message) {
        int count = 0;
        // ShadowDialog keeps every dialog shown so far, so a notice shown twice counts twice; only
        // exact message matches count.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            View text = d.findViewById(android.R.id.message);
            if (text instanceof TextView && message.equals(((TextView) text).getText().toString())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void serviceNotificationShowsTodaysSteps() throws Exception {
        mainScreen("C0:11:22:33:45:10", true);
        long now = System.currentTimeMillis() / 1000;
        // The current Unix time goes out low byte first in four bytes, then the steps: 0xD2, 0x04
        // is 0x04D2, which is 1234.
        band.push(0x03, (int) now & 0xff, (int) (now >> 8) & 0xff, (int) (now >> 16) & 0xff, (int) (now >> 24) & 0xff,
                0xD2, 0x04, 0, 0);
        // Polls the foreground notification until its text ends with the step count.
        assertTrue(BandStandIn.runUntil(() -> {
            Notification n = shadowOf(service).getLastForegroundNotification();
            return n != null && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).endsWith(":1234");
        }, 5000));
        assertEquals(app.getString(R.string.current_steps) + ":1234",
                String.valueOf(shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
