package com.zennezo.ui.feeding

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.EditText
import android.widget.Filter
import app.dialog2.LifecycleCleanup
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Debounces text changes reported by [textWatcher] and runs the adapter's filter
 * on the main thread.
 */
class SearchDebounceHandler(
    val editText: EditText,
    val adapter: SymptomsAdapter
) : Handler(Looper.getMainLooper()), Filter.FilterListener {

    /**
     * Set once the handler is released with the view (the screen's onDestroyView or the
     * lifecycle's LifecycleCleanup kind 2); the type-0 watcher schedules nothing once it is true.
     */
    val isReleased = AtomicBoolean(false)

    val textWatcher = TypedTextWatcher(this, 0)

    val completionCallback = LifecycleCleanup(this, 2)

    /**
     * Debounce delay in milliseconds, and the minimum non-empty length that triggers filtering.
     */
    val delayMillis: Long = 800

    val minLength = 2

    /**
     * The result count is not used.
     */
    override fun onFilterComplete(count: Int) {
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            WHAT_FILTER -> {
                val text = msg.obj as CharSequence
                // The filter runs on a worker thread and reports back to this listener.
                adapter.filter.filter(text, this)
            }
        }
    }

    companion object {
        const val WHAT_FILTER = 0
    }
}
