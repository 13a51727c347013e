// Part of the PictureSelector replacement (com.luck.picture.lib), written for this project: the
// request code of a selection and the result extra that carries the chosen media.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 1188;
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
