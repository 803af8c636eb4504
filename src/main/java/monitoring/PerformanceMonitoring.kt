package monitoring

import android.content.Context
import app.consent3.ConsentManager
import app.consent3.UserConsentListener
import com.google.firebase.perf.FirebasePerformance

/**
 * Performance monitoring, on only while its consent is granted. [update] applies the current
 * consent and tells Firebase Performance only when the state changes.
 */
class PerformanceMonitoring(
    val context: Context,
    val consentManager: ConsentManager
) : UserConsentListener {
    /** The last consent heard; null while unknown, which counts as not granted. */
    @JvmField
    var consent: Boolean? = null

    @JvmField
    var enabled = false

    fun update() {
        val wanted = consent == true
        if (enabled != wanted) {
            enabled = wanted
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(wanted)
        }
    }

    override fun onUserConsentChanged(consentId: Int, isAllowed: Boolean?) {
        consent = isAllowed
        update()
    }
}
