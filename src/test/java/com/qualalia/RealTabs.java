package com.qualalia;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for the older program's tabs. Robolectric's own shadows of TabActivity, TabHost
 * and TabSpec stand in for them with a fake that never puts a tab's content on the screen and gives
 * the activity a second, empty TabHost. These shadows implement nothing, so the platform's own
 * TabActivity, TabHost and TabSpec run. They are named in the robolectric.properties of the older program's tests and of its start (host.old).
 */
public final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
