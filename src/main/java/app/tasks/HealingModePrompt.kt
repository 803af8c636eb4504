package app.tasks

import app.account.AccountProfile
import app.account.UserState
import com.zennezo.utils.PregnancyController

/**
 * The pregnancy is overdue (42 weeks or more by the raw week count): once a round, the main
 * screen offers to update the profile.
 */
class HealingModePrompt(
    val profileProvider: () -> Any?
) : Prompt() {

    override fun shouldShow(): Boolean {
        if (!isPending()) return false
        val profile = profileProvider() as AccountProfile
        return profile.getMode() == UserState.PREGNANCY &&
            PregnancyController(profile.getDueDate()).pregnancyWeekRaw >= 42
    }

    override fun getType(): Int = 10
}
