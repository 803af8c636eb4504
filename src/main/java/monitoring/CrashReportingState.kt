package monitoring

import app.consent3.UserConsentListener
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Whether crash reports are collected. Follows the crash reporting consent: only a granted consent
 * turns collection on, and Crashlytics is told only when the state changes.
 */
class CrashReportingState : UserConsentListener {
    @JvmField
    var enabled = false

    override fun onUserConsentChanged(consentId: Int, isAllowed: Boolean?) {
        val allowed = isAllowed == true
        if (enabled != allowed) {
            enabled = allowed
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(allowed)
        }
    }
}
