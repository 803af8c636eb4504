/*
 * Turns window insets into margins on the view given at construction, not on the callback's view.
 * Left and right add the navigation-bar and cutout insets to the base padding, top takes the
 * larger of the two, and bottom keeps only the base value; the insets are returned unconsumed.
 */
package app.widget

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.view.insets.PaddingInsets

class InsetsMarginListener(
    private val view: View,
    private val padding: PaddingInsets
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Navigation bars and display cutout.
        val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout())

        // The cast throws unless the view's parent gives it margin layout params.
        val lp = view.getLayoutParams() as ViewGroup.MarginLayoutParams

        lp.leftMargin = padding.left + bars.left
        lp.topMargin = Math.max(padding.top, bars.top)
        lp.rightMargin = padding.right + bars.right
        lp.bottomMargin = padding.bottom

        view.setLayoutParams(lp)

        return insets
    }
}
