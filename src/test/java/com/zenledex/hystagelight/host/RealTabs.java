/*
 * Registers do-nothing shadows for TabHost, its TabSpec, ActivityGroup and TabActivity so that
 * Robolectric falls through to the framework code of those classes. It also answers one static
 * SDK-sandbox check with a constant.
 */
package com.zenledex.hystagelight.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabHost and TabActivity keep the tabs in a list and start no tab Activity. These
 * shadows, named in robolectric.properties, implement nothing, so the platform's TabHost, TabSpec, ActivityGroup and
 * TabActivity run for real, as on a device: each tab's Activity starts in the TabActivity. The host has no system
 * context for the SDK-sandbox check of an embedded Activity's launch; no tab is a sandbox Activity.
 */
public class RealTabs {
    /**
     * Extends ShadowViewGroup because TabHost is itself a ViewGroup.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /**
     * Extends RealActivityGroup, following TabActivity's own superclass, so the shadow chain
     * matches the class chain.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // A constant false treats every intent as an ordinary Activity launch and never looks
            // at its arguments.
            return false;
        }
    }
}
