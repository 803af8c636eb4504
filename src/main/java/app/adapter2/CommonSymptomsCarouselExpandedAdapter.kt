/*
 * Turns a list of items into an ordered list of blocks for a RecyclerView: one slide per item, an
 * optional native ad at the third position, and an optional closing auto-advance slide.
 * rebuildBlocks computes that list and passes both the old and the new list to submitLists. The
 * item-count, view-type and binding methods then read blocks by position. Each block's view type
 * picks its holder: 0 for item slides, 1 for the closing slide, and NativeAdFactory types for the
 * ad. Setting inlineAd, pageOffset or lastAdvanceTime does not rebuild anything, so callers must
 * call rebuildBlocks again afterwards.
 */
package app.adapter2

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.ads2.Item
import app.breastfeeding.FeedingUtils
import app.dialog2.AdActionListener
import app.dialog2.AutoAdvanceTicker
import app.dialog2.PagerFunction
import app.error.MappingUtils
import app.feed.ui.NativeAdContainerViewHolder
import app.feed.ui.PagedSymptomSlideViewHolder
import app.feed.ui.SymptomSlideViewHolder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.tracking4.TrackingHelper
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import impression.Trackable
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

public class CommonSymptomsCarouselExpandedAdapter(
    context: Context,
    private val imageLoader: ImageLoader,
    private val callback: AdActionListener,
    private val selectionId: Int,
    private val items: ArrayList<Item>,
    private val autoAdvance: Boolean,
    private val trackable: Trackable,
    private val nativeAdStrategy: NativeAdStrategy,
    private val getActivePagePosition: PagerFunction,
    private val autoAdvanceProgressNotifier: AutoAdvanceTicker
) : DiffAdapter() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Reused by rebuildBlocks to count the days between now and lastAdvanceTime.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Current block list that every position-based callback indexes into; it is only ever replaced
     * whole, inside rebuildBlocks.
     */
    @JvmField var blocks: List<ComparableItem> = emptyList()
    /**
     * Read only by rebuildBlocks, and placed only when there are more than two items.
     */
    public var inlineAd: DFPAdEntry? = null
    public var trailingAd: DFPAdEntry? = null
    /**
     * Copied into each item block as selectedId, which binding checks against the item's symptomId
     * to decide whether the secondary button is visible.
     */
    public var pageOffset = 0
    /**
     * Long.MIN_VALUE means no advance has been recorded, which makes rebuildBlocks show the
     * closing slide whenever autoAdvance is set.
     */
    public var lastAdvanceTime: Long = Long.MIN_VALUE

    /**
     * Runs after the property initializers above, so blocks, inlineAd and lastAdvanceTime already
     * hold their defaults. On this first build there is no inline ad, and the closing slide
     * appears exactly when autoAdvance is true.
     */
    init {
        rebuildBlocks()
    }

    override fun getItemCount() = blocks.size

    override fun getItemViewType(position: Int) = blocks[position].getViewType()

    /**
     * A type that is neither 0, 1 nor a native-ad type throws IllegalStateException through error.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        0 -> {
            val itemView = inflater.inflate(R.layout.paged_symptom_slide, parent, false)
            PagedSymptomSlideViewHolder(itemView, imageLoader, callback, trackable, getActivePagePosition, autoAdvanceProgressNotifier)
        }
        1 -> {
            val itemView = inflater.inflate(R.layout.symptom_slide, parent, false)
            SymptomSlideViewHolder(itemView, callback, trackable, getActivePagePosition, autoAdvanceProgressNotifier)
        }
        else -> {
            if (!NativeAdFactory.isNativeAdViewType(viewType)) {
                error("Unsupported view type $viewType")
            }
            val holder = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent)
            // The factory-made holder is wrapped so binding can reach both it, as adViewHolder,
            // and the container's progressView.
            NativeAdContainerViewHolder(holder, callback)
        }
    }

    /**
     * Casts the block and the holder by view type, so these branches must stay in step with
     * getItemViewType and onCreateViewHolder or the casts fail.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when(holder.itemViewType) {
            0 -> {
                val block = blocks[position] as ListArticleItemBlock
                holder as PagedSymptomSlideViewHolder
                holder.item = block.value as Item
                // startProgress and the progress bar use the block's index in the full list, so an
                // ad placed earlier shifts later slides by one.
                holder.startProgress = block.currentIndex
                val title = holder.item.title ?: ""
                val sanitizedTitle = TrackingHelper.sanitizeEventName(title)
                // With sanitized title S, the tracking id is common_symptomsS_exp.
                holder.trackingId = "common_symptoms$sanitizedTitle"  + "_exp"
                // At adapter position 0 this gives S_1_expanded, because the position is shown
                // one-based.
                holder.pageName =
                    String.format(Locale.US, "%1\$s_%2\$d_expanded", sanitizedTitle, holder.bindingAdapterPosition + 1)
                holder.progressView.setMaxValue(block.totalCount)
                holder.progressView.setCurrentValue(block.currentIndex.toFloat())

                holder.titleText.text = holder.item.title
                // holder.imageLoader must be an ImageLoaderImpl for this cast to succeed.
                val request = (holder.imageLoader as ImageLoaderImpl).loadUrl(holder.item.imageUrl)
                val view = holder.iconView
                val layoutParams = view.layoutParams
                CommonUtils.checkNotNull(layoutParams)
                // The request is sized to the icon's layout height, which is why the layout params
                // are checked for null just above.
                request.resize(0, layoutParams.height)
                request.placeholder(R.drawable.hiw_icon_place_holder)
                request.error(R.drawable.hiw_icon_place_holder)
                request.into(view)
                // Skipped when description is null, so the view keeps whatever text it already
                // had.
                holder.item.description?.let {
                    val text = SpannableStringBuilder.valueOf(CommonUtils.fromHtml(it))
                    val view = holder.descriptionText
                    view.text = text
                    CommonUtils.applyLinkHandler(view, holder.progressRunnable)
                }
                val candidateId = holder.item.symptomId
                val visibility: Int
                // The button shows only for a valid symptom id within range of the block's
                // selectedId. Otherwise it is INVISIBLE, which keeps its space in the layout.
                if (
                    FeedingUtils.isValidId(candidateId) &&
                    MappingUtils.isInValueRange(candidateId, block.selectedId)) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.INVISIBLE
                }
                holder.secondaryButton.visibility = visibility
            }
            1 -> {
                val block = blocks[position] as PositionBlock
                holder as SymptomSlideViewHolder
                holder.startProgress = block.position
                holder.progressView.setMaxValue(block.totalCount)
                holder.progressView.setCurrentValue(block.position.toFloat())
                // Uses the holder's own normalizedTitle, since the closing block carries no item.
                holder.trackingId = "common_symptoms${holder.normalizedTitle}_exp"
                holder.pageName =
                    String.format(Locale.US, "%1\$s_%2\$d_expanded", holder.normalizedTitle, holder.bindingAdapterPosition + 1)
            }
            else -> {
                // Repeats the view-type check so that a mismatch fails with the position in the
                // message.
                check(NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
                    "Unsupported view type ${holder.itemViewType}, position $position"
                }
                val block = blocks[position] as PositionAdsDataBlock
                holder as NativeAdContainerViewHolder
                val ad = block.value as AbstractAdEntry<*>
                holder.adViewHolder.bindView(ad, nativeAdStrategy)
                holder.progressView.setMaxValue(block.totalCount)
                // The ad shows its position plus one, while the slide branches show their index
                // unchanged.
                holder.progressView.setCurrentValue(block.position.toFloat() + 1)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? AttachListener)?.onAttached()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? AttachListener)?.onDetached()
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Holders that implement Recyclable get recycle() both here and in onFailedToRecycleView,
        // so both paths reach it.
        if (holder is Recyclable) {
            holder.recycle()
        }
    }

    override fun onFailedToRecycleView(holder: ViewHolder): Boolean {
        if (holder is Recyclable) {
            holder.recycle()
        }
        // After recycling, whether the view is kept is left to the base adapter's result.
        return super.onFailedToRecycleView(holder)
    }

    /**
     * Example: 4 items, an inline ad and the closing slide give 6 blocks: items at 0 and 1, the ad
     * at 2, items at 3 and 4, and the closing slide at 5, each with totalCount 6.
     */
    public fun rebuildBlocks() {
        val oldBlocks = blocks
        val showAutoAdvance: Boolean
        if (autoAdvance) {
            // With a recorded time, the closing slide shows only if more than 14 days separate now
            // and lastAdvanceTime, in either direction.
            if (lastAdvanceTime != Long.MIN_VALUE) {
                val today = System.currentTimeMillis()
                showAutoAdvance = abs(CommonUtils.countDaysBetween(calendar, today, lastAdvanceTime)) > 14
            } else {
                showAutoAdvance = true
            }
        } else {
            showAutoAdvance = false
        }
        // Count total blocks for list size
        val hasInlineAd = inlineAd != null && items.size > 2
        // Each optional block adds one to the total that every block reports.
        var adjChildCount = items.size
        if (showAutoAdvance) adjChildCount += 1
        if (hasInlineAd) adjChildCount += 1
        val blocks = ArrayList<ComparableItem>(adjChildCount)
        // The inline ad, if any, goes in at index 2
        var adjCurrentIndex = 0
        for (item in items) {
            val currentIndex = adjCurrentIndex
            // A local copy of the mutable property lets the null check below smart-cast it.
            val inlineAd = inlineAd
            // Checked before adding the item at the same index, so the ad takes index 2 and that
            // item moves to 3. items.size > 2 ensures the loop reaches index 2.
            if (hasInlineAd && currentIndex == 2 && inlineAd != null) {
                val hasImage = AdUtils.shouldDisplayCoverImage(nativeAdStrategy, inlineAd)
                val viewType = NativeAdFactory.getViewType(inlineAd, nativeAdStrategy.layoutType, hasImage)
                blocks.add(PositionAdsDataBlock(inlineAd, viewType, currentIndex, adjChildCount))
                adjCurrentIndex += 1
            }
            blocks.add(
                ListArticleItemBlock(
                    data = item,
                    groupId = selectionId,
                    selectedId = pageOffset,
                    currentIndex = adjCurrentIndex,
                    totalCount = adjChildCount
                )
            )
            adjCurrentIndex += 1
        }
        if (showAutoAdvance) {
            blocks.add(PositionBlock(adjCurrentIndex, adjChildCount))
        }
        // blocks is replaced before submitLists so that getItemCount and binding read the new list
        // during any updates that call triggers.
        this.blocks = blocks
        submitLists(oldBlocks, blocks)
    }
}
