/*
 * Shows the activity's banner when the flag turns on and the activity has either deferred the
 * banner or already shown consent UI; in every other case it only clears the deferral flag.
 */
package com.zennezo.ui;

import app.consent3.EnabledSetter;

public final class MainActivityFlagListener implements EnabledSetter {

    public final MainActivity activity;

    public MainActivityFlagListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(boolean enabled) {
        MainActivity activity = this.activity;
        if (enabled && (activity.bannerDeferred || activity.consentUiShown)) {
            activity.showOneTrustBanner();
        } else {
            activity.bannerDeferred = false;
        }
    }
}
