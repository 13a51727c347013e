package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.ota.BluetoothGattSingleton;
import com.lanratra.ibraceletplus.aigoband.ota.OtaActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaDialActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaWallpaperActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.CustomWallpaperActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.DialMarketActivity;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firmware update, the watch-face market and the custom watch face: each from where the user starts it, with the
 * server stand-in's update.json and dial JSON and the band stand-in taking the SUOTA transfer; then the rules the
 * transfers rest on (only a newer firmware is offered, a file whose MD5 differs is not sent).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OtaTest {
    private static final String DOWNLOADS = "http://download.vendor.example/apps/smartband/keepfit/";
    private Application app;
    private BandStandIn band;
    private DupMainActivity main;

    /** The band, bound before, connected behind the licence check with the main screen up and in front. */
    private void connect(String mac, int version, int cid) throws Exception {
        // a fresh process: no transfer link left from an earlier run
        BluetoothGattSingleton.setGatt(null);
        app = RuntimeEnvironment.getApplication();
        // the phone's storage, where the screens keep the files they send
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        band = new BandStandIn(app, "AigoBand", mac, 7);
        band.version = version;
        band.cid = cid;
        main = AppStart.mainWithBand(band);
        AppStart.topTask(main);
    }

    /** Waits until the main link to the band is up (the screens below refuse to start without it). */
    private static void linked() throws Exception {
        assertTrue(BandStandIn.runUntil(() -> DupMainActivity.mService.isConnectBt(), 20000));
    }

    @Test
    public void firmwarePromptDownloadsAndSendsTheFirmwareBlockByBlockThenRebootsTheBand() throws Exception {
        connect("C0:11:22:33:44:01", 100, 0x0A01);
        // after connecting the SDK asks update.json (and fetches the firmware with its MD5): a newer one is prompted
        assertTrue(BandStandIn.runUntil(() -> prompt() != null, 20000));
        assertTrue(((TextView) prompt().findViewById(android.R.id.message)).getText().toString().endsWith("V120"));
        prompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class, started(main, OtaActivity.class)).setup().get();
        assertTrue(BandStandIn.runUntil(() -> band.suotaRebooted, 60000));

        byte[] firmware = fetch(DOWNLOADS + "fwupdater/firmware.bin");
        assertArrayEquals(withChecksum(firmware), band.suotaFile.toByteArray());
        assertEquals(100, ((ProgressBar) ota.findViewById(R.id.pbOta)).getProgress());
        // the success is told in a dialog; the screen's line moves on with the check that the band's reconnect starts
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) != null
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString()
                .equals(ota.getString(R.string.upgrade_new_firmware_version_success))));
    }

    @Test
    public void dialMarketShowsTheServersDialsAndSendsTheChosenOne() throws Exception {
        connect("C0:11:22:33:44:02", 100, 0x0A01);
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        final int[] colours = {0xFF3366CC, 0xFFCC6633, 0xFF33CC66};
        final int[] thumbnails = {R.id.dial_img_1, R.id.dial_img_2, R.id.dial_img_3};
        assertTrue("the three thumbnails show the dial JSON's images", BandStandIn.runUntil(() -> {
            for (int i = 0; i < 3; i++) {
                ImageView iv = main.findViewById(thumbnails[i]);
                if (iv == null || !(iv.getDrawable() instanceof BitmapDrawable)
                        || !near(((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0), colours[i])) {
                    return false;
                }
            }
            return true;
        }, 20000));

        main.findViewById(R.id.llDialMarket).performClick();
        DialMarketActivity market = Robolectric.buildActivity(DialMarketActivity.class, started(main, DialMarketActivity.class)).setup().get();
        GridView grid = market.findViewById(R.id.gvDial);
        assertEquals(ServerStandIn.DIALS, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        OtaDialActivity install = Robolectric.buildActivity(OtaDialActivity.class, started(market, OtaDialActivity.class)).setup().get();
        linked();
        install.findViewById(R.id.bCheck).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.suotaRebooted, 60000));

        assertArrayEquals(withChecksum(fetch(DOWNLOADS + "dials/dial2.bin")), band.suotaFile.toByteArray());
        assertEquals(install.getString(R.string.upgrade_new_dial_success), text(install, R.id.tvMessage));
    }

    @Test
    public void customWatchFaceTurnsThePickedPictureIntoTheBandsBinAndSendsIt() throws Exception {
        connect("C0:11:22:33:44:03", 100, 0x0A01);
        CustomWallpaperActivity custom = Robolectric.buildActivity(CustomWallpaperActivity.class).setup().get();
        custom.findViewById(R.id.civWallpaper).performClick();
        // the picture selection: the system picker answers with a photo, which the crop turns into 240 x 240
        ShadowActivity.IntentForResult pick = shadowOf(custom).getNextStartedActivityForResult();
        Activity selector = Robolectric.buildActivity(activityClass(pick.intent), pick.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(selector).getNextStartedActivityForResult();
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        // red and blue alike: the host's Bitmap keeps its bytes in another order than Android's
        picture.eraseColor(0xFF33CC33);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(selector).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult cropping = shadowOf(selector).getNextStartedActivityForResult();
        final Activity crop = Robolectric.buildActivity(activityClass(cropping.intent), cropping.intent).setup().get();
        assertTrue(BandStandIn.runUntil(crop::isFinishing, 20000));
        shadowOf(selector).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(custom).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertTrue(custom.findViewById(R.id.btUpdate).isEnabled());

        // time at the upper right, yellow
        custom.findViewById(R.id.tvTimePos).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        custom.findViewById(R.id.tvFontColor).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // the screen refuses while a sync runs: the user waits for it
        final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
        assertTrue(BandStandIn.runUntil(() -> !main.bSync && "0".equals(db.getRunningData("keepfit.SYNC_PROCESSING", "0")), 60000));
        custom.findViewById(R.id.btUpdate).performClick();

        File bin = new File(SysUtil.createSDCardDir(app, "/JYouPro/firmware"), "wallpaper.bin");
        byte[] data = Files.readAllBytes(bin.toPath());
        assertEquals(240 * 240 * 2, data.length);
        int rgb565 = (0x33 >> 3) << 11 | (0xCC >> 2) << 5 | (0x33 >> 3);
        assertEquals(rgb565, (data[0] & 0xff) | (data[1] & 0xff) << 8);
        Intent next = shadowOf(custom).getNextStartedActivityForResult().intent;
        assertEquals(1, next.getIntExtra("timePos", -1));
        assertEquals(Color.YELLOW, next.getIntExtra("fontColor", 0));
        linked();
        OtaWallpaperActivity send = Robolectric.buildActivity(OtaWallpaperActivity.class, next).setup().get();
        assertTrue(BandStandIn.runUntil(() -> band.suotaRebooted, 60000));

        assertArrayEquals(withChecksum(data), band.suotaFile.toByteArray());
        assertEquals(send.getString(R.string.upgrade_new_wallpaper_success), text(send, R.id.tvMessage));
    }

    @Test
    public void onlyANewerFirmwareIsOfferedAndADialWhoseMd5DiffersIsNotSent() throws Exception {
        connect("C0:11:22:33:44:04", 130, 0x0A02);
        // V130 on the band, V120 on the server: no prompt, and the manual check says it is up to date
        ActivityController<OtaActivity> check = Robolectric.buildActivity(OtaActivity.class).setup();
        final OtaActivity ota = check.get();
        ota.findViewById(R.id.bCheck).performClick();
        final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
        assertTrue(BandStandIn.runUntil(() -> ota.getString(R.string.cur_firmware_version_is_newest).equals(text(ota, R.id.tvMessage))
                && "P_OTA_INDICATOR_VIEWED".equals(db.getRunningData("P_OTA_INDICATOR", "")), 20000));
        assertEquals("0A020B02V120", text(ota, R.id.tvServerVersion));
        assertEquals(null, prompt());
        check.pause().stop().destroy();

        // a dial whose file does not match the list's MD5
        JSONObject dial = new JSONObject(new String(fetch(DOWNLOADS + "dialinfo/defaultdefault/dail.json"), "UTF-8"));
        JSONObject first = dial.getJSONArray("daillist").getJSONObject(0);
        Intent intent = new Intent(app, OtaDialActivity.class).putExtra("domain", dial.getString("domain"))
                .putExtra("filename", first.getString("file")).putExtra("imagefilename", first.getString("image"))
                .putExtra("md5String", "0123456789abcdef0123456789abcdef").putExtra("dialname", first.getString("name"));
        OtaDialActivity install = Robolectric.buildActivity(OtaDialActivity.class, intent).setup().get();
        linked();
        install.findViewById(R.id.bCheck).performClick();
        final String refused = install.getString(R.string.download_new_firmware_version_file_error);
        assertTrue(BandStandIn.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000));
        BandStandIn.runUntil(() -> false, 2000);
        assertEquals(0, band.suotaFile.size());
        assertEquals(0, band.suotaMemory);
    }

    // ----- helpers

    /** The main screen's firmware prompt, when it shows. */
    private AlertDialog prompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && dialog.isShowing() && message != null
                    && message.getText().toString().startsWith(main.getString(R.string.action_new_firmware_message_fmt))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The latest screen the activity started of that class (the main screen starts others too). */
    private static Intent started(Activity from, Class<?> cls) {
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Colours alike but for the small changes of the JPEG the thumbnails are kept as. */
    private static boolean near(int a, int b) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** What the band receives of a file: its bytes and their XOR. */
    private static byte[] withChecksum(byte[] file) {
        byte[] out = Arrays.copyOf(file, file.length + 1);
        for (byte b : file) {
            out[file.length] ^= b;
        }
        return out;
    }
}
