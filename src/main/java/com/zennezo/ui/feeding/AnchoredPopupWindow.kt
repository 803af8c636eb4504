/*
 * Keeps a popup's caller-supplied dismiss listener inside an ObserverRegistry instead of the
 * platform's single listener slot. The init block fills that slot once, and later calls to
 * setOnDismissListener only swap entries in the registry.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.PopupWindow
import com.vungle.ads.internal.util.e_2
import com.zennezo.ui.FabDismissListener
import com.zennezo.utils.ObserverRegistry

/**
 * [PopupWindow] whose dismiss listeners are kept in an [ObserverRegistry].
 */
class AnchoredPopupWindow(
    contentView: View,
    width: Int,
    height: Int
) : PopupWindow(contentView, width, height) {
    companion object {
        val sExecutor = e_2(7)
    }

    /**
     * Listener most recently passed to setOnDismissListener, kept so that it can be unregistered
     * when it is replaced.
     */
    var dismissListener: OnDismissListener? = null
    val dismissListeners = ObserverRegistry(
        OnDismissListener::class.java
    )

    init {
        // Register 'self' dismiss listener.
        super.setOnDismissListener(FabDismissListener(this, 8))
    }

    /**
     * Never calls super, so the listener installed in init stays in the platform slot; passing
     * null only unregisters the previous listener.
     */
    override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
        // Replace previous dismiss listener.
        val oldDismissListener = dismissListener
        val listeners = dismissListeners
        if (oldDismissListener != null) {
            listeners.unregister(oldDismissListener)
        }
        // Register new dismiss listener.
        dismissListener = onDismissListener
        if (onDismissListener != null) {
            listeners.register(onDismissListener)
        }
    }
}
