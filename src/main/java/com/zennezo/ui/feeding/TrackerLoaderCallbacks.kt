/*
 * Serves two loaders for the feeding history screen, chosen by the loaderType given at
 * construction. Type 0 answers id 1 by loading activity history for a child from a start date,
 * then stores the result as the fragment's source filter and starts ad loading for that child. Any
 * other type answers id 6 by loading a widget group for an account and installs it as the
 * adapter's sponsor, refreshing the list when the object differs.
 */
package com.zennezo.ui.feeding

import app.activity.Activity2
import android.accounts.Account
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome
import compat.BundleUtils
import app.consent.util.IntentActions
import app.loaders.AccountTextLoader
import content.articles.ArticleWidgetGroup

class TrackerLoaderCallbacks(
    val f: FeedingHistoryFragment,
    val loaderType: Int,
) : LoaderManager.LoaderCallbacks<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        when (loaderType) {
            0 -> {
                // Type 0 accepts only id 1 with a bundle; the child id and start date default to
                // -1 when absent.
                if (id == 1 && args != null) {
                    val childId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1)

                    val fromDate = args.getLong(TrackerActivity.EXTRA_START_DATE_MS, -1)

                    return ActivityHistoryLoader.forRange(
                        f.requireContext(),
                        childId,
                        fromDate,
                    ) as Loader<Any>
                } else {
                    throw IllegalArgumentException()
                }
            }

            else -> {
                // All values are read before the id is checked: a null bundle throws first, and a
                // missing widget id throws at asset!! once the id is 6.
                val params = args!!

                val asset = params.getString(FeedingHistoryFragment.otherTopicsWidgetIdKey)

                val account = BundleUtils.getParcelable(
                    params,
                    IntentActions.EXTRA_ACCOUNT,
                    Account::class.java,
                )

                // Refresh defaults to true when the key is absent.
                val refresh = params.getBoolean(IntentActions.EXTRA_REFRESH, true)
                if (id == 6) {
                    return AccountTextLoader(
                        f.requireContext(),
                        account,
                        asset!!,
                        refresh,
                    )
                } else {
                    throw IllegalArgumentException()
                }
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any) {
        when (loaderType) {
            0 -> {
                val outcome = data as Outcome<*>
                val activity = outcome.value as Activity2?
                val lm: LoaderManager = LoaderManager.getInstance(f)
                // On error the loader is destroyed, yet the source filter is still set and ads
                // still load with the value, which may be null.
                if (outcome.exception != null) {
                    NavigationUtils.destroyLoader(lm, loader.id)
                }
                f.sourceFilter = activity
                f.loadAdsForChild(lm, activity)
            }

            else -> {
                val outcome = data as Outcome<*>
                val widget = outcome.value as ArticleWidgetGroup?
                val adapter = f.adapter
                if (widget != null && adapter != null) {
                    // Identity is compared, not equality, so an equal but new group object still
                    // replaces the sponsor and refreshes; a null widget or adapter changes
                    // nothing.
                    if (adapter.sponsor !== widget) {
                        adapter.sponsor = widget
                        adapter.refresh()
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }

}
