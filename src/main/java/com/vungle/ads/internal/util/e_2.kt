package com.vungle.ads.internal.util

import app.consent3.EnabledSetter
import app.consent3.UserConsentListener
import app.util.ConditionFilter
import com.zennezo.abtest.Condition
import com.zennezo.ui.feeding.TickListener
import com.zennezo.utils.ValueListener
import supplier.AccountSupplier

/**
 * Observer operation picked by [a]: each kind hands a registry's data to one type of observer.
 * 27 tells an [EnabledSetter] whether the consent SDK is ready (data is a Boolean); 28 and 29
 * tell a [UserConsentListener] a consent id and its state (data is a Pair of the id and the
 * nullable state). 1 and 2 are the rating config's condition filters (install and upgrade
 * conditions): they keep a condition only when its id, days and sessions were all given. 4 and 9
 * tick a [TickListener] (the feeding history's and the tracker screen's one-second tickers; data is
 * unused). 3 is the tracker editors' default time source (BaseFeedingEditFragment.createTimeSource):
 * the date picker's [min, max] bounds, no lower bound (Long.MIN_VALUE) and up to now.
 */
class e_2(@JvmField val a: Int) : ValueListener, ConditionFilter, AccountSupplier {

    override fun get(): Any = when (a) {
        3 -> longArrayOf(Long.MIN_VALUE, System.currentTimeMillis())
        else -> throw IllegalArgumentException("No time source $a")
    }

    override fun test(condition: Condition): Boolean = when (a) {
        1, 2 -> condition.id >= 0 && condition.delay >= 0 && condition.sequence >= 0
        else -> throw IllegalArgumentException("No condition filter $a")
    }

    override fun onNotify(observer: Any?, data: Any?) {
        when (a) {
            4, 9 -> (observer as TickListener).onTick()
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
