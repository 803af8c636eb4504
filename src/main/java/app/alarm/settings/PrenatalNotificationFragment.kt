/*
 * Configures the prenatal reminder alarm on top of AbstractAlarmFragment: alarm type 3, a default
 * time of 08:00 today, a title and its tracking names. Each change of the opt-in switch sends an
 * optin or optout event and records the toggle under prenatals. Unlike the kick screen, it starts
 * no loaders and overrides none of the enabling checks or alarm extras, so those come from the
 * base class as they are.
 */
package app.alarm.settings

import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import java.util.Calendar

class PrenatalNotificationFragment : AbstractAlarmFragment() {

    /**
     * Today at 08:00, even if that time has passed. Seconds and milliseconds are reset, so
     * 14:30:05.120 becomes 08:00:00.000.
     */
    override fun getDefaultTime(): Long {
        val now = System.currentTimeMillis()
        // Reuses the inherited calendar, so its earlier time is overwritten.
        calendar.timeInMillis = now
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.timeInMillis
    }

    override fun onAlarmStateChanged(isChecked: Boolean) {
        // Sends the opt-in or opt-out event first, then records the toggle under the name
        // prenatals.
        val screenTracker = tracker
        screenTracker.dispatchEvent(
            null,
            if (isChecked) "Push_prenatal_optin" else "Push_prenatal_optout",
            screenTracker.buildScreenParams("Update_profile", "Settings")
        )
        tracker.trackOptInToggle(this, "prenatals", isChecked)
    }

    override fun getAlarmType(): Int {
        // Matches key 3 in JournalNotificationFragment's ITEM_KEYS.
        return 3
    }

    override fun getTitleResId(): Int {
        return R.string.prenatal_reminders
    }

    override fun getLink(): String {
        return "manage_prenatal_notifications"
    }

    override fun getSubtitle(): String {
        return "427914ae11f74f2cb736e639dae47bee"
    }

    override fun getLabel(): String {
        return "Prenatal_reminders"
    }

    override fun getImageUrl(): String {
        return "settings"
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        val screenSourceContext = ScreenSourceContext(parentTrackingInfo)
        screenSourceContext.subSource = "settings"
        screenSourceContext.tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
        screenSourceContext.section = "settings"
        screenSourceContext.pageType = "manage_prenatal_notifications"
        screenSourceContext.pageId = "manage_prenatal_notifications"
        return screenSourceContext
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

}
