/*
 * Starts the Open Measurement session of a Google native custom-format ad when the ad is shown,
 * and releases the ad and its view on destroy.
 */
package app.tracking4;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import app.log.CrashLog;

public final class OpenMeasurementTracker extends NoOpAdViewHandler {

    public NativeCustomFormatAd nativeAd;
    public View adView;

    /**
     * Both fields must be set beforehand; if either is null, or the ad has no measurement object,
     * nothing happens. Any Throwable from the SDK is logged and swallowed, so showing the ad goes
     * on.
     */
    @Override
    public void onAdShown() {
        NativeCustomFormatAd nativeAd = this.nativeAd;
        View adView = this.adView;
        if (nativeAd != null && adView != null) {
            try {
                NativeCustomFormatAd.DisplayOpenMeasurement displayOpenMeasurement = nativeAd.getDisplayOpenMeasurement();
                if (displayOpenMeasurement != null) {
                    displayOpenMeasurement.setView(adView);
                    displayOpenMeasurement.start();
                }
            } catch (Throwable e) {
                CrashLog.logErrorWithCause("OpenMeasurementTracker_NativeAdsTracker", "trackAppear", e);
            }
        }
    }

    @Override
    public void destroy() {
        // Clearing both fields makes later onAdShown calls do nothing.
        this.nativeAd = null;
        adView = null;
    }
}
