package uihelpers

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

/**
 * Keeps a legal / terms text (login, reset password, registration and consent screens) centred
 * while it is short, and aligned to the start once it is long or consent checkboxes are shown
 * next to it, so it lines up with them. Registered by FeedCallbacks.watchLegalText (no
 * checkboxes) and watchLegalTextWithCheckboxes (on both the text and the checkbox container, so
 * either one's layout re-evaluates it). It stays registered: the checkboxes come and go with the
 * consent configuration and the text's line count changes with its content and width.
 * Same rule as the consent bullet text (app.dispatch6.LayoutChangeListener mode 0).
 */
class LegalTextLayoutListener(
    private val legalTextView: TextView,
    private val checkboxes: ViewGroup?,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val gravity = gravityFor(legalTextView.lineCount, checkboxes?.let { hasVisibleCheckbox(it) } ?: false)
        // Only a real change is applied: setGravity relayouts, which would run this again.
        if (legalTextView.gravity != gravity) {
            legalTextView.gravity = gravity
        }
    }

    companion object {
        /** Text of this many lines or fewer is centred when no checkbox is shown. */
        const val MAX_CENTERED_LINES = 5

        @JvmStatic
        fun gravityFor(lineCount: Int, checkboxesShown: Boolean): Int =
            if (lineCount <= MAX_CENTERED_LINES && !checkboxesShown) Gravity.TOP or Gravity.CENTER_HORIZONTAL
            else Gravity.TOP or Gravity.START

        /** True when the container (shown) holds a shown checkbox or switch, at any depth. */
        @JvmStatic
        fun hasVisibleCheckbox(group: ViewGroup): Boolean {
            if (group.visibility != View.VISIBLE) return false
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child.visibility != View.VISIBLE) continue
                if (child is CompoundButton) return true
                if (child is ViewGroup && hasVisibleCheckbox(child)) return true
            }
            return false
        }
    }
}
