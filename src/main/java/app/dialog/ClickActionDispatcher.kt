package app.dialog

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.loader.app.LoaderManager
import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment
import app.offers.OffersFragment
import com.zennezo.ui.DeepAuthorDetailsArticleActivity
import com.zennezo.ui.DeepBabyGuideArticleActivity
import com.zennezo.ui.DeepCommunityActivity
import com.zennezo.ui.DeepSurveyResultArticleActivity
import com.zennezo.ui.DeepTrimesterArticleActivity
import com.zennezo.ui.SurveyActivity
import com.zennezo.ui.WeakClickListener
import com.zennezo.ui.feeding.promo.FeedingPromoActivity
import com.zennezo.ui.fragment.GroupsLoadingController
import com.zennezo.ui.fragment.HealingFeedFragment
import com.zennezo.ui.fragment.NativeArticleFragment2
import com.zennezo.ui.fragment.ParentingFeedFragment
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.fragment.RegistrationSkinTonePickerFragment
import com.zennezo.ui.fragment.SnackbarListFragment
import com.zennezo.ui.fragment.TtcFeedFragment

/**
 * Each actionId expects one host type, and a mismatched host fails at the cast. Every id not
 * listed, negative ones included, is treated as OffersFragment.
 */
class ClickActionDispatcher(listeningHost: Any, private val actionId: Int) : WeakClickListener(listeningHost) {
    override fun onViewClicked(view: View, listeningHost: Any) {
        when (actionId) {
            0 -> {
                val activity = listeningHost as FeedingPromoActivity
                activity.dismissSnackbar()
                activity.loadUrl(activity.currentUrl, true)
            }
            1 -> {
                val fragment = listeningHost as CommunityDiscoverFragment
                val pendingResults = fragment.pendingResults
                // iterate backwards because handled entries are removed
                for (index in pendingResults.size() - 1 downTo 0) {
                    val result = pendingResults.valueAt(index)
                    if (result != null) {
                        val requestCode = result.requestCode
                        pendingResults.remove(requestCode)
                        // Only codes 5 and 6 reach callbacks, and only while resumed. Other
                        // results are discarded.
                        if ((requestCode == 5 || requestCode == 6) && fragment.isResumed) {
                            val resultCallbacks = fragment.resultCallbacks
                            if (resultCallbacks.isNotEmpty()) {
                                for (callback in resultCallbacks) {
                                    callback.onResult(result.data)
                                }
                                // Clearing here means later results in the same pass find no
                                // callbacks and are dropped.
                                resultCallbacks.clear()
                            }
                        }
                    }
                }
            }
            2 -> {
                val activity = listeningHost as DeepAuthorDetailsArticleActivity
                val bar = activity.snackbar
                // The reference is cleared even when the bar was not showing, so the next retry
                // never reuses it.
                if (bar != null) {
                    if (bar.isShownOrQueued) {
                        activity.snackbar?.dismiss()
                    }
                    activity.snackbar = null
                }
                activity.loadArticle(activity.articleUri, true)
            }
            3 -> {
                val activity = listeningHost as DeepBabyGuideArticleActivity
                activity.dismissSnackbar()
                activity.loadArticle(activity.articleUri, true)
            }
            4 -> {
                val activity = listeningHost as DeepCommunityActivity
                val bar = activity.tracker
                if (bar != null) {
                    if (bar.isShownOrQueued) {
                        activity.tracker?.dismiss()
                    }
                    activity.tracker = null
                }
                // Unlike the article retries, this call passes no force flag.
                activity.loadCommunity(activity.uri)
            }
            5 -> {
                val activity = listeningHost as DeepSurveyResultArticleActivity
                activity.dismissSnackbar()
                activity.loadArticle(activity.articleUri, true)
            }
            6 -> {
                val activity = listeningHost as DeepTrimesterArticleActivity
                activity.hideSnackbar()
                activity.loadArticle(activity.articleRequest, true)
            }
            7 -> {
                val activity = listeningHost as SurveyActivity
                // RESUMED is the highest state, so this holds only while the activity is resumed.
                if (Lifecycle.State.RESUMED <= activity.getLifecycle().getCurrentState()) {
                    activity.loadSurvey(true)
                }
            }
            8 -> {
                (listeningHost as View).callOnClick()
            }
            9 -> {
                val fragment = listeningHost as SnackbarListFragment
                val pendingMessages = fragment.pendingMessages
                for (index in pendingMessages.size() - 1 downTo 0) {
                    val message = pendingMessages.valueAt(index)
                    if (message != null) {
                        val requestCode = message.requestCode
                        pendingMessages.remove(requestCode)
                        // Only code 159 is delivered, and only while resumed. Every other pending
                        // message is discarded.
                        if (requestCode == 159 && fragment.isResumed) {
                            fragment.resultCallback.onResult(message.data)
                        }
                    }
                }
            }
            10 -> {
                val fragment = listeningHost as HealingFeedFragment
                if (fragment.isResumed) {
                    // A currentType of -1 counts as 0, so it reloads. Type 4 never reloads here.
                    val type = if (fragment.currentType != -1) fragment.currentType else 0
                    if (type != 4) {
                        fragment.loadFeed(true)
                    }
                }
            }
            11 -> {
                val fragment = listeningHost as PregnancySummaryFragment
                // Skips the reload until selectedWeek is positive, for example while it is 0.
                if (fragment.isResumed && fragment.selectedWeek > 0) {
                    fragment.restartLoaders(true)
                }
            }
            12 -> {
                val fragment = listeningHost as RegistrationSkinTonePickerFragment
                if (fragment.isResumed) {
                    // Restarting loader 0 drops its previous data and reloads with null args.
                    LoaderManager.getInstance(fragment).restartLoader(
                        0,
                        null,
                        fragment.pickerLoaderCallbacks
                    )
                }
            }
            13 -> {
                val fragment = listeningHost as GroupsLoadingController
                // This is the only retry with no resumed check.
                fragment.loadGroups()
            }
            14 -> {
                val fragment = listeningHost as ParentingFeedFragment
                if (fragment.isResumed) {
                    fragment.loadFeedData(true)
                }
            }
            15 -> {
                val fragment = listeningHost as TtcFeedFragment
                if (fragment.isResumed && fragment.ttcEnabled) {
                    fragment.startLoaders(true)
                }
            }
            16 -> {
                val fragment = listeningHost as NativeArticleFragment2
                if (fragment.isResumed) {
                    // The reference is dropped without calling dismiss, unlike the OffersFragment
                    // branch.
                    fragment.snackbar = null
                    fragment.loadArticles(fragment.currentWeek, true)
                }
            }
            else -> {
                val fragment = listeningHost as OffersFragment
                if (fragment.isResumed) {
                    fragment.snackbar?.dismiss()
                    fragment.snackbar = null
                    fragment.loadOffers(true)
                }
            }
        }
    }
}
