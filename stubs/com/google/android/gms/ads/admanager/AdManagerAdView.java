// Stand-in for the Google Mobile Ads SDK's AdManagerAdView (newer than the served SDK): a banner
// slot. The ad service is not part of this project, so a load is answered, on the main thread, with
// a plain ad made from the request (com.google.android.gms.ads.PlainAds): a blank view of the first
// size asked for, then the listener's onAdLoaded, and onAdImpression once the banner is on screen.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.PlainAds;

public final class AdManagerAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize[] adSizes = new AdSize[0];
    private String adUnitId;
    private boolean destroyed;
    private boolean loaded;
    private boolean impressed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes.clone();
    }

    public AdSize[] getAdSizes() {
        return adSizes.clone();
    }

    /** The first of the sizes asked for, or null when none was set. */
    public AdSize getAdSize() {
        return adSizes.length > 0 ? adSizes[0] : null;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        final LoadAdError error = PlainAds.answer(request);
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (error != null || getAdSize() == null) {
                LoadAdError failure = error != null ? error
                        : new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "No ad size.", "com.google.android.gms.ads");
                if (adListener != null) {
                    adListener.onAdFailedToLoad(failure.getCode());
                    adListener.onAdFailedToLoad(failure);
                }
                return;
            }
            showBlank(getAdSize());
            loaded = true;
            impressed = false;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                reportImpression();
            }
        });
    }

    /** Puts a blank ad of the given size in the slot. */
    private void showBlank(AdSize size) {
        removeAllViews();
        View blank = new View(getContext());
        blank.setBackgroundColor(PlainAds.AD_COLOR);
        blank.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        });
        int width = size.getWidth() == AdSize.FULL_WIDTH || size.getWidth() < 0
                ? LayoutParams.MATCH_PARENT : size.getWidthInPixels(getContext());
        int height = size.getHeight() < 0 ? size.getWidthInPixels(getContext()) * 50 / 320
                : size.getHeightInPixels(getContext());
        addView(blank, new LayoutParams(width, height, Gravity.CENTER));
    }

    private void reportImpression() {
        if (loaded && !impressed && !destroyed) {
            impressed = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
