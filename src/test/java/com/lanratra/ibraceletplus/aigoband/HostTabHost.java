package com.lanratra.ibraceletplus.aigoband;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost: Robolectric's default shadow keeps tabs to itself and never fills the TabWidget, so the
 * main screen's tab bar would stay empty. These empty shadows let the platform's own TabHost code run, as on a device
 * (registered for every test in robolectric.properties).
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
