// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: which
// kind of media a selection offers.
package com.luck.picture.lib.config;

public final class SelectMimeType {
    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    private SelectMimeType() {
    }
}
