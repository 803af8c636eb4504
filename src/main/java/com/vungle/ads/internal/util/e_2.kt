package com.vungle.ads.internal.util

import app.consent3.EnabledSetter
import app.consent3.UserConsentListener
import com.zennezo.utils.ValueListener

/**
 * Observer operation picked by [a]: each kind hands a registry's data to one type of observer.
 * 27 tells an [EnabledSetter] whether the consent SDK is ready (data is a Boolean); 28 and 29
 * tell a [UserConsentListener] a consent id and its state (data is a Pair of the id and the
 * nullable state).
 */
class e_2(@JvmField val a: Int) : ValueListener {

    override fun onNotify(observer: Any?, data: Any?) {
        when (a) {
            27 -> (observer as EnabledSetter).onChanged(data as Boolean)
            28, 29 -> {
                val change = data as Pair<*, *>
                (observer as UserConsentListener).onUserConsentChanged(
                    change.first as Int,
                    change.second as Boolean?
                )
            }
            else -> throw IllegalArgumentException("No observer operation $a")
        }
    }
}
