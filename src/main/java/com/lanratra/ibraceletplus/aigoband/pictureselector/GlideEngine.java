/*
 * Hands the picture selector's ImageEngine calls to Glide. Plain images and GIFs load at their
 * natural size. Grid thumbnails are centre-cropped to 200 by 200. Folder covers are loaded as a
 * bitmap and shown in a drawable with rounded corners. The constructor is private, so callers get
 * the one shared instance from createGlideEngine.
 */
package com.lanratra.ibraceletplus.aigoband.pictureselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Glide based image loading engine.
 */
public class GlideEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {

    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {

    }

    public void loadFolderImage(Context context, String url, final ImageView mImageView) {
        // The 180 by 180 override is scaled by the 0.5 sizeMultiplier, so the decoded bitmap is
        // about 90 by 90 pixels before it is rounded.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .into(new BitmapImageViewTarget(mImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The radius is in bitmap pixels, so on a bitmap of about 90 pixels this
                        // rounds only the corners.
                        circularBitmapDrawable.setCornerRadius(8);
                        mImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });

    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {

    }

    @Override
    public void resumeRequests(Context context) {

    }

    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView);
    }

    private GlideEngine() {
    }

    private static GlideEngine instance;

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static GlideEngine createGlideEngine() {
        if (null == instance) {
            synchronized (GlideEngine.class) {
                if (null == instance) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }
}
