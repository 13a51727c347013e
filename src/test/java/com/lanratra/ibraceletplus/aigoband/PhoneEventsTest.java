/*
 * Drives the app under Robolectric with the main looper paused, so each test advances time itself
 * through ShadowLooper and waits for band frames with BandStandIn.runUntil. Each test calls
 * connect early, which zeroes the shared call counters, turns the forwarding switches off,
 * registers a one-person contacts provider and brings up the main screen linked to a new band. A
 * test then turns a switch on from the settings tab or the notification screen, raises a phone
 * event through a shadow, a broadcast or NLService, and reads what the band recorded in
 * notifications, latest or weather. settled acts as a barrier: the band's own volume request is
 * answered after everything queued before it, so a count read after it is final. HostTelecom
 * replaces the telecom shadow for the whole class and counts the calls the app ends and answers.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.service.NLService;
import com.lanratra.ibraceletplus.aigoband.theme.dup.NotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone passes to the band and what the band asks of the phone: call, SMS and app alerts reach the band
 * stand-in as message frames; the band's keys (06 frames) reject or answer a call, drive the music, ring the phone and
 * ask for the weather; the band's classic-Bluetooth notice starts the pairing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = PhoneEventsTest.HostTelecom.class)
public class PhoneEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton that outlives each test, which is why connect resets the switch keys it holds;
     * each test also uses its own band address, so rows keyed by address do not mix.
     */
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
    private BandStandIn band;
    private DupMainActivity main;

    // ------------------------------------------------------------------ calls and messages

    @Test
    public void incomingCallShowsTheCallersNameOnTheBandWhichRejectsOrAnswersIt() throws Exception {
        // Granted before connecting so they are in place when the ringing call arrives; +15550100
        // matches the only row the Contacts provider returns, which is how the band ends up with
        // the name Alice and kind 0 for a call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        connect("C0:11:22:33:19:01");
        // connect stored Enable_New_Call as false, so this click turns call alerts on; idling runs
        // the click's work on the paused main looper.
        settingsTab().findViewById(R.id.sCall).performClick();
        ShadowLooper.idleMainLooper();

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
        assertTrue(BandStandIn.runUntil(() -> !band.notifications.isEmpty(), 10000));
        assertArrayEquals(new String[]{"0", "Alice", " Alice"}, band.notifications.get(0));

        // In a 06 frame, key 4 ends the ringing call through HostTelecom.endCall and key 8 answers
        // it through acceptRingingCall; ended was zeroed in connect, so exactly one end is
        // expected.
        band.push(0x06, 4);
        ShadowLooper.idleMainLooper();
        assertEquals(1, HostTelecom.ended);
        band.push(0x06, 8);
        ShadowLooper.idleMainLooper();
        assertTrue(HostTelecom.answered > 0);
    }

    /**
     * Four rules on one band: an unknown number is sent as itself, a second RINGING state for the
     * same number sends nothing new, going idle sends a 43 frame, and no alert goes out in OTA
     * mode or with the switch off. The single alert counted at the end shows that the two later
     * calls were both held back.
     */
    @Test
    public void callAlertRules() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        connect("C0:11:22:33:19:11");
        Switch call = settingsTab().findViewById(R.id.sCall);
        call.performClick();
        ShadowLooper.idleMainLooper();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // a caller not in the contacts shows as the number; the same call ringing on is not repeated
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15559999");
        // Half a second of looper time after each state change lets the app handle it before the
        // next change arrives.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15559999");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // hanging up tells the band the call is over (its frame follows the alerts)
        band.latest.remove(0x43);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x43), 10000));
        assertArrayEquals(new byte[]{0x43, 0, 0, 0, 0}, Arrays.copyOf(band.latest.get(0x43), 5));
        assertEquals(1, band.notifications.size());
        assertArrayEquals(new String[]{"0", "+15559999", " +15559999"}, band.notifications.get(0));

        // while the band takes a firmware update, and once the switch is off, calls are not passed on
        new net.grandcentrix.tray.AppPreferences(app).put("OTA_MODE", "true");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        new net.grandcentrix.tray.AppPreferences(app).put("OTA_MODE", "false");
        // A second click turns the call switch off again.
        call.performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Waits until every frame queued by the four state changes above has reached the band, so
        // the count of 1 is not read too early.
        settled();
        assertEquals(1, band.notifications.size());
    }

    /**
     * Sends a 3gpp SMS_RECEIVED broadcast carrying the PDU built by hex; its sender matches the
     * Contacts row, so the band gets kind 1 with the name Alice and the message body.
     */
    @Test
    public void smsReachesTheBandWithTheSendersName() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);
        connect("C0:11:22:33:19:02");
        settingsTab().findViewById(R.id.sMessage).performClick();
        ShadowLooper.idleMainLooper();

        // SMS-DELIVER from +15550100, 7-bit text "hellohello"
        byte[] pdu = hex("0004089151551000" + "0000" + "62217111000000" + "0AE8329BFD4697D9EC37");
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        assertTrue(BandStandIn.runUntil(() -> !band.notifications.isEmpty(), 10000));
        assertArrayEquals(new String[]{"1", "Alice", "hellohello"}, band.notifications.get(0));
    }

    /**
     * Listener access is granted by writing NLService's flattened component into
     * enabled_notification_listeners, and the service is created directly, so the test calls
     * onNotificationPosted itself. With the message switch off, neither the broadcast SMS nor the
     * com.android.mms notice reaches the band; once it is on, the notice goes out as kind 1.
     */
    @Test
    public void smsAlertRules() throws Exception {
        connect("C0:11:22:33:19:12");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        NLService listener = Robolectric.buildService(NLService.class).create().get();

        // switched off: neither the SMS nor the messaging app's notice goes out
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{hex("0004089151551000" + "0000" + "62217111000000" + "0AE8329BFD4697D9EC37")});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        listener.onNotificationPosted(posted("com.android.mms", "Alice", "hellohello"));
        // Makes the empty check meaningful: anything either path had queued would arrive before
        // the band's volume answer.
        settled();
        assertTrue(band.notifications.isEmpty());

        // switched on: the messaging app's notice goes out as an SMS
        settingsTab().findViewById(R.id.sMessage).performClick();
        ShadowLooper.idleMainLooper();
        listener.onNotificationPosted(posted("com.android.mms", "Bob", "call me"));
        assertTrue(BandStandIn.runUntil(() -> !band.notifications.isEmpty(), 10000));
        assertArrayEquals(new String[]{"1", "Bob", "call me"}, band.notifications.get(0));
    }

    /**
     * Turns the P_ENABLE_NEW_WHATSAPP row on, then posts one notice from that app and one from
     * com.tencent.mm, whose row stays off; only the first reaches the band, as kind 7 with its
     * title and text.
     */
    @Test
    public void appNotificationSwitchedOnIsForwardedToTheBand() throws Exception {
        connect("C0:11:22:33:19:03");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        Activity notify = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        Switch whatsapp = row(notify, "P_ENABLE_NEW_WHATSAPP");
        // The switch is marked pressed before the click, as a finger on it would leave it.
        whatsapp.setPressed(true);
        whatsapp.performClick();
        ShadowLooper.idleMainLooper();

        NLService listener = Robolectric.buildService(NLService.class).create().get();
        listener.onNotificationPosted(posted("com.whatsapp", "Bob", "see you at 8"));
        listener.onNotificationPosted(posted("com.tencent.mm", "Carol", "switched off"));
        settled();
        assertEquals(1, band.notifications.size());
        assertArrayEquals(new String[]{"7", "Bob", "see you at 8"}, band.notifications.get(0));
    }

    /**
     * Checks the 20-second duplicate rule with two identical notices one second apart, then that
     * clearing listener access makes a freshly opened NotifyActivity show the row off and stops
     * forwarding even through the listener created earlier.
     */
    @Test
    public void notificationForwardingRules() throws Exception {
        connect("C0:11:22:33:19:13");
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        Switch whatsapp = row(Robolectric.buildActivity(NotifyActivity.class).setup().get(), "P_ENABLE_NEW_WHATSAPP");
        whatsapp.setPressed(true);
        whatsapp.performClick();
        ShadowLooper.idleMainLooper();
        NLService listener = Robolectric.buildService(NLService.class).create().get();

        // the same message posted again within 20 s goes out once
        listener.onNotificationPosted(posted("com.whatsapp", "Bob", "hi"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        listener.onNotificationPosted(posted("com.whatsapp", "Bob", "hi"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settled();
        assertEquals(1, band.notifications.size());

        // once the phone has withdrawn the listener access, the screen turns the switches off and nothing is passed on
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        Switch reopened = row(Robolectric.buildActivity(NotifyActivity.class).setup().get(), "P_ENABLE_NEW_WHATSAPP");
        assertEquals(false, reopened.isChecked());
        ShadowLooper.idleMainLooper();
        listener.onNotificationPosted(posted("com.whatsapp", "Bob", "are you there"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settled();
        assertEquals(1, band.notifications.size());
    }

    // ------------------------------------------------------------------ the band's keys

    @Test
    public void bandKeysDriveTheMusicAndTheVolumeAndTheBandLearnsThePhonesVolume() throws Exception {
        // Keys 16, 32 and 64 must reach AudioManager as PLAY, NEXT and PREVIOUS in that order;
        // keeping only ACTION_DOWN events counts each press once even if up events are dispatched
        // too. Keys 68, 68 and 69 then move the music volume from 5 to 6, and the 49 frame reports
        // current and maximum volume, first on request and then after a VOLUME_CHANGED broadcast.
        connect("C0:11:22:33:19:04");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Clears earlier media key events so the list below holds only the three presses.
        shadowOf(audio).clearDispatchedMediaKeyEvents();

        band.push(0x06, 16);
        band.push(0x06, 32);
        band.push(0x06, 64);
        ShadowLooper.idleMainLooper();
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            if (e.getAction() == KeyEvent.ACTION_DOWN) keys.add(e.getKeyCode());
        }
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS), keys);
        band.push(0x06, 68);
        band.push(0x06, 68);
        band.push(0x06, 69);
        ShadowLooper.idleMainLooper();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the band asks for the phone's volume, then hears of each change
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        band.push(0x49);
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x49), 10000));
        assertEquals(6, band.latest.get(0x49)[1]);
        assertEquals(max, band.latest.get(0x49)[2]);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // Dropping the old 49 frame means the wait below is satisfied only by a frame sent after
        // the VOLUME_CHANGED broadcast for the music stream.
        band.latest.remove(0x49);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x49), 10000));
        assertEquals(9, band.latest.get(0x49)[1]);
    }

    @Test
    public void playPauseKeyPausesWhatThePhoneIsPlaying() throws Exception {
        // The only difference from the earlier play key test is the active-music flag, and with it
        // the same key 16 must send PAUSE instead of PLAY.
        connect("C0:11:22:33:19:14");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setIsMusicActive(true);
        shadowOf(audio).clearDispatchedMediaKeyEvents();
        band.push(0x06, 16);
        ShadowLooper.idleMainLooper();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
    }

    /**
     * Key 1 rings the phone: music volume goes to its maximum with a 100/200 ms vibration pattern,
     * and 2.5 s later the earlier level 4 is back. With the anti-lost switch on and the ring
     * stream at 5, a GATT disconnection sets cur_ble_state to 0 and starts exactly one
     * MediaPlayer.
     */
    @Test
    public void bandRingsThePhoneAndTheLostBandRaisesTheAlert() throws Exception {
        connect("C0:11:22:33:19:05");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        band.push(0x06, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertArrayEquals(new long[]{100, 200, 100, 200}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // anti-lost on: the band going out of reach sounds the alert (the phone's ringer is not silent)
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        settingsTab().findViewById(R.id.sLost).performClick();
        ShadowLooper.idleMainLooper();
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each data source is given a 1000 ms length so ShadowMediaPlayer accepts it; the create
        // listener collects every player the app makes from here on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BluetoothDevice device = adapter().getRemoteDevice(band.address);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The last GATT in the device's list is the one from the most recent connection, so this
        // drops the live link.
        shadowOf(gatts.get(gatts.size() - 1)).notifyDisconnection(band.address);
        ShadowLooper.idleMainLooper();
        assertEquals("0", db.getRunningData("cur_ble_state", ""));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        back();
    }

    /**
     * Ring at 0 s, second ring at 1.5 s, check at 3.0 s (1.5 s after the second ring, still at
     * maximum), check at 4.0 s (2.5 s after it, back to 3). Had the first ring's 2 s wait not
     * restarted, the volume would already be 3 at the first check.
     */
    @Test
    public void findPhoneAndLostAlertRules() throws Exception {
        connect("C0:11:22:33:19:15");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        // a second ring restarts the wait: the volume comes back 2 s after the last ring, not the first
        band.push(0x06, 1);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        band.push(0x06, 1);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // anti-lost off: losing the band is silent
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<BluetoothGatt> gatts = shadowOf(adapter().getRemoteDevice(band.address)).getBluetoothGatts();
        shadowOf(gatts.get(gatts.size() - 1)).notifyDisconnection(band.address);
        ShadowLooper.idleMainLooper();
        assertEquals("0", db.getRunningData("cur_ble_state", ""));
        assertTrue(players.isEmpty());
        back();
    }

    // ------------------------------------------------------------------ weather and position

    @Test
    public void bandAskingForWeatherGetsTheForecastOfThePhonesPosition() throws Exception {
        // Key 5 asks for the weather and the position is simulated after it; the wait allows up to
        // 20 s for three weather frames, and the latitude is kept in running data as the string
        // 48.85.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connect("C0:11:22:33:19:06");
        band.push(0x06, 5);
        ShadowLooper.idleMainLooper();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(48.85, 2.35));

        assertTrue(BandStandIn.runUntil(() -> band.weather.size() == 3, 20000));
        // today's current temperature from the server stand-in's climate at 48.85 N
        assertEquals(14, band.weather.get(0)[18]);
        assertEquals("48.85", db.getRunningData("Latitude", ""));
    }

    /**
     * With FUNCTION_WEATHER false no weather frame arrives within 2 s of a position. With it true,
     * a 22 frame also starts the request; a second 22 frame with a new position inside the same
     * minute leaves Latitude at 40.0 and the server's /weather count unchanged.
     */
    @Test
    public void weatherRules() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        connect("C0:11:22:33:19:16");
        // Keeps a handle on the server so its request log can be counted by weatherRequests.
        final ServerStandIn server = ServerStandIn.start();
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // a band without the weather feature gets none
        db.addRunningData("FUNCTION_WEATHER", "false");
        band.push(0x06, 5);
        ShadowLooper.idleMainLooper();
        shadowOf(gps).simulateLocation(fix(40.0, -3.7));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(band.weather.isEmpty());

        // the band waking up asks for it; a position within a minute of the last upload is not uploaded again
        db.addRunningData("FUNCTION_WEATHER", "true");
        band.push(0x22);
        ShadowLooper.idleMainLooper();
        shadowOf(gps).simulateLocation(fix(40.0, -3.7));
        assertTrue(BandStandIn.runUntil(() -> band.weather.size() == 3, 20000));
        // The /weather count after the first upload; the second request must leave it unchanged.
        int asked = weatherRequests(server);
        band.push(0x22);
        ShadowLooper.idleMainLooper();
        shadowOf(gps).simulateLocation(fix(41.0, -3.7));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("40.0", db.getRunningData("Latitude", ""));
        assertEquals(asked, weatherRequests(server));
    }

    @Test
    public void connectingUploadsThePhonesLastPosition() throws Exception {
        // The last known GPS position is set before connect so it already exists when the link
        // comes up.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-33.87, 151.21));
        connect("C0:11:22:33:19:07");
        final ServerStandIn server = ServerStandIn.start();
        // Passes once any weather key the server holds carries exactly -33.87, 151.21; == is used
        // because the same doubles are expected back unchanged.
        assertTrue(BandStandIn.runUntil(() -> {
            for (double[] p : server.weatherKeys.values()) {
                if (p[0] == -33.87 && p[1] == 151.21) return true;
            }
            return false;
        }, 10000));
    }

    // ------------------------------------------------------------------ classic Bluetooth

    @Test
    public void bandsClassicBluetoothNoticePairsThePhoneWithIt() throws Exception {
        // A 45 frame carrying AA:BB:CC:DD:EE:19 after three leading values is stored under
        // P_DEVICE_BT_MAC plus the band's BLE address; setCreatedBond(true) lets createBond
        // succeed, so the device ends BONDED.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        connect("C0:11:22:33:19:08");
        BluetoothDevice classic = adapter().getRemoteDevice("AA:BB:CC:DD:EE:19");
        shadowOf(classic).setCreatedBond(true);

        band.push(0x45, 0, 1, 0, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0x19, 0, 0, 0, 0, 0, 0);
        // The wait's result is not asserted; the equals check below fails if the address never
        // arrived, and the extra 1.5 s lets delayed work run before the bond state is read.
        BandStandIn.runUntil(() -> !db.getRunningData("P_DEVICE_BT_MAC" + band.address, "").isEmpty(), 10000);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("AA:BB:CC:DD:EE:19", db.getRunningData("P_DEVICE_BT_MAC" + band.address, ""));
        assertEquals(BluetoothDevice.BOND_BONDED, classic.getBondState());
    }

    @Test
    public void classicBluetoothNoticeOfALinkedBandDoesNotPair() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        connect("C0:11:22:33:19:18");
        BluetoothDevice classic = adapter().getRemoteDevice("AA:BB:CC:DD:EE:18");
        shadowOf(classic).setCreatedBond(true);

        band.push(0x45, 0, 1, 1, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0x18, 0, 0, 0, 0, 0, 0);
        BandStandIn.runUntil(() -> !db.getRunningData("P_DEVICE_BT_MAC" + band.address, "").isEmpty(), 10000);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("AA:BB:CC:DD:EE:18", db.getRunningData("P_DEVICE_BT_MAC" + band.address, ""));
        assertEquals(BluetoothDevice.BOND_NONE, classic.getBondState());
    }

    // ------------------------------------------------------------------ helpers

    /** A bound band connected behind the licence check, the main screen up, and the app's calls reaching the band. */
    private void connect(String address) throws Exception {
        // The counters are static on the shadow, so they carry over between tests unless zeroed
        // here.
        HostTelecom.ended = HostTelecom.answered = 0;
        // Registers Contacts under the contacts authority, so any lookup reaches its single row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // the switches start off (the database helper outlives a test)
        for (String key : new String[]{"Enable_New_Call", "Enable_New_Sms", "P_ENABLE_NEW_WHATSAPP"}) {
            db.addRunningData(key, "false");
        }
        band = new BandStandIn(app, "AigoBand", address, 19);
        main = AppStart.mainWithBand(band);
        AppStart.firstSettingsSent(band);
        // Clears alerts recorded while connecting so each test counts only its own.
        band.notifications.clear();
    }

    private Activity settingsTab() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Waits until the band has answered a volume request of its own: every frame the app queued before has arrived. */
    private void settled() throws Exception {
        // Removes any old 49 frame so only the answer to this request satisfies the wait.
        band.latest.remove(0x49);
        band.push(0x49);
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x49), 10000));
    }

    /** The band back in reach: the service links to it again (no link left half open for the next test). */
    private void back() throws Exception {
        assertTrue(BandStandIn.runUntil(() -> "2".equals(db.getRunningData("cur_ble_state", "")), 30000));
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * populateItems lays out the rows so getChildAt can reach them; a row is matched when its
     * tvTag text equals the preference key, its sbEnable switch is returned, and an unknown key
     * fails the test.
     */
    private static Switch row(Activity notify, String tag) {
        ListView list = notify.findViewById(R.id.lvNotify);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tag.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvTag)).getText().toString())) {
                return list.getChildAt(i).findViewById(R.id.sbEnable);
            }
        }
        throw new AssertionError("no row " + tag);
    }

    /**
     * The notice uses channel id chat and the app icon; the StatusBarNotification has id 1, no
     * tag, this process's uid, pid and user, the given package as both package and op package, and
     * the current time.
     */
    private StatusBarNotification posted(String pkg, String title, String text) {
        Notification n = new NotificationCompat.Builder(app, "chat").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), Process.myPid(), n, Process.myUserHandle(),
                null, System.currentTimeMillis());
    }

    /**
     * GPS-provider position stamped with the current time; accuracy, altitude and speed are left
     * unset.
     */
    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Counts log entries containing /weather while holding the list's monitor, so other code
     * adding under that same monitor cannot change it mid-count.
     */
    private static int weatherRequests(ServerStandIn server) {
        int n = 0;
        synchronized (server.requests) {
            for (String r : server.requests) n += r.contains("/weather") ? 1 : 0;
        }
        return n;
    }

    /**
     * Two hex digits per byte, so "1F02" gives 0x1F and 0x02; an odd last digit is dropped by the
     * integer division, and a pair that is not hex throws NumberFormatException.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** The phone's contacts: one person. */
    public static class Contacts extends ContentProvider {
        /**
         * Ignores uri, projection, selection and order: every query gets a new cursor with one
         * row, Alice and +15550100, under DISPLAY_NAME and NUMBER.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"Alice", "+15550100"});
            return c;
        }

        /**
         * Reports a successful start; the write methods change nothing and return no uri or zero
         * rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's call handling: counts the calls the app ends and answers. */
    @Implements(TelecomManager.class)
    public static class HostTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instance itself; connect zeroes both
         * before each test.
         */
        static int ended, answered;

        /**
         * Returns true, as a successful end would; only the count is kept.
         */
        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }

        /**
         * Overrides the protected ShadowTelecomManager hook; each accept adds one.
         */
        @Implementation
        @Override
        protected void acceptRingingCall() {
            answered++;
        }
    }
}
