/*
 * Builds and finishes the paged feeding-history or journal-history load for a timeline fragment,
 * choosing the branch by mode. createLoader reads the query from the args Bundle, shows the
 * fragment's progress indicator and returns a FeedingLoader on the matching content URI.
 * onLoadFinished passes the result to the base deliverResult, which fills the adapter and the
 * scroll helper, then does the mode's own bookkeeping and hides the progress. The base class
 * refuses every loader id but 0 and destroys that loader after delivering to a hosted fragment, so
 * the next load goes through createLoader again.
 */
package app.community2

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.loader.content.Loader
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.EndlessScrollHelper
import app.adapter2.SectionedAdapter
import app.helpers.getParcelableCompat
import app.sync2.FeedingMerged
import app.sync2.JournalMerged
import com.zennezo.ui.feeding.BaseFeedingFragment
import com.zennezo.ui.feeding.FilterState
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.JournalHistoryTimelineFragment
import com.zennezo.ui.feeding.FeedingLoader
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.utils.Outcome

/**
 * Mode 1 serves FeedingHistoryTimelineFragment and any other value JournalHistoryTimelineFragment,
 * so owner must be of the type its mode casts it to.
 */
class MultiLoaderCallbacks : BaseLoaderCallbacks {

    val mode: Int
    /**
     * This is the same fragment as the base target, typed as BaseFragment so that each branch
     * casts it to its mode's fragment class.
     */
    val owner: BaseFragment

    constructor(container: BaseFeedingFragment<*>, items: SectionedAdapter, helper: EndlessScrollHelper, mode: Int) : super(container, items, helper) {
        this.mode = mode
        owner = container
    }

    // FeedingLoader is a raw Java loader whose results are Outcomes.
    @Suppress("UNCHECKED_CAST")
    override fun createLoader(context: Context?, id: Int, args: Bundle?): Loader<Outcome<*>> = when (mode) {
        1 -> {
            // args must be non-null here. A missing key falls back to -1 for the ids,
            // Long.MIN_VALUE for the times and 1 for the page and the page count.
            val userId = args!!.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
            val childId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
            val startTime = args.getLong(FeedingHistoryTimelineFragment.ARG_START_TIME, Long.MIN_VALUE)
            val endTime = args.getLong(FeedingHistoryTimelineFragment.ARG_END_TIME, Long.MIN_VALUE)
            val page = args.getInt(FeedingHistoryTimelineFragment.ARG_PAGE, 1)
            val pageCount = args.getInt(FeedingHistoryTimelineFragment.ARG_PAGE_COUNT, 1)
            val filter = args.getParcelableCompat(FeedingHistoryTimelineFragment.ARG_FILTER, FilterState::class.java)
            val fragment = owner as FeedingHistoryTimelineFragment
            fragment.progressView.visibility = View.VISIBLE
            // Both branches pass 25 as the last argument, and only this branch narrows the query
            // by childId.
            FeedingLoader.getJournalInstance(fragment.requireContext(), FeedingMerged.CONTENT_URI, userId, childId,
                    startTime, endTime, page, pageCount, filter, 25)
        }
        else -> {
            val userId = args!!.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
            val startTime = args.getLong(JournalHistoryTimelineFragment.KEY_FROM_DATE, Long.MIN_VALUE)
            val endTime = args.getLong(JournalHistoryTimelineFragment.KEY_TO_DATE, Long.MIN_VALUE)
            val page = args.getInt(JournalHistoryTimelineFragment.KEY_PAGE, 1)
            val pageCount = args.getInt(JournalHistoryTimelineFragment.KEY_PAGE_COUNT, 1)
            val filter = args.getParcelableCompat(JournalHistoryTimelineFragment.KEY_FILTER_STATE, FilterState::class.java)
            val fragment = owner as JournalHistoryTimelineFragment
            JournalHistoryTimelineFragment.setProgressVisible(fragment, true)
            // No child is selected in journal mode, so -1L is passed, the same value mode 1 falls
            // back to when its key is absent.
            FeedingLoader.getJournalInstance(fragment.requireContext(), JournalMerged.CONTENT_URI, userId, -1L,
                    startTime, endTime, page, pageCount, filter, 25)
        }
    } as Loader<Outcome<*>>

    override fun onLoadFinished(loader: Loader<Outcome<*>>, data: Outcome<*>) {
        when (mode) {
            1 -> {
                super.deliverResult(loader, data)
                val fragment = owner as FeedingHistoryTimelineFragment
                // This runs after delivery, so the filter is recorded as applied only once its
                // pages have reached the adapter.
                fragment.appliedFilter = fragment.currentFilter
                fragment.progressView.visibility = View.GONE
            }
            else -> {
                val fragment = owner as JournalHistoryTimelineFragment
                val journalAdapter = fragment.adapter
                if (journalAdapter != null) {
                    // createLoader builds every loader through FeedingLoader.getJournalInstance,
                    // so it is read back as a FeedingLoader for its dates.
                    val feedingLoader = loader as FeedingLoader
                    // The range is copied before deliverResult so that the adapter has it when the
                    // base class sets its items or details. A null adapter skips only this step.
                    journalAdapter.rangeStart = feedingLoader.fromDate
                    journalAdapter.rangeEnd = feedingLoader.toDate
                }
                super.deliverResult(loader, data)
                JournalHistoryTimelineFragment.setProgressVisible(fragment, false)
            }
        }
    }

}
