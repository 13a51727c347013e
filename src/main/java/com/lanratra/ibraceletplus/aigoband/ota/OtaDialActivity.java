/*
 * Runs a firmware update for the bound device from one screen. It downloads a firmware file and a
 * preview image, checks the file against an expected MD5, then hands it to the Bluetooth manager
 * for transfer. Each step ends by sending a broadcast that mUpdateReceiver turns into the next
 * call: download start, download success and MD5 check, upgrade start (connect), proceeding
 * (configure the transfer), GATT steps, then success or error. Fields such as bd, errorCnt,
 * curProgress and bAuto carry state between steps. A watchdog and a connect timeout end a stalled
 * step through onError, which either retries from startDownload or disconnects and closes the
 * screen.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.util.CheckUtil;
import com.lanratra.ibraceletplus.aigoband.util.MD5Util;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogLoading;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OtaDialActivity extends BaseActivity {

    @BindView(R.id.dial_img)
    ImageView dial_img;

    @BindView(R.id.tvDeviceVersion)
    TextView tvDeviceVersion;

    @BindView(R.id.tvServerVersion)
    TextView tvServerVersion;

    @BindView(R.id.bCheck)
    Button bCheck;

    @BindView(R.id.pbOta)
    ProgressBar pbOta;

    @BindView(R.id.tvMessage)
    TextView tvMessage;

    /**
     * Assigned a SuotaManager in initData. Every transfer action goes through it (device, file,
     * block size, step processing, reboot, disconnect, reset), so it must exist before any
     * receiver action arrives.
     */
    public BluetoothManager bluetoothManager = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Target device for the transfer, null until one is resolved. The connection-state case treats
     * a dropped link as fatal only while this is non-null.
     */
    private BluetoothDevice bd = null;
    private boolean bUpgrade = false;
    private DialogLoading dl;
    private String filename = "";
    private String imageurl = "";
    private String imagefilename = "";
    private String dialname = "";
    private String md5String = "";
    private Runnable stopLeDeviceRunnable = null;
    private Handler scanLeDeviceHandler = null;
    /**
     * Number of retries onError has scheduled; reset to 0 only when it gives up.
     */
    private int errorCnt = 0;
    /**
     * Set true by downloadFirmware once a run begins; while true, onKeyDown blocks the back key.
     */
    private boolean bAuto = false;
    private Runnable stopConnectDeviceRunnable = null;
    /**
     * Hosts the 60-second connect timeout posted by startOtaService.
     */
    private Handler connectLeDeviceHandler = new Handler();
    /**
     * Highest progress shown in this attempt; keepfitProgressUpdate ignores values that are not
     * larger, so the bar only moves forward.
     */
    private int curProgress = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_dial);
        // Keeps the screen on during the whole transfer; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order matters: initData fills the URLs and creates the manager that initView and the
        // click handler rely on.
        initData();
        initView();
    }

    private void initData() {
        // From SDK 33, image reads are covered by READ_MEDIA_IMAGES instead of the broad storage
        // permission, so which permission is requested depends on the version.
        if (Build.VERSION.SDK_INT >= 33) {
            CheckUtil.checkPermission(getActivity(), "", Manifest.permission.READ_MEDIA_IMAGES, 0);
        } else CheckUtil.checkPermission(getActivity(), "", Manifest.permission.READ_EXTERNAL_STORAGE, 0);

        // Initializes a Bluetooth adapter.
        bluetoothManager = new SuotaManager(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        scanLeDeviceHandler = new Handler();

        String domain = getIntent().getStringExtra("domain");
        // The firmware and image URLs are each the "domain" extra followed by a relative name,
        // e.g. domain "D/" and filename "f.bin" give "D/f.bin".
        this.filename = domain + getIntent().getStringExtra("filename");
        imagefilename = getIntent().getStringExtra("imagefilename");
        imageurl = domain + getIntent().getStringExtra("imagefilename");
        // Expected MD5 of the firmware file; the download-success case compares it ignoring case.
        md5String = getIntent().getStringExtra("md5String");
        dialname = getIntent().getStringExtra("dialname");
        saveLog("filename: " + filename);
        saveLog("md5String: " + md5String);
        saveLog("imageurl: " + imageurl);

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), R.string.app_device_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            // 弹窗让用户开启蓝牙 蓝牙开启，才可以扫描到Ble设备
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, -1);
        }
    }

    /**
     * Starts a download only when the shared service reports a live Bluetooth link. Otherwise a
     * dialog clears OTA_MODE and closes the screen. A RemoteException from the service query is
     * sent as an upgrade error, which reaches onError.
     */
    @OnClick(R.id.bCheck)
    void OnClickbCheck() {
        try {
            if (DupMainActivity.mService == null || !DupMainActivity.mService.isConnectBt()) {
                String tips = getResources().getString(R.string.state_disconnected_tips);
                new DialogPicker(this).showDialog(tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sharedPreferences.put("OTA_MODE", false);
                        finish();
                    }
                }, false);
            } else {
                startDownload();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            saveLog("start download exception occured.");
            Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
            intentError.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
            sendBroadcastWithPackage(intentError);
        }
    }

    /**
     * Registers mUpdateReceiver for every action the update chain uses before anything can
     * broadcast them. It then shows the device nickname and the preview image. The image comes
     * from the cached file under dailimgs if that exists, else DownLoadImageTask fetches it.
     */
    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
        intentFilter.addAction("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR_NOACTION");
        intentFilter.addAction("keepfitBluetoothGattUpdate");
        intentFilter.addAction("keepfitProgressUpdate");
        intentFilter.addAction("keepfitConnectionState");

        // The not-exported flag asks the system to deliver these actions only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.registerReceiver(mUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else this.registerReceiver(mUpdateReceiver, intentFilter);

        tvDeviceVersion.setText(bleDeviceItem.getNickname());
        dl = new DialogLoading(this);

        if (bAuto) {
            findViewById(R.id.ivBack).setVisibility(View.INVISIBLE);
            OnClickbCheck();
        }
        else {
            bCheck.setVisibility(View.VISIBLE);
        }

        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/dailimgs") + "/" + imagefilename;
        java.io.File imageFile = new java.io.File(path);
        if (!imageFile.exists()) {
            new DownLoadImageTask(dial_img).execute(imageurl);
        }
        else {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for an unreadable file, in which case the view keeps its
            // current image.
            if (bitmap != null) dial_img.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While bAuto is set, the base-class handling of the back key is skipped, so back cannot
        // leave the screen mid-update.
        if (bAuto && keyCode == KeyEvent.KEYCODE_BACK) return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels both timeouts and the watchdog so none fires after the activity is gone. It also
        // unregisters the receiver added in initView and clears OTA_MODE.
        closeWatcherTask();
        if (scanLeDeviceHandler != null) scanLeDeviceHandler.removeCallbacks(stopLeDeviceRunnable);
        if (connectLeDeviceHandler != null) connectLeDeviceHandler.removeCallbacks(stopConnectDeviceRunnable);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(mUpdateReceiver);
        sharedPreferences.put("OTA_MODE", false);
        super.onDestroy();
    }

    /**
     * Runs its body on the UI thread for each advertisement. When the address equals macid
     * ignoring case, it stores the device in bd, stops the scan and broadcasts UPGRADE_START,
     * which leads to startOtaService. The break leaves the UUID loop on the first match, so one
     * advertisement starts at most one upgrade.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice btDevice, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (UUID uuid : Uuid.parseFromAdvertisementData(scanRecord)) {
                        String name = btDevice.getName();
                        setText(getString(R.string.device_mac) + " : " + name);
                        saveLog(name + " " + btDevice.getAddress());
                        if (macid.equalsIgnoreCase(btDevice.getAddress())) {
                            saveLog("found device: " + name + " " + btDevice.getAddress());
                            bd = btDevice;
                            setText(getString(R.string.state_connected));
                            stopDeviceScan();
                            Intent intentStart = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
                            sendBroadcastWithPackage(intentStart);
                            break;
                        }
                    }
                }
            });
        }
    };

    /**
     * Opens the link for the transfer. It checks that firmware.bin exists, marks OTA_MODE, and
     * records the device address, name and state in running data. It then runs DeviceConnectTask,
     * whose progress callback stores the GATT handle in BluetoothGattSingleton. If the file is
     * missing it only dismisses the loading dialog. When called from the UPGRADE_START case, that
     * case's 5-minute watchdog is still pending and later reports the failure.
     */
    public void startOtaService() {
        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware") + "/firmware.bin";
        saveLog("startOtaService with file: " + path);
        java.io.File file = new java.io.File(path);
        if (!file.exists()) {
            saveLog("startOtaService file not found.");
            dl.dismiss();
            return;
        }

        // The dialogs and onDestroy set OTA_MODE back to false.
        sharedPreferences.put("OTA_MODE", true);
        bluetoothManager.setDevice(bd);
        // The same address is stored as both the old and the new address, with state "0".
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_NEW", bleDeviceItem.getBleDeviceAddress());
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_OLD", bleDeviceItem.getBleDeviceAddress());
        iBraceletplusHelper.addRunningData("OTA_LAST_NAME", bleDeviceItem.getBleDeviceName());
        iBraceletplusHelper.addRunningData("OTA_LAST_STATE", "0");
        new DeviceConnectTask(this, bluetoothManager.getDevice(), bluetoothManager) {
            @Override protected void onProgressUpdate(BluetoothGatt... gatt) {
                BluetoothGattSingleton.setGatt(gatt[0]);
            }
        }.execute();
        saveLog("startOtaService connectTask execute.");

        // Connect timeout: unless startUpdate or a progress update of 0 cancels it within 60 s, it
        // sends an error with finish=true, so onError gives up without retrying.
        stopConnectDeviceRunnable = new Runnable() {
            @Override public void run() {
                saveLog("connect device timeout, stop device connect now.");
                stopDeviceConnect();
                Toast.makeText(getApplicationContext(), R.string.upgrade_new_dial_failure, Toast.LENGTH_SHORT).show();
                Intent intentStart = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                intentStart.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
                intentStart.putExtra("finish", true);
                sendBroadcastWithPackage(intentStart);
            }
        };
        if (connectLeDeviceHandler != null) connectLeDeviceHandler.postDelayed(stopConnectDeviceRunnable, 60 * 1000L);
    }

    /**
     * Only removes the pending connect timeout; it does not close the link.
     */
    private void stopDeviceConnect() {
        connectLeDeviceHandler.removeCallbacks(stopConnectDeviceRunnable);
    }

    /**
     * Makes the same file check and running-data records as startOtaService, but does not mark
     * OTA_MODE or connect. It resolves bd from the stored address and broadcasts UPGRADE_START,
     * whose case then calls startOtaService.
     */
    public void startOtaServiceWithoutConnect() {
        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware") + "/firmware.bin";
        java.io.File file = new java.io.File(path);
        if (!file.exists()) {
            dl.dismiss();
            return;
        }
        bluetoothManager.setDevice(bd);
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_NEW", bleDeviceItem.getBleDeviceAddress());
        iBraceletplusHelper.addRunningData("OTA_LAST_ADRESS_OLD", bleDeviceItem.getBleDeviceAddress());
        iBraceletplusHelper.addRunningData("OTA_LAST_NAME", bleDeviceItem.getBleDeviceName());
        iBraceletplusHelper.addRunningData("OTA_LAST_STATE", "0");
        bd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleDeviceItem.getBleDeviceAddress());
        Intent intentStart = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
        sendBroadcastWithPackage(intentStart);
    }

    /**
     * Runs when the PROCEEDING action arrives. It closes the loading dialog, cancels the connect
     * timeout and loads firmware.bin into the manager. It then sets fixed memory type, block size
     * and GPIO values before sending GATT step 1. If the file cannot be read, it sends an upgrade
     * error and stops.
     */
    private void startUpdate() {
        dl.dismiss();
        stopDeviceConnect();
        try {
            String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware") + "/firmware.bin";
            bluetoothManager.setFile(File.getByFileName(path));
        } catch (IOException e) {
            e.printStackTrace();
            Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
            intentError.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
            sendBroadcastWithPackage(intentError);
            return;
        }

        bluetoothManager.setMemoryType(3);
        // parseInt("240") yields 240, which is passed on as the file block size.
        int blockSize = Integer.parseInt("240");
        bluetoothManager.setFileBlockSize(blockSize);
        bluetoothManager.setCS_GPIO(3);
        bluetoothManager.setMISO_GPIO(5);
        bluetoothManager.setMOSI_GPIO(6);
        bluetoothManager.setSCK_GPIO(0);
        Intent intent = new Intent();
        intent.setAction("keepfitBluetoothGattUpdate");
        // Step 1 reaches bluetoothManager.processStep through the keepfitBluetoothGattUpdate case
        // of the receiver.
        intent.putExtra("step", 1);
        sendBroadcastWithPackage(intent);
    }

    private Handler handler = new Handler();

    /**
     * Posted 100 ms after a "200" download code to emit DOWNLOAD_SUCCESS; the DOWNLOAD_SUCCESS
     * case removes any copy still queued.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent startIntent = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS");
            sendBroadcastWithPackage(startIntent);

        }
    };

    private Handler handlerStopOtaTask = null;

    /**
     * Watchdog body: reports failure with bFinish true, so a stalled step ends the run instead of
     * being retried.
     */
    private Runnable runnableStopOtaTask = new Runnable() {
        @Override
        public void run() {
            String tips = getResources().getString(R.string.upgrade_new_dial_failure);
            Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
            intentError.putExtra("error", tips);
            onError(intentError, true);
        }
    };

    /**
     * Posts the watchdog only when none is pending (handlerStopOtaTask is null), so a call made
     * without closeWatcherTask first is ignored. That is why each receiver case closes the
     * watchdog before starting one. Example: download success replaces the 60 s watchdog from the
     * download start with a fresh 60 s one.
     */
    public void startWatcherTask(int timeDelay) {
        if (handlerStopOtaTask == null) {
            handlerStopOtaTask = new Handler();
            handlerStopOtaTask.postDelayed(runnableStopOtaTask, timeDelay);
        }
    }

    /**
     * Removing the callback and nulling the handler lets the next startWatcherTask post again.
     */
    private void closeWatcherTask() {
        if (handlerStopOtaTask != null) {
            handlerStopOtaTask.removeCallbacks(runnableStopOtaTask);
            handlerStopOtaTask = null;
        }
    }

    /**
     * Entry point for each attempt, including retries from onError. Resetting curProgress lets the
     * bar count up again: if an earlier attempt reached 40, updates from 1 to 40 would otherwise
     * be ignored. The timestamp query makes each request URL differ. Exceptions while starting are
     * sent as UPGRADE_ERROR.
     */
    void startDownload() {
        try {
            this.curProgress = 0;
            dl.show();
            Date d = new Date();
            String fullName = this.filename + "?t=" + String.valueOf(d.getTime());
            saveLog("start download url: " + fullName);
            downloadFirmware(fullName);


        } catch (Exception e) {
            e.printStackTrace();
            saveLog("start download url exception: " + e.getMessage());
            Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
            intentError.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
            sendBroadcastWithPackage(intentError);
        }
    }

    /**
     * Retries while errorCnt is at most 3 and bFinish is false, each retry running startDownload 5
     * s later. Counts 0, 1, 2 and 3 retry, so the fifth call without a reset gives up. Giving up
     * resets errorCnt, asks the device to reboot, drops bd, disconnects and resets the manager. It
     * then shows the error text in a dialog whose button clears OTA_MODE and closes the screen.
     */
    private void onError(Intent intentError, boolean bFinish) {
        if (errorCnt <= 3 && !bFinish) {
            errorCnt++;
            saveLog("onError retry times: " + errorCnt);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDownload();
                }
            }, 5 * 1000L);
        }
        else {
            errorCnt = 0;
            setText(getString(R.string.upgrade_new_dial_failure));
            bCheck.setVisibility(View.VISIBLE);
            bluetoothManager.sendRebootSignal();
            // bd is cleared before disconnect, so a state-0 broadcast that follows no longer
            // passes the bd check in the connection-state case.
            bd = null;
            bluetoothManager.disconnect();
            bluetoothManager.reset();
            String tips = intentError.getStringExtra("error");
            new DialogPicker(this).showDialog(tips, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    sharedPreferences.put("OTA_MODE", false);
                    finish();
                }
            }, false);
        }
    }

    /**
     * Drives the update as a state machine over the registered actions. It is registered without a
     * handler, so onReceive runs on the main thread alongside the Handler callbacks that share
     * these fields.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            String aciont = intent.getAction();
            switch(aciont) {
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START":
                    // The 60 s watchdog covers the wait for DOWNLOAD_SUCCESS and the MD5 check.
                    closeWatcherTask();
                    startWatcherTask(60 * 1000);
                    String code = intent.getStringExtra("code");
                    // code carries the HTTP status as text; only "200" continues.
                    if (code.equals("200")) {
                        setText(getString(R.string.download_new_firmware_version_file_success));
                        handler.postDelayed(runnable, 100);
                    } else {
                        dl.dismiss();
                        setText(getString(R.string.download_new_firmware_version_file_error));
                        saveLog("download error code: " + code);
                        Toast.makeText(getActivity(), R.string.download_new_firmware_version_file_error, Toast.LENGTH_SHORT).show();
                        // The NOACTION case calls onError with bFinish false, so a failed download
                        // counts toward the retry limit.
                        Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR_NOACTION");
                        intentError.putExtra("error", getResources().getString(R.string.download_new_firmware_version_file_error));
                        context.sendBroadcast(intentError);
                    }
                    break;
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_SUCCESS":
                    handler.removeCallbacks(runnable);
                    setText(getString(R.string.upgrade_new_firmware_version));

                    closeWatcherTask();
                    startWatcherTask(60 * 1000);

                    try {
                        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware");
                        if (path.length() != 0) {
                            String filename = path + "/firmware.bin";
                            // A file whose MD5 differs from md5String is never sent to the device:
                            // a NOACTION error retries the download, and break skips the upgrade
                            // start.
                            String curFileMd5 = MD5Util.getFileMD5(new java.io.File(filename));
                            if (!curFileMd5.equalsIgnoreCase(md5String)) {
                                saveLog("cur filename: " + filename);
                                saveLog("unmatch curFileMd5: " + curFileMd5 + " , md5String: " + md5String);
                                Toast.makeText(getApplicationContext(), R.string.download_new_firmware_version_file_error, Toast.LENGTH_SHORT).show();
                                Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR_NOACTION");
                                intentError.putExtra("error", getResources().getString(R.string.download_new_firmware_version_file_error));
                                context.sendBroadcast(intentError);
                                break;
                            }

                            // After 500 ms, bd is resolved directly from the stored address,
                            // without a scan, and UPGRADE_START is sent.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String mac = bleDeviceItem.getBleDeviceAddress();
                                    saveLog("start ota action without reboot device, mac: " + mac);
                                    saveLog("getRemoteDevice ...");
                                    bd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                                    saveLog("getRemoteDevice success");
                                    if (bd != null) {
                                        saveLog("start upgrade ...");
                                        Intent intentStart = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START");
                                        sendBroadcastWithPackage(intentStart);
                                    } else {
                                        saveLog("start device is null with mac: " + mac);
                                        Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                                        intentError.putExtra("code", "device is null");
                                        sendBroadcastWithPackage(intentError);
                                    }
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                        intentError.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
                        sendBroadcastWithPackage(intentError);
                    }
                    break;
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_START":
                    setText(getString(R.string.Download_WaitingTip));

                    closeWatcherTask();
                    // The transfer gets a longer 5-minute watchdog; the PROCEEDING case cancels it
                    // and posts no new one.
                    startWatcherTask(5 * 60 * 1000);
                    startOtaService();
                    break;
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_PROCEEDING":
                    setText(getString(R.string.Download_WaitingTip));
                    closeWatcherTask();
                    startUpdate();
                    break;
                case "keepfitBluetoothGattUpdate":
                    // Each step broadcast, including step 1 from startUpdate, is handed to the
                    // manager's processStep.
                    bluetoothManager.processStep(intent);
                    break;
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_SUCCESS":
                    // 设备升级完成，重启后可以从新使用
                    setText(getString(R.string.upgrade_new_dial_success));
                    closeWatcherTask();
                    bCheck.setVisibility(View.VISIBLE);
                    // The reboot request is sent first; notifications are disabled and the link
                    // closed 500 ms later, before the success dialog.
                    bluetoothManager.sendRebootSignal();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothManager.disableNotifications();
                            bd = null;
                            bluetoothManager.disconnect();
                            bluetoothManager.reset();
                            new DialogPicker(getActivity()).showDialog(getString(R.string.upgrade_new_dial_success), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sharedPreferences.put("OTA_MODE", false);
                                    finish();
                                }
                            }, false);
                        }
                    }, 500L);
                    break;
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR":
                    closeWatcherTask();
                    // finish=true, sent by the connect timeout, ends the run at once; without it,
                    // onError may retry.
                    Boolean finish = intent.getBooleanExtra("finish", false);
                    onError(intent, finish);
                    break;

                case "keepfitConnectionState":
                    int state = intent.getIntExtra("state", 0);
                    // State 0 is taken as a lost link, fatal only once bd is set for the transfer.
                    if (state == 0) {
                        if (bd != null) {
                            Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                            intentError.putExtra("error", getResources().getString(R.string.state_disconnected_tips));
                            onError(intentError, true);
                        }
                    }
                    break;
                case "keepfitProgressUpdate":
                    int progress = intent.getIntExtra("progress", 0);
                    // Only larger values update the text and bar, e.g. updates 10, 30, 20 show 10,
                    // then 30, and skip 20.
                    if (curProgress < progress) {
                        curProgress = progress;
                        setText(getString(R.string.Download_WaitingTip) + " : " + progress + "%");
                        pbOta.setProgress(progress);
                    }
                    // A progress value of 0 cancels the connect timeout whatever curProgress
                    // holds.
                    if (connectLeDeviceHandler != null && progress == 0) connectLeDeviceHandler.removeCallbacks(stopConnectDeviceRunnable);
                    break;
                case "keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR_NOACTION":
                    closeWatcherTask();
                    onError(intent, false);
                    break;
            }
        }
    };


    /**
     * Fetches the preview bitmap off the main thread and sets it on the view in onPostExecute. Any
     * failure yields null, which clears the view's image.
     */
    private class DownLoadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView imageView = null;

        public DownLoadImageTask(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String...urls){
            Bitmap bitmap = null;
            Date d = new Date();
            // The timestamp query makes each request URL differ, so a cached response is not
            // reused.
            String fullUrl = urls[0] + "?t=" + String.valueOf(d.getTime());
            try (java.io.InputStream in = new URL(fullUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result){
            if (this.imageView != null) {
                this.imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Fetches the file with AsyncHttpClient into a file chosen by FileAsyncHttpResponseHandler,
     * then copies it to firmware.bin. Every later step reads that path. Success broadcasts
     * DOWNLOAD_START with the status as text; a failed request or copy sends UPGRADE_ERROR. If the
     * directory path is empty, no request is made, but the buttons are still hidden and bAuto is
     * still set.
     */
    private void downloadFirmware(String fileUrl) {
        saveLog("downloadFirmware url: " + fileUrl);
        String path = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware");
        if (path.length() != 0) {
            String filename = path + "/firmware.bin";
                Date d = new Date();
                new AsyncHttpClient().get(fileUrl + "?t=" + String.valueOf(d.getTime()), new FileAsyncHttpResponseHandler(this) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, java.io.File file) {
                        saveLog("downloadFirmware onFailure");
                        setText("AsyncHttpClient download onFailure");

                        Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                        // Here code is an int, unlike the text code in DOWNLOAD_START; the error
                        // case reads only "error" and "finish".
                        intentError.putExtra("code", statusCode);
                        intentError.putExtra("error", getResources().getString(R.string.download_new_firmware_version_file_error));
                        sendBroadcastWithPackage(intentError);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, java.io.File file) {
                        try {
                            saveLog("downloadFirmware onSuccess");
                            setText("AsyncHttpClient download onSuccess");

                            FileInputStream inputStream = new FileInputStream(file);
                            java.io.File dstFile = new java.io.File(filename);
                            dstFile.getParentFile().mkdirs();
                            FileOutputStream newer = new FileOutputStream(dstFile);


                            // Copies in 10 KiB chunks, e.g. a 25,000-byte file is read as 10,240,
                            // 10,240 and 4,520 bytes.
                            byte data[] = new byte[1024 * 10];
                            int numBytesRead;
                            while ((numBytesRead = inputStream.read(data)) != -1) {
                                newer.write(data, 0, numBytesRead);
                            }
                            inputStream.close();
                            newer.flush();
                            newer.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                            intentError.putExtra("error", e.getMessage());
                            sendBroadcastWithPackage(intentError);
                            return;
                        }

                        saveLog("downloadFirmware completed");
                        setText("AsyncHttpClient download completed");

                        Intent intentStart = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_DOWNLOAD_START");
                        intentStart.putExtra("code", String.valueOf(statusCode));
                        sendBroadcastWithPackage(intentStart);
                    }
                });

            setText(getString(R.string.download_new_firmware_version_file_proceeding));
        }

        // Hiding both buttons and setting bAuto remove the ways to leave or start a second run
        // while this one proceeds.
        bCheck.setVisibility(View.INVISIBLE);
        findViewById(R.id.ivBack).setVisibility(View.INVISIBLE);
        bAuto = true;
    }

    /**
     *
     * function: scan for the bound device over BLE, giving up after a timeout
     */
    private boolean bScan = false;
    /**
     * Starts an LE scan that reports to mLeScanCallback and posts a 10 s timeout. The timeout
     * stops the scan and sends UPGRADE_ERROR. A match before then stops the scan and removes the
     * timeout through stopDeviceScan.
     */
    private void startDeviceScan() {
        bScan = true;
        setText(getResources().getString(R.string.state_connecting));
        mBluetoothAdapter.startLeScan(mLeScanCallback);

        stopLeDeviceRunnable = new Runnable() {
            @Override public void run() {
                saveLog("scan device timeout, stop device scan now.");
                stopDeviceScan();
                Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                intentError.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
                sendBroadcastWithPackage(intentError);
            }
        };
        scanLeDeviceHandler.postDelayed(stopLeDeviceRunnable, 10000);
    }

    private void stopDeviceScan() {
        // The bScan guard means repeated calls, such as the timeout and a late match, stop the
        // scan only once.
        if (bScan) {
            bScan = false;
            saveLog("stopDeviceScan");
            scanLeDeviceHandler.removeCallbacks(stopLeDeviceRunnable);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Every status line shown is also logged.
     */
    private void setText(String text) {
        saveLog(text);
        tvMessage.setText(text);
    }

    /**
     *
     * function: fetch the firmware update info for the given device prefix
     */

    private String firmwareUpgrade(String deviceNicknamePrefix) {
        // The language segment is "zh" when the default locale's language contains "zh", otherwise
        // "en"; e.g. "fr" gives "en".
        String lang = Locale.getDefault().getLanguage().contains("zh") ? "zh" : "en";
        final String BASE_URL = "http://download.vendor.example/apps/smartband/keepfit";
        try {
            // %1$s takes the language and %2$s the prefix, giving the path
            // fwupdater/en/<prefix>/update.json under the base.
            String firmwareInfoUrl = String.format(BASE_URL + "/fwupdater/%1$s/%2$s/update.json", lang, deviceNicknamePrefix);
            HttpPost post = new HttpPost(firmwareInfoUrl);
            // A blocking HTTP call that cannot run on the main thread; firmwareUpgradeRunnable
            // calls it and passes the body to firmwareUpgradeHandler. On failure an error is
            // broadcast and "" is returned, which the handler then fails to parse and reports
            // again.
            HttpResponse resp = new DefaultHttpClient().execute(post);
            return EntityUtils.toString(resp.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
            intentError.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
            sendBroadcastWithPackage(intentError);
            return "";
        }
    }

    /**
     * Parses the body's updateInfo object and rebroadcasts its versionCode and fwUrl. The String
     * casts throw if either value is not a JSON string, which lands in the error broadcast. The
     * finally block dismisses the loading dialog in every outcome.
     */
    private Handler firmwareUpgradeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            try {
                JSONObject json = new JSONObject(result).getJSONObject("updateInfo");
                final String versionCode = (String) json.get("versionCode");
                final String fwUrl = (String) json.get("fwUrl");

                Intent intentVersion = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_VERSION");
                intentVersion.putExtra("versionCode", versionCode);
                intentVersion.putExtra("fwUrl", fwUrl);
                sendBroadcastWithPackage(intentVersion);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intentError = new Intent("keepfitACTION_NOTIFY_SERVER_FIRMWARE_UPGRADE_ERROR");
                intentError.putExtra("error", getResources().getString(R.string.upgrade_new_dial_failure));
                sendBroadcastWithPackage(intentError);
            } finally {
                dl.dismiss();
            }

            return true;
        }
    });


    private Runnable firmwareUpgradeRunnable = new Runnable() {
        @Override
        public void run() {
            // The first 8 characters of the nickname form the prefix, e.g. "ABCDEFGH-01" gives
            // "ABCDEFGH". The response body reaches the handler as the bundle entry "result".
            String result = firmwareUpgrade(bleDeviceItem.getNickname().substring(0, 8));
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            firmwareUpgradeHandler.sendMessage(msg);
        }
    };
}
