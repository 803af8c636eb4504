package recap

import android.accounts.Account

/**
 * Identifies a pregnancy recap banner for a child's month and week.
 */
data class PregnancyRecapBanner(
    val account: Account,
    val childLocalId: Long,
    val month: Int,
    val week: Int
)
