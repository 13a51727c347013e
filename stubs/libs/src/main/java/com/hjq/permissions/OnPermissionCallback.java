// Replacement for XXPermissions' OnPermissionCallback (com.hjq.permissions), written for this project:
// told which permissions the user granted and which were denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one of them was denied for good (the system will not ask again). */
    void onDenied(List<String> permissions, boolean never);
}
