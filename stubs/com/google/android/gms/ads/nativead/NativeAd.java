// Stand-in for the Google Mobile Ads SDK's NativeAd (newer than the served SDK): a native ad's
// assets. The stand-in loader delivers a plain one (com.google.android.gms.ads.PlainAds).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract MediaContent getMediaContent();

    public abstract void destroy();

    /** Told by the ad's NativeAdView that the ad is on screen. */
    protected void shown() {
    }

    /** Told by the ad's NativeAdView that one of its asset views was clicked. */
    protected void clicked() {
    }

    /** An image asset of a native ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
