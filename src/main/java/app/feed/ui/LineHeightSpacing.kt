package app.feed.ui

import android.graphics.Paint
import android.text.style.LineHeightSpan
import kotlin.math.roundToInt

/**
 * Forces every line it covers to a height of 85 px.
 */
class LineHeightSpacing : LineHeightSpan {
        // Fits the line into a fixed height of 85 px, keeping the descent proportion
        override fun chooseHeight(
                text: CharSequence,
                start: Int,
                end: Int,
                spanstartv: Int,
                v: Int,
                fm: Paint.FontMetricsInt
        ) {
            // Worked example: ascent -20 and descent 5 give 25, so the ratio is 3.4 and the
            // descent becomes 17. The ascent then becomes 17 - 85 = -68. A height of zero or less
            // leaves the metrics unchanged.
            val lineHeight = fm.descent - fm.ascent
            if (lineHeight <= 0) return
            val size = 85
            val ratio = size * 1f / lineHeight
            val newDescent = (fm.descent * ratio).roundToInt()
            fm.descent = newDescent
            fm.ascent = fm.descent - size
        }
    }
