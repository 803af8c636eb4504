/*
 * Renders the milestones section of the feed as an expandable list: bindMilestones sets the header
 * text, the divider style and the rows taken from a ContentGroup, while createChild and bindItem
 * supply and fill one holder per row. When a promo listener is given, a promo tracker card is
 * inflated once during init. Impression tracking reports the fixed "baby_milestones" id only while
 * the baby profile is displayable, and null otherwise.
 */
package app.feed.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.ads2.ContentGroup
import app.ads2.Item
import app.article.adapter.FeedActionListener as SectionCallbacks
import app.article.adapter.FeedActionListener
import app.collections.ActivityRegistry
import app.imageloader.ImageLoader
import app.tracking4.ContentItem
import app.tracking4.FeedSection
import com.zennezo.R
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.utils.CommonUtils
import content.articles.PromoTrackerInfo
import impression.Impression
import impression.Trackable

class MilestonesSectionHolder(itemView: View,
                              clickHandler: FeedActionListener,
                              fragment: ItemCallback,
                              val resolver: ImageLoader,
                              promoListener: ItemEventListener?,
                              val babyProfile: ContentItem)
    : ExpandableHolder(itemView, clickHandler, fragment), Trackable {

    var milestoneData: ContentGroup? = null
    val layoutResId: Int
    val headerHolder: DescriptionViewHolder

    init {
        layoutResId = R.layout.item_feeding_milestone
        // The header holder works on the section's root view rather than on a separate inflated
        // view.
        headerHolder = DescriptionViewHolder(itemView, clickHandler)

        promoListener?.let {
            val promoContainer = itemView.findViewById<ViewGroup>(R.id.promo_container)
            val promoHolder = PromoTrackerViewHolder(LayoutInflater.from(itemView.context)
                    .inflate(R.layout.viewholder_promo_tracker, content, false), it)
            promoHolder.bindPromo(PromoTrackerInfo(R.drawable.img_promo_milestones,
                    R.string.card_milestones_track, 11))
            promoContainer.addView(promoHolder.itemView)
        }
    }

    override fun getTrackingInfo(): FeedSection {
        return FeedSection.MILESTONES
    }

    override fun getTrackingId(): String? {
        return if (babyProfile.isDisplayable) "baby_milestones" else null

    }

    /**
     * Expects an Item and a holder made by createChild; any other type throws
     * ClassCastException.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, item: Any) {
        item as Item
        val itemCallbackHolder = holder as ExpandableItemViewHolder2
        itemCallbackHolder.item = item
        // The group's rows are ContentGroup items: key, title (the text) and description (the detail).
        itemCallbackHolder.bind(position, item.key, item.title, item.description)
    }

    override fun createChild(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(layoutResId, parent, false)
        return ExpandableItemViewHolder2(clickHandler, itemView, fragment, resolver)
    }

    override fun onItemBound(callbacks: SectionCallbacks, position: Int) {
        // Both !! and the cast throw if no group with items has been bound yet or the position is
        // out of range; only the row title is passed on as the prefix.
        val item = milestoneData!!.items!![position]
        val dataModel = item as Item
        callbacks.onPrefix(dataModel.title)
    }

    fun bindMilestones(inflater: LayoutInflater,
                       message: String,
                       milestoneTitle: String,
                       items: ContentGroup?,
                       treeState: ActivityRegistry<*>?) {
        this.inflater = inflater
        headerHolder.bind(milestoneTitle, message)
        val divider = CommonUtils.getDrawableCompat(itemView.context, R.drawable.divider_feeding_milestones)
        content.setDividerDrawable(divider)
        content.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // Identity comparison: rows are replaced only when a different ContentGroup instance
        // arrives, so changes inside the same instance don't refresh them; a null group sets an
        // empty list.
        if (milestoneData !== items) {
            milestoneData = items
            setItems(items?.items ?: listOf<Any>())
        }
        // Runs on every call, also when the rows were kept, so the saved expansion state is
        // reapplied each time.
        restoreExpanded(treeState)
    }

    /**
     * Label and action come from the baby profile; the other three fields are the fixed section
     * id.
     */
    override fun getTrackingEvent(): Impression {
        return Impression("baby_milestones", babyProfile.label,
                "baby_milestones", "baby_milestones", babyProfile.action2)
    }
}
