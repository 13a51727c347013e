/*
 * Runs an over-the-air firmware upgrade of the paired band from one screen, and every stage is
 * started by a broadcast that the registered receiver handles in turn. A check asks the bound
 * service for the device firmware version. A worker thread then fetches update JSON from a
 * download server, and the server version is compared with the device version to decide whether to
 * download. The downloaded image is copied to firmware.bin, and a connect task plus
 * bluetoothManager carry out the transfer in steps, reporting progress, connection state and
 * success or failure as further broadcasts. The flags bAuto, bUpgrade and bUpgrading are shared by
 * the receiver and helpers and steer prompting, the version gate and disconnect handling, while
 * the OTA_MODE preference marks an upgrade in progress.
 */
package com.lanratra.ibraceletplus.aigoband.ota;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OtaActivity extends BaseActivity {

    @BindView(R.id.bCheck)
    Button bCheck;

    @BindView(R.id.tvDeviceVersion)
    TextView tvDeviceVersion;

    @BindView(R.id.tvServerVersion)
    TextView tvServerVersion;

    @BindView(R.id.tvMessage)
    TextView tvMessage;
    @BindView(R.id.pbOta)
    ProgressBar pbOta;

    /**
     * Built as a SuotaManager in initData; it holds the target device, firmware file and transfer
     * parameters, and the receiver passes every keepfitBluetoothGattUpdate intent to its
     * processStep, so the transfer moves forward one broadcast at a time.
     */
    public BluetoothManager bluetoothManager = null;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Resolved from the stored MAC once the download succeeds, or taken from a scan match;
     * startOtaService dereferences it with no null check, so it must be set before UPGRADE_START
     * is handled.
     */
    private BluetoothDevice bluetoothDevice = null;

    private boolean bUpgrade = false;//即便当前版本更加新，服务器有一样的固件版本仍然可以进行升级。
    /**
     * Read from the launching intent's "auto" extra; when true the check starts as soon as the
     * screen opens, the download begins without a confirmation dialog, and the back key is
     * ignored.
     */
    private boolean bAuto = false;
    /**
     * True from startOtaService until success or error; a disconnect (state 0) becomes an
     * UPGRADE_ERROR broadcast only while this is set, so disconnects before the transfer starts
     * are ignored.
     */
    private boolean bUpgrading = false;


    /**
     * Created on the main thread, so the runnable below runs there; it turns a 200 download result
     * into DOWNLOAD_SUCCESS after the 3 s delay posted in the DOWNLOAD_START case, and the
     * DOWNLOAD_SUCCESS case removes any post still pending.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS"));
        }
    };

    /**
     * Acts as the upgrade state machine: each action names one stage, and most cases end by
     * broadcasting the next stage, so stages run in order on the main thread. The actions are
     * registered in initView and unregistered in onDestroy.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "keepfitACTION_NOTIFY_DIALOG_DISMISS":

                    sharedPreferences.put("OTA_MODE", false);
                    loadingDialog.dismiss();


                    break;
                case "keepfitACTION_NOTIFY_DEVICE_FIRMWARE_VERSION":

                    // The device item is fetched again before its nickname is overwritten; this
                    // screen keeps the firmware version string in the nickname, which the version
                    // comparison, the header text and firmwareUpgradeRunnable all read later.
                    bleDeviceItem = iBraceletplusHelper.getBleDeviceInfo();

                    String firmwareVersion = intent.getStringExtra("version");

                    bleDeviceItem.setNickname(firmwareVersion);

                    // The length guard keeps substring from throwing on short strings; characters
                    // 8 to 11 are checked, e.g. "ABCDEFGHV100" yields "V100", which sets bUpgrade
                    // so the server image is offered even when it is not newer.
                    if (firmwareVersion.length() >= 12 && firmwareVersion.substring(8, 12).equals("V100")) {
                        bUpgrade = true;
                    }

                    // The lookup runs on a worker thread because firmwareUpgrade makes a blocking
                    // HTTP call; its result comes back through firmwareUpgradeHandler.
                    new Thread(firmwareUpgradeRunnable).start();

                    break;
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_VERSION":
                    String versionCode = intent.getStringExtra("versionCode");
                    tvServerVersion.setText(versionCode);

                    setText(getString(R.string.action_new_firmware_message_fmt) + versionCode);

                    // Only 12-character codes are cut down to their last four characters; codes of
                    // any other length are compared whole.
                    if (versionCode.length() == 12) {
                        versionCode = versionCode.substring(8, 12);
                    }

                    String bleDeviceVersion = bleDeviceItem.getNickname();

                    if (bleDeviceVersion.length() == 12) {
                        bleDeviceVersion = bleDeviceVersion.substring(8, 12);
                    }

                    // compareTo compares character by character: server "ABCDEFGHV102" and device
                    // "ABCDEFGHV101" trim to "V102" and "V101", the result is positive, so the
                    // flow continues. An equal or older server version stops here unless bUpgrade
                    // is set.
                    if (versionCode.compareTo(bleDeviceVersion) <= 0 && !bUpgrade) {

                        setText(getString(R.string.cur_firmware_version_is_newest));

                        new DialogPicker(getActivity()).showDialog(getString(R.string.cur_firmware_version_is_newest), null, false);

                        return;
                    }

                    final String url = intent.getStringExtra("fwUrl");

                    // In auto mode the download starts at once; otherwise it starts only from the
                    // positive button, and cancelling leaves the screen idle with the check button
                    // still shown.
                    if (bAuto) {
                        downloadFirmware(url);
                    } else {

                        final AlertDialog dialog = new AlertDialog.Builder(OtaActivity.this)
                                .setMessage(getString(R.string.action_new_firmware_message_fmt) + versionCode)
                                .setPositiveButton(R.string.action_upgrade, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadFirmware(url);
                                    }
                                })
                                .setNegativeButton(R.string.action_cancel, null)
                                .create();
                        dialog.show();
                        // The dialog's buttons exist only once it has been shown, which is why the
                        // colour is set after show().
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                    }

                    break;

                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START":

                    String code = intent.getStringExtra("code");
                    // Any code other than "200" counts as a failed download and the flow stops
                    // here; the code is the HTTP status that downloadFirmware's onSuccess
                    // forwards.
                    if (code.equals("200")) {
                        setText(getString(R.string.download_new_firmware_version_file_success));
                        saveLog("send enter switch ota mode command 1");

                        handler.postDelayed(runnable, 3000);

                    } else {
                        setText(getString(R.string.download_new_firmware_version_file_error));
                        Toast.makeText(getActivity(), R.string.download_new_firmware_version_file_error, Toast.LENGTH_SHORT).show();
                    }

                    break;

                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS":


                    // Removing the pending post means that, when this action arrives before the 3
                    // s delay ends, the delayed runnable does not fire it a second time.
                    handler.removeCallbacks(runnable);

                    setText(getString(R.string.upgrade_new_firmware_version));

                    try {

                        String macAddress = bleDeviceItem.getBleDeviceAddress();

                        saveLog("start ota action without reboot device, mac: " + macAddress);

                        saveLog("getRemoteDevice ...");

                        // getRemoteDevice throws for a malformed address; the catch only logs it,
                        // so in that case neither UPGRADE_START nor UPGRADE_ERROR is sent.
                        bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);

                        saveLog("getRemoteDevice success");

                        if (bluetoothDevice != null) {
                            saveLog("start upgrade ...");
                            sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START"));
                        } else {
                            saveLog("start device is null with mac: " + macAddress);
                            Intent intent2 = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                            intent2.putExtra("code", "device is null");
                            sendBroadcastWithPackage(intent2);
                        }

                    } catch (Exception e) {
                        saveLog("getRemoteDevice: \n" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;

                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START":
                    setText(getString(R.string.upgrade_new_firmware_version_proceed));
                    saveLog("start upgrade service ...");
                    // startOtaService returns without any broadcast when firmware.bin is missing,
                    // so the screen stays on the "proceeding" text.
                    startOtaService();
                    break;

                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING":
                    setText(getString(R.string.upgrade_new_firmware_version_proceed));

                    saveLog("start upgrade service 2 ...");

                    // Loads the firmware image into bluetoothManager and sends the first GATT step
                    // broadcast.
                    startUpdate();

                    break;

                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS":

                    saveLog("ACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS update P_OTA_INDICATOR: P_OTA_INDICATOR_DISABLE");
                    iBraceletplusHelper.addRunningData("P_OTA_INDICATOR", "P_OTA_INDICATOR_VIEWED");

                    setText(getString(R.string.upgrade_new_firmware_version_success));

                    // Success and error share the same cleanup: the check button is shown again,
                    // both flags are cleared, a reboot signal is sent and the band is reconnected
                    // through the service, and the dialog's button then clears OTA_MODE and closes
                    // the screen.
                    bCheck.setVisibility(View.VISIBLE);

                    bUpgrade = false;
                    bUpgrading = false;

                    try {
                        // A RemoteException from either call is only logged, so the result dialog
                        // below is still shown.
                        bluetoothManager.sendRebootSignal();

                        DupMainActivity.mService.connectBt(bleDeviceItem.getBleDeviceName(), bleDeviceItem.getBleDeviceAddress());

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    new DialogPicker(getActivity()).showDialog(getString(R.string.upgrade_new_firmware_version_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sharedPreferences.put("OTA_MODE", false);
                            finish();
                        }
                    }, false);

                    break;

                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR":
                    setText(getString(R.string.upgrade_new_firmware_version_failure));

                    bCheck.setVisibility(View.VISIBLE);

                    bUpgrade = false;
                    bUpgrading = false;

                    String error = intent.getStringExtra("error");

                    try {
                        bluetoothManager.sendRebootSignal();

                        DupMainActivity.mService.connectBt(bleDeviceItem.getBleDeviceName(), bleDeviceItem.getBleDeviceAddress());

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    new DialogPicker(getActivity()).showDialog(getResources().getString(R.string.OTA_FailTip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sharedPreferences.put("OTA_MODE", false);
                                    finish();
                                }
                            }, false);

                    break;

                case "keepfitConnectionState":
                    int state = intent.getIntExtra("state", 0);

                    // 0 means disconnected; during an upgrade that is reported as an error
                    if (state == 0) {
                        if (bUpgrading) {
                            Intent intent1 = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                            intent1.putExtra("code", String.valueOf(state));
                            intent1.putExtra("error", getResources().getString(R.string.state_disconnected_tips));
                            sendBroadcastWithPackage(intent1);
                        }

                        // Returning here ends onReceive exactly as the break would; no other case
                        // runs for a connection-state intent.
                        return;
                    }

                    break;

                case "keepfitProgressUpdate":

                    int progress = intent.getIntExtra("progress", 0);

                    // For example a progress extra of 42 shows the proceeding text followed by " :
                    // 42%" and moves the bar to 42; a missing extra shows 0.
                    String message = getString(R.string.upgrade_new_firmware_version_proceed) + " : " + progress + "%";

                    setText(message);

                    pbOta.setProgress(progress);
                    break;

                case "keepfitBluetoothGattUpdate":

                    // Each GATT update intent, including the step 1 intent sent by startUpdate, is
                    // handed to bluetoothManager, which works out what to do from that intent.
                    bluetoothManager.processStep(intent);

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Scan results are moved onto the main thread because the match handling updates views through
     * setText.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice btDevice, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The match test does not depend on the UUID, so the first iteration decides;
                    // an advertisement with no parsed service UUIDs is never matched.
                    for (UUID uuid : Uuid.parseFromAdvertisementData(scanRecord)) {
                        String device_name = btDevice.getName();
                        setText(getString(R.string.device_mac) + " : " + device_name);
                        Log.i(TAG, device_name + " " + btDevice.getAddress());
                        // A device matches when its name equals the stored MAC with colons
                        // removed, ignoring case, e.g. "AA:BB:CC:DD:EE:FF" matches the name
                        // "aabbccddeeff", or when bUpgrade is set and its name equals the stored
                        // device name.
                        if (device_name != null && (device_name.equalsIgnoreCase(bleDeviceItem.getBleDeviceAddress().replace(":", "")) || (bUpgrade && bleDeviceItem.getBleDeviceName().equals(device_name)))) {
                            bluetoothDevice = btDevice;
                            setText(getString(R.string.state_connected));

                            // The scan is stopped before the broadcast, so later results cannot
                            // start the upgrade a second time.
                            stopDeviceScan();

                            Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
                            sendBroadcastWithPackage(intent);

                            break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Tracks whether a scan is running, so that stopDeviceScan does nothing when called again by
     * the 10 s timeout after a match already stopped it.
     */
    private boolean bScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        // The screen stays on for the whole transfer; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initData must run first because initView reads bAuto to decide whether to start the
        // check.
        initData();
        initView();

    }

    private void initData() {
        if (Build.VERSION.SDK_INT >= 33) {
            CheckUtil.checkPermission(getActivity(), "", Manifest.permission.READ_MEDIA_IMAGES, 0);
        } else {
            CheckUtil.checkPermission(getActivity(), "", Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        bluetoothManager = new SuotaManager(this);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), R.string.app_device_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // A negative request code means no result is delivered back; the call only prompts the
            // user to turn Bluetooth on.
            startActivityForResult(enableBtIntent, -1);
        }

        if (getIntent().hasExtra("auto")) {
            bAuto = getIntent().getBooleanExtra("auto", false);
        }
    }

    @OnClick(R.id.bCheck)
    void OnClickbCheck() {
        // The loading dialog stays up until firmwareUpgradeHandler dismisses it in its finally
        // block; if the service is missing it is dismissed at once and nothing else happens.
        loadingDialog.show();
        setText(getString(R.string.check_new_version));
        try {
            if (DupMainActivity.mService != null) {
                DupMainActivity.mService.getDeviceInfo();
            } else {
                loadingDialog.dismiss();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        } catch (NullPointerException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    private void initView() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keepfitACTION_NOTIFY_DEVICE_FIRMWARE_VERSION");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_VERSION");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
        intentFilter.addAction("keepfitACTION_NOTIFY_DIALOG_DISMISS");
        intentFilter.addAction("keepfitBluetoothGattUpdate");

        intentFilter.addAction("keepfitProgressUpdate");
        intentFilter.addAction("keepfitConnectionState");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
            registerReceiver(mUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUpdateReceiver, intentFilter);
        }

        // Shows the version string that the firmware-version case stores in the nickname.
        tvDeviceVersion.setText(bleDeviceItem.getNickname());

        // The dialog must exist before OnClickbCheck runs below, because that method shows it
        // right away in auto mode.
        loadingDialog = new DialogLoading(this);

        // in automatic mode the back button is hidden and the check starts immediately
        if (bAuto) {
            findViewById(R.id.ivBack).setVisibility(View.INVISIBLE);
            OnClickbCheck();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so the user
        // cannot leave the screen with back while bAuto is set.
        if (bAuto && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // OTA_MODE is cleared whenever the screen goes away, even in the middle of a transfer.
        sharedPreferences.put("OTA_MODE", false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(mUpdateReceiver);

        super.onDestroy();
    }

    public void startOtaService() {
        // downloadFirmware, startOtaService and startUpdate all build this same directory plus
        // "/firmware.bin", so they share one firmware file.
        String rootDir = "/JYouPro/firmware";
        String firmwarePath = SysUtil.createSDCardDir(getApplicationContext(), rootDir) + "/firmware.bin";
        java.io.File file = new java.io.File(firmwarePath);

        if (!file.exists()) {
            saveLog("startOtaService : firmware bin file does not exist.");
            return;
        }

        // OTA_MODE and bUpgrading are set only after the file check passes, so a missing file does
        // not leave the screen in upgrade mode.
        sharedPreferences.put("OTA_MODE", true);
        bUpgrading = true;

        saveLog("startOtaService address new: " + bluetoothDevice.getAddress());
        saveLog("startOtaService address old: " + bleDeviceItem.getBleDeviceAddress());

        bluetoothManager.setDevice(bluetoothDevice);

        // Both the resolved and the stored addresses are recorded, since they can differ when the
        // device came from a scan match by name instead of by MAC.
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_NEW", bluetoothDevice.getAddress());
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_OLD", bleDeviceItem.getBleDeviceAddress());

        saveLog("startOtaService ble device name: " + bleDeviceItem.getBleDeviceName());
        iBraceletplusHelper.addRunningData("OTA_LAST_NAME", bleDeviceItem.getBleDeviceName());

        iBraceletplusHelper.addRunningData("OTA_LAST_STATE", "2");

        // The connect task publishes the connected BluetoothGatt as progress, and this override
        // keeps the first value in BluetoothGattSingleton.
        DeviceConnectTask deviceConnectTask = new DeviceConnectTask(OtaActivity.this, bluetoothManager.getDevice(), bluetoothManager) {

            @Override
            protected void onProgressUpdate(BluetoothGatt... progress) {
                BluetoothGattSingleton.setGatt(progress[0]);
            }
        };
        deviceConnectTask.execute();
    }

    private void startUpdate() {

        String rootDir = "/JYouPro/firmware";
        // This File is the unqualified File type, not the java.io.File used elsewhere; an
        // IOException from getByFileName is turned into an UPGRADE_ERROR broadcast carrying the
        // exception message.
        File file = null;
        try {
            saveLog("call startUpdate ...");
            String firmwarePath = SysUtil.createSDCardDir(getApplicationContext(), rootDir) + "/firmware.bin";
            file = File.getByFileName(firmwarePath);
            bluetoothManager.setFile(file);
        } catch (IOException e) {
            e.printStackTrace();

            saveLog("call startUpdate exception : " + e.toString());

            Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
            intent.putExtra("error", e.getMessage());
            sendBroadcastWithPackage(intent);
            return;
        }

        // These fixed transfer settings are placed on bluetoothManager before the step 1
        // broadcast, so they are set by the time the receiver hands that intent to processStep.
        bluetoothManager.setMemoryType(3);
        int defaultBlockSize = Integer.parseInt("240");
        bluetoothManager.setFileBlockSize(defaultBlockSize);

        bluetoothManager.setCS_GPIO(3);
        bluetoothManager.setMISO_GPIO(5);
        bluetoothManager.setMOSI_GPIO(6);
        bluetoothManager.setSCK_GPIO(0);

        saveLog("call startUpdate broadcast BLUETOOTH_GATT_UPDATE action.");

        Intent intent2 = new Intent();
        intent2.setAction("keepfitBluetoothGattUpdate");
        // The step 1 intent goes through the receiver's keepfitBluetoothGattUpdate case, which is
        // what starts the block transfer.
        intent2.putExtra("step", 1);
        sendBroadcastWithPackage(intent2);
    }

    private void downloadFirmware(final String url) {
        saveLog("downloadFirmware: " + url);

        String rootDir = "/JYouPro/firmware";
        String firmwarePath = SysUtil.createSDCardDir(getApplicationContext(), rootDir);

        // An empty directory path hides the check button and returns without any broadcast, so the
        // flow ends here with no message.
        if (firmwarePath.length() == 0) {
            bCheck.setVisibility(View.GONE);
            return;
        }

        final String firmwareFilename = firmwarePath + "/firmware.bin";

        AsyncHttpClient client = new AsyncHttpClient();
        Date date = new Date();
        String timestamp = String.valueOf(date.getTime());
        // Appending "?t=" and the current time in milliseconds makes each request URL unique, so a
        // repeated check does not reuse an earlier response.
        String _url = url + "?t=" + timestamp;
        client.get(_url, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, java.io.File file) {
                setText("AsyncHttpClient download onFailure");
                Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                intent.putExtra("code", String.valueOf(statusCode));
                sendBroadcastWithPackage(intent);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, java.io.File file) {
                try {
                    setText("AsyncHttpClient download onSuccess");
                    java.io.File firmwareFile = new java.io.File(firmwareFilename);
                    // The parent directory is created if needed, and the handler's temporary file
                    // is copied into firmware.bin in 10 KiB chunks; try-with-resources closes both
                    // streams even when the copy throws.
                    firmwareFile.getParentFile().mkdirs();
                    try (FileInputStream in = new FileInputStream(file);
                         FileOutputStream out = new FileOutputStream(firmwareFile)) {

                        byte[] bytes = new byte[10 * 1024];
                        int n;
                        while ((n = in.read(bytes)) != -1) {
                            out.write(bytes, 0, n);
                        }

                        out.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Intent intent2 = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                    intent2.putExtra("error", e.getMessage());
                    sendBroadcastWithPackage(intent2);
                    return;
                }
                setText("AsyncHttpClient download completed");

                // DOWNLOAD_START carries the status code, which the receiver checks for "200"
                // before going on.
                Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START");
                intent.putExtra("code", String.valueOf(statusCode));
                sendBroadcastWithPackage(intent);
            }
        });
        setText(getString(R.string.download_new_firmware_version_file_proceeding));

        // Hiding the button stops a second download from being started; the success and error
        // cases show it again.
        bCheck.setVisibility(View.GONE);

    }

    private void startDeviceScan() {
        // bScan is set before the scan starts, so the stop path can tell a scan is running.
        bScan = true;
        setText(getResources().getString(R.string.state_connecting));
        // start device scan
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        // stop scanning after 10 s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopDeviceScan();
            }
        }, 10000);
    }

    private void stopDeviceScan() {
        if (bScan) {
            bScan = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private void setText(String text) {
        // Every status line is both logged and shown in tvMessage, which is a view, so callers run
        // on the main thread.
        saveLog(text);

        tvMessage.setText(text);
    }

    private DialogLoading loadingDialog;

    /**
     * Created on the main thread, so handleMessage runs there; it carries the worker thread's HTTP
     * result back to a place where views and broadcasts can be used.
     */
    private Handler firmwareUpgradeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String response = bundle.getString("result");

            Log.i(TAG, "upgrade result:" + response);

            try {
                // The expected shape is an object whose "updateInfo" holds "versionCode" and
                // "fwUrl" strings; any parse or cast failure, including the empty string
                // firmwareUpgrade returns after a network error, shows the failure text, and
                // finally always dismisses the loading dialog.
                JSONObject jsonObject = new JSONObject(response);
                JSONObject updateInfo = jsonObject.getJSONObject("updateInfo");
                String versionCode = (String) updateInfo.get("versionCode");
                String fwUrl = (String) updateInfo.get("fwUrl");

                Intent intent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_VERSION");
                intent.putExtra("versionCode", versionCode);
                intent.putExtra("fwUrl", fwUrl);

                sendBroadcastWithPackage(intent);


            } catch (Exception e) {
                e.printStackTrace();
                setText(getString(R.string.upgrade_new_firmware_version_failure));
            } finally {
                loadingDialog.dismiss();
            }

            return true;
        }
    });

    private Runnable firmwareUpgradeRunnable = new Runnable() {
        @Override
        public void run() {
            // The first eight characters of the version string form the device code for the URL,
            // e.g. "ABCDEFGHV101" gives "ABCDEFGH"; the stored version needs at least eight
            // characters.
            String deviceCode = bleDeviceItem.getNickname();
            String data = firmwareUpgrade(deviceCode.substring(0, 8));

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", data);
            msg.setData(bundle);

            firmwareUpgradeHandler.sendMessage(msg);
        }
    };

    private String firmwareUpgrade(String deviceCode) {

        String language = "zh";
        // "zh" is kept when the default locale's language contains "zh"; any other locale uses
        // "en".
        if (!Locale.getDefault().getLanguage().contains("zh")) {
            language = "en";
        }

        String result = "";

        try {
            // The language and the device code are placed as path segments in front of
            // update.json.
            String updateFileAddress = String.format("http://download.vendor.example/apps/smartband/keepfit/fwupdater/%1$s/%2$s/update.json", language, deviceCode);

            HttpPost request = new HttpPost(updateFileAddress);
            HttpResponse response = new DefaultHttpClient().execute(request);
            // The body is returned whatever the HTTP status; any exception is only printed, so the
            // caller receives an empty string.
            result = EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }
}
