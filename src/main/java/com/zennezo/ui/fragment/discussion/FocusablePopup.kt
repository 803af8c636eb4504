/*
 * Makes each anchored popup focusable and outside-touchable, setting both flags before the base
 * controller shows it against the anchor.
 */
package com.zennezo.ui.fragment.discussion

import android.view.View
import com.zennezo.ui.feeding.AnchoredPopupWindow
import com.zennezo.ui.feeding.DropDownPopupController

class FocusablePopup(horizontalOffset: Int, verticalOffset: Int, gravity: Int) : DropDownPopupController(horizontalOffset, verticalOffset, gravity) {
    public override fun showAnchored(popup: AnchoredPopupWindow, anchor: View) {
        val truth = true
        popup.setFocusable(truth)
        popup.setOutsideTouchable(truth)
        super.showAnchored(popup, anchor)
    }
}
