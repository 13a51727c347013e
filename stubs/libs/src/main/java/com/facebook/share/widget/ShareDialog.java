// Stand-in for the Facebook SDK's ShareDialog: hands the pictures on to the system's ACTION_SEND
// share sheet; its activity result reaches the registered FacebookCallback through CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface;

    private final Activity activity;
    private FacebookCallback callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** The system share sheet takes any content. */
    public static boolean canShow(Class<?> contentType) {
        // Always true here, unlike the SDK's canShow, which answers whether the dialog can show
        // that content type on this device.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public void show(SharePhotoContent content) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), photo.getBitmap(), null, null);
            if (path == null) {
                if (callback != null) {
                    callback.onError(new FacebookException("the picture could not be stored"));
                }
                return;
            }
            uris.add(Uri.parse(path));
        }
        Intent send = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("image/*");
        if (uris.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Opens the system chooser under REQUEST_CODE rather than the SDK's Facebook share dialog.
        activity.startActivityForResult(Intent.createChooser(send, null), REQUEST_CODE);
    }
}
