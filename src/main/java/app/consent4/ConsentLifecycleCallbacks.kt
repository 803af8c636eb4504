package app.consent4

import android.accounts.Account
import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.AccountUtil
import app.breastfeeding.BreastfeedingActionReceiver
import app.registry.CallbackWrapper
import app.util.AbstractEncoder
import app.stories.InstallerLoaderCallbacks
import com.zennezo.WTEApplication
import java.util.LinkedHashMap

class ConsentLifecycleCallbacks(context: WTEApplication) : Application.ActivityLifecycleCallbacks {

    val application: WTEApplication = context

    /**
     * Per account: 1 while a check is scheduled, 2 once a result was stored, 0 when none came back
     * (BreastfeedingActionReceiver writes the last two). Only accounts at 0 are queried; the map is
     * cleared when the day rolls over and when a new session starts (the idle timer's cleanup).
     */
    @JvmField
    val pendingChecks: MutableMap<Account, Int> = LinkedHashMap()

    private var lastCheckTime: Long = System.currentTimeMillis()

    private val idleTimer = TaskRunnable(this, 0)

    fun checkConsentState() {
        // A check from an earlier day clears the markers, so every account may be queried again.
        val isToday = DateUtils.isToday(lastCheckTime)
        if (!isToday) {
            pendingChecks.clear()
        }
        // The clock starts at construction, so the first rollover is measured from app start.
        lastCheckTime = System.currentTimeMillis()
        val context = this.application
        val profile = AccountUtil.getAccountInfo(context)
        val account = profile.account
        if (account != null) {
            val uid = profile.getUserUid()
            // Query the consent state at most once a day per account
            if (!uid.isNullOrEmpty() && pendingChecks.getOrDefault(account, 0) == 0) {
                // The marker is set before scheduling, so later resumes skip this account until
                // the day rolls over, whatever the response.
                pendingChecks[account] = 1
                GetConsentStatusCommand(account, uid)
                    .schedule(context, "com.zennezo.consent.inappconsent.GET_CONSENT_STATE")
            }
        }
    }

    init {
        // Listen to consent status check responses
        val receiver = BreastfeedingActionReceiver(this, 17)
        val callback = CallbackWrapper(this, 4)
        val updateReceiver = InstallerLoaderCallbacks(callback)
        // Uses the same action string the command is scheduled with, so its responses reach this
        // receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            receiver,
            IntentFilter("com.zennezo.consent.inappconsent.GET_CONSENT_STATE")
        )
        AbstractEncoder.registerNetworkCallback(context, updateReceiver)
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Runs before the timestamp is refreshed, so the check sees the previous activity time.
        idleTimer.check()
        idleTimer.timestamp = System.currentTimeMillis()
    }

    override fun onActivityStarted(activity: Activity) {
        idleTimer.check()
    }

    override fun onActivityResumed(activity: Activity) {
        // Runs on every resume; the daily markers limit the actual requests.
        checkConsentState()
    }

    override fun onActivityPaused(activity: Activity) {
        idleTimer.timestamp = System.currentTimeMillis()
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
