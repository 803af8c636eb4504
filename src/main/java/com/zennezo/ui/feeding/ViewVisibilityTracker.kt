/*
 * Watches one view and tells the listener each time its on-screen visibility flips. The first
 * attach registers scroll and layout listeners, guarded by attached, and detaching removes them.
 * Each scroll, layout or attach checks getGlobalVisibleRect again and notifies only on a change,
 * while detaching reports invisible if the view was visible. Nothing happens until the tracker is
 * added as the view's attach-state listener.
 */
package com.zennezo.ui.feeding

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import app.visibility.VisibilityListener

class ViewVisibilityTracker(
    val view: View,
    val visibilityListener: VisibilityListener,
) : ViewTreeObserver.OnScrollChangedListener,
    View.OnLayoutChangeListener, View.OnAttachStateChangeListener {

    val visibleRect = Rect()
    var attached = false
    /**
     * Starts true, so a view found hidden at the first check gives an immediate false report,
     * while one already visible gives none.
     */
    var visible = true

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        val isVisible = view.getGlobalVisibleRect(visibleRect)
        if (visible != isVisible) {
            visible = isVisible
            visibilityListener.onVisibilityChange(view, isVisible)
        }
    }

    override fun onScrollChanged() {
        val isVisible = view.getGlobalVisibleRect(visibleRect)
        if (visible != isVisible) {
            visible = isVisible
            visibilityListener.onVisibilityChange(view, isVisible)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        if (!attached) {
            attached = true
            val viewTreeObserver: ViewTreeObserver = view.viewTreeObserver
            // Adding a listener to an observer that is no longer alive throws, hence the check;
            // the layout listener is added either way.
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.addOnScrollChangedListener(this)
            }
            view.addOnLayoutChangeListener(this)
        }
        val isVisible = view.getGlobalVisibleRect(visibleRect)
        if (visible != isVisible) {
            visible = isVisible
            visibilityListener.onVisibilityChange(view, isVisible)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (attached) {
            attached = false
            val viewTreeObserver: ViewTreeObserver = view.viewTreeObserver
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnScrollChangedListener(this)
            }
            view.removeOnLayoutChangeListener(this)
        }
        // Visibility is set to false without asking the view, so the next attach checks again and
        // reports visible if the view is on screen.
        if (visible) {
            visible = false
            visibilityListener.onVisibilityChange(view, false)
        }
    }

}
