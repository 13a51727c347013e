// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// selection mode (this replacement picks one item).
package com.luck.picture.lib.config;

public final class SelectModeConfig {
    public static final int SINGLE = 1;

    private SelectModeConfig() {
    }
}
