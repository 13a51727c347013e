/*
 * Checks that the device is ready before a feature runs: Bluetooth on, a network available,
 * location providers enabled and runtime permissions granted. Each check returns true at once when
 * the condition already holds. Otherwise it shows a toast or dialog, or starts a permission
 * request, and returns false, so the caller must check again after the user acts or after its
 * permission-result callback. A permission request is widened to the whole permissionGroup row
 * that holds the permission, so related permissions are asked together.
 */
package com.lanratra.ibraceletplus.aigoband.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanratra.ibraceletplus.aigoband.R;

/**
 * 各種確認檢查
 */

public class CheckUtil {
    // 權限
    private static String[][] permissionGroup = {
        { Manifest.permission.CAMERA },                         // 相機
        { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION },   // 地點
        { Manifest.permission.ACCESS_BACKGROUND_LOCATION },    // 背景使用地點
        { Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT },
        { Manifest.permission.POST_NOTIFICATIONS },
        { Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS },     // 電話
        { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE },   // 儲存空間
        { Manifest.permission.READ_MEDIA_IMAGES },
    };

    public final static int CODE_CALENDAR = 0;
    public final static int CODE_CAMERA = 1;
    public final static int CODE_CONTACTS = 2;
    public final static int CODE_LOCATION = 3;
    public final static int CODE_AUDIO = 4;
    public final static int CODE_PHONE = 5;
    public final static int CODE_SMS = 6;
    public final static int CODE_STORAGE = 7;
    public final static int CODE_SENSORS = 8;

    private String TAG = this.getClass().getSimpleName();


    /**
     * Returns true only when a default adapter exists and is enabled. With no adapter it toasts
     * the message. With the adapter off it shows a dialog and returns false before the user
     * answers, so a later switch-on is seen only by calling again.
     */
    public static boolean checkBluetooth(final Context context, final String message) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        else if(!mBluetoothAdapter.isEnabled()) {
            saveLog(context, "checkBluetooth: BluetoothAdapter is disable.");

            new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface p1, int p2)
                    {
                        saveLog(context, "checkBluetooth: sdk " + Build.VERSION.SDK_INT);

                        // From Android 12 (S), turning Bluetooth on needs BLUETOOTH_CONNECT at run
                        // time. If it is missing, tapping OK only starts that request through
                        // checkPermission, which casts the context to Activity, and the user must
                        // tap again after granting.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            if(!checkPermission(context, context.getString(R.string.permission_ble_connect), Manifest.permission.BLUETOOTH_CONNECT, 0)) {
                                return;
                            }
                        }

                        // From Android 13 (TIRAMISU) the system enable screen is started, because
                        // BluetoothAdapter.enable() is deprecated from that level; older versions
                        // switch the adapter on directly.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // 跳出啟動藍芽 dialog
                            saveLog(context, "checkBluetooth: start bt enable intent.");

                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            context.startActivity(enableBtIntent);
                        }
                        else {
                            saveLog(context, "checkBluetooth: enable BluetoothAdapter.");

                            mBluetoothAdapter.enable();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * Only reports whether the permission is granted and logs the answer; unlike checkPermission
     * it never starts a request.
     */
    public static boolean hasPermission(final Context context, final String message, final String permission, final int requestCode) {
        boolean result = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        saveLog(context, "hasPermission " + permission + " result: " + result);
        return result;
    }

    /**
     * Returns true when granted; otherwise it requests through the Activity and returns false, and
     * the answer later reaches that Activity's onRequestPermissionsResult with requestCode. The
     * context must be an Activity or the cast throws ClassCastException.
     */
    public static boolean checkPermission(final Context context, final String message, final String permission, final int requestCode) {
        if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
        {
            // The request defaults to the permission alone, and the scan widens it to the
            // permissionGroup row containing it, compared case-insensitively, with the last
            // matching row winning. Example: ACCESS_COARSE_LOCATION requests both fine and coarse
            // location, while a permission in no row is requested alone.
            String[] permissionList = new String[] { permission };
            for(int i = 0; i < permissionGroup.length; i++) {
                for(int j = 0; j < permissionGroup[i].length; j++) {
                    if(permission.equalsIgnoreCase(permissionGroup[i][j])) {
                        permissionList = permissionGroup[i];
                    }
                }
            }
            ActivityCompat.requestPermissions((Activity)context, permissionList, requestCode);
            return false;
        }
        return true;
    }

    /**
     * The answer goes to the Fragment's onRequestPermissionsResult. A non-empty message is first
     * shown as a dialog and the request runs only on OK; cancel requests nothing. Both paths
     * return false at once, and message must not be null.
     */
    public static boolean checkPermission(final Fragment fragment, final String message, final String permission, final int requestCode) {
        if(ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            if(!message.isEmpty()) {
                new AlertDialog.Builder(fragment.getContext())
                    .setMessage(message)
                    .setNegativeButton(R.string.action_cancel, null)
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface param1DialogInterface, int param1Int) {
                            // Same row widening as the Activity variant.
                            String[] permissionList = new String[] { permission };
                            for(int i = 0; i < permissionGroup.length; i++) {
                                for(int j = 0; j < permissionGroup[i].length; j++) {
                                    if(permission.equalsIgnoreCase(permissionGroup[i][j])) {
                                        permissionList = permissionGroup[i];
                                    }
                                }
                            }
                            fragment.requestPermissions(permissionList, requestCode);
                        }
                    })
                    .show();
            }
            else {
                // With an empty message the request is made at once, widened the same way.
                String[] permissionList = new String[] { permission };
                for(int i = 0; i < permissionGroup.length; i++) {
                    for(int j = 0; j < permissionGroup[i].length; j++) {
                        if(permission.equalsIgnoreCase(permissionGroup[i][j])) {
                            permissionList = permissionGroup[i];
                        }
                    }
                }
                fragment.requestPermissions(permissionList, requestCode);
            }
            return false;
        }
        return true;
    }

    // 網路
    public static boolean checkNetwork(final Context context, String message) {
        // Starts true, so a null context skips the lookup, reports a network and shows no toast.
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        boolean bool = true;
        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            bool = netInfo != null && netInfo.isAvailable();
        }
        if(!bool) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return bool;
    }

    // GPS
    public static boolean checkGps(final Context context, String message) {
        // 地點管理器
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled. Only with
        // both off is the settings dialog shown, and false returns before the user chooses.
        boolean status = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean status2 = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!status && !status2)
        {
            new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface p1, int p2)
                        {
                            // 跳出地點設定 Activity
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
        }
        else {
            return true;
        }
        return false;
    }

    // 判斷權限
    public static boolean hasPermission(final Context context, final String permission) {
        // Below Android 6.0 (M) permissions are granted at install time, so the answer there is
        // always true; this variant neither logs nor requests.
        return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void saveLog(final Context context, String message) {
        // Logs at debug level under the fixed tag CheckUtil, whatever context is passed.
        Log.d("CheckUtil", message);
    }
}
