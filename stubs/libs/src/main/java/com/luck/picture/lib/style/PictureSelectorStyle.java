// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// selector's look. The system picker draws itself, so this holds the default style only.
package com.luck.picture.lib.style;

public class PictureSelectorStyle {
    private final SelectMainStyle selectMainStyle = new SelectMainStyle();
    private final TitleBarStyle titleBarStyle = new TitleBarStyle();

    public SelectMainStyle getSelectMainStyle() {
        return selectMainStyle;
    }

    public TitleBarStyle getTitleBarStyle() {
        return titleBarStyle;
    }
}
