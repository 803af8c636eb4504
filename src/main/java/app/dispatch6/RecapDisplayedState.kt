package app.dispatch6

import android.content.Context
import app.account.AccountProfile

/**
 * Whether the monthly pregnancy recap prompt has been viewed for the account's current week and
 * child, or null when that doesn't apply (recap off, no account, no child in sync mode 1): what an
 * in-app message's isPregnancyMonthlyRecapDisplayed rule is compared with. Worked out once, when
 * first asked.
 */
class RecapDisplayedState(@JvmField val profile: AccountProfile, @JvmField val context: Context) {

    private val value: Any? by lazy(ActionFunction(this, 0))

    fun get(): Any? = value
}
