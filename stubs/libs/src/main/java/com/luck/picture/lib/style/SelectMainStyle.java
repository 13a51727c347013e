// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// default main style, with no status bar colour of its own (0).
package com.luck.picture.lib.style;

public class SelectMainStyle {

    public int getStatusBarColor() {
        return 0;
    }

    public boolean isDarkStatusBarBlack() {
        return false;
    }
}
