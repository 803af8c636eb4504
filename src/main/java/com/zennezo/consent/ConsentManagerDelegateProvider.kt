/*
 * Creates a new ConsentManagerOneTrustDelegate bound to the given manager on each call.
 */
package com.zennezo.consent

object ConsentManagerDelegateProvider {
    fun get(manager: ConsentManager): ConsentManager.Delegate {
        return ConsentManagerOneTrustDelegate(manager)
    }
}
