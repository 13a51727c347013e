// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// caller's cropper. It crops srcUri into destinationUri and answers the fragment's onActivityResult
// under requestCode.
package com.luck.picture.lib.engine;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public interface CropFileEngine {

    void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode);
}
