/*
 * Creates and handles the loaders behind the feeding history screen, choosing by loaderType. Type
 * 0 accepts only id 3 and builds an ActivityListLoader from bundle arguments, and its result
 * replaces the adapter's snapshot data. Every other type accepts only id 5, builds an
 * AccountTextLoader, and its result becomes a titled section in the adapter. Unknown ids and
 * missing arguments end in an exception rather than a null loader.
 */
package com.zennezo.ui.feeding

import android.accounts.Account
import android.os.Bundle
import app.consent.util.IntentActions
import app.helpers.AppHelpers
import app.loaders.AccountTextLoader
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome
import content.articles.ArticleWidgetGroup
import com.zennezo.feeding.datablocks.SnapshotsBlock
import app.taskloader.Loader
import loader2.LoaderCallbacks

class JournalLoaderCallbacks4(
    val fragment: FeedingHistoryFragment,
    val loaderType: Int
) : LoaderCallbacks {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
        return when (loaderType) {
            0 -> {
                when (id) {
                    3 -> {
                        // Null args make the safe call yield null, which falls through to
                        // IllegalArgumentException.
                        args?.run {
                            // A missing value defaults to -1, as does the child id below.
                            val dateInMillis =
                                getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1)
                            val childId =
                                getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1)
                            // Bundle.getLong without a default returns 0 for a missing key, so an
                            // absent range becomes 0.
                            val fromTime = getLong(FeedingHistoryFragment.fromDateKey)
                            val toTime = getLong(FeedingHistoryFragment.toDateKey)
                            // A missing snapshot type is 0.
                            val snapshotType = getInt(
                                FeedingHistoryFragment.snapshotTypeKey, 0
                            )
                            // "ML" is used when no unit is stored. A stored name that is not a
                            // LiquidUnit constant makes valueOf throw.
                            val liquidType = LiquidUnit.valueOf(
                                getString(FeedingHistoryFragment.liquidTypeKey, "ML")
                            )
                            ActivityListLoader(
                                fragment.requireContext(),
                                dateInMillis,
                                childId,
                                fromTime,
                                toTime,
                                snapshotType,
                                liquidType
                            )
                        } ?: throw IllegalArgumentException()
                    }


                    else -> throw IllegalArgumentException()
                }
            }

            else -> {
                // Here null args throw NullPointerException instead of IllegalArgumentException.
                args!!.run {
                    // The widget id may be null here, and the !! below makes a missing one throw
                    // when id is 5.
                    val widgetId =
                        getString(FeedingHistoryFragment.recommendedReadingWidgetIdKey)
                    val account = AppHelpers.getParcelableCompat(
                        this,
                        IntentActions.ACCOUNT_KEY,
                        Account::class.java
                    )
                    // The account and the enabled flag are read before the id check; enabled
                    // defaults to true.
                    val enabled = getBoolean(IntentActions.ENABLED_KEY, true)
                    when (id) {
                        5 -> {
                            AccountTextLoader(
                                fragment.requireContext(),
                                account,
                                widgetId!!,
                                enabled
                            )
                        }

                        else -> throw IllegalArgumentException()
                    }
                }
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (loaderType) {
            0 -> {
                // Any result that is not an Outcome throws ClassCastException here.
                data as Outcome<*>
                val listLoader = loader as ActivityListLoader
                val screenType = listLoader.screenType
                val feedingState = data.value as SnapshotsBlock?
                if (data.exception != null) {
                    // On failure the loader is destroyed, but the adapter is still updated below
                    // with whatever value the outcome holds, possibly null.
                    val lm = loader2.LoaderManager.getInstance(fragment)
                    NavigationUtils.destroyLoader(lm, loader.id)
                }
                // Update adapter dataset.
                val adapter = fragment.adapter
                if (adapter != null) {
                    val child = fragment.activeChild
                    // With no active child or a null name, the category falls back to "Baby".
                    val category = child?.name
                        ?: "Baby"
                    // Snapshots are compared by identity, so a new but equal block still triggers
                    // refresh; refresh runs only when one of the three values changed.
                    if (adapter.feedingState !== feedingState || adapter.category != category || screenType != adapter.layoutMode) {
                        adapter.feedingState = feedingState
                        adapter.category = category
                        adapter.layoutMode = screenType
                        adapter.refresh()
                    }
                }
            }

            else -> {
                // A null group leaves the adapter untouched.
                val json = (data as Outcome<*>).value as ArticleWidgetGroup?
                if (json != null) {
                    val title = json.title
                    // Update adapter dataset.
                    val adapter = fragment.adapter
                    adapter?.setSection(title, FeedingItem.wrapEntries(json.items))
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
        // do nothing
    }
}
