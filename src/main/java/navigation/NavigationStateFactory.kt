package navigation

import android.accounts.Account
import android.content.Context
import app.account.AccountUtil
import app.account.UserState

/**
 * The main screen's pages for the account's current mode. The states of one mode are equal to
 * each other, so a caller sees a mode change by comparing the state it has with a new one.
 */
object NavigationStateFactory {

    @JvmStatic
    fun create(context: Context, account: Account?): NavigationState {
        return when (AccountUtil.createProfile(context, account).getMode()) {
            UserState.NO_ACCOUNT -> NoAccountNavigationState()
            UserState.NO_DATA -> NoDataNavigationState()
            UserState.NO_PREGNANCY -> NoPregnancyNavigationState()
            UserState.HEALING_MODE -> HealingNavigationState()
            UserState.TRYING_TO_CONCEIVE_MODE -> TtcNavigationState()
            UserState.PREGNANCY -> PregnancyNavigationState()
            UserState.CHILD -> ChildNavigationState()
            UserState.CHILD_HARD_STOP -> ChildHardStopNavigationState()
        }
    }
}
