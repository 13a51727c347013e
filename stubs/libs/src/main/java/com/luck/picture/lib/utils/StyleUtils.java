// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: a style
// value of 0 means "not set".
package com.luck.picture.lib.utils;

public final class StyleUtils {

    public static boolean checkStyleValidity(int value) {
        return value != 0;
    }

    private StyleUtils() {
    }
}
