// Part of the uCrop replacement (com.yalantis.ucrop), written for this project: the caller's image
// loader. UCropActivity loads the picture to crop through it.
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {

    void loadImage(Context context, String url, ImageView imageView);

    /** Loads url at most about maxWidth x maxHeight and hands the bitmap (null on failure) to call. */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
