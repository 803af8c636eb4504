package app.tasks

import android.content.SharedPreferences

/**
 * The community notifications prompt's store: the default preferences that hold its "cnp_" keys
 * (the two stages, cnp_prompt_enabled_initial and cnp_prompt_enabled_repeat, and the counts of
 * posts; com.zennezo.utils.prompts.CommunityNotificationsPrompt keeps the same keys), with the
 * signed-in account's info supplied on demand. The community notification settings screen turns
 * both stages off once the user saves a setting there.
 */
class PreferenceStore(
    val preferences: SharedPreferences,
    val accountInfo: () -> Any?
)
