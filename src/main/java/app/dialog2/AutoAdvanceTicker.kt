package app.dialog2

import androidx.lifecycle.Lifecycle
import com.zennezo.ui.feeding.PeriodicTicker
import com.zennezo.utils.Observer

/**
 * Runs a 100 ms periodic tick that reports [autoAdvanceController]'s progress
 * to the registered [ValueListener] callbacks (the story and carousel holders) while at least one
 * is registered.
 */
class AutoAdvanceTicker(
    val autoAdvanceController: AutoAdvanceController,
    lifecycle: Lifecycle
) {
    val callbacks: Observer<ValueListener> =
        Observer(ValueListener::class.java)
    val ticker: PeriodicTicker =
        PeriodicTicker(ActionTask(this, 0))

    init {
        // Destroying the lifecycle stops the ticker and drops all callbacks.
        lifecycle.addObserver(LifecycleCleanup(this, 0))
    }

    fun addCallback(callback: ValueListener) {
        callbacks.addObserver(callback)
        // Only the first callback starts ticking: first tick after 100 ms, then every 100 ms.
        if (!ticker.scheduled) {
            ticker.start2(100L, 100L)
        }
    }

    fun removeCallback(callback: ValueListener) {
        callbacks.deleteObserver(callback)
        // Size is read under the callbacks lock; ticks stop once the last callback leaves.
        val size = synchronized(callbacks) { callbacks.observers.size }
        if (size == 0 && ticker.scheduled) {
            ticker.cancelTicker()
        }
    }

    companion object {
        // Operation used to deliver each progress update (0..1) to the callbacks.
        @JvmField
        val NO_OP: Observer.Operation<ValueListener, Float> =
            Observer.Operation { listener, progress -> listener.onValueChanged(progress) }
    }
}
