package com.zennezo.tracking;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.zennezo.content.model.PregnancyFeed;

import app.tracking4.OpenMeasurementTracker;

/**
 * The ads-measurement slot of TrackingManager2's tracker list: the one tracker there that is an
 * AdsTrackerProvider, so the build*Tracker methods get their trackers from it. It sends no
 * analytics events of its own.
 *
 * Only native custom-format ads need work here: their view is the app's own, so Open Measurement
 * is started on it when the ad appears. Banners (AdManagerAdView), unified native ads and IMA
 * video ads are measured by the ads SDKs themselves, so those get the no-op trackers.
 */
public class ExtraTracker extends BaseTracker implements AdsTrackerProvider {

    @Override
    public void init(@NonNull Context context) {
        // Nothing to set up: every tracker is built per ad.
    }

    @NonNull
    @Override
    public TrackingManager2.BannerTracker createBannerTracker(@NonNull Context context,
                                                              @NonNull AdManagerAdView banner) {
        return new TrackingManager2.NoOpBannerTracker();
    }

    @NonNull
    @Override
    public TrackingManager2.ImaTracker createImaTracker(@NonNull Context context) {
        return new TrackingManager2.NoOpImaTracker();
    }

    @NonNull
    @Override
    public TrackingManager2.NativeAdsTracker createNativeAdsTracker(@NonNull Context context,
                                                                    @NonNull View view,
                                                                    @NonNull PregnancyFeed.AbstractAdEntry<?> adEntry) {
        if (adEntry instanceof PregnancyFeed.DFPAdEntry) {
            PregnancyFeed.DFPAdEntry dfpEntry = (PregnancyFeed.DFPAdEntry) adEntry;
            if (dfpEntry.getAd() != null
                    && dfpEntry.getSubType() == PregnancyFeed.DFPAdEntry.TYPE_CUSTOM_TEMPLATE) {
                OpenMeasurementTracker measurement = new OpenMeasurementTracker();
                measurement.nativeAd = dfpEntry.getCustomAd();
                measurement.adView = view;
                return new OpenMeasurementAdsTracker(measurement);
            }
        }
        return new TrackingManager2.NoOpNativeAdsTracker();
    }

    /**
     * Starts Open Measurement on the ad's view when the ad appears; destroy lets go of the ad and
     * the view. Clicks go through the ad's own performClick, which the SDK measures.
     */
    static final class OpenMeasurementAdsTracker implements TrackingManager2.NativeAdsTracker {

        @NonNull
        final OpenMeasurementTracker measurement;

        OpenMeasurementAdsTracker(@NonNull OpenMeasurementTracker measurement) {
            this.measurement = measurement;
        }

        @Override
        public void click(@NonNull View view) {
        }

        @Override
        public void trackAppear() {
            measurement.onAdShown();
        }

        @Override
        public void destroy() {
            measurement.destroy();
        }
    }
}
