// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: a file
// size in readable units.
package com.luck.picture.lib.utils;

import java.util.Locale;

public final class PictureFileUtils {

    /** 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
    public static String formatAccurateUnitFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    private PictureFileUtils() {
    }
}
