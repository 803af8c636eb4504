package app.vast

import android.graphics.Rect
import android.view.View
import app.core.AdLogger
import com.valtator.NimbusError
import java.util.concurrent.CopyOnWriteArraySet

abstract class AdController {

    @JvmField var container: AdContainer? = null
    /**
     * A copy-on-write set lets a listener unregister during dispatch without a
     * ConcurrentModificationException.
     */
    @JvmField val listeners = CopyOnWriteArraySet<AdListener2>()
    @JvmField val events = ArrayList<Any>()
    /**
     * Starts at 1; only dispatchEvent moves it afterwards.
     */
    @JvmField var playbackState = 1
    @JvmField var isActive = true

    open fun getView(): View? = null

    open val duration: Float get() = 0f

    open var volume: Int
        get() = 0
        set(volume) {
            AdLogger.log("This ad controller does not support setting volume.")
        }

    open fun resume() {}
    open fun pause() {}
    open fun destroy() {}
    open fun onVisibilityChanged(percentVisible: Int, visibleRect: Rect) {}
    open fun onFocusChanged(hasFocus: Boolean) {}
    abstract fun finish()

    /**
     * Dispatches state changing events to the listeners. This also keeps track of the
     * playback state.
     *
     * @param event The event to send out to components.
     */
    fun dispatchEvent(event: AdEvent2) {
        // Maps the event's position in its enum to a playback state
        playbackState = when (event.ordinal) {
            // States depend on AdEvent2 ordinals, so reordering that enum silently changes the
            // mapping.
            0 -> 2
            1, 4 -> 3
            3 -> 4
            10 -> 5
            else -> playbackState
        }
        listeners.forEach { it.onAdEvent(event) }
        // Cleared only after notifying, so listeners still get DESTROYED; later events reach
        // nobody.
        if (event == AdEvent2.DESTROYED) listeners.clear()
    }

    fun reportError(error: NimbusError) {
        // Logs error.a as text when the message is null.
        AdLogger.log(error.message ?: error.a.toString())
        listeners.forEach { it.onError(error) }
    }
}
