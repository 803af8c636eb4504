package app.alarm.settings

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.zennezo.notification.UserNotificationAlarmCursorHelper
import com.zennezo.utils.ConvertingCursorLoader

/**
 * The alarm settings screens' query loader (FragmentCallbackHolder kind 22): reads the first row
 * of the alarms table that matches, as a UserNotificationAlarm, or null when no row matches. The
 * result is an Outcome whose value is that alarm; it reloads when the alarm rows change.
 */
class AlarmQueryLoader(
    context: Context,
    uri: Uri,
    selection: String?,
    selectionArgs: Array<String>?
) : ConvertingCursorLoader(
    context, uri, UserNotificationAlarmCursorHelper.COLUMNS, selection, selectionArgs, null
) {

    override fun convertCursor(cursor: Cursor): Any? {
        if (!cursor.moveToFirst()) {
            return null
        }
        // restoreAlarm logs and returns null for a row it cannot read.
        return UserNotificationAlarmCursorHelper(cursor).restoreAlarm(cursor)
    }
}
