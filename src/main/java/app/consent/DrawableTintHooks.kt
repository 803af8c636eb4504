/*
 * Picks a tint ColorStateList for a widget drawable id and builds tinted drawables and a layered
 * progress drawable. resolveColorStateList checks the id against single ids and against three id
 * arrays kept in untyped fields, which are cast back to IntArray on each lookup, and calls
 * createTintList for three of the ids. The companion helpers keep no state.
 */
@file:Suppress("UNCHECKED_CAST")

package app.consent

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.appcompat.widget.Q0_2
import androidx.appcompat.widget.n1_2
import androidx.appcompat.widget.x_2
import color.ColorMixer
import compat.ContextColors

/**
 * Tint lists and tinted drawables for the built-in widget drawables, by drawable id (split out of
 * ConsentDataHelper, kind 3).
 */
class DrawableTintHooks {
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    /**
     * All six fields get fixed id arrays, but only source, storage and extra are read, through an
     * IntArray cast. Assigning anything else to those three makes lookups throw
     * ClassCastException.
     */
    constructor() {
        host = intArrayOf(2131230874, 2131230872, 2131230798)
        source = intArrayOf(2131230822, 2131230857, 2131230829, 2131230824, 2131230825, 2131230828, 2131230827)
        label = intArrayOf(2131230871, 2131230873, 2131230815, 2131230867, 2131230868, 2131230869, 2131230870)
        entries = intArrayOf(2131230847, 2131230813, 2131230846)
        storage = intArrayOf(2131230865, 2131230875)
        extra = intArrayOf(2131230801, 2131230807, 2131230802, 2131230808)
    }

    /**
     * Checks run in order and the first match wins. An id that matches none of them returns null,
     * so callers must allow for no tint. Ids 2131230859 and 2131230860 skip the inner block and
     * reach the last return, which loads 2131099671.
     */
    fun resolveColorStateList(id: Int, context: Context): ColorStateList? {
        if (id == 2131230818) {
            return ContextColors.getColorStateList(context, 2131099669)
        }
        if (id == 2131230864) {
            return ContextColors.getColorStateList(context, 2131099672)
        }
        if (id == 2131230863) {
            // A ColorStateList uses the first state set that matches, so slot order decides which
            // colour wins. The middle slot reads the same attribute in both branches. Only the
            // outer slots depend on whether attribute 2130968936 gives a stateful list: if it
            // does, they come from that list, and if not, from single-colour lookups.
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val thumbColors = n1_2.d(2130968936, context)
            if (thumbColors != null && thumbColors.isStateful) {
                val disabledState = n1_2.b
                states[0] = disabledState
                colors[0] = thumbColors.getColorForState(disabledState, 0)
                states[1] = n1_2.e
                colors[1] = n1_2.c(2130968884, context)
                states[2] = n1_2.f
                colors[2] = thumbColors.defaultColor
            } else {
                states[0] = n1_2.b
                colors[0] = n1_2.b(2130968936, context)
                states[1] = n1_2.e
                colors[1] = n1_2.c(2130968884, context)
                states[2] = n1_2.f
                colors[2] = n1_2.c(2130968936, context)
            }
            return ColorStateList(states, colors)
        }
        if (id == 2131230806) {
            return createTintList(n1_2.c(2130968882, context), context)
        }
        if (id == 2131230800) {
            return createTintList(0, context)
        }
        if (id == 2131230805) {
            return createTintList(n1_2.c(2130968880, context), context)
        }
        if (id != 2131230859 && id != 2131230860) {
            if (containsId(id, source as IntArray)) {
                return n1_2.d(2130968886, context)
            }
            if (containsId(id, storage as IntArray)) {
                return ContextColors.getColorStateList(context, 2131099668)
            }
            if (containsId(id, extra as IntArray)) {
                return ContextColors.getColorStateList(context, 2131099667)
            }
            if (id == 2131230856) {
                return ContextColors.getColorStateList(context, 2131099670)
            }
            return null
        }
        return ContextColors.getColorStateList(context, 2131099671)
    }

    companion object {

        @JvmStatic
        fun containsId(id: Int, valueArray: IntArray): Boolean =
            valueArray.any { it == id }

        @JvmStatic
        fun createTintList(tintColor: Int, context: Context): ColorStateList {
            val colors = IntArray(4)
            val highlightColor = n1_2.c(2130968885, context)
            colors[0] = n1_2.b(2130968882, context)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = n1_2.b
            states[1] = n1_2.d
            val pressedColor = ColorMixer.composite(highlightColor, tintColor)
            states[2] = n1_2.c
            val focusedColor = ColorMixer.composite(highlightColor, tintColor)
            states[3] = n1_2.f
            colors[1] = pressedColor
            colors[2] = focusedColor
            colors[3] = tintColor
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun createProgressDrawable(
            drawableManager: Q0_2, context: Context, size: Int,
        ): LayerDrawable {
            // size is a dimension resource id, and its pixel value is the side of every square
            // bitmap below. It must be positive, because Bitmap.createBitmap throws
            // IllegalArgumentException for a zero side. At 48 pixels, each layer is 48×48.
            val fill = context.resources.getDimensionPixelSize(size)

            val unfillDrawable = drawableManager.c(context, 2131230861)
            val fillDrawable = drawableManager.c(context, 2131230862)

            val unfillDrawableCopy: BitmapDrawable
            val fillDrawableCopy: BitmapDrawable
            // A BitmapDrawable that is already exactly fill pixels square is reused as layer 0,
            // and layer 2 wraps its bitmap anew so that tiling touches only layer 2. Any other
            // drawable is drawn once into a bitmap that both wrappers share.
            if (unfillDrawable is BitmapDrawable && unfillDrawable.intrinsicWidth == fill && unfillDrawable.intrinsicHeight == fill) {
                fillDrawableCopy = unfillDrawable
                unfillDrawableCopy = BitmapDrawable(fillDrawableCopy.bitmap)
            } else {
                val bitmap: Bitmap? = Bitmap.createBitmap(fill, fill, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                unfillDrawable.setBounds(0, 0, fill, fill)
                unfillDrawable.draw(canvas)
                fillDrawableCopy = BitmapDrawable(bitmap)
                unfillDrawableCopy = BitmapDrawable(bitmap)
            }
            // Tiles the top layer's image across the width instead of stretching it.
            unfillDrawableCopy.tileModeX = Shader.TileMode.REPEAT
            val backgroundDrawableCopy: BitmapDrawable
            if (fillDrawable is BitmapDrawable && fillDrawable.intrinsicWidth == fill && fillDrawable.intrinsicHeight == fill) {
                backgroundDrawableCopy = fillDrawable
            } else {
                val bitmap: Bitmap? = Bitmap.createBitmap(fill, fill, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap!!)
                fillDrawable.setBounds(0, 0, fill, fill)
                fillDrawable.draw(canvas)
                backgroundDrawableCopy = BitmapDrawable(bitmap)
            }
            val layer =
                LayerDrawable(arrayOf<Drawable>(fillDrawableCopy, backgroundDrawableCopy, unfillDrawableCopy))
            // ProgressBar finds its layers by these ids. Layers 0 and 2 draw the same image, while
            // layer 1 comes from the second drawable.
            layer.setId(0, android.R.id.background)
            layer.setId(1, android.R.id.secondaryProgress)
            layer.setId(2, android.R.id.progress)
            return layer
        }

        @JvmStatic
        fun applyTint(
            drawable: Drawable, color: Int, tintMode: PorterDuff.Mode?,
        ) {
            // mutate() keeps the filter on this drawable only, so it is not shared with other
            // drawables from the same resource. A null tintMode falls back to x_2.b.
            drawable.mutate()
                .colorFilter = x_2.c(
                color,
                tintMode ?: x_2.b
            )
        }

    }
}
