package com.lanratra.ibraceletplus.aigoband;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Between tests the host drops the main-looper post with which Butter Knife's click debouncer switches clicks back
 * on, so one test ending right after a click would leave every later test's clicks dead. Before each test this switches
 * them back on, as the dropped post would have (registered in META-INF/services as a Robolectric lifecycle plugin).
 */
public class HostClicks implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Written without initialising the class (the main looper its initialiser needs is not up yet); a class not yet
        // initialised sets the same value itself.
        try {
            Class<?> debouncer = Class.forName("butterknife.internal.DebouncingOnClickListener", false, getClass().getClassLoader());
            java.lang.reflect.Field enabled = debouncer.getDeclaredField("enabled");
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putBoolean(unsafe.staticFieldBase(enabled), unsafe.staticFieldOffset(enabled), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
