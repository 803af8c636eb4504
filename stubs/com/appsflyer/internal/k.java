// Stand-in for the renamed helper class com.appsflyer.internal.k: small platform helpers its callers
// share (a Topics API request builder for this app, and a close transition without animation).
package com.appsflyer.internal;

import android.adservices.topics.GetTopicsRequest;
import android.app.Activity;
import android.os.Build;

public final class k {
    private k() {
    }

    public static GetTopicsRequest.Builder e() {
        return new GetTopicsRequest.Builder();
    }

    /** Names no SDK: the topics are asked for by the app itself. */
    public static GetTopicsRequest.Builder f(GetTopicsRequest.Builder builder) {
        return builder.setAdsSdkName("");
    }

    /** Closes the activity without a transition animation. */
    public static void y(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }
}
