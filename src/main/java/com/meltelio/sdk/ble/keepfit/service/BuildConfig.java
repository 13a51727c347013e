package com.meltelio.sdk.ble.keepfit.service;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.meltelio.sdk.ble.keepfit.service";
    public static final String BUILD_TYPE = "release";
}
