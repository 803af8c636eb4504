/*
 * Time arithmetic for notification alarms in the device's default time zone. getAlarmTimeMillis
 * turns a stored trigger time into the same wall-clock time in the current zone. advanceAlarm uses
 * it to tell whether an alarm is past and, if so, asks computeNextTime, which walks forward a day
 * at a time. The priority field serves as a seven-bit day mask, and the Calendar passed in is
 * scratch that may be left changed.
 */
package app.alarm.settings

import app.notification.UserNotificationAlarm
import java.util.Calendar
import java.util.Date
import java.util.Objects
import java.util.TimeZone

object AlarmUtils {

    internal fun computeNextTime(
        calendar: Calendar, timestamp: Long,
        hour: Int, minute: Int, second: Int,
        priority: Int
    ): Long {
        // Milliseconds are not reset, so the result keeps those of timestamp.
        calendar.timeInMillis = timestamp
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = second

        while (true) {
            // Bit of the day in the priority mask
            val day = when (val calendarDay = calendar[Calendar.DAY_OF_WEEK]) {
                Calendar.SUNDAY -> 1
                Calendar.MONDAY -> 2
                Calendar.TUESDAY -> 4
                Calendar.WEDNESDAY -> 8
                Calendar.THURSDAY -> 16
                Calendar.FRIDAY -> 32
                Calendar.SATURDAY -> 64
                else -> throw IllegalArgumentException("Unexpected calendar day: $calendarDay")
            }
            val time = calendar.timeInMillis
            // The time must be strictly later. E.g. with timestamp Wednesday 10:00, hour 9 and
            // mask 2 (Monday only): Wednesday 09:00 is past, Thursday to Sunday fail the mask, and
            // Monday 09:00 is returned.
            if (calendar.timeInMillis > timestamp && (priority and day) == day) {
                return time
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
    }


    /**
     * An alarm that is not overdue comes back as the same object. An overdue alarm keeps its time
     * of day and moves to the next allowed day; only alarmMode 0 is accepted. With priority 0 (no
     * allowed day) the result is null, or the same object when overdueOnly is true.
     */
    internal fun advanceAlarm(
        alarm: UserNotificationAlarm,
        calendar: Calendar,
        timestamp: Long,
        overdueOnly: Boolean
    ): UserNotificationAlarm? {
        val time = getAlarmTimeMillis(alarm, calendar)
        val alarmType = alarm.type
        return if (time < timestamp) {
            // Mode 1 passes getAlarmTimeMillis but is refused here once overdue; an alarm not yet
            // due is returned whatever its mode.
            if (alarm.mode != 0) {
                throw IllegalArgumentException(
                    "Alarm type is not supported: ${getAlarmTypeName(alarmType)} id=${alarm.triggerAt}"
                )
            }
            val priority = alarm.priority
            if (priority == 0) {
                return if (overdueOnly) alarm else null
            }
            val timezoneId = TimeZone.getDefault().id
            // Reading the fields back in the device zone gives the time of day to repeat, e.g.
            // last due Monday 07:30, now Wednesday 12:00, mask 127 gives Thursday 07:30.
            calendar.timeInMillis = time

            val nextTime = computeNextTime(
                calendar,
                timestamp,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                calendar[Calendar.SECOND],
                priority
            )
            alarm.copy().apply {
                lastTriggerAt = nextTime
                timeZoneId = timezoneId
            }
        } else {
            // Do not advance alarm.
            getAlarmTypeName(alarmType)
            Date(timestamp).toString()
            Date(time).toString()
            alarm
        }
    }

    /**
     * With overdueOnly false, an overdue alarm with mask 0 gives null.
     */
    internal fun advanceAlarmNow(alarm: UserNotificationAlarm, calendar: Calendar): UserNotificationAlarm? =
        advanceAlarm(alarm, calendar, System.currentTimeMillis(), false)

    @JvmStatic
    fun getAlarmTimeMillis(alarm: UserNotificationAlarm, calendar: Calendar): Long {
        val alarmMode = alarm.mode
        if (alarmMode != 0 && alarmMode != 1) {
            throw UnsupportedOperationException("Alarm type is not supported: ${alarm.type}")
        }

        val deviceTimeZoneId = TimeZone.getDefault().id
        // A zone change keeps the wall-clock time, not the instant: 08:00 saved in another zone is
        // read as 08:00 on the same date in the device zone.
        if (!Objects.equals(deviceTimeZoneId, alarm.timeZoneId)) {
            // set saved timezone
            calendar.timeInMillis = alarm.lastTriggerAt
            calendar.timeZone = TimeZone.getTimeZone(alarm.timeZoneId)

            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val day = calendar[Calendar.DAY_OF_MONTH]

            val hour = calendar[Calendar.HOUR_OF_DAY]
            val minute = calendar[Calendar.MINUTE]
            val second = calendar[Calendar.SECOND]

            // Fields are read in the saved zone and written back in the device zone, which the
            // calendar keeps afterwards.
            calendar.timeZone = TimeZone.getDefault()
            calendar.set(year, month, day, hour, minute, second)
            return calendar.timeInMillis
        }
        return alarm.lastTriggerAt
    }

    @JvmStatic
    fun getAlarmTypeName(alarmType: Int): String {
        return when (alarmType) {
            0 -> "UNKNOWN"
            1 -> "BABY_KICKS"
            2 -> "BABY_KICKS_AUTO"
            3 -> "PRENATALS"
            4 -> "SYMPTOMS"
            else -> "UNKNOWN[$alarmType]"
        }
    }
}
