// Stand-in for the Facebook mediation adapter of the Google Mobile Ads SDK (not served): the key
// under which a request carries the Facebook network's extras, and the builder of those extras.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public final class FacebookAdapter {
    private FacebookAdapter() {
    }

    public static final class FacebookExtrasBundleBuilder {
        private boolean nativeAdChoicesIconExpandable = true;

        public FacebookExtrasBundleBuilder setNativeAdChoicesIconExpandable(boolean expandable) {
            this.nativeAdChoicesIconExpandable = expandable;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("nativeAdChoicesIconExpandable", nativeAdChoicesIconExpandable);
            return extras;
        }
    }
}
