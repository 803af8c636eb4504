/*
 * Loads a batch of native ads, one per requested feed position, and turns the delivered ones into
 * a PregnancyFeed whose entries carry a position and a day. createLoader checks Play Services and
 * connectivity, creates a BatchQueue under a lock it shares with cancel, and asks buildRequests
 * for one PendingAdRequest per position, each with its own AdLoader, targeting extras and
 * AdLoadCallback. AdHandler, given to the queue as its dispatcher, turns each enqueued request
 * into a loadAd call on the main looper. AdLoadCallback either delivers the converted ad paired
 * with its slot or marks the batch failed. Slots that got no ad are reported by index in the
 * result extras.
 */
package com.zennezo.net.commands;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdTemplate;
import com.zennezo.ad.AdUtils;
import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.utils.ConnectivityUtils;
import com.zennezo.utils.DayCalculator;
import com.zennezo.utils.PlayServicesCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Silences the Android lint check that expects a CREATOR field on Parcelable classes.
 */
@SuppressLint("ParcelCreator")
public class DFPNativeAdsCommand extends AbstractNativeAdCommand {

    /**
     * Shared by all instances so each command gets a distinct requestTag suffix: the first logs as
     * DFPNativeAdsCommand0, the next as DFPNativeAdsCommand1.
     */
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);
    private static final String logTag = DFPNativeAdsCommand.class.getSimpleName();
    /**
     * Key in the result extras for the int array of slot indices that received no ad.
     */
    private static final String failedRequestsKey = logTag + ".FAILED_REQUESTS";

    /**
     * When true, buildRequests ignores adUnitId and unitIdsByPosition and uses one of two fixed
     * example unit ids, picked by useDefaultUnit.
     */
    private static final boolean useFixedUnitId = false;
    private static final boolean useDefaultUnit = false;
    private static final boolean verboseLogging = false;

    /**
     * Template id passed to forCustomTemplateAd; the first value is chosen only when all three
     * flags above are true, otherwise the second.
     */
    private static final String customTemplateId;

    static {
        if (useFixedUnitId && useDefaultUnit && verboseLogging) {
            customTemplateId = "10063170";
        } else {
            customTemplateId = "10129933";
        }
    }

    private final String adUnitId;
    /**
     * Requested feed positions; the array index becomes the slot index, and the length fixes both
     * the queue capacity and the number of requests.
     */
    private final int[] positions;
    private final Bundle targetingExtras;
    private final String requestTag;

    private final boolean adsEnabled = true;

    /**
     * Optional per-slot unit ids, looked up by slot index rather than by position; when null,
     * adUnitId is used for every slot.
     */
    public android.support.v4.f.k<String> unitIdsByPosition;
    /**
     * Per-slot supported templates, read by slot index; buildRequests reads it without a null
     * check, so callers set it before createLoader runs.
     */
    public android.support.v4.f.k<AdTemplate[]> templatesByPosition;
    /**
     * Optional per-slot extras, merged last so their keys override the global targeting for that
     * slot only.
     */
    public android.support.v4.f.k<Bundle> extrasByPosition;
    /**
     * When true, each request carries an AdMob position target named native plus the one-based
     * position.
     */
    public boolean targetPositionEnabled;
    /**
     * Read once per buildRequests call; when null, no location is attached to any request.
     */
    public Location location;

    // Number of days each ad is shifted by, multiplied by its position.
    private int dayOffset = 0;

    /**
     * Guards cancelled and requestQueue so that cancel and the queue creation in createLoader
     * never interleave.
     */
    private final Object lock = new Object();

    /**
     * Set by cancel only when no queue exists yet; createLoader checks it before creating one.
     */
    private boolean cancelled;
    /**
     * Null until createLoader creates the queue; from then on cancel forwards to it.
     */
    private BatchLoader.RequestBatch<PendingAdRequest, Pair<PregnancyFeed.DFPAdEntry, BatchLoader.RequestSlot>> requestQueue;

    /**
     * Loads a single native ad with a no-op listener to warm up the Native Ads SDK.
     */
    public static void prefetch(Context context) {
        // Uses the application context so the loader does not keep the caller's context.
        context = context.getApplicationContext();
        if (PlayServicesCheck.isAvailable(context)) {
            // The listener ignores the returned ads; only the load itself matters here.
            AdLoadedListener listener = new AdLoadedListener();
            new AdLoader.Builder(context, "/6499/example/native")
                    .forAppInstallAd(listener)
                    .forContentAd(listener)
                    .build()
                    .loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Gets an array of consecutive non-negative integers, starting from 0:
     * {@code {0, 1, 2, 3, 4} if count=5}
     *
     * @param count the number of elements in newly created array.
     * @return a new array of non-negative integers.
     */
    public static int[] indexRange(int count) {
        // For count 0 this returns an empty array; a negative count throws
        // NegativeArraySizeException.
        final int[] indeces = new int[count];
        for (int i = 0; i < indeces.length; i++)
            indeces[i] = i;
        return indeces;
    }

    /**
     * Constructs a new command instance with dedicated ad unit id and targeting data.
     *
     * @param adUnitId       the ad unit (placement) id.
     * @param positions      the array where each {@code int} item corresponds to
     *                       required ad position.
     * @param targetingExtra the additional targeting data {@link Bundle}.
     */
    public DFPNativeAdsCommand(String adUnitId, int[] positions, Bundle targetingExtra) {
        this.adUnitId = adUnitId;
        this.positions = positions;
        // Copies the caller's bundle so later changes to it do not reach the requests; null
        // becomes the shared empty Bundle.
        this.targetingExtras = targetingExtra != null ? new Bundle(targetingExtra) : Bundle.EMPTY;
        this.requestTag = logTag + instanceCounter.getAndIncrement();
    }

    /**
     * Statuses: 200 SUCCESS with a message and no feed when Play Services is missing, 408 ERROR
     * when offline, 204 ERROR if cancelled before the queue exists, 500 ERROR when no ad arrives,
     * otherwise 200 SUCCESS with the feed and the failed indices.
     */
    @Override
    protected final CommandResult<PregnancyFeed> createLoader() {
        final Bundle resultExtras = new Bundle(2);
        // Application context, shadowing the field, used for every check and loader below.
        final Context context = this.context.getApplicationContext();
        CommandResult<PregnancyFeed> result;

        if (!PlayServicesCheck.isAvailable(context)) {
            Log.e(requestTag, "DFP Native Ads are unavailable.");
            Status.SUCCESS.setStatus(resultExtras, 200);
            Status.setMessage(resultExtras, "DFP Native Ads are unavailable.");
            result = new CommandResult<>(resultExtras);
        } else if (!ConnectivityUtils.isConnected(context)) {
            Log.e(requestTag, "No Internet connection.");
            Status.ERROR.setStatus(resultExtras, 408);
            result = new CommandResult<>(resultExtras);
        } else {
            final BatchLoader.RequestBatch<PendingAdRequest, Pair<PregnancyFeed.DFPAdEntry, BatchLoader.RequestSlot>> currentRequestQueue;
            // The cancelled check and the queue publication share one lock, so a cancel either
            // lands before and is seen here, or after and reaches the queue.
            synchronized (lock) {
                if (cancelled) {
                    Log.e(requestTag, "Cancelled");
                    Status.setMessage(resultExtras, "Cancelled");
                    Status.ERROR.setStatus(resultExtras, 204);
                    return new CommandResult<>(resultExtras);
                }
                final int queueCapacity = positions.length;
                AdHandler handler = new AdHandler();
                requestQueue = currentRequestQueue =
                        new BatchLoader.BatchQueue<>(
                                queueCapacity,
                                handler
                        );
            }
            // Built outside the lock because it only reads configuration fields and the local
            // queue reference.
            final List<PendingAdRequest> requests = buildRequests(
                    context,
                    currentRequestQueue
            );
            // Every request counts as failed until its ad is delivered
            boolean succeedRequests[] = new boolean[requests.size()];
            Arrays.fill(succeedRequests, true);
            List<Pair<PregnancyFeed.DFPAdEntry, BatchLoader.RequestSlot>> ads;
            // Each returned pair holds a converted ad and the slot it was requested for.
            ads = currentRequestQueue.load(requests);
            PregnancyFeed pregnancyFeed = null;
            if (!ads.isEmpty()) {
                DayCalculator dayCalculator = new DayCalculator();
                Calendar calendar = GregorianCalendar.getInstance();
                // One timestamp for the whole batch, so every entry's day comes from the same
                // moment.
                final long deliveryDate = System.currentTimeMillis();
                PregnancyFeed pregnancyFeedLocal = new PregnancyFeed();
                for (Pair<PregnancyFeed.DFPAdEntry, BatchLoader.RequestSlot> dfpAdEntry : ads) {
                    // Reset on every iteration; otherwise calendar.add below would accumulate
                    // shifts across entries.
                    calendar.setTimeInMillis(deliveryDate);

                    final PregnancyFeed.DFPAdEntry entry = dfpAdEntry.first;
                    entry.prepare();
                    BatchLoader.RequestSlot slot = dfpAdEntry.second;
                    // Marks this slot as served; slot.index matches the order of the requests
                    // list.
                    succeedRequests[slot.index] = false;
                    // This local is the slot's feed position, not the field of the same name.
                    final int dayOffset = slot.position;
                    if (this.dayOffset != 0) {
                        entry.position = dayOffset;
                        // Shifts the date by the field times the position, e.g. a field value of 7
                        // and position 3 move it 21 days ahead.
                        calendar.add(Calendar.DAY_OF_YEAR, this.dayOffset * dayOffset);
                    } else {
                        entry.position = dayOffset;
                    }
                    entry.day = dayCalculator.toDay(
                            calendar.getTimeInMillis()
                    );
                    pregnancyFeedLocal.add(entry);
                }
                pregnancyFeedLocal.finish();
                pregnancyFeed = pregnancyFeedLocal;
                ads.clear();
                // Released once every entry has been added to the feed.
                currentRequestQueue.release();
                // For example, flags {false, true, false} store {1}, meaning only slot 1 got no
                // ad.
                resultExtras.putIntArray(
                        failedRequestsKey,
                        toIndexArray(succeedRequests)
                );
                Status.SUCCESS.setStatus(resultExtras, 200);
            } else {
                // Getting no ad at all counts as an error, and the feed stays null.
                Status.ERROR.setStatus(resultExtras, 500);
            }
            result = new CommandResult<>(pregnancyFeed, resultExtras);
        }
        return result;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            if (requestQueue == null) {
                cancelled = true;
            } else {
                requestQueue.cancel();
            }
        }
    }

    /**
     * Collects the indices whose flag is true, e.g. {true, false, true} gives {0, 2}; an empty
     * input gives an empty array.
     */
    private static int[] toIndexArray(boolean[] boolArray) {
        final int N = boolArray.length;
        List<Integer> intList = new ArrayList<>(N);
        for (int i = 0; i < N; i++) {
            if (boolArray[i]) {
                intList.add(i);
            }
        }
        final int[] result = new int[intList.size()];
        int i = 0;
        for (Integer value : intList) {
            result[i++] = value;
        }
        return result;
    }

    /**
     * Builds one PendingAdRequest per position, in positions order, all sharing the native options
     * and the global targeting; each gets its own loader, callback and slot so a result can be
     * traced back to its index.
     */
    private List<PendingAdRequest> buildRequests(
            final Context context,
            BatchLoader.RequestBatch<PendingAdRequest, Pair<PregnancyFeed.DFPAdEntry, BatchLoader.RequestSlot>> requestBatch) {
        final int length = positions.length;
        final List<PendingAdRequest> result = new ArrayList<>(
                length
        );
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setRequestMultipleImages(false)
                .build();
        // Global targeting from AdManager comes first, then the constructor's extras, so on a key
        // clash the constructor's value wins.
        final Bundle globalAdExtras = AdManager
                .getInstance(context)
                .buildAdMobTargetingData(
                        AccountStoreProvider.getAccountStore(
                                context
                        )
                );
        globalAdExtras.putAll(targetingExtras);
        Location location = this.location;

        for (int i = 0; i < length; i++) {
            // Pairs the array index with the position, e.g. positions {2, 5} yield slots (0, 2)
            // and (1, 5).
            final BatchLoader.RequestSlot slot = new BatchLoader.RequestSlot(i, positions[i]);
            AdLoader.Builder builder;
            AdLoadCallback callback = new AdLoadCallback(requestTag, requestBatch, slot);
            // Per-slot unit id, looked up by slot.index when unitIdsByPosition is set; adUnitId
            // otherwise.
            String unitId = unitIdsByPosition != null
                    ? unitIdsByPosition.a(slot.index, adUnitId)
                    : adUnitId;
            if (useFixedUnitId) {
                unitId = useDefaultUnit
                        ? "/6499/example/native"
                        : "/6499/example/native-backfill";
            }
            AdTemplate[] adTemplates = templatesByPosition.a(slot.index, null);

            builder = new AdLoader.Builder(context, unitId);

            // A loader registers only the formats that the slot's templates allow; if none of the
            // three checks pass, it has no format listener.
            if (AdUtils.isSupportTemplate(adTemplates, AdTemplate.APP_INSTALL)) {
                builder.forAppInstallAd(callback);
            }
            if (AdUtils.isSupportTemplate(adTemplates, AdTemplate.CONTENT)) {
                builder.forContentAd(callback);
            }
            if (AdUtils.isSupportTemplate(adTemplates, AdTemplate.CUSTOM_TEMPLATE)) {
                builder.forCustomTemplateAd(
                        customTemplateId,
                        callback,
                        null
                );
            }
            // Failures reach the same callback that handles successes, through AdFailureListener.
            builder.withAdListener(new AdFailureListener(callback));
            builder.withNativeAdOptions(adOptions);

            // A fresh copy per slot, so position targeting and per-slot extras do not leak into
            // other requests.
            Bundle adExtras = new Bundle(globalAdExtras);
            if (targetPositionEnabled) {
                // The target is one-based, so position 0 becomes native1.
                AdUtils.setAdMobTargetPosition(adExtras, "native" + (slot.position + 1));
            }
            if (extrasByPosition != null) {
                Bundle extras = extrasByPosition.a(slot.index, null);
                if (extras != null) {
                    adExtras.putAll(extras);
                }
            }
            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(
                    AdMobAdapter.class,
                    adExtras
            );
            Bundle facebookAdExtras = new FacebookAdapter.FacebookExtrasBundleBuilder()
                    .setNativeAdChoicesIconExpandable(false)
                    .build();
            adRequestBuilder.addNetworkExtrasBundle(
                    FacebookAdapter.class,
                    facebookAdExtras
            );

            if (location != null) {
                adRequestBuilder.setLocation(location);
            }
            AdUtils.initTestDevices(adRequestBuilder);
            final PublisherAdRequest adRequest = adRequestBuilder.build();
            // Loader and request are only built here; loadAd runs later, when AdHandler handles
            // the queued request.
            final AdLoader adLoader = builder.build();
            result.add(
                    new PendingAdRequest(
                            adLoader,
                            adRequest
                    )
            );
        }
        return result;
    }

    /**
     * Dispatcher for the batch queue, bound to the main looper so each loadAd call runs on the
     * main thread whichever thread enqueues it.
     */
    private static final class AdHandler extends Handler
            implements BatchLoader.RequestBatch.BatchDispatcher {

        public AdHandler() {
            super(
                    Looper.getMainLooper()
            );
        }

        @Override
        public boolean enqueue(Object task) {
            sendMessage(
                    obtainMessage(
                            0,
                            (PendingAdRequest) task
                    )
            );
            // Reports every task as accepted.
            return true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what value of 0 is the only message kind; any other is ignored.
            switch (msg.what) {
                case 0:
                    PendingAdRequest request = (PendingAdRequest) msg.obj;
                    request.loader.loadAd(request.request);
                    break;
            }
        }
    }

    /**
     * Per-slot listener for all three native formats: each success wraps the converted entry with
     * this slot and delivers it to the batch, and each failure marks the batch failed.
     */
    private static final class AdLoadCallback extends BatchLoader.SlotListener<PregnancyFeed.DFPAdEntry>
            implements NativeAppInstallAd.OnAppInstallAdLoadedListener,
            NativeContentAd.OnContentAdLoadedListener,
            NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {

        private final String logTag;

        AdLoadCallback(
                String logTag,
                BatchLoader.RequestBatch<?, Pair<PregnancyFeed.DFPAdEntry, BatchLoader.RequestSlot>> batch,
                BatchLoader.RequestSlot slot) {
            super(batch, slot);
            this.logTag = logTag;
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            deliver(
                    new Pair<>(
                            PregnancyFeed.DFPAdEntry.from(nativeAppInstallAd),
                            slot
                    )
            );
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            deliver(
                    new Pair<>(
                            PregnancyFeed.DFPAdEntry.from(nativeContentAd),
                            slot
                    )
            );
        }

        @Override
        public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
            try {
                deliver(
                        new Pair<>(
                                PregnancyFeed.DFPAdEntry.from(nativeCustomTemplateAd),
                                slot
                        )
                );
            } catch (IllegalArgumentException ex) {
                // A custom template ad that DFPAdEntry.from rejects with IllegalArgumentException
                // counts as a failed load instead of escaping the callback.
                batch.markFailed();
            }
        }

        /**
         * Maps the SDK error code to a name only for the log line, so any unlisted code logs as
         * UNKNOWN_ERROR; then the batch is marked failed.
         */
        public void onAdFailed(int errorCode) {
            String errorStr;
            switch (errorCode) {
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorStr = "NO_FILL";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorStr = "NETWORK_ERROR";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorStr = "INVALID_REQUEST";
                    break;
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorStr = "INTERNAL_ERROR";
                    break;
                default:
                    errorStr = "UNKNOWN_ERROR";
                    break;
            }
            Log.e(
                    logTag,
                    "Failed to load ad[" + slot.index + "]" + ": " + errorStr
            );
            batch.markFailed();
        }
    }

    /**
     * Adapts the SDK's AdListener failure callback to AdLoadCallback.onAdFailed, since the format
     * listener interfaces only report loaded ads.
     */
    private static final class AdFailureListener extends AdListener {
        private final AdLoadCallback callback;

        public AdFailureListener(AdLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdFailedToLoad(int i) {
            callback.onAdFailed(i);
        }
    }

    /**
     * One loader paired with its built request, queued by the batch and run by AdHandler.
     */
    private static final class PendingAdRequest {
        AdLoader loader;
        PublisherAdRequest request;

        public PendingAdRequest(AdLoader loader, PublisherAdRequest request) {
            this.loader = loader;
            this.request = request;
        }
    }

    // No-op ad listener used by prefetch
    private static final class AdLoadedListener
            implements NativeAppInstallAd.OnAppInstallAdLoadedListener,
            NativeContentAd.OnContentAdLoadedListener {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        }

        @Override
        public void onContentAdLoaded(NativeContentAd ad) {
        }

        private AdLoadedListener() {
        }
    }
}
