/*
 * Sends a watch-face or firmware file to a BLE device and turns images into device binaries
 * through a native library loaded when the class initialises. startOta stores mode, file and
 * device, builds an OtaBleWorker and sets the service's dial state. Three seconds later, on the
 * main thread, it starts the worker's transfer and an OtaProgressTask through startOtaService.
 * startUpdate loads frames into that worker and dispatches step 1, and onOtaSuccess releases it;
 * all three need startOta to have run first, since the worker field starts out null.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class OtaDial {

    /**
     * Public mode values; startOta and onOtaSuccess compare against the private copies below,
     * which hold the same numbers.
     */
    public static int MODE_FULL = 1;
    public static int MODE_PARTIAL = 2;
    public static int MODE_DIAL = 3;

    /**
     * First argument of onGetOtaUpdate when startOtaService launches the progress task.
     */
    public static int STEP_OTA_SERVICE = 4;
    public static int STEP_FINISH = 5;

    /**
     * Second argument of onGetOtaUpdate; PROGRESS_FAILED is one above PROGRESS_DONE and marks
     * failure.
     */
    public static int DEFAULT_PROGRESS = 0;
    public static int PROGRESS_HALF = 50;
    public static int PROGRESS_DONE = 100;
    public static int PROGRESS_FAILED = 101;

    private static int MODE_FULL_PRIVATE = 1;
    private static int MODE_PARTIAL_PRIVATE = 2;
    private static int MODE_DIAL_PRIVATE = 3;

    private String logTag = getClass().getSimpleName();
    private BluetoothLeService service;
    /**
     * Created by startOta; startUpdate, startOtaService and onOtaSuccess use it without a null
     * check.
     */
    private OtaWorker worker = null;
    private BluetoothDevice bluetoothDevice = null;

    private String filePath = "";
    /**
     * Starts at 0, which matches no mode until startOta stores one.
     */
    private int otaMode = 0;

    public OtaDial(BluetoothLeService service) {
        this.service = service;
    }

    /**
     * Launches an OtaProgressTask for the stored device and worker; each progress update attaches
     * its first BluetoothGatt through OtaGattHelper. It then reports STEP_OTA_SERVICE at zero
     * progress.
     */
    public void startOtaService() {
        try {
            logDebug(logTag, "startOtaService");
            new OtaProgressTask(service, bluetoothDevice, worker) {
                @Override
                protected void onProgressUpdate(BluetoothGatt... gattHelpers) {
                    OtaGattHelper.attachGatt(gattHelpers[0]);
                }
            }.execute();
            service.serviceCallback.onGetOtaUpdate(STEP_OTA_SERVICE, DEFAULT_PROGRESS);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports MODE_DIAL (3) as the status before the frames load. A missing file therefore
     * produces onGetOtaUpdate(3, 100) followed by onGetOtaUpdate(3, 101), and no settings or
     * dispatch happen.
     */
    public void startUpdate() {
        try {
            logDebug(logTag, "startUpdate");
            service.serviceCallback.onGetOtaUpdate(MODE_DIAL, PROGRESS_DONE);
            worker.setFrames(OtaFrameBuilder.loadFrames(filePath));
            worker.setRetryCount(3);
            worker.setTimeoutMs(Integer.parseInt("240"));
            worker.setPacketSize(3);
            worker.setWindowSize(5);
            worker.setDelay(6);
            worker.setFlags(0);
            // The intent with step 1 is handed straight to the worker rather than broadcast.
            Intent i = new Intent();
            i.setAction(OtaBroadcast.ACTION);
            i.putExtra("step", 1);
            worker.dispatch(i);
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                service.serviceCallback.onGetOtaUpdate(MODE_DIAL, PROGRESS_FAILED);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Calls the native stringFromJNI and discards the result, then records the transfer state used
     * by the delayed runnable.
     */
    protected void startOta(int mode, String filePath, BluetoothDevice device) {
        logDebug(logTag, "startOta");
        stringFromJNI();
        this.otaMode = mode;
        this.filePath = filePath;
        this.bluetoothDevice = device;

        worker = new OtaBleWorker(service);
        worker.reset();
        worker.prepare();
        worker.setDevice(bluetoothDevice);
        // Mode 3 gives dial state 2, and any other mode gives 1.
        if (mode == MODE_DIAL_PRIVATE) {
            service.setDeviceDialState2(2);
        } else {
            service.setDeviceDialState2(1);
        }
        // The runnable reads the worker field when it fires, so calling startOta again within
        // three seconds leaves both runs on the newest worker.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                worker.startTransfer();
                startOtaService();
            }
        }, 3 * 1000);
    }

    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Calls finish only when otaMode is 1, then clears the device and releases and resets the
     * worker.
     */
    public void onOtaSuccess() {
        logDebug(logTag, "onOtaSuccess");
        if (otaMode == MODE_FULL_PRIVATE) {
            worker.finish();
        }
        bluetoothDevice = null;
        worker.release();
        worker.reset();
    }

    public void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Closes the stream after decoding; a failure to close is only logged.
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
     * Returns the bitmap's raw pixels in its own configuration; a 240x240 ARGB_8888 bitmap gives
     * 230,400 bytes.
     */
    public static byte[] bitmapToBytes(Bitmap bm) {
        ByteBuffer dst = ByteBuffer.allocate(bm.getByteCount());
        bm.copyPixelsToBuffer(dst);
        return dst.array();
    }

    /**
     * Writes the whole buffer, closing the stream even on failure, and rethrows any error
     * unchanged, checked exceptions included.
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
     * Decodes the image, converts its pixels natively, and writes the reported bytes to
     * subPath/binName under the external directory. It returns that path, or null when decoding or
     * writing fails.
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
            // An undecodable or missing image returns null here without writing anything.
            if (bitmap == null) {
                return null;
            }
            byte[] src = bitmapToBytes(bitmap);
            // Gives 8 bytes per device pixel, so 240x240 gives 460,800. The native count must not
            // exceed this or be negative.
            byte[] output = new byte[watchWidth * watchHeight * 8];

            Log.i("translateBmpToBin:", "watchColorType: " + watchColorType);
            Log.i("translateBmpToBin:", "watchShapeType: " + watchShapeType);
            Log.i("translateBmpToBin:", "watchWidth: " + watchWidth);
            Log.i("translateBmpToBin:", "watchHeight: " + watchHeight);
            Log.i("translateBmpToBin:", "watchUnitWidth: " + watchUnitWidth);
            Log.i("translateBmpToBin:", "watchReviewWidth: " + watchReviewWidth);
            Log.i("translateBmpToBin:", "watchReviewHeight: " + watchReviewHeight);

            // The review dimensions go before watchUnitWidth, and the last three values fill the
            // native zoom and frame-size slots.
            int wpByteCounts = wallpapergendataFromJNI(src, output, watchColorType, watchShapeType,
                    watchWidth, watchHeight, watchReviewWidth, watchReviewHeight, watchUnitWidth,
                    areaLeft, areaTop, areaWidth, digitStyleID, iconAreaWidth, iconAreaHeight);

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

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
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
     * The caller copies as many leading bytes of out_wallpapergenbuff as this returns.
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
        // The cast is erased, so the throwable passes through as it is; the return type exists
        // only for throw sneakyThrow(t).
        throw (T) thrown;
    }

    static {
        // Runs on first use of the class; if native-lib cannot be loaded, UnsatisfiedLinkError
        // stops initialisation and none of the native methods can be called.
        System.loadLibrary("native-lib");
    }
}
