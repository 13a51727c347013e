/*
 * Robolectric tests that drive the app's screens with clicks, then check where the result lands:
 * the database singleton, frames captured by BandStandIn, ServerStandIn's maps, the data sets in
 * HistoryClient.insertedData, or the started intents. Tests that need a connected band call
 * bandConnected first, which stores the main screen in mainActivity for the steps after it; the
 * other tests build their own DupMainActivity. A screen is reached by a click (often through
 * personRow), then nextScreen takes the started intent and controller or open builds that screen.
 * The looper is paused, so steps that post work idle the main looper or wait with
 * BandStandIn.runUntil under a time limit before they assert.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.ConfigClient;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.lanratra.ibraceletplus.aigoband.Female.FemaleReminderCalendarActivity;
import com.lanratra.ibraceletplus.aigoband.bean.SportHistoryItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.service.SampleBleService;
import com.lanratra.ibraceletplus.aigoband.widget.calendarcard.CalendarCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.pick;
import static org.robolectric.Shadows.shadowOf;

/**
 * The person tab's jobs (female health, Google Fit, help and manual), cloud backup, sharing a screenshot and the
 * remote camera, each started as a user starts it and checked where its result lands.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PersonTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper comes from getInstance, so the tests and the app's code read and write the same
     * database object.
     */
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();

    // ------------------------------------------------------------------ female health

    @Test
    public void femaleSettingsFromThePersonTabReachTheBand() throws Exception {
        // This must run before any use of mainActivity, because bandConnected is what sets that
        // field.
        BandStandIn band = bandConnected("C0:11:22:33:44:47");
        db.addRunningData("Enable_female_remider", "true");
        db.addRunningData("female_reminder_menstruation_length", "3");
        db.addRunningData("female_reminder_menstruation_start", "2026-11-20");
        // The calendar screen opens with the three stored values, so its edit path starts from a
        // known reminder.
        Activity calendar = open(personRow(mainActivity, R.id.tvFemale));
        calendar.findViewById(R.id.edit_layout).performClick();
        Activity reminder = open(nextScreen(calendar));
        reminder.findViewById(R.id.menstruation_layout).performClick();
        // The settings screen is kept as a controller rather than an activity, so the test can
        // later drive it through pause, stop and destroy.
        ActivityController<Activity> set = controller(nextScreen(reminder));
        set.get().findViewById(R.id.menstruation_period).performClick();
        // This sets 28 in the picker that the tap on the period row opened, and saving stores it
        // as the string "28".
        pick(28);
        set.get().findViewById(R.id.save_layout).performClick();
        assertEquals("28", db.getRunningData("female_reminder_menstruation_period", ""));
        // Clearing the recorded starts here means the next started service read below is the one
        // caused by leaving the screen, not one sent earlier.
        shadowOf(app).clearStartedServices();
        set.pause().stop().destroy();

        // the host delivers the screen's service start to the running service
        Intent start = shadowOf(app).getNextStartedService();
        // The command travels as the "cmd" extra of an intent whose component is SampleBleService.
        assertEquals("sendfemalereminder", start.getStringExtra("cmd"));
        assertEquals(SampleBleService.class.getName(), start.getComponent().getClassName());
        // Dropping the old 0x44 entry makes the wait below pass only on a frame written after this
        // command, not on one left from connecting.
        band.latest.remove(0x44);
        // The start is handed to the running service by hand, with start id 1, because the test
        // stands in for the host that would deliver it.
        AppStart.service.onStartCommand(start, 0, 1);
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x44), 10000));
        byte[] f = band.latest.get(0x44);
        // The year is little-endian in bytes 1 and 2. Each byte is masked with 0xFF so a byte
        // above 127 is not sign-extended before the shift.
        assertEquals(2026, (f[1] & 0xFF) | (f[2] & 0xFF) << 8);
        // The month and day go out as the numbers written in the stored start string, not
        // zero-based as in Calendar.
        assertEquals(11, f[3]);
        assertEquals(20, f[4]);
        assertEquals(3, f[5]);
        assertEquals(28, f[6]);
        assertEquals(1, f[7]);
    }

    /**
     * The start is set 30 days before this month's first day and the period to 30. Day n of this
     * month is therefore day n of the record's second cycle, and the dates in the assertions need
     * no fixed month.
     */
    @Test
    public void calendarPredictsPeriodOvulationAndSafeDays() throws Exception {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar start = (Calendar) first.clone();
        start.add(Calendar.DATE, -30);
        db.addRunningData("female_reminder_menstruation_start", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime()));
        db.addRunningData("female_reminder_menstruation_length", "4");
        db.addRunningData("female_reminder_menstruation_period", "30");
        Activity calendar = Robolectric.buildActivity(FemaleReminderCalendarActivity.class).setup().get();
        // this month's first day starts the second cycle: day 31 of the record
        assertEquals("Menstruation, day 1", dayMessage(calendar, 1));
        assertEquals("Menstruation, day 4", dayMessage(calendar, 4));
        // With a 30-day period the assertions put the ovulation day on cycle day 17, and cycle day
        // 13 is day 2 of the ovulation window.
        assertEquals("Ovulation period, day 2", dayMessage(calendar, 13));
        assertEquals("Ovulation day", dayMessage(calendar, 17));
        assertEquals("Safe period", dayMessage(calendar, 25));
        // the predicted period is drawn on its cells, the days after it are not
        assertEquals(shadowOf(cell(calendar, 2).getBackground()).getCreatedFromResId(), R.drawable.calendar_menstruation);
        // Cycle day 5 falls after the 4-day length, so its cell keeps the plain background.
        assertEquals(shadowOf(cell(calendar, 5).getBackground()).getCreatedFromResId(), R.drawable.calendar_bg);

        // a short cycle puts the ovulation window across the cycle's start
        db.addRunningData("female_reminder_menstruation_period", "16");
        // With a 16-day period and the start on this month's first day, day 6 is already day 9 of
        // the ovulation window. The window therefore began before the recorded start, and by day 8
        // the cycle is in its safe period.
        start = (Calendar) first.clone();
        db.addRunningData("female_reminder_menstruation_start", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime()));
        calendar = Robolectric.buildActivity(FemaleReminderCalendarActivity.class).setup().get();
        assertEquals("Ovulation period, day 9", dayMessage(calendar, 6));
        assertEquals("Safe period", dayMessage(calendar, 8));
        // days before the record's start show the date alone
        CalendarCard card = calendar.findViewById(R.id.female_CalendarCard);
        ((ViewGroup) card.getChildAt(0)).getChildAt(0).performClick();
        // dayMessage returns the whole text when it holds no space, so matching a bare date shows
        // that no message followed it.
        String text = dayMessage(calendar, 10);
        assertTrue(text, text.matches("\\d{4}-\\d{2}-10"));
    }

    // ------------------------------------------------------------------ Google Fit

    @Test
    public void googleFitTurnedOnHandsTheDayOverAndOff() throws Exception {
        ServerStandIn.start();
        // A fresh random member id keeps this test's rows apart from any other rows in the table,
        // so the counts and sums below see only this record.
        db.addRunningData("memberid", "fit-" + UUID.randomUUID());
        db.delRunningData("Token");
        String mid = db.getRunningData("memberid", "");
        HistoryClient.insertedData.clear();
        ConfigClient.fitDisabled = false;
        // The fitness flag is cleared and insertedData emptied before the screen starts, so
        // everything handed over afterwards comes from this test.
        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();

        Activity fit = open(personRow(main, R.id.tvGoogleFit));
        TextView button = fit.findViewById(R.id.bConnect);
        // The first tap starts the sign-in for a result. The second tap at the end, with the API
        // flag on, turns it off.
        button.performClick();
        // the host's sign-in: the account is stored with the fitness scopes granted, the screen gets RESULT_OK
        Intent signIn = shadowOf(fit).getNextStartedActivityForResult().intent;
        // (what the served client's sign-in screen does on success: the account with the scopes granted goes into the
        // client's store of the signed-in account; names of play-services-auth 20.7.0)
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", null, "runner@example.com", "Runner", null, null, null,
                System.currentTimeMillis() / 1000 + 3600, "1", new java.util.HashSet<>(java.util.Arrays.asList(
                        new Scope("https://www.googleapis.com/auth/fitness.activity.write"),
                        new Scope("https://www.googleapis.com/auth/fitness.location.write"))));
        com.google.android.gms.auth.api.signin.internal.zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // With the account stored, delivering RESULT_OK makes the screen store "true" and relabel
        // the button as disconnect.
        shadowOf(fit).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals("true", db.getRunningData("P_ENABLE_GOOGLE_API", ""));
        assertEquals(fit.getString(R.string.action_google_fit_disconnect), button.getText().toString());

        // the day's records, then the app's next start hands them to Google Fit and marks them synced
        long minute = System.currentTimeMillis() / 60000 * 60 - 3600;
        db.insertSportHistory("", mid, record(minute, 1200, 900, 50), false, false);
        // A second main screen plays the app's next start, which hands the unsynced row to Google
        // Fit.
        Robolectric.buildActivity(DupMainActivity.class).setup();
        // Passes once the member's one row counts under sync state 1 and the step_count data sets
        // handed over sum to the row's 1200 steps.
        assertTrue(BandStandIn.runUntil(() -> db.getSportHistoryNeedSyncGoogleFitCnt(mid, "sport_history", 1) == 1
                && handed("step_count", Field.FIELD_STEPS) == 1200, 10000));
        assertEquals(0, db.getSportHistoryNeedSyncGoogleFitCnt(mid, "sport_history", 0));

        // a new weight on the profile goes to Google Fit too
        Activity profile = open(personRow(main, R.id.tvUserInfo));
        profile.findViewById(R.id.tvWeight).performClick();
        pick(71);
        // The weight sets are summed like the steps, so a total of 71 means exactly one handed
        // weight of 71 (or sets adding up to it).
        assertTrue(BandStandIn.runUntil(() -> handed("weight", Field.FIELD_WEIGHT) == 71, 10000));

        button.performClick();
        assertEquals("false", db.getRunningData("P_ENABLE_GOOGLE_API", ""));
        assertTrue(ConfigClient.fitDisabled);
    }

    // ------------------------------------------------------------------ cloud backup

    @Test
    public void syncUploadsFitnessAndAFreshInstallGetsProfileAndRowsBack() throws Exception {
        // The account and token go straight into the server's maps, and the stored Token and
        // memberid make the app act as that account without a login screen.
        ServerStandIn server = ServerStandIn.start();
        ServerStandIn.Account account = new ServerStandIn.Account();
        account.username = "cloud-" + UUID.randomUUID() + "@example.com";
        // Adding the current number of accounts to 700000 gives each account this server holds its
        // own member id.
        account.memberId = String.valueOf(700000 + server.accounts.size());
        account.nickname = "Cloud Runner";
        account.height = 172;
        account.version = 1;
        server.accounts.put(account.username, account);
        String tid = UUID.randomUUID().toString().replace("-", "");
        server.tokens.put(tid, account);
        db.addRunningData("Token", tid);
        db.addRunningData("memberid", account.memberId);

        BandStandIn band = bandConnected("C0:11:22:33:44:49");
        // The state icon's tap starts a sync with the band. mainActivity.bSync stays true while
        // that sync runs.
        mainActivity.findViewById(R.id.ivState).performClick();
        String mid = account.memberId;
        // the sync's end uploads its rows; the ones the server stored are marked synced
        assertTrue(BandStandIn.runUntil(() -> server.fitness.containsKey(mid) && !mainActivity.bSync
                && stepsOf(mid, 1) == stepsOf(server.fitness.get(mid)), 90000));
        int steps = stepsOf(mid, 1);
        assertTrue(steps > 0);

        // a fresh install: nothing local but the sign-in
        db.getWritableDatabase().delete("sport_history", null, null);
        db.delRunningData("nickname");
        db.delRunningData("Height");
        Robolectric.buildActivity(DupMainActivity.class).setup();
        assertTrue(BandStandIn.runUntil(() -> stepsOf(mid, 1) == steps, 15000));
        assertEquals("Cloud Runner", db.getRunningData("nickname", ""));
        // Height is stored as a float string, so it is parsed and compared within a tolerance.
        assertEquals(172f, Float.parseFloat(db.getRunningData("Height", "0")), 0.01f);
    }

    // ------------------------------------------------------------------ share

    @Test
    public void shareSheetHandsTheScreenshotToEachApp() throws Exception {
        ServerStandIn.start();
        // The provider is registered under the media store's authority, so the app's image inserts
        // and reads reach HostMediaStore.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        int[] rows = {R.id.llFacebook, R.id.llTwitter, R.id.llLine, R.id.llWhatsapp};
        for (int row : rows) {
            while (shadowOf(main).getNextStartedActivity() != null) ;
            main.findViewById(R.id.ivShare).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(row).performClick();
            ShadowLooper.idleMainLooper();
            Intent sent = shadowOf(main).getNextStartedActivity();
            InputStream picture;
            // The Line row opens a view URL that carries the file path after its prefix. The other
            // rows start a chooser whose EXTRA_INTENT holds the ACTION_SEND intent with the image
            // URI in EXTRA_STREAM.
            if (row == R.id.llLine) {
                assertEquals(Intent.ACTION_VIEW, sent.getAction());
                String prefix = "https://line.me/R/share?image=";
                assertTrue(sent.getDataString(), sent.getDataString().startsWith(prefix));
                picture = new java.io.FileInputStream(sent.getDataString().substring(prefix.length()));
            } else {
                Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, inner.getAction());
                if (row == R.id.llWhatsapp) assertEquals("com.whatsapp", inner.getPackage());
                picture = app.getContentResolver().openInputStream((Uri) inner.getParcelableExtra(Intent.EXTRA_STREAM));
            }
            // the app handed over the picture of its screen
            Bitmap shot = BitmapFactory.decodeStream(picture);
            picture.close();
            // A decoded width equal to the decor view's width shows that the picture is of the
            // app's window.
            assertEquals(main.getWindow().getDecorView().getWidth(), shot.getWidth());
        }
    }

    /** The host's media store: each picture kept in a file, its path in the _data column. */
    public static class HostMediaStore extends ContentProvider {
        /**
         * Each file's index in this list is the id that insert appends to its URI, and openFile
         * and query read that id back as the index.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is only named here. Opening it in a write mode later creates it, since
            // parseMode of a "w" mode includes creating the file.
            files.add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
            // The first insert returns id 0, the second id 1, and so on. An id that was never
            // returned throws from files.get in openFile and query.
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The one row carries the file's path in the DATA column, for readers that open the
            // picture by path.
            cursor.addRow(new Object[]{files.get((int) ContentUris.parseId(uri)).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are accepted as one changed row but store nothing.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    // ------------------------------------------------------------------ help and manual

    @Test
    public void helpAndUserManualOpenFromThePersonTab() throws Exception {
        ServerStandIn.start();
        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        Activity help = open(personRow(main, R.id.tvHelp));
        StringBuilder shown = new StringBuilder();
        // The shown text of the help screen's view tree is gathered into shown, and the check only
        // needs the help layout's string somewhere in it.
        AppStart.collect(help.getWindow().getDecorView(), shown);
        assertTrue(shown.toString().contains(help.getString(R.string.lay_help)));

        Activity manual = open(personRow(main, R.id.tvManual));
        String url = shadowOf((android.webkit.WebView) manual.findViewById(R.id.wbHelp)).getLastLoadedUrl();
        // The manual's URL is taken from what the WebView last loaded, and the test then fetches
        // it itself to check that the page holds the manual.
        assertTrue(url, url.startsWith("http://download.bandvendor.example:8181/docs/app/an_DEFAULT_"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("User manual"));
        }
    }

    // ------------------------------------------------------------------ remote camera

    @Test
    public void remoteCameraTakesAPhotoFromTheSettingsAndFromTheBand() throws Exception {
        // The permission is granted up front, so the camera screen can take a photo without asking
        // for it.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        BandStandIn band = bandConnected("C0:11:22:33:44:33");
        DupMainActivity main = mainActivity;
        File dir = app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);

        // from the device tab: the band goes into camera mode, the button takes the photo
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tvCamera).performClick();
        ActivityController<Activity> camera = controller(nextScreen(main));
        assertTrue(BandStandIn.runUntil(() -> band.cameraMode, 10000));
        camera.get().findViewById(R.id.bTakePhoto).performClick();
        // The photo is written at once on the tap, so this check needs no wait. It also expects
        // the pictures directory to be empty before the test.
        assertEquals(1, dir.listFiles().length);
        camera.pause().stop().destroy();
        // Destroying the camera screen takes the band back out of camera mode.
        assertTrue(BandStandIn.runUntil(() -> !band.cameraMode, 10000));

        // from the band: its camera key opens the camera, its shutter key takes the photo
        band.push(0x06, 65);
        ShadowLooper.idleMainLooper();
        Intent opened = null;
        // The screen start comes from the band's frame through other threads, so the loop idles
        // and polls up to 100 times before it gives up.
        for (int i = 0; i < 100 && opened == null; i++) {
            ShadowLooper.idleMainLooper();
            opened = nextScreen(main);
        }
        assertNotNull(opened);
        camera = controller(opened);
        band.push(0x06, 2);
        ShadowLooper.idleMainLooper();
        // The second photo comes from the band's frame rather than a tap, so the test waits for a
        // second file in the directory.
        assertTrue(BandStandIn.runUntil(() -> dir.listFiles().length == 2, 10000));
    }

    // ------------------------------------------------------------------ helpers

    private DupMainActivity mainActivity;

    /** The band bound before, the service bound as the host binds it, the main screen up and the band connected. */
    private BandStandIn bandConnected(String address) throws Exception {
        // The band is named "AigoBand" at the given address. Each test passes its own address.
        BandStandIn band = new BandStandIn(app, "AigoBand", address, 5);
        mainActivity = AppStart.mainWithBand(band);
        return band;
    }

    /**
     * Tab 3 is the person tab. Idling lets the switch lay out the rows before one is clicked, and
     * the intent that click started is returned, or null if none was.
     */
    private Intent personRow(DupMainActivity main, int row) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        main.findViewById(row).performClick();
        return nextScreen(main);
    }

    /** The next screen the activity started (intents for the system's own screens skipped). */
    private static Intent nextScreen(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, and returns the controller so
        // callers can finish its lifecycle later.
        return (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
    }

    private static Activity open(Intent intent) throws Exception {
        return controller(intent).get();
    }

    /** The calendar cell of this month's day (the first cell from the top that shows it and is enabled). */
    private static TextView cell(Activity calendar, int day) {
        CalendarCard card = calendar.findViewById(R.id.female_CalendarCard);
        // The search starts at child 2, so the card's first two children are never searched.
        // Disabled cells showing the same number are passed over.
        for (int row = 2; row < card.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) card.getChildAt(row);
            for (int i = 0; i < week.getChildCount(); i++) {
                ViewGroup c = (ViewGroup) week.getChildAt(i);
                TextView t = (TextView) c.getChildAt(0);
                if (c.isEnabled() && t.getText().toString().equals(String.valueOf(day))) return t;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** Taps the day's cell and returns the message after its date. */
    private static String dayMessage(Activity calendar, int day) {
        ((View) cell(calendar, day).getParent()).performClick();
        String text = ((TextView) calendar.findViewById(R.id.female_reminder_message_text)).getText().toString();
        // For example, "2025-03-01 Menstruation, day 1" yields "Menstruation, day 1". A text with
        // no space comes back whole.
        return text.indexOf(' ') > 0 ? text.substring(text.indexOf(' ') + 1) : text;
    }

    private static SportHistoryItem record(long timestamp, int steps, int distance, int calorie) {
        SportHistoryItem item = new SportHistoryItem();
        item.setType(1);
        // The record carries a band address of its own, separate from the ones the band tests
        // connect with, and is timestamped in seconds with the default time zone.
        item.setMacid("C0:11:22:33:44:48");
        item.setTimestamp(timestamp);
        item.setStep(steps);
        item.setDistance(distance);
        item.setCalorie(calorie);
        item.setTimezone(java.util.TimeZone.getDefault().getID());
        return item;
    }

    /** The total of one field over the data sets of one type handed to the fitness stand-in. */
    private static float handed(String type, Field field) {
        float total = 0;
        // The loop holds the list's lock, so any writer that locks the same list cannot change it
        // partway through the sum.
        synchronized (HistoryClient.insertedData) {
            for (DataSet set : HistoryClient.insertedData) {
                // Matching is by substring of the data type's text, so a type such as "weight"
                // matches every data type whose name contains it.
                if (!set.getDataSource().getDataType().toString().contains(type)) continue;
                for (DataPoint p : set.getDataPoints()) {
                    total += p.getValue(field).asFloat();
                }
            }
        }
        return total;
    }

    /** Steps of the member's rows with this sync state. */
    private int stepsOf(String mid, int sync) {
        int total = 0;
        // SUM over no matching rows is NULL, and getInt then reads it as 0, so a member with no
        // rows in that state gives 0.
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT sum(step) FROM sport_history WHERE mid = ? AND sync = ?",
                new String[]{mid, String.valueOf(sync)});
        if (c.moveToFirst()) total = c.getInt(0);
        c.close();
        return total;
    }

    private static int stepsOf(com.google.gson.JsonArray records) {
        int total = 0;
        synchronized (records) {
            // The total is the "step" of each uploaded JSON record, summed while holding the
            // array's lock.
            for (com.google.gson.JsonElement e : records) total += e.getAsJsonObject().get("step").getAsInt();
        }
        return total;
    }
}
