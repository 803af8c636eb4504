/*
 * Shows baby size comparison cards in a RecyclerView, one per Item in sourceBlocks. Callers fill
 * sourceBlocks and entriesByKey and set category, then call rebuildItems. rebuildItems wraps each
 * Item in a CategoryBlock and hands the old and new lists to submitLists. onCreateViewHolder picks
 * the large or normal layout from each block's view type. onBindViewHolder fills the icon, title
 * and subtitle, redrawing them only when the holder shows something different.
 */
package app.adapter2

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.CategoryHolder
import app.feed.ui.ImageLoadBinder
import app.feed.ui.ThumbnailLoader
import app.imageloader.ImageLoader
import spans.BadgeSpan
import com.lansano.otpublishers.headless.UI.fragment.d_2
import com.zennezo.R
import com.zennezo.utils.ParcelWebUriUtils
import models.Item
import models.Section
import models.Tag

class BabySizeComparisonAdapter(
    context: Context,
    val sizeId: Int,
    val callback: d_2,
    val imageLoader: ImageLoader
) : DiffAdapter() {

    /**
     * Id of the selected item: rebuildItems marks the block whose item id equals it, so with the
     * default "fruits" an item with id "fruits" is drawn selected.
     */
    var category: String? = "fruits"
    var sections: List<*>? = null
    var selectedEntry: Section? = null
    val sourceBlocks = ArrayList<Item>()
    /**
     * Tags keyed by item id; rebuildItems attaches the tag for each item as its badge, or null
     * when the id has no entry.
     */
    val entriesByKey = HashMap<String, Tag>()
    var visibleItems = ArrayList<ComparableItem>()
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return visibleItems[position].getViewType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every visible row must be a CategoryBlock wrapping an Item and bound to a
        // CategoryHolder; the casts throw otherwise.
        val item = visibleItems[position] as CategoryBlock
        val holder = holder as CategoryHolder
        val _category = item.value as Item?
        val sameCategory = holder.category == _category
        val _badge = item.badge
        val selected = item.selected
        // Views are rebuilt only when the category, badge or selection differs from what the holder shows.
        // Activated and enabled states are reapplied on every bind.
        if (!sameCategory || holder.categoryOptions != _badge || holder.itemView.isActivated != selected) {
            holder.category = _category
            holder.categoryOptions = _badge
            val iconView = holder.icon
            if (_category == null) {
                iconView.setImageResource(R.drawable.baby_placeholder)
            } else {
                // When the item's size text is empty, the URI built from sizeId and the item id is
                // loaded with no fallback; otherwise the size text is loaded and the built URI
                // goes to ImageLoadBinder as fallbackUrl.
                val fallbackIconUrl = _category.size
                val iconUrl = ParcelWebUriUtils.getBabySizeImageUri(sizeId, _category.id).toString()
                val isCategoryDisabled = TextUtils.isEmpty(fallbackIconUrl)
                val imageUrl = if (isCategoryDisabled) iconUrl else fallbackIconUrl!!
                val fallbackUrl = if (isCategoryDisabled) null else iconUrl

                // Disabled items hand an alpha of 0.3 to ImageLoadBinder, enabled ones 1.0.
                val alpha = if (_category.enabled) 1.0f else 0.3f
                val defaultIconResId = CategoryHolder.DEFAULT_INDEX
                val loader = holder.imageLoader
                ThumbnailLoader.loadDefault(iconView, loader, imageUrl)
                    .into(
                        iconView,
                        ImageLoadBinder(
                            iconView,
                            loader,
                            fallbackUrl,
                            alpha,
                            2
                        )
                    )
            }

            val titleView = holder.title
            if (_category == null) {
                titleView.visibility = View.GONE
            } else {
                val title: CharSequence? = _category.title

                // Only a selected item with a non-empty title gets a BadgeSpan over its whole
                // text; a null or empty title is set unchanged.
                titleView.text = if (selected && !title.isNullOrEmpty()) {
                    val ss = SpannableString(title)
                    ss.setSpan(BadgeSpan(
                        titleView.context,
                        com.zennezo.R.font.badge_font
                    ), 0, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    ss
                } else {
                    title
                }
                titleView.visibility = View.VISIBLE
            }

            val subtitle = holder.subtitleHolder
            subtitle?.bind(_badge)
        }
        // A row with no item is always disabled, while activated always follows selection.
        val enabled = _category != null && _category.enabled

        holder.itemView.setActivated(selected)
        holder.itemView.setEnabled(enabled)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(
            if (viewType == 1)
                R.layout.result_baby_size_comparison_large_item
            else
                R.layout.result_baby_size_comparison_item,
            parent,
            false
        )
        return CategoryHolder(view, imageLoader, callback)
    }

    fun rebuildItems() {
        val oldList = visibleItems
        val newList = ArrayList<ComparableItem>()
        for (item in sourceBlocks) {
            newList.add(
                CategoryBlock(
                    if (item.isHidden) 1 else 0,
                    item,
                    entriesByKey[item.id],
                    item.id == category
                )
            )
        }
        // visibleItems is replaced before submitLists is called, so getItemCount and
        // onBindViewHolder read the new list from then on.
        visibleItems = newList
        submitLists(oldList, newList)
    }
}
