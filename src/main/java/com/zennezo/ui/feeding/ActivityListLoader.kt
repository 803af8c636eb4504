package com.zennezo.ui.feeding

import android.content.Context
import android.database.Cursor
import app.activity.Activity2
import com.zennezo.content.WTEFeedingContract
import com.zennezo.feeding.ActivityCursorHelper
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.utils.ConvertingCursorLoader

/**
 * The feeding summary's loader: a child's entries of one user started within [rangeStart, rangeEnd]
 * (deleted ones left out), newest first, folded into one SnapshotsBlock by the builder for
 * [screenType] (SnapshotsBlock.SNAPSHOT_TODAY, _OTHER_DAYS or _SINGLE_DAY) in the liquid unit
 * [resultListener]. The result is an Outcome whose value is the block, null when no entry fed it;
 * it reloads when the feeding rows change.
 */
class ActivityListLoader(
    context: Context,
    @JvmField val userId: Long,
    @JvmField val childId: Long,
    @JvmField val rangeStart: Long,
    @JvmField val rangeEnd: Long,
    @JvmField val screenType: Int,
    @JvmField val resultListener: LiquidUnit
) : ConvertingCursorLoader(
    context,
    WTEFeedingContract.FeedingView.CONTENT_URI,
    ActivityCursorHelper.PROJECTION,
    SELECTION,
    selectionArgs(userId, childId, rangeStart, rangeEnd),
    SORT_ORDER
) {

    @JvmField
    val snapshots: FeedingEntryHolder = FeedingHistorySnapshotsFactory.getInstance(screenType, resultListener)

    override fun convertCursor(cursor: Cursor): Any? = buildSnapshots(cursor, snapshots)

    companion object {
        /** A child's entries of one user, deleted ones (op 4) left out, started within a range. */
        const val SELECTION =
            "child_local_id=? AND user_local_id=? AND op!=? AND date_start>=? AND date_start<=?"

        /** Newest first: the summaries take the first entry they see as the latest. */
        const val SORT_ORDER = "date_start DESC"

        @JvmStatic
        fun selectionArgs(userLocalId: Long, childLocalId: Long, fromDate: Long, toDate: Long): Array<String> =
            arrayOf(childLocalId.toString(), userLocalId.toString(), "4", fromDate.toString(), toDate.toString())

        /**
         * Folds every row of the cursor into the summary builder and returns its block (null when
         * no entry fed it). Rows that don't restore to an entry are skipped. The builder is cleared
         * afterwards, so the next load starts empty.
         */
        @JvmStatic
        fun buildSnapshots(cursor: Cursor, builder: FeedingEntryHolder): SnapshotsBlock? {
            val reader = ActivityCursorHelper(cursor)
            while (cursor.moveToNext()) {
                val entry: Activity2? = reader.toActivity(cursor)
                if (entry != null) {
                    builder.saveEntry(entry)
                }
            }
            val result = builder.getEntry()
            builder.clear()
            return result
        }
    }
}
