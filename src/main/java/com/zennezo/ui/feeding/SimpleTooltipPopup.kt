/*
 * Shows a tooltip-like popup next to an anchor view and hides the popup's content while the anchor
 * is off screen. Builder collects the anchor, the content and an optional LayoutStrategy. It sizes
 * the popup to the content's measured size and passes both to the strategy, which calls
 * showAsDropDown. BasicLayoutStrategy then starts an AnchorVisibilityTracker, and the tracker's
 * callbacks switch the content between VISIBLE and INVISIBLE. Dismissal goes from one platform
 * listener to a list of dismiss observers, and the strategy uses that list to learn when to stop
 * tracking.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import com.zennezo.utils.Observer
import com.zennezo.utils.visibility.VisibilityListener

class SimpleTooltipPopup private constructor(
    contentView: View,
    width: Int,
    height: Int
) : PopupWindow(contentView, width, height) {

    /**
     * Builder reaches a strategy only through show, which forwards to onShow; subclasses implement
     * onShow to place and display the popup.
     */
    abstract class LayoutStrategy {
        internal fun show(popup: SimpleTooltipPopup, anchor: View) {
            onShow(popup, anchor)
        }

        abstract fun onShow(popup: SimpleTooltipPopup, anchor: View)
    }

    open class BasicLayoutStrategy
    @JvmOverloads constructor(
        @Px val xOffset: Int = 0,
        @Px val yOffset: Int = 0,
        val gravity: Int = Gravity.TOP,
    ) : LayoutStrategy(), OnDismissListener {
        // Set on each onShow and read by setContentVisibility and onDismiss; it is null until the
        // first show, so visibility callbacks before that do nothing.
        private var popup: SimpleTooltipPopup? = null

        private val visibilityListener = VisibilityListener { visible ->
            setContentVisibility(visible)
        }

        private var scrollTracker: AnchorVisibilityTracker? = null

        // INVISIBLE hides the content but keeps its layout space, unlike GONE.
        private fun setContentVisibility(visible: Boolean) {
            popup?.contentView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        // Called through the popup's dismiss observers; it removes itself and stops the tracker,
        // so the anchor stops reporting scroll, layout and attach changes.
        override fun onDismiss() {
            popup?.removeOnDismissListener(this)
            scrollTracker?.stop()
        }

        // Registers for dismissal, shows the popup at the offsets and gravity relative to the
        // anchor, then starts tracking; the tracker's first check hides the content at once if the
        // anchor is already off screen.
        override fun onShow(popup: SimpleTooltipPopup, anchor: View) {
            this.popup = popup
            popup.addOnDismissListener(this)
            popup.showAsDropDown(anchor, xOffset, yOffset, gravity)
            this.scrollTracker = AnchorVisibilityTracker(anchor, this.visibilityListener).also {
                it.start()
            }
        }
    }

    class Builder {

        private var anchor: View? = null
        private var content: View? = null
        private var strategy: LayoutStrategy? = null

        fun layoutStrategy(value: LayoutStrategy): Builder {
            strategy = value
            return this
        }

        fun anchor(value: View): Builder {
            anchor = value
            return this
        }

        fun content(value: View): Builder {
            content = value
            return this
        }

        /**
         * Inflates with a throwaway FrameLayout as parent so the layout gets layout params, then
         * measures it against the screen size so show can read measuredWidth and measuredHeight.
         */
        fun content(
            context: Context,
            @LayoutRes layoutId: Int
        ): Builder {
            val group = FrameLayout(context)
            val dm = context.resources.displayMetrics
            val width: Int = dm.widthPixels
            val height: Int = dm.heightPixels
            val layout = LayoutInflater.from(context)
                .inflate(layoutId, group, false)

            val lp = layout.layoutParams

            // The screen size is the bound, and the layout param picks the mode. For example,
            // MATCH_PARENT on a 1080px wide screen measures AT_MOST 1080; a fixed size is kept.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(if (lp.width >= 0) lp.width else width, toMeasureSpec(lp.width))
            // WRAP_CONTENT maps to UNSPECIFIED, so the screen height passed here is not a limit
            // and a wrap-content layout taller than the screen keeps its full height.
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(if (lp.height >= 0) lp.height else height, toMeasureSpec(lp.height))

            layout.measure(widthMeasureSpec, heightMeasureSpec)
            content(layout)
            return this
        }

        /**
         * Throws IllegalStateException without an anchor or content. A view given through
         * content(View) must already be measured, because the popup takes its measured width and
         * height and an unmeasured view gives 0 by 0. Without a strategy, a BasicLayoutStrategy
         * with zero offsets and Gravity.TOP is used.
         */
        fun show(): SimpleTooltipPopup {
            var anchor = this.anchor ?: throw IllegalStateException("Anchor is missing")
            var content = this.content ?: throw IllegalStateException("Content is missing")
            val strategy = this.strategy ?: BasicLayoutStrategy()
            val popup = SimpleTooltipPopup(
                content,
                content.measuredWidth,
                content.measuredHeight,
            )
            strategy.show(popup, anchor)
            return popup
        }
    }

    /**
     * The single listener set through setOnDismissListener, kept so that replacing it can remove
     * the old one from dismissObservers.
     */
    private var dismissListener: OnDismissListener? = null

    private val dismissObservers: Observer<OnDismissListener> =
        Observer(OnDismissListener::class.java)

    private val internalDismissListener: OnDismissListener =
        OnDismissListener { notifyDismissObservers(this@SimpleTooltipPopup) }

    /**
     * The overridden setOnDismissListener would only add to the observer list, so super is called
     * to put internalDismissListener in the platform's own slot. The fields above are initialized
     * before this block runs.
     */
    init {
        // The platform listener fans out to all registered dismiss observers
        super.setOnDismissListener(internalDismissListener)
    }

    /**
     * Keeps the one-listener meaning of the platform call on top of the observer list: the
     * previous listener is removed, and null only clears it. Listeners added through
     * addOnDismissListener are left in place.
     */
    override fun setOnDismissListener(listener: OnDismissListener?) {
        dismissListener?.also { removeOnDismissListener(it) }
        dismissListener = listener
        listener?.also { addOnDismissListener(it) }
    }

    fun addOnDismissListener(listener: OnDismissListener) {
        dismissObservers.addObserver(listener)
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun removeOnDismissListener(listener: OnDismissListener) {
        dismissObservers.deleteObserver(listener)
    }

    /**
     * A AnchorVisibilityTracker class is designed to detect changes of visibility of the anchor views
     * and send notification about
     */
    private class AnchorVisibilityTracker
    constructor(private val anchor: View, private val visibilityListener: VisibilityListener)
        : ViewTreeObserver.OnScrollChangedListener,
        View.OnLayoutChangeListener,
        View.OnAttachStateChangeListener {

        private var isRegistered: Boolean = false

        // Starts true, so the first check reports only if the anchor is found hidden;
        // updateVisibility notifies only on a change, never twice in a row with the same value.
        private var isVisible: Boolean = true

        private val visibleRect: Rect = Rect()

        // The attach listener stays through detach and reattach while register handles the scroll
        // and layout listeners; only stop removes all of them.
        fun start() {
            anchor.addOnAttachStateChangeListener(this)
            register()
            checkVisibility()
        }

        fun stop() {
            anchor.removeOnAttachStateChangeListener(this)
            unregister()
        }

        private fun updateVisibility(newVisible: Boolean) {
            val visible = isVisible
            if (visible != newVisible) {
                isVisible = newVisible
                notifyVisibilityChange(newVisible)
            }
        }

        // isRegistered prevents adding the listeners twice when both start and
        // onViewAttachedToWindow run. The scroll listener is added only while the ViewTreeObserver
        // is alive.
        private fun register() {
            if (!isRegistered) {
                isRegistered = true
                val viewTreeObserver = anchor.viewTreeObserver
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.addOnScrollChangedListener(this)
                }
                anchor.addOnLayoutChangeListener(this)
            }
        }

        private fun unregister() {
            if (isRegistered) {
                isRegistered = false
                val viewTreeObserver = anchor.viewTreeObserver
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnScrollChangedListener(this)
                }
                anchor.removeOnLayoutChangeListener(this)
            }
        }

        private fun checkVisibility() {
            // getGlobalVisibleRect returns true when any part of the anchor is visible, so an
            // anchor partly scrolled off screen still counts as visible.
            val newVisibleState = anchor.getGlobalVisibleRect(visibleRect)
            updateVisibility(newVisibleState)
        }

        private fun notifyVisibilityChange(visible: Boolean) {
            visibilityListener.onVisibilityChange(visible)
        }

        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            checkVisibility()
        }

        override fun onScrollChanged() {
            checkVisibility()
        }

        override fun onViewAttachedToWindow(v: View?) {
            register()
            checkVisibility()
        }

        // A detached anchor cannot be on screen, so the content is hidden directly without calling
        // getGlobalVisibleRect.
        override fun onViewDetachedFromWindow(v: View?) {
            unregister()
            updateVisibility(false)
        }
    }

    companion object {

        private val DISMISS_OPERATION: Observer.Operation<OnDismissListener, Unit> =
            Observer.Operation { listener, _  -> listener.onDismiss() }

        private fun notifyDismissObservers(popup: SimpleTooltipPopup) {
            popup.dismissObservers.notifyObservers(DISMISS_OPERATION, Unit)
        }

        /**
         * Maps a layout param size to a measure mode: MATCH_PARENT (-1) gives AT_MOST,
         * WRAP_CONTENT (-2) gives UNSPECIFIED, and any size of zero or more gives EXACTLY, so 200
         * measures EXACTLY 200.
         */
        fun toMeasureSpec(size: Int): Int {
            return when (size) {
                FrameLayout.LayoutParams.MATCH_PARENT -> View.MeasureSpec.AT_MOST
                FrameLayout.LayoutParams.WRAP_CONTENT -> View.MeasureSpec.UNSPECIFIED
                else -> View.MeasureSpec.EXACTLY
            }
        }
    }
}
