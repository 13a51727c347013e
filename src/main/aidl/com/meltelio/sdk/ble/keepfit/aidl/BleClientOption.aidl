package com.meltelio.sdk.ble.keepfit.aidl;

parcelable BleClientOption;
