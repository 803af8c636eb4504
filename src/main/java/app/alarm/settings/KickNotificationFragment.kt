/*
 * Configures the kick reminder alarm on top of AbstractAlarmFragment, with alarm type 1 and a
 * default time of 19:00. It starts loader 4 for the current account and checks it again whenever
 * an account is validated. childInfo and optInState decide whether the switch and the time can be
 * changed, and initialized marks the first pass that finds an existing loader. Each opt-in toggle
 * is reported to tracking, and the saved alarm carries the target child's local id in its extras.
 */
package app.alarm.settings

import android.accounts.Account
import android.os.Bundle
import android.view.View
import app.account.AccountProfile
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.Target
import app.consent.util.IntentActions
import app.feed.model.AccountSettings
import app.notification.UserNotificationAlarm
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.utils.CommonUtils
import java.util.Calendar

class KickNotificationFragment : AbstractAlarmFragment() {

    private val accountLoaderCallbacks: FragmentCallbackHolder =
        FragmentCallbackHolder(this, 21)
    /**
     * Null by default; getUpdatedAlarm throws while this value or its child is null.
     */
    var childInfo: Target? = null
    /**
     * Editing and toggling are allowed only while this equals 1.
     */
    var optInState = 0
    var initialized = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val accountSettings = presenter.authState
        loadAccountState(accountSettings.account)
    }

    /**
     * Today at 19:00, even if that time has passed. Seconds and milliseconds are reset, so
     * 08:15:42.300 becomes 19:00:00.000.
     */
    override fun getDefaultTime(): Long {
        val now = System.currentTimeMillis()
        // Reuses the inherited calendar, so its earlier time is overwritten.
        calendar.timeInMillis = now
        calendar.set(Calendar.HOUR_OF_DAY, 19)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.timeInMillis
    }

    override fun onAlarmStateChanged(isChecked: Boolean) {
        // Sends an opt-in or opt-out event, then records the toggle under the name kicks.
        val screenTracker = tracker
        screenTracker.dispatchEvent(
            null,
            if (isChecked) "Push_kick_optin" else "Push_kick_optout",
            screenTracker.buildScreenParams("Update_profile", "Settings")
        )
        tracker.trackOptInToggle(this, "kicks", isChecked)
    }

    override fun getAlarmType(): Int {
        return 1
    }

    override fun isEnabled(): Boolean {
        // True while busy, or once loadAccountState has found an existing loader 4.
        return isBusy || initialized
    }

    override fun isToggleEnabled(isEnabled: Boolean): Boolean {
        // All three conditions must hold: the argument is true, optInState is 1, and childInfo is
        // not null.
        return isEnabled && optInState == 1 && childInfo != null
    }

    override fun isAlarmEditable(): Boolean {
        return childInfo != null && optInState == 1
    }

    /**
     * A loader 4 belonging to another account is restarted and nothing else happens. Otherwise, on
     * the first pass that finds a loader, initialized is set, which makes isEnabled() true, so
     * both the time view and the switch are disabled, since isToggleEnabled(false) is false.
     * initLoader then reuses or creates loader 4.
     */
    private fun loadAccountState(account: Account) {

        val lm = loader2.LoaderManager.getInstance(this)

        // Restart the loader when it belongs to another account
        val childInfoLoaderArgs = Bundle(1)
        childInfoLoaderArgs.putParcelable(IntentActions.ACCOUNT_EXTRA, account)
        val loader = lm.getLoader(4) as JournalModeLoader?
        if (loader != null) {
            val currentActiveState = loader.account
            if (currentActiveState != account) {
                lm.restartLoader(
                    4,
                    childInfoLoaderArgs,
                    accountLoaderCallbacks
                )
                return
            }
        }
        if (loader != null) {
            if (!initialized) {
                initialized = true
                val isEnabled = !isEnabled()
                timeView?.isEnabled = isEnabled
                enableSwitch?.isEnabled = isToggleEnabled(isEnabled)
            }
        }
        lm.initLoader(
            4,
            childInfoLoaderArgs,
            accountLoaderCallbacks
        )
    }

    override fun onAccountValidated(accountInfo: AccountProfile, cached: AccountSettings) {
        // The base class handles the validation first, then loader 4 is checked against the
        // validated account.
        super.onAccountValidated(accountInfo, cached)
        loadAccountState(cached.account)
    }

    override fun getTitleResId(): Int {
        return R.string.kick_reminders
    }

    override fun getLink(): String {
        return "manage_kick_notifications"
    }

    override fun getSubtitle(): String {
        return "18cc96276c914fc59eaf8a65a1081c39"
    }

    override fun getLabel(): String {
        return "Kick_reminders"
    }

    override fun getImageUrl(): String {
        return "settings"
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        val screenSourceContext = ScreenSourceContext(parentTrackingInfo)
        screenSourceContext.subSource = "settings"
        screenSourceContext.tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
        screenSourceContext.section = "settings"
        screenSourceContext.pageType = "manage_kick_notifications"
        screenSourceContext.pageId = "manage_kick_notifications"
        return screenSourceContext
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun getUpdatedAlarm(): UserNotificationAlarm {
        // Adds the child's local id to the extras, creating the bundle if the alarm has none; the
        // !! throws if childInfo or its child is null.
        val alarm = super.getUpdatedAlarm()
        var bundle = alarm.extras
        if (bundle == null) {
            bundle = Bundle()
            alarm.extras = bundle
        }
        bundle.putLong("target_child_local_id", childInfo!!.child!!.localId)
        return alarm
    }

    companion object {
        internal const val DEFAULT_VALUE = 0
    }

}
