/*
 * Runs one UserNotificationAlarmOperationCommand in the background and turns its result bundle
 * into an Outcome that holds the returned alarm.
 */
package app.notification

import android.content.Context
import android.os.Bundle
import app.community.JobSchedulingCommand
import app.helpers.AppHelpers
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.Outcome

class UserNotificationAlarmLoader(
    context: Context,
    val alarm: UserNotificationAlarm,
    val operation: Int,
    val removeExisting: Boolean
) : CommandLoader(context) {

    init {
        localizedErrors = true
    }

    /**
     * Runs the command under the alarms lock (SetupAlarmsCommand.lock), so it never overlaps a
     * rebuild of the alarm rows or a firing alarm.
     */
    override fun loadInBackground(): Outcome<*> {
        synchronized(SetupAlarmsCommand.lock) {
            return super.loadInBackground()
        }
    }

    /**
     * removeExisting is set on the command after construction, since its constructor takes only
     * the operation and the alarm.
     */
    override fun createCommand(context: Context): JobSchedulingCommand {
        return UserNotificationAlarmOperationCommand(operation, alarm).also {
            it.removeExisting = removeExisting
        }
    }

    /**
     * Reads the alarm the command stored under ALARM_ACTION, and the Outcome holds null when the
     * bundle lacks it.
     */
    override fun parseSuccess(response: Bundle): Outcome<*> {
        return Outcome(AppHelpers.getParcelableCompat(response,
            UserNotificationAlarmOperationCommand.ALARM_ACTION,
            UserNotificationAlarm::class.java))
    }

    companion object {
        const val DEFAULT_OPTIONS = 0
    }
}
