package app.events

import android.content.Context
import app.consent.ConsentStateFactory
import app.consent3.ConsentManager

/**
 * What follows a consent saved on the hard-stop screen: the current consent of each group is
 * published again to that group's listeners (crash reporting, performance monitoring, the
 * trackers), as ConsentEventListener does once the consent views are dismissed.
 */
object ConsentEvents {

    @JvmStatic
    fun onConsentSaved(context: Context) {
        val manager = ConsentStateFactory.create(context)
        // The groups in ConsentManager's order: the NPA group, then ids 1 to 6. A group with no
        // registered listener is skipped.
        for (groupId in ConsentManager.consentGroupIds.keys) {
            val consent = manager.getConsent(groupId)
            manager.listenersByType[groupId]?.notifyObservers(
                manager.secondaryExecutor,
                Pair(groupId, consent)
            )
        }
    }
}
