package app.dialog

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.loader.app.LoaderManager
import app.offers.OffersFragment
import com.zennezo.ui.DeepAuthorDetailsArticleActivity
import com.zennezo.ui.DeepBabyGuideArticleActivity
import com.zennezo.ui.DeepCommunityActivity
import com.zennezo.ui.DeepSurveyResultArticleActivity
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
 * Retry click handler that holds its host through WeakClickListener and picks one reload action by
 * the actionId fixed at construction. Each branch casts the host to the one type that action
 * expects, so a mismatched host throws ClassCastException on click. Most branches first clear a
 * stored snackbar, then reload with true as the last argument. Many of them act only while the
 * host fragment is resumed. Ids with no case of their own (1, 6, anything above 16 or negative)
 * all fall to the OffersFragment branch.
 */
class ClickActionDispatcher(listeningHost: Any, private val actionId: Int) : WeakClickListener(listeningHost) {
    override fun onViewClicked(view: View, listeningHost: Any) {
        when (actionId) {
            0 -> {
                val activity = listeningHost as FeedingPromoActivity
                activity.dismissSnackbar()
                // Reloads the page already shown, passing true, after the snackbar is gone.
                activity.loadUrl(activity.currentUrl, true)
            }
            2 -> {
                val activity = listeningHost as DeepAuthorDetailsArticleActivity
                val bar = activity.snackbar
                // The reference is cleared whenever a snackbar exists, but dismiss is only called
                // if it is still shown or queued.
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
                // The tracker field is handled exactly like a snackbar: dismissed if shown or
                // queued, then set to null before the community reloads.
                val bar = activity.tracker
                if (bar != null) {
                    if (bar.isShownOrQueued) {
                        activity.tracker?.dismiss()
                    }
                    activity.tracker = null
                }
                activity.loadCommunity(activity.uri)
            }
            5 -> {
                val activity = listeningHost as DeepSurveyResultArticleActivity
                activity.dismissSnackbar()
                activity.loadArticle(activity.articleUri, true)
            }
            7 -> {
                val activity = listeningHost as SurveyActivity
                // RESUMED is the highest lifecycle state, so this comparison passes only while the
                // activity is resumed.
                if (Lifecycle.State.RESUMED <= activity.lifecycle.currentState) {
                    activity.loadSurvey(true)
                }
            }
            8 -> {
                (listeningHost as View).callOnClick()
            }
            9 -> {
                // The retry of SnackbarListFragment's error snackbars, which it keeps by loader id.
                val fragment = listeningHost as SnackbarListFragment<*, *>
                val snackbars = fragment.snackbars
                // Walking from the last index down keeps the lower indices valid after each
                // removeAt shifts the entries above it.
                for (index in snackbars.size() - 1 downTo 0) {
                    if (snackbars.valueAt(index) != null) {
                        val loaderId = snackbars.keyAt(index)
                        // Only entries with a non-null snackbar are removed; null entries stay in
                        // the array untouched.
                        snackbars.removeAt(index)
                        // Only the page loader (159) is retried, and only while resumed. Every
                        // other stored snackbar is dropped.
                        if (loaderId == 159 && fragment.isResumed) {
                            fragment.paginator.loadCurrentPage()
                        }
                    }
                }
            }
            10 -> {
                val fragment = listeningHost as HealingFeedFragment
                if (fragment.isResumed) {
                    // A currentType of -1 is read as type 0, so it still reloads; type 4 never
                    // triggers a reload here.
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
                    // Restarting loader 0 with null args discards the previous loader's data and
                    // starts a fresh load through the fragment's picker callbacks.
                    LoaderManager.getInstance(fragment).restartLoader(
                        0,
                        null,
                        fragment.pickerLoaderCallbacks
                    )
                }
            }
            13 -> {
                val fragment = listeningHost as GroupsLoadingController
                // Unlike the fragment branches around it, this one has no resumed check.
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
                // Reloads only when the fragment is both resumed and has ttcEnabled set.
                if (fragment.isResumed && fragment.ttcEnabled) {
                    fragment.startLoaders(true)
                }
            }
            16 -> {
                val fragment = listeningHost as NativeArticleFragment2
                if (fragment.isResumed) {
                    // The reference is dropped without calling dismiss before the articles for
                    // currentWeek are reloaded.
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
