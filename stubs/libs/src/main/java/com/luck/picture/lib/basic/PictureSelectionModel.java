// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: one
// selection's settings. forResult starts PictureSelectorSupporterActivity, which lets the user pick
// one picture through the system's picker, has it cropped by the crop engine and returns it.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.ImageEngine;

public final class PictureSelectionModel {
    /** The selection under way; the supporter activity reads it. */
    static PictureSelectionModel active;

    private final Activity activity;
    final int selectMimeType;
    CropFileEngine cropEngine;

    PictureSelectionModel(Activity activity, int selectMimeType) {
        this.activity = activity;
        this.selectMimeType = selectMimeType;
    }

    /** Unused here: the system picker draws its own thumbnails. */
    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        return this;
    }

    public PictureSelectionModel setCropEngine(CropFileEngine engine) {
        cropEngine = engine;
        return this;
    }

    /** The system picker returns one item, and returns it directly; these settings need nothing more. */
    public PictureSelectionModel setMaxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel setSelectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel isDirectReturnSingle(boolean directReturn) {
        return this;
    }

    /** Unused here: the selection offers no camera. */
    public PictureSelectionModel setOutputCameraDir(String dir) {
        return this;
    }

    public void forResult(ActivityResultLauncher<Intent> launcher) {
        active = this;
        launcher.launch(new Intent(activity, PictureSelectorSupporterActivity.class));
    }
}
