package app.symptoms

import android.content.Context
import android.text.format.DateUtils
import app.activity.JournalSymptomsEntry
import app.breastfeeding.JournalModeResponse
import app.community.JobSchedulingCommand
import app.notifications.SymptomsNotification
import app.sync2.JournalMerged
import app.sync2.SymptomsNotificationHistory
import app.sync2.SymptomsNotifications
import com.zennezo.feeding.ActivityCursorHelper
import com.zennezo.ui.feeding.FeedingCursorLoader

/**
 * What the symptoms notification rules read for the targeted user ([state]): the imported
 * notifications config, the notifications already shown to the user, the user's journal symptom
 * entries and the pregnancy week of the targeted child.
 */
class SymptomsNotificationContext(
    @JvmField val command: JobSchedulingCommand,
    @JvmField val state: JournalModeResponse,
    @JvmField val context: Context,
) {

    /** The imported notifications, in their configured order. */
    fun loadNotifications(): List<SymptomsNotification> {
        val result = ArrayList<SymptomsNotification>()
        context.contentResolver.query(
            SymptomsNotifications.CONTENT_URI, NOTIFICATION_COLUMNS, null, null, "n_order ASC"
        )?.use {
            while (it.moveToNext()) {
                result.add(
                    SymptomsNotification(
                        it.getLong(0), it.getInt(1), it.getString(2), it.getInt(3), it.getInt(4),
                        it.getInt(5), it.getString(6), it.getString(7), it.getString(8), it.getInt(9)
                    )
                )
            }
        }
        return result
    }

    /** Ids of the notifications the user has been shown (the history's keys are the ids). */
    fun loadShownIds(): Set<Long> {
        val ids = HashSet<Long>()
        context.contentResolver.query(
            SymptomsNotificationHistory.CONTENT_URI, arrayOf("notification_key"), "user_id = ?",
            arrayOf(state.localUserId.toString()), null
        )?.use {
            while (it.moveToNext()) {
                it.getString(0)?.toLongOrNull()?.let { id -> ids.add(id) }
            }
        }
        return ids
    }

    /** The user's journal symptom entries that start at [fromMillis] or later. */
    fun loadSymptomEntries(fromMillis: Long): List<JournalSymptomsEntry> {
        val base = FeedingCursorLoader.buildSelection(state.localUserId, -1L)
        val selection = (base.first as String) + " AND date_start>=? AND activity_type=?"
        @Suppress("UNCHECKED_CAST")
        val args = (base.second as Array<String>) + arrayOf(fromMillis.toString(), "9")
        val result = ArrayList<JournalSymptomsEntry>()
        context.contentResolver.query(
            JournalMerged.CONTENT_URI, ActivityCursorHelper.PROJECTION, selection, args, "date_start ASC"
        )?.use {
            val helper = ActivityCursorHelper(it)
            while (it.moveToNext()) {
                (helper.toActivity(it) as? JournalSymptomsEntry)?.let { entry -> result.add(entry) }
            }
        }
        return result
    }

    /**
     * The week of pregnancy of the targeted child today, counted from 280 days before its due
     * date; -1 without a pregnancy.
     */
    fun pregnancyWeek(now: Long): Int {
        val child = state.target.child ?: return -1
        if (child.expectedBirthday <= 0L) return -1
        val start = child.expectedBirthday - 280 * DateUtils.DAY_IN_MILLIS
        return ((now - start) / DateUtils.WEEK_IN_MILLIS).toInt()
    }

    companion object {
        private val NOTIFICATION_COLUMNS = arrayOf(
            "notification_id", "symptom_id", "preg_weeks", "min_records", "days_passed",
            "min_days_streak", "title", "body", "content_link", "n_order"
        )
    }
}
