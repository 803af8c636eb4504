// Stand-in for the Google Mobile Ads SDK's NativeCustomFormatAd (newer than the served SDK): a
// native ad of a publisher-defined format, read asset by asset.
package com.google.android.gms.ads.nativead;

import android.view.View;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;

public interface NativeCustomFormatAd {
    String getCustomFormatId();

    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    MediaContent getMediaContent();

    VideoController getVideoController();

    DisplayOpenMeasurement getDisplayOpenMeasurement();

    /** Records that the app's own view of the ad was shown. */
    void recordImpression();

    /** Reports a click on the named asset of the app's own view of the ad. */
    void performClick(String assetName);

    void destroy();

    /** Open Measurement of the ad's display. */
    interface DisplayOpenMeasurement {
        void setView(View view);

        boolean start();
    }

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
