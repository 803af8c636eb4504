/*
 * Holds either a date-range formatter set up from a context or a bundle of one user's pregnancy,
 * children, memories and conception attempt. formatWeekRange turns a date and a week offset and
 * count into a formatted "from–to" label.
 */
package app.storage

import android.content.Context
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.ads2.Pregnancy
import com.zennezo.utils.PregnancyWeek
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// The fields are shared state; each constructor gives them its own meaning: a week-range
// formatter (kind 4) or a user's loaded sync state (UserSyncer).
class CacheStore {

    /**
     * Under the formatter constructor, holds the last date passed to formatWeekRange, so that the
     * PregnancyWeek in extra can be reused.
     */
    @JvmField
    var longValue: Long = 0L

    @JvmField
    val primary: Any?

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var extra: Any? = null

    /**
     * Only type 4 sets the formatter, calendar and format string. Any other type leaves every
     * field except primary at its default.
     */
    constructor(context: Context, type: Int) {
        when (type) {
            4 -> {
                primary = SimpleDateFormat("MMM dd", Locale.US)
                secondary = Calendar.getInstance()
                tertiary = context.getString(2132018696)
            }

            else -> {
                primary = null
            }
        }
    }

    constructor(
        id: Long,
        pregnancy: Pregnancy?,
        children: Array<Child>?,
        memories: Array<MemoryRecord>?,
        conceptionAttempt: ConceptionAttempt?
    ) {
        longValue = id
        primary = pregnancy
        secondary = children
        tertiary = memories
        extra = conceptionAttempt
    }

    /**
     * Returns null when date is Long.MIN_VALUE or weekCount is zero or negative.
     */
    fun formatWeekRange(date: Long, startWeek: Int, weekCount: Int): String? {
        val currentTimeMillis = System.currentTimeMillis()
        val range: LongArray?
        if (date != Long.MIN_VALUE && weekCount > 0) {
            // PregnancyWeek, and the current time it uses, is rebuilt only when the date changes.
            if (longValue != date) {
                longValue = date
                extra = PregnancyWeek(date, currentTimeMillis)
            }
            val startMillis = (extra as PregnancyWeek).progress.getLmpMillis()
            val calendar = secondary as Calendar
            calendar.timeInMillis = startMillis
            // The two offsets from the LMP are startWeek*7 and then weekCount*7-1 more. For
            // startWeek 2 and weekCount 3, these are 14 and 34.
            calendar.add(6, startWeek * 7)
            val fromMillis = calendar.timeInMillis
            calendar.add(6, weekCount * 7 - 1)
            range = longArrayOf(fromMillis, calendar.timeInMillis)
        } else {
            range = null
        }
        val dateFormat = primary as SimpleDateFormat
        if (range != null) {
            val args = arrayOf<Any?>(
                dateFormat.format(range[0]),
                dateFormat.format(range[1])
            )
            return String.format(tertiary as String, *args)
        }
        return null
    }
}
