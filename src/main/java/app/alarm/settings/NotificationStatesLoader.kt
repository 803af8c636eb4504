package app.alarm.settings

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import com.zennezo.utils.ConvertingCursorLoader

/**
 * Reads item types, item local ids and enabled flags from a cursor
 * into a [NotificationStatesResponse].
 *
 * @param context a [Context]
 * @param uri the [Uri] to query
 * @param projection a projection
 * @param selection a selection string
 * @param selectionArgs a selection args
 * @param notificationTypes notification types; its size is used as the initial capacity
 */
class NotificationStatesLoader(
    context: Context,
    uri: Uri,
    projection: Array<String>?,
    selection: String?,
    selectionArgs: Array<String>?,
    private val notificationTypes: IntArray
) : ConvertingCursorLoader(context, uri, projection, selection, selectionArgs, null) {

    /**
     * Columns are read by position: 0 is the item type, 1 the item local id, 2 the enabled flag.
     * If an item type repeats, the last row's values win.
     */
    override fun convertCursor(cursor: Cursor): Any? {
        // Only a capacity hint; item types not listed in notificationTypes are still stored.
        val size = notificationTypes.size
        val isEnabledStates = SparseBooleanArray(size)
        val itemLocalIds = SparseIntArray(size)
        while (cursor.moveToNext()) {
            try {
                val itemType = cursor.getInt(0)
                val itemLocalId = cursor.getInt(1)
                val isEnabled = cursor.getInt(2)
                itemLocalIds.put(itemType, itemLocalId)
                // Any value above zero counts as enabled; zero and negative values read as
                // disabled.
                isEnabledStates.put(itemType, isEnabled > DEFAULT_VALUE)
            } catch (e: IllegalArgumentException) {
                // A row that fails to read is logged and skipped, so the remaining rows still
                // load.
                Log.e(
                    "GetJournalNotificationAlarmsStateLoader",
                    "Unable to read "
                )
            }
        }
        return NotificationStatesResponse(isEnabledStates, itemLocalIds)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
