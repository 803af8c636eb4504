/*
 * Shows a recap as a list of pages, choosing one of four view holders by each item's view type and
 * filling it from that item's entry. The `items` list is indexed by position in getItemCount,
 * getItemViewType and onBindViewHolder. The type an item reports must therefore match the entry
 * class the bind step casts it to: 0 ErrorEntry, 1 BasicEntry, 2 ItemData, 3 SummaryEntry. Binding
 * is skipped when the holder already shows equal data; otherwise media, texts and the two
 * call-to-action buttons are set again. Recycling and window attach/detach events are passed on to
 * holders that implement Recyclable or AttachListener.
 */
package recap

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.dialog2.AutoAdvanceTicker
import app.dispatch6.ItemAdapter
import app.feed.ui.ViewClickDispatcher
import app.imageloader.ImageLoader
import app.dialog2.PagerFunction as ActivePagePosition
import app.stories.ActionViewHolder
import app.stories.CarouselViewHolder
import app.stories.LinkItemViewHolder
import app.stories.StoryViewHolder
import app.stories.MediaSizeFunction
import app.ui.bindTextOrGone
import app.ui.bindTextOrInvisible
import app.ui.setTextOrHide
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.Recyclable

/**
 * Story and carousel holders also get the page-position function and the auto-advance ticker. Link
 * and action holders get only the content binder and the click dispatcher.
 */
class RecapAdapter(context: PregnancyRecap2Activity,
                   imageLoader: ImageLoader,
                   autoAdvanceProgressNotifier: AutoAdvanceTicker,
                   getActivePagePosition: ActivePagePosition,
                   onLinkClick: ViewClickDispatcher,
                   trackable: PregnancyRecap2Activity) : DiffAdapter() {

    val autoAdvanceNotifier: AutoAdvanceTicker = autoAdvanceProgressNotifier
    val activePagePosition: ActivePagePosition = getActivePagePosition
    val linkClickListener: ViewClickDispatcher = onLinkClick
    /**
     * The inflater is built once from the activity and reused by every onCreateViewHolder call.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * One binder is created per adapter and passed to every holder this adapter creates.
     */
    val contentBinder: MiscHelpers = MiscHelpers(context, imageLoader)
    /**
     * Starts empty, so the list shows no pages until a caller assigns items. Each item's viewType
     * decides which holder is created for it and which entry class it is cast to when bound.
     */
    var items: List<ComparableItem> = emptyList()

    var recap: Recap? = null

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from the item itself, so it must be 0 to 3, or onCreateViewHolder throws.
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val linkClickListener = linkClickListener
        val contentBinder = contentBinder
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(2131624785, parent, false)
                LinkItemViewHolder(view, contentBinder, linkClickListener)
            }
            1 -> {
                val view = inflater.inflate(2131624786, parent, false)
                ActionViewHolder(view, contentBinder, linkClickListener)
            }
            2 -> {
                val view = inflater.inflate(2131624790, parent, false)
                StoryViewHolder(view, contentBinder, linkClickListener,
                        activePagePosition, autoAdvanceNotifier)
            }
            3 -> {
                val view = inflater.inflate(2131624791, parent, false)
                CarouselViewHolder(view, contentBinder, linkClickListener,
                        activePagePosition, autoAdvanceNotifier)
            }
            else -> {
                // An unknown type fails here, before a holder exists that the bind step could not
                // cast.
                throw IllegalStateException("Unsupported view type $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The switch uses the holder's own type, so each holder cast matches how the holder was
        // created. The item cast still relies on the item at this position reporting that same
        // type.
        val type = holder.itemViewType
        when (type) {
            0 -> {
                val item = items[position] as RecapItemBlock
                val vh = holder as LinkItemViewHolder
                val data = item.entry as ErrorEntry
                // An equal entry already on the holder skips the whole rebind, so an update that
                // leaves this page unchanged does not reload its media or reset its text.
                if (vh.item != data) {
                    vh.item = data
                    vh.mediaLoader.run {
                        val medias = data.medias
                        val mediaView = vh.container
                        // Media is shown only for a non-null group with at least one item.
                        // Otherwise the container is hidden and cleared, so a reused holder does
                        // not keep the previous page's images.
                        if (medias != null && medias.items.isNotEmpty()) {
                            mediaView.visibility = View.VISIBLE
                            bindMedia(medias, mediaView, MediaSizeFunction)
                        } else {
                            mediaView.visibility = View.GONE
                            clearMedia(mediaView)
                        }
                    }
                    vh.titleView.setTextOrHide(data.headline)
                    vh.bodyView.setTextOrHide(data.description)
                    // The positive button is bound from secondaryCta and the negative from
                    // primaryCta, and each uses a different helper for the empty case.
                    vh.positiveButton.bindTextOrInvisible(data.secondaryCta)
                    vh.negativeButton.bindTextOrGone(data.primaryCta)
                }
            }
            1 -> {
                val item = items[position] as RecapItemBlock
                val vh = holder as ActionViewHolder
                val data = item.entry as BasicEntry
                // Same skip rule as the link page, comparing against the holder's stored state.
                if (vh.state != data) {
                    vh.state = data
                    vh.mediaLoader.run {
                        val medias = data.medias
                        val mediaView = vh.container
                        if (medias != null && medias.items.isNotEmpty()) {
                            mediaView.visibility = View.VISIBLE
                            bindMedia(medias, mediaView, MediaSizeFunction)
                        } else {
                            mediaView.visibility = View.GONE
                            clearMedia(mediaView)
                        }
                    }
                    vh.titleView.setTextOrHide(data.headline)
                    vh.dateView.setTextOrHide(data.description)
                    vh.timeView.run {
                        // The style spans are replaced after the stat text is set, so they act on
                        // the text just bound rather than on the old one.
                        setTextOrHide(data.stat)
                        FeedCallbacks.replaceStyleSpans(this)
                    }
                    vh.bodyView.setTextOrHide(data.footnote)
                    vh.positiveButton.bindTextOrInvisible(data.secondaryCta)
                    vh.negativeButton.bindTextOrGone(data.primaryCta)
                }
            }
            2 -> {
                val item = items[position] as RecapItemBlock
                val vh = holder as StoryViewHolder
                val data = item.entry as ItemData
                // Column and span are compared too, so a holder showing the same entry at another
                // column still refreshes its progress.
                if (vh.pageData != data || vh.pageOffset != item.column || vh.state != item.span) {
                    vh.pageData = data
                    vh.pageOffset = item.column
                    vh.state = item.span
                    vh.progressView.apply {
                        // The progress runs from 0 to span with column as the current value. For
                        // example, column 2 of span 4 draws the bar at 2 of 4.
                        setMaxValue(item.span)
                        setCurrentValue(item.column.toFloat())
                    }
                    vh.mediaLoader.run {
                        val medias = data.medias
                        val mediaView = vh.linksContainer
                        if (medias != null && medias.items.isNotEmpty()) {
                            mediaView.visibility = View.VISIBLE
                            bindMedia(medias, mediaView, MediaSizeFunction)
                        } else {
                            mediaView.visibility = View.GONE
                            clearMedia(mediaView)
                        }
                    }
                    vh.titleView.setTextOrHide(data.headline)
                    vh.subtitleView.setTextOrHide(data.description)
                    vh.descriptionView.run {
                        setTextOrHide(data.stat)
                        FeedCallbacks.replaceStyleSpans(this)
                    }
                    vh.actionView.setTextOrHide(data.footnote)
                    vh.positiveButton.bindTextOrInvisible(data.secondaryCta)
                    vh.negativeButton.bindTextOrGone(data.primaryCta)
                }
            }
            3 -> {
                val item = items[position] as RecapItemBlock
                val data = item.entry as SummaryEntry
                val vh = holder as CarouselViewHolder
                // Same three-part check as the story page, using the carousel holder's fields.
                if (vh.carouselData != data || vh.pageOffset != item.column || vh.selectedState != item.span) {
                    vh.carouselData = data
                    vh.pageOffset = item.column
                    vh.selectedState = item.span
                    vh.progressView.apply {
                        setMaxValue(item.span)
                        setCurrentValue(item.column.toFloat())
                    }
                    vh.mediaLoader.run {
                        val medias = data.medias
                        val mediaView = vh.itemsContainer
                        // isNullOrEmpty covers both a null group and an empty list, so the
                        // non-null assertion in the else branch is reached only when medias is
                        // set.
                        if (medias?.items.isNullOrEmpty()) {
                            mediaView.visibility = View.GONE
                            clearMedia(mediaView)
                        } else {
                            mediaView.visibility = View.VISIBLE
                            // Summary media is sized to the card's width, the other page types to
                            // the fixed story media size.
                            bindMedia(medias!!, mediaView, CardWidthFunction)
                        }
                    }
                    vh.titleView.setTextOrHide(data.headline)
                    vh.descriptionView.run {
                        setTextOrHide(data.stat)
                        FeedCallbacks.replaceStyleSpans(this)
                    }
                    // Inside run, `context` is the nested RecyclerView's own context. The list is
                    // hidden when there are no bullets, and a new ItemAdapter is built on every
                    // rebind.
                    vh.recyclerView.run {
                        val bullets = data.bullets
                        visibility = if (bullets.isEmpty()) View.GONE else View.VISIBLE
                        adapter = ItemAdapter(context, bullets, 1)
                    }
                    vh.positiveButton.bindTextOrInvisible(data.secondaryCta)
                    vh.negativeButton.bindTextOrGone(data.primaryCta)
                }
            }
            else -> {
                // The message carries the position as well, since a type unknown here passed
                // onCreateViewHolder on some earlier bind.
                throw IllegalStateException("Unsupported view type ${holder.itemViewType}, position $position")
            }
        }
    }

    /**
     * The holder releases its resources first, and the base class's answer is then returned
     * unchanged.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        if (holder is Recyclable) {
            holder.recycle()
        }
        return super.onFailedToRecycleView(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The base class handles the holder first, and then the holder's own recycle runs.
        super.onViewRecycled(holder)
        if (holder is Recyclable) {
            holder.recycle()
        }
    }

    /**
     * Attach and detach are passed to holders that listen, so they can react to being on or off
     * screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AttachListener) {
            (holder as AttachListener).onAttached()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AttachListener) {
            (holder as AttachListener).onDetached()
        }
    }
}
