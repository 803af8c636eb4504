/*
 * Shows a tooltip bubble under the feed's size view until the user dismisses it once. A
 * SharedPreferences flag that defaults to true gates showing, and `dismiss` turns it off for good.
 * The inflater and preferences come from LazyServiceFactory types 0 and 1 and are looked up only
 * on first use.
 */
package app.feeding.tooltip

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import com.zennezo.R
import com.zennezo.ui.feeding.ArrowBubbleDrawable
import kotlin.math.max

class PregnancyFeedTooltip(context: Context) : TrackerTooltip() {
    /**
     * Resolved on the first `createView`, not at construction.
     */
    val inflater: Lazy<Any?> = lazy(
        LazyServiceFactory(
            context,
            0
        )
    )
    val preferences: Lazy<Any?> = lazy(
        LazyServiceFactory(
            context,
            1
        )
    )

    /**
     * Inflates without attaching to `parent` and puts the arrow bubble drawable behind the `text1`
     * view.
     */
    override fun createView(parent: ViewGroup): View {
        val view: View =
            (inflater.value as LayoutInflater).inflate(R.layout.overlay_tooltip_pregnancy_feed, parent, false)
        val bubble = ArrowBubbleDrawable.fromContext(
            parent.context
        )
        bubble.setArrowLayout(1, 2)
        view.findViewById<TextView>(android.R.id.text1).background = bubble
        return view
    }

    override fun getHighlightViews(tooltipsInfo: TooltipAnchors): List<View> {
        // Only the size view is highlighted.
        return listOf<View>(tooltipsInfo.sizeView)
    }

    override fun getRevealRadiusScale(): Float {
        return 1.5.toFloat()
    }

    /**
     * A missing key reads as true, so the tooltip shows until `dismiss` has stored false.
     */
    override fun shouldShow(): Boolean {
        return (preferences.value as SharedPreferences).getBoolean(
            "bs_pregnancy_feed_change_tooltip_enabled",
            true
        )
    }

    /**
     * The KTX `edit` block applies the change asynchronously, since it does not commit.
     */
    override fun dismiss() {
        (preferences.value as SharedPreferences).edit {
            putBoolean("bs_pregnancy_feed_change_tooltip_enabled", false)
        }
    }

    override fun positionView(view: View, location: TooltipAnchors) {
        val context = view.context
        val size = location.sizeView
        // Width is capped at 75% of the screen width, but never below the view's minimum width,
        // while height is unlimited. For example, on a 1080 px wide screen the bubble may be at
        // most 810 px wide.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                max(
                    (context.resources.displayMetrics.widthPixels * 0.75f).toInt(),
                    view.minimumWidth
                ), View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Centers the bubble over the size view. With left 100, size width 200 and bubble width
        // 120, translationX is 100 + 40 = 140.
        view.setTranslationX(
            size.left.toFloat() + (size.measuredWidth - view.measuredWidth) / 2.0f
        )
        // Starts the bubble at the size view's bottom edge and lifts it by the arrow offset dimen,
        // so the arrow overlaps that edge.
        view.setTranslationY(
            size.bottom
                .toFloat() - view.resources.getDimensionPixelSize(R.dimen.pregnancy_feed_tooltip_arrow_hint_offset)
        )
    }
}
