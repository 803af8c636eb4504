/*
 * Serves the timeline adapter's row callbacks and a loader for an extra widget, acting on the
 * fragment passed in. Entry changes are saved through an ActivityBatchCommand and then reported
 * twice to the tracker. Clicks on related content bookmark it for a signed-in user and then open a
 * link. The loader part creates an AccountTextLoader for id 6, and when it finishes it hands a
 * changed widget group to the adapter as its sponsor.
 */
package com.zennezo.ui.feeding

import android.accounts.Account
import android.os.Bundle
import android.view.View
import app.activity.Activity2
import content.articles.ArticleWidgetGroup
import app.breastfeeding.Event
import app.consent.util.IntentActions
import app.helpers.AppHelpers
import app.loaders.AccountTextLoader
import app.sync2.History
import app.taskloader.Loader
import app.tracking4.Trackable
import app.tracking4.TrackingHelper
import com.zennezo.content.commands.AddToBookmarksCommand
import com.zennezo.utils.Outcome
import feeding.sync.ActivityBatchCommand
import loader2.LoaderCallbacks

class FeedingItemCallbacks(@JvmField val fragment: FeedingHistoryTimelineFragment) : TrackerView,
    LoaderCallbacks, Trackable {

    override fun getTitle(): String {
        return fragment.lqdSetting
    }

    override fun getSubtitle(): String {
        return fragment.measurementSystem
    }

    override fun onValueChanged(link: String) {
        FeedingHistoryTimelineFragment.openLink(fragment, link)
    }

    /**
     * Changes go to the value returned by copy(), with updatedAt set to now, before the command
     * runs. Both tracking calls use that value's activityType.
     */
    override fun onEntry(entry: Activity2) {
        val fragment = fragment
        val e = entry.copy()
        // Update the modification time.
        e.updatedAt = System.currentTimeMillis()
        ActivityBatchCommand(0, e, 4, arrayOf(Event.fromType(e.activityType))).execute(
            fragment.requireContext(), null
        )
        // Log analytics.
        fragment.tracker.trackActivityUpdated(
            e.activityType, "Feeding Tracker", "Feeding Tracker | History"
        )
        fragment.tracker.trackBabyRoutineTap(
            "Feeding Tracker | History",
            "Feeding Tracker",
            TrackingHelper.buildEventParams(
                true,
                false,
                e,
                fragment.requireContext()
            )
        )
    }

    override fun onItemClick(item: FeedingItem) {
        val fragment = fragment
        when (item.type) {
            0 -> {
                val content = (item as RelatedContentItem).content
                val profileId = fragment.presenter.authState.userId
                // A userId of 0 or below skips the bookmark, but the link below is still opened.
                if (profileId > 0) {
                    val uri = History.CONTENT_URI
                    val command = AddToBookmarksCommand(uri, profileId, content)
                    command.execute(fragment.requireActivity(), null)
                }
            }
        }
        // Runs for every item type and uses the item's subtitle as the link.
        FeedingHistoryTimelineFragment.openLink(fragment, item.subtitle)
    }

    override fun onRowClick(entry: Activity2, view: View) {
        val builder = TrackerIntentBuilder()
        builder.setActivity(entry)
        val intent = builder.buildIntent(fragment.requireContext())
        fragment.startActivity(intent)
    }

    /**
     * These two labels match the literals that onEntry passes to the tracker.
     */
    override fun getSubtitle2(): String {
        return "Feeding Tracker"
    }

    override fun getLabel2(): String {
        return "Feeding Tracker | History"
    }

    /** Tracked only while the timeline itself may be tracked. */
    override fun isDisplayable(): Boolean = fragment.isDisplayable()

    /**
     * args must be non-null for every id, because it is read before the id is checked. The widget
     * id string is required only for id 6, and use-cache defaults to true when it is absent.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        val identifier: String? =
            args!!.getString(FeedingHistoryTimelineFragment.OTHER_TOPICS_WIDGET_ID_KEY)
        val account =
            AppHelpers.getParcelableCompat<Account>(args, IntentActions.EXTRA_ACCOUNT, Account::class.java)
        val useCache = args.getBoolean(IntentActions.EXTRA_USE_CACHE, true)
        when (id) {
            6 -> return AccountTextLoader(
                fragment.requireContext(),
                account,
                identifier!!,
                useCache
            )

            else -> throw IllegalArgumentException()
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        // data must be an Outcome. A null value keeps the current sponsor, and the adapter
        // refreshes only when the new group differs, by equals, from the one it holds.
        val widget =
            (data as Outcome<*>).value as ArticleWidgetGroup?
        if (widget != null) {
            val adapter = fragment.adapter
            if (adapter != null && adapter.sponsor != widget) {
                adapter.sponsor = widget
                adapter.refresh()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
    }
}
