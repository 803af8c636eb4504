package app.ad.webbridge

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.zennezo.R
import java.util.Locale

/**
 * The consent screens' text and switch helpers. The UI configuration gives a text's alignment under "textAlign" as a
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

    /**
     * Tints a consent switch from the UI configuration's colours, as SharedHelper.tintSwitch does: [trackColor]
     * its track, [thumbColor] its thumb (the caller picks the on or the off colour by the switch's state). A null
     * or empty colour takes the consent screens' default from [context]'s resources; any other value must parse
     * with Color.parseColor, which throws IllegalArgumentException otherwise.
     */
    @JvmStatic
    fun setSwitchColors(context: Context, switch: SwitchCompat, trackColor: String?, thumbColor: String?) {
        val track = if (trackColor.isNullOrEmpty()) ContextCompat.getColor(context, R.color.consent_switch_track) else Color.parseColor(trackColor)
        val thumb = if (thumbColor.isNullOrEmpty()) ContextCompat.getColor(context, R.color.consent_switch_thumb) else Color.parseColor(thumbColor)
        switch.trackDrawable.setTint(track)
        switch.thumbDrawable.setTint(thumb)
    }
}
