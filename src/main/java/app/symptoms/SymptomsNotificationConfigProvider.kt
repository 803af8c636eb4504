package app.symptoms

import android.text.format.DateUtils
import app.activity.JournalSymptomsEntry
import app.notifications.SymptomsNotification
import com.zennezo.utils.CommonUtils
import java.util.Calendar

/**
 * Picks the symptoms notification that a new journal entry earns: the first one (in configured
 * order) not yet shown to the user whose symptom the entry lists, whose pregnancy weeks ("4-14")
 * hold the current week, and whose symptom was logged at least minRecords times within the last
 * daysPassed days, on at least minDaysStreak days in a row.
 */
class SymptomsNotificationConfigProvider(private val source: SymptomsNotificationContext) {

    fun findMatchingSymptomNotification(entry: JournalSymptomsEntry): SymptomsNotification? {
        val now = System.currentTimeMillis()
        val shown = source.loadShownIds()
        val week = source.pregnancyWeek(now)
        for (notification in source.loadNotifications()) {
            if (notification.notificationId in shown || notification.symptomId !in entry.symptoms) {
                continue
            }
            if (!inWeeks(notification.pregnancyWeeks, week)) {
                continue
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = now - notification.daysPassed * DateUtils.DAY_IN_MILLIS
            CommonUtils.setToStartOfDay(calendar)
            val days = ArrayList<Long>()
            var records = 0
            for (logged in source.loadSymptomEntries(calendar.timeInMillis)) {
                if (notification.symptomId in logged.symptoms) {
                    records++
                    calendar.timeInMillis = logged.startTime
                    CommonUtils.setToStartOfDay(calendar)
                    days.add(calendar.timeInMillis)
                }
            }
            if (records >= notification.minRecords && longestStreak(days) >= notification.minDaysStreak) {
                return notification
            }
        }
        return null
    }

    companion object {
        /** An empty range holds every week; "a-b" holds a to b, a single number only itself. */
        @JvmStatic
        fun inWeeks(weeks: String?, week: Int): Boolean {
            if (weeks.isNullOrBlank()) return true
            val parts = weeks.split('-').map { it.trim().toIntOrNull() ?: return false }
            val from = parts.first()
            val to = parts.last()
            return week in from..to
        }

        /** The most days in a row among the start-of-day times [days] (in any order, repeats allowed). */
        @JvmStatic
        fun longestStreak(days: List<Long>): Int {
            val sorted = days.distinct().sorted()
            var best = 0
            var run = 0
            var previous = Long.MIN_VALUE
            for (day in sorted) {
                // Start-of-day times a day apart differ by 23 to 25 hours across a DST change.
                run = if (previous != Long.MIN_VALUE && day - previous <= DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS) run + 1 else 1
                best = maxOf(best, run)
                previous = day
            }
            return best
        }
    }
}
