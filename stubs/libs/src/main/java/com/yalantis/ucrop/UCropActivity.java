// Part of the uCrop replacement (com.yalantis.ucrop), written for this project: crops the centre of
// the source picture to the asked aspect ratio, scales it down to the largest size asked, writes it
// as PNG to the destination Uri and finishes with RESULT_OK (RESULT_CANCELED when it cannot).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;

import java.io.IOException;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // loaded at least screen size: enough detail for any crop the screen shows
        int load = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        UCrop.imageEngine.loadImage(this, source, load, load, new UCropImageEngine.OnCallbackListener<Bitmap>() {
            @Override
            public void onCall(Bitmap bitmap) {
                if (!isFinishing()) {
                    crop(bitmap);
                }
            }
        });
    }

    private void crop(Bitmap bitmap) {
        Intent request = getIntent();
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int ratioX = request.getIntExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        int ratioY = request.getIntExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxX = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        // Sizes count in the source's own pixels, whatever scale the engine loaded it at, so a
        // small picture gives a small crop and is never blown up.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 0 x 0 when unreadable here: the loaded size then stands for the source's
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        MediaExtraInfo source = MediaUtils.getImageSize(this, String.valueOf(input));
        if (source.getWidth() > 0 && source.getHeight() > 0) {
            // the engine may have turned the picture upright
            boolean turned = (source.getWidth() > source.getHeight()) != (width > height);
            width = turned ? source.getHeight() : source.getWidth();
            height = turned ? source.getWidth() : source.getHeight();
        }
        float loadScale = (float) bitmap.getWidth() / width;
        // the largest centred area of the asked aspect
        if (ratioX > 0 && ratioY > 0) {
            if ((long) width * ratioY > (long) height * ratioX) {
                width = Math.max(1, Math.round((float) height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round((float) width * ratioY / ratioX));
            }
        }
        int areaWidth = Math.max(1, Math.min(bitmap.getWidth(), Math.round(width * loadScale)));
        int areaHeight = Math.max(1, Math.min(bitmap.getHeight(), Math.round(height * loadScale)));
        // too large: scaled to fit the largest size, keeping the aspect (240:280 gives exactly 240 x 280)
        if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
            if ((long) width * maxY > (long) height * maxX) {
                height = Math.max(1, Math.round((float) maxX * height / width));
                width = maxX;
            } else {
                width = Math.max(1, Math.round((float) maxY * width / height));
                height = maxY;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - areaWidth) / 2,
                (bitmap.getHeight() - areaHeight) / 2, areaWidth, areaHeight);
        if (areaWidth != width || areaHeight != height) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, destination)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, width)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, height));
        finish();
    }
}
