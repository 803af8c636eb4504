/*
 * Keeps only alarms whose type is 1 to 4, accepts every alarm, never creates one, and re-arms
 * flagged alarms from the current time.
 */
package alarm

import app.alarm.settings.AlarmUtils
import app.notification.UserNotificationAlarm
import filter.AlarmsFilter
import java.util.Calendar
import java.util.LinkedHashSet

internal class ValidStatusFilter(
    id: Int
) : AlarmsFilter(id) {

    companion object {
        /**
         * Membership decides normalize: an alarm of type 2 is kept, while type 5 yields null.
         */
        private val VALID_STATUSES: LinkedHashSet<Int> = linkedSetOf(1, 2, 3, 4)

        @JvmField
        val DEFAULT = ValidStatusFilter(9)
    }

    override fun accepts(alarm: UserNotificationAlarm): Boolean {
        return true
    }

    override fun normalize(alarm: UserNotificationAlarm): UserNotificationAlarm? {
        return if (VALID_STATUSES.contains(alarm.type)) {
            alarm
        } else {
            null
        }
    }

    override fun createInstance(): UserNotificationAlarm? {
        // No instance should exist
        return null
    }

    override fun withFlag(alarm: UserNotificationAlarm, flag: Boolean): UserNotificationAlarm? {
        // The flag is ignored. The alarm is advanced from a fresh current calendar.
        return AlarmUtils.advanceAlarmNow(alarm, Calendar.getInstance())
    }
}
