package app.tracking

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * The scope the ad tracking requests run in. It lives as long as the process, and one failed
 * request does not cancel the others.
 */
object TrackingScope {
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob())
}
