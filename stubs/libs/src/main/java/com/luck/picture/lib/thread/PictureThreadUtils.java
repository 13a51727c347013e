// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: runs
// work on the main thread.
package com.luck.picture.lib.thread;

import android.os.Handler;
import android.os.Looper;

public final class PictureThreadUtils {
    /** At once when called on the main thread, else posted to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private PictureThreadUtils() {
    }
}
