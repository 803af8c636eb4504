package navigation

import android.accounts.Account
import android.content.Context
import app.account.AccountUtil
import app.account.UserState
import app.ad.webbridge.AppHelper
import app.ad.webbridge.AppUiHelper
import app.ad.webbridge.FragmentFactory
import app.ad.webbridge.HurlStack
import app.ad.webbridge.MediaSupport
import app.ad.webbridge.TrackJsonHelper
import app.ad.webbridge.WebBridgeHelper

/**
 * The main screen's pages for the account's current mode. The states of one mode are equal to
 * each other, so a caller sees a mode change by comparing the state it has with a new one.
 */
object NavigationStateFactory {

    @JvmStatic
    fun create(context: Context, account: Account?): NavigationState {
        return when (AccountUtil.createProfile(context, account).getMode()) {
            UserState.NO_ACCOUNT -> MediaSupport(0)
            UserState.NO_DATA -> TrackJsonHelper(0)
            UserState.NO_PREGNANCY -> FragmentFactory(0)
            UserState.HEALING_MODE -> HurlStack(0)
            UserState.TRYING_TO_CONCEIVE_MODE -> AppHelper(0)
            UserState.PREGNANCY -> AppUiHelper(0)
            UserState.CHILD -> ChildNavigationState()
            UserState.CHILD_HARD_STOP -> WebBridgeHelper(0)
        }
    }
}
