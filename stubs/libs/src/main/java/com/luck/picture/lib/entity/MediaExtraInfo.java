// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// pixel size read from a media file.
package com.luck.picture.lib.entity;

public class MediaExtraInfo {
    private final int width;
    private final int height;

    public MediaExtraInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
