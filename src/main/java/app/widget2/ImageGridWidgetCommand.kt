/*
 * Builds a grid widget of feeding-type icons under the baby's name; each icon opens a logging
 * popup for its type. A fixed list of six feeding ids is split across the number of rows given by
 * an integer resource, and each row is filled left to right. The three companion lookups map each
 * id to an icon, a background and a title. The base command calls createRemoteViews and pushes the
 * result to its widget ids.
 */
package app.widget2

import android.accounts.Account
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews
import app.account.AccountUtil
import app.consent.util.IntentActions
import app.tracking4.NotificationTags
import com.zennezo.R
import com.zennezo.ui.ParcelCreator
import com.zennezo.ui.fragment.NativeArticleFragment
import consent.webview.BootstrapHelper
import kotlin.math.ceil

class ImageGridWidgetCommand : UpdateWidgetBaseCommand {

    constructor(account: Account?, widgetIds: IntArray) : super(account, widgetIds)

    constructor(p: Parcel) : super(p)

    override fun createRemoteViews(context: Context): RemoteViews {
        val views: RemoteViews = RemoteViews(context.packageName, R.layout.appwidget2_image_grid_layout)

        val userProfile = AccountUtil.getAccountInfo(context, account)
        var babyName: String = userProfile.babyName
        if (!userProfile.isBabyBorn ||
            babyName.equals("Baby-To-Be", ignoreCase = true) ||
            babyName.equals("Baby", ignoreCase = true)) {
            babyName = context.getString(R.string.appwidget2_default_baby_name_text)
        }
        views.setTextViewText(R.id.baby_name_text_view, babyName)

        // These set the display order of the cells. Ids 6 and 7 have entries in the lookups but
        // are not placed in this grid.
        val feedingIds: List<Int> = arrayListOf(1, 2, 8, 3, 4, 5)
        val rowCount = context.resources.getInteger(R.integer.appwidget2_grid_layout_rows)
        val popupLabel = NotificationTags.WIDGET_BRT_MEDIUM

        // Clears any children the aggregator holds from the layout, so only the rows added below
        // appear.
        views.removeAllViews(R.id.rows_aggregator)

        val res = context.resources

        val numberOfItems = feedingIds.size
        // The items per row are rounded up: six items over 1, 2 or 3 rows give 6, 3 or 2 per row.
        val numberOfItemsInRow = ceil(numberOfItems.toDouble() / rowCount).toInt()

        var i = 0
        var rowContainer: RemoteViews? = null
        // A row keeps taking items until the running index reaches a multiple of items-per-row or
        // the end of the list; with 2 rows of 3, row 0 takes indexes 0–2 and row 1 takes 3–5. The
        // do-while always takes at least one item, so rowCount must not exceed the rows the items
        // can fill.
        for (r in 0 until rowCount) {
            rowContainer = RemoteViews(context.packageName, R.layout.appwidget2_image_grid_row_layout)
            do {
                val feedingId = feedingIds[i++]
                val feedingLayout = RemoteViews(context.packageName, R.layout.appwidget2_image_grid_item_layout)

                val srcId = getSrcId(feedingId)
                feedingLayout.setImageViewResource(android.R.id.icon, srcId)

                val backgroundId = getBackgroundId(feedingId)
                // setBackgroundResource is invoked by name on the icon view. An id with no mapping
                // passes 0, which sets no background.
                feedingLayout.setInt(android.R.id.icon, "setBackgroundResource", backgroundId)

                val titleId = getFeedingTitleId(feedingId)
                val feedingTitle = res.getString(titleId)
                // The same title string serves as the icon's content description and as the popup
                // label passed to createPendingIntent.
                feedingLayout.setContentDescription(android.R.id.icon, feedingTitle)

                // A feeding id with no URI falls back to the history screen instead of throwing.
                val uri = NativeArticleFragment.getFeedingUri(feedingId)
                    ?: Uri.withAppendedPath(IntentActions.CONTENT_SCHEME_URI, "history")
                feedingLayout.setOnClickPendingIntent(android.R.id.icon, BootstrapHelper.createPendingIntent(
                    context,
                    305,
                    uri,
                    feedingTitle,
                    popupLabel))

                rowContainer.addView(R.id.feedings_container_layout, feedingLayout)
            } while (!(i % numberOfItemsInRow == 0 || i >= numberOfItems))
            views.addView(R.id.rows_aggregator, rowContainer)
        }

        // Pad the last row with empty cells
        if (rowContainer != null) {
            // Counts the cells missing from the last row: 7 items at 3 per row give modulo 1, so 2
            // empty cells would be added. For the six fixed ids over 1, 2 or 3 rows the modulo is
            // 0 and nothing is added.
            val modulo = numberOfItems % numberOfItemsInRow
            if (modulo > 0) {
                for (i in 0 until numberOfItemsInRow - modulo) {
                    val emptySpaceLayout = RemoteViews(context.packageName, R.layout.appwidget2_image_grid_item_layout)
                    emptySpaceLayout.setImageViewResource(
                        android.R.id.icon,
                        R.drawable.ic_empty
                    )
                    // Empty cells get the empty icon and description but no click intent.
                    emptySpaceLayout.setContentDescription(
                        android.R.id.icon,
                        res.getString(R.string.feeding_empty)
                    )
                    rowContainer.addView(R.id.feedings_container_layout, emptySpaceLayout)
                }
            }
        }

        return views
    }

    companion object {
        /**
         * Maps a feeding id to its icon drawable; any id not listed keeps ic_empty.
         */
        private fun getSrcId(feedingId: Int): Int {
            var resourceId = R.drawable.ic_empty
            when (feedingId) {
                1 -> resourceId = 2131231263
                2 -> resourceId = 2131231261
                3 -> resourceId = 2131231550
                4 -> resourceId = 2131231375
                5 -> resourceId = 2131231573
                6 -> resourceId = 2131231319
                7 -> resourceId = 2131231614
                8 -> resourceId = 2131231408
            }
            return resourceId
        }

        /**
         * Ids 1, 2 and 8 share one background drawable; any id not listed returns 0.
         */
        private fun getBackgroundId(feedingId: Int): Int {
            var resourceId = 0
            when (feedingId) {
                1, 2, 8 -> resourceId = 2131230899
                3 -> resourceId = 2131230902
                4 -> resourceId = 2131230901
                5 -> resourceId = 2131230903
                6 -> resourceId = 2131230900
                7 -> resourceId = 2131230908
            }
            return resourceId
        }

        /**
         * Defaults to feeding_empty; ids 4 and 5 reuse the diaper and sleep log labels.
         */
        private fun getFeedingTitleId(feedingId: Int): Int {
            var resourceId = R.string.feeding_empty
            when (feedingId) {
                1 -> resourceId = 2132017998
                2 -> resourceId = 2132017997
                3 -> resourceId = 2132018003
                4 -> resourceId = R.string.log_diaper
                5 -> resourceId = R.string.log_sleep
                6 -> resourceId = 2132018000
                7 -> resourceId = 2132018008
                8 -> resourceId = 2132018005
            }
            return resourceId
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ImageGridWidgetCommand> = ParcelCreator(17)
    }
}
