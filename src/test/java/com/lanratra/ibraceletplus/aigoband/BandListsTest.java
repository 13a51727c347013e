/*
 * Exercises the band-side lists end to end through the real screens: favourite contacts, e-cards,
 * SMS quick replies and the WeChat device binding. Each test except the WeChat entry test starts
 * with connect, which builds a bound, connected BandStandIn and the main screen on its settings
 * tab. The test then uses open to start the screen a settings entry launches. The phone's contact
 * picker and gallery are served by content providers registered here, so picks arrive through
 * receiveResult as on a device. Checks compare the database, the list views, and the frames in
 * band.received, which contactsOnBand, frames and texts turn back into strings. The looper is
 * paused, so every wait goes through ShadowLooper idling or BandStandIn.runUntil polling.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.common.BitmapUtils;
import com.king.zxing.util.CodeUtils;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.sign.SplashActivity;
import com.lanratra.ibraceletplus.aigoband.wxapi.WXEntryActivity;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists the app keeps on the band, each screen opened from the settings tab: favourite contacts, e-cards, SMS
 * quick replies, and the WeChat Sport binding with its entry activity; checked in the database, on the screen and in
 * the frames the band stand-in received, also when the band asks for a list again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BandListsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper is a singleton that outlives each test, so connect clears contacts and e-cards,
     * while SMS replies and running data such as P_LATEST_CONTACT_CRC carry over between tests.
     */
    private final IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
    /**
     * Both are set by connect, which every test but the WeChat entry test calls first.
     */
    private BandStandIn band;
    private DupMainActivity main;

    // ------------------------------------------------------------------ jobs

    @Test
    public void contactsPickedReorderedAndRemovedAreStoredAndSentAgainWhenTheBandAsks() throws Exception {
        connect("C0:11:22:33:22:01");
        Activity screen = open(R.id.tvContact);
        // The Contacts provider below serves person 1 as NAMES[1] with the number "+1555010"
        // followed by 1.
        pickContact(screen, 1);  // Alice
        pickContact(screen, 2);  // Bob
        ListView list = screen.findViewById(R.id.lvContact);
        // Dropping row 1 onto row 0 swaps the two; ids follow list position, so the second contact
        // picked becomes id 0.
        drag(list, 1, 0);
        settled();
        assertEquals("[0 Bob +15550102, 1 Alice +15550101]", contacts().toString());
        assertEquals("[0 Bob +15550102, 1 Alice +15550101]", contactsOnBand().toString());

        // Deleting the row at position 1 leaves the remaining contact at id 0, with no gap in the
        // ids.
        list.getChildAt(1).findViewById(R.id.ivDelete).performClick();
        settled();
        assertEquals("[0 Bob +15550102]", contacts().toString());
        assertEquals("[0 Bob +15550102]", contactsOnBand().toString());
        assertEquals(1, list.getCount());

        // Cleared so that index 0 of received is the first frame the app sends in answer to the
        // push below.
        band.received.clear();
        // The four bytes differ from the stored CRC, so the app must upload the whole list again,
        // opening with the 46 frame that crc rebuilds from the stored value.
        band.push(0x46, 'f', 'f', 'f', 'f');
        settled();  // the band's other CRC brings the list again, with the stored CRC
        assertArrayEquals(crc(db.getRunningData("P_LATEST_CONTACT_CRC", "")), band.received.get(0));
    }

    @Test
    public void eCardReadFromAPictureIsStoredNamedAndSentAgainWhenTheBandAsks() throws Exception {
        connect("C0:11:22:33:22:02");
        Activity screen = open(R.id.tvECard);
        // qrPicture renders the text as a QR PNG, and pickPicture hands that file back as if
        // chosen in the gallery.
        pickPicture(screen, qrPicture("MECARD:N:Alice;TEL:+15550101;;"));
        List<ECardInfoItem> cards = db.queryECardInfos();
        assertEquals(1, cards.size());
        // The first card is given id 1 and the default name resource, and its content is the
        // decoded QR text.
        assertEquals(1, cards.get(0).getEcardId());
        assertEquals(screen.getString(R.string.Ecard_Name), cards.get(0).getName());
        assertEquals("MECARD:N:Alice;TEL:+15550101;;", cards.get(0).getContent());
        // Kind-1 frames of op 0x4C carry the cards' CRC; byte 2 holds 1 here, matching the one
        // stored card.
        assertTrue("the card's CRC goes to the band", BandStandIn.runUntil(() -> frames(0x4C, 1).size() == 1, 5000));
        assertEquals(1, frames(0x4C, 1).get(0)[2]);

        // The rename must fall in a later wall-clock second than the add; otherwise the two CRC
        // frames compared below could be equal.
        nextSecond();
        ListView list = screen.findViewById(R.id.lvItem);
        // Robolectric lays out no rows until populateItems, so getChildAt would return null
        // without it.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.etContent)).setText("Work");
        rename.findViewById(R.id.btn_ok).performClick();
        assertEquals("Work", db.queryECardInfos().get(0).getName());
        shadowOf(list).populateItems();
        assertEquals("Work", ((TextView) list.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
        assertTrue("the new CRC goes to the band", BandStandIn.runUntil(() -> frames(0x4C, 1).size() == 2, 5000));
        // crcOf takes bytes 3 to 6 of each kind-1 frame, so the rename alone must change those
        // four bytes.
        assertNotEquals(crcOf(frames(0x4C, 1).get(0)), crcOf(frames(0x4C, 1).get(1)));

        // The last byte works as a mask of ids: bit 0 asks for card 1, just as 0b10 asks for reply
        // 2 in the SMS test.
        band.push(0x4C, 3, 0b1);
        // the content comes in pieces: wait for the whole of it
        assertTrue(BandStandIn.runUntil(
                () -> texts(0x4C, 5).toString().equals("{1=MECARD:N:Alice;TEL:+15550101;;}"), 5000));
        // The name travels in kind-4 frames and the content in kind-5 frames, both keyed by id in
        // byte 2.
        assertEquals("{1=Work}", texts(0x4C, 4).toString());
    }

    @Test
    public void smsReplyEditedIsStoredAndSentWhenTheBandAsks() throws Exception {
        connect("C0:11:22:33:22:03");
        // SMS replies are never cleared by connect, so the count is taken first and the table may
        // already hold rows.
        final int n = db.querySmsRspInfos().size();
        Activity screen = open(R.id.tvSmsRsp);
        ListView list = screen.findViewById(R.id.lvItem);
        shadowOf(list).populateItems();
        // The row at position 1 is the reply with id 2, as the assertions below check.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.etContent)).setText("On my way");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's click posts to the main looper; without it the database would
        // still hold the old text.
        ShadowLooper.idleMainLooper();

        List<SmsRspInfoItem> replies = db.querySmsRspInfos();
        // Editing replaces a reply in place, so the count is unchanged.
        assertEquals(n, replies.size());
        assertEquals(2, replies.get(1).getSmsRspId());
        assertEquals("On my way", replies.get(1).getContent());
        assertTrue("the replies' CRC goes to the band", BandStandIn.runUntil(() -> frames(0x4D, 1).size() == 1, 5000));
        // Byte 2 of the CRC frame is capped at 5: with eight stored replies it would read 5.
        assertEquals(Math.min(n, 5), frames(0x4D, 1).get(0)[2]);

        // Mask 0b10 asks for reply 2 only, so texts holds exactly one entry.
        band.push(0x4D, 3, 0b10);
        assertTrue(BandStandIn.runUntil(() -> texts(0x4D, 4).size() == 1, 5000));
        assertEquals("{2=On my way}", texts(0x4D, 4).toString());
    }

    @Test
    public void wechatSportWritesTheDeviceCodeToTheBandAndSavesTheQrImage() throws Exception {
        connect("C0:11:22:33:22:04");
        // Lets the screen write the QR image into the public DCIM folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open(R.id.tvWechat);
        screen.findViewById(R.id.bAuth).performClick();
        assertTrue("the device code reaches the band", BandStandIn.runUntil(() -> band.latest.containsKey(0x1E), 10000));
        // The first six bytes of the device code are the band's MAC bytes in order, followed by a
        // zero.
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x11, 0x22, 0x33, 0x22, 0x04, 0}, java.util.Arrays.copyOf(band.deviceCode, 7));
        // The file name is the MAC in upper-case hex without colons, then "_wechat.png".
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "C01122332204_wechat.png");
        assertTrue(BandStandIn.runUntil(saved::exists, 5000));
        // Decoding the saved PNG proves the file holds the QR image and not only a name.
        assertTrue(CodeUtils.parseQRCode(saved.getPath()).startsWith("wxdevice:"));
        assertTrue(((ImageView) screen.findViewById(R.id.ivCode)).getDrawable() != null);

        screen.findViewById(R.id.ivDevice).performClick();
        TextView device = screen.findViewById(R.id.tvDevice);
        assertTrue(BandStandIn.runUntil(() -> device.getText().length() > 0, 5000));
        // The shown device is "Device ", the MAC in lower-case hex, then sixteen zeros.
        assertEquals("Device c01122332204" + "0000000000000000", device.getText().toString());
    }

    @Test
    public void wechatEntryHandsOnItsMessage() {
        // Without EXTRA_SHOW the entry activity starts SplashActivity.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "steps")).setup().get();
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // With EXTRA_SHOW set, the same message is shown as a toast instead.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "steps")
                .putExtra(WechatHandlerActivity.EXTRA_SHOW, true)).setup();
        assertEquals("steps", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void contactCrcChangesWithTheListIdsCloseUpAndTheBandsOwnCrcIsLeftAlone() throws Exception {
        connect("C0:11:22:33:22:05");
        // The CRC is stored as a decimal string: 0x1234 is kept as "4660", and crc turns it back
        // into the bytes 0x12 and 0x34.
        db.addRunningData("P_LATEST_CONTACT_CRC", String.valueOf(0x1234));
        db.insertContactInfo(new ContactInfoItem(0, "+15550101", "Alice"));
        db.insertContactInfo(new ContactInfoItem(1, "+15550102", "Bob"));
        Activity screen = open(R.id.tvContact);
        // Opening the screen sends the stored CRC before anything in the list changes.
        assertArrayEquals("the stored CRC on opening", crc(String.valueOf(0x1234)), band.latest.get(0x46));

        band.latest.clear();
        // The band answers with the stored CRC's hex digits, so the app must send neither a 46 nor
        // a 47 frame.
        band.push(0x46, '1', '2', '3', '4');
        // One second of looper time gives any reply the app might send the chance to run before
        // the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the band holds the stored CRC: nothing is sent", !band.latest.containsKey(0x46) && !band.latest.containsKey(0x47));

        ListView list = screen.findViewById(R.id.lvContact);
        shadowOf(list).populateItems();
        // Deleting row 0 moves the second contact down to id 0 and changes the stored CRC.
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        settled();
        String afterDelete = db.getRunningData("P_LATEST_CONTACT_CRC", "");
        assertNotEquals(String.valueOf(0x1234), afterDelete);
        assertEquals("[0 Bob +15550102]", contacts().toString());

        // Keeps the next change out of the second of the delete, so the two stored CRCs below
        // cannot be equal.
        nextSecond();
        // Person 3 takes the next free id, 1, after the remaining contact.
        pickContact(screen, 3);  // Carol
        assertNotEquals(afterDelete, db.getRunningData("P_LATEST_CONTACT_CRC", ""));
        assertArrayEquals(crc(db.getRunningData("P_LATEST_CONTACT_CRC", "")), band.latest.get(0x46));
        assertEquals("[0 Bob +15550102, 1 Carol +15550103]", contacts().toString());
        assertEquals("[0 Bob +15550102, 1 Carol +15550103]", contactsOnBand().toString());
    }

    @Test
    public void eCardsStopAtTenAndAPictureWithoutQrCodeAddsNone() throws Exception {
        connect("C0:11:22:33:22:06");
        // Nine cards, ids 1 to 9, leave room for exactly one more, so the add button is still
        // visible.
        for (int i = 1; i <= 9; i++) {
            db.insertECardInfo(new ECardInfoItem(i, "Card " + i, "card-" + i));
        }
        Activity screen = open(R.id.tvECard);
        View add = screen.findViewById(R.id.ivAdd);
        assertEquals(View.VISIBLE, add.getVisibility());

        File blank = new File(screen.getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // A blank 200 by 200 image has no QR code to decode, so the screen shows its parse
            // error toast and stores nothing.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPicture(screen, blank);
        assertEquals(screen.getString(R.string.Ecard_Parse_QR_Error), ShadowToast.getTextOfLatestToast());
        assertEquals(9, db.queryECardInfos().size());

        File qr = qrPicture("card-10");
        // The tenth card reaches the limit, and the add button turns INVISIBLE.
        pickPicture(screen, qr);
        assertEquals(10, db.queryECardInfos().size());
        assertEquals(View.INVISIBLE, add.getVisibility());

        // performClick still fires on an invisible view, so this reaches the limit check and gets
        // the max-exceeded toast.
        pickPicture(screen, qr);
        assertEquals(screen.getString(R.string.Ecard_Max_Exceed), ShadowToast.getTextOfLatestToast());
        assertEquals(10, db.queryECardInfos().size());
    }

    @Test
    public void wechatDeviceAlreadyAssignedAsksBeforeItIsAssignedAgain() throws Exception {
        // The server records every request, which forced counts below.
        ServerStandIn server = ServerStandIn.start();
        connect("C0:11:22:33:22:07");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open(R.id.tvWechat);
        screen.findViewById(R.id.bAuth).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x1E), 10000));
        // A device the server has not assigned yet is bound without an appcompat dialog.
        assertTrue("a new device: no question", !(ShadowAlertDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));

        band.latest.clear();
        // Binding the same device a second time brings the retry question before anything is
        // forced.
        screen.findViewById(R.id.bAuth).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x1E), 10000));
        androidx.appcompat.app.AlertDialog retry = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.wechat_retry), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // Until the user answers, no request carries force 1.
        assertEquals(0, forced(server));

        band.latest.clear();
        // The positive answer sends the assign request again with force 1, and the device code is
        // written to the band once more.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(BandStandIn.runUntil(() -> band.latest.containsKey(0x1E), 10000));
        assertEquals(1, forced(server));
        assertTrue("asked once only", !(ShadowAlertDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
    }

    // ------------------------------------------------------------------ helpers

    /** A bound band connected behind the licence check, the main screen up on its settings tab. */
    private void connect(String address) throws Exception {
        // Registers the phone's contacts under the contacts authority, so the picked URIs resolve
        // through Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        band = new BandStandIn(app, "AigoBand", address, 22);
        // The database outlives the test, so lists left by earlier tests would otherwise be
        // counted.
        db.deleteContactInfoData();
        db.deleteECardInfoData();
        main = AppStart.mainWithBand(band);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppStart.firstSettingsSent(band);
    }

    /** Taps an entry of the settings tab and starts the screen it opens. */
    private Activity open(int entry) throws Exception {
        // The tap only records the intent under Robolectric; the activity is then built from that
        // intent's class by reflection, so its extras reach the screen.
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs what the new screen posts during setup, such as loading its list and sending its
        // CRC.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The add button, the phone's contact picker handing back the row of the given person. */
    private void pickContact(Activity screen, int person) throws Exception {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);  // the last sync's mask is gone
        screen.findViewById(R.id.ivAddContact).performClick();
        // The add button must start a pick for result with ACTION_PICK; the result's data is
        // Phone.CONTENT_URI followed by the person's number.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(person))));
        settled();
    }

    /** Waits until the band holds the stored contact list. */
    private void settled() throws Exception {
        // Polls for up to five seconds until the list decoded from the band's frames equals the
        // stored list; the assertion fails on timeout.
        assertTrue(BandStandIn.runUntil(() -> contactsOnBand().equals(contacts()), 5000));
    }

    /** The add button, the host's gallery handing back the given picture. */
    private void pickPicture(Activity screen, File picture) throws Exception {
        // The path goes into the static field before the provider is registered under the media
        // authority; the content URI handed back is always the same one.
        AccountTest.Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(AccountTest.Gallery.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.ivAdd).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowLooper.idleMainLooper();
    }

    private File qrPicture(String text) throws Exception {
        // The file name comes from the text's hash, so the same text always gives the same file.
        File file = new File(app.getCacheDir(), "qr" + text.hashCode() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapUtils.create2DCode(text).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A press on a row until it lifts, moved onto another row and let go. */
    private static void drag(ListView list, int from, int to) {
        shadowOf(list).populateItems();
        // Touches are aimed at each row's vertical middle: rows 100 high at tops 0 and 100 give y0
        // = 150 and y1 = 50 for a drag from 1 to 0.
        View a = list.getChildAt(from), b = list.getChildAt(to);
        float x = 5, y0 = a.getTop() + a.getHeight() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Holding 50 ms past the long-press timeout lifts the row, so the following move drags it
        // instead of scrolling.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y1, 0));
        // Five seconds of looper time let the reorder finish and its sync reach the band before
        // the rows are laid out again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shadowOf(list).populateItems();
    }

    /** Waits until the wall clock's second changes: the screens stamp each change with it. */
    private static void nextSecond() throws Exception {
        // Busy-waits in 20 ms steps until the Unix second advances.
        long now = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == now) Thread.sleep(20);
    }

    private List<String> contacts() {
        List<String> out = new ArrayList<>();
        // Each entry reads "id name number", the same form contactsOnBand produces.
        for (ContactInfoItem c : db.queryContactInfos()) out.add(c.getContactId() + " " + c.getContactName() + " " + c.getPhoneNum());
        return out;
    }

    /** The contact list the band was sent last (47 frames: id<<4 with 0 for the number, then name packets). */
    private List<String> contactsOnBand() {
        List<byte[]> frames = band.received;
        int start = 0;
        // Only frames from the last 46 frame onwards count, so an earlier upload does not mix with
        // the latest one.
        for (int i = 0; i < frames.size(); i++) if (frames.get(i)[0] == 0x46) start = i;
        Map<Integer, String[]> list = new LinkedHashMap<>();
        for (byte[] f : frames.subList(start, frames.size())) {
            if (f[0] != 0x47) continue;
            // The high nibble of byte 1 is the contact id; when the low two bits are 0 the frame
            // holds the number, and other frames append to the name. For example, 0x10 opens
            // contact 1 and 0x11 continues its name.
            int id = (f[1] >> 4) & 0x0f;
            String text = text(f, 2);
            if ((f[1] & 0x03) == 0) list.put(id, new String[]{"", text});
            else list.get(id)[0] += text;
        }
        List<String> out = new ArrayList<>();
        for (Map.Entry<Integer, String[]> e : list.entrySet()) out.add(e.getKey() + " " + e.getValue()[0] + " " + e.getValue()[1]);
        return out;
    }

    /** The frames of op with the given kind byte that the band received. */
    private List<byte[]> frames(int op, int kind) {
        List<byte[]> out = new ArrayList<>();
        // Byte 0 is masked because Java bytes are signed: 0xC0 would otherwise read as -64 and
        // never match.
        for (byte[] f : band.received) if ((f[0] & 0xff) == op && f[1] == kind) out.add(f);
        return out;
    }

    /** The texts sent in frames "op kind id count index 15-byte part", by id. */
    private Map<Integer, String> texts(int op, int kind) {
        Map<Integer, String> out = new LinkedHashMap<>();
        for (byte[] f : frames(op, kind)) {
            // Index 1 starts the text again, so a second upload of the same id replaces the first
            // instead of doubling it; later pieces are appended in arrival order.
            if (f[4] == 1) out.put((int) f[2], "");
            out.put((int) f[2], out.get((int) f[2]) + text(f, 5));
        }
        return out;
    }

    private static String text(byte[] f, int from) {
        int end = from;
        while (end < f.length && f[end] != 0) end++;
        return new String(f, from, end - from, StandardCharsets.UTF_8);
    }

    /** The 46 frame of a stored contact CRC: its hex digits as bytes. */
    private static byte[] crc(String stored) {
        // The stored decimal is turned into hex, and up to four digit pairs from the left go into
        // bytes 1 to 4: "4660" gives "1234", so f[1] = 0x12 and f[2] = 0x34. With an odd digit
        // count the last digit is dropped.
        String hex = Long.toHexString(Long.parseLong(stored));
        byte[] f = new byte[20];
        f[0] = 0x46;
        for (int i = 0; i < hex.length() / 2 && i < 4; i++) f[i + 1] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return f;
    }

    private static String crcOf(byte[] totalFrame) {
        // Bytes 3 to 6 of a kind-1 frame, as a printable string for comparing.
        return java.util.Arrays.toString(java.util.Arrays.copyOfRange(totalFrame, 3, 7));
    }

    private static int forced(ServerStandIn server) {
        int n = 0;
        // The list is locked while it is scanned so the server's thread cannot add to it at the
        // same time.
        synchronized (server.requests) {
            // Counts assign requests for this test's MAC that carry force 1.
            for (String r : server.requests) if (r.contains("assign_wxdevice") && r.contains("C0:11:22:33:22:07") && r.contains("\"force\":\"1\"")) n++;
        }
        return n;
    }

    /** The phone's contacts: person n at Phone.CONTENT_URI/n. */
    public static class Contacts extends ContentProvider {
        /**
         * Index 0 is empty, so person n maps to NAMES[n]; only persons 1 to 3 can be picked.
         */
        private static final String[] NAMES = {"", "Alice", "Bob", "Carol"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection and selection are ignored: each query returns one row with the name and
            // the number "+1555010" followed by the person's number.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            int n = Integer.parseInt(uri.getLastPathSegment());
            c.addRow(new Object[]{NAMES[n], "+1555010" + n});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
