package com.lanratra.ibraceletplus.aigoband;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Each test starts as a fresh app process would (registered in META-INF/services as a Robolectric lifecycle plugin):
 * Butter Knife's click debouncer is switched back on (the host drops the main-looper post that would do it, so one
 * test ending right after a click would leave every later click dead), and the SDK service's static state (its link
 * state and reconnect handlers, kept from an earlier test's service) starts empty, as at class load.
 */
public class HostProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            // written without initialising the classes (the main looper their initialisers need is not up yet); a class
            // not yet initialised starts with these values anyway
            java.lang.reflect.Field enabled = load("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            unsafe.putBoolean(unsafe.staticFieldBase(enabled), unsafe.staticFieldOffset(enabled), true);
            for (java.lang.reflect.Field f : load("com.meltelio.sdk.ble.keepfit.service.BluetoothLeService").getDeclaredFields()) {
                int m = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)) {
                    if (f.getType() == int.class) {
                        unsafe.putInt(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), 0);
                    } else if (!f.getType().isPrimitive()) {
                        unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Class<?> load(String name) throws ClassNotFoundException {
        return Class.forName(name, false, getClass().getClassLoader());
    }
}
