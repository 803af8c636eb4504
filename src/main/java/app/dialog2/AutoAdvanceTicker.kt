package app.dialog2

import androidx.lifecycle.Lifecycle
import app.operations.CallbackOperation
import com.zennezo.ui.feeding.PeriodicTicker
import com.zennezo.utils.Observer

/**
 * Runs a 100 ms periodic tick that reports [autoAdvanceController]'s progress
 * to the registered [FeedingItemBase] callbacks while at least one is registered.
 */
class AutoAdvanceTicker(
    val autoAdvanceController: AutoAdvanceController,
    lifecycle: Lifecycle
) {
    val callbacks: Observer<FeedingItemBase> =
        Observer(FeedingItemBase::class.java)
    val ticker: PeriodicTicker =
        PeriodicTicker(ActionTask(this, 0))

    init {
        // Destroying the lifecycle stops the ticker and drops all callbacks.
        lifecycle.addObserver(LifecycleCleanup(this, 0))
    }

    fun addCallback(callback: FeedingItemBase) {
        callbacks.register(callback)
        // Only the first callback starts ticking: first tick after 100 ms, then every 100 ms.
        if (!ticker.isScheduled) {
            ticker.schedule(100L, 100L)
        }
    }

    fun removeCallback(callback: FeedingItemBase) {
        callbacks.unregister(callback)
        // Size is read under the callbacks lock; ticks stop once the last callback leaves.
        val size = synchronized(callbacks) { callbacks.observers.size }
        if (size == 0 && ticker.isScheduled) {
            ticker.cancel()
        }
    }

    companion object {
        // Operation used to deliver each progress update to the callbacks.
        @JvmField
        val NO_OP: CallbackOperation = CallbackOperation(14)
    }
}
