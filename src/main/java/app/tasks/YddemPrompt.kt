package app.tasks

import android.content.SharedPreferences
import android.text.format.DateUtils
import app.account.AccountProfile
import app.account.UserState
import com.zennezo.utils.DateFormatUtils

/**
 * "Your due date": shown on the due date itself, once per due date. The host stores the due date
 * it was shown for under [KEY_LAST_SHOWN_DUE_DATE].
 */
class YddemPrompt(
    val prefs: SharedPreferences,
    val profileProvider: () -> Any?
) : Prompt() {

    override fun shouldShow(): Boolean {
        if (!isPending()) return false
        val profile = profileProvider() as AccountProfile
        if (profile.getMode() != UserState.PREGNANCY) return false
        val dueDate = profile.getDueDate()
        // Long.MIN_VALUE when never shown, so any due date counts as new.
        val lastShownDueDate = prefs.getLong(KEY_LAST_SHOWN_DUE_DATE, Long.MIN_VALUE)
        return DateUtils.isToday(dueDate) && !DateFormatUtils.isSameDay(dueDate, lastShownDueDate)
    }

    override fun getType(): Int = 9

    companion object {
        const val KEY_LAST_SHOWN_DUE_DATE = "yddem_prompt_last_shown_due_date"
    }
}
