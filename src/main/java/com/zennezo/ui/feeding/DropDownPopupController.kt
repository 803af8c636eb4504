/*
 * Shows an AnchoredPopupWindow as a drop-down below an anchor and keeps it tied to that anchor.
 * showAnchored registers this controller in the popup's dismiss registry, shows the popup, and
 * attaches a ViewVisibilityTracker to the anchor's attach-state, scroll and layout events. When
 * the tracker reports a visibility change, layoutListener either moves the popup back onto the
 * anchor or dismisses it. onDismiss undoes those registrations, using the popup and tracker stored
 * by showAnchored, so it only does cleanup after showAnchored has run.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.PopupWindow
import app.visibility.VisibilityListener

open class DropDownPopupController(
    val xOffset: Int,
    val yOffset: Int,
    val gravity: Int
) : PopupWindow.OnDismissListener {
    var popup: AnchoredPopupWindow? = null
    var scrollListener: ViewVisibilityTracker? = null
    /**
     * A visible anchor gets the popup repositioned with the same offsets and its current size,
     * while a hidden anchor dismisses it.
     */
    val layoutListener = object : VisibilityListener {
        override fun onVisibilityChange(view: View, visible: Boolean) {
            if (visible) {
                popup?.update(
                    view,
                    xOffset,
                    yOffset,
                    popup?.width ?: 0,
                    popup?.height ?: 0
                )
            } else {
                popup?.dismiss()
            }
        }
    }

    open fun showAnchored(popup: AnchoredPopupWindow, anchor: View) {
        this.popup = popup
        popup.dismissListeners.register(this)
        popup.showAsDropDown(anchor, xOffset, yOffset, gravity)
        scrollListener = ViewVisibilityTracker(anchor, layoutListener).apply {
            anchor.addOnAttachStateChangeListener(this)
            // The attached flag keeps the scroll and layout listeners from being added twice.
            if (!attached) {
                attached = true
                // Track scrolling of the anchor.
                anchor.viewTreeObserver.run {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException when
                    // a listener is added, so registration is skipped.
                    if (isAlive) {
                        addOnScrollChangedListener(this@apply)
                    }
                }
                // Track layout changes of the anchor.
                anchor.addOnLayoutChangeListener(this)
            }
            // Initial check against the tracker's recorded state, so an anchor that is already off
            // screen dismisses the popup right away.
            val isAnchorVisible = anchor.getGlobalVisibleRect(visibleRect)
            if (visible != isAnchorVisible) {
                visible = isAnchorVisible
                layoutListener.onVisibilityChange(anchor, visible)
            }
        }
    }

    /**
     * Final so that subclasses cannot skip the unregistering below.
     */
    final override fun onDismiss() {
        popup?.dismissListeners?.unregister(this)
        scrollListener?.run {
            view.removeOnAttachStateChangeListener(this)
            // Mirrors the attached guard in showAnchored, so the listeners are removed only if
            // they were added.
            if (attached) {
                attached = false
                // Stop tracking scroll and layout changes of the anchor.
                view.viewTreeObserver.let {
                    if (it.isAlive) {
                        it.removeOnScrollChangedListener(this)
                    }
                }
                view.removeOnLayoutChangeListener(this)
            }
        }
    }
}
