/*
 * Serves as one callback object for several screens at once: the Int kind in `a` fixes which role
 * it plays, and `b` holds the adapter, holder, activity, dialog or loader owner that role serves.
 * View events such as share, text action, item action, uri, banner close and name highlight are
 * forwarded to listeners kept on that target. For loaders, onCreateLoader builds the loader for a
 * kind and onLoadFinished unwraps the Outcome it delivers into UI updates. Both read the same `b`,
 * so each instance must be registered with the LoaderManager only under the kind it was built
 * with. The companion factory wraps scene-transition ActivityOptions in kind 1.
 */
package androidx.webkit.internal

import android.accounts.Account
import android.app.ActivityOptions
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.util.Pair
import android.view.View
import androidx.fragment.app.FragmentActivity as P_2
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.media3.common.util.ParsableByteArray
import app.adapter2.CommunityMessagesAdapter
import app.adapter2.ConsentListAdapter2
import app.adapter2.BaseItem
import app.adapter2.EmptySymptomWeekReport
import app.adapter2.FeedAdapter3
import app.adapter2.FeedingAdapter
import app.adapter2.ShareListener
import app.adapter2.UriListener
import app.ads2.VideoEntry
import app.article.adapter.FeedAdapter
import app.article.adapter.FeedCardListener
import app.consent.util.IntentActions
import app.dialog.ClickActionDispatcher
import app.dialog2.AccountDialog
import app.dialog2.CommonSymptomsReportDialogFragment
import app.feed.ui.StatusViews
import app.feed.ui.TrackerCardHolder
import app.helpers.AppHelpers
import app.loaders.AccountCommandLoader
import app.loaders.EntityHolder
import app.feed.model.FeedPage
import app.feed.model.Topic2
import app.loaders.AccountDataLoader
import app.loaders.NativeArticleLoader
import app.loaders.SpannableHolder
import app.sync2.JournalMerged
import spans.LinkSpan
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils.OnBabyNameHighlightListener
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.viewholders.OnBannerAdCloseListener
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.feeding.ContentLoader
import com.zennezo.ui.feeding.FeedingCursorLoader
import com.zennezo.utils.network.NetworkUtils
import com.zennezo.ui.feeding.SymptomEntriesCursorLoader
import com.zennezo.ui.feeding.promo.FeedingPromoActivity
import com.zennezo.ui.fragment.CommunityGroupDetailFragment
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.ui.view.ExpandableVerticalContainer
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import java.util.Collections
import java.util.LinkedList

/**
 * Each instance plays one role, chosen by the kind in `a`, and `b` holds the object that role
 * works on. Every method casts `b` to the type it expects, so calling a method that belongs to
 * another role throws ClassCastException. Only the loader callbacks branch on `a`.
 *
 * Kinds the app creates: 1 scene-transition options (M), 7 ConsentListAdapter2's uri listener, 8
 * CommunityMessagesAdapter's touch action (its discussion holders' share listener: a photo opens the
 * gallery through the adapter's PhotoGalleryCallback), 11 FeedAdapter3's banner close, 13 FeedAdapter's card
 * actions, 15 TrackerCardHolder's link span, 21/22/25/26 loader callbacks (group feed, promo
 * article, account command, symptoms report). Kinds 3 (a video surface hand-off), 14, 27 and 28
 * (the player's page events through a MultiHandler) are created only by the player SDK's copy
 * (VideoSurfaceManager, PlayerAssembler), which nothing creates; the hand-off and the page events
 * are gone.
 */
class i_2 : UriListener, ShareListener, OnBannerAdCloseListener,
    FeedCardListener, OnBabyNameHighlightListener, LoaderManager.LoaderCallbacks<Any?> {

    /**
     * Fixed at construction. In the loader callbacks, every kind other than 21, 22 and 25 falls
     * into the symptoms-report branch.
     */
    @JvmField
    val a: Int

    /**
     * Mutable and exposed to Java as a field. The single-argument constructor leaves it null for
     * every kind except 14.
     */
    @JvmField
    var b: Any? = null

    /**
     * The delegate is stored without any check, so a wrong target only fails later, when a method
     * casts it.
     */
    constructor(delegate: Any?, kind: Int) {
        a = kind
        b = delegate
    }

    /**
     * This builds the state that kind 14 needs up front (a parse buffer); other kinds, such as 27,
     * leave `b` null.
     */
    constructor(kind: Int) {
        a = kind
        if (kind == 14) {
            b = ParsableByteArray()
        }
    }

    companion object {
        /**
         * Each androidx Pair becomes an android.util.Pair by casting first to View and second to
         * String, so any other element type throws ClassCastException. For example, two pairs give
         * a two-slot array passed to makeSceneTransitionAnimation.
         */
        @JvmStatic
        fun M(activity: P_2, vararg sharedElements: androidx.core.util.Pair<*, *>): i_2 {
            // The array is sized to the input, so the loop fills every slot. An empty vararg gives
            // an empty array and options with no shared elements.
            val pairs = arrayOfNulls<Pair<View, String>>(sharedElements.size)
            for (index in sharedElements.indices) {
                val element = sharedElements[index]
                pairs[index] = Pair.create(element.first as View, element.second as String)
            }
            return i_2(ActivityOptions.makeSceneTransitionAnimation(activity, *pairs), 1)
        }
    }

    /** Kind 15: the baby's name in a tracker card's text links to the holder's primaryClickListener (her baby's settings). */
    override fun onHighlight(text: Spannable, start: Int, end: Int) {
        val trackerCardHolder = this.b as TrackerCardHolder
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the name outside the
        // link.
        text.setSpan(LinkSpan(null, trackerCardHolder.primaryClickListener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The group screen's callbacks are told first, then the cached request at that position is
     * dropped, and only then is addAdIfEnabled run, so it no longer sees the closed ad's entry.
     */
    override fun onCloseBannerAd(request: BannerAdRequest) {
        // Kind 11: FeedAdapter3's banner close listener.
        val feedAdapter = this.b as FeedAdapter3
        // With no active fragment, the cache removal and ad refill still run.
        feedAdapter.activeFragment?.onCloseBannerAd(request)
        // The cache is keyed by the request's expectedPosition, so only the entry for this slot is
        // dropped.
        feedAdapter.adRequestCache.remove(request.expectedPosition)
        feedAdapter.addAdIfEnabled()
    }

    /**
     * Opening URLs is ignored for every role.
     */
    override fun onOpenUrl(s: String) {}

    override fun onLoadFinished(loader: Loader<Any?>, o: Any?) {
        // Only the kind 22 branch uses this.
        var fragment: NativeArticleFragment? = null
        when (this.a) {
            21 -> {
                // A loader delivering anything other than an Outcome throws here.
                val outcome = o as Outcome<*>
                val id = loader.id
                val contentLoader = this.b as ContentLoader
                // Results from any other loader id are ignored.
                if (id == contentLoader.loaderId) {
                    if (outcome.exception != null) {
                        // Destroying the failed loader means the next init creates a fresh one
                        // instead of handing back this error again.
                        NavigationUtils.destroyLoader(contentLoader.loaderManager, loader.id)
                    } else {
                        val page = outcome.value as FeedPage?
                        if (page != null) {
                            val items = page.items
                            // A null page or an empty item list leaves the adapter unchanged.
                            if (items != null && !items.isEmpty()) {
                                val groupFragment = contentLoader.owner as CommunityGroupDetailFragment
                                val adapter = groupFragment.adapter as FeedAdapter3
                                // The identity check stops a redelivered result of the same list
                                // from adding ads and requesting them a second time.
                                if (adapter.items3 !== items) {
                                    // The group page holds topics (FeedAdapter3 shows them before its pages).
                                    @Suppress("UNCHECKED_CAST")
                                    adapter.items3 = items as List<Topic2>
                                    // Ads are placed only after the new topics are set, so
                                    // positions are computed against the new list. The fragment
                                    // then requests whatever ads are still missing.
                                    adapter.addAdIfEnabled()
                                    groupFragment.requestMissingAds(adapter)
                                }
                            }
                        }
                    }
                }
                return
            }
            22 -> {
                val outcome = o as Outcome<*>
                val feedingPromoActivity = this.b as FeedingPromoActivity
                // Progress is hidden for every result, whatever the loader id.
                feedingPromoActivity.setProgressVisible(false)
                // Only loader id 0 is handled. Results from other ids only hide the progress view.
                if (loader.id == 0) {
                    if (outcome.exception == null) {
                        val article = outcome.value as SpannableHolder?
                        if (feedingPromoActivity.item !== article) {
                            feedingPromoActivity.item = article
                            // The fragment is looked up by a tag equal to the activity's class
                            // name. If it is absent or of another type, the item is still updated
                            // but nothing is shown.
                            val found = feedingPromoActivity.supportFragmentManager
                                .findFragmentByTag("com.zennezo.ui.feeding.promo.FeedingPromoActivity")
                            if (found is NativeArticleFragment) {
                                fragment = found
                            }
                            if (fragment != null) {
                                fragment.showArticle(article)
                            }
                        }
                    } else if (NetworkUtils.isRetryableStatus(outcome.code)) {
                        val errorMessage = outcome.message
                        val view = feedingPromoActivity.findViewById<View?>(2131427954)
                        // If the activity's layout has no such view, a plain toast shows the same
                        // message without any action.
                        if (view != null) {
                            val snackbar = StatusViews.createActionSnackbar(
                                view,
                                errorMessage,
                                -2,
                                1,
                                2132019055,
                                ClickActionDispatcher(feedingPromoActivity, 0)
                            )
                            // The snackbar is stored on the activity before it is shown.
                            feedingPromoActivity.snackbar = snackbar
                            snackbar.show()
                        } else {
                            CommonUtils.showToastMessage(feedingPromoActivity, errorMessage)
                        }
                    } else {
                        // Not worth a retry: the link is opened as it is, as for an unavailable item.
                        feedingPromoActivity.onItemUnavailable(feedingPromoActivity.item)
                    }
                }
                return
            }
            25 -> {
                val outcome = o as Outcome<*>
                val accountDialog = this.b as AccountDialog
                val contentView = accountDialog.inputLayout
                // This is the reverse of the swap in onCreateLoader. It runs only when both views
                // exist.
                if (contentView != null && accountDialog.progressView != null) {
                    contentView.visibility = View.VISIBLE
                    accountDialog.progressView.visibility = View.INVISIBLE
                }
                val value = outcome.value as String?
                if (value != null && outcome.exception == null) {
                    // The account comes from the loader that ran the command, not from the
                    // dialog's arguments.
                    val account = (loader as AccountCommandLoader).account
                    // Result code 10 carries the account and the returned value, with the other
                    // two arguments null, and the dialog closes only after the listener has been
                    // told.
                    accountDialog.listener.onResultReceived(10, AccountDialog.buildArguments(account, value, null, null))
                    accountDialog.dismiss()
                } else {
                    val errorType = outcome.commandErrorCode
                    // Error codes 2 and 20 appear as an inline error on the input field, which
                    // keeps the dialog open for a correction. Every other code shows a toast.
                    if (errorType != 2 && errorType != 20) {
                        CommonUtils.showToastMessage(accountDialog.requireContext(), outcome.message)
                    } else {
                        accountDialog.inputLayout.setError(outcome.message)
                        accountDialog.inputLayout.setHintTextAppearance(2132084201)
                    }
                }
                // The loader is destroyed only while the dialog still has a host. Because it is
                // destroyed after each result, the next command builds a new loader from a new
                // bundle.
                if (accountDialog.host != null) {
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(accountDialog), loader.id)
                }
                return
            }
            else -> {
                // Reached by kind 26 and by any kind the branches above do not name.
                val outcome = o as Outcome<*>
                @Suppress("UNCHECKED_CAST")
                var list = outcome.value as List<BaseItem>?
                if (list == null || list.isEmpty()) {
                    list = listOf(EmptySymptomWeekReport((loader as SymptomEntriesCursorLoader).dayIndex))
                }
                // A new FeedingAdapter is set for each result. If the fragment has no recycler
                // view, the result is dropped.
                val recyclerView = (this.b as CommonSymptomsReportDialogFragment).recyclerView
                if (recyclerView != null) {
                    recyclerView.setAdapter(FeedingAdapter(list))
                }
                return
            }
        }
    }

    /**
     * Nothing is cleared on reset, so views keep the data from the last result.
     */
    override fun onLoaderReset(loader: Loader<Any?>) {
    }

    /**
     * Collapse events are ignored for every role.
     */
    override fun onCollapse() {}

    override fun onShare(view: View, str: String, str2: String, strArr: Array<String>, str3: String) {
        // All five arguments are forwarded unchanged. With no tagLoader set, the share is dropped.
        val shareListener = (this.b as CommunityMessagesAdapter).tagLoader
        shareListener?.onShare(view, str, str2, strArr, str3)
    }

    override fun onTextAction(view: View, s: String) {
        val textActionListener = (this.b as FeedAdapter).clickListener
        if (textActionListener != null) {
            // The middle argument is always null on this path.
            textActionListener.onViewAction(view, null, s)
        }
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Any?> {
        var loader: Loader<*>? = null
        when (this.a) {
            21 -> {
                val contentLoader = this.b as ContentLoader
                // Any other id throws. For this id the bundle must be non-null.
                if (i == contentLoader.loaderId) {
                    val account = AppHelpers.getParcelableCompat(
                        bundle!!,
                        IntentActions.EXTRA_ACCOUNT,
                        Account::class.java
                    )
                    val groupId = bundle!!.getString("EXTRA_GROUP_ID")
                    loader = AccountDataLoader(1, account, contentLoader.context, groupId)
                }
                @Suppress("UNCHECKED_CAST")
                // LoaderManager accepts no null loader: another id is a caller's error.
                return loader as Loader<Any?>? ?: throw IllegalArgumentException("No loader for id = $i")
            }
            22 -> {
                // Kind 22 builds a loader for any id, although onLoadFinished acts only on id 0.
                // The bundle must be non-null.
                val account = AppHelpers.getParcelableCompat(
                    bundle!!,
                    IntentActions.EXTRA_ACCOUNT,
                    Account::class.java
                )
                val articleId = bundle!!.getString(FeedingPromoActivity.KEY_URL)
                @Suppress("UNCHECKED_CAST")
                return NativeArticleLoader(this.b as FeedingPromoActivity, account, articleId)
            }
            25 -> {
                val accountDialog = this.b as AccountDialog
                val contentView = accountDialog.inputLayout
                // Shows progress in place of the input while the command runs. onLoadFinished
                // swaps them back.
                if (contentView != null && accountDialog.progressView != null) {
                    contentView.visibility = View.INVISIBLE
                    accountDialog.progressView.visibility = View.VISIBLE
                }
                // Only id 0 builds a loader. Other ids throw.
                if (i == 0) {
                    val accountCommandLoader = AccountCommandLoader(
                        accountDialog.activity,
                        AppHelpers.getParcelableCompat(
                            bundle!!,
                            AccountDialog.ARG_ACCOUNT,
                            Account::class.java
                        ),
                        bundle!!.getString(AccountDialog.ARG_USERNAME)
                    )
                    loader = accountCommandLoader
                    // Subject and message are set after construction, and either may be null if
                    // the bundle lacks it.
                    val subject = bundle.getString(IntentActions.EXTRA_SUBJECT)
                    val message = bundle.getString(IntentActions.EXTRA_MESSAGE)
                    accountCommandLoader.subject = subject
                    accountCommandLoader.message = message
                }
                @Suppress("UNCHECKED_CAST")
                // LoaderManager accepts no null loader: another id is a caller's error.
                return loader as Loader<Any?>? ?: throw IllegalArgumentException("No loader for id = $i")
            }
            else -> {
                // Only id 0 with a bundle is accepted. Anything else throws before any query is
                // built.
                if (i != 0 || bundle == null) {
                    throw IllegalArgumentException()
                }
                // Missing values fall back to id -1, Long.MIN_VALUE for each date, which means no
                // bound, and week 1.
                val id = bundle.getLong(IntentActions.EXTRA_ID, -1L)
                val dateFrom = bundle.getLong("CommonSymptomsReportDialogFragment.DATE_FROM", Long.MIN_VALUE)
                val dateTo = bundle.getLong("CommonSymptomsReportDialogFragment.DATE_TO", Long.MIN_VALUE)
                val splitDate = bundle.getLong("CommonSymptomsReportDialogFragment.SPLIT_DATE", Long.MIN_VALUE)
                val week = bundle.getInt("CommonSymptomsReportDialogFragment.WEEK", 1)
                val requireContext = (this.b as CommonSymptomsReportDialogFragment).requireContext()
                // The result's first element is the base selection text and its second is that
                // selection's argument array, built with -1 as the second argument.
                val buildSelection = FeedingCursorLoader.buildSelection(id, -1L)
                val sb = StringBuilder(buildSelection.first as String)
                val selectionArgs = LinkedList<String>()
                @Suppress("UNCHECKED_CAST")
                val baseArgs = buildSelection.second as Array<String>
                // Base arguments go first and in order, so they line up with the base text's
                // placeholders before the date placeholders are appended.
                Collections.addAll(selectionArgs, *baseArgs)
                // Example: dateFrom 1000 with no dateTo gives "<base> AND date_start>=? AND
                // activity_type=?" with arguments [base…, "1000", "9"].
                if (dateFrom != Long.MIN_VALUE) {
                    sb.append(" AND date_start>=?")
                    selectionArgs.add(dateFrom.toString())
                }
                if (dateTo != Long.MIN_VALUE) {
                    sb.append(" AND date_start<=?")
                    selectionArgs.add(dateTo.toString())
                }
                // The activity_type filter is always appended last, so its argument must also be
                // the last one added.
                val selection = sb.append(" AND activity_type=?")
                selectionArgs.add("9")
                val uri = JournalMerged.CONTENT_URI
                val str = selection.toString()
                val array = selectionArgs.toTypedArray()
                @Suppress("UNCHECKED_CAST")
                return SymptomEntriesCursorLoader(
                    requireContext,
                    uri,
                    id,
                    week,
                    dateFrom,
                    dateTo,
                    splitDate,
                    str,
                    array
                )
            }
        }
    }

    override fun onUriReceived(uri: Uri) {
        // A callback that is not a UriListener throws here. A null callback drops the uri.
        val listener = (this.b as ConsentListAdapter2).itemCallback_ as UriListener?
        listener?.onUriReceived(uri)
    }

    /**
     * Expand events are ignored for every role.
     */
    override fun onExpand(view: View, expandableVerticalContainer: ExpandableVerticalContainer) {}

    override fun onItemAction(view: View, d_: VideoEntry) {
        // The entry is forwarded only when the adapter has a fragmentHost2. Otherwise the action
        // is dropped.
        val articleActionHandler = (this.b as FeedAdapter).fragmentHost2
        if (articleActionHandler != null) {
            articleActionHandler.onItemAction(view, d_)
        }
    }

}

