/*
 * Pads a view by window insets on top of a base PaddingInsets, with mode choosing the sides. In
 * mode 0 a ViewGroup also stops clipping to its padding, so its children can draw into the padded
 * area.
 */
package app.view.insets

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class ClippingInsetsListener(
    val paddings: PaddingInsets,
    val includeIme: Boolean,
    val mode: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        when (mode) {
            0 -> {
                // Mode 0 adds the mask-138 insets to left, right and bottom, while top keeps only
                // its base padding.
                val insets = windowInsets.getInsets(138)
                view.setPadding(
                    paddings.left + insets.left, paddings.top, paddings.right + insets.right,
                    paddings.bottom + insets.bottom
                )
                if (view is ViewGroup) {
                    view.clipToPadding = false
                }
                // With includeIme, a nonzero bottom in the mask-2 insets is inset out of the
                // returned insets, so views further down receive them reduced. Otherwise the
                // insets pass on unchanged.
                return if (includeIme) {
                    val imsInsets = windowInsets.getInsets(2)
                    if (imsInsets.bottom > 0) windowInsets.inset(
                        imsInsets.left,
                        imsInsets.top,
                        imsInsets.right,
                        imsInsets.bottom
                    ) else windowInsets
                } else {
                    windowInsets
                }
            }

            else -> {
                val insets = windowInsets.getInsets(135)
                // Here includeIme decides whether the top inset is added, and bottom always keeps
                // its base.
                val topPadding = paddings.top + if (includeIme) {
                    insets.top
                } else {
                    0
                }
                view.setPadding(
                    paddings.left + insets.left, topPadding,
                    paddings.right + insets.right,
                    paddings.bottom
                )
                return windowInsets
            }
        }
    }
}
