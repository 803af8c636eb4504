/*
 * Holder for a size comparison card. It looks up its views, sends clicks on the action and
 * subtitle views to the dispatchers passed in, and reports an impression built from trackingId and
 * selectedSize. selectedItem, selectedSize and trackingId are mutable fields, read at click time
 * and tracking time. The companion's linkifySpans adds number spans to a TextView's text and turns
 * marker spans into badge spans.
 */
package app.feed.ui

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.TaggedDispatcher
import app.imageloader.ImageLoader
import com.zennezo.R
import com.zennezo.ui.fragment.BabySizeComparisonCategoryCardFragment
import impression.Impression
import impression.Trackable
import models.Item
import models.Section
import models.Tag
import spans.BadgeSpan

class SizeComparisonViewHolder(
    itemView: View,
    val imageLoader: ImageLoader,
    val onSelectCategory: ViewClickDispatcher,
    val onLinkClick: ViewClickDispatcher,
    val onTrackSelectCategoryLink: ViewClickDispatcher,
    val hasAction: Boolean,
    val trackable: BabySizeComparisonCategoryCardFragment,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, Trackable {

    val iconView: ImageView = itemView.findViewById(android.R.id.icon)
    val descriptionView: TextView = itemView.findViewById<TextView>(R.id.description).apply {
        // LinkMovementMethod makes clickable spans in the description respond to taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
    val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    val labelView: TextView = itemView.findViewById(R.id.label)
    val badgeView: TextView = itemView.findViewById(R.id.badge)
    val dividerView: View = itemView.findViewById(R.id.divider)
    val actionView: View = itemView.findViewById<View>(R.id.action).apply {
        // Without an action the view is GONE and has no listener. Inside apply, the listener has
        // to be qualified as the holder, because this there refers to the view.
        visibility = if (hasAction) View.VISIBLE else View.GONE
        if (hasAction) setOnClickListener(this@SizeComparisonViewHolder)
    }
    val carousel = TextBinder(
        itemView.findViewById<TextView>(R.id.tooltip_text),
        2,
        imageLoader,
    )
    @JvmField
    var trackingId = ""
    var selectedItem: Item? = null
    var selectedSize: String? = null
    var secondaryItem: Tag? = null
    var tertiaryItem: Section? = null
    var boundProfileAndMode: Pair<ProfileInfo?, Int>? = null
    val helper = TaggedDispatcher(12)
    /**
     * Kind 0 sends span clicks in the description to onTrackSelectCategoryLink with the span text,
     * and then to onSelectCategory with the selected item.
     */
    val linkClickHandler = LinkClickHandler(this, 0)

    init {
        // Children are clipped to the view's outline, for example a rounded background.
        itemView.clipToOutline = true
    }

    override fun getTrackingId(): String = trackingId

    override fun onClick(view: View) {
        when (view.id) {
            R.id.action -> {
                // A tap on the action view is tracked with null link text, whereas span clicks
                // pass the span's text.
                onTrackSelectCategoryLink(view, null)
                onSelectCategory(view, selectedItem)
            }

            R.id.subtitle -> {
                val item = selectedItem
                if (item != null) {
                    // Subtitle clicks send the selected item's code, and nothing happens while no
                    // item is selected.
                    onLinkClick(view, item.code!!)
                }
            }
        }
    }

    override fun getTrackingEvent(): Impression {
        // trackingId defaults to "" and selectedSize may still be null when the impression is
        // built.
        return Impression(
            trackingId,
            "16c69ff33d164ba8bdd424a456ae508d",
            "size_comparison",
            selectedSize,
            trackable.action2
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun linkifySpans(textView: TextView) {
            val ref: CharSequence = textView.text
            var modified = false
            // Text that is already Spannable is changed in place. Other text is copied and written
            // back only if number spans were added.
            if (ref is Spannable) {
                modified = TrackerCardHolder.applyNumberSpans(ref)
            } else {
                val spannable = SpannableString.valueOf(ref)
                modified = TrackerCardHolder.applyNumberSpans(spannable)
                if (modified) {
                    textView.text = spannable
                }
            }
            if (modified) {
                // The text is copied again, and each EmptyMarker becomes a BadgeSpan that reaches
                // one character past the marker's end: a marker at 5..8 gives a badge at 5..9.
                val spans = SpannableString.valueOf(textView.text)
                // getSpans returns an array snapshot, so removing markers inside the loop does not
                // disturb iteration.
                for (marker in spans.getSpans(0, spans.length, EmptyMarker::class.java)) {
                    spans.setSpan(
                        BadgeSpan(textView.context,
                            com.zennezo.R.drawable.ic_taplet
                        ),
                        spans.getSpanStart(marker),
                        spans.getSpanEnd(marker) + 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spans.removeSpan(marker)
                }

                // Assigning the copy back is what makes the badges visible in the view.
                textView.text = spans
            }
        }
    }
}
