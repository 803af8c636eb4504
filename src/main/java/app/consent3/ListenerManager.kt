/*
 * Holds the consent state shared with a ConsentManager built around this object: the SDK start
 * state, the sign-in flag and account, and observer registries for readiness, banner visibility
 * and per-id consent changes. Per-id registries sit in a SparseArray that addListener creates and
 * fills under listenersLock. bannerListeners and visibilityRegistry return the same registry.
 */
package app.consent3

import android.accounts.Account
import android.content.Context
import android.util.SparseArray

import app.account.AccountStore
import app.breastfeeding.AccountsListener

import com.vungle.ads.internal.util.e_2
import com.zennezo.ui.MainActivityRef
import com.zennezo.utils.ObserverRegistry

import java.util.concurrent.atomic.AtomicInteger

class ListenerManager(
    val context: Context
) {
    /**
     * Initialized first, so the fields below still hold their defaults while ConsentManager's
     * constructor runs with this.
     */
    val callbacks = ConsentManager(this)

    val requestCounter: AtomicInteger = AtomicInteger(0)

    val listenersLock = Object()

    val listenersByType = SparseArray<ObserverRegistry>()

    val profileListeners = ObserverRegistry(MainActivityRef::class.java)

    val eventListeners = ObserverRegistry(EnabledSetter::class.java)

    val executor: e_2 = e_2(27)
    val secondaryExecutor: e_2 = e_2(28)

    val refresher: AccountsListener = AccountsListener(this, 8)

    var currentSession: AccountStore? = null
    var account: Account? = null
    var signedIn: Boolean = false

    /** Whether a signed-in user's consent data is present; guarded by listenersLock. */
    var currentSignInState: Boolean
        get() = signedIn
        set(value) {
            signedIn = value
        }

    /** The SDK's start state: 0 not started, 1 started, -1 failed. */
    val initState: AtomicInteger
        get() = requestCounter

    /** Observers told whether the SDK is ready ([EnabledSetter]). */
    val listeners: ObserverRegistry
        get() = eventListeners

    /** Observers of the banner's visibility. */
    val bannerListeners: ObserverRegistry
        get() = profileListeners

    val visibilityRegistry: ObserverRegistry
        get() = profileListeners

    val consentClient: ConsentManager
        get() = callbacks

    /** The saved state of a consent id, or null when unknown. */
    fun getConsent(listenerType: Int): Boolean? = callbacks.getConsentStatus(listenerType)


    fun addListener(listenerType: Int, listener: UserConsentListener) {
        synchronized(listenersLock) {
            // A registry is created the first time a listener type is seen, so every listener of
            // that type shares one registry.
            var listeners = listenersByType[listenerType]
            if (listeners == null) {
                listeners = ObserverRegistry(UserConsentListener::class.java)
                listenersByType.put(listenerType, listeners)
            }
            listeners.register(listener)
        }
    }

    companion object {
        @JvmField
        var instance: ListenerManager? = null

        @JvmField
        val instanceLock = Object()
    }
}
