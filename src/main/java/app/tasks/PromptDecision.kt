package app.tasks

import com.zennezo.abtest.AppRatingConfig
import com.zennezo.abtest.Condition

/**
 * Which round of review conditions applies: [SKIP] when the app runs the version it was installed
 * with, [SHOW] once it has been upgraded. Each round keeps its progress under its own three
 * preference keys: [version] the enabled flag, [name] the current condition id and [key] the
 * condition id last displayed.
 */
class PromptDecision private constructor(
    @JvmField val isEnabled: Boolean,
    @JvmField val version: String,
    @JvmField val name: String,
    @JvmField val key: String
) {

    /**
     * The round's conditions from the rating config: the upgrade list after an upgrade, else the
     * install list.
     */
    @Suppress("UNCHECKED_CAST")
    fun getVariants(config: AppRatingConfig): List<Condition>? =
        (if (isEnabled) config.upgradeConditions else config.installConditions) as List<Condition>?

    override fun toString() = if (isEnabled) "SHOW" else "SKIP"

    companion object {

        /**
         * Install round: the keys the review screen and the older prompt use.
         */
        @JvmField
        val SKIP = PromptDecision(
            false,
            "ir_review_enabled",
            "ir_started_condition_id",
            "ir_last_consumed_condition_id"
        )

        /**
         * Upgrade round: restarted from its first condition on each new version.
         */
        @JvmField
        val SHOW = PromptDecision(
            true,
            "ir_upgrade_review_enabled",
            "ir_upgrade_started_condition_id",
            "ir_upgrade_last_consumed_condition_id"
        )
    }
}
