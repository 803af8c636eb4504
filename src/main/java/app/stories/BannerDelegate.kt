/*
 * Adapts one target object to an ad-content contract and to loader callbacks, with kind choosing
 * how target is cast and used. As ad content it reports a banner with no text, images, rating or
 * video, and exposes target either as an ad view or as a story holder's wrapper view. As loader
 * callbacks, kind 1 drives a registry feed fragment's sublanding loader, and kind 5 drives a
 * consent activity's mode loader that prefills country and state. Every other kind runs a
 * video-providers query for an AbstractVideoLoader host. Load results arrive as Outcome values and
 * are unpacked per kind.
 */
package app.stories

import android.accounts.Account
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.ads2.StringPairArray
import app.address.CountryDropdownHolder
import app.address.StateOfResidenceHelper
import app.community.StringPair
import app.helpers.AppHelpers
import app.consent.util.IntentActions
import app.loaders.ModeLoader
import app.loaders.SublandingLoader
import app.loaders.SublandingResult
import app.loaders2.AbstractVideoLoader
import app.loaders2.VideoProvidersLoader
import app.log.CrashLog
import app.registry.RegistryFeedFragment
import app.sync2.VideoHistoryContract
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.content.model.PregnancyFeed
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import recap.AdContent
import java.util.Collections
import app.taskloader.Loader
import loader2.LoaderCallbacks

// kind selects which behaviour of the when branches below applies to target
class BannerDelegate(
    @JvmField val target: Any,
    private val kind: Int
) : AdContent, LoaderCallbacks, PregnancyFeed.AdSource {

    /**
     * Wraps a copy of the map in an unmodifiable view, so later changes to the caller's map are
     * not seen. Such instances use kind 4, which falls to the else branches of the loader
     * callbacks.
     */
    constructor(map: HashMap<*, *>) : this(Collections.unmodifiableMap(HashMap<Any?, Any?>(map)), 4)

    /**
     * These getters return fixed empty values, and several of the ...2 overrides below forward to
     * them. As a result the banner reports a null advertiser, call to action, icon and image, a 0f
     * rating and aspect ratio, and no video.
     */
    fun getCallToAction(): String? = null

    fun getIcon(): Drawable? = null

    fun getStarRating(): Float = 0f

    fun getAdvertiser(): String? = null

    fun getImage(): Drawable? = null

    fun hasVideo(): Boolean = false

    fun getPrice(): String? = null

    /**
     * Only valid when target is an AdManagerAdView; for any other target the cast throws
     * ClassCastException.
     */
    override fun getAd(): Any {
        return target as AdManagerAdView
    }

    override fun getDescription(): String? = null

    fun getSubSource(): String? = null

    /**
     * Used when target is a StoryViewHolder, as StoryViewHolder itself sets up; the returned view
     * is that holder's story_container wrapper.
     */
    override fun getView(): View {
        return (target as StoryViewHolder).wrapper
    }


    fun isMuted(): Boolean = false

    fun setExtras(map: HashMap<*, *>) {}


    fun getMediaAspectRatio(): Float = 0f

    // A banner is shown as its own view: it has no title, images or custom assets of its own.
    override fun getSubType2(): Int = 2

    override fun hasRating2(): Boolean = false

    override fun getRating2(): Float = getStarRating()

    override fun getSponsorName2(): String? = getAdvertiser()

    override fun getCallToAction2(): String? = getCallToAction()

    override fun getTitle(): String? = null

    override fun getCoverImageUrl22(): String? = null

    override fun getIconDrawable2(): Drawable? = getIcon()

    override fun getCoverImageDrawable2(): Drawable? = getImage()

    override fun getVideoAspectRatio2(): Float = getMediaAspectRatio()

    override fun getCoverImageAspectRatio2(): Float = 0f

    override fun hasVideo2(): Boolean = hasVideo()

    override fun fillGenericData(outData: MutableMap<String, String>) {}

    override fun hasCoverImage2(): Boolean = false

    override fun getIconUrl2(): String? = null


    private fun handleLoaderStart(loader: Loader<*>) {}

    private fun handleLoaderStop(loader: Loader<*>) {}

    fun isClickable(): Boolean = false

    fun getStore(): String? = null

    fun getAdType(): Int = 2

    fun getVideoDuration(): Float = 0f

    /**
     * Kinds 1 and 5 handle their own loader ids. Every other kind treats target as an
     * AbstractVideoLoader.
     */
    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<*>? {
        when (kind) {
            1 -> {
                // Progress is shown before the loader exists and is hidden again in onLoadFinished
                // when the result arrives.
                val feedFragment = target as RegistryFeedFragment
                feedFragment.setProgressVisible(true)
                val context = feedFragment.requireContext()
                // For kind 1 the bundle must be non-null, or the !! throws NullPointerException.
                val account =
                    AppHelpers.getParcelableCompat(
                        bundle!!,
                        IntentActions.EXTRA_ACCOUNT,
                        Account::class.java
                    )
                // The article id becomes the SublandingLoader's argument and is null if the extra
                // is absent.
                val tag = bundle!!.getString(IntentActions.EXTRA_ARTICLE_ID)
                // Only id 1 yields a loader here. Other ids return null instead of throwing,
                // unlike kind 5.
                return when (i) {
                    1 -> SublandingLoader(context, tag)
                        .apply {
                            logTag2 = "RegistryBuilderFeedFragment"
                        }

                    else -> null
                }
            }


            5 ->{
                val context = target as HardStopConsentActivity
                return when (i) {
                    1 -> ModeLoader(
                        context,
                        2
                    )
                    else -> {
                        throw IllegalArgumentException(
                            "No loader for id=$i"
                        )
                    }
                }
            }

        }
        val videoHost = target as AbstractVideoLoader
        // For example, a host whose loaderId is 7 accepts only i = 7; any other id throws before
        // the bundle is read.
        if (i != videoHost.loaderId) {
            throw IllegalArgumentException("Unsupported loader id. Expected=" + videoHost.loaderId + " but was=" + i)
        }
        // getLong yields 0 when EXTRA_ID is missing, while a missing VIDEO_IDS_KEY array fails on
        // the !!. Providers may be null here, but it is dereferenced below once there is at least
        // one video id.
        val profileId = bundle!!.getLong(IntentActions.EXTRA_ID)
        val videoIDs = bundle.getStringArray(AbstractVideoLoader.VIDEO_IDS_KEY)!!
        val providers = bundle.getStringArray(AbstractVideoLoader.PROVIDERS_KEY)

        val context = videoHost.context

        // VPC records how many video ids the query carries, so three ids give VPC=3; VPSI is
        // always 1.
        val uriBuilder = VideoHistoryContract.CONTENT_URI.buildUpon()
        uriBuilder.appendQueryParameter(
            "VPSI",
            1.toString()
        )
        uriBuilder.appendQueryParameter(
            "VPC",
            videoIDs.size.toString()
        )

        val uri = uriBuilder.build()
        // Profile id followed by (video id, provider) pairs
        val args = Array((videoIDs.size shl 1) + 1) { i ->
            if (i == 0) profileId.toString() else i.shr(1).let { index ->
                if (i and 1 == 1) videoIDs[index] else providers!![index - 1]
            }
        }

        // For two videos the args are [profileId, videoIDs[0], providers[0], videoIDs[1],
        // providers[1]]. Odd slots i take videoIDs[i shr 1] and even slots after 0 take
        // providers[(i shr 1) - 1], so providers needs at least as many entries as videoIDs.
        return VideoProvidersLoader(context, uri, profileId, args, providers, videoIDs)
    }

    /**
     * Each branch casts data to Outcome, so the loaders created above must deliver Outcome
     * results; an Outcome with a non-null exception is treated as a failure.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (kind) {
            1 -> {
                val outcome = data as Outcome<*>
                when (loader.id) {
                    1 -> {
                        val feedFragment = target as RegistryFeedFragment
                        // A null host means the fragment is no longer attached, so the result is
                        // dropped without touching its views.
                        if (feedFragment.host != null) {
                            feedFragment.setProgressVisible(false)
                            val feedResult = outcome.value as SublandingResult?
                            if (outcome.exception != null) {
                                // On failure the loader is destroyed before the snackbar shows the
                                // outcome's message.
                                NavigationUtils.destroyLoader(feedFragment.obtainLoaderManager(), loader.id)
                                RegistryFeedFragment.showSnackbar(
                                    feedFragment,
                                    1,
                                    outcome.message
                                )
                            }
                            // Runs on success and failure alike; on failure feedResult may be
                            // null.
                            feedFragment.applyFeedResult(feedResult)
                        }
                    }
                }
            }


            5 -> {
                val outcome = data as Outcome<*>
                val activity = target as HardStopConsentActivity
                val loaderManager = loader2.LoaderManager.getInstance(activity)
                // The loader is destroyed before the result is handled, on success and failure
                // alike.
                NavigationUtils.destroyLoader(loaderManager, loader.id)
                if (outcome.exception == null) {
                    // The pair's first holds the state code and its second the country code.
                    val result = outcome.value as StringPair
                    val countryCode = result.second
                    val stateCode = result.first

                    var isModified = false
                    // check country dropdown
                    if (activity.isCountryMissing()) {
                        val countryLayout = activity.countryLayout!!
                        // A non-empty loaded country code wins; otherwise the country of
                        // CommonUtils.getLocale is used, e.g. a null code with locale country "FR"
                        // gives "FR".
                        val country =
                            if (countryCode != null && countryCode.isNotEmpty()) {
                                countryCode
                            } else {
                                CommonUtils.getLocale(activity).country
                            }
                        val countryHolder =
                            countryLayout.getTag(CountryDropdownHolder.countryTagKey)
                        // The tag may be absent or of another type; in that case the dropdown is
                        // left alone, but isModified is still set.
                        if (countryHolder is CountryDropdownHolder) {
                            countryHolder.setCountryCode(country)
                        }
                        isModified = true
                    }
                    // check state dropdown
                    val stateLayout = activity.stateLayout
                    // The state is filled only when the state dropdown is visible and empty, the
                    // loaded country is "US" in any case, and a state code was loaded. For
                    // example, ("CA", "us") fills CA, while ("CA", "CA") leaves the state empty.
                    if (stateLayout != null && stateLayout.visibility == View.VISIBLE) {
                        val state = StateOfResidenceHelper.getStateName(stateLayout)
                        if ((state == null || state.isEmpty()) &&
                            "US".equals(countryCode, ignoreCase = true) &&
                            stateCode != null && stateCode.isNotEmpty()
                        ) {
                            StateOfResidenceHelper.setStateOfResidence(
                                activity.stateLayout!!,
                                stateCode
                            )
                            isModified = true
                        }
                    }
                    // onDismissed runs once, and only when a country or state was filled in.
                    if (isModified) activity.presenter?.onDismissed()
                } else {
                    // check country dropdown
                    if (activity.isCountryMissing()) {
                        // On failure only the country is filled, always from the locale, and
                        // onDismissed runs only if the country was missing.
                        val countryLayout = activity.countryLayout!!
                        val country = CommonUtils.getLocale(activity).country
                        val countryHolder =
                            countryLayout.getTag(CountryDropdownHolder.countryTagKey)
                        if (countryHolder is CountryDropdownHolder) {
                            countryHolder.setCountryCode(country)
                        }
                        activity.presenter?.onDismissed()
                    }
                }
            }
            else -> {
                val outcome = data as Outcome<*>
                val videoHost = target as AbstractVideoLoader
                when (loader.id) {
                    // Results from loaders with any other id are ignored.
                    videoHost.loaderId -> {
                        if (outcome.exception != null) {
                            // A failed loader is destroyed, yet onVideosLoaded is still called
                            // with the outcome's value, which may be null.
                            NavigationUtils.destroyLoader(videoHost.loaderManager, loader.id)
                        }
                        videoHost.onVideosLoaded(outcome.value as StringPairArray?)
                    }
                }
            }

        }
    }

    /**
     * The delegate keeps no reference to loader data, so a reset has nothing to release.
     */
    override fun onLoaderReset(loader: Loader<Any?>) {}

    override fun recycle() {
        // Any exception from the cast or from destroy is caught and logged rather than rethrown.
        // This includes the ClassCastException raised for a target that is not an ad view.
        try {
            (target as AdManagerAdView).destroy()
        } catch (e: Exception) {
            CrashLog.logErrorWithCause(
                "BannerBackfillBannerDelegate",
                "Unable to destroy the Ad",
                e
            )
        }
    }


}
