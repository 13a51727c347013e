/*
 * Stateless static helpers used across the app. They cover matching caller numbers to contact
 * names, creating files and directories in app-specific external storage, MD5 hex hashing, device
 * and app identity strings, ending or answering calls through TelecomManager with reflective
 * fallbacks, and Bluetooth bond control through reflection. getContactName relies on
 * getLocaleNumber for its second matching pass, writeTxtToFile builds on makeFilePath and
 * makeRootDirectory, createSDCardDir relies on createDirWithTimeout, and calcPasswordMd5 runs
 * stringToMD5 twice. Most helpers catch their own exceptions, report them through saveLog or
 * logSave (which write only to logcat), and return a fallback such as the input, an empty string,
 * null or false.
 */
package com.lanratra.ibraceletplus.aigoband.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.lanratra.ibraceletplus.aigoband.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.grandcentrix.tray.AppPreferences;

public class SysUtil {
    /**
     * Logcat tag shared by saveLog and logSave.
     */
    private static String TAG = "SysUtil";

    /**
     * Looks up a display name in two passes and otherwise returns phoneNumber unchanged. The first
     * pass reads every Phone row and returns as soon as both numbers are equal once spaces are
     * removed, e.g. "555 0100" matches "5550100". The second pass compares numbers normalized by
     * getLocaleNumber, so "+1 650-555-0100" matches a stored "650 555 0100" when the default
     * country is US. Any exception, such as a null phoneNumber or a row with no number, also ends
     * in returning phoneNumber.
     */
    public static String getContactName(Context context, String phoneNumber) {
        try {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);
            // Maps each number string to a name for the second pass. When two rows carry the same
            // number string, the later row's name replaces the earlier one.
            HashMap<String, String> dataMap = new HashMap<>();
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    //得到联系人名称
                    String name = cursor.getString(nameIndex);
                    String number = cursor.getString(numberIndex);

                    dataMap.put(number, name);
                    // The emptiness checks keep two empty strings from counting as a match. The
                    // cursor is closed before the early return because the close after the loop is
                    // skipped on that path.
                    if (!phoneNumber.isEmpty() && !number.isEmpty() && phoneNumber.replace(" ","").equals(number.replace(" ", ""))) {
                        cursor.close();
                        return name;
                    }
                }
                cursor.close();
            }

            // The input is normalized once, outside the loop. HashMap iteration order is
            // unspecified, so when several stored numbers normalize to the same value, any one of
            // their names may be returned.
            String sPhoneNumber1 = getLocaleNumber(context, phoneNumber);
            Iterator<String> iter = dataMap.keySet().iterator();
            while (iter.hasNext()) {
                String tPhoneNumber = iter.next();
                String sPhoneNumber2 = getLocaleNumber(context, tPhoneNumber);
                if (sPhoneNumber2.equals(sPhoneNumber1)) {
                    return dataMap.get(tPhoneNumber);
                }
            }
            return phoneNumber;
        } catch (Exception e){
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Reduces a number to its national significant number for the default locale's region,
     * dropping the country code and all formatting. For example, "+1 (650) 555-0100" with region
     * US becomes "6505550100". The input comes back unchanged when the library does not consider
     * it a possible number for that region or when parsing fails. getNationalNumber is a long, so
     * the result contains digits only.
     */
    public static String getLocaleNumber(Context context, String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        boolean isValid = phoneNumberUtil.isPossibleNumber(phoneNumber, Locale.getDefault().getCountry());
        if (!isValid) {
            return phoneNumber;
        }
        try {
            //to Normal phoneNumber
            Phonenumber.PhoneNumber standardPhoneNumber = phoneNumberUtil.parse(phoneNumber, Locale.getDefault().getCountry());
            return String.valueOf(standardPhoneNumber.getNationalNumber());
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String getSmsPackage(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    /**
     * Returns true only when the file existed and the delete succeeded. A missing file or any
     * exception gives false.
     */
    public static boolean deleteFile(String filePath) {
        boolean res = false;
        try {
            File fileLog = new File(filePath);
            if (fileLog.exists()) {
                res = fileLog.delete();
            }
        } catch (Exception ignored){}

        return res;
    }

    /**
     * Resolves the app-specific external directory named filePath, and returns "" when external
     * storage is not mounted. If the directory is missing, this waits up to 5000 ms for it to be
     * created but ignores the outcome. The path is returned even when creation timed out or
     * failed, so callers cannot assume the directory exists.
     */
    public static String createSDCardDir(Context context, String filePath) {
        if( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() )) {
            File dir = context.getExternalFilesDir(filePath);
            String result = dir.getPath();
            File dirSDCard = new File(result);
            if (!dirSDCard.exists()) {
                createDirWithTimeout(dirSDCard, 5000);
            }
            return result;
        } else{
            return "";
        }
    }

    /**
     * Runs mkdirs on a new thread while the caller blocks on the latch for at most timeoutMs. The
     * result is true only when the worker finishes in time and the directory exists; mkdirs
     * returns false for a directory that already exists, hence the exists() check. On timeout the
     * worker keeps running and its result is discarded. On interrupt the interrupt flag is
     * restored and false is returned.
     */
    private static boolean createDirWithTimeout(File dir, long timeoutMs) {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean success = new AtomicBoolean(false);
        new Thread(() -> {
            try {
                success.set(dir.mkdirs() || dir.exists());
            } finally {
                // The countdown sits in finally so the latch is released even if mkdirs throws,
                // which lets await return before the timeout.
                latch.countDown();
            }
        }).start();

        try {
            // 最多等待 timeoutMs 毫秒
            return latch.await(timeoutMs, TimeUnit.MILLISECONDS) && success.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e("SysUtil", "Directory creation interrupted", e);
            return false;
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. On any exception the
     * stack trace is printed and the exception is rethrown, so the caller never receives a partial
     * buffer.
     */
    public static byte[] readFileSdcardFileBuffer(String fileName) throws IOException {
        byte[] buffer = null;
        try {
            FileInputStream fin = new FileInputStream(fileName);
            int length = fin.available();
            buffer = new byte[length];
            fin.read(buffer);
            fin.close();
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return buffer;
    }

    /**
     * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters, or null when MD5
     * or UTF-8 is unavailable.
     */
    public static String stringToMD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;

        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {
            // The mask maps a signed byte to 0..255, so -1 becomes 255 and prints as "ff".
            // Integer.toHexString drops leading zeros, so values below 0x10 get a "0" prepended:
            // 0x0A becomes "0a". This keeps exactly two characters per byte.
            if ((b & 0xFF) < 0x10){
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    public static String getVID(){
        return "000001001003";
    }

    /**
     * Hashes twice: first the hex MD5 of a fixed literal is computed, then the MD5 of the password
     * followed by that 32-character hex string. The same password therefore always yields the same
     * output.
     */
    public static String calcPasswordMd5(String password){
        String strMD5 = stringToMD5("abcdef");
        return stringToMD5(password + strMD5);
    }

    /**
     * Builds a 15-character string: "35" followed by 13 digits, each being the length mod 10 of
     * one Build field, in the order written. Because the expression starts with a String, every +
     * appends a digit instead of adding numbers; for example, a BOARD of length 12 contributes
     * "2". Devices whose fields have matching lengths produce the same value.
     */
    public static String getPhoneId(Context context) {
        String m_szDevIDShort = "35" + (Build.BOARD.length()%10) + (Build.BRAND.length()%10) +
                (Build.CPU_ABI.length()%10)
                + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10)
                + (Build.HOST.length()%10)
                + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10)
                + (Build.MODEL.length()%10)
                + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10)
                + (Build.TYPE.length()%10)
                + (Build.USER.length()%10);
        return m_szDevIDShort;
    }

    /**
     * Returns the UUID stored under "APP_UNIQUEID". On first use, or when the stored value is
     * empty, a random UUID is generated and saved, so later calls return the same value until the
     * preferences are cleared.
     */
    public static String getPhoneUniqueId(AppPreferences appPrefs) {
        String phoneId = appPrefs.getString("APP_UNIQUEID", "");
        if (phoneId.isEmpty() ) {
            phoneId = UUID.randomUUID().toString();
            appPrefs.put("APP_UNIQUEID", phoneId);
        }
        return phoneId;
    }

    /**
     * URL-encodes "Android:<release>", which turns the colon into %3A; release "14" gives
     * "Android%3A14". Returns "" on failure.
     */
    public static String getPhoneOS(Context context) {
        try {
            return URLEncoder.encode(String.format("%1$s:%2$s",
                    "Android",
                    Build.VERSION.RELEASE), "utf-8");
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * URL-encodes "<manufacturer> <model>", so the separating space becomes "+".
     */
    public static String getPhoneName() {
        try {
            return URLEncoder.encode(String.format("%1$s %2$s", Build.MANUFACTURER, Build.MODEL), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the URL-encoded versionName of this package, or "" when the package lookup or the
     * encoding fails.
     */
    public static String getAppVersion(Activity context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = URLEncoder.encode(pi.versionName, "utf-8");
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static Object getApiVersion() {
        return "1.0";
    }

    /**
     * Makes sure the directory exists, then creates an empty file if none is present. The two
     * parts are joined with no separator, so filePath must end in "/", as writeTxtToFile provides.
     * The File is returned even when creation failed, and it is null only if building it threw.
     */
    public static File makeFilePath(String filePath, String fileName) {
        makeRootDirectory(filePath);
        File file = null;
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last path component, so the parent directories must already exist.
     * Its boolean result is not checked.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e+"");
        }
    }

    /**
     * Uses TelecomManager.endCall when the service exists, the SDK is at least P and
     * CheckUtil.hasPermission grants ANSWER_PHONE_CALLS. In every other case it falls through to
     * endCall2. Exceptions are logged through saveLog.
     */
    public static void endCall(Context context) {
        saveLog(context, "endCall");
        try {
            TelecomManager manager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            saveLog(context, "endCall sdk version: " + Build.VERSION.SDK_INT);
            if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && CheckUtil.hasPermission(context,
                    context.getString(R.string.permission_answer_phone_call),
                    Manifest.permission.ANSWER_PHONE_CALLS, 0)) {
                saveLog(context, "telecomManager.endCall()");
                manager.endCall();
            } else {
                endCall2(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveLog(context, "telecomManager endCall() exception:\n " + e.getMessage());
        }
    }

    /**
     * Reflective path: invokes TelephonyManager's declared getITelephony, then calls endCall on
     * the returned object. Each numbered saveLog marks progress, so logcat shows which step threw.
     * A null result from getITelephony means nothing is invoked.
     */
    public static void endCall2(Context context){
        saveLog(context, "endCall2");
        try {
            TelephonyManager telMag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telMag != null) {

                Class mTelephonyManagerClass = telMag.getClass();
                saveLog(context, "telecomManager end call hiding method 1");
                Method mtd = mTelephonyManagerClass.getDeclaredMethod("getITelephony");
                mtd.setAccessible(true);
                Object mITelephony = mtd.invoke(telMag);
                saveLog(context, "telecomManager end call hiding method 2");
                if (mITelephony != null) {
                    Method methodEndCall = mITelephony.getClass().getMethod("endCall");
                    saveLog(context, "telecomManager end call hiding method 3");
                    methodEndCall.setAccessible(true);
                    methodEndCall.invoke(mITelephony);
                    saveLog(context, "telecomManager end call hiding method 4");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveLog(context, "telecomManager end call hiding method exception:\n " + e.getMessage());
        }
    }

    /**
     * On O and later, with a TelecomManager present and the permission granted, acceptRingingCall
     * is invoked through reflection and then called directly. Otherwise a press of the headset
     * hook button is simulated. Exceptions are only printed.
     */
    public static void  answerRinging(Context context) {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && CheckUtil.hasPermission(context,
                    context.getString(R.string.permission_answer_phone_call),
                    Manifest.permission.ANSWER_PHONE_CALLS, 0)) {
                Method methodAnswerCall = Class.forName("android.telecom.TelecomManager").getMethod("acceptRingingCall");
                methodAnswerCall.invoke(telecomManager);
                saveLog(context, "call acceptRingingCall method");
                telecomManager.acceptRingingCall();
            } else {
                // A press needs a key-down followed by a key-up. Both are sent as ordered
                // MEDIA_BUTTON broadcasts that only receivers holding CALL_PRIVILEGED can get. The
                // same down/up pair is then dispatched through AudioManager.
                Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                context.sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");

                Intent intentUp = new Intent("android.intent.action.MEDIA_BUTTON");
                KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                intentUp.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
                context.sendOrderedBroadcast(intentUp, "android.permission.CALL_PRIVILEGED");
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                SystemClock.uptimeMillis();
                KeyEvent headSetDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                KeyEvent headSetUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                audioManager.dispatchMediaKeyEvent(headSetDown);
                audioManager.dispatchMediaKeyEvent(headSetUp);
                saveLog(context, "simulate acceptRingingCall action");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only to logcat at debug level under TAG; nothing is persisted.
     */
    public static void saveLog(Context context, String logDetail) {
        Log.d(TAG, logDetail);
    }

    /**
     * Appends one line, "<local time yyyy-MM-dd HH:mm:ss>: strcontent\r\n", to fileName inside the
     * app-specific external directory named path. It returns silently when that directory is
     * unavailable.
     */
    public static void writeTxtToFile(Context context, String strcontent, String path, String fileName) {
        File dir = context.getExternalFilesDir(path);
        if (dir == null){
            return;
        }
        String sdCardPath = dir.getPath();
        makeFilePath(sdCardPath + "/", fileName);

        String strFilePath = sdCardPath+"/"+fileName;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = dateFormat.format(new Date());
        // 每次写入时，都换行写
        String strContent = strDate + ": " + strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists()){
                    parent.mkdirs();
                }
                file.createNewFile();
            }
            // Mode "rwd" writes file content synchronously to storage. Seeking to the current
            // length makes the write append rather than overwrite from offset 0. The text is
            // encoded with the platform default charset.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the country code in priority order: the SIM's country ISO upper-cased (e.g. "us"
     * becomes "US"), then the default locale's country, then R.string.nation_name. An exception
     * skips straight to the final check, which also catches null and whitespace-only values.
     */
    public static String getNationName(Context context) {
        String strNationName = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (telephonyManager != null) {
                strNationName = telephonyManager.getSimCountryIso().toUpperCase();
            }
            if (strNationName.isEmpty()) {
                strNationName = Locale.getDefault().getCountry();
            }
        } catch (Exception ex) {
            logSave(context, "getNationName exception: " + ex.getMessage());
        }
        if (strNationName == null || strNationName.trim().isEmpty()) {
            strNationName = context.getString(R.string.nation_name);
        }
        return strNationName;
    }

    /**
     * Same as saveLog but at info level.
     */
    public static void logSave(Context context, String strlog) {
        Log.i(TAG, strlog);
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 1996 and 2000 are
     * leap years and 1900 is not.
     */
    public static boolean checkLeapYear(int year) {
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
            return true;
        return false;
    }


    /**
     * Returns false for a null device. On SDK 23 and later it calls createBond(int) through
     * reflection with TRANSPORT_BREDR, returning that result or false on any failure. Below 23 it
     * calls the public createBond().
     */
    public static boolean boundDeviceAPI(Context context, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            saveLog(context, "createBond bluetoothDevice is null");
            return false;
        }
        // 配对绑定
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Method createBondMethod = bluetoothDevice.getClass().getMethod("createBond", int.class);
                Boolean result = (Boolean) createBondMethod.invoke(bluetoothDevice, BluetoothDevice.TRANSPORT_BREDR);
                saveLog(context, "createBond result: " + result.booleanValue());
                return result.booleanValue();
            } catch (Exception ex) {
                saveLog(context, "createBond failed" + ex.getMessage());
            }
        } else {
            saveLog(context, "boundDeviceAPI unsupport os version: " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return bluetoothDevice.createBond();
        }
        return false;
    }

    /**
     * Looks up removeBond through getMethod and returns its Boolean result. Returns false for a
     * null device or when the lookup or call throws.
     */
    public static boolean removeBoundDeviceAPI(Context context, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            saveLog(context, "removeBoundDeviceAPI bluetoothDevice is null");
            return false;
        }
        // remove绑定
        try {
            Method removeBondMethod = bluetoothDevice.getClass().getMethod("removeBond");
            Boolean result = (Boolean) removeBondMethod.invoke(bluetoothDevice);
            saveLog(context, "removeBoundDeviceAPI result: " + result.booleanValue());
            return result.booleanValue();
        } catch (Exception ex) {
            saveLog(context, "removeBoundDeviceAPI failed" + ex.getMessage());
        }

        return false;
    }

    /**
     * Unlike the two bonding helpers above, this returns true whenever the reflective call does
     * not throw, even if cancelBondProcess itself returned false; that result is only logged.
     */
    public static boolean cancelBondProcess(Context context, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            saveLog(context, "cancelBondProcess bluetoothDevice is null");
            return false;
        }
        try {
            Method removeBondMethod = bluetoothDevice.getClass().getMethod("cancelBondProcess");
            Boolean result = (Boolean) removeBondMethod.invoke(bluetoothDevice);
            saveLog(context, "cancelBondProcess result: " + result.booleanValue());
        } catch (Exception ex) {
            saveLog(context, "cancelBondProcess failed" + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Appends a colon after every two characters, then drops the trailing colon, so "AABBCCDDEEFF"
     * becomes "AA:BB:CC:DD:EE:FF". The result is also printed to standard output.
     */
    public static String getMacString(String macStr) {
        String strResult = macStr.replaceAll("(.{2})", "$1:");
        strResult = strResult.substring(0, strResult.length()-1);
        System.out.println(strResult);
        return strResult;
    }
}
