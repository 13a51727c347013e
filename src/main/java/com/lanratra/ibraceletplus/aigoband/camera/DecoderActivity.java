/*
 * Scans a QR code with the back camera and hands the decoded text back to the calling activity.
 * onCreate checks the camera permission and either builds the scanner at once or asks for it
 * first, in which case onRequestPermissionsResult builds it after a grant. Once built, the
 * reader's camera follows the activity lifecycle, starting in onResume and stopping in onPause.
 * The first decoded code is logged, its corner points go to the overlay, and the text is returned
 * as the "url" extra with RESULT_OK before the activity finishes.
 */
package com.lanratra.ibraceletplus.aigoband.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.snackbar.Snackbar;
import com.lanratra.ibraceletplus.aigoband.R;

/**
 * Scans a QR code with {@link QRCodeReaderView} and returns the decoded text
 * as the "url" extra of the activity result.
 */
public class DecoderActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Instance field holding the runtime class's simple name, so a subclass would log under its
     * own name.
     */
    public String TAG=getClass().getSimpleName();

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;
    private ViewGroup mainLayout;

    private TextView resultTextView;
    /**
     * Stays null until initQRCodeReaderView runs, which happens only after the camera permission
     * is held; the lifecycle methods test for null for this reason.
     */
    private QRCodeReaderView qrCodeReaderView;
    private CheckBox flashlightCheckBox;
    private CheckBox enableDecodingCheckBox;
    private PointsOverlayView pointsOverlayView;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_decoder);

        mainLayout = (ViewGroup) findViewById(R.id.main_layout);

        // Check camera permission
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before permission is granted there is no reader, so resuming does nothing.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST_CAMERA) {
            // Only CAMERA is requested, so exactly one result is expected; an empty array, which
            // Android returns when the request is interrupted, is treated as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mainLayout, "Camera permission was granted.", Snackbar.LENGTH_SHORT).show();
                // The scanner is built only on a grant; after a denial the screen keeps just the
                // main layout, with no preview.
                initQRCodeReaderView();
            } else {
                Snackbar.make(mainLayout, "Camera permission request was denied.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    // Called when a QR is decoded
    // "text" : the text encoded in QR
    // "points" : points where QR control points are placed in View
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log.d(TAG, text);
        pointsOverlayView.setPoints(points);

        // The caller reads the text from the "url" extra in its onActivityResult.
        Intent it = new Intent();
        it.putExtra("url", text );
        DecoderActivity.this.setResult(RESULT_OK, it);
        finish();
    }

    private void requestCameraPermission() {
        // If Android asks for a rationale, the request waits until the user taps OK on a snackbar
        // that stays up; otherwise it is sent at once. Both paths end in
        // onRequestPermissionsResult with MY_PERMISSION_REQUEST_CAMERA.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Snackbar.make(mainLayout, "Camera access is required to display the camera preview.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(DecoderActivity.this, new String[] {
                            Manifest.permission.CAMERA
                    }, MY_PERMISSION_REQUEST_CAMERA);
                }
            }).show();
        } else {
            Snackbar.make(mainLayout, "Permission is not available. Requesting camera permission.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.CAMERA
            }, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    private void initQRCodeReaderView() {
        // With attachToRoot set to true, inflate returns mainLayout itself rather than the new
        // content, so the lookups below search the whole screen.
        View content = getLayoutInflater().inflate(R.layout.content_decoder, mainLayout, true);

        qrCodeReaderView = (QRCodeReaderView) content.findViewById(R.id.qrdecoderview);
        resultTextView = (TextView) content.findViewById(R.id.result_text_view);
        flashlightCheckBox = (CheckBox) content.findViewById(R.id.flashlight_checkbox);
        enableDecodingCheckBox = (CheckBox) content.findViewById(R.id.enable_decoding_checkbox);
        pointsOverlayView = (PointsOverlayView) content.findViewById(R.id.points_overlay_view);

        // Refocuses every 1000 ms so codes at different distances stay sharp.
        qrCodeReaderView.setAutofocusInterval(1000L);
        // Decoded results arrive in onQRCodeRead, which finishes the activity on the first one.
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();

        flashlightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                qrCodeReaderView.setTorchEnabled(isChecked);
            }
        });

        enableDecodingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                qrCodeReaderView.setQRDecodingEnabled(isChecked);
            }
        });

        // Starts the preview as soon as the view exists, whether it was built from onCreate or
        // after a permission grant.
        qrCodeReaderView.startCamera();
    }

}
