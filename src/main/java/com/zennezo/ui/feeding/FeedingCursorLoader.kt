/*
 * Turns a loaded cursor into one of two results, chosen by the constructor's mode: a list of
 * activities built from the rows, or a single alarm restored from the first row. The companion
 * builds a matching selection string and argument array for a child-and-user query that leaves out
 * one op value, and wraps them in a ContributorKey.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.zennezo.feeding.ActivityCursorHelper
import com.zennezo.notification.UserNotificationAlarmCursorHelper
import com.zennezo.utils.ConvertingCursorLoader
import app.activity.Activity2
import util.ContributorKey
import java.util.ArrayList

class FeedingCursorLoader(
    context: Context,
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    sortOrder: String?,
    private val mode: Int
) : ConvertingCursorLoader(context, uri, projection, selection, selectionArgs, sortOrder) {

    /**
     * Mode 0 walks rows from the cursor's current position with moveToNext, so a cursor not yet
     * moved yields every row. Rows for which the helper returns null are skipped, so the list can
     * hold fewer items than cursor.count, which is only its starting capacity.
     */
    override fun convertCursor(cursor: Cursor): Any? {
        return when (mode) {
            DEFAULT_MODE -> {
                val convertedArray = ArrayList<Activity2>(cursor.count)
                val helper = ActivityCursorHelper(cursor)
                while (cursor.moveToNext()) {
                    helper.toActivity(cursor)?.let { convertedArray.add(it) }
                }
                convertedArray
            }

            else -> {
                val helper = UserNotificationAlarmCursorHelper(cursor)
                // Any other mode reads only the first row and returns null for an empty cursor.
                if (cursor.moveToFirst()) {
                    helper.restoreAlarm(cursor)
                } else {
                    null
                }
            }
        }
    }

    companion object {

        private const val DEFAULT_MODE = 0

        @JvmStatic
        fun buildSelection(userLocalId: Long, childLocalId: Long) :ContributorKey {
            val selection = StringBuilder(
                "child_local_id"
            )
            val selectionArgs = mutableListOf<String>()
            if (childLocalId != -1L) {
                selection.append(" =? AND ")
                selectionArgs.add(childLocalId.toString())
            } else {
                selection.append(" IS NULL AND ")
            }

            selectionArgs.add(userLocalId.toString())
            selectionArgs.add(4.toString())
            selection.append("user_local_id").append(" =? AND ")
            selection.append("op").append(" !=?")

            return ContributorKey(selection.toString(), selectionArgs.toTypedArray())
        }

    }

}
