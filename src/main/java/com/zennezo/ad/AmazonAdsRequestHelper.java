/*
 * Amazon DTB bidder for one ad size and unit. execute requests a bid and reports success or error
 * to a Bidder.Callback, and Result copies the response's custom targeting into an Ad Manager
 * request. State that cancel shares with execute (canceled, callback, request) is guarded by lock,
 * so cancel can race with execute. execute wraps the caller's callback in a
 * ConditionalBidderCallback gated on not being canceled and stores it, so cancel can report
 * through it before stopping any running request. Once canceled, the helper stays canceled.
 */
package com.zennezo.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdType;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.zennezo.abtest.RemoteConfigReader;

import app.log.CrashLog;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class AmazonAdsRequestHelper implements Bidder {
    /**
     * Holds a DTB response plus optional debug extras; the public constructor leaves the extras
     * null.
     */
    public static class AmazonResponse {
        public final DTBAdResponse response;
        public final Bundle debugExtras;

        public AmazonResponse(DTBAdResponse response) {
            this(response, null);
        }

        private AmazonResponse(@NonNull DTBAdResponse response, Bundle debugExtras) {
            this.response = response;
            this.debugExtras = debugExtras;
        }

        public Bundle getDebugExtras() {
            return debugExtras;
        }

        @NonNull
        public DTBAdResponse getResponse() {
            return response;
        }

        public void recycle() {
            // do nothing
        }
    }

    public static class Result extends Object implements Bidder.Result {
        public final AmazonResponse response;

        public Result(@NonNull AmazonResponse response) {
            this.response = response;
        }

        /**
         * The first ad's type picks the parameter set. Video uses the single-value video params;
         * anything else, an empty ad list included, uses the display params, whose values are
         * lists.
         */
        private void copyParameters(@NonNull AmazonResponse response, @NonNull AdManagerAdRequest.Builder builder) {
            DTBAdResponse resp = response.getResponse();
            List<DTBAdSize> ads = resp.getDTBAds();
            if (!ads.isEmpty() && ads.get(0).getDTBAdType() == AdType.VIDEO) {
                Map<String, String> params = resp.getDefaultVideoAdsRequestCustomParams();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addCustomTargeting(entry.getKey(), entry.getValue());
                }
            } else {
                Map<String, List<String>> params = resp.getDefaultDisplayAdsRequestCustomParams();
                for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                    builder.addCustomTargeting(entry.getKey(), entry.getValue());
                }
            }
        }

        /**
         * Copies targeting first. If a debug appender is given, it then writes "]", a newline, "-
         * AmazonParams=[", the dumped extras, a newline and "]". Extras from the public
         * constructor are null, so the dump reads "null".
         */
        @Override
        public void apply(@NotNull AdManagerAdRequest.Builder builder, StringBuilder debugInfoAppender) {
            final AmazonResponse resp = response;

            copyParameters(resp, builder);

            if (debugInfoAppender != null) {
                debugInfoAppender
                        .append("]\n")
                        .append("- AmazonParams=[");
                AdUtils.dump(debugInfoAppender, resp.getDebugExtras());
                debugInfoAppender
                        .append("\n]");
            }
        }

        @Override
        public void recycle() {
            response.recycle();
        }
    }

    public final AdSize adSize;

    public final String adUnitId;

    /**
     * Set by execute before the request starts, so cancel can report an error through it; null
     * until then.
     */
    public ConditionalBidderCallback callback;

    public final Context context;

    /**
     * Only ever goes from false to true, and is read and written under lock.
     */
    public boolean canceled = false;

    public final Object lock = new Object();

    /**
     * Set under lock by execute; cancel clears it before stopping the request, so the request is
     * stopped at most once.
     */
    public DTBAdRequest request;

    public AmazonAdsRequestHelper(@NonNull Context context, AdSize adSize, @NonNull String adUnitId) {
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    @NonNull
    private String getLogTag() {
        return adUnitId;
    }

    // Condition for the bidder callback: true while not canceled.
    public static Boolean isActive(AmazonAdsRequestHelper helper) {
        return !helper.isCanceled();
    }

    private boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    /**
     * The body runs once; later calls see canceled and do nothing. The error goes out through the
     * stored callback before the request is stopped, and a failed stop is only logged. The
     * callback runs while lock is held; a predicate that calls isCanceled re-enters lock, which
     * Java monitors allow on the same thread.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            if (!canceled) {
                canceled = true;

                if (callback != null) {
                    callback.onError(this);
                }

                if (request != null) {
                    getLogTag();
                    DTBAdRequest r = request;
                    request = null;
                    try {
                        r.stop();
                    } catch (Exception e) {
                        CrashLog.logErrorWithCause(getLogTag(), "Unable to stop Amazon ad", e);
                    }
                }
            }
        }
    }

    /**
     * An already canceled helper reports the error straight to bidderCallback, since no
     * conditional callback exists yet. A null size, or Amazon TAM switched off in remote config,
     * also ends in onError without a request.
     */
    @Override
    public void execute(@NotNull Bidder.Callback bidderCallback) {
        final ConditionalBidderCallback cb;
        synchronized (lock) {
            if (canceled) {
                bidderCallback.onError(this);
                return;
            } else {
                cb = new ConditionalBidderCallback(bidderCallback, () -> !isCanceled());
                callback = cb;
            }
        }

        final ConditionalBidderCallback conditionalCallback = cb;
        if (adSize == null) {
            conditionalCallback.onError(this);
            return;
        }
        if (!RemoteConfigReader.getProvider(context).isAmazonTamEnabled()) {
            conditionalCallback.onError(this);
            return;
        }

        // canceled is checked again because cancel may have run since the first block. That cancel
        // already reported through the stored callback, so returning here avoids a second report.
        synchronized (lock) {
            if (canceled) {
                return;
            }

            try {
                request = new DTBAdRequest(new DTBAdNetworkInfo(w2.b_2.GOOGLE_AD_MANAGER));
                request.setSizes(
                        new DTBAdSize(adSize.getWidth(), adSize.getHeight(), Ad.getAmazonSlotUid(adSize)));
                // Both outcomes go through conditionalCallback, so they are gated by its
                // not-canceled predicate.
                request.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        // Logs the DTB error code and message at error level before reporting the
                        // failure.
                        String logTag = getLogTag();
                        String message = "Failed to load Amazon: " + adError.getCode() +
                                " = " + adError.getMessage();
                        int logLevel = CrashLog.level;
                        Log.e(logTag, message);
                        conditionalCallback.onError(AmazonAdsRequestHelper.this);
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                        AmazonAdsRequestHelper.Result resp =
                                new AmazonAdsRequestHelper.Result(new AmazonAdsRequestHelper.AmazonResponse(dtbAdResponse));
                        conditionalCallback.onSuccess(AmazonAdsRequestHelper.this, resp);
                    }
                });
            } catch (Exception e) {
                // Any exception while building or starting the request is logged and reported as
                // an error through the conditional callback.
                CrashLog.logErrorWithCause(getLogTag(), "Unable to load Amazon Ad", e);
                conditionalCallback.onError(this);
            }
        }
    }
}
