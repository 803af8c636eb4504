/*
 * When the observed lifecycle is destroyed, releases what one owner holds. It stops the ticker and
 * drops its callbacks, nulls a field, or removes pending messages and text watchers and ends a
 * worker loop.
 */
package app.dialog2

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.linkpreview.model.LinkExtractorThread
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.ui.feeding.SearchDebounceHandler

/**
 * Lifecycle teardown hooks for several owners; [kind] selects which
 * owner's cleanup runs.
 */
class LifecycleCleanup(
    val target: Any,
    val kind: Int
) : DefaultLifecycleObserver {

    /**
     * Runs the cleanup of the owner selected by [kind].
     */
    override fun onDestroy(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val ticker = target as AutoAdvanceTicker
                ticker.ticker.stop()
                // Callbacks are removed after the ticker stops, so no further progress reaches
                // them.
                ticker.callbacks.deleteObservers()
            }
            1 -> (target as f_2).d = null
            2 -> {
                val handler = target as SearchDebounceHandler
                // compareAndSet makes the release run at most once, even if onDestroy repeats or
                // the flag was already set.
                if (handler.isReleased.compareAndSet(false, true)) {
                    handler.removeMessages(0)
                    handler.editText.removeTextChangedListener(handler.textWatcher)
                }
            }
            else -> {
                val thread = target as LinkExtractorThread
                if (thread.released.compareAndSet(false, true)) {
                    val handler = thread.workHandler
                    if (handler != null) {
                        handler.removeMessages(0)
                    }
                    thread.editText.removeTextChangedListener(thread.textChangeCallback)
                    // The looper is quit last, after queued work and the text watcher are removed,
                    // which ends the worker thread's message loop.
                    thread.looper.quit()
                }
            }
        }
    }
}
