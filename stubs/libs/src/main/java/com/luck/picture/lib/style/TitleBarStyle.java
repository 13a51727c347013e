// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// default title bar style, with no title colour of its own (0).
package com.luck.picture.lib.style;

public class TitleBarStyle {

    public int getTitleTextColor() {
        return 0;
    }
}
