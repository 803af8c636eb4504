/*
 * Holds one ad request for a unit, either built up front or built later from a builder after a
 * bidders auction, plus placement and tracking metadata set by the loader. auctionState moves from
 * 0 (not started) to 1 (auction running) to 2 (request built), and a request passed in starts at
 * 2. resolveRequest starts the auction once and queues callers that arrive while it runs.
 * resolveBidders applies the bid results, stores the built request and releases every queued
 * callback. Callers that arrive after state 2 get the stored request posted through their own
 * handler.
 */
package com.zennezo.ad;

import app.callback.AdResultCallback;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class BannerAdRequest {
    /**
     * Only ever moves forward (0 to 1 by compareAndSet, then to 2); after an auction the change to
     * 2 is made under the pendingCallbacks lock.
     */
    public final AtomicInteger auctionState = new AtomicInteger(0);
    public final AtomicReference<AdManagerAdRequest> request = new AtomicReference<>();
    public final String unitId;
    public final List<Bidder> bidders;
    public final AdManagerAdRequest.Builder builder;
    /**
     * Callbacks that arrived while the auction ran; guarded by its own monitor, which
     * resolveBidders also holds while it sets state 2.
     */
    private final List<AdResultCallback> pendingCallbacks = new ArrayList<>();

    public String container;
    public String slot;
    public String snowplowScreenId;
    public int orderPosition;
    public String debugInfo;
    public int expectedPosition;
    public boolean trackingAllowed;

    public BannerAdRequest(@NonNull String unitId,
                           @NonNull AdManagerAdRequest request) {
        this(unitId,  request, null, null);
    }

    public BannerAdRequest(@NonNull String unitId,
                           @NonNull AdManagerAdRequest.Builder builder,
                           List<Bidder> bidders) {
        this(unitId,  null, builder, bidders);
    }

    /**
     * A ready request sets state 2 and the builder is stored as given; with no request a builder
     * is required, otherwise construction fails. Null bidders become an empty list so
     * resolveBidders can test isEmpty.
     */
    private BannerAdRequest(@NonNull String unitId,
                           @Nullable AdManagerAdRequest request,
                           @Nullable AdManagerAdRequest.Builder builder,
                           List<Bidder> bidders) {
        this.unitId = unitId;
        this.request.set(request);
        if (request != null) {
            this.auctionState.set(2);
        } else if (builder == null) {
            throw new IllegalArgumentException("AdManagerAdRequest or AdManagerAdRequest.Builder required");
        }
        this.bidders = bidders != null ? bidders : Collections.emptyList();
        this.builder = builder;
    }

    public void resolveRequest(@NonNull String logTag,
                               @NonNull Handler handler,
                               @NonNull AdResultCallback callback) {
        // compareAndSet lets only the first caller start the auction. A call made while the
        // auction is running (state 1) waits and is called when the request is built.
        if (auctionState.compareAndSet(0, 1)) {
            // The auction reports one list of the bidders' results.
            AdUtils.runAuction(logTag, handler, bidders,
                    results -> resolveBidders(builder, callback, (List<Bidder.Result>) results));
        } else {
            boolean built;
            // Reading the state and queueing use the same lock that resolveBidders holds while it
            // sets state 2 and drains the queue, so each callback is either drained there or sees
            // state 2 here, and none is lost.
            synchronized (pendingCallbacks) {
                built = auctionState.get() == 2;
                if (!built) {
                    pendingCallbacks.add(callback);
                }
            }
            if (built) {
                // Already have the request
                handler.post(() -> deliverBuiltRequest(callback));
            }
        }
    }

    private void deliverBuiltRequest(@NonNull AdResultCallback callback) {
        callback.accept(request.get());
    }

    /**
     * Results are applied to the builder in list order. Debug text is appended only when debugInfo
     * was already set and there are bidders; otherwise apply receives a null StringBuilder.
     */
    void resolveBidders(@NonNull AdManagerAdRequest.Builder builder,
                                @NonNull AdResultCallback callback,
                                @NonNull List<Bidder.Result> result) {
        StringBuilder debugInfo = this.debugInfo != null && !bidders.isEmpty() ? new StringBuilder(this.debugInfo) : null;
        for (Bidder.Result bidResult : result) {
            bidResult.apply(builder, debugInfo);
        }
        if (debugInfo != null) {
            this.debugInfo = debugInfo.toString();
        }
        AdManagerAdRequest nativeAdRequest = builder.build();
        // Stored before state 2 is published, so a caller that sees state 2 reads the built
        // request rather than null.
        request.set(nativeAdRequest);
        List<AdResultCallback> waiting;
        synchronized (pendingCallbacks) {
            auctionState.set(2);
            // Copied so the callbacks run outside the lock.
            waiting = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        // These are called directly on the thread that delivers the auction results. They are not
        // posted through the handler like the state-2 path.
        callback.accept(nativeAdRequest);
        for (AdResultCallback waitingCallback : waiting) {
            waitingCallback.accept(nativeAdRequest);
        }
    }

    public String getDebugInfo() {
        return debugInfo;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    @NonNull
    public String getUnitId() {
        return unitId;
    }

    /**
     * Null until the auction has built the request when the builder constructor was used.
     */
    @Nullable
    public AdManagerAdRequest getRequest() {
        return request.get();
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public int getExpectedPosition() {
        return expectedPosition;
    }

    public void setExpectedPosition(int expectedPosition) {
        this.expectedPosition = expectedPosition;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public String getSnowplowScreenId() {
        return snowplowScreenId;
    }

    public void setSnowplowScreenId(String snowplowScreenId) {
        this.snowplowScreenId = snowplowScreenId;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    public void setTrackingAllowed(boolean trackingAllowed) {
        this.trackingAllowed = trackingAllowed;
    }
}
