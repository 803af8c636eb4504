package app.tasks

import android.content.SharedPreferences
import app.build.FeatureFlags

/**
 * Prompt controlled by a global flag and the "ps_prompt_enabled" preference
 */
@Suppress("unused")
class PsPrompt(
    val prefs: SharedPreferences
) : Prompt() {

    override fun shouldShow(): Boolean {
        val show = FeatureFlags.psPromptAvailable && isPending() &&
                prefs.getBoolean("ps_prompt_enabled", true)
        // Marked handled only when shown, so a hidden result leaves it pending.
        if (show) {
            markHandled()
        }
        return show
    }

    override fun getType(): Int = 17
}
