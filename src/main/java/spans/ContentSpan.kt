package spans

import android.text.style.CharacterStyle
import android.text.TextPaint

/**
 * Marks embedded content (an attachment) in a post's text, which the text itself cannot carry.
 */
open class ContentSpan : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
    }
}
