/*
 * Sets an image builder's width from a numeric string, and leaves it unchanged when the text is
 * not all digits or does not fit in an Int.
 */
package com.zennezo.utils.linkpreview

import android.text.TextUtils

internal object WidthSetter : (Image.Builder, String) -> Unit {
    override fun invoke(img: Image.Builder, u: String) {
        if (TextUtils.isDigitsOnly(u)) {
            u.toIntOrNull()?.let { img.width = it }
        }
    }
}
