package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lanratra.ibraceletplus.aigoband.bean.BleDeviceItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app, with Robolectric as the host: AppMng comes from the manifest, the launcher
 * activity is started from its launcher intent, its timers run, and each screen it opens is followed. Every screen
 * is printed with the texts a person sees and saved as a PNG under target/screens/.
 * The band stand-in is present (advertising, not yet bound). Graphics run natively for every test (surefire's argLine),
 * so all tests share one Robolectric sandbox and one server stand-in.
 * Start command: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    /** Starts the app as a user does and returns the screens it showed, in order. */
    public static List<Activity> start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the band is there, advertising, not yet bound
        new BandStandIn(app, "AigoBand", "C0:11:22:33:44:55", 1);
        // the host's shared storage is mounted, as on a phone (the app keeps pictures and files there)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the host binds SampleBleService when the app asks for it
        bindService();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        ResolveInfo info = found.get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<Activity> screens = new ArrayList<>();
        Intent next = launcher;
        while (next != null && screens.size() < 4) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            topTask(activity);
            screens.add(activity);
            show(activity);
            next = null;
            // let the screen's timers and threads run, then follow the screen it opens
            for (int i = 0; i < 40 && next == null; i++) {
                ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(25);
                next = shadowOf(activity).getNextStartedActivity();
            }
            while (next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        return screens;
    }

    /** The host's band service of the last {@link #bindService}. */
    public static SampleBleService service;

    /**
     * The host's side of the app's band service: the server stand-in up, SampleBleService built and handed out when the
     * app asks bindService for it, and no binder taken by the app yet.
     */
    static SampleBleService bindService() throws Exception {
        ServerStandIn.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SampleBleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleBleService.class),
                service.onBind(new Intent(app, SampleBleService.class)));
        DupMainActivity.mService = null;
        return service;
    }

    /**
     * The host's part of a band job: the band bound before (its row as the device screen stores it, and the only one:
     * an earlier test's band is unbound first, as the app unbinds, or the newest row by the second could be that one),
     * SampleBleService bound as the host binds it, the main screen up, the band connected behind the SDK's licence check
     * and the app's calls reaching it.
     */
    public static DupMainActivity mainWithBand(BandStandIn band) throws Exception {
        BleDeviceItem bound = new BleDeviceItem();
        bound.setBleDeviceName(band.name);
        bound.setBleDeviceAddress(band.address);
        IBraceletplusSQLiteHelper.getInstance().deleteDeviceInfoData();
        IBraceletplusSQLiteHelper.getInstance().insertDeviceInfo(bound);
        bindService();
        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        band.connect(service);
        DupMainActivity.mService = band.behindCheck(service);
        return main;
    }

    /** Waits until the first-connect settings have gone out (their last frame is 1B), then starts the band's record clean. */
    static void firstSettingsSent(BandStandIn band) throws Exception {
        BandStandIn.runUntil(() -> band.latest.containsKey(0x1B), 10000);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        band.received.clear();
        band.latest.clear();
    }

    /** The host's task list: the activity in front (the app asks for it before prompting a firmware update). */
    public static void topTask(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        task.baseActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Prints the activity's name and visible texts and saves its picture. */
    static void show(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ":" + texts);
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The text of the screen's view. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap on a Butter Knife-bound view, once the main looper has run the re-enable its last tap posted. */
    static void click(View v) {
        ShadowLooper.idleMainLooper();
        v.performClick();
    }

    /** The intent that started the screen, among those started since the last look (null when none did). */
    static Intent started(Activity from, Class<?> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    /** Sets the open dialog's number pickers, in order, to the values and confirms it. */
    static void pick(int... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker[] pickers = new NumberPicker[values.length];
        pickers(dialog.getWindow().getDecorView(), pickers, new int[1]);
        for (int i = 0; i < values.length; i++) {
            pickers[i].setValue(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void pickers(View v, NumberPicker[] out, int[] n) {
        if (v instanceof NumberPicker && n[0] < out.length) out[n[0]++] = (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out, n);
        }
    }

    @Test
    public void startReachesMainScreenWithFourTabs() throws Exception {
        List<Activity> screens = start();
        assertEquals("SplashActivity", screens.get(0).getClass().getSimpleName());
        Activity main = null;
        for (Activity a : screens) if (a.getClass().getSimpleName().equals("DupMainActivity")) main = a;
        assertTrue("the main screen is reached", main != null);
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
    }
}
