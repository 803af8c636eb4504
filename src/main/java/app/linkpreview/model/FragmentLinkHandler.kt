/*
 * Does the same routing as the activity variant but for a list fragment. Result-code messages hand
 * their URL, which may be null, to a weakly held callback, so this handler never keeps that
 * callback alive.
 */
package app.linkpreview.model

import android.os.Message
import com.zennezo.ui.DelegatingCallback
import com.zennezo.ui.FragmentHandler
import com.zennezo.ui.LifecycleDispatcher
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.SnackbarListFragment
import java.lang.ref.WeakReference

class FragmentLinkHandler(
    fragment: SnackbarListFragment<*, *>,
    callback: DelegatingCallback
) : FragmentHandler<BaseFragment>(fragment) {

    val handler: LifecycleDispatcher
    private val callbackRef: WeakReference<DelegatingCallback>

    init {
        callbackRef = WeakReference(callback)
        handler = LifecycleDispatcher(this, 2)
    }

    override fun handleFragmentMessage(fragment: BaseFragment, msg: Message) {
        // Other message codes are ignored.
        when (msg.what) {
            LinkExtractorThread.MSG_RESULT_URL -> {
                // A collected callback makes this a no-op, and a non-String object here throws
                // ClassCastException.
                callbackRef.get()?.onMessage(msg.obj as String?)
            }
        }
    }
}
