// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: asks the
// system's picker for one item of the selection's kind, makes a LocalMedia of the returned Uri, has
// the crop engine crop it (the crop answers here under UCrop.REQUEST_CROP) and hands the result to
// the activity that started the selection.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Unlike PictureSelector's own fragment, which shows its own album grid of the device's media and
 * can return several items, this one shows no screen of its own and returns at most one item,
 * chosen in the system's picker.
 */
public class PictureSelectorFragment extends Fragment {
    private PictureSelectionModel model;
    private LocalMedia media;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = PictureSelectionModel.active;
        if (model == null) {
            finish(null);
            return;
        }
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(model.selectMimeType == SelectMimeType.TYPE_IMAGE ? "image/*" : "*/*");
            startActivityForResult(pick, PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            finish(null);
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && data.getData() != null) {
            Uri source = data.getData();
            media = toMedia(source);
            if (model.cropEngine == null) {
                finish(media);
                return;
            }
            Uri destination = Uri.fromFile(new File(requireContext().getFilesDir(), "CROP_" + System.currentTimeMillis() + ".png"));
            ArrayList<String> dataSource = new ArrayList<>();
            dataSource.add(source.toString());
            model.cropEngine.onStartCrop(this, source, destination, dataSource, UCrop.REQUEST_CROP);
        } else if (requestCode == UCrop.REQUEST_CROP && media != null) {
            Uri output = UCrop.getOutput(data);
            media.setCut(output.getPath(), UCrop.getOutputImageWidth(data), UCrop.getOutputImageHeight(data));
            finish(media);
        } else {
            finish(null);
        }
    }

    /** Name and size from the file or the provider, type and pixel size from the picture itself. */
    private LocalMedia toMedia(Uri uri) {
        ContentResolver resolver = requireContext().getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | RuntimeException e) {
            // not readable as a picture: type and size stay unknown
        }
        String mimeType = bounds.outMimeType != null ? bounds.outMimeType : resolver.getType(uri);
        LocalMedia picked;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            picked = new LocalMedia(uri.toString(), file.getPath(), file.getName(), mimeType, file.length());
        } else {
            String name = uri.getLastPathSegment();
            long size = 0;
            Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                    size = cursor.getLong(1);
                }
                cursor.close();
            }
            picked = new LocalMedia(uri.toString(), null, name, mimeType, size);
        }
        picked.setWidth(Math.max(bounds.outWidth, 0));
        picked.setHeight(Math.max(bounds.outHeight, 0));
        return picked;
    }

    /** Hands media back (RESULT_OK) or, with null, ends the selection as cancelled. */
    private void finish(LocalMedia picked) {
        PictureSelectionModel.active = null;
        Activity activity = requireActivity();
        if (picked == null) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            ArrayList<LocalMedia> result = new ArrayList<>();
            result.add(picked);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        }
        activity.finish();
    }
}
