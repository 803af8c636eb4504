package app.community2

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.SelectionListener
import app.account.AccountKeys
import app.adapter2.SectionedAdapter
import app.compat.BundleUtils
import app.model.Group
import app.provider.FeedingHistoryContract
import app.provider.FeedingJournalContract
import app.provider.GroupsContract
import com.zennezo.ui.feeding.BaseFeedingFragment
import com.zennezo.ui.feeding.FeedingFilter
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.FeedingJournalFragment
import com.zennezo.ui.feeding.FeedingLoader
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.utils.ObjectsContainer
import com.zennezo.utils.restorerecords.GroupsCursorHelper

/**
 * Mode 0 serves CommunityDiscoverFragment, mode 1 FeedingHistoryTimelineFragment and any other value
 * FeedingJournalFragment, so owner must be of the type its mode casts it to.
 */
class MultiLoaderCallbacks : BaseLoaderCallbacks {

    val mode: Int
    val owner: BaseFragment

    constructor(container: BaseFeedingFragment, items: SectionedAdapter, helper: EndlessScrollHelper, mode: Int) : super(container, items, helper) {
        this.mode = mode
        owner = container
    }

    /**
     * Always mode 0; owner is kept apart from container, though both are CommunityDiscoverFragment.
     */
    constructor(owner: CommunityDiscoverFragment, container: CommunityDiscoverFragment, items: SelectionListener, helper: EndlessScrollHelper) : super(container, items, helper) {
        mode = 0
        this.owner = owner
    }

    /**
     * These callbacks only load pages and never compile a statement, so sql must not be read.
     */
    override val sql: String
        get() = throw UnsupportedOperationException()

    override fun createLoader(context: Context?, id: Int, args: Bundle?): Loader<ObjectsContainer<*>> = when (mode) {
        0 -> {
            // Args must not be null here; a missing bundle throws.
            val userId = args!!.getLong(AccountKeys.KEY_USER_ID)
            val page = args.getInt(CommunityDiscoverFragment.EXTRA_PAGE)
            val pageCount = args.getInt(CommunityDiscoverFragment.EXTRA_PAGE_COUNT)
            val uri = GroupsContract.CONTENT_URI
            val projection = GroupsCursorHelper.COLUMNS
            // Only groups of this user with a state of at least 16 and below 32 are selected.
            val selectionArgs = arrayOf(userId.toString(), 16.toString(), 32.toString())
            GroupsLoader(context, uri, projection, "user_id=? AND state>=? AND state<?", selectionArgs,
                    "title COLLATE NOCASE ASC", page, pageCount, 10, Group::class.java)
        }
        1 -> {
            // Missing ids fall back to -1, missing times to Long.MIN_VALUE and missing pages to 1.
            val userId = args!!.getLong(TrackerActivity.EXTRA_USER_ID, -1L)
            val childId = args.getLong(TrackerActivity.EXTRA_CHILD_ID, -1L)
            val startTime = args.getLong(FeedingHistoryTimelineFragment.ARG_START_TIME, Long.MIN_VALUE)
            val endTime = args.getLong(FeedingHistoryTimelineFragment.ARG_END_TIME, Long.MIN_VALUE)
            val page = args.getInt(FeedingHistoryTimelineFragment.ARG_PAGE, 1)
            val pageCount = args.getInt(FeedingHistoryTimelineFragment.ARG_PAGE_COUNT, 1)
            val filter = BundleUtils.getParcelable(args, FeedingHistoryTimelineFragment.ARG_FILTER, FeedingFilter::class.java)
            val fragment = owner as FeedingHistoryTimelineFragment
            // Progress is shown as soon as the load starts and hidden again in onLoadFinished.
            fragment.progressView.visibility = View.VISIBLE
            FeedingLoader.getJournalInstance(fragment.requireContext(), FeedingHistoryContract.CONTENT_URI, userId, childId,
                    startTime, endTime, page, pageCount, filter, 25)
        }
        else -> {
            val userId = args!!.getLong(TrackerActivity.EXTRA_USER_ID, -1L)
            val startTime = args.getLong(FeedingJournalFragment.ARG_START_TIME, Long.MIN_VALUE)
            val endTime = args.getLong(FeedingJournalFragment.ARG_END_TIME, Long.MIN_VALUE)
            val page = args.getInt(FeedingJournalFragment.ARG_PAGE, 1)
            val pageCount = args.getInt(FeedingJournalFragment.ARG_PAGE_COUNT, 1)
            val filter = BundleUtils.getParcelable(args, FeedingJournalFragment.ARG_FILTER, FeedingFilter::class.java)
            val fragment = owner as FeedingJournalFragment
            FeedingJournalFragment.setProgressVisible(fragment, true)
            // The journal is not tied to a child, so -1 is passed as the child id.
            FeedingLoader.getJournalInstance(fragment.requireContext(), FeedingJournalContract.CONTENT_URI, userId, -1L,
                    startTime, endTime, page, pageCount, filter, 25)
        }
    }

    override fun onLoadFinished(loader: Loader<ObjectsContainer<*>>, data: ObjectsContainer<*>) {
        when (mode) {
            0 -> {
                val groupsLoader = loader as GroupsLoader
                val fragment = owner as CommunityDiscoverFragment
                // The total is set before the pages are delivered to the adapter.
                fragment.adapter.totalCount = groupsLoader.totalCount
                super.deliverResult(loader, data)
                val layoutManager = fragment.recyclerView.layoutManager as LinearLayoutManager?
                val pagedList = fragment.adapter.pagedList
                // Keep the list at the top while only the first page is shown
                if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                        && pagedList.pages.size == 1 && pagedList.firstPageNumber() == 1) {
                    // With only page 1 shown and its first item fully visible, the list is held at
                    // the top.
                    layoutManager.scrollToPosition(0)
                }
                // The current pages are cached under a fixed key.
                fragment.cacheProvider.getCache().put("W7.n", pagedList)
                // hasItems must be updated before updateEmptyState reads it.
                fragment.hasItems = pagedList.itemCount() > 0
                fragment.updateEmptyState()
            }
            1 -> {
                super.deliverResult(loader, data)
                val fragment = owner as FeedingHistoryTimelineFragment
                // The filter counts as applied only once its results have been delivered.
                fragment.appliedFilter = fragment.currentFilter
                fragment.progressView.visibility = View.GONE
            }
            else -> {
                val fragment = owner as FeedingJournalFragment
                val journalAdapter = fragment.journalAdapter
                // Without an adapter the loaded range is not recorded, but results are still
                // delivered.
                if (journalAdapter != null) {
                    val feedingLoader = loader as FeedingLoader
                    journalAdapter.loadedFrom = feedingLoader.loadedFrom
                    journalAdapter.loadedTo = feedingLoader.loadedTo
                }
                super.deliverResult(loader, data)
                fragment.appliedFilter = fragment.currentFilter
                FeedingJournalFragment.setProgressVisible(fragment, false)
            }
        }
    }

}
