/*
 * Loads a batch of interstitial ads in the background, one per expected position in AdOptions, and
 * returns them wrapped in an Outcome. loadInBackground checks initialization, Play services and
 * connectivity, builds a serial request executor, lets fillRequests turn each position into an
 * AdRequest, and hands that list to the executor. RequestRequestHandler posts each AdRequest to
 * the main looper, where AdRequest.load calls the Ad Manager SDK and reports success or failure
 * through its ExecutionSignal. requestLock guards the executor that loadInBackground shares with
 * cancelLoadInBackground, and a main-thread timeout marks the content changed after each forced
 * load.
 */
package com.zennezo.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.os.OperationCanceledException;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.zennezo.ad.executors.BaseRequestExecutor;
import com.zennezo.ad.executors.ExecutionSignal;
import com.zennezo.ad.executors.NativeAdExecutorFactory;
import com.zennezo.ad.executors.Position;
import com.zennezo.ad.executors.RequestHandler;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.build.ResultLoader;
import app.log.CrashLog;
import app.collections.ActivityRegistry;
import app.tracking4.TrackingManager;
import com.zennezo.utils.network.NetworkUtils;

public class InterstitialAdRequestsLoader extends ResultLoader {

    /**
     * Guards requestExecutor, which the background load writes and cancelLoadInBackground reads
     * and clears from another thread.
     */
    public final Object requestLock = new Object();
    public final Handler handler;
    /**
     * Holds 3,300,000 ms, which is 55 minutes. A value of zero or less would turn off the timeout
     * handling in onForceLoad and onReset.
     */
    public final long timeoutMs;
    public final AdOptions options;
    /**
     * Set while a load is preparing or running its requests, and set back to null once
     * cancelLoadInBackground has cancelled them.
     */
    public BaseRequestExecutor<AdRequest, InterstitialAd> requestExecutor;
    /**
     * Posted on the main-looper handler. When it runs, it marks the loader's content as changed.
     */
    public final Runnable timeoutRunnable = this::notifyContentChanged;

    public InterstitialAdRequestsLoader(@NonNull Context context, @NonNull final AdOptions options) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        timeoutMs = 3300000L;
        this.options = options;
    }

    @Override
    public void forceLoad() {
        // If the executor refuses the task, the failure is delivered as an Outcome with code 500
        // instead of propagating to the caller.
        try {
            super.forceLoad();
        } catch (RejectedExecutionException ex) {
            String tag = getLogTag();
            Log.e(tag, "Reject request");
            deliverResult(new Outcome(HttpURLConnection.HTTP_INTERNAL_ERROR, ex, ""));
        }
    }

    @Override
    @NonNull
    public Executor getExecutor() {
        // Uses the static executor defined on NativeAdLoader rather than a per-loader one.
        return NativeAdLoader.EXECUTOR;
    }

    @Override
    public Outcome loadInBackground() {
        // Cancellation is re-checked before each costly step: here, after the availability checks,
        // before building requests, and per slot in fillRequests. A cancelled load therefore stops
        // with OperationCanceledException.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
        }

        int totalCount = options.getExpectedPositions().length;
        List<InterstitialAd> results = new ArrayList<>(totalCount);
        // With no expected positions, no request is made and results stays empty, so the method
        // falls through to the 204 error Outcome.
        if (totalCount > 0) {
            Context context = getContext();
            String msg;
            final boolean initialized =
                    AdManager.getInstance(context).awaitInitialized();
            // Each failed precondition returns an error Outcome at once. The code is 403 when
            // AdManager is not initialized, 200 when Play services are unavailable, and 408 when
            // there is no Internet capability.
            if (!initialized) {
                String tag = getLogTag();
                if (initialized) {
                    msg = "Interstitial Ads are disabled in User Info Debug Fragment.";
                } else {
                    msg = "Interstitial Ads are not initialized.";
                }
                CrashLog.logError(tag, msg);
                return buildError(HttpURLConnection.HTTP_FORBIDDEN, msg);
            } else if (!CommonUtils.isGooglePlayServicesAvailable2(context)) {
                String tag = getLogTag();
                msg = "Interstitial Ads are unavailable.";
                Log.e(tag, msg);
                return buildError(200, msg);
            } else if (!NetworkUtils.hasInternetCapability(context)) {
                String tag = getLogTag();
                msg = "No Internet connection.";
                Log.e(tag, msg);
                return buildError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, msg);
            }
            // Test ads are switched off before requests are built, which matches the false
            // testAdsEnabled argument passed to fillRequests.
            AdUtils.setTestAdsEnabled(context, false);

            synchronized (this) {
                if (isLoadInBackgroundCanceled()) {
                    throw new OperationCanceledException();
                }
            }

            // Create serial executor
            BaseRequestExecutor<AdRequest, InterstitialAd> executor =
                    NativeAdExecutorFactory.serialRequestExecutor(
                            totalCount, new RequestRequestHandler(getLogTag()));

            // Publishing the executor under requestLock lets cancelLoadInBackground reach it and
            // cancel requests that are already queued.
            synchronized (requestLock) {
                requestExecutor = executor;
            }

            final ArrayList<AdRequest> requests = new ArrayList<>(totalCount);
            try {
                final AdManager adManager = AdManager.getInstance(context);
                final String adIdForPurpose;
                final Bundle standardParameters;
                {
                    final AccountProfile profile = AccountUtil.getProfile(context);
                    final boolean isTrackingAllowed = options.isTrackingAllowed();
                    // Without tracking consent, no publisher-provided id is sent, and the null is
                    // passed on to buildAdRequest.
                    adIdForPurpose = isTrackingAllowed ? AdUtils.getPublisherProvidedId(profile) : null;
                    standardParameters = adManager.buildStandardParameters(profile, isTrackingAllowed);
                }
                // Bundle.putAll overwrites existing keys, so extra params from options take
                // precedence over standard parameters of the same name.
                standardParameters.putAll(options.getExtraParams());
                AdUtils.setSnowplowPageViewId(standardParameters, options);

                synchronized (this) {
                    if (isLoadInBackgroundCanceled()) {
                        throw new OperationCanceledException();
                    }
                }

                fillRequests(
                        context,
                        adIdForPurpose,
                        executor,
                        false,
                        null,
                        standardParameters,
                        totalCount,
                        requests);

                results = executor.execute(requests);
            } catch (OperationCanceledException ex) {
                throw ex;
            } catch (Exception ex) {
                String tag = getLogTag();
                CrashLog.logErrorWithCause(tag, "Failed to prepare Ads requests", ex);
            }
        }

        // An empty list, whether from zero positions or a failed preparation, becomes a 204 error
        // with a null message.
        Outcome outcome = results.isEmpty() ?
                buildError(HttpURLConnection.HTTP_NO_CONTENT, null) : new Outcome(results);

        return outcome;
    }

    @NonNull
    private Outcome buildError(int code, String msg) {
        // The same message serves as both the exception text and the Outcome message.
        return new Outcome(code, new Exception(msg), msg);
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();

        long timeout = timeoutMs;
        // Each forced load restarts the timer. The pending callback is removed first so only one
        // timeout is queued, and 55 minutes later the content is marked changed.
        if (timeout > 0) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeout);
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        long timeout = timeoutMs;
        // Resetting drops the pending timeout, so a reset loader is not marked changed afterwards.
        if (timeout > 0) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private void notifyContentChanged() {
        onContentChanged();
    }

    /**
     * Cancels the Load.
     */
    @Override
    public void cancelLoadInBackground() {
        // Cancels every queued request and drops the reference, so a second call does nothing. It
        // runs under requestLock so it does not race the assignment in loadInBackground.
        synchronized (requestLock) {
            if (requestExecutor != null) {
                requestExecutor.cancelAll();
                requestExecutor = null;
            }
        }
    }

    /**
     * Builds one AdRequest per slot index from 0 to totalSlots - 1 and appends it to outRequests.
     * Each request gets a unit id, an Ad Manager request built from the standard and per-slot
     * parameters, the slot and pos values, tracking state, and a Position made from the index and
     * options.getExpectedPositions()[index]. For expected positions p0, p1 and p2, it adds
     * requests at (0,p0), (1,p1) and (2,p2). totalSlots above the array length makes the lookup
     * throw.
     */
    public void fillRequests(
            @NonNull Context context,
            String adIdForPurpose,
            @NonNull BaseRequestExecutor<AdRequest, InterstitialAd> executor,
            boolean testAdsEnabled,
            StringBuilder builder,
            @NonNull Bundle standardParameters,
            int totalSlots,
            @NonNull List<AdRequest> outRequests
    ) {
        final boolean isTrackingAllowed = options.isTrackingAllowed();
        final String screenId = options.getTrackingInfo().getSnowplowScreenId();
        for (int index = 0; index < totalSlots; ++index) {
            synchronized (this) {
                if (isLoadInBackgroundCanceled()) {
                    throw new OperationCanceledException();
                }
            }

            String unitId;
            // With testAdsEnabled, a fixed test unit id is used. The loader passes false, so the
            // unit id comes from options.
            if (testAdsEnabled) {
                unitId = "/6499/example/interstitial";
            } else {
                unitId = options.getUnitId();
            }
            // The optional builder collects debug text. It is cleared and refilled for each slot,
            // then stored on the request.
            if (builder != null) {
                if (builder.length() > 0) {
                    builder.delete(0, builder.length());
                }
                builder.append("- unitId=").append(unitId);
            }
            ActivityRegistry<Bundle> extraSpecificParams = options.getExtraSpecificParams();
            // Per-slot parameters may be absent, in which case slot and container stay null below.
            Bundle slotParameters = extraSpecificParams.get(index);
            AdManagerAdRequest.Builder readyForBuilder = DFPNativeAdsCommand.buildAdRequest(
                    adIdForPurpose,
                    options.getContentUrl(),
                    standardParameters,
                    slotParameters,
                    builder,
                    testAdsEnabled);
            BannerAdRequest request = new BannerAdRequest(unitId, readyForBuilder.build());
            if (builder != null) {
                builder.append("\n- orderPosition=").append(index);
                request.setDebugInfo(builder.toString());
            }
            String slot = null;
            String container = null;
            if (slotParameters != null) {
                slot = slotParameters.getString("slot");
                container = slotParameters.getString("pos");
            }
            request.setSlot(slot);
            request.setContainer(container);
            request.setSnowplowScreenId(screenId);
            request.setTrackingAllowed(isTrackingAllowed);
            // A request event is tracked only when tracking is allowed, using the same container,
            // slot and screen id stored on the request.
            if (isTrackingAllowed) {
                TrackingManager tracker = TrackingManager.getInstance(context);
                tracker.trackMobileAdsRequest(container, slot, screenId);
            }

            Position expectedPosition =
                    new Position(index, options.getExpectedPositions()[index]);
            AdRequest adRequest = new AdRequest(
                    context,
                    executor,
                    request,
                    expectedPosition,
                    getLogTag()
            );
            outRequests.add(adRequest);
        }
    }

    /**
     * Moves ad loading onto the main looper. postAdRequest wraps the AdRequest in a message whose
     * what is 0, and handleMessage loads it on that thread.
     */
    public static class RequestRequestHandler
            extends Handler implements RequestHandler<AdRequest, InterstitialAd> {
        public final String logTag;

        public RequestRequestHandler(@NonNull String logTag) {
            super(Looper.getMainLooper());
            this.logTag = logTag;
        }

        @Override
        public boolean postAdRequest(
                @NonNull BaseRequestExecutor<AdRequest, InterstitialAd> executor,
                @NonNull AdRequest request) {

            Message msg = this.obtainMessage(0, request);
            this.sendMessage(msg);
            // Reports every request as accepted.
            return true;
        }

        @Override
        public void cancelAdRequests(
                @NonNull BaseRequestExecutor<AdRequest, InterstitialAd> executor,
                @NonNull
                List<AdRequest> requests) {
        }

        @Override
        public void onCancelResult(
                @NonNull BaseRequestExecutor<AdRequest, InterstitialAd> executor,
                @NonNull InterstitialAd result) {

            // A result that arrives after its request was cancelled is recycled instead of being
            // delivered.
            result.recycle();
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 0) {
                // Load failures are logged here because an exception would otherwise escape
                // handleMessage on the main thread.
                try {
                    AdRequest adRequest = (AdRequest) msg.obj;
                    adRequest.load();
                } catch (Exception ex) {
                    CrashLog.logErrorWithCause(logTag, "RequestExecutor: Unable to load ad", ex);
                }
            }
        }
    }

    /**
     * Load single ad
     */
    public static class AdRequest {
        public final Context context;
        public final TrackingManager tracker;
        public final BannerAdRequest bannerRequest;
        public final Position position;
        public final String logTag;
        /**
         * Carries the outcome back to the executor: onAdLoaded sets the ad, and onAdFailedToLoad
         * sets the error.
         */
        public final ExecutionSignal signal;

        public AdRequest(
                @NonNull Context context,
                @NonNull BaseRequestExecutor<AdRequest, InterstitialAd> executor,
                @NonNull BannerAdRequest bannerRequest,
                @NonNull Position position,
                @NonNull String logTag) {

            this.context = context;
            this.bannerRequest = bannerRequest;
            this.position = position;
            this.signal = new ExecutionSignal<>(executor);
            this.logTag = logTag;
            this.tracker = TrackingManager.getInstance(context);
        }

        public void clear() {
        }

        /**
         * Called from RequestRequestHandler on the main looper. The result arrives later in one of
         * the two callbacks, not as a return value.
         */
        public void load() {
            BannerAdRequest request = bannerRequest;
            AdManagerInterstitialAd.load(
                    context, request.getUnitId(), request.getRequest(),
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                            // The position's index and order travel with the ad so it can be
                            // placed where it was expected.
                            InterstitialAd loadedAd = new InterstitialAd(ad, position.index, position.order);
                            loadedAd.setDebugInfo(bannerRequest.getDebugInfo());
                            signal.setAd(loadedAd);
                            if (bannerRequest.isTrackingAllowed()) {
                                tracker.trackMobileAdReceived(
                                        bannerRequest.getContainer(),
                                        bannerRequest.getSlot(),
                                        bannerRequest.getSnowplowScreenId()
                                );
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError e) {
                            int code = e.getCode();
                            String responseMessage = e.getMessage();
                            {
                                String tag = logTag;
                                String msg = "Failed to load [" + position.order + "]: "
                                        + DFPNativeAdsCommand.getReadableError(code) + ": "
                                        + responseMessage;
                                Log.e(tag, msg);
                            }

                            // The error code and message go to the signal, so the executor can
                            // finish this request without an ad.
                            signal.setError(code, responseMessage);
                            if (bannerRequest.isTrackingAllowed()) {
                                tracker.trackMobileAdFailed(
                                        bannerRequest.getContainer(),
                                        bannerRequest.getSlot(),
                                        bannerRequest.getSnowplowScreenId()
                                );
                            }
                        }
                    }
            );
        }
    }
}
