/*
 * Handles firmware updates and image conversion for a BLE device. checkFirmwareUpdate uses a fresh
 * cached update description or fetches one over HTTP. handleOtaInfo applies the MAC filter and the
 * version check, then reports through service.serviceCallback.onGetOtaInfo. downloadFirmware gets
 * or reuses the firmware file, checks its MD5 and, while otaStarted is set, calls startOta.
 * startOta builds the shared OtaBleWorker, which startUpdate, startOtaService, onOtaSuccess and
 * cancelOta then use, and translateBmpToBin turns an image into a device binary through a native
 * routine.
 */
package com.meltelio.sdk.ble.keepfit.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.meltelio.sdk.ble.keepfit.service.ota.OtaBleWorker;
import com.meltelio.sdk.ble.keepfit.service.ota.OtaBroadcast;
import com.meltelio.sdk.ble.keepfit.service.ota.OtaFrameBuilder;
import com.meltelio.sdk.ble.keepfit.service.ota.OtaGattHelper;
import com.meltelio.sdk.ble.keepfit.service.ota.OtaProgressTask;
import com.meltelio.sdk.ble.keepfit.service.ota.OtaWorker;
import com.meltelio.sdk.ble.keepfit.service.utils.CommonUtils;
import com.meltelio.sdk.ble.keepfit.service.utils.HttpClient;
import com.meltelio.sdk.ble.keepfit.service.utils.SharedPrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ota file update
 */
public class Ota {

    /**
     * Status codes sent as the first argument of onGetOtaUpdate: TYPE_DOWNLOAD marks download
     * progress and the STEP_ values mark transfer stages.
     */
    public static int TYPE_DOWNLOAD = 1;
    public static int STATE_PREPARE = 2;

    public static int STEP_START = 3;
    public static int STEP_OTA_SERVICE = 4;
    public static int STEP_FINISH = 5;

    /**
     * Progress values sent as the second argument of onGetOtaUpdate; PROGRESS_FAILED sits one
     * above PROGRESS_DONE and marks failure rather than a percentage.
     */
    public static int DEFAULT_PROGRESS = 0;
    public static int PROGRESS_HALF = 50;
    public static int PROGRESS_DONE = 100;
    public static int PROGRESS_FAILED = 101;


    /**
     * Values stored in otaMode: only MODE_FULL makes onOtaSuccess call worker.finish(), and only
     * MODE_DIAL makes startOta set dial state 2.
     */
    public static int MODE_FULL = 1;
    public static int MODE_PARTIAL = 2;
    public static int MODE_DIAL = 3;

    /** onGetOtaUpdate flags of the transfer itself, and the error the OTA status broadcast carries. */
    public static int STATE_PROGRESS = 6;
    public static int STATE_ERROR = 7;
    public static int ERROR_DEVICE_DISCONNECTED = 1;


    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private String logTag = getClass().getSimpleName();
    private BluetoothLeService service;
    /**
     * Null until startOta creates it; startUpdate, startOtaService and onOtaSuccess dereference it
     * without a check.
     */
    private OtaWorker worker = null;


    /**
     * Set by checkFirmwareUpdate to the external files directory plus device name and suffix;
     * startOta replaces it with the path it is given.
     */
    private String filePath = "";
    private int otaMode = MODE_FULL;

    /**
     * While true, download results are reported through onGetOtaUpdate and a verified file starts
     * the transfer; while false a download only refreshes the file on disk.
     */
    protected boolean otaStarted = false;
    /**
     * When true, handleOtaInfo skips the individual MAC list check.
     */
    protected boolean noMacFilter = false;

    protected BluetoothDevice bluetoothDevice = null;
    /**
     * Holds the deviceName passed to checkFirmwareUpdate and keys the OTA_TIME timestamp written
     * after a verified download.
     */
    private String deviceAddress = "";
    /**
     * Set once a firmware request is issued and cleared when it answers; while set, further
     * downloadFirmware calls only report half progress and return.
     */
    private boolean downloading = false;
    private Handler handler = new Handler();


    public Ota(BluetoothLeService service) {
        this.service = service;
    }

    /**
     * Sets up a transfer on the calling thread: reports STEP_START, configures a new local worker
     * (not the field) with frames from filePath, and then blocks in the thread's own Looper.
     * Looper.prepare throws if the thread already has a Looper, so the caller must be a thread
     * without one. An IOException from loading frames or a RemoteException from the callback skips
     * the rest of the setup.
     */
    protected void startOtaForDevice(BluetoothDevice device) {
        try {
            logError(logTag, "startOta2 ...");
            service.serviceCallback.onGetOtaUpdate(STEP_START, PROGRESS_DONE);
            OtaWorker worker = new OtaBleWorker(service);
            worker.setDevice(device);
            worker.setFrames(OtaFrameBuilder.loadFrames(filePath));
            // These retry, timeout, packet, window, delay and flag settings are the same ones
            // startUpdate applies.
            worker.setRetryCount(3);
            worker.setTimeoutMs(Integer.parseInt("240"));
            worker.setPacketSize(3);
            worker.setWindowSize(5);
            worker.setDelay(6);
            worker.setFlags(0);
            Looper.prepare();
            new OtaProgressTask(service, device, worker).execute();
            service.serviceCallback.onGetOtaUpdate(STEP_OTA_SERVICE, DEFAULT_PROGRESS);
            logError(logTag, "startOta2 onGetOtaUpdate : " + STEP_OTA_SERVICE + ": " + DEFAULT_PROGRESS);
            // Blocks until this thread's Looper quits; otaStarted is cleared only after that.
            Looper.loop();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        otaStarted = false;
    }


    /**
     * Starts an OtaProgressTask for the stored device and worker, then reports STEP_OTA_SERVICE at
     * zero progress. It is normally reached from startOta's delayed runnable, right after
     * worker.startTransfer().
     */
    public void startOtaService() {
        try {
            logWarn(logTag, "startOtaService");
            new OtaProgressTask(service, bluetoothDevice, worker) {
                @Override
                protected void onProgressUpdate(BluetoothGatt... gattHelpers) {
                    // Each progress update passes only its first BluetoothGatt on to
                    // OtaGattHelper.
                    OtaGattHelper.attachGatt(gattHelpers[0]);
                }
            }.execute();
            service.serviceCallback.onGetOtaUpdate(STEP_OTA_SERVICE, DEFAULT_PROGRESS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads frames from filePath into the worker created by startOta, reports STEP_START at 100,
     * applies the transfer settings and dispatches an OtaBroadcast intent with step 1. If the
     * frames cannot be read, STEP_START is reported with PROGRESS_FAILED, and no settings or
     * dispatch follow.
     */
    public void startUpdate() {
        try {
            logDebug(logTag, "startUpdate");
            worker.setFrames(OtaFrameBuilder.loadFrames(filePath));
            service.serviceCallback.onGetOtaUpdate(STEP_START, PROGRESS_DONE);

            worker.setRetryCount(3);
            worker.setTimeoutMs(Integer.parseInt("240"));
            worker.setPacketSize(3);
            worker.setWindowSize(5);
            worker.setDelay(6);
            worker.setFlags(0);
            Intent i = new Intent();
            i.setAction(OtaBroadcast.ACTION);
            i.putExtra("step", 1);
            worker.dispatch(i);
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                service.serviceCallback.onGetOtaUpdate(STEP_START, PROGRESS_FAILED);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clearing otaStarted stops any pending download callback from reporting or calling startOta;
     * the null check lets this run before startOta.
     */
    public void cancelOta() {
        logWarn(logTag, "cancelOta");
        otaStarted = false;
        if (worker != null) {
            worker.release();
            worker.reset();
        }
    }

    public void setDevice(BluetoothDevice device) {
        this.bluetoothDevice = device;
    }

    /**
     * Sets filePath, then answers from the cached JSON stored under OTA_JSON plus deviceName while
     * it is fresh. Otherwise it requests update.json over HTTP.
     */
    protected void checkFirmwareUpdate(final String macAddress, final String deviceName, final int versionFw) {
        this.deviceAddress = deviceName;

        filePath = service.getApplicationContext().getExternalFilesDir(AppConfig.S).getPath() + "/" + deviceName + AppConfig.FILE_SUFFIX;
        final String cacheKey = ("OTA_JSON") + deviceName;

        // The default "{}" means nothing is cached; a stored "{}" is treated the same way.
        String update = (String) SharedPrefsHelper.get(cacheKey, "{}");
        logInfo(logTag, cacheKey + " " + update);
        try {
            if (!update.equalsIgnoreCase("{}")) {
                JSONObject updateJson = new JSONObject(update);
                // A missing updateInfo or expire throws JSONException, which is caught below and
                // falls through to a network fetch.
                long time = (Long) SharedPrefsHelper.get("OTA_TIME" + deviceName, 0l);
                long expire = updateJson.getJSONObject("updateInfo").getLong("expire");
                logInfo(logTag, "time " + time + " expire " + expire);
                // expire is in hours. For example, expire 24 gives 86,400,000 ms, so a timestamp
                // 23 hours old reuses the cache and one 25 hours old refetches. The default time
                // of 0 always makes the cache stale.
                if (System.currentTimeMillis() - time < expire * 3600 * 1000) {
                    handleOtaInfo(updateJson, macAddress, versionFw);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any language code containing zh selects the zh path; every other language gets en.
        String locale = Locale.getDefault().getLanguage().contains("zh") ? "zh" : "en";
        String url = String.format("https://download.firmware.example/apps/smartband/keepfit/fwupdater/%s/%s/update.json", locale, deviceName);
        logWarn(logTag, "compareOta url " + url);
        HttpClient.get(url, new HttpClient.HttpCallback() {
            @Override
            public void onResult(int code, String body) {
                try {
                    logWarn(logTag, "compareOta " + code + " " + body);

                    // Any status other than 200 reports no update with an empty JSON object; a
                    // body that is not valid JSON throws JSONException, and nothing is reported.
                    if (code == 200) {//HttpStatus.SC_OK
                        final JSONObject updateJson = new JSONObject(body);
                        // Only the JSON is cached here; the OTA_TIME timestamp that makes it fresh
                        // is written after a verified download.
                        SharedPrefsHelper.put(cacheKey, updateJson.toString());
                        // Forces a fresh download first, so the downloading flag is already set.
                        // If handleOtaInfo then asks for the firmware, that call only reports half
                        // progress and returns.
                        Ota.this.downloadFirmware(updateJson, true);
                        Ota.this.handleOtaInfo(updateJson, macAddress, versionFw);
                    } else {
                        if (service != null && service.serviceCallback != null) {
                            service.serviceCallback.onGetOtaInfo(false, new JSONObject().toString(), filePath);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }


    /**
     * Calls finish only in MODE_FULL, then forgets the device and releases and resets the worker
     * that startOta created.
     */
    public void onOtaSuccess() {
        logDebug(logTag, "onOtaSuccess");
        if (otaMode == MODE_FULL) {
            worker.finish();
        }
        bluetoothDevice = null;
        worker.release();
        worker.reset();
    }

    /**
     * Decides whether the fetched update applies to this device and reports the result through
     * onGetOtaInfo, sending the updateInfo object and filePath.
     */
    private void handleOtaInfo(JSONObject json, String macAddress, int versionFw) {
        try {
            final JSONObject updateInfoJson = json.getJSONObject("updateInfo");
            String updateMode = updateInfoJson.getString("updateMode");
            // macAddress must be plain hex digits, since Long.parseLong(macAddress, 16) throws
            // NumberFormatException otherwise, and that exception is not caught here.
            if (!noMacFilter && updateMode.equals("individual")) {
                boolean designated = false;
                long lAddr = Long.parseLong(macAddress, 16);
                logInfo(logTag, "lAddr " + lAddr);
                JSONArray addrArr = updateInfoJson.getJSONArray("macList");
                for (int i = 0; i < addrArr.length(); i++) {
                    String addr = addrArr.getString(i);
                    // A range entry is inclusive. For example, "A0-AF" spans 160 to 175, so
                    // macAddress "A5" (165) matches; a plain entry must equal macAddress, ignoring
                    // case.
                    if (addr.contains("-")) {
                        long lStart = Long.parseLong(addr.split("-")[0], 16);// first
                        long lEnd = Long.parseLong(addr.split("-")[1], 16); //end
                        logInfo(logTag, "lStart " + lStart + " lEnd " + lEnd);
                        if (lStart <= lAddr && lAddr <= lEnd) {
                            designated = true;
                        }
                    } else {
                        if (addr.equalsIgnoreCase(macAddress)) {
                            designated = true;
                        }
                    }
                }
                // If no entry matched but the callback is missing, execution continues to the
                // version check, which then logs the missing callback.
                if (!designated) {
                    if (service != null && service.serviceCallback != null) {
                        service.serviceCallback.onGetOtaInfo(false, updateInfoJson.toString(), filePath);
                        return;
                    }
                }
            }
            String versionCode = updateInfoJson.getString("versionCode");
            //should update if returned versionCode > versionFw
            int firmVersion = 0;
            // Only a 12-character versionCode is read, and its last three characters form the
            // number: a code ending in 123 gives 123. Any other length leaves 0, which never
            // exceeds a non-negative versionFw.
            if (versionCode.length() == 12) {
                firmVersion = Integer.parseInt(versionCode.substring(9, 12));
            }
            logInfo(logTag, "versionFw " + firmVersion);

            if (service != null && service.serviceCallback != null) {
                // The check is strictly greater, so an equal version reports no update. A newer
                // one fetches or reuses the firmware without forcing a download, and only while
                // otaStarted.
                if (firmVersion > versionFw) {
                    service.serviceCallback.onGetOtaInfo(true, updateInfoJson.toString(), filePath);
                    if (otaStarted) {
                        downloadFirmware(json, false);
                    }
                } else {
                    service.serviceCallback.onGetOtaInfo(false, updateInfoJson.toString(), filePath);
                }
            } else {
                logInfo(logTag, "service or callback is null.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }


    /**
     * Puts the file named by updateInfo.fwUrl at filePath and compares its MD5 with
     * updateInfo.md5, ignoring case. startedByUser forces a network download; otherwise an
     * existing regular file is reused. An HTTP failure is reported even when otaStarted is false.
     */
    private void downloadFirmware(JSONObject json, boolean startedByUser) {
        try {
            final JSONObject updateJson = json.getJSONObject("updateInfo");
            final String fwUrl = updateJson.getString("fwUrl");
            final String md5 = updateJson.getString("md5");

            if (otaStarted) {
                service.serviceCallback.onGetOtaUpdate(TYPE_DOWNLOAD, DEFAULT_PROGRESS);
            }
            // A request is already in flight, so its callback will finish the job.
            if (downloading) {
                if (otaStarted) {
                    service.serviceCallback.onGetOtaUpdate(TYPE_DOWNLOAD, PROGRESS_HALF);
                }
                return;
            }

            File file = new File(filePath);
            if (startedByUser || !file.exists() || !file.isFile()) {
                HttpClient.getBytes(fwUrl, new HttpClient.BytesCallback() {

                    @Override
                    public void onResult(int code, byte[] bytes) {
                        try {
                            if (code == 200) {//HttpStatus.SC_OK
                                logInfo(logTag, "fwUrl onResponse " + bytes.length);
                                CommonUtils.saveBytes(filePath, bytes);
                                logInfo(logTag, "fwUrl write " + filePath);

                                // Cleared before the MD5 check, so a later call can retry after a
                                // mismatch.
                                downloading = false;

                                String fileMd5 = CommonUtils.md5Of(new File(filePath));
                                if (fileMd5.equalsIgnoreCase(md5)) {
                                    if (otaStarted) {
                                        service.serviceCallback.onGetOtaUpdate(TYPE_DOWNLOAD, PROGRESS_DONE);
                                    }
                                    // This timestamp is what lets checkFirmwareUpdate treat the
                                    // cached JSON as fresh.
                                    SharedPrefsHelper.put("OTA_TIME" + deviceAddress, System.currentTimeMillis());
                                    if (otaStarted) {
                                        logInfo(logTag, "download fwUrl startOta ");
                                        startOta(otaMode, filePath, bluetoothDevice);
                                    }
                                } else {
                                    if (otaStarted) {
                                        service.serviceCallback.onGetOtaUpdate(TYPE_DOWNLOAD, PROGRESS_FAILED);
                                    }
                                }
                            } else {
                                downloading = false;
                                service.serviceCallback.onGetOtaUpdate(TYPE_DOWNLOAD, PROGRESS_FAILED);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }


                });
                // Marks the request in flight; the callback clears it on both the success and
                // failure status paths.
                downloading = true;
                logInfo(logTag, "fwUrl " + fwUrl);
            } else {
                // On the reuse path OTA_TIME is not refreshed, and startOta runs before DONE is
                // reported.
                String fileMd5 = CommonUtils.md5Of(new File(filePath));
                if (fileMd5.equalsIgnoreCase(md5)) {
                    if (otaStarted) {
                        logDebug(logTag, "getOtaFile call startOta");

                        startOta(otaMode, filePath, bluetoothDevice);
                        service.serviceCallback.onGetOtaUpdate(TYPE_DOWNLOAD, PROGRESS_DONE);
                    }
                } else {
                    if (otaStarted) {
                        service.serviceCallback.onGetOtaUpdate(TYPE_DOWNLOAD, PROGRESS_FAILED);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the device last stored by setDevice or startOta.
     */
    private void startOtaForSavedDevice() {
        startOtaForDevice(bluetoothDevice);
    }

    /**
     * Stores mode, path and device, builds a new worker, and sets the service's dial state. After
     * three seconds on the main thread it starts the transfer, then startOtaService. The runnable
     * reads the worker field when it runs, so a second startOta within the delay makes both
     * runnables use the newer worker.
     */
    protected void startOta(int mode, String filePath, BluetoothDevice device) {
        logWarn(logTag, "startOta");

        this.otaMode = mode;
        this.filePath = filePath;

        this.bluetoothDevice = device;

        worker = new OtaBleWorker(service);
        worker.reset();
        worker.prepare();
        worker.setDevice(bluetoothDevice);
        if (mode == MODE_DIAL) {
            service.setDeviceDialState2(2);
        } else {
            service.setDeviceDialState2(1);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                worker.startTransfer();
                startOtaService();
            }
        }, 3 * 1000);
    }


    /**
     * Closes the stream itself after decoding; a failure to close is only logged.
     */
    private Bitmap decodeBitmapFile(String pathName) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(pathName);
        } catch (FileNotFoundException e) {
            // a missing file leaves the stream null and decoding yields null
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Copies raw pixels in the bitmap's own configuration. For example, a 240x240 ARGB_8888 bitmap
     * gives 240*240*4 = 230,400 bytes; the result is the buffer's backing array.
     */
    public static byte[] bitmapToBytes(Bitmap bm) {
        ByteBuffer dst = ByteBuffer.allocate(bm.getByteCount());
        bm.copyPixelsToBuffer(dst);
        return dst.array();
    }

    /**
     * Creates or truncates the file and closes it even if the write fails. Any error is rethrown
     * unchanged through sneakyThrow, so callers can receive an IOException without a throws
     * clause.
     */
    public void writeFile(String fileName, byte[] imgBuffer) {
        try {
            File toFile = new File(fileName);
            FileOutputStream out = new FileOutputStream(toFile);
            try {
                out.write(imgBuffer);
            } finally {
                out.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Decodes the image and passes its pixels and layout values to wallpapergendataFromJNI. It
     * writes the bytes that call reports to subPath/binName under the external directory and
     * returns that path. It returns null if the image cannot be decoded or an IOException ends the
     * work.
     */
    public String translateBmpToBin(
            String fileName
            , String subPath
            , String binName
            , int watchColorType
            , int watchShapeType
            , int watchWidth
            , int watchHeight
            , int watchUnitWidth
            , int watchReviewWidth
            , int watchReviewHeight
            , int areaLeft
            , int areaTop
            , int areaWidth
            , int digitStyleID
            , int iconAreaWidth
            , int iconAreaHeight
    ) {
        try {
            Log.i("translateBmpToBin:", "imgFilename: " + fileName);
            Bitmap bitmap = decodeBitmapFile(fileName);
            if (bitmap == null) {
                Log.e("translateBmpToBin:", "cannot decode: " + fileName);
                return null;
            }
            byte[] src = bitmapToBytes(bitmap);
            // Allows 8 bytes per device pixel, so 240x240 gives 460,800. The native count must fit
            // within this and be non-negative, or the copy below throws.
            byte[] output = new byte[watchWidth * watchHeight * 8];

            Log.i("translateBmpToBin:", "watchColorType: " + watchColorType);
            Log.i("translateBmpToBin:", "watchShapeType: " + watchShapeType);
            Log.i("translateBmpToBin:", "watchWidth: " + watchWidth);
            Log.i("translateBmpToBin:", "watchHeight: " + watchHeight);
            Log.i("translateBmpToBin:", "watchUnitWidth: " + watchUnitWidth);
            Log.i("translateBmpToBin:", "watchReviewWidth: " + watchReviewWidth);
            Log.i("translateBmpToBin:", "watchReviewHeight: " + watchReviewHeight);

            // The argument order differs from the parameter list here: the review width and height
            // go before watchUnitWidth, and digitStyleID, iconAreaWidth and iconAreaHeight fill
            // the iZoomTime, iZoomDate and iFrameSize slots.
            int wpByteCounts = wallpapergendataFromJNI(src, output, watchColorType,
                    watchShapeType, watchWidth, watchHeight, watchReviewWidth, watchReviewHeight,
                    watchUnitWidth, areaLeft, areaTop, areaWidth,
                    digitStyleID, iconAreaWidth, iconAreaHeight);

            byte[] wpBin = new byte[wpByteCounts];
            System.arraycopy(output, 0, wpBin, 0, wpByteCounts);

            String binFile = CommonUtils.getExternalDir(service.getApplicationContext(), subPath) + "/" + binName;
            Log.i("translateBmpToBin:", "fileName: " + binFile);

            File file = new File("", binFile);
            if (file.exists()) {
                file.delete();
            }

            writeFile(binFile, wpBin);
            return binFile;
        } catch (Exception e) {
            // writeFile rethrows I/O errors without declaring them
            if (e instanceof IOException) {
                return null;
            }
            throw e;
        }
    }

    public void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public native String stringFromJNI();

    public native int wallpaperGetTimePositionFromJNI(
            int[] hour10_y, int[] hour10_x,
            int[] hour1_y, int[] hour1_x,
            int[] minute10_y, int[] minute10_x,
            int[] minute1_y, int[] minute1_x,
            int[] second10_y, int[] second10_x,
            int[] second1_y, int[] second1_x,
            int iAreaLeft, int iAreaTop, int iAreaWidth,
            int iDigitStyleID, int iDigitWidth, int iDigitHeight
    );

    /**
     * translateBmpToBin treats the return value as the count of valid bytes at the start of
     * out_wallpapergenbuff.
     */
    public native int wallpapergendataFromJNI(
            byte[] A8R8G8B8, byte[] out_wallpapergenbuff
            , int mColorModel
            , int mShapeType
            , int iPreWidth
            , int iPreHeight
            , int iReviewWidth
            , int iReviewHeight
            , int iUIUnitWidth
            , int iAreaLeft
            , int inAreaTop
            , int inAreaWidth
            , int iZoomTime
            , int iZoomDate
            , int iFrameSize
    );

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
