package app.tracking4

import java.util.regex.Pattern

/**
 * Text helpers of the tracking events' payloads (TrackingEventFactory).
 */
object StringUtils2 {

    /** Runs of whitespace, as in an element's class list. */
    @JvmField
    val WHITESPACE: Pattern = Pattern.compile("\\s+")

    /** The text, or "" for null, so a payload value or id part is never the word "null". */
    @JvmStatic
    fun safeString(text: String?): String = text ?: ""
}
