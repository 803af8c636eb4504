/*
 * Acts as the loader callbacks for one of three jobs chosen by type, and also handles the deal,
 * survey and recap-banner events of the pregnancy summary list. Type 0 runs an AccountKeyLoader
 * for the account and group guid in the arguments, reads its result as an ItemList, hands that to
 * the adapter on twin profiles and may start loader 21 from its entity. Type 1 fetches daily reads
 * for loader id 5 and puts up to five on the adapter. Any other type sends the first name as a
 * profile update while a progress view is shown. Deal events open links with the android_app_deals
 * source, survey events set or reset the card, and banner events open the recap deep link or
 * switch the banner off in preferences.
 */
package com.zennezo.ui.fragment

import android.accounts.Account
import android.content.ContentValues
import android.os.Bundle
import android.view.View
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.survey.Survey
import com.zennezo.ui.survey.SurveyCallback
import com.zennezo.ui.survey.SurveyAnswers
import com.zennezo.ui.survey.SurveyQuestion
import com.zennezo.utils.Outcome
import app.helpers.AppHelpers
import app.consent.util.IntentActions
import app.dailydeals.DailyDealsCallback
import app.dailydeals.Product
import app.deeplink.DeepLinkHandler
import com.zennezo.tracking.ProductTrackingInfo
import app.adapter2.ObjectClickListener
import app.taskloader.Loader
import loader2.LoaderCallbacks
import app.loaders.AccountKeyLoader
import app.loaders.FetchLoader
import content.articles.Article
import app.ads2.ItemList
import app.ads2.AdPlacement
import recap.PregnancyRecapBanner
import recap.RecapUtils
import app.ads2.ContentEntry
import app.consent.util.SharedHelper
import app.feed.ui.RecapBannerHolder
import app.tracking4.TrackingManager
import app.loaders2.AccountEmailUpdateLoader

class HomeFragmentCallbacks(
    @JvmField val fragment: PregnancySummaryFragment,
    @JvmField val type: Int
) : LoaderCallbacks,
    DailyDealsCallback,
    SurveyCallback,
    ObjectClickListener {

    /**
     * androidx wants a loader for every id it is asked about; an id no type serves is a caller's
     * mistake.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> =
        (createLoader(id, args) ?: throw IllegalArgumentException("Unsupported loader id=$id")) as Loader<Any?>

    /**
     * Returns null only for type 1 with an id other than 5, because types 0 and the rest ignore
     * id. Every branch that builds a loader unwraps args with !!, so a null bundle throws
     * NullPointerException.
     */
    private fun createLoader(id: Int, args: Bundle?): Loader<*>? {
        when (type) {
            0 -> {
                val acc = AppHelpers.getParcelableCompat(args!!, IntentActions.EXTRA_ACCOUNT, Account::class.java)
                val objectId = args.getString(PregnancySummaryFragment.EXTRA_COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID)
                return AccountKeyLoader(fragment.requireContext(), acc, objectId)
            }
            1 -> {
                return if (id == 5) {
                    // The user and child ids and the due date, as DashboardCallbacks puts them: missing
                    // ids default to -1, a missing due date to 0, and the cache flag to true.
                    FetchLoader(
                        fragment.requireContext(),
                        AdPlacement.PREGNANCY,
                        args!!.getLong(IntentActions.EXTRA_USER_ID, -1L),
                        args.getLong(IntentActions.EXTRA_END_TIME, -1L),
                        args.getLong(IntentActions.EXTRA_NOW),
                        args.getBoolean(IntentActions.EXTRA_USE_CACHE, true)
                    )
                } else {
                    // This null becomes the IllegalArgumentException thrown in onCreateLoader.
                    null
                }
            }
            else -> {
                val fragment = fragment
                // Progress is shown as soon as the update loader is created and hidden again in
                // the last branch of onLoadFinished.
                fragment.progressView?.visibility = View.VISIBLE
                val account = AppHelpers.getParcelableCompat(args!!, PregnancySummaryFragment.EXTRA_ACCOUNT, Account::class.java)
                val cv = ContentValues()
                // The values carry a sync status of 1 and the first name from args. A missing name
                // is stored as a null value.
                cv.put("mSyncStatusId", 1)
                cv.put("FirstName", args.getString(PregnancySummaryFragment.EXTRA_FIRST_NAME))
                val ctx = fragment.requireContext()
                return AccountEmailUpdateLoader(
                    ctx, account, cv, "Update_profile", "My_pregnancy_summary"
                )
            }
        }
    }

    /**
     * data is cast by type: an Outcome for types 0 and 1, a nullable Int otherwise. A mismatched
     * result throws ClassCastException.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val fragment = fragment
        when (type) {
            0 -> {
                data as Outcome<*>
                val throwable = data.getException()
                if (throwable != null) {
                    // Destroying the loader does not end the branch: the value is still read and
                    // may still reach the twin adapter.
                    NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), loader.id)
                }
                val adItems = data.getValue() as ItemList?
                // Twin profiles hand the ad result to the list adapter
                if (fragment.getCurrentRequest().getSizeType().startsWith("twin")) {
                    val adapter = fragment.adapter
                    // The adapter is rebuilt only when the result differs by equals. A null result
                    // after a non-null one also counts as a change and clears twinCommunity.
                    if (adapter != null && adapter.twinCommunity != adItems) {
                        adapter.twinCommunity = adItems
                        adapter.rebuildItems()
                    }
                }
                if (adItems != null) {
                    val adEvents = adItems.entity
                    if (adEvents != null) {
                        val pb = fragment.getJournalLoaderManager()
                        val profile = fragment.presenter.getAuthState()
                        // Loader 21 starts only when the auth state reports shouldSync(1). Its
                        // bundle is built from the fragment's required arguments plus the user id
                        // and the ad entity, and its results go to weekDataCallbacks.
                        if (profile.shouldSync(1)) {
                            val args = Bundle(fragment.requireArguments())
                            args.putLong(IntentActions.USER_ID_EXTRA, profile.userId)
                            args.putParcelable(
                                PregnancySummaryFragment.EXTRA_GROUP,
                                adEvents
                            )
                            pb.initLoader(21, args, fragment.weekDataCallbacks)
                        }
                    }
                }
            }
            1 -> {
                data as Outcome<*>
                // Results for any other id, or results arriving after the fragment has lost its
                // host, are dropped without touching the loader.
                if (loader.id == 5 && fragment.host != null) {
                    val throwable = data.getException()
                    if (throwable == null) {
                        @Suppress("UNCHECKED_CAST")
                        val contentArticles = data.getValue() as List<ContentEntry>?
                        // Daily reads are shown only for the user's current week.
                        val showArticles = fragment.isCurrentWeek()
                        // Outside the current week contentEntries becomes null and the adapter
                        // receives an empty list, which clears any daily reads it showed.
                        fragment.contentEntries =
                            if (showArticles) contentArticles else null
                        val articles: MutableList<ContentEntry> = ArrayList()
                        if (showArticles && contentArticles != null) {
                            articles.addAll(contentArticles)
                        }
                        // Without an adapter nothing further runs, sendPendingAdRequests included.
                        val adapter = fragment.adapter ?: return
                        val adapterItems: MutableList<ContentEntry> = ArrayList()
                        for (item in articles) {
                            // At most five entries reach the adapter. With 8 articles, the first 5
                            // are added and the loop breaks on the sixth.
                            if (adapterItems.size >= 5) {
                                break
                            }
                            val card = item
                            adapterItems.add(card)
                        }
                        val oldItems = adapter.dailyReads
                        // Compared by list equality. The adapter's own list is refilled in place
                        // rather than replaced, and rebuilt only when its contents change.
                        if (oldItems != adapterItems) {
                            oldItems.clear()
                            oldItems.addAll(adapterItems)
                            adapter.rebuildItems()
                        }
                        // The videos among the daily reads get their watch states.
                        fragment.sendPendingAdRequests()
                    } else {
                        // A failed fetch only destroys loader 5, so the adapter keeps its previous
                        // daily reads.
                        NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), loader.id)
                    }
                }
            }
            else -> {
                data as Int?
                val fragment = fragment
                // Progress is hidden whatever the update result holds.
                fragment.progressView?.visibility = View.INVISIBLE
                if (fragment.host != null) {
                    // The loader is destroyed only while the fragment is still attached to a host.
                    NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), loader.id)
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}
    override fun trackEvent(sourceId: Int, label: String) {
        val fragment = fragment
        val tracker = fragment.tracker
        tracker.trackCommerceTabTap(sourceId, label)
    }

    override fun openDeals(url: String) {
        PregnancySummaryFragment.openLink(
            fragment,
            url,
            null,
            "android_app_deals"
        )
    }

    override fun onDealItemClicked(item: Product, position: Int) {
        val fragment = fragment
        val content = fragment.article
        // The tracking info holds the product id, its position in the list and the current
        // article's id as a string, or null when there is no article.
        val converter = ProductTrackingInfo(
            item.productId,
            position,
            fragment.article?.id?.toString(),
            null
        )
        PregnancySummaryFragment.openLink(
            fragment,
            item.url,
            converter,
            "android_app_deals"
        )
    }

    override fun onNotSupported(message: String?) {
        // Any call throws, so the deals code must never route this case to this object.
        throw UnsupportedOperationException("Should not be called")
    }

    /**
     * Same as openDeals except that the url may be null, and it is passed to openLink as is.
     */
    override fun openDealsUrl(url: String?) {
        PregnancySummaryFragment.openLink(
            fragment,
            url,
            null,
            "android_app_deals"
        )
    }

    /**
     * The survey card's flow reached a question (SurveyCardFlow.start): the card shows it with no
     * option selected yet, for the signed-in user. Dropped when the list is gone.
     */
    override fun onSurveyLoaded(
        survey: Survey,
        question: SurveyQuestion
    ) {
        val fragment = fragment
        val adapter = fragment.adapter
        if (adapter != null) {
            adapter.setSurveyState(
                fragment.presenter.getAuthState().userId,
                survey,
                question,
                SurveyAnswers(question.questionId)
            )
        }
    }

    /**
     * The survey card could not be shown (its flow failed): the card is dropped, as when no
     * survey is offered.
     */
    override fun showError(message: String?) {
        fragment.resetSurveyState()
    }

    /**
     * Handles a tap on a recap banner. item must be a PregnancyRecapBanner or the cast throws. A
     * view_recap click is tracked only when isMissingOrInactive holds for the article, and then
     * the recap deep link opens.
     */
    override fun onItemClick2(clickedView: View, item: Any) {
        val banner = item as PregnancyRecapBanner
        val fragment = fragment
        val holder = fragment.recyclerView.findContainingViewHolder(clickedView)
        // gaWeek stays null, and is tracked as null, when the clicked view is not inside a
        // RecapBannerHolder.
        var gaWeek: String? = null
        if (holder is RecapBannerHolder) {
            gaWeek = holder.extra
        }
        if (TrackingManager.isMissingOrInactive(fragment.article)) {
            val tracker = fragment.tracker
            tracker.trackLinkClickSimple(fragment, "recap_banner", gaWeek, "view_recap")
        }
        val resolver = DeepLinkHandler()
        resolver.setUrl(IntentActions.PREGNANCY_RECAP_2_URI.toString())
        resolver.setProviderData(fragment)
        val intent = resolver.buildViewIntent(fragment.requireContext())
        // When no intent can be built, the tap ends after tracking.
        if (intent != null) {
            fragment.startActivity(intent)
        }
    }

    /**
     * Handles the banner's close action. It tracks close under the same condition as a tap and
     * then turns the banner off for its month and child id.
     */
    override fun onItemAction(clickedView: View, item: Any) {
        val banner = item as PregnancyRecapBanner
        val fragment = fragment
        val holder = fragment.recyclerView.findContainingViewHolder(clickedView)
        var gaWeek: String? = null
        if (holder is RecapBannerHolder) {
            gaWeek = holder.extra
        }
        if (TrackingManager.isMissingOrInactive(fragment.article)) {
            val tracker = fragment.tracker
            tracker.trackLinkClickSimple(
                fragment, "recap_banner",
                gaWeek, "close"
            )
        }
        val context = clickedView.context
        val babyId = banner.childLocalId
        val prefs = RecapUtils.getRecapPrefs(context)
        val editor = prefs.edit()
        // The banner loader reads this key (enabled unless false) and reloads when it changes.
        val key = SharedHelper.getBannerEnabledKey(
            banner.month,
            babyId
        )
        editor.putBoolean(key, false)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the click is not blocked.
        editor.apply()
    }

    private fun onLoaderAbandoned(loader: Loader<*>) {}

    private fun onLoaderStarted(loader: Loader<*>) {}

    private fun onLoaderStopped(loader: Loader<*>) {}
}
