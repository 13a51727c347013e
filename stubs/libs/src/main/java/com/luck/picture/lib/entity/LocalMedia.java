// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: one
// chosen picture, made from the Uri the system picker returned, with the file of its crop.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String realPath;
    private String fileName;
    private String mimeType;
    private long size;
    private int width;
    private int height;
    private String cutPath;
    private int cropImageWidth;
    private int cropImageHeight;

    public LocalMedia(String path, String realPath, String fileName, String mimeType, long size) {
        this.path = path;
        this.realPath = realPath;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
    }

    /** The picked item's Uri as a string. */
    public String getPath() {
        return path;
    }

    /** Its file path, where the picker handed a file; null for a content Uri. */
    public String getRealPath() {
        return realPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    /** 0 when the picture's size could not be read. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isCut() {
        return cutPath != null;
    }

    /** The file that the crop wrote. */
    public String getCutPath() {
        return cutPath;
    }

    public void setCut(String cutPath, int width, int height) {
        this.cutPath = cutPath;
        this.cropImageWidth = width;
        this.cropImageHeight = height;
    }

    public int getCropImageWidth() {
        return cropImageWidth;
    }

    public int getCropImageHeight() {
        return cropImageHeight;
    }

    // This selector neither compresses, watermarks, copies into a sandbox, keeps an original nor
    // handles videos: those outputs never exist.

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }

    public boolean isOriginal() {
        return false;
    }

    public String getOriginalPath() {
        return null;
    }

    public String getSandboxPath() {
        return null;
    }

    public String getWatermarkPath() {
        return null;
    }

    public String getVideoThumbnailPath() {
        return null;
    }

    public long getDuration() {
        return 0;
    }
}
