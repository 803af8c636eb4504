/*
 * Adds window insets to a view's base PaddingInsets on the sides that mode selects. The insets are
 * returned unchanged, so children still receive them.
 */
package app.view.insets

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

open class PaddingsInsetsListener(
    val paddings: PaddingInsets,
    val mode: Int
) : OnApplyWindowInsetsListener {
    // Mode 0 pads every side; any other mode pads only left and right.
    final override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        when (mode) {
            0 -> {
                // Each pass starts again from the base paddings, so repeated insets dispatches
                // don't stack.
                val insetsWidget = windowInsets.getInsets(139)
                view.setPadding(
                    paddings.left + insetsWidget.left,
                    paddings.top + insetsWidget.top,
                    paddings.right + insetsWidget.right,
                    paddings.bottom + insetsWidget.bottom
                )
                return windowInsets
            }

            else -> {
                // For example, a base left of 16 and a left inset of 24 give a left padding of 40,
                // while top and bottom stay at their base.
                val insetsWidget = windowInsets.getInsets(130)
                view.setPadding(
                    paddings.left + insetsWidget.left,
                    paddings.top,
                    paddings.right + insetsWidget.right,
                    paddings.bottom
                )
                return windowInsets
            }
        }
    }
}
