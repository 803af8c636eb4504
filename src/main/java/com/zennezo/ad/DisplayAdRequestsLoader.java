/*
 * Loads a list of banner ad requests, one per expected position in the ad options, on the native
 * ad executor, and delivers it as an Outcome. loadInBackground checks ad initialization, Play
 * services and network, builds shared targeting extras, then for each position adds Amazon and
 * Nimbus bidders when header bidding is on and wraps either the built request or the builder in a
 * BannerAdRequest. When runBiddersAuction is set, the auction runs here and the load blocks until
 * it finishes, with the bidders published so cancelLoadInBackground can cancel them. onForceLoad
 * also schedules a timer that refreshes the load through onContentChanged.
 */
package com.zennezo.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.os.OperationCanceledException;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.collections.ActivityPayloadRegistry;
import app.build.ResultLoader;
import app.log.CrashLog;
import app.sync2.ProviderUtils;
import app.tracking4.TrackingManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.zennezo.ad.executors.Position;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import com.zennezo.utils.network.NetworkUtils;

public class DisplayAdRequestsLoader extends ResultLoader {
    public final AdOptions options;
    public final Handler handler;

    /**
     * Guards bidders, which the load thread writes and cancelLoadInBackground reads from another
     * thread.
     */
    public final Object biddersLock = new Object();

    /**
     * Bidders of the auction being awaited; set only when an auction runs here, and never cleared,
     * so afterwards it holds the list of the last position that ran one.
     */
    public ArrayList<Bidder> bidders;
    public boolean runBiddersAuction = false;
    /**
     * Delay before the next automatic refresh; zero or less disables the timer. The constructor
     * sets 3300000 ms with no refresh limit.
     */
    public long refreshTimeMs;
    public int maxRefreshCount;
    public int refreshCount;
    /**
     * Kept as a single instance so removeCallbacks can find and drop the pending refresh.
     */
    public final Runnable refreshRunnable = () -> refreshOnTimer();

    public DisplayAdRequestsLoader(@NonNull Context context, @NonNull AdOptions options) {
        super(context);
        this.options = options;
        handler = new Handler(Looper.getMainLooper());
        setRefreshTimeMs(3300000L, 0);
    }

    @NonNull
    @Override
    public Executor getExecutor() {
        return NativeAdLoader.EXECUTOR;
    }

    @Override
    public Outcome loadInBackground() {
        final String logTag = getLogTag();

        // Cancellation is checked here and before each costly step, including every position, and
        // surfaces as OperationCanceledException rather than as a result.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }

        int[] expectedPositions = options.getExpectedPositions();
        int requestsSize = expectedPositions.length;
        ArrayList<BannerAdRequest> requests = new ArrayList<>(requestsSize);
        // With no expected positions all work is skipped and the load ends in the 204 error below.
        if (requestsSize > 0) {
            Context context = getContext();
            // Each failed precondition returns an error Outcome with its own code: 403 when the ad
            // manager did not initialize, 200 when Play services are missing, and 408 without
            // network capability.
            boolean ads = AdManager.getInstance(context).awaitInitialized();
            if (!ads) {
                final String message = ads
                        ? "DFP Display Ads are disabled in User Info Debug Fragment."
                        : "DFP Display Ads are not initialized.";
                CrashLog.logError(logTag, message);
                return buildError(403, message);
            }
            if (!CommonUtils.isGooglePlayServicesAvailable2(context)) {
                final String message = "DFP Display Ads are unavailable.";
                Log.e(logTag, message);
                return buildError(200, message);
            }
            if (!NetworkUtils.hasInternetCapability(context)) {
                final String message = "No Internet connection.";
                Log.e(logTag, message);
                return buildError(408, message);
            }
            AdUtils.setTestAdsEnabled(context, false);

            synchronized (this) {
                if (isLoadInBackgroundCanceled()) {
                    throw new OperationCanceledException();
                }
            }

            try {
                AdManager adManager = AdManager.getInstance(context);
                AccountProfile profile = AccountUtil.getProfile(context);
                boolean isTrackingAllowed = options.isTrackingAllowed();
                String snowplowScreenId = options.getTrackingInfo().getSnowplowScreenId();
                // The publisher provided id is sent only when tracking is allowed; the same flag
                // also goes into the standard parameters.
                String publisherProvidedId = isTrackingAllowed ? AdUtils.getPublisherProvidedId(profile) : null;
                Bundle extras = adManager.buildStandardParameters(
                        profile,
                        isTrackingAllowed);
                // Option extras are added after the standard ones, so a key present in both takes
                // the value from the options.
                extras.putAll(options.getExtraParams());

                AdUtils.setCorrelator(extras, options.getCorrelator());

                AdUtils.setSnowplowPageViewId(extras, options);
                TrackingManager trackingManager = TrackingManager.getInstance(context);

                synchronized (this) {
                    if (isLoadInBackgroundCanceled()) {
                        throw new OperationCanceledException();
                    }
                }

                // P2 values are resolved into extras first, and the bidding check that follows is
                // given those same extras.
                BidderUtils.resolveP2Values(
                        context,
                        logTag + "_BidderUtils",
                        extras,
                        options);

                final boolean biddingEnabled = BidderUtils.isHeaderBiddingEnabled(
                        context,
                        logTag + "_BidderUtils",
                        extras);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                for (int i = 0; i < requestsSize; ++i) {
                    synchronized (this) {
                        if (isLoadInBackgroundCanceled()) {
                            throw new OperationCanceledException();
                        }
                    }

                    Position index = new Position(i, expectedPositions[i]);
                    String unitId = options.getUnitId();
                    ArrayList<Bidder> localBidders = new ArrayList<>(3);

                    // Bidders are chosen per position: the Amazon and Nimbus flags default to
                    // enabled when the index has no entry, and both bidders get that position's ad
                    // size.
                    if (biddingEnabled) {
                        // Read Ad Size
                        AdSize gadAdSize = ActivityPayloadRegistry.get(options.getAdSizes(), i);
                        Boolean amazonEnabled = options.getAmazonTamEnabled().get(i, true);
                        if (amazonEnabled) {
                            // Amazon
                            final String tag = logTag + "_Amazon" + index;
                            localBidders.add(new AmazonAdsRequestHelper(context, gadAdSize, tag));
                        }
                        if (options.isNimbusEnabled().get(i, true)) {
                            // Nimbus
                            final String tag = logTag + "_Nimbus" + index;
                            // The Nimbus position name from the options is used when it is
                            // non-empty; otherwise one derived from the unit id is used.
                            String unitName = ProviderUtils.firstNonEmpty(
                                    options.getNimbusRequestPosition(),
                                    AdUtils.getNimbusRequestPosition(options.getUnitId())
                            );
                            localBidders.add(new NimbusAdsRequestHelper(
                                    context,
                                    tag,
                                    unitName,
                                    gadAdSize,
                                    NimbusAdsRequestHelper.Type.BANNER));
                        }
                    }

                    // Position-specific params supply the slot and pos values used for request
                    // metadata and tracking; without them both stay null.
                    Bundle extraSpecificParams = ActivityPayloadRegistry.get(options.getExtraSpecificParams(), i);
                    String requestSlot = null;
                    String requestPosition = null;
                    if (extraSpecificParams != null) {
                        requestSlot = extraSpecificParams.getString("slot");
                        requestPosition = extraSpecificParams.getString("pos");
                    }
                    AdManagerAdRequest.Builder requestBuilder = DFPNativeAdsCommand.buildAdRequest(
                            publisherProvidedId,
                            options.getContentUrl(),
                            extras,
                            extraSpecificParams,
                            null,
                            false);

                    BannerAdRequest nativeAdRequest;
                    // Without bidders the request is built now and starts in the built state; with
                    // bidders the builder is kept so the auction can add bids before building.
                    if (localBidders.isEmpty()) {
                        nativeAdRequest = new BannerAdRequest(unitId, requestBuilder.build());
                    } else {
                        nativeAdRequest = new BannerAdRequest(unitId, requestBuilder, localBidders);
                    }

                    // Running the auction here blocks this background thread on the latch until
                    // resolveBidders has built the request; otherwise the auction waits for a
                    // later resolveRequest call.
                    boolean runAuction = runBiddersAuction && !localBidders.isEmpty();
                    if (runAuction) {
                        synchronized (biddersLock) {
                            bidders = localBidders;
                        }

                        CountDownLatch latch = new CountDownLatch(1);
                        // The callback only releases the latch; the built request stays in
                        // nativeAdRequest for later readers.
                        nativeAdRequest.resolveRequest(
                                logTag, mainHandler, request -> latch.countDown());
                        try {
                            latch.await();
                        } catch (InterruptedException ie) {
                            CrashLog.logErrorWithCause(logTag, "Bidders auction interrupted", ie);
                        }
                    }

                    nativeAdRequest.setOrderPosition(i);
                    nativeAdRequest.setExpectedPosition(index.index);
                    nativeAdRequest.setContainer(requestPosition);
                    nativeAdRequest.setSlot(requestSlot);
                    nativeAdRequest.setSnowplowScreenId(snowplowScreenId);
                    nativeAdRequest.setTrackingAllowed(isTrackingAllowed);

                    requests.add(nativeAdRequest);
                    if (isTrackingAllowed) {
                        trackingManager.trackMobileAdsRequest(requestPosition, requestSlot, snowplowScreenId);
                    }
                }
            } catch (OperationCanceledException e) {
                throw e;
            } catch (Exception e) {
                CrashLog.logErrorWithCause(logTag, "Failed to prepare Ads requests", e);
            }
        }
        return !requests.isEmpty() ? new Outcome(requests) : buildError(204, null);
    }

    @NonNull
    private Outcome buildError(int statusCode, String message) {
        return new Outcome(statusCode, new Exception(message), message);
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();
        getLogTag();
        long refreshTimeMs = this.refreshTimeMs;
        // The delay is read before the counter update, so the load that reaches maxRefreshCount
        // still schedules the old delay. With setRefreshTimeMs(30000, 2), the first load schedules
        // 30 s, the second sets the field to 3300000 ms but still schedules 30 s, and later loads
        // schedule 3300000 ms.
        if (refreshTimeMs > 0) {
            if (maxRefreshCount > 0 && refreshCount < maxRefreshCount) {
                if (++refreshCount == maxRefreshCount) {
                    this.refreshTimeMs = 3300000L;
                }
            }
            // Dropping the pending run first keeps at most one refresh scheduled.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, refreshTimeMs);
        }
    }

    @Override
    public void forceLoad() {
        try {
            super.forceLoad();
        } catch (RejectedExecutionException e) {
            final String logTag = getLogTag();
            Log.e(logTag, "Reject request");
            deliverResult(new Outcome(500, e, ""));
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        getLogTag();
        // Stops the timer so a reset loader does not refresh itself.
        if (refreshTimeMs > 0) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void cancelLoadInBackground() {
        getLogTag();
        ArrayList<Bidder> localBidders;
        // Reaches only the bidders published for an auction run inside loadInBackground; bidders
        // kept in requests for later auctions are not cancelled here.
        synchronized (biddersLock) {
            localBidders = bidders;
        }
        if (localBidders != null) {
            for (Bidder bidder : localBidders) {
                bidder.cancel();
            }
        }
    }

    @NonNull
    public AdOptions getOptions() {
        return options;
    }

    public final int getMaxRefreshCount() {
        return maxRefreshCount;
    }

    public final long getRefreshTimeMs() {
        return refreshTimeMs;
    }

    /**
     * Also restarts the refresh counter; a maxRefreshCount of 0 means the delay is never reset.
     */
    public final void setRefreshTimeMs(long refreshTimeMs, int maxRefreshCount) {
        this.refreshTimeMs = refreshTimeMs;
        this.maxRefreshCount = maxRefreshCount;
        this.refreshCount = 0;
    }

    private void refreshOnTimer() {
        getLogTag();
        // Timer refreshes go through onContentChanged instead of calling forceLoad directly.
        onContentChanged();
    }

    public void setRunBiddersAuction(boolean run) {
        runBiddersAuction = run;
    }

    public boolean willRunBiddersAuction() {
        return runBiddersAuction;
    }
}
