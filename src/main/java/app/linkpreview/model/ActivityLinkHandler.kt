/*
 * Passes URL results that arrive as messages for an activity on to a callback held only through a
 * weak reference. Messages with the extractor thread's result code carry the URL, possibly null,
 * as their object.
 */
package app.linkpreview.model

import android.os.Message
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.DelegatingCallback
import com.zennezo.ui.FragmentHandler
import com.zennezo.ui.LifecycleDispatcher
import java.lang.ref.WeakReference

class ActivityLinkHandler(
    activity: BaseMenuActivity,
    callback: DelegatingCallback
) : FragmentHandler<BaseMenuActivity>(activity) {

    val handler: LifecycleDispatcher
    private val callbackRef: WeakReference<DelegatingCallback>

    init {
        callbackRef = WeakReference(callback)
        handler = LifecycleDispatcher(this, 1)
    }

    override fun handleActivityMessage(activity: BaseMenuActivity, msg: Message) {
        // Other message codes are ignored.
        when (msg.what) {
            LinkExtractorThread.MSG_RESULT_URL -> {
                // If the callback has already been collected, the result is dropped.
                callbackRef.get()?.onMessage(msg.obj as String?)
            }
        }
    }
}
