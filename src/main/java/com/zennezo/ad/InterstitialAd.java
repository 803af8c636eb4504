/*
 * Wraps a loaded Ad Manager interstitial with its position, order position and debug text, and
 * shows it from a menu activity or a fragment. Both show paths end in showInternal, which chains
 * three callbacks. ForwardingCallback turns the SDK's full-screen events into Callback calls,
 * TrackingCallback records view and close events, and WrapperCallback passes each call on to the
 * caller's callback when one is given. Each show replaces the content callback previously set on
 * the ad.
 */
package com.zennezo.ad;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.tracking4.TrackingManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.ui.fragment.BaseFragment;

public class InterstitialAd {
    /**
     * Every method defaults to doing nothing, so callers override only the events they need.
     */
    public interface Callback {
        default void onAdShowed() {

        }

        default void onAdDismissed() {

        }

        default public void onAdFailedToShow(@NonNull String errorMessage) {

        }
    }

    public final int position;
    public final int orderPosition;
    public String debugInfo;
    public final AdManagerInterstitialAd ad;

    public InterstitialAd(@NonNull AdManagerInterstitialAd ad, int position, int orderPosition) {
        this.ad = ad;
        this.position = position;
        this.orderPosition = orderPosition;
    }

    public int getPosition() {
        return position;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    public void recycle() {
        // Do nothing here
    }

    public void show(@NonNull BaseMenuActivity activity, @NonNull Callback callback) {
        // The activity supplies its own tracker and the screen description and subtitle used for
        // tracking.
        showInternal(activity, activity.getTracker(), activity.getDescription(), activity.getSubtitle(), callback);
    }

    public void show(@NonNull BaseFragment fragment, Callback callback) {
        // requireActivity throws if the fragment is not attached; the tracker is the instance
        // returned for the host activity.
        FragmentActivity activity = fragment.requireActivity();
        showInternal(activity, TrackingManager.getInstance(activity), fragment.getDescription(), fragment.getSubtitle(), callback);
    }

    private void showInternal(@NonNull Activity activity, @NonNull TrackingManager tracker, String screen, String subtitle, Callback callback) {
        // The caller's callback sits innermost, so on show and dismiss it runs before the tracking
        // event is dispatched.
        FullScreenContentCallback acb = new ForwardingCallback(new TrackingCallback(callback, tracker, screen, subtitle));
        ad.setFullScreenContentCallback(acb);
        ad.show(activity);
    }

    /**
     * Clicks and impressions only reach the base class; only showed, dismissed and failed-to-show
     * are forwarded, the last with the SDK error message.
     */
    public static class ForwardingCallback extends FullScreenContentCallback {
        public final Callback callback;

        public ForwardingCallback(@NonNull Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            callback.onAdDismissed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            callback.onAdFailedToShow(adError.getMessage());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            callback.onAdShowed();
        }
    }

    public static class WrapperCallback implements Callback {
        public final Callback delegate;

        /**
         * A null delegate is allowed, and every call then does nothing.
         */
        public WrapperCallback(@Nullable Callback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAdShowed() {
            if (delegate != null) {
                delegate.onAdShowed();
            }
        }

        @Override
        public void onAdDismissed() {
            if (delegate != null) {
                delegate.onAdDismissed();
            }
        }

        @Override
        public void onAdFailedToShow(@NonNull String errorMessage) {
            if (delegate != null) {
                delegate.onAdFailedToShow(errorMessage);
            }
        }
    }

    /**
     * Only showed and dismissed are overridden, so a failure to show passes to the delegate
     * without a tracking event.
     */
    public static class TrackingCallback extends WrapperCallback {
        public final TrackingManager tracker;
        public final String screenId;
        public final String sectionId;

        public TrackingCallback(@Nullable Callback callback, @NonNull TrackingManager tracker, String screenId, String sectionId) {
            super(callback);
            this.tracker = tracker;
            this.screenId = screenId;
            this.sectionId = sectionId;
        }

        @Override
        public void onAdShowed() {
            super.onAdShowed();
            // Screen and section ids come from the description and subtitle captured when show was
            // called.
            tracker.dispatchEvent(null, "Interstitial_ad_view", tracker.buildScreenParams(screenId, sectionId));
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            tracker.dispatchEvent(null, "Interstitial_ad_close", tracker.buildScreenParams(screenId, sectionId));
        }
    }
}
