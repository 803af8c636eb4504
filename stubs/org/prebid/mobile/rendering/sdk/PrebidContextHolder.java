// Stand-in for the Prebid Mobile SDK (org.prebid.mobile, not served; internal names renamed in the app): the application
// context that the SDK keeps, under its renamed field a.
package org.prebid.mobile.rendering.sdk;

import android.content.Context;

public final class PrebidContextHolder {
    public static volatile Context a;

    private PrebidContextHolder() {
    }
}
