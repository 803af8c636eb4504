package com.zennezo.ad;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.jetbrains.annotations.NotNull;

/**
 * Nimbus bidder for one ad position, beside the Amazon and Prebid bidders. The app holds no Nimbus
 * client (its request classes in ads.nimbus need a network client that is not in the app), so,
 * like PrebidAdsRequestHelper, a bidding attempt ends without a bid: the callback's onError, and
 * the ad request goes out with the other bidders' parameters only. canceled and the stored
 * callback are only touched under lock, since cancel can come from another thread.
 */
public final class NimbusAdsRequestHelper implements Bidder {

    /** The ad format the bid is asked for. */
    public enum Type {
        BANNER,
        NATIVE
    }

    public final Object lock = new Object();

    @NonNull
    public final String logTag;

    public final String position;

    public final AdSize adSize;

    public final Type type;

    public boolean canceled = false;

    public ConditionalBidderCallback callback;

    public NimbusAdsRequestHelper(
            @NonNull Context context,
            @NonNull String logTag,
            String position,
            AdSize adSize,
            @NonNull Type type) {
        this.logTag = logTag;
        this.position = position;
        this.adSize = adSize;
        this.type = type;
    }

    // Condition for the bidder callback: true while not canceled.
    public static Boolean isActive(NimbusAdsRequestHelper helper) {
        return !helper.isCanceled();
    }

    /**
     * Called on each ad manager view before it loads. A Nimbus win would reach the view as an app
     * event of its line item; no Nimbus bid is ever placed here (execute ends without one), so
     * no view carries such a line item and nothing is attached. The view is only logged.
     */
    public static void attachListeners(@NonNull AdManagerAdView view, @NonNull String logTag) {
        Log.d(logTag, "Nimbus: no bids placed, no render listener for " + view.getAdUnitId());
    }

    private boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    /**
     * Only the first cancel reports an error to the stored callback; later calls do nothing. The
     * callback runs while the lock is held.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            if (!canceled) {
                canceled = true;
                Callback cb = callback;
                if (cb != null) {
                    cb.onError(this);
                }
            }
        }
    }

    @Override
    public void execute(@NotNull Callback cb) {
        final ConditionalBidderCallback conditionalCallback;
        // If already canceled, the error goes straight to cb and nothing is stored. Otherwise the
        // wrapped callback is stored under the lock so a later cancel can reach it.
        synchronized (lock) {
            if (canceled) {
                cb.onError(this);
                return;
            }
            callback = conditionalCallback =
                    new ConditionalBidderCallback(cb, new BidderFunction(this, 2));
        }
        Log.d(logTag, "Nimbus: no client, no bid for " + position + " (" + type + ")");
        // Delivered outside the lock.
        conditionalCallback.onError(this);
    }
}
