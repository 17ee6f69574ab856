package kr.or.jaldavo.ebookread;

import android.app.Activity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * MainActivity's tabs as on a device. Robolectric's own TabHost shadow keeps the tabs in a list and never shows their
 * indicators or starts their activities: the empty shadows below take its place, so the platform's TabHost, TabSpec
 * and LocalActivityManager run as they are; the SDK-sandbox check that ActivityThread makes when it starts a tab's
 * activity asks a package service Robolectric lacks, and no tab is a sandbox activity; a tab's activity gets its
 * parent. robolectric.properties lists them for every test.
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

    /** A tab's activity knows MainActivity as its parent (Robolectric answers getParent() from its own field). */
    @Implements(Activity.class)
    public static class Child extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
            return false;
        }
    }
}
