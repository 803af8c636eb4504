/*
 * Shows a one-time tooltip bubble under a view once the deferred action runs, and hands the shown
 * popup to a caller-supplied callback. The callback is held only weakly, and execute does nothing
 * when it has already been collected. In that case the preference flag stays set, so the tooltip
 * can still appear later. Otherwise it clears the flag, inflates and measures the bubble content,
 * sizes an AnchoredPopupWindow to the measured size and shows it through DropDownPopupController.
 */
package com.zennezo.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zennezo.R
import app.feed.ui.CallbackRef
import app.preferences.PreferencesAccess
import com.zennezo.ui.feeding.AnchoredPopupWindow
import com.zennezo.ui.feeding.ArrowBubbleDrawable
import com.zennezo.ui.feeding.DropDownPopupController
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.DeferredViewAction
import java.lang.ref.WeakReference
import kotlin.math.max

class CategoryTooltipAction(view: View, onPopup: CallbackRef) : DeferredViewAction(view) {
    /**
     * A weak reference lets the callback's owner be collected while the action waits, and execute
     * checks it on every run.
     */
    val popupRef = WeakReference(onPopup)

    @Suppress("UNCHECKED_CAST")
    override fun execute(view: View) {
        // The cast only checks for Function1 because generics are erased, so a CallbackRef of
        // another function type fails here with ClassCastException.
        val onPopup = popupRef.get() as Function1<Any?, Any?>?
        if (onPopup != null) {
            val context = view.context
            val resources = context.resources
            // Disable future showing of the tooltip.
            PreferencesAccess.getPreferences(context).edit()
                .putBoolean("bs_category_card_change_tooltip_enabled", false).apply()
            // Setup popup
            val content = LayoutInflater.from(context).inflate(R.layout.popup_blog_swap, null, false)
            content.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // An UNSPECIFIED spec ignores its size of 0, so the content may take whatever height
            // it needs.
            val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val elevation = resources.getDimension(R.dimen.tooltip_elevation)
            val dialogBackground = ArrowBubbleDrawable.fromContext(context)
            dialogBackground.setArrowLayout(1, 1)
            content.background = dialogBackground
            // Set Message
            content.findViewById<TextView>(android.R.id.text1).setText(R.string.tooltip_category_selector_title)
            // Calculate Dimensions & Offset
            val minWidth = max(
                (resources.displayMetrics.widthPixels * 0.75f).toInt(),
                content.minimumWidth
            )
            // Width is capped, not fixed: on a 1080 px wide screen the cap is 810 px, or
            // minimumWidth if that is larger, and shorter text measures narrower.
            content.measure(View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.AT_MOST), unspecified)
            // Shifts the popup left by half the anchor width less 13 dp: a 200 px anchor at
            // density 2 gives -(100 - 26) = -74 px.
            val xOffset = -(view.width / 2 - CommonUtils.dpToPx(context, 13f))
            // 8388693 is bottom | end gravity
            val dropDown = DropDownPopupController(xOffset, 0, 8388693)
            // Create PopupWindow
            val popup = AnchoredPopupWindow(
                content,
                content.measuredWidth,
                content.measuredHeight
            )
            popup.elevation = elevation
            dropDown.showAnchored(popup, view)
            // The callback gets the popup only after it is shown, so the caller can keep it and
            // dismiss it later.
            onPopup(popup)
        }
    }
}
