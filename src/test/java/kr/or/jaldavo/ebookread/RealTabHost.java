package kr.or.jaldavo.ebookread;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never shows their indicators or starts their
 * activities. These empty shadows take its place, so the platform's TabHost and TabSpec run as they are
 * (robolectric.properties lists them for every test).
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
}
