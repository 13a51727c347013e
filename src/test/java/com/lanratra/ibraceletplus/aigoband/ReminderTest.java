/*
 * Runs each alarm, reminder and mode screen under Robolectric with the main looper paused. connect
 * builds a band with optional extra feature bits and brings up the main screen; fromSettings
 * reaches a screen through the settings tab, via the More screen when needed; the test sets times
 * with AppStart.pick and days with days, then taps ivSync. Each save is checked twice: in
 * alarm_info rows found by type and id through alarm, and in the frames the band recorded in
 * alarms, alarmTexts, reminders or latest by command byte. A screen finishing is taken as the sign
 * that the band has answered.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.bean.AlarmInfoItem;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmClockActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmCustomActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmDrinkActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmPillActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.AlarmSedentaryInfoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HeartrateTestActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.QuiteModeActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.ShortVideoActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.SleepActivity;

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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.pick;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarms, reminders and band modes: each screen opened from its row of the settings tab, set the way a user
 * sets it, and checked in alarm_info and in the frames the band stand-in received; then the day, on/off and feature
 * rules those screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton that outlives each test; rows are looked up by band address, and each test uses
     * its own address.
     */
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
    private BandStandIn band;
    private DupMainActivity main;

    // ------------------------------------------------------------------ jobs

    @Test
    public void alarmEditedFromTheListIsStoredAndSentToTheBand() throws Exception {
        // The daily list shows five alarms; tapping position 2 opens the editor for alarm id 2, so
        // the stored row is type 1, id 2 and the frames are keyed by 2.
        connect("C0:11:22:33:18:01");
        Activity list = fromSettings(R.id.tvAlarm);
        ListView lv = list.findViewById(R.id.lvAlarmDaily);
        shadowOf(lv).populateItems();
        assertEquals(5, lv.getCount());
        lv.performItemClick(lv.getChildAt(2), 2, lv.getItemIdAtPosition(2));
        Activity edit = open(shadowOf(list).getNextStartedActivity());

        // pick sets 07:30 in the time dialog this tap opens.
        edit.findViewById(R.id.tvAlarmStartTime).performClick();
        pick(7, 30);
        edit.findViewById(R.id.tvPeriod).performClick();
        days(0, 1, 2, 3, 4, 6);  // Monday..Friday off, Sunday on
        edit.findViewById(R.id.ivSync).performClick();

        assertTrue("the screen closes on the band's answer", BandStandIn.runUntil(edit::isFinishing, 10000));
        // Alarm text arrives as its own frame; this wait is not asserted, and the equals check at
        // the end fails if it never came.
        BandStandIn.runUntil(() -> band.alarmTexts.containsKey(2), 10000);
        AlarmInfoItem stored = alarm(1, 2);
        assertEquals(1, stored.getEnable());
        assertEquals(7, stored.getHour());
        assertEquals(30, stored.getMinute());
        // Weekly uses bit 0 for Monday up to bit 6 for Sunday, so 0b1000000 (64) is Sunday alone;
        // in the frame that day is byte 5, the first day byte, and the last byte 0 marks a
        // repeating alarm.
        assertEquals(0b1000000, stored.getWeekly());
        // 0D id on h m su mo tu we th fr sa single
        assertArrayEquals(new byte[]{0x0D, 2, 1, 7, 30, 1, 0, 0, 0, 0, 0, 0, 0}, Arrays.copyOf(band.alarms.get(2), 13));
        // An unnamed daily alarm goes out with the setting_notify_alarm_notify string as its text.
        assertEquals(list.getString(R.string.setting_notify_alarm_notify), band.alarmTexts.get(2));
    }

    @Test
    public void customAlarmWithItsNameReachesTheBandAsAlarmFive() throws Exception {
        // The custom screen edits the alarm the band holds as id 5; it keeps Monday to Friday, so
        // bytes 6 to 10 are 1, and its name goes out as its text.
        connect("C0:11:22:33:18:02");
        Activity edit = fromSettings(R.id.tvCustom);
        ((TextView) edit.findViewById(R.id.etAlarmName)).setText("Gym");
        edit.findViewById(R.id.sbEnable).performClick();
        edit.findViewById(R.id.tvAlarmStartTime).performClick();
        pick(18, 45);
        edit.findViewById(R.id.ivSync).performClick();

        assertTrue(BandStandIn.runUntil(edit::isFinishing, 10000));
        BandStandIn.runUntil(() -> band.alarmTexts.containsKey(5), 10000);
        // The first row of queryAlarmInfos2(1, address, true) is taken as the custom alarm.
        AlarmInfoItem stored = db.queryAlarmInfos2(1, band.address, true).get(0);
        assertEquals("Gym", stored.getName());
        assertEquals(1, stored.getEnable());
        assertArrayEquals(new byte[]{0x0D, 5, 1, 18, 45, 0, 1, 1, 1, 1, 1, 0, 0}, Arrays.copyOf(band.alarms.get(5), 13));
        assertEquals("Gym", band.alarmTexts.get(5));
    }

    @Test
    public void drinkAndPillRemindersSendTheirWindowAndInterval() throws Exception {
        // Drink is set to 45 minutes between 08:15 and 20:30; the pill screen is only switched on,
        // so it sends its own interval and window.
        connect("C0:11:22:33:18:03");
        Activity drink = fromSettings(R.id.tvDrink);
        drink.findViewById(R.id.sbEnable).performClick();
        drink.findViewById(R.id.tvSnooze).performClick();
        pick(45);
        drink.findViewById(R.id.tvAlarmStartTime).performClick();
        pick(8, 15);
        drink.findViewById(R.id.tvAlarmEndTime).performClick();
        pick(20, 30);
        drink.findViewById(R.id.ivSync).performClick();
        assertTrue(BandStandIn.runUntil(drink::isFinishing, 10000));

        Activity pill = fromSettings(R.id.tvMedicine);
        pill.findViewById(R.id.sbEnable).performClick();
        pill.findViewById(R.id.ivSync).performClick();
        assertTrue(BandStandIn.runUntil(pill::isFinishing, 10000));

        // Drink is stored as type 3 and pill as type 2, both under alarm id 0.
        AlarmInfoItem water = alarm(3, 0);
        assertEquals(1, water.getEnable());
        assertEquals(45, water.getSnooze());
        // 31 interval in seconds (4, little-endian) sh sm eh em kind kind: 1 drink, 2 pill
        assertArrayEquals(new byte[]{0x31, (byte) 0x8C, 0x0A, 0, 0, 8, 15, 20, 30, 1, 1}, Arrays.copyOf(band.reminders.get(1), 11));
        assertArrayEquals(new byte[]{0x31, 0x08, 0x07, 0, 0, 9, 0, 17, 0, 2, 2}, Arrays.copyOf(band.reminders.get(2), 11));
        assertEquals(1, alarm(2, 0).getEnable());
    }

    @Test
    public void sedentaryReminderSendsItsIntervalThenItsWindow() throws Exception {
        // The sedentary row is stored as type 5, id 0, with its interval in snooze.
        connect("C0:11:22:33:18:04");
        Activity edit = fromSettings(R.id.tvSedentary);
        edit.findViewById(R.id.sbEnable).performClick();
        edit.findViewById(R.id.tvSnooze).performClick();
        pick(30);
        edit.findViewById(R.id.tvAlarmStartTime).performClick();
        pick(10, 5);
        edit.findViewById(R.id.tvAlarmEndTime).performClick();
        pick(18, 40);
        edit.findViewById(R.id.ivSync).performClick();

        assertTrue(BandStandIn.runUntil(edit::isFinishing, 10000));
        assertEquals(30, alarm(5, 0).getSnooze());
        // 08 interval in seconds (4, little-endian) sh sm eh em
        assertArrayEquals(new byte[]{0x08, 0x08, 0x07, 0, 0, 10, 5, 18, 40}, Arrays.copyOf(band.latest.get(0x08), 9));
    }

    @Test
    public void doNotDisturbWindowAndSwitchesReachTheBand() throws Exception {
        // Both switches are clicked once from their starting state; the 23:00 to 07:30 window
        // crosses midnight and goes out unchanged as start then end hour and minute. The row is
        // stored as type 0, id 0.
        connect("C0:11:22:33:18:05");
        Activity edit = fromSettings(R.id.tvQuite);
        edit.findViewById(R.id.sbDnd).performClick();
        edit.findViewById(R.id.sbLight).performClick();
        edit.findViewById(R.id.tvAlarmStartTime).performClick();
        pick(23, 0);
        edit.findViewById(R.id.tvAlarmEndTime).performClick();
        pick(7, 30);
        edit.findViewById(R.id.ivSync).performClick();

        assertTrue(BandStandIn.runUntil(edit::isFinishing, 10000));
        AlarmInfoItem stored = alarm(0, 0);
        assertEquals(1, stored.getEnable());
        assertEquals(0, stored.getSnooze_repeat());
        // 1B light vibrate - - quiet sh sm eh em
        byte[] frame = band.latest.get(0x1B);
        assertArrayEquals(new byte[]{0x1B, 0, 1, 0, 0, 1, 23, 0, 7, 30}, Arrays.copyOf(frame, 10));
    }

    @Test
    public void sleepWindowsAreSentNoonThenNight() throws Exception {
        // Only the noon start and the night end are picked, so the 14:00 noon end and 21:00 night
        // start in the 09 frame are the screen's own values; noon is stored as type 256 and night
        // as 257.
        connect("C0:11:22:33:18:06");
        Activity edit = fromSettings(R.id.tvSleep);
        edit.findViewById(R.id.tvNoonStart).performClick();
        pick(12, 30);
        edit.findViewById(R.id.tvNightEnd).performClick();
        pick(6, 45);
        edit.findViewById(R.id.ivSync).performClick();

        assertTrue(BandStandIn.runUntil(edit::isFinishing, 10000));
        assertEquals(12, alarm(256, 0).getStarthour());
        assertEquals(45, alarm(257, 0).getEndminute());
        assertArrayEquals(new byte[]{0x09, 12, 30, 14, 0, 21, 0, 6, 45}, Arrays.copyOf(band.latest.get(0x09), 9));
    }

    @Test
    public void automaticHeartRateScheduleReachesTheBand() throws Exception {
        connect("C0:11:22:33:18:07");
        Activity edit = fromSettings(R.id.tvTest);
        edit.findViewById(R.id.sbEnable).performClick();
        edit.findViewById(R.id.tvAlarmStartTime).performClick();
        pick(6, 0);
        edit.findViewById(R.id.tvAlarmEndTime).performClick();
        pick(22, 0);
        edit.findViewById(R.id.tvPeriod).performClick();
        // Item 1 of the period list gives 30 minutes, as the label check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("30", ((TextView) edit.findViewById(R.id.tvPeriod)).getText().toString());
        edit.findViewById(R.id.ivSync).performClick();

        assertTrue(BandStandIn.runUntil(edit::isFinishing, 10000));
        // Stored as type 258, with the interval in snooze_repeat.
        assertEquals(30, alarm(258, 0).getSnooze_repeat());
        // 19 sh sm eh em on interval 01
        assertArrayEquals(new byte[]{0x19, 6, 0, 22, 0, 1, 30, 1}, Arrays.copyOf(band.latest.get(0x19), 8));
    }

    @Test
    public void shortVideoSwitchesAreStoredAndTheRemoteIsTurnedOnInTheBand() throws Exception {
        // The pair 7, 0x80 sets bit 7 of feature byte 7, which is flag 7 × 8 + 7 = 63.
        connect("C0:11:22:33:18:08", 7, 0x80);  // flag 63: the band has the short-video remote
        Activity edit = fromSettings(R.id.tvShortVideo);
        edit.findViewById(R.id.sbShortVideoEnable).performClick();
        edit.findViewById(R.id.sbShortVideoAlways).performClick();
        // Waits for a 1B frame whose byte 11 is 1, so an earlier 1B frame with that byte at 0 does
        // not end the wait.
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x1B) && band.latest.get(0x1B)[11] == 1, 10000));

        assertEquals("true", db.getRunningData("P_SHORTVIDEO_ENABLE", ""));
        assertEquals("true", db.getRunningData("P_SHORTVIDEO_ALWAYS", ""));
        // no quiet time stored: its default window (off, 22:00-08:00) goes with the short-video flag (byte 11)
        assertArrayEquals(new byte[]{0x1B, 1, 1, 0, 0, 0, 22, 0, 8, 0, 1, 1}, Arrays.copyOf(band.latest.get(0x1B), 12));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void listSwitchTurnsAnAlarmOnAndOffAndAnAlarmWithoutDaysRingsOnce() throws Exception {
        // The first row's switch sends alarm 0 on and then off as 0D frames. Alarm 1 then loses
        // all its days: tapping Monday to Friday clears the five it had, so every day byte is 0
        // and the last byte is 1 for a one-time alarm.
        connect("C0:11:22:33:18:09");
        Activity list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lvAlarmDaily);
        shadowOf(lv).populateItems();
        View onOff = lv.getChildAt(0).findViewById(R.id.sbEnable);
        onOff.performClick();
        assertTrue(BandStandIn.runUntil(() -> band.alarms.containsKey(0), 10000));
        // on, 09:00, Monday..Friday (weekly bits 0..4) in the band's Sunday-first order, repeating
        assertArrayEquals(new byte[]{0x0D, 0, 1, 9, 0, 0, 1, 1, 1, 1, 1, 0, 0}, Arrays.copyOf(band.alarms.get(0), 13));
        assertEquals(1, alarm(1, 0).getEnable());
        // Cleared so the wait below sees only the frame from the second click.
        band.alarms.clear();
        onOff.performClick();
        assertTrue(BandStandIn.runUntil(() -> band.alarms.containsKey(0), 10000));
        assertEquals(0, band.alarms.get(0)[2]);
        assertEquals(0, alarm(1, 0).getEnable());

        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        Activity edit = open(shadowOf(list).getNextStartedActivity());
        edit.findViewById(R.id.tvPeriod).performClick();
        days(0, 1, 2, 3, 4);
        edit.findViewById(R.id.ivSync).performClick();
        assertTrue(BandStandIn.runUntil(edit::isFinishing, 10000));
        assertArrayEquals(new byte[]{0x0D, 1, 1, 9, 0, 0, 0, 0, 0, 0, 0, 0, 1}, Arrays.copyOf(band.alarms.get(1), 13));
    }

    @Test
    public void switchedOffRemindersSendNoIntervalButKeepTheirWindow() throws Exception {
        // The drink switch is never clicked, so its interval bytes are 0 while the 07:00 start and
        // the 17:00 end still go out. The sedentary switch is clicked on and then off, storing
        // enable 0; its frame likewise has no interval and a 09:00 to 17:00 window.
        connect("C0:11:22:33:18:10");
        Activity drink = Robolectric.buildActivity(AlarmDrinkActivity.class).setup().get();
        drink.findViewById(R.id.tvAlarmStartTime).performClick();
        pick(7, 0);
        drink.findViewById(R.id.ivSync).performClick();
        assertTrue(BandStandIn.runUntil(drink::isFinishing, 10000));
        assertArrayEquals(new byte[]{0x31, 0, 0, 0, 0, 7, 0, 17, 0, 1, 1}, Arrays.copyOf(band.reminders.get(1), 11));

        Activity idle = Robolectric.buildActivity(AlarmSedentaryInfoActivity.class).setup().get();
        idle.findViewById(R.id.sbEnable).performClick();
        idle.findViewById(R.id.sbEnable).performClick();
        idle.findViewById(R.id.ivSync).performClick();
        assertTrue(BandStandIn.runUntil(idle::isFinishing, 10000));
        assertEquals(0, alarm(5, 0).getEnable());
        assertArrayEquals(new byte[]{0x08, 0, 0, 0, 0, 9, 0, 17, 0}, Arrays.copyOf(band.latest.get(0x08), 9));
    }

    @Test
    public void bandFeaturesDecideTheVibrateAndIntervalRows() throws Exception {
        // The pairs 2, 0x04 and 4, 0x08 set flags 2 × 8 + 2 = 18 and 4 × 8 + 3 = 35; with these
        // bits the quiet screen hides rlVibrate and the heart-rate screen shows rlPeriod.
        connect("C0:11:22:33:18:11", 2, 0x04, 4, 0x08);  // flag 18: auto heart-rate interval; flag 35: vibrate setting
        Activity quiet = Robolectric.buildActivity(QuiteModeActivity.class).setup().get();
        assertEquals(View.GONE, quiet.findViewById(R.id.rlVibrate).getVisibility());
        Activity heart = Robolectric.buildActivity(HeartrateTestActivity.class).setup().get();
        assertEquals(View.VISIBLE, heart.findViewById(R.id.rlPeriod).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** A bound band (with these extra feature bits: byte, mask, ...) connected behind the licence check, the main screen up, and the app's calls reaching the band. */
    private void connect(String address, int... featureBits) throws Exception {
        band = new BandStandIn(app, "AigoBand", address, 18);
        // Each pair ORs a mask into one feature byte, so bits the band already had stay set; an
        // odd count of values reads past the array on the last pair.
        for (int i = 0; i < featureBits.length; i += 2) {
            band.features[featureBits[i]] |= featureBits[i + 1];
        }
        main = AppStart.mainWithBand(band);
        AppStart.firstSettingsSent(band);
        // Frames sent while connecting are cleared so each test sees only its own alarms and
        // reminders; latest is not cleared.
        band.alarms.clear();
        band.reminders.clear();
    }

    /** Opens a row of the settings tab as the user does (through its "more" screen when the tab keeps the row there). */
    private Activity fromSettings(int row) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Selects tab 2; when the row is not shown there, taps tvMore and builds the activity it
        // started. The row must then be visible on whichever screen hosts it before it is clicked
        // and the screen it starts is built.
        ShadowLooper.idleMainLooper();
        Activity host = main;
        if (!main.findViewById(row).isShown()) {
            main.findViewById(R.id.tvMore).performClick();
            host = open(shadowOf(main).getNextStartedActivity());
        }
        assertTrue(host.findViewById(row).isShown());
        host.findViewById(row).performClick();
        return open(shadowOf(host).getNextStartedActivity());
    }

    private AlarmInfoItem alarm(int type, long id) {
        // Scans every row of this type for the band's address and returns the one with this alarm
        // id; a missing row fails the test.
        for (AlarmInfoItem item : db.queryAlarmInfos(type, band.address)) {
            if (item.getAlarm_id() == id) return item;
        }
        throw new AssertionError("no alarm_info row " + type + "/" + id);
    }

    /**
     * Builds the activity named by the intent's explicit component and passes the intent on, so
     * the screen sees its extras; an intent with no component throws NullPointerException.
     */
    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the given days (0 Monday .. 6 Sunday) in the open day list and confirms it. */
    private static void days(int... taps) {
        // Each tap toggles a day in the latest dialog's multi-choice list, so tapping a checked
        // day clears it; populateItems first makes the rows clickable, and the positive button
        // confirms the choice.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog.getListView()).populateItems();
        for (int day : taps) {
            shadowOf(dialog).clickOnItem(day);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
