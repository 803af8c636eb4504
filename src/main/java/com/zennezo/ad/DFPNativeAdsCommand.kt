/*
 * Loads one batch of Google Mobile Ads native ads, one request per expected feed position, and
 * returns the filled entries sorted together with a status bundle. run checks for cancellation,
 * SDK initialization, Play Services and network in turn. fillRequests then builds an AdRequest per
 * position, holding an AdLoader, a request builder and optional Amazon and Nimbus bidders. The
 * executor from NativeAdExecutorFactory hands each request to RequestExecutor, which loads it on
 * the main looper after the bidder auction. PositioningExecutionSignal turns each loaded ad or
 * error into that position's result. The canceled flag and the executor reference are shared with
 * onCancelCommand, which can run on another thread.
 */
package com.zennezo.ad

import app.account.AccountUtil
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.collection.SparseArrayCompat
import androidx.core.os.OperationCanceledException
import app.stories.BannerDelegate
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.executors.BaseRequestExecutor
import com.zennezo.ad.executors.NativeAdExecutorFactory
import com.zennezo.ad.executors.Position
import com.zennezo.ad.executors.RequestHandler
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.SimpleFeedEntriesComparator
import app.log.CrashLog
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import util.ContributorKey
import app.sync2.ProviderUtils
import app.community.ListBundleResult
import app.bridge.status.ResultStatus
import app.tracking4.TrackingManager
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import com.zennezo.utils.network.NetworkUtils

/**
 * Command that fills list of Google Mobile Ads Native Ad entries.
 */
@SuppressLint("ParcelCreator")
class DFPNativeAdsCommand(private val options: AdOptions) :
    AbstractNativeAdCommand() {

    /**
     * Handler on the main looper that serves as the executor's RequestHandler, so every ad load
     * and auction callback starts on the main thread whichever thread posts the request.
     */
    class RequestExecutor(private val mLogTag: String) :
        Handler(Looper.getMainLooper()), RequestHandler<AdRequest, ContributorKey> {

        override fun postAdRequest(
            executor: BaseRequestExecutor<AdRequest, ContributorKey>,
            request: AdRequest
        ): Boolean {
            // Returning true only means the request was queued; the load itself happens later in
            // handleMessage.
            sendMessage(obtainMessage(MSG_LOAD_AD, request))
            return true
        }

        override fun onCancelResult(
            executor: BaseRequestExecutor<AdRequest, ContributorKey>,
            item: ContributorKey
        ) {
            // The key's first element must be a DFPAdEntry, otherwise the cast throws. Recycling
            // releases an ad that was loaded but will not be delivered.
            val entry = item.first as DFPAdEntry
            // Clean Ad
            entry.recycle()
        }

        override fun cancelAdRequests(
            executor: BaseRequestExecutor<AdRequest, ContributorKey>,
            list: List<AdRequest>
        ) {
            // Only the bidders are cancelled here; an AdLoader that has already started is not
            // stopped.
            for (request in list) {
                request.cancel()
            }
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_AD -> {
                    // The exception is logged and swallowed so a failing request cannot crash the
                    // main looper; it is not reported to the signal on this path.
                    try {
                        (msg.obj as AdRequest).load(this)
                    } catch (t: Exception) {
                        CrashLog.logErrorWithCause(
                            mLogTag,
                            "RequestExecutor: Unable to load ad",
                            t
                        )
                    }
                }

                else -> super.handleMessage(msg)
            }
        }

    }

    /**
     * Result object for one position. It is registered as the listener for unified native, custom
     * format and banner backfill ads, so whichever format the loader returns becomes a DFPAdEntry.
     * That entry is paired with its Position in a ContributorKey and handed to setAd. Every
     * tracking call is skipped when trackingAllowed is false.
     */
    class PositioningExecutionSignal(
        private val logTag: String, executor: BaseRequestExecutor<*, ContributorKey>,
        position: Position,
        private val trackingParams: TrackingManager,
        private val trackingAllowed: Boolean,
        private val positionName: String?,
        private val slotName: String?,
        private val screenId: String?
    ) :
        com.zennezo.ad.executors.PositioningExecutionSignal<DFPAdEntry>(
            executor, position
        ), NativeCustomFormatAd.OnCustomFormatAdLoadedListener,
        NativeAd.OnNativeAdLoadedListener, OnAdManagerAdViewLoadedListener {

        fun onAdClicked() {
            if (trackingAllowed) {
                trackingParams.trackMobileTapOnAds(positionName, slotName, screenId)
            }
        }

        fun onAdImpression() {
            if (trackingAllowed) {
                trackingParams.trackMobileRecordImpression(positionName, slotName, screenId)
            }
        }

        /**
         * Example: code 2 with message "x" at order 1 logs "Failed to load ad[1]: NETWORK_ERROR:
         * x" before the error is recorded.
         */
        fun onError(errorCode: Int, message: String?) {
            val logMessage =
                "Failed to load ad[" + (position.order) + "]: " + getReadableError(errorCode) + ": " + message
            Log.e(logTag, logMessage)
            setError(errorCode, message)
            if (trackingAllowed) {
                trackingParams.trackMobileAdFailed(positionName, slotName, screenId)
            }
        }

        /**
         * DFPAdEntry.forCustomTemplate rejects an unusable custom ad with IllegalArgumentException. That is
         * reported as code 3, which getReadableError shows as NO_FILL.
         */
        override fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd) {
            try {
                setAd(ContributorKey(DFPAdEntry.forCustomTemplate(ad), position))
                if (trackingAllowed) {
                    trackingParams.trackMobileAdReceived(positionName, slotName, screenId)
                }
            } catch (e: IllegalArgumentException) {
                setError(3, e.message)
            }
        }

        override fun onAdManagerAdViewLoaded(adManagerAdView: AdManagerAdView) {
            // Nimbus listeners are attached to the banner view before it is wrapped, so events
            // from a Nimbus-won banner are also observed.
            NimbusAdsRequestHelper.attachListeners(adManagerAdView, logTag)
            setAd(ContributorKey(DFPAdEntry(BannerDelegate(adManagerAdView, 3)), position))
            if (trackingAllowed) {
                trackingParams.trackMobileAdReceived(positionName, slotName, screenId)
            }
        }

        override fun onNativeAdLoaded(ad: NativeAd) {
            setAd(ContributorKey(DFPAdEntry.forUnified(ad), position))
            if (trackingAllowed) {
                trackingParams.trackMobileAdReceived(positionName, slotName, screenId)
            }
        }
    }

    /**
     * Routes the loader's AdListener callbacks to the position's signal; a failure passes the SDK
     * error code, which getReadableError then names.
     */
    class ForwardAdListener(private val signal: PositioningExecutionSignal) :
        AdListener() {

        override fun onAdClicked() {
            super.onAdClicked()
            signal.onAdClicked()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            signal.onError(adError.code, adError.message)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            signal.onAdImpression()
        }
    }

    /**
     * Everything needed for one position. requestBuilder stays unbuilt because bidder results
     * still have to be written into it.
     */
    class AdRequest(
        val tag: String,
        val loader: AdLoader,
        val requestBuilder: AdManagerAdRequest.Builder,
        val bidders: List<Bidder>,
        val log: StringBuilder?
    ) {

        fun cancel() {
            for (bidder in bidders) {
                bidder.cancel()
            }
        }

        fun load(handler: Handler) {
            // The request is built and loaded only inside the auction callback, after every bidder
            // result has been applied; building earlier would send it without the bid values.
            AdUtils.runAuction(tag, handler, bidders) { results ->
                // The auction reports one list of the bidders' results.
                @Suppress("UNCHECKED_CAST")
                for (result in results as List<Bidder.Result>) {
                    result.apply(requestBuilder, log)
                }
                loader.loadAd(requestBuilder.build())
            }
        }

    }

    /**
     * Written by run and read by onCancelCommand from other threads, so both accesses go through
     * lock.
     */
    private var executor: BaseRequestExecutor<*, *>? = null
    /**
     * Class name plus a process-wide counter, e.g. "DFPNativeAdsCommand0" then
     * "DFPNativeAdsCommand1". It serves as the log tag and as the prefix of every sub-request tag.
     */
    private val requestTag = DFPNativeAdsCommand::class.java.simpleName + instanceCounter
        .getAndIncrement()
    private val lock = Any()
    /**
     * Set once by onCancelCommand and polled by run and by fillRequests before each position.
     */
    private val canceled = AtomicBoolean(false)


    override fun onCancelCommand() {
        // The flag is set first, so a run that has not yet created its executor stops at one of
        // its own checks. The executor is read under the lock but cancelAll is called outside it.
        canceled.set(true)
        var copy: BaseRequestExecutor<*, *>?
        synchronized(lock) { copy = executor }

        copy?.cancelAll()
    }

    /**
     * Each early exit returns a null list with only a status in the bundle; ads are returned only
     * after the executor finishes.
     */
    override fun run(): ListBundleResult {
        val result = Bundle(2)

        if (isCanceled()) {
            setCanceledResult(result)

            return ListBundleResult(null, result)
        }

        val context = context.applicationContext

        val manager = AdManager.getInstance(context)
        val initialized = manager.awaitInitialized()

        // When the ad manager reports it is not initialized, the result is status SUCCESS with
        // code 403 plus a message.
        if (!initialized) {
            val errorMessage =
                if (initialized) "DFP Native Ads are disabled in User Info Debug Fragment." else "DFP Native Ads are not initialized."
            CrashLog.logError(requestTag, errorMessage)

            ResultStatus.SUCCESS.writeToBundle(403, result)
            result.putString(ResultStatus.MESSAGE_KEY, errorMessage)

            return ListBundleResult(null, result)
        }

        val available = CommonUtils.isGooglePlayServicesAvailable2(context)
        // Without Play Services the result is still marked SUCCESS (code 200) with a message and
        // no list, so callers cannot tell it from an empty fill by the status alone.
        if (!available) {
            val logMessage = "DFP Native Ads are unavailable."
            Log.e(requestTag, logMessage)

            ResultStatus.SUCCESS.writeToBundle(200, result)
            result.putString(ResultStatus.MESSAGE_KEY, logMessage)

            return ListBundleResult(null, result)
        }

        if (!NetworkUtils.hasInternetCapability(context)) {
            Log.e(requestTag, "No Internet connection.")

            // No network capability gives ERROR with code 408 and no message.
            ResultStatus.ERROR.writeToBundle(408, result)

            return ListBundleResult(null, result)
        }

        AdUtils.setTestAdsEnabled(context, false)

        // Checked again because the initialization wait and the checks above can take time.
        if (isCanceled()) {
            setCanceledResult(result)

            return ListBundleResult(null, result)
        }

        val size = options.expectedPositions.size
        // Sized to the number of expected positions and published under the lock so
        // onCancelCommand can cancel it.
        val executor = NativeAdExecutorFactory.serialRequestExecutor(size, RequestExecutor(requestTag))
        synchronized(lock) { this.executor = executor }

        val ads = ArrayList<DFPAdEntry>(size)

        try {
            val requests = fillRequests(context, executor)
            // Every position starts as failed and each returned ad clears its slot by
            // position.order. Example: with 3 requests and ads for orders 0 and 2, failed ends as
            // [false, true, false] and the bundle gets [1].
            val failed = BooleanArray(requests.size)
            failed.fill(true)
            val results = executor.execute(requests)

            for (item in results) {
                val ad = item.first
                val entry = ad as DFPAdEntry
                // Entries are initialized before they leave the command. sortOrder takes the
                // position's index so the comparator below can order them.
                entry.init()
                val position = item.second as Position
                failed[position.order] = false
                entry.sortOrder = position.index
                ads.add(entry)
            }

            // Clearing the results, recycling the executor and writing the failed indexes with
            // SUCCESS 200 happen only when at least one ad came back.
            if (results.isNotEmpty()) {
                // Clear the result
                // Release entries
                results.clear()

                executor.recycle()

                result.putIntArray(FAILED_REQUESTS_KEY, compactFails(failed))
                ResultStatus.SUCCESS.writeToBundle(200, result)
            }
        } catch (e: OperationCanceledException) {
            executor.cancelAll()
            setCanceledResult(result)
            return ListBundleResult(null, result)
        } catch (e: Exception) {
            // Other failures are only logged, and ads collected before the failure are still
            // returned below.
            CrashLog.logErrorWithCause(requestTag, "Unable to complete Ad request", e)
        }

        if (ads.isEmpty()) {
            // No ads gives ERROR 500 even when a success status was written earlier, since
            // writeToBundle is called again.
            ResultStatus.ERROR.writeToBundle(500, result)
        } else {
            Collections.sort(ads, SimpleFeedEntriesComparator.INSTANCE)
        }

        return ListBundleResult(ads, result)
    }

    /**
     * Builds the parameters shared by all positions once, then one AdRequest per position in index
     * order. For zero expected positions it returns an empty list.
     */
    private fun fillRequests(
        appContext: Context, executor: BaseRequestExecutor<AdRequest, ContributorKey>
    ): List<AdRequest> {
        val options = this.options
        val expectedPositionsSize = options.expectedPositions.size
        val result = ArrayList<AdRequest>(expectedPositionsSize)

        if (expectedPositionsSize > 0) {
            val profile = AccountUtil.getProfile(appContext)
            val trackingParams = TrackingManager.getInstance(appContext)
            val trackingAllowed = options.isTrackingAllowed
            // The publisher-provided id is sent only when tracking is allowed.
            val pid: String? = if (trackingAllowed) AdUtils.getPublisherProvidedId(profile) else null

            val userParams =
                AdManager.getInstance(appContext).buildStandardParameters(profile, trackingAllowed)
            val extraParams = options.extraParams
            // putAll replaces same-named keys, so extra params override standard ones, and the
            // correlator and page view id set next override both.
            userParams.putAll(extraParams)

            AdUtils.setCorrelator(userParams, options.correlator)
            AdUtils.setSnowplowPageViewId(userParams, options)

            // This must run before the backfill sizes are read below, since it fills in, removes
            // or clears entries in the options.
            setupBackfillSizes(appContext, options)

            val bidderUtilsTag = "${requestTag}_BidderUtils"
            // P2 values are resolved into userParams before the bidding check and request
            // building, both of which read them.
            BidderUtils.resolveP2Values(appContext, bidderUtilsTag, userParams, options)

            val nativeAdExtraSpecificParamsDef = options.extraSpecificParams
            val backfillSizesDef = options.nativeAdBannerBackfillAdSizes
            val backfillBannerAdSize = toPrimaryAdSizes(backfillSizesDef)

            // Header bidding is decided once for the whole batch, not per position.
            val bidding = BidderUtils.isHeaderBiddingEnabled(appContext, bidderUtilsTag, userParams)

            for (index in 0 until expectedPositionsSize) {
                if (isCanceled()) {
                    throw OperationCanceledException()
                }

                val position = Position(index, options.expectedPositions[index])
                // Per-slot params are optional; their "pos" and "slot" values label tracking
                // events and are merged into that position's request.
                val slotPositionParams = nativeAdExtraSpecificParamsDef.get(index)
                var adPositionName: String? = null
                var adSlotName: String? = null
                if (slotPositionParams != null) {
                    adPositionName = slotPositionParams.getString("pos")
                    adSlotName = slotPositionParams.getString("slot")
                }

                val screenId = options.trackingInfo.snowplowScreenId

                if (trackingAllowed) {
                    trackingParams.trackMobileAdsRequest(adPositionName, adSlotName, screenId)
                }

                // One signal per position serves as the listener for every format and for
                // AdListener events of that loader.
                val signal = PositioningExecutionSignal(
                    requestTag, executor, position,
                    trackingParams, trackingAllowed, adPositionName, adSlotName, screenId
                )

                val unitId = this.getUnitId(position)
                val supportedTemplates = options.supportedTemplates.get(index)
                val builder = AdLoader.Builder(appContext, unitId)

                // Formats are registered only if this index's supported templates include them; a
                // loader may end up with no native format and only banner backfill.
                if (AdUtils.isSupportTemplate(supportedTemplates, AdTemplate.UNIFIED)) {
                    builder.forNativeAd(signal)
                }

                if (AdUtils.isSupportTemplate(supportedTemplates, AdTemplate.CUSTOM_TEMPLATE)) {
                    for (customTemplateId in this.getCustomTemplateIds(position)) {
                        builder.forCustomFormatAd(customTemplateId, signal, null)
                    }
                }

                val backfillSizes = backfillSizesDef.get(index)
                if (backfillSizes != null && backfillSizes.isNotEmpty()) {
                    // Banner backfill is requested only when this index has a non-empty size list
                    // after setupBackfillSizes.
                    builder.forAdManagerAdView(signal, *backfillSizes)
                }

                val listener = ForwardAdListener(signal)
                builder.withAdListener(listener)

                // With the remote cover-media flag on, a position with cover media enabled gets
                // false, so the SDK downloads images. Every other case gets true, meaning URLs
                // only. A missing index counts as disabled.
                val returnUrlsForImageAssets: Boolean =
                    if (RemoteConfigReader.getProvider(appContext).isNativeAdsCoverMediaEnabled()) {
                        !options.coverMediaEnabled.get(index, false)
                    } else true
                val nativeAdOptions = NativeAdOptions.Builder().setReturnUrlsForImageAssets(
                    returnUrlsForImageAssets
                )
                    .setRequestMultipleImages(false)
                    .setAdChoicesPlacement(options.adChoicesPosition).build()
                builder.withNativeAdOptions(nativeAdOptions)

                // No log and testAd false, so the user params always go in as network extras.
                val googleRequest = buildAdRequest(
                    pid, this.options.contentUrl,
                    userParams, slotPositionParams, null, false
                )

                val bidders = ArrayList<Bidder>(3)

                // Amazon and Nimbus both default to enabled for an index with no entry. The banner
                // size is null when the index has no backfill size.
                if (bidding) {
                    val bannerAdSize = backfillBannerAdSize.get(index)

                    val amazonTamEnabled = options.amazonTamEnabled
                    if (amazonTamEnabled.get(index, true)) {
                        val tag = "${requestTag}_Amazon${position}"
                        val amazonRequestHelper =
                            AmazonAdsRequestHelper(appContext, bannerAdSize, tag)
                        bidders.add(amazonRequestHelper)
                    }

                    if (options.isNimbusEnabled.get(index, true)) {
                        val tag = "${requestTag}_Nimbus${position}"

                        // The configured Nimbus position wins; otherwise one is derived from the
                        // unit id.
                        val requestPosition = ProviderUtils.firstNonEmpty(
                            options.nimbusRequestPosition,
                            AdUtils.getNimbusRequestPosition(options.unitId)
                        )

                        bidders.add(
                            NimbusAdsRequestHelper(
                                appContext, tag, requestPosition,
                                bannerAdSize, NimbusAdsRequestHelper.Type.NATIVE
                            )
                        )
                    }
                }

                val adRequest = AdRequest(
                    "${requestTag}_Google${position}",
                    builder.build(), googleRequest, bidders,
                    null
                )

                result.add(adRequest)
            }
        }

        return result
    }

    private fun getUnitId(position: Position): String {
        return options.unitId
    }

    /**
     * Overrides are looked up by position.order; a null or empty array falls back to
     * DEFAULT_TEMPLATE_IDS.
     */
    private fun getCustomTemplateIds(position: Position): Array<String> {
        val templates: Array<String>? = options.overrideCustomTemplates.get(position.order)

        return if (templates != null && templates.isNotEmpty()) templates else DEFAULT_TEMPLATE_IDS
    }

    private fun isCanceled(): Boolean {
        return canceled.get()
    }

    /**
     * Shared by the three cancellation exits of run: ERROR with code 204 and message "Canceled".
     */
    private fun setCanceledResult(result: Bundle) {
        result.putString(ResultStatus.MESSAGE_KEY, "Canceled")
        ResultStatus.ERROR.writeToBundle(204, result)
    }

    /**
     * With the remote setting on, each position whose backfill is enabled (default true) keeps its
     * given sizes or gets the defaults, and disabled positions are removed. With it off, all sizes
     * are cleared, so no banner backfill is requested and bidders get no banner size. Example: two
     * positions with index 1 disabled and nothing given leaves only index 0, holding default
     * sizes[0].
     */
    private fun setupBackfillSizes(appContext: Context, options: AdOptions) {
        if (RemoteConfigReader.isSetting20Enabled(appContext)) {
            val enabled = options.nativeAdBannerBackfillEnabled
            val givenSizes = options.nativeAdBannerBackfillAdSizes
            val positions = options.expectedPositions
            val size = positions.size
            var sizes: Array<Array<AdSize>>? = null
            for (i in 0 until size) {
                if (enabled.get(i, true)) {
                    // The default size table is computed at most once and only if some position
                    // needs it.
                    sizes = sizes ?: AdUtils.getDefaultNativeBackfillBannerAdSize(positions)
                    val adSizes = sizes[i]
                    if (givenSizes.get(i) == null) {
                        givenSizes.put(i, adSizes)
                    }
                } else {
                    givenSizes.remove(i)
                }
            }
        } else {
            options.nativeAdBannerBackfillAdSizes.clear()
        }
    }

    companion object {
        private const val MSG_LOAD_AD = 0

        private val instanceCounter = AtomicInteger(0)

        /**
         * Key to retrieve failed requests indexes.
         */
        val FAILED_REQUESTS_KEY =
            DFPNativeAdsCommand::class.java.simpleName + ".FAILED_REQUESTS"

        private val DEFAULT_TEMPLATE_IDS =
            arrayOf("10129933", "12022452")

        @JvmStatic
        fun buildAdRequest(
            pid: String?, contentUrl: String?,
            userParams: Bundle, slotPositionParams: Bundle?,
            log: StringBuilder?, testAd: Boolean
        ): AdManagerAdRequest.Builder {
            // Copies the shared bundle so per-slot params do not leak into other positions. Slot
            // params override same-named user params.
            val combinedUserParams = Bundle(userParams)

            if (slotPositionParams != null) {
                combinedUserParams.putAll(slotPositionParams)
            }
            val requestBuilder: AdManagerAdRequest.Builder = AdManagerAdRequest.Builder()
            // A test ad sends no network extras at all, which the log below notes.
            if (!testAd) {
                requestBuilder.addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    combinedUserParams
                )
            }

            val resolvedContentUrl = ProviderUtils.firstNonEmpty(
                contentUrl,
                AdManager.getDefaultContentUrl()
            )
            // An empty or null URL after the fallback leaves the content URL unset.
            if (!resolvedContentUrl.isNullOrEmpty()) {
                requestBuilder.setContentUrl(resolvedContentUrl)
            }
            if (!pid.isNullOrEmpty()) {
                requestBuilder.setPublisherProvidedId(pid)
            }
            if (log != null) {
                if (testAd) {
                    log.append("\n- TEST AD DETECTED: WTE parameters won't be sent")
                }
                log.append("\n- ContentUrl=").append(resolvedContentUrl).append("\n- Params=[")
                AdUtils.dump(log, combinedUserParams)
                log.append("\n]")
            }

            return requestBuilder
        }

        /**
         * Collects the indexes still marked failed, in ascending order. Example: [true, false,
         * true] gives [0, 2].
         */
        private fun compactFails(failed: BooleanArray): IntArray {
            val list = ArrayList<Int>(failed.size)
            var len = 0
            for (index in failed.indices) {
                if (failed[index]) {
                    list.add(index)
                }
            }

            val result = IntArray(list.size)

            for (index in list) {
                result[len++] = index
            }

            return result
        }

        /**
         * Formats a log line for an AdChoices constant; any unrecognized value is reported as
         * bottom-left.
         */
        private fun getAdChoicesPosition(adChoicesPosition: Int): String {
            return when (adChoicesPosition) {
                NativeAdOptions.ADCHOICES_TOP_LEFT -> "\n- adChoises position: ADCHOICES_TOP_LEFT"
                NativeAdOptions.ADCHOICES_TOP_RIGHT -> "\n- adChoises position: ADCHOICES_TOP_RIGHT"
                NativeAdOptions.ADCHOICES_BOTTOM_RIGHT -> "\n- adChoises position: ADCHOICES_BOTTOM_RIGHT"
                else -> "\n- adChoises position: ADCHOICES_BOTTOM_LEFT"
            }
        }

        @JvmStatic
        fun getFailedRequestIndexes(result: ListBundleResult): IntArray {
            // A bundle without the key, e.g. after cancellation or when no ad loaded, gives an
            // empty array.
            return result.extras.getIntArray(FAILED_REQUESTS_KEY) ?: IntArray(0)
        }

        @JvmStatic
        fun getReadableError(error: Int): String {
            // Codes outside 0 to 3 are shown as UNKNOWN_ERROR.
            return when (error) {
                0 -> "INTERNAL_ERROR"
                1 -> "INVALID_REQUEST"
                2 -> "NETWORK_ERROR"
                3 -> "NO_FILL"
                else -> "UNKNOWN_ERROR"
            }
        }

        /**
         * Keeps only the first size of each non-empty entry, keyed by position, for bidders that
         * take a single banner size. Indexes with empty or null arrays are left out.
         */
        private fun toPrimaryAdSizes(sizes: SparseArrayCompat<Array<AdSize>>): SparseArrayCompat<AdSize> {
            val size = sizes.size()
            val result = SparseArrayCompat<AdSize>(size)

            for (i in 0 until size) {
                val key = sizes.keyAt(i)
                val adSizes = sizes.get(key)
                if (adSizes != null && adSizes.isNotEmpty()) {
                    result.put(key, adSizes[0])
                }
            }

            return result
        }
    }

}
