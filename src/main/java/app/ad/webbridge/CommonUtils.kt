package app.ad.webbridge

import android.view.View
import android.widget.TextView
import java.util.Locale

/**
 * The consent screens' text helpers. The UI configuration gives a text's alignment under "textAlign" as a
 * word ("left", "center", "right", or the direction-relative "start"/"end"); [parseTextAlign] turns it into
 * the view text-alignment constant the UIProperty classes keep in TextProperty.textAlignment (as text), and
 * [setTextAlignment] applies such a kept value to a view. The one parser of the "textAlign" key: ConfigHelpers,
 * ConsentUiReader and CmpDataParser all read it through here.
 */
object CommonUtils {

    /**
     * The kept alignment for a "textAlign" value: View.TEXT_ALIGNMENT_VIEW_START for left/start,
     * TEXT_ALIGNMENT_CENTER for center, TEXT_ALIGNMENT_VIEW_END for right/end, as decimal text. An empty or
     * unknown value gives null, so the view keeps the alignment of its layout.
     */
    @JvmStatic
    fun parseTextAlign(textAlign: String?): String? {
        val alignment = when (textAlign?.trim()?.lowercase(Locale.ROOT)) {
            "left", "start" -> View.TEXT_ALIGNMENT_VIEW_START
            "center", "centre" -> View.TEXT_ALIGNMENT_CENTER
            "right", "end" -> View.TEXT_ALIGNMENT_VIEW_END
            else -> return null
        }
        return alignment.toString()
    }

    /**
     * Applies a kept alignment (a parsed value, or a "textAlign" word as some readers keep it) to the view;
     * null, empty or unknown values leave the view as it is.
     */
    @JvmStatic
    fun setTextAlignment(view: TextView?, textAlignment: String?) {
        if (view == null || textAlignment.isNullOrBlank()) {
            return
        }
        val alignment = textAlignment.trim().toIntOrNull() ?: parseTextAlign(textAlignment)?.toInt() ?: return
        view.textAlignment = alignment
    }
}
