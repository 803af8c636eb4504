/*
 * Shows a titled row of tappable pills built from an ArticleMetadata's tags and exposes impression
 * data through Trackable. bindPills reuses chips already in the group, creates any missing ones,
 * stores each pill's link and tracking key as view tags, and removes extra chips. onClick reads
 * those tags back and forwards them to the FeedActionListener. The tracking id set by bindPills is
 * returned only while the ContentItem is displayable. lookupContainer caches the ancestor view
 * until recycle clears it.
 */
package app.ads.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.article.ArticleMetadata
import app.ads2.ChildModeItem
import app.article.adapter.FeedActionListener
import app.tracking4.ContentItem
import app.tracking4.TrackingHelper
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.google.android.material.chip.ChipGroup
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import androidx.core.content.ContextCompat as ColorResources
import impression.Impression
import impression.Trackable
import java.util.Objects

open class ResourcePillsViewHolder(itemView: View,
                                       @JvmField val clickListener: FeedActionListener?,
                                       @JvmField val dataProvider: ContentItem) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener,
    ContainerLocator, VisibilityListener, Recyclable, Trackable {

    @JvmField val titleView = itemView.findViewById<TextView>(2131429446)
    @JvmField val countView = itemView.findViewById<TextView>(2131428012)
    @JvmField val pillsGroup = itemView.findViewById<ChipGroup>(2131429156)
    @JvmField val verticalPadding = itemView.resources.getDimensionPixelSize(2131166879)
    @JvmField val horizontalPadding = itemView.resources.getDimensionPixelSize(2131165440)
    /**
     * Holds the ancestor found by lookupContainer; recycle resets it to null.
     */
    @JvmField var cachedContainer: View? = null

    /**
     * Set by bindPills; getTrackingEvent requires it to be non-null.
     */
    @JvmField var pillsId: String? = null
    @JvmField var subtitle: String? = null

    fun bindPills(pillValues: ArticleMetadata) {
        // Objects.hash with one argument gives 31 plus that argument's hash, so a null name gives
        // "resource_pills31". Different names can share an id.
        pillsId = "resource_pills${Objects.hash(pillValues.name)}"
        subtitle = TrackingHelper.sanitizeEventName(pillValues.name)
        val filteredTags = pillValues.tags
        val pillsSize = filteredTags.size

        // Reuse existing pill views and create the missing ones
        for (i in 0 until pillsSize) {
            // Each tag is a footer pill: its title, its link and the tracking key of the title.
            val pill = pillValues.tags[i] as ChildModeItem
            // getChildAt returns null past the last child, so chips are created only for positions
            // beyond the existing ones. An existing child that is not an AppCompatTextView makes
            // the cast throw.
            val widget = pillsGroup.getChildAt(i) as AppCompatTextView? ?: run {
                AppCompatTextView(itemView.context).let {
                    it.setTextAppearance(2132084319)
                    it.setBackgroundResource(2131231854)
                    it.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                    // This holder is the click listener for every chip it creates.
                    it.setOnClickListener(this)
                    pillsGroup.addView(it)
                    return@run it
                }
            }
            widget.text = pill.title
            // These two tag keys are the ones onClick reads back.
            widget.setTag(2131429054, pill.detail)
            widget.setTag(2131429055, pill.text)
            widget.setTextColor(ColorResources.getColor(itemView.context, 2131099957))
        }
        val oldSize = pillsGroup.childCount
        // For example, 5 existing chips and 3 tags call removeViews(3, 2), which drops the last
        // two chips.
        if (oldSize > pillsSize) pillsGroup.removeViews(pillsSize, oldSize - pillsSize)
    }

    final override fun onClick(v: View) {
        clickListener?.onPillClick(v,
            v.getTag(2131429054) as String?,
            v.getTag(2131429055) as String?)
    }

    override fun getTrackingId(): String? {
        // A non-displayable item reports no tracking id.
        return if (dataProvider.isDisplayable) pillsId else null
    }

    final override fun lookupContainer(v: View): View? {
        // The search runs only while the cache is empty, and a null result is not cached, so a
        // failed lookup repeats on the next call.
        return cachedContainer ?: CommonUtils.findAncestorWithId(2131427954, v).also {
            cachedContainer = it
        }
    }

    init {
        itemView.clipToOutline = true
        VisibilityTracker(itemView, this).apply {
            // The visibility threshold is a tenth of the item's area.
            setMinVisibleRatio(0.1f)
            listener = this@ResourcePillsViewHolder
        }.start()
    }

    /**
     * The list's impression tracker sends this holder's impression (getTrackingId/getTrackingEvent);
     * the message and resources holders also report their feed section here.
     */
    override fun onVisibilityChange(previewView: View, visible: Boolean) {
    }

    final override fun recycle() {
        // Clearing the cache makes a rebound holder search for its container again.
        cachedContainer = null
    }

    override fun getTrackingEvent(): Impression {
        // pillsId!! throws if this is called before bindPills.
        return Impression("${pillsId!!}", dataProvider.getLabel(), "resource_pills", subtitle, dataProvider.getAction2())
    }
}
