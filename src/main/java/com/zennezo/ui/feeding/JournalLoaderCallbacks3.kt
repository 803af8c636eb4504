/*
 * Serves two kinds of loader for the journal timeline, chosen by the loaderType given at
 * construction. Type 0 loads an activity of type 14 for a child and pushes its weight and start
 * time into the adapter; any other type loads the journal mode for an account. For the mode
 * loader, creation shows the progress indicator and completion hides it, then sets the fragment's
 * mode and section, tracks the screen, and updates the adapter's header and week boundaries. In
 * both paths the adapter reloads only when the new values differ from those it holds.
 */
package com.zennezo.ui.feeding

import app.activity.BottleActivity2
import android.accounts.Account
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import compat.BundleUtils
import app.sync2.JournalMerged
import app.consent.util.IntentActions
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.JournalModeResponse
import app.breastfeeding.Target
import java.util.Objects

class JournalLoaderCallbacks3(
    val f: JournalHistoryTimelineFragment,
    val loaderType: Int,
) : LoaderManager.LoaderCallbacks<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        when (loaderType) {
            0 -> {
                // Type 0 accepts only id 6 with a bundle; anything else throws.
                if (id == 6 && args != null) {
                    // The child id defaults to -1 when absent, and -1 is also passed as the second
                    // buildSelection argument.
                    val childId = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1)

                    val activityBuilder = FeedingCursorLoader.buildSelection(childId, -1)

                    // The base child query is narrowed with "activity_type=?". Exactly one
                    // argument, "14", is appended to match the one added placeholder. The rows
                    // compare with the first weight (the earliest), as their "Since" date says.
                    return ActivityHistoryLoader(
                        f.requireContext(),
                        JournalMerged.CONTENT_URI,
                        childId,
                        -1,
                        (activityBuilder.first as String?) + " AND activity_type=?",
                        (activityBuilder.second as Array<String>) +
                                14.toString(),
                        "date_start ASC",
                    )
                } else {
                    throw IllegalArgumentException()
                }
            }

            else -> {
                // Progress is turned on here and turned off in onLoadFinished when an id-4 result
                // arrives while the fragment has a host.
                JournalHistoryTimelineFragment.setProgressVisible(f, true)
                val context = f.requireContext()
                val params = args!!
                val account =
                    BundleUtils.getParcelable(params, IntentActions.EXTRA_ACCOUNT, Account::class.java)
                return when (id) {
                    4 -> {
                        JournalModeLoader(context, account)
                    }

                    else -> throw IllegalArgumentException(
                        "Unsupported loader id=$id",
                    )
                }
            }
        }

    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any) {
        when (loaderType) {
            0 -> {
                val outcome = data as Outcome<*>
                // A null value leaves the adapter untouched.
                val entry = outcome.value as BottleActivity2?
                if (entry != null) {
                    val adapter = f.adapter
                    if (adapter != null) {
                        val newValue = entry.weight
                        val newTime = entry.startTime
                        val currentVolume = adapter.latestValue
                        val currentTime = adapter.latestTime

                        // Check latest value.
                        val equals = CommonUtils.isNearlyEqual(currentVolume, newValue) &&
                                currentTime == newTime

                        if (!equals) {
                            adapter.latestValue = newValue
                            adapter.latestTime = newTime
                            adapter.reloadItems()
                        }
                    }
                }
            }

            else -> {
                val outcome = data as Outcome<*>
                when (loader.id) {
                    4 -> {
                        // A result that arrives after the fragment lost its host is dropped, and
                        // the progress indicator is left as it is.
                        if (f.host != null) {
                            JournalHistoryTimelineFragment.setProgressVisible(f, false)
                            // After an error the loader is destroyed, but the steps below still
                            // run; a null value gives mode 0 and no target.
                            if (outcome.exception != null) {
                                val lm: LoaderManager = LoaderManager.getInstance(f)
                                NavigationUtils.destroyLoader(lm, loader.id)
                            }

                            val response = outcome.value as JournalModeResponse?
                            val headerItem: Target?
                            if (response != null) {
                                f.mode = response.mode
                                headerItem = response.target
                            } else {
                                f.mode = 0
                                headerItem = null
                            }

                            // Section.
                            f.section = if (headerItem != null) {
                                val child = headerItem.child
                                if (child != null) {
                                    if (child.hasReportedBirth) "baby" else "preg"
                                } else if (headerItem.ttc == null && headerItem.healing != null) {
                                    "healing"
                                } else {
                                    "ttc"
                                }
                            } else {
                                "ttc"
                            }
                            // Screen tracking runs on each result after the section is set,
                            // whether or not anything changed.
                            f.trackScreenIfVisible()

                            val adapter = f.adapter
                            if (adapter != null) {
                                val mode = f.mode
                                // Objects.equals treats two null targets as equal, so a repeated
                                // empty result causes no reload.
                                if (adapter.headerCount2 != mode ||
                                    !Objects.equals(adapter.headerItem2, headerItem)
                                ) {
                                    adapter.headerCount2 = mode
                                    adapter.headerItem2 = headerItem

                                    // Compute week ranges.
                                    adapter.boundaries =
                                        if (mode == 1 || mode == 2) run {
                                            val child = headerItem!!.child!!
                                            FeedingTimelineAdapter.computeWeekRanges(
                                                child.expectedBirthday,
                                                if (child.hasReportedBirth) child.birthday else Long.MIN_VALUE,
                                                System.currentTimeMillis(),
                                            )
                                        } else FeedingTimelineAdapter.EMPTY_RANGE

                                    adapter.reloadItems()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reset releases nothing; the adapter keeps its last values.
     */
    override fun onLoaderReset(loader: Loader<Any>) {
    }

}
