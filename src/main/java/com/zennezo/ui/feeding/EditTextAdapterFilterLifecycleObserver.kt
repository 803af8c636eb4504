/*
 * Tears down an EditTextAdapterFilter when its lifecycle owner is destroyed, clearing pending
 * messages and removing the text watcher.
 */
package com.zennezo.ui.feeding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class EditTextAdapterFilterLifecycleObserver(
    val filter: EditTextAdapterFilter<*>

) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        // compareAndSet makes the teardown run at most once, even if onDestroy is called again.
        val destroyed = filter.destroyed.compareAndSet(false, true)
        if (destroyed) {
            filter.removeMessages(0)
            filter.editText.removeTextChangedListener(filter.textWatcher)
        }
    }
}
