package kr.or.jaldavo.ebookread;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * MainActivity's tabs as on a device. Robolectric's own TabHost shadow keeps the tabs in a list and never shows their
 * indicators or starts their activities: the empty shadows below take its place, so the platform's TabHost, TabSpec
 * and LocalActivityManager run as they are; the SDK-sandbox check that ActivityThread makes when it starts a tab's
 * activity asks a package service Robolectric lacks, and no tab is a sandbox activity. robolectric.properties lists
 * them for every test.
 */
public final class RealTabHost {
    private RealTabHost() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
            return false;
        }
    }
}
