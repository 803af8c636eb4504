package navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.consent.util.IntentActions
import app.registry.RegistryFeedFragment
import app.tools.ToolsFragment2
import com.qualalia.view.R
import com.zennezo.ui.dependent.EmptyFragment
import com.zennezo.ui.fragment.HealingFeedFragment
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.fragment.SearchEntryFragment
import com.zennezo.ui.fragment.SettingsFragment
import com.zennezo.ui.fragment.SettingsMenuFragment
import com.zennezo.ui.fragment.SyncReportFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.ui.fragment.TtcFeedFragment
import helpers.IntValueHelper

/*
 * The main screen's pages for each mode but parenting (ChildNavigationState). A page is
 * identified by its navigation type; IntValueHelper.ordinal turns it into the page's ordinal:
 * 0 home feed, 1 settings menu, 3 healing feed, 4 trying-to-conceive feed, 5 saved items,
 * 6 settings, 7 search, 8 tools, 9 registry. getVersion is the navigation type of the page the
 * mode opens on. All states of one mode are equal, so the host sees a mode change by comparing.
 */

/** The tag of a page that has no fixed tag: the mode's prefix and the page's value. */
private fun pageTag(prefix: String, navigationType: Int): String =
    prefix + com.lansano.otpublishers.headless.Internal.Helper.b_2.D(navigationType)

private fun noFragment(navigationType: Int): Nothing =
    throw UnsupportedOperationException("No fragment for item " +
        com.lansano.otpublishers.headless.Internal.Helper.b_2.D(navigationType))

/** Pages shared by the modes: saved items, settings, tools and registry. */
private fun sharedFragment(ordinal: Int): Fragment? = when (ordinal) {
    5 -> TabbedFragment()
    6 -> SettingsFragment()
    8 -> ToolsFragment2()
    9 -> RegistryFeedFragment()
    else -> null
}

private fun sharedMenuRes(ordinal: Int): Int = when (ordinal) {
    5 -> R.menu.menu_page_saved
    6 -> R.menu.menu_page_settings
    8 -> R.menu.menu_page_tools
    9 -> R.menu.menu_page_registry
    else -> 0
}

private fun sharedTag(ordinal: Int): String? = when (ordinal) {
    5 -> "com.zennezo.ui.fragment.g0"
    6 -> "com.zennezo.ui.fragment.O2"
    8 -> ToolsFragment2.TAG
    9 -> "n7.l"
    else -> null
}

/** Base of the modes' states: equal by class. */
abstract class ModeNavigationState : NavigationState {
    override fun equals(other: Any?): Boolean =
        this === other || (other != null && javaClass == other.javaClass)

    override fun hashCode(): Int = javaClass.name.hashCode()
}

/** No account: an empty page and the no-account bottom bar. */
class NoAccountNavigationState : ModeNavigationState() {
    override fun hasMenu(navigationType: Int): Boolean = false
    override fun createFragment(navigationType: Int): Fragment = EmptyFragment()
    override fun getMenuRes(navigationType: Int): Int = R.menu.menu_page_sync
    override fun getFragmentTag(navigationType: Int): String = "T7.g"
    override fun getVersion(): Int = 1
    override fun resolveMenuRes(): Int = R.menu.bb_menu_no_account
}

/** An account without profile data yet: the sync report as home page. */
class NoDataNavigationState : ModeNavigationState() {
    override fun hasMenu(navigationType: Int): Boolean =
        when (IntValueHelper.ordinal(navigationType)) {
            0, 5, 6, 8, 9 -> true
            else -> false
        }

    override fun createFragment(navigationType: Int): Fragment = SyncReportFragment()
    override fun getMenuRes(navigationType: Int): Int = R.menu.menu_page_sync
    override fun getFragmentTag(navigationType: Int): String = "T7.h"
    override fun getVersion(): Int = 1
    override fun resolveMenuRes(): Int = R.menu.bb_menu_pregnant
}

/** No pregnancy: the settings menu page first. */
class NoPregnancyNavigationState : ModeNavigationState() {
    override fun hasMenu(navigationType: Int): Boolean =
        when (IntValueHelper.ordinal(navigationType)) {
            1, 5, 6, 8, 9 -> true
            else -> false
        }

    override fun createFragment(navigationType: Int): Fragment {
        val ordinal = IntValueHelper.ordinal(navigationType)
        return sharedFragment(ordinal) ?: SettingsMenuFragment()
    }

    override fun getMenuRes(navigationType: Int): Int {
        val ordinal = IntValueHelper.ordinal(navigationType)
        return sharedMenuRes(ordinal).takeIf { it != 0 } ?: R.menu.menu_page_no_pregnancy
    }

    override fun getFragmentTag(navigationType: Int): String {
        val ordinal = IntValueHelper.ordinal(navigationType)
        return sharedTag(ordinal) ?: "T7.i"
    }

    override fun getVersion(): Int = 2
    override fun resolveMenuRes(): Int = R.menu.bb_menu_no_pregnancy
}

/** Healing mode: the healing feed first; no registry page. */
class HealingNavigationState : ModeNavigationState() {
    override fun hasMenu(navigationType: Int): Boolean =
        when (IntValueHelper.ordinal(navigationType)) {
            3, 5, 6, 8 -> true
            else -> false
        }

    override fun createFragment(navigationType: Int): Fragment =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            3 -> HealingFeedFragment().apply {
                // -1: the feed picks its type itself.
                arguments = Bundle(1).apply { putInt(HealingFeedFragment.TYPE_KEY, -1) }
            }
            5, 6, 8 -> sharedFragment(ordinal)!!
            else -> noFragment(navigationType)
        }

    override fun getMenuRes(navigationType: Int): Int =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            5, 6, 8 -> sharedMenuRes(ordinal)
            else -> R.menu.menu_page_healing
        }

    override fun getFragmentTag(navigationType: Int): String =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            5, 6, 8 -> sharedTag(ordinal)!!
            else -> pageTag("T7.e", navigationType)
        }

    override fun getVersion(): Int = 4
    override fun resolveMenuRes(): Int = R.menu.bb_menu_healing
}

/** Trying to conceive: the trying-to-conceive feed first. */
class TtcNavigationState : ModeNavigationState() {
    override fun hasMenu(navigationType: Int): Boolean =
        when (IntValueHelper.ordinal(navigationType)) {
            4, 5, 6, 8, 9 -> true
            else -> false
        }

    override fun createFragment(navigationType: Int): Fragment =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            4 -> TtcFeedFragment().apply {
                arguments = Bundle(1).apply { putBoolean(TtcFeedFragment.FORCE_ENABLED, false) }
            }
            else -> sharedFragment(ordinal) ?: noFragment(navigationType)
        }

    override fun getMenuRes(navigationType: Int): Int {
        val ordinal = IntValueHelper.ordinal(navigationType)
        return sharedMenuRes(ordinal).takeIf { it != 0 } ?: R.menu.menu_page_ttc
    }

    override fun getFragmentTag(navigationType: Int): String =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            4 -> "com.zennezo.ui.fragment.K3"
            else -> sharedTag(ordinal) ?: pageTag("T7.k", navigationType)
        }

    override fun getVersion(): Int = 5
    override fun resolveMenuRes(): Int = R.menu.bb_menu_ttc
}

/** Pregnancy: the pregnancy summary (this week) first. */
class PregnancyNavigationState : ModeNavigationState() {
    override fun hasMenu(navigationType: Int): Boolean =
        when (IntValueHelper.ordinal(navigationType)) {
            0, 5, 6, 8, 9 -> true
            else -> false
        }

    override fun createFragment(navigationType: Int): Fragment =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            0 -> PregnancySummaryFragment().apply {
                // Week -1: the current week.
                arguments = Bundle(1).apply { putInt(IntentActions.EXTRA_WEEK, -1) }
            }
            else -> sharedFragment(ordinal) ?: noFragment(navigationType)
        }

    override fun getMenuRes(navigationType: Int): Int {
        val ordinal = IntValueHelper.ordinal(navigationType)
        return sharedMenuRes(ordinal).takeIf { it != 0 } ?: R.menu.menu_page_pregnancy
    }

    override fun getFragmentTag(navigationType: Int): String =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            0 -> "com.zennezo.ui.fragment.U1"
            else -> sharedTag(ordinal) ?: pageTag("T7.j", navigationType)
        }

    override fun getVersion(): Int = 1
    override fun resolveMenuRes(): Int = R.menu.bb_menu_pregnant
}

/** Parenting after a hard stop: no home feed; search, saved items, settings, tools, registry. */
class ChildHardStopNavigationState : ModeNavigationState() {
    override fun hasMenu(navigationType: Int): Boolean =
        when (IntValueHelper.ordinal(navigationType)) {
            5, 6, 7, 8, 9 -> true
            else -> false
        }

    override fun createFragment(navigationType: Int): Fragment =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            7 -> SearchEntryFragment()
            else -> sharedFragment(ordinal) ?: noFragment(navigationType)
        }

    override fun getMenuRes(navigationType: Int): Int {
        val ordinal = IntValueHelper.ordinal(navigationType)
        return sharedMenuRes(ordinal).takeIf { it != 0 } ?: R.menu.menu_page_explore
    }

    override fun getFragmentTag(navigationType: Int): String =
        when (val ordinal = IntValueHelper.ordinal(navigationType)) {
            7 -> "com.zennezo.ui.fragment.O"
            else -> sharedTag(ordinal) ?: pageTag("T7.a", navigationType)
        }

    override fun getVersion(): Int = 8
    override fun resolveMenuRes(): Int = R.menu.bb_menu_hard_stop
}
