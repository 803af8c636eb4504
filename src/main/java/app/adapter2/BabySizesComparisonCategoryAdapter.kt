/*
 * Shows size-comparison category cards, one per filtered category item. setData keeps the
 * section's enabled pinned items plus the default category, sorts them, and indexes tags by label.
 * rebuildBlocks then turns those items into CategoryBlocks using the babySize and highlight
 * properties, and passes the old and new lists to submitLists. The section given to setData is not
 * stored in the babySize property, so callers set both and call setData before rebuildBlocks.
 * onBindViewHolder fills a SizeComparisonViewHolder from one block and skips work when the holder
 * already shows the same data.
 */
package app.adapter2

import app.sync2.ProviderUtils
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.breastfeeding.ModeComparator
import app.consent2.CommonUtils
import app.feed.ui.ImageLoadBinder
import app.feed.ui.ProfileInfo
import app.feed.ui.SizeComparisonViewHolder
import app.feed.ui.ThumbnailLoader
import app.feed.ui.ViewClickDispatcher
import app.imageloader.ImageLoader
import spans.BadgeSpan
import spans.LinkSpan
import app.tracking4.TrackingHelper
import com.zennezo.R
import com.zennezo.ui.fragment.BabySizeComparisonCategoryCardFragment
import com.zennezo.utils.ParcelWebUriUtils
import models.Item
import models.Section
import models.Tag

import java.util.Locale

class BabySizesComparisonCategoryAdapter(
    context: Context,
    private val imageLoader: ImageLoader,
    private val onSelectCategory: ViewClickDispatcher,
    private val onLinkClick: ViewClickDispatcher,
    private val onTrackSelectCategoryLink: ViewClickDispatcher,
    private val trackable: BabySizeComparisonCategoryCardFragment,
) : DiffAdapter() {

    companion object {
        /**
         * Sort order applied to the filtered categories at the end of setData.
         */
        private val CATEGORY_ORDER = ModeComparator(2)
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * Filled by setData and read only by rebuildBlocks; holds items in display order.
     */
    private val filteredCategories = ArrayList<Item>()
    /**
     * Tags keyed by their label; when two tags share a label the later one replaces the earlier.
     */
    private val comparisonsByKey = LinkedHashMap<String, Tag>()
    /**
     * An item with this id is kept by setData even when it is disabled or not pinned.
     */
    var defaultCategoryKey = "fruits"

    /**
     * When false, rebuildBlocks returns at once and the shown blocks stay as they were.
     */
    var rebuildEnabled = true
    /**
     * Section copied into every block by rebuildBlocks; when it is null, rebuildBlocks produces an
     * empty list.
     */
    var babySize: Section? = null
    /**
     * Copied into each block at rebuild time, so a change shows only after rebuildBlocks runs.
     */
    var highlight: ProfileInfo? = null
    /**
     * Replaced as a whole on each rebuild, never edited in place, so the old list stays intact for
     * comparison.
     */
    private var blocks = ArrayList<CategoryBlock>()
    var items: List<Tag>? = null
    /**
     * Read at bind time for the image URIs and for the skip check.
     */
    var displayMode: Int = 1

    override fun getItemViewType(position: Int): Int {
        // Pinned items get view type 1, all others 0.
        return blocks[position].viewType
    }

    override fun getItemCount(): Int {
        return blocks.size
    }

    /**
     * Every view type inflates the same layout; only the flag viewType != 1 differs.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.size_compare_card, parent, false)
        return SizeComparisonViewHolder(
            view,
            imageLoader,
            onSelectCategory,
            onLinkClick,
            onTrackSelectCategoryLink,
            viewType != 1,
            trackable,
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val displayMode = displayMode
        val block = blocks[position]
        // rebuildBlocks only creates blocks with a non-null section.
        val size = block.babySize!!
        val selected = block.value as Item
        val secondary = block.badge
        val profileInfo = block.profileInfo
        with(holder as SizeComparisonViewHolder) {
            // Skip rebinding when the holder already shows equal selected and secondary values, the
            // very same size instance, and equal profile info and display mode.
            val profileAndMode = profileInfo to displayMode
            if (selectedItem == selected && secondaryItem == secondary && tertiaryItem === size &&
                boundProfileAndMode == profileAndMode
            ) return@with
            boundProfileAndMode = profileAndMode
            selectedItem = selected
            secondaryItem = secondary
            tertiaryItem = size
            // Concatenates the item id and the section type without a separator.
            trackingId = selected.id + size.type
            // Locale.US keeps the event name independent of the device locale.
            selectedSize = String.format(
                Locale.US,
                "%s_card", TrackingHelper.sanitizeEventName(selected.id),
            )
            // With no size key, the generated URI is loaded directly and no second image follows;
            // otherwise the size key loads first and the generated URI is handed to the binder as
            // the follow-up image.
            val thumbnails = selected.size.let { sizeKey ->
                if (sizeKey.isNullOrEmpty()) {
                    ParcelWebUriUtils.getBabySizeImageUri(displayMode, selected.id).toString() to null
                } else sizeKey to ParcelWebUriUtils.getBabySizeImageUri(displayMode, selected.id).toString()
            }
            // Disabled items are drawn at 30% opacity.
            val alpha = if (selected.enabled) 1f else .3f
            // Icon
            iconView.contentDescription = selected.imageUrl
            ThumbnailLoader.loadDefault(iconView, imageLoader, thumbnails.first)
                .into(
                    iconView,
                    ImageLoadBinder(iconView, imageLoader, thumbnails.second, alpha, 2),
                )
            // Title
            subtitleView.text = selected.iconUrl
            subtitleView.isEnabled = subtitleView.text.isNotEmpty()
            // The holder takes subtitle clicks only when the item has a non-empty code.
            subtitleView.setOnClickListener(if ((selected.code ?: "").isNotEmpty()) this else null)
            // Description
            val description = if (!selected.url.isNullOrEmpty()) selected.url else selected.category
            val viewDescription = if (description.isNullOrEmpty()) null else {
                val content = SpannableStringBuilder()
                // Personalization runs only when the profile reports a due date.
                if (profileInfo?.hasDueDate == true) {
                    content.append(
                        CommonUtils.personalizeWithBabyName(
                            description,
                            profileInfo.babyName,
                            profileInfo.stage,
                            helper,
                        ),
                    )
                } else {
                    content.append(description)
                }
                // The color text is appended after a space, as a badge-styled clickable link when
                // the holder has an action, otherwise as plain text.
                if (!selected.color.isNullOrEmpty()) {
                    content.append(' ')
                    if (hasAction) {
                        val linkText = SpannableString(selected.color)
                        linkText.setSpan(
                            BadgeSpan(itemView.context, R.drawable.common_link_background),
                            0,
                            linkText.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                        // Inclusive at the start, so text inserted at the link's start joins the
                        // link.
                        linkText.setSpan(
                            LinkSpan(null, linkClickHandler),
                            0,
                            linkText.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                        )
                        content.append(linkText)
                    } else {
                        content.append(selected.color)
                    }
                }
                // Freezes the built text into an immutable copy before it is shown.
                SpannedString(content)
            }
            descriptionView.text = viewDescription
            descriptionView.visibility =
                if (viewDescription.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Profile category "m" switches the label and price to a second pair of fields.
            val showProfileIndependentContent = profileInfo?.category == "m"
            // Label
            val label = if (showProfileIndependentContent) {
                // The item's own value wins; the section's value is used only when the item's is
                // empty.
                ProviderUtils.firstNonEmpty(selected.summary, size.description)
            } else {
                ProviderUtils.firstNonEmpty(selected.sku, size.code)
            }
            labelView.text = label
            SizeComparisonViewHolder.linkifySpans(labelView)
            val labelVisible = labelView.text.isNotEmpty()
            val price = if (showProfileIndependentContent) {
                ProviderUtils.firstNonEmpty(selected.currency, size.label)
            } else {
                ProviderUtils.firstNonEmpty(selected.price, size.name)
            }
            badgeView.text = price
            SizeComparisonViewHolder.linkifySpans(badgeView)
            val priceVisible = badgeView.text.isNotEmpty()
            // The divider appears only when both the label and the badge show text.
            dividerView.visibility = if (labelVisible && priceVisible) View.VISIBLE else View.GONE
            // The secondary tag is null unless the item was hidden when blocks were built.
            carousel.bind(secondary)
        }
    }

    /**
     * Clears the previous filter and index first, so a null section leaves both empty.
     */
    fun setData(babySize: Section?, articles: List<Tag>?) {
        filteredCategories.clear()
        comparisonsByKey.clear()
        if (babySize != null) {
            for (item in babySize.items) {
                if ((item.enabled && item.isPinned) || item.id == defaultCategoryKey) {
                    filteredCategories.add(item)
                }
            }
            articles?.forEach {
                // Articles are indexed only when the section is non-null.
                comparisonsByKey[it.label] = it
            }
            filteredCategories.sortWith(CATEGORY_ORDER)
        }
    }

    fun rebuildBlocks() {
        if (!rebuildEnabled) return
        val oldList = blocks
        val newList = ArrayList<CategoryBlock>()
        val babySize = babySize
        if (babySize != null) {
            for (item in filteredCategories) {
                newList.add(
                    CategoryBlock(
                        if (item.isPinned) 1 else 0,
                        babySize,
                        item,
                        if (item.isHidden) comparisonsByKey[item.id] else null,
                        highlight,
                    ),
                )
            }
        }
        blocks = newList
        // Receives the previous list, kept before the swap, together with the new one.
        submitLists(oldList, newList)
    }
}
