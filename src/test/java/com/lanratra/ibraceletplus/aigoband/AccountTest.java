package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.sign.ForgetPwdActivity;
import com.lanratra.ibraceletplus.aigoband.sign.LoginActivity;
import com.lanratra.ibraceletplus.aigoband.sign.RegisterActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.ChangePasswordActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HtmlContentActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.UserInfoActivity;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import stubs.band.BandStandIn;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanratra.ibraceletplus.aigoband.AppStart.pick;
import static com.lanratra.ibraceletplus.aigoband.AppStart.started;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each from its start as a user runs it, with the server stand-in up: sign in, register, the
 * forgotten and the changed password, the agreement and privacy pages, the profile with log out and back in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {

    /**
     * Tests read its accounts, tokens, mails and requests maps directly to see what the app sent.
     */
    private ServerStandIn server;
    /**
     * Running data is read with a "" default throughout, so "" means the key is unset.
     */
    private IBraceletplusSQLiteHelper db;

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        db = IBraceletplusSQLiteHelper.getInstance();
    }

    @Test
    public void signInStoresTokenAndMemberAndOpensMain() throws Exception {
        ServerStandIn.Account account = account("secret1");
        // With no token the profile screen counts as signed out, so its tvLogin opens sign-in;
        // with one it logs out instead, as the last test shows.
        db.delRunningData("Token");
        // signed out, the profile screen's "log in" opens the sign-in screen
        LoginActivity login = open(Robolectric.buildActivity(UserInfoActivity.class).setup().get(), R.id.tvLogin, LoginActivity.class);
        type(login, R.id.etName, account.username);
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.bLogin).performClick();

        // Consumes this screen's started intents until DupMainActivity's appears.
        waitForScreen(login, DupMainActivity.class);
        assertEquals(account, server.tokens.get(db.getRunningData("Token", "")));
        assertEquals(account.memberId, db.getRunningData("memberid", ""));
        assertEquals(account.memberId, new AppPreferences(login).getString("memberid", ""));
        assertEquals(account.username, db.getRunningData("username", ""));
        assertEquals(login.getString(R.string.app_login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordAndSkipLinkOpensMain() throws Exception {
        ServerStandIn.Account account = account("secret1");
        // Kept so the failed attempts below can be shown not to overwrite the stored token.
        String before = db.getRunningData("Token", "");
        LoginActivity login = signIn("", "secret1");
        // Empty fields are refused locally with a field error, so no wait is needed.
        assertEquals(login.getString(R.string.app_login_username_missed), error(login, R.id.etName));
        type(login, R.id.etName, account.username);
        // A single space fails the length check, which is then reported on the password field.
        type(login, R.id.etPassword, " ");
        login.findViewById(R.id.bLogin).performClick();
        assertEquals(login.getString(R.string.app_login_password_len_invalid), error(login, R.id.etPassword));

        type(login, R.id.etPassword, "secret2");
        login.findViewById(R.id.bLogin).performClick();
        waitForToast(login.getString(R.string.error_41002));
        assertEquals(before, db.getRunningData("Token", ""));
        assertNull(started(login, DupMainActivity.class));

        // Skipping opens main without a server call and records the privacy confirmation.
        login.findViewById(R.id.tvSkip).performClick();
        assertNotNull(started(login, DupMainActivity.class));
        assertEquals("true", db.getRunningData("bPrivacyConfirm", ""));
    }

    @Test
    public void registerFromSignUpCreatesTheAccount() throws Exception {
        // A fresh name cannot collide with accounts left by earlier tests.
        String name = unique();
        RegisterActivity register = open(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tvSignup, RegisterActivity.class);
        type(register, R.id.etName, name);
        type(register, R.id.etPassword, "secret1");
        register.findViewById(R.id.bSignup).performClick();

        waitForToast(register.getString(R.string.app_register_success));
        assertEquals(SysUtil.calcPasswordMd5("secret1"), server.accounts.get(name).pwdHash);
        assertEquals(name, db.getRunningData("username", ""));
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerRefusesBadNameShortPasswordAndTakenName() throws Exception {
        ServerStandIn.Account taken = account("secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Unlike sign-in, registration reports bad input in a dialog rather than as a field error.
        type(register, R.id.etName, "no-at-sign.example.com");
        type(register, R.id.etPassword, "secret1");
        register.findViewById(R.id.bSignup).performClick();
        assertEquals(register.getString(R.string.app_login_username_format_invalid), dialogMessage());

        type(register, R.id.etName, unique());
        // Five characters, one short of the six-character minimum checked below.
        type(register, R.id.etPassword, "12345");
        register.findViewById(R.id.bSignup).performClick();
        assertEquals(register.getString(R.string.app_login_password_len_invalid), dialogMessage());

        type(register, R.id.etName, taken.username);
        type(register, R.id.etPassword, "other12");
        register.findViewById(R.id.bSignup).performClick();
        waitForToast(register.getString(R.string.error_41003));
        // The taken account's hash is unchanged, so the refused registration did not overwrite it.
        assertEquals(SysUtil.calcPasswordMd5("secret1"), taken.pwdHash);
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgottenPasswordMailsTheAccountANewPassword() throws Exception {
        ServerStandIn.Account account = account("secret1");
        ForgetPwdActivity forget = open(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tvForget, ForgetPwdActivity.class);
        type(forget, R.id.etName, account.username);
        forget.findViewById(R.id.bForget).performClick();

        waitForToast(forget.getString(R.string.app_getback_pwd_success));
        String mail = server.mails.get(account.username);
        String mailed = mail.substring(mail.lastIndexOf(' ') + 1);
        assertEquals(SysUtil.calcPasswordMd5(mailed), account.pwdHash);
        assertTrue(forget.isFinishing());
    }

    @Test
    public void forgottenPasswordRefusesBadAndUnknownNames() throws Exception {
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // "nobody" has no '@', so the name fails the format check before any request.
        type(forget, R.id.etName, "nobody");
        forget.findViewById(R.id.bForget).performClick();
        assertEquals(forget.getString(R.string.app_login_username_format_invalid), error(forget, R.id.etName));

        type(forget, R.id.etName, unique());
        forget.findViewById(R.id.bForget).performClick();
        waitForToast(forget.getString(R.string.app_getback_pwd_error));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changedPasswordFromTheProfileWorksAtTheNextSignIn() throws Exception {
        // Signed in by seeding the session, without going through the sign-in screen.
        ServerStandIn.Account account = signedIn("secret1");
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ChangePasswordActivity change = open(user, R.id.rlChange, ChangePasswordActivity.class);
        changePassword(change, "secret1", "secret9", "secret9");
        waitForToast(change.getString(R.string.app_change_password_success));

        // Signing in with the new password gets a token for the same account.
        LoginActivity login = signIn(account.username, "secret9");
        waitForScreen(login, DupMainActivity.class);
        assertEquals(account, server.tokens.get(db.getRunningData("Token", "")));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOnesRules() throws Exception {
        ServerStandIn.Account account = signedIn("secret1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        changePassword(change, "secret1", "12345", "12345");
        // The message has two format slots filled with the allowed length range, 6 to 16; the
        // toast is already shown after changePassword idles the looper.
        assertEquals(String.format(change.getString(R.string.app_login_password_len_invalid), 6, 16), ShadowToast.getTextOfLatestToast());
        changePassword(change, "secret1", "secret8", "secret9");
        assertEquals(change.getString(R.string.app_change_password_error_new_pwd_unmatch), ShadowToast.getTextOfLatestToast());
        // Only a wrong old password needs the server; the hash check shows nothing changed.
        changePassword(change, "wrong11", "secret9", "secret9");
        waitForToast(change.getString(R.string.error_41002));
        assertEquals(SysUtil.calcPasswordMd5("secret1"), account.pwdHash);
    }

    @Test
    public void agreementAndPrivacyLinksShowTheirAssetPages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HtmlContentActivity agreement = open(login, R.id.tvAgreement, HtmlContentActivity.class);
        // Both pages open from one sign-in screen; each open picks out its own intent.
        HtmlContentActivity privacy = open(login, R.id.tvPrivacy, HtmlContentActivity.class);

        assertEquals(login.getString(R.string.user_agreement), ((TextView) agreement.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(login.getString(R.string.user_privacy), ((TextView) privacy.findViewById(R.id.tvTitle)).getText().toString());
        for (HtmlContentActivity page : new HtmlContentActivity[]{agreement, privacy}) {
            String url = shadowOf((WebView) page.findViewById(R.id.wbHelp)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///android_asset/web/en/"));
            // Opening the asset throws when the file is absent, so this proves the page exists.
            page.getAssets().open(url.substring("file:///android_asset/".length())).close();
        }
    }

    @Test
    public void profileIsSavedSentToTheServerAndBackAfterLogOutAndSignIn() throws Exception {
        ServerStandIn.Account account = signedIn("secret1");
        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        // the main screen's cloud download has stored the server's (still empty) profile before the user edits it
        String tid = db.getRunningData("Token", "");
        waitFor(() -> {
            synchronized (server.requests) {
                return server.requests.stream().anyMatch(r -> r.contains("download_fitness") && r.contains(tid));
            }
        });
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Index 3 is the fourth of the main screen's tabs, the one holding tvUserInfo.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        ShadowLooper.idleMainLooper();
        UserInfoActivity user = open(main, R.id.tvUserInfo, UserInfoActivity.class);

        type(user, R.id.etNickName, "Robin");
        user.findViewById(R.id.ivFemale).performClick();
        user.findViewById(R.id.tvBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 3 is April and the stored birthday is "1985-04-09".
        date.updateDate(1985, 3, 9);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        user.findViewById(R.id.tvHeight).performClick();
        // Sets the height dialog's only number picker and confirms it.
        pick(180);
        user.findViewById(R.id.tvWeight).performClick();
        pick(75);
        pickAvatar(user);
        ShadowLooper.idleMainLooper();
        user.findViewById(R.id.ivBack).performClick();

        waitFor(() -> account.version > 0);
        assertEquals("Robin", account.nickname);
        // Female is sent to the server as 0.
        assertEquals(0, account.gender);
        assertEquals("1985-04-09", account.birth);
        assertEquals(180f, account.height, 0f);
        assertEquals(75f, account.weight, 0f);
        // Stride follows from height: 180 times HEIGHT2STRIDE, truncated to int.
        assertEquals((int) (180 * CommonAttributes.HEIGHT2STRIDE), account.stride);
        File avatar = new File(user.getExternalFilesDir("/JYouPro/imgs"), "headimg.jpg");
        assertTrue(avatar.length() > 0);

        // log out: the local profile goes, the server ends the session, the sign-in screen opens
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        again.findViewById(R.id.tvLogin).performClick();
        waitForScreen(again, LoginActivity.class);
        assertFalse(server.tokens.containsKey(tid));
        assertEquals("", db.getRunningData("nickname", ""));
        assertFalse(avatar.exists());

        // back in: the main screen brings the profile back from the server
        LoginActivity login = signIn(account.username, "secret1");
        waitForScreen(login, DupMainActivity.class);
        // Building main starts its cloud download, which is what restores the profile.
        Robolectric.buildActivity(DupMainActivity.class).setup();
        waitFor(() -> db.getRunningData("nickname", "").equals("Robin"));
        // Gender comes back as the string "0".
        assertEquals("0", db.getRunningData("Gender", ""));
        assertEquals("1985-04-09", db.getRunningData("Birthday", ""));
    }

    // ----- helpers -----

    private ServerStandIn.Account account(String password) throws Exception {
        ServerStandIn.Account a = new ServerStandIn.Account();
        a.username = unique();
        a.pwdHash = SysUtil.calcPasswordMd5(password);
        a.memberId = String.valueOf(200000 + server.accounts.size());
        server.accounts.put(a.username, a);
        return a;
    }

    /** An account signed in on the server, its session stored as the sign-in screen stores it. */
    private ServerStandIn.Account signedIn(String password) throws Exception {
        ServerStandIn.Account a = account(password);
        String tid = UUID.randomUUID().toString().replace("-", "");
        server.tokens.put(tid, a);
        // Only the database keys are written; the AppPreferences copy of memberid that sign-in
        // also writes is not.
        db.addRunningData("username", a.username);
        db.addRunningData("Token", tid);
        db.addRunningData("memberid", a.memberId);
        return a;
    }

    private static String unique() {
        // Eight random characters plus "@example.com" pass the registration and reset name format
        // checks.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /**
     * Returns without waiting, so callers wait for the toast or screen they expect.
     */
    private static LoginActivity signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, name);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.bLogin).performClick();
        return login;
    }

    private static void changePassword(ChangePasswordActivity change, String old, String pwd, String again) {
        type(change, R.id.etOldPwd, old);
        type(change, R.id.etNewPwd, pwd);
        type(change, R.id.etNewPwd2, again);
        change.findViewById(R.id.bChange).performClick();
        // Runs the posted click work so a synchronous validation toast is already shown when this
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view and starts the screen it opens, from the intent it sent. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // Lets click handlers posted to the looper run before the started intent is looked up.
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    private static void waitForScreen(Activity from, Class<?> screen) throws Exception {
        // Each poll consumes the activity's started intents, including ones for other screens.
        waitFor(() -> started(from, screen) != null);
    }

    /** The avatar: the album entry, the host's gallery hands back a picture, its crop screen the 160 px square. */
    private static void pickAvatar(UserInfoActivity user) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, where it keeps headimg.jpg
        File picture = new File(user.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400x300 JPEG stands as the gallery's picture.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Static because Robolectric, not this test, creates the provider instance.
        Gallery.path = picture.getPath();
        // Registers under MediaStore's authority so the app's media queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ShadowLooper.idleMainLooper();
        user.findViewById(R.id.civUserIcon).performClick();
        // Picks the second entry of the avatar source dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity shadow = shadowOf(user);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Gallery answers any URI with the same row, so this one resolves to the picture file.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries the bitmap in the "data" extra.
        Bitmap square = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()), 160, 160, true);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
    }

    /** The host's media store: one picture. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column and one row, whatever the URI, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only; the write methods change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when no error is set, so a missing error fails the string comparison.
        return error == null ? null : error.toString();
    }

    private static String dialogMessage() {
        // The latest dialog of any kind; its text sits in the platform's android.R.id.message
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitForToast(String text) throws Exception {
        // Only the latest toast is compared, so a match later replaced by another toast is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper while the app's threads talk to the stand-in, until the check holds (30 s at most). */
    private static void waitFor(BandStandIn.Check check) throws Exception {
        // runUntil returns false on timeout; the final idle applies UI work posted by the last
        // response.
        assertTrue("timed out", BandStandIn.runUntil(check, 30000));
        ShadowLooper.idleMainLooper();
    }
}
