// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// activity a selection runs in. Its headless PictureSelectorFragment does the work and sets the result.
package com.luck.picture.lib.basic;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class PictureSelectorSupporterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(new PictureSelectorFragment(), "PictureSelector").commitNow();
        }
    }
}
