/*
 * Holds a compile-time logging switch for the camera package, which is set on.
 */
package com.lanratra.ibraceletplus.aigoband.camera;

class MyDebug {
    static final boolean LOG = true;
}
