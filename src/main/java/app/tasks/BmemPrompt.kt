package app.tasks

import android.content.SharedPreferences
import androidx.core.content.edit
import app.account.AccountProfile
import app.account.UserState
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PregnancyController

/**
 * The baby mode education moment: once a round, at most every 14 days, while a pregnancy is in
 * weeks 30 to 39.
 */
class BmemPrompt(
    val prefs: SharedPreferences,
    val profileProvider: () -> Any?
) : Prompt() {

    override fun shouldShow(): Boolean {
        if (!isPending()) return false
        val profile = profileProvider() as AccountProfile
        if (profile.getMode() != UserState.PREGNANCY) return false
        val week = PregnancyController(profile.getDueDate()).pregnancyWeek
        // The lower bound is inclusive and the upper bound exclusive, so week 40 no longer
        // qualifies.
        if (week < 30 || week >= 40) return false
        // Never shown counts as the interval having passed.
        val lastShown = prefs.getLong(KEY_LAST_SHOWN_DATE, Long.MIN_VALUE)
        return lastShown == Long.MIN_VALUE ||
            CommonUtils.daysBetween(lastShown, System.currentTimeMillis()) >= 14
    }

    /**
     * Ends the round and restarts the 14-day interval from now.
     */
    override fun show() {
        super.show()
        prefs.edit { putLong(KEY_LAST_SHOWN_DATE, System.currentTimeMillis()) }
    }

    override fun getType(): Int = 8

    companion object {
        const val KEY_LAST_SHOWN_DATE = "bmem_prompt_last_shown_date"
    }
}
