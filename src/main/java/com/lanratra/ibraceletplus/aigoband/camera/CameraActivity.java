/*
 * Runs a camera preview on a SurfaceView and saves JPEGs taken by a button or by a band broadcast.
 * The camera is opened in onResume and released in onPause. The preview starts from whichever of
 * onResume and surfaceCreated runs last, since it needs both the camera and the surface. The
 * receiver and the band's camera mode last from onCreate to onDestroy. takePhoto allows one
 * capture at a time through the taking flag, and its callback saves the file, shows its path and
 * restarts the preview.
 */
package com.lanratra.ibraceletplus.aigoband.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The band's remote shutter: a camera preview whose picture is taken by the button or by the band
 * (device action 2, "keepfitDEVICE_ACTION"), saved as a JPEG in the pictures directory. Opened from
 * the settings (extra notifyBle true: the band is switched into and out of camera mode here) or by
 * the band itself (notifyBle false); the band closes it with "keepfitCLOSE_CAMERA_BROADCAST".
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Null while paused or when no camera could be opened; each caller checks it before use.
     */
    private Camera camera;
    private boolean notifyBle;
    /**
     * True from a takePicture call until its callback or failure, so a second tap or band signal
     * in between is ignored. onPause clears it so that a capture cut off by release cannot block
     * the next one.
     */
    private boolean taking;
    private TextView tvMessage;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close action ends the activity. Any other intent reaching here is a device
            // action, and only type 2 takes a photo; other or missing types, which default to 0,
            // are ignored.
            if ("keepfitCLOSE_CAMERA_BROADCAST".equals(intent.getAction())) {
                finish();
            } else if (intent.getIntExtra("type", 0) == 2) {
                takePhoto();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        notifyBle = getIntent().getBooleanExtra("notifyBle", false);
        tvMessage = findViewById(R.id.tvMessage);
        ((SurfaceView) findViewById(R.id.svPreview)).getHolder().addCallback(this);
        findViewById(R.id.bTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("keepfitDEVICE_ACTION");
        filter.addAction("keepfitCLOSE_CAMERA_BROADCAST");
        // The registerReceiver overload that takes flags is used from API 26; older systems use
        // the plain one.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Set once per activity and undone in onDestroy, so the band stays in camera mode across
        // pause and resume.
        setBandCameraMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open throws a RuntimeException when the camera is busy or missing, and returns
        // null when there is no back-facing camera. Both cases end in the unavailable message.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            tvMessage.setText(R.string.screens_camera_unavailable);
            return;
        }
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.svPreview)).getHolder();
        // Starts the preview here only when the surface already exists; otherwise surfaceCreated
        // starts it once the surface appears.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview(holder);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so other apps can open it, and onResume opens it
        // again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        taking = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Leaves camera mode only if this screen entered it, because setBandCameraMode returns
        // early when notifyBle is false.
        setBandCameraMode(false);
        super.onDestroy();
    }

    private void setBandCameraMode(boolean on) {
        // Skips when the band opened the screen itself (notifyBle false) or no service is bound. A
        // remote failure is only printed, so the screen keeps working.
        if (!notifyBle || DupMainActivity.mService == null) {
            return;
        }
        try {
            DupMainActivity.mService.setPhontMode(on);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            // Rotates the preview a fixed quarter turn for portrait; it does not follow device
            // rotation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            saveLog("preview failed: " + e.getMessage());
        }
    }

    private void takePhoto() {
        // Ignored when there is no camera or while a capture is running, since Camera accepts one
        // takePicture at a time.
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    // Cleared before saving, so a save that fails still lets the next capture run.
                    taking = false;
                    savePhoto(data);
                    // The camera stops its preview after takePicture, so the preview is restarted
                    // here unless onPause released the camera in the meantime.
                    if (camera != null) {
                        camera.startPreview();
                    }
                }
            });
        } catch (RuntimeException e) {
            // The camera refuses while its preview is not running yet.
            taking = false;
            saveLog("takePicture failed: " + e.getMessage());
        }
    }

    private void savePhoto(byte[] jpeg) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The name carries the time down to milliseconds, so two quick captures get different
        // files. Locale.US keeps the digits ASCII in every locale.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            saveLog("save failed: " + e.getMessage());
            return;
        }
        // The media scan makes the new file visible to gallery apps; it is reached only after a
        // successful write.
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        tvMessage.setText(getString(R.string.screens_camera_saved, file.getPath()));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceCreated can come before or after onResume opens the camera; whichever runs second
        // starts the preview.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview needs the surface, so it stops when the surface goes away; the camera itself
        // stays open until onPause.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
