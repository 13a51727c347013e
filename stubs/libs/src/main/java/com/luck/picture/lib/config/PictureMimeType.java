// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: tells
// pictures and videos apart by their MIME type.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static boolean isHasImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isHasVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    private PictureMimeType() {
    }
}
