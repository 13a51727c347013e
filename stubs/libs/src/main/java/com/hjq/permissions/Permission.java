// Replacement for XXPermissions' Permission constants (com.hjq.permissions), written for this project:
// the platform permission names the app asks for.
package com.hjq.permissions;

public final class Permission {
    public static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    public static final String ANSWER_PHONE_CALLS = "android.permission.ANSWER_PHONE_CALLS";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    public static final String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";

    private Permission() {
    }
}
