/*
 * Creates a correlator lazily and keeps returning it until a refresh; refresh and the lifecycle
 * onCreate both replace it, but only once one exists.
 */
package com.zennezo.ad

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicInteger

class CorrelatorProvider {
    companion object {
        private val instanceCount = AtomicInteger(0)
    }

    private var correlator: Correlator? = null

    init {
        instanceCount.getAndIncrement()
    }

    private fun refreshInternal(tag: String) {
        // If get has not been called yet, a refresh does nothing, and get later creates the
        // correlator on demand.
        correlator?.let {
            correlator = Correlator.generate()
        }
    }

    private val observer = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            refreshInternal("Create")
        }
    }

    fun attach(lifecycle: Lifecycle) {
        lifecycle.addObserver(observer)
    }

    fun get(): Correlator {
        return correlator ?: Correlator.generate().also { correlator = it }
    }

    fun refresh() {
        refreshInternal("Refresh")
    }
}
