package navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.registry.RegistryFeedFragment
import app.tools.ToolsFragment2
import com.qualalia.view.R
import com.zennezo.ui.fragment.ParentingFeedFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.utils.CalendarUtils
import helpers.IntValueHelper

/**
 * The pages of parenting mode: the parenting feed as the home page, then the saved items,
 * settings, tools and registry pages that the other modes share.
 */
class ChildNavigationState : NavigationState {

    override fun hasMenu(navigationType: Int): Boolean =
        when (IntValueHelper.ordinal(navigationType)) {
            0, 5, 6, 8, 9 -> true
            else -> false
        }

    override fun createFragment(navigationType: Int): Fragment =
        when (IntValueHelper.ordinal(navigationType)) {
            0 -> ParentingFeedFragment().apply {
                // No period yet: the feed opens on the child's current one.
                arguments = Bundle(1).apply {
                    putInt(ParentingFeedFragment.screenIdKey, CalendarUtils.UNSET)
                }
            }
            5 -> TabbedFragment()
            6 -> SettingsFragment()
            8 -> ToolsFragment2()
            9 -> RegistryFeedFragment()
            else -> throw UnsupportedOperationException(
                "No fragment for item " +
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.D(navigationType)
            )
        }

    override fun getMenuRes(navigationType: Int): Int =
        when (IntValueHelper.ordinal(navigationType)) {
            5 -> 2131755009
            6 -> 2131755016
            8 -> 2131755017
            9 -> 2131755015
            else -> R.menu.menu_page_parenting
        }

    override fun getFragmentTag(navigationType: Int): String =
        when (IntValueHelper.ordinal(navigationType)) {
            0 -> ParentingFeedFragment::class.java.name
            5 -> "com.zennezo.ui.fragment.g0"
            6 -> "com.zennezo.ui.fragment.O2"
            8 -> ToolsFragment2.TAG
            9 -> "n7.l"
            else -> "T7.b" + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(navigationType)
        }

    override fun getVersion(): Int = 1

    override fun resolveMenuRes(): Int = R.menu.bb_menu_parenting

    // All parenting states are alike, as those of the other modes are.
    override fun equals(other: Any?): Boolean =
        this === other || (other != null && ChildNavigationState::class.java == other.javaClass)

    override fun hashCode(): Int = "T7.b".hashCode()
}
