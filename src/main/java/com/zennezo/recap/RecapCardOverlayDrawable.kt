/*
 * Draws a card overlay with two tape drawables on top of it, each part sized by what
 * ContainerDrawable reports for it. The drawable is built either from constructor values or by
 * inflating XML attributes. The no-argument constructor leaves the three drawables unset, so
 * inflate must run before any draw, sizing or bounds call. On each bounds change, the left tape is
 * pinned top-left, the right tape top-right and the overlay top-centre, each shifted by its
 * offsets. draw then paints the overlay first, so both tapes cover it.
 */
package com.zennezo.recap

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import com.zennezo.ui.view.ContainerDrawable
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import styleable.AspectRatioStyleable
import java.io.IOException

class RecapCardOverlayDrawable : Drawable {
    /**
     * Scratch rect reused for all three placements in onBoundsChange; the bounds setter copies its
     * values, so each drawable keeps its own bounds after the rect is overwritten.
     */
    private val placementRect = Rect()
    private val paint = Paint()

    private lateinit var ductTapeLeft: Drawable
    private lateinit var ductTapeRight: Drawable
    /**
     * Pixel offsets: X moves the left tape right and the right tape left, toward the middle, and Y
     * moves down; leftTapePadding only widens the intrinsic width.
     */
    private var leftTapeOffsetX = 0
    private var leftTapeOffsetY = 0
    private var rightTapeOffsetX = 0
    private var rightTapeOffsetY = 0
    private var leftTapePadding = 0
    private lateinit var overlayDrawable: Drawable
    private var overlayOffsetY = 0

    constructor()

    constructor(
        card: Drawable,
        ductTapeLeft: Drawable,
        ductTapeRight: Drawable,
        ductTapeLeftOffsetX: Int,
        ductTapeLeftOffsetY: Int,
        ductTapeRightOffsetX: Int,
        ductTapeRightOffsetY: Int,
        ductTapeLeftPadding: Int,
        overlay: Drawable,
        overlayOffsetY: Int
    ) : this() {
        this.ductTapeLeft = ductTapeLeft
        this.ductTapeRight = ductTapeRight
        this.leftTapeOffsetX = ductTapeLeftOffsetX
        this.leftTapeOffsetY = ductTapeLeftOffsetY
        this.rightTapeOffsetX = ductTapeRightOffsetX
        this.rightTapeOffsetY = ductTapeRightOffsetY
        this.leftTapePadding = ductTapeLeftPadding
        this.overlayDrawable = overlay
        this.overlayOffsetY = overlayOffsetY
    }

    @Throws(XmlPullParserException::class, IOException::class)
    override fun inflate(r: Resources, parser: XmlPullParser, attrs: AttributeSet) {
        inflate(r, parser, attrs, null)
    }

    @Throws(XmlPullParserException::class, IOException::class)
    override fun inflate(
        r: Resources,
        parser: XmlPullParser,
        attrs: AttributeSet,
        theme: Resources.Theme?
    ) {
        super.inflate(r, parser, attrs, theme)

        // Attributes are read by position in the recapCardOverlay array, so these indices must
        // match that array's order; indices 1, 2 and 3 hold the drawables, and the rest are pixel
        // dimensions that default to 0.
        val ta = r.obtainAttributes(attrs, AspectRatioStyleable.recapCardOverlay)

        try {
            // A missing required drawable throws IllegalArgumentException; the finally block still
            // recycles the TypedArray.
            ductTapeLeft = ta.getDrawable(2)
                    ?: throw IllegalArgumentException("RecapCardDrawable requires 'drawableDuctTapeLeft' attribute or child tag defining a drawable")
            ductTapeRight = ta.getDrawable(3)
                    ?: throw IllegalArgumentException("RecapCardDrawable requires 'drawableDuctTapeRight' attribute or child tag defining a drawable")
            leftTapeOffsetX = ta.getDimensionPixelSize(
                6,
                0
            )
            leftTapeOffsetY = ta.getDimensionPixelSize(
                4,
                0
            )
            rightTapeOffsetX = ta.getDimensionPixelSize(
                7,
                0
            )
            rightTapeOffsetY = ta.getDimensionPixelSize(
                5,
                0
            )
            leftTapePadding = ta.getDimensionPixelSize(
                8,
                0
            )
            overlayDrawable = ta.getDrawable(1)
                    ?: throw IllegalArgumentException("RecapCardDrawable requires 'drawableCardOverlay' attribute or child tag defining a drawable")
            overlayOffsetY = ta.getDimensionPixelSize(
                0,
                0
            )
        } finally {
            // Runs on both success and failure; ta must not be read after this.
            ta.recycle()
        }
    }

    override fun draw(canvas: Canvas) {
        overlayDrawable.draw(canvas)
        ductTapeLeft.draw(canvas)
        ductTapeRight.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    /**
     * Reported as translucent because the parts need not cover the whole bounds and may have
     * transparent pixels, so whatever lies behind must still be drawn.
     */
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Adds the overlay height, the taller tape extent (offset plus height) and the overlay offset;
     * e.g. overlay 100, left tape 20 at offset 5, right tape 30 at offset 0 and overlayOffsetY 10
     * give 100 + 30 + 10 = 140.
     */
    override fun getIntrinsicHeight(): Int {
        val left = leftTapeOffsetY + ContainerDrawable.getDrawableHeight(ductTapeLeft)
        val right = rightTapeOffsetY + ContainerDrawable.getDrawableHeight(ductTapeRight)
        return ContainerDrawable.getDrawableHeight(overlayDrawable) + Math.max(left, right) + overlayOffsetY
    }

    /**
     * Takes the larger of two widths: both tapes side by side with their offsets and the left
     * padding, or the overlay alone; e.g. 4 + 6 + 40 + 4 + 40 = 94 against an overlay of 120 gives
     * 120.
     */
    override fun getIntrinsicWidth(): Int =
        Math.max(leftTapeOffsetX + leftTapePadding + ContainerDrawable.getDrawableWidth(ductTapeLeft) +
                rightTapeOffsetX + ContainerDrawable.getDrawableWidth(ductTapeRight),
            ContainerDrawable.getDrawableWidth(overlayDrawable))

    override fun onBoundsChange(bounds: Rect) {
        var width: Int
        var height: Int
        var gravity: Int

        width = ContainerDrawable.getDrawableWidth(ductTapeLeft)
        height = ContainerDrawable.getDrawableHeight(ductTapeLeft)
        gravity = Gravity.LEFT or Gravity.TOP
        // Gravity.apply fills placementRect with a width-by-height box pinned to the top-left of
        // bounds, and the offset then shifts it inward.
        Gravity.apply(gravity, width, height, bounds, placementRect)
        placementRect.offset(leftTapeOffsetX, leftTapeOffsetY)
        ductTapeLeft.bounds = placementRect

        width = ContainerDrawable.getDrawableWidth(ductTapeRight)
        height = ContainerDrawable.getDrawableHeight(ductTapeRight)
        gravity = Gravity.RIGHT or Gravity.TOP
        Gravity.apply(gravity, width, height, bounds, placementRect)
        // The X offset is negated because this tape is pinned to the right edge: with bounds 0 to
        // 300, a 40-wide tape lands at 260 to 300, and an offset of 10 moves it to 250 to 290.
        placementRect.offset(-rightTapeOffsetX, rightTapeOffsetY)
        ductTapeRight.bounds = placementRect

        width = ContainerDrawable.getDrawableWidth(overlayDrawable)
        height = ContainerDrawable.getDrawableHeight(overlayDrawable)
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        // Centred horizontally and pushed down by overlayOffsetY; nothing here trims the rect back
        // into bounds if the offset carries it past the bottom.
        Gravity.apply(gravity, width, height, bounds, placementRect)
        placementRect.offset(0, overlayOffsetY)
        overlayDrawable.bounds = placementRect
    }
}
