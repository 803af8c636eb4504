/*
 * Adapts one RecyclerView list in one of three modes fixed at construction: the daily deals
 * carousel of products, ads and a shopping link; a list of topic titles; or a feed section with a
 * header and inline article cards. Each constructor sets kind and fills the shared untyped fields
 * with mode-specific objects, and every override switches on kind and casts those fields back.
 * Item data and view types come from ComparableItem lists, while view holders receive the
 * callbacks, image loader and delegating listener handed to the constructor. In the carousel and
 * topic modes, holders implementing AttachListener are told about window attach and detach, and in
 * the carousel mode Recyclable holders are recycled when released.
 */
package app.dailydeals

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.ads2.ContentEntry
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.article.adapter.FeedActionListener as SectionCallbacks
import app.ads.view.TemplateProductAdViewHolder
import app.analytics.events.DelegatingHandler
import app.delegate.DelegatingListener
import app.error.MappingUtils
import app.feed.model.Topic2
import app.feed.ui.ImageCardViewHolder
import app.feed.ui.OptionalTextViewHolder
import app.feed.ui.TitleHolder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import content.articles.Article as ModuleInfo
import app.tracking4.ItemKey
import app.tracking4.RemoteSourceItem
import com.zennezo.R
import com.zennezo.abtest.CommerceModuleContent
import com.zennezo.content.model.PregnancyFeed
import com.zennezo.utils.Recyclable
import java.util.ArrayList

/**
 * Serves three different lists, chosen by [kind]: the daily deals carousel,
 * a list of topic titles and a feed section of inline articles.
 */
class FeedAdapter : DiffAdapter {

    /**
     * One of KIND_MANY, KIND_TOPICS or KIND_MIXED, set once by the constructor used; it decides
     * how each untyped field below is read.
     */
    val kind: Int

    /**
     * The DelegatingListener given to the carousel and topic constructors; only the carousel mode
     * reads it, passing it to product and ad holders.
     */
    var host: Any? = null

    /**
     * Null only when the topic constructor receives null; the carousel constructor takes a
     * non-null loader.
     */
    val imageLoader: ImageLoader?

    val inflater: LayoutInflater

    /**
     * Holds the DailyDealsCallback in the carousel mode and the SectionCallbacks in the mixed
     * mode; both are handed to the holders created in onCreateViewHolder.
     */
    var source: Any? = null

    /**
     * Read as the carousel's ModuleInfo, passed to product and ad holders, or as the topic mode's
     * list of ComparableItem for count and view types; no constructor sets it, so it starts null.
     */
    var items: Any? = null

    /**
     * Carousel and mixed modes keep their ComparableItem list here; the topic mode instead keeps
     * the RecyclerView it is attached to, between attach and detach.
     */
    var entries: Any? = null

    /**
     * Holds the see-more URL in the carousel mode, the DelegatingHandler shared by title holders
     * in the topic mode, and the header text in the mixed mode.
     */
    var extra: Any? = null

    /**
     * Carousel mode: the item list starts empty, so nothing is shown until entries is replaced,
     * and the see-more URL is read once here for every link holder created later.
     */
    constructor(
        context: Context,
        commerceModuleContent: CommerceModuleContent,
        listener: DailyDealsCallback?,
        delegatingListener: DelegatingListener?,
        imageLoader: ImageLoader
    ) : super() {
        this.kind = KIND_MANY
        this.source = listener
        this.host = delegatingListener
        this.imageLoader = imageLoader
        entries = ArrayList<ComparableItem>(0)
        inflater = LayoutInflater.from(context)
        extra = commerceModuleContent.dailyDeals.seeMoreUrl
    }

    /**
     * Topic mode: one DelegatingHandler is created here with this adapter and shared by every
     * TitleHolder the adapter creates.
     */
    constructor(context: Context, imageLoader: ImageLoader?, delegatingListener: DelegatingListener?) : super() {
        kind = KIND_TOPICS
        this.extra = DelegatingHandler(this, 10)
        this.imageLoader = imageLoader
        this.host = delegatingListener
        inflater = LayoutInflater.from(context)
    }

    /**
     * Mixed mode: entries stays null, so getItemCount returns 0 until a list is assigned.
     */
    constructor(context: Context, imageLoader: ImageLoader, feedCallback: SectionCallbacks) : super() {
        this.kind = KIND_MIXED
        this.imageLoader = imageLoader
        this.source = feedCallback
        this.inflater = LayoutInflater.from(context)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        when (this.kind) {
            KIND_MANY -> super.onAttachedToRecyclerView(recyclerView)
            KIND_TOPICS -> {
                super.onAttachedToRecyclerView(recyclerView)
                // Keeps the attached RecyclerView; onDetachedFromRecyclerView drops it again, so
                // the reference lives only while attached.
                entries = recyclerView
            }
            KIND_MIXED -> super.onAttachedToRecyclerView(recyclerView)
            else -> super.onAttachedToRecyclerView(recyclerView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.kind) {
            KIND_MANY -> {
                when (holder.itemViewType) {
                    VIEW_TYPE_PRODUCT -> {
                        val viewHolder = holder as ProductViewHolder
                        val moduleInfo = this.items as ModuleInfo?
                        val comparableItem = (this.entries as ArrayList<*>)[position] as ComparableItem
                        val product = comparableItem.getValue() as Product
                        // Rebinding is skipped when the holder already shows an equal product with
                        // the very same ModuleInfo instance; a new ModuleInfo object forces a full
                        // rebind even if the product is unchanged.
                        if (viewHolder.product != product || viewHolder.priceFormatter !== moduleInfo) {
                            viewHolder.priceFormatter = moduleInfo
                            viewHolder.product = product
                            var subtitle2: String? = null
                            val feedItem = viewHolder.imageOptions
                            if (feedItem != null) {
                                // The tracking key is only built when the holder has imageOptions;
                                // otherwise the holder's earlier item key is left as it was.
                                val itemKey = ItemKey(feedItem.getSubtitle2(), feedItem.getLabel2())
                                itemKey.category = feedItem.getTrackingName()
                                itemKey.region = "Carousel"
                                itemKey.metadata = moduleInfo
                                itemKey.itemSource = RemoteSourceItem(product)
                                // Rank is the 1-based adapter position and slot the 1-based
                                // orderPosition: a tile at adapter position 2 whose product has
                                // orderPosition 0 gets rank 3 and slot 1.
                                itemKey.rank = viewHolder.bindingAdapterPosition + 1
                                itemKey.slot = product.orderPosition + 1
                                itemKey.category = feedItem.getTrackingName()
                                viewHolder.item = itemKey
                            }
                            val context = viewHolder.itemView.context
                            val imageCredit = product.name
                            val title = viewHolder.title
                            // The third argument is a View visibility constant: INVISIBLE keeps
                            // layout space, GONE does not.
                            ProductViewHolder.setTextOrHide(title, imageCredit, View.INVISIBLE)
                            val retailer = viewHolder.retailer
                            val retailerName = product.retailerName
                            if (retailerName.isEmpty()) {
                                // An empty retailer name hides this view but keeps its
                                // space in the tile.
                                retailer.setVisibility(View.INVISIBLE)
                            } else {
                                retailer.setVisibility(View.VISIBLE)
                                retailer.setText(retailerName)
                            }
                            val discount = viewHolder.discount
                            val description = product.discount
                            ProductViewHolder.setTextOrHide(discount, description, View.INVISIBLE)
                            val price = viewHolder.price
                            val shortTem = product.price
                            // Price uses GONE, so a missing price collapses its space, unlike the
                            // INVISIBLE title, discount and bubble.
                            ProductViewHolder.setTextOrHide(price, shortTem, View.GONE)
                            val details = product.originalPrice
                            // the second price is only shown, struck through, when it differs from the first
                            if (details != shortTem) {
                                subtitle2 = details
                            }
                            val originalPrice = viewHolder.originalPrice
                            // For example, price "10" with original "10" leaves subtitle2 null and
                            // hides the view; original "15" shows "15" struck through; an empty
                            // original is hidden as well.
                            if (subtitle2 == null || subtitle2.isEmpty()) {
                                originalPrice.setVisibility(View.GONE)
                            } else {
                                originalPrice.setVisibility(View.VISIBLE)
                                val string = SpannableString(subtitle2)
                                // The strikethrough covers the whole text, from index 0 to its
                                // length.
                                string.setSpan(StrikethroughSpan(), 0, string.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                originalPrice.setText(string)
                            }
                            val store = viewHolder.bubble
                            val finePrintDisclaimer = product.bubbleText
                            ProductViewHolder.setTextOrHide(store, finePrintDisclaimer, View.INVISIBLE)
                            val storeName = product.retailerName
                            val length = storeName.length
                            val shopButton = viewHolder.shopButton
                            // With no retailer name the button uses the plain label; otherwise the
                            // name is formatted into the named label.
                            if (length == 0) {
                                shopButton.setText(R.string.daily_deals_shop_button)
                            } else {
                                shopButton.setText(context.getString(R.string.daily_deals_shop_button_named, storeName))
                            }
                            // The cast throws ClassCastException if the holder's loader is another
                            // ImageLoader; the placeholder shows until the product image is loaded
                            // into the tile.
                            val loadUrl = (viewHolder.imageLoader as ImageLoaderImpl).loadUrl(product.imageUrl)
                            loadUrl.placeholder(R.drawable.product_tile_default_image_color)
                            loadUrl.into(viewHolder.image)
                        }
                    }
                    VIEW_TYPE_AD -> {
                        val viewHolder = holder as TemplateProductAdViewHolder
                        val moduleInfo = this.items as ModuleInfo?
                        val comparableItem = (this.entries as ArrayList<*>)[position] as ComparableItem
                        // Ads are rebound on every call, without the equality check used for
                        // products; the entry's value must be a DFPAdEntry.
                        viewHolder.bindAd(moduleInfo, comparableItem.getValue() as PregnancyFeed.DFPAdEntry)
                    }
                    VIEW_TYPE_LINK -> {
                        // the shopping link row carries no per-position data
                    }
                    else -> throw IllegalStateException(
                        "Unsupported view type " + holder.itemViewType + ", position " + position
                    )
                }
            }
            KIND_TOPICS -> {
                // Topic lists have a single view type; any other value is rejected here, as in
                // onCreateViewHolder.
                if (holder.itemViewType != VIEW_TYPE_TOPIC_TITLE) {
                    throw IllegalStateException("Unsupported view type " + holder.itemViewType + ", position " + position)
                }
                val titleHolder = holder as TitleHolder
                titleHolder.bind((this.source as List<*>)[position] as Topic2)
            }
            else -> {
                // View types other than article and header are bound to nothing here, while
                // onCreateViewHolder throws for them.
                when (holder.itemViewType) {
                    VIEW_TYPE_ARTICLE -> {
                        val viewHolder = holder as ImageCardViewHolder
                        // Without a list the card is bound with a null entry.
                        val entries = this.entries as ArrayList<*>?
                        val entry = if (entries == null) {
                            null
                        } else {
                            (entries[position] as ComparableItem).getValue()
                        }
                        viewHolder.bind(entry as ContentEntry?)
                    }
                    VIEW_TYPE_HEADER -> {
                        val feedHeaderViewHolder = holder as OptionalTextViewHolder
                        // The header shows extra as its text, which may be null.
                        feedHeaderViewHolder.bindText(extra as String?)
                    }
                }
            }
        }
    }

    /**
     * Carousel mode casts its list as non-null (it starts empty); the other modes report 0 while
     * their list is null.
     */
    override fun getItemCount(): Int {
        when (this.kind) {
            KIND_MANY -> return (this.entries as ArrayList<*>).size
            KIND_TOPICS -> return if (this.items == null) 0 else (this.items as List<*>).size
            else -> return if (this.entries == null) 0 else (this.entries as ArrayList<*>).size
        }
    }

    /**
     * Each item carries its own view type; -1 is returned only when the mixed list is null, in
     * which case getItemCount already reports 0.
     */
    override fun getItemViewType(position: Int): Int {
        when (this.kind) {
            KIND_MANY -> {
                val comparableItem = (this.entries as ArrayList<*>)[position] as ComparableItem
                return comparableItem.getViewType()
            }
            KIND_TOPICS -> {
                val comparableItem = (this.items as List<*>)[position] as ComparableItem
                return comparableItem.getViewType()
            }
            else -> {
                val entries = this.entries as ArrayList<*>?
                return if (entries == null) {
                    -1
                } else {
                    (entries[position] as ComparableItem).getViewType()
                }
            }
        }
    }

    /**
     * The same view type number means a different holder in each mode, so kind is checked before
     * viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (this.kind) {
            KIND_MANY -> {
                val imageLoader = this.imageLoader
                val delegatingListener = this.host as DelegatingListener?
                val listener = this.source as DailyDealsCallback?
                val layoutInflater = this.inflater
                when (viewType) {
                    VIEW_TYPE_PRODUCT -> {
                        val view = layoutInflater.inflate(R.layout.daily_deals_item_product, parent, false)
                        // The carousel constructor takes a non-null ImageLoader, so the !! holds
                        // in this mode.
                        return ProductViewHolder(view, listener, delegatingListener, imageLoader!!)
                    }
                    VIEW_TYPE_AD -> {
                        val view = layoutInflater.inflate(R.layout.item_template_custom_ad_templ_dailydeals, parent, false)
                        return TemplateProductAdViewHolder(delegatingListener, view, imageLoader)
                    }
                    VIEW_TYPE_LINK -> {
                        val view = layoutInflater.inflate(R.layout.daily_deals_item_shopping_link, parent, false)
                        val shoppingLinkViewHolder = ShoppingLinkViewHolder(view, listener)
                        // Each link holder gets the see-more URL captured by the carousel
                        // constructor.
                        shoppingLinkViewHolder.link = this.extra as String?
                        return shoppingLinkViewHolder
                    }
                    else -> throw IllegalStateException(MappingUtils.concatIntAndString(viewType, "Unsupported view type "))
                }
            }
            KIND_TOPICS -> {
                if (viewType != VIEW_TYPE_TOPIC_TITLE) {
                    throw IllegalStateException(MappingUtils.concatIntAndString(viewType, "Unsupported view type "))
                }
                val view = this.inflater.inflate(R.layout.item_topic_title, parent, false)
                val delegatingHandler = this.extra as DelegatingHandler?
                val imageLoader = this.imageLoader
                // All title holders share the one DelegatingHandler from the constructor, plus the
                // image loader, which may be null.
                return TitleHolder(view, imageLoader, delegatingHandler)
            }
            else -> {
                val feedCallback = this.source as SectionCallbacks?
                val layoutInflater = this.inflater
                when (viewType) {
                    VIEW_TYPE_HEADER -> {
                        val view = layoutInflater.inflate(R.layout.filter_chooser_container, parent, false)
                        return OptionalTextViewHolder(view, feedCallback)
                    }
                    VIEW_TYPE_ARTICLE -> {
                        val view = layoutInflater.inflate(R.layout.item_inline_article_card, parent, false)
                        return ImageCardViewHolder(view, "Inline_article", feedCallback, this.imageLoader)
                    }
                    else -> throw IllegalArgumentException(MappingUtils.concatIntAndString(viewType, "Unsupported view type="))
                }
            }
        }
    }

    /**
     * In the topic mode this clears the RecyclerView reference stored on attach.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        when (this.kind) {
            KIND_MANY -> super.onDetachedFromRecyclerView(recyclerView)
            KIND_TOPICS -> {
                super.onDetachedFromRecyclerView(recyclerView)
                entries = null
            }
            KIND_MIXED -> super.onDetachedFromRecyclerView(recyclerView)
            else -> super.onDetachedFromRecyclerView(recyclerView)
        }
    }

    /**
     * Carousel holders that cannot be recycled normally still release their resources through
     * recycle before the default result is returned.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return when (kind) {
            KIND_MANY -> {
                if (holder is Recyclable) {
                    holder.recycle()
                }
                super.onFailedToRecycleView(holder)
            }
            KIND_TOPICS -> super.onFailedToRecycleView(holder)
            KIND_MIXED -> super.onFailedToRecycleView(holder)
            else -> super.onFailedToRecycleView(holder)
        }
    }

    /**
     * Only carousel and topic holders implementing AttachListener are told, after the default
     * handling; mixed-mode holders get no such call.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (this.kind) {
            KIND_MANY -> {
                super.onViewAttachedToWindow(holder)
                if (holder is AttachListener) {
                    holder.onAttached()
                }
            }
            KIND_TOPICS -> {
                super.onViewAttachedToWindow(holder)
                if (holder is AttachListener) {
                    holder.onAttached()
                }
            }
            KIND_MIXED -> super.onViewAttachedToWindow(holder)
            else -> super.onViewAttachedToWindow(holder)
        }
    }

    /**
     * Mirrors onViewAttachedToWindow: carousel and topic AttachListener holders get onDetached
     * after the default handling.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (this.kind) {
            KIND_MANY -> {
                super.onViewDetachedFromWindow(holder)
                if (holder is AttachListener) {
                    holder.onDetached()
                }
            }
            KIND_TOPICS -> {
                super.onViewDetachedFromWindow(holder)
                if (holder is AttachListener) {
                    holder.onDetached()
                }
            }
            KIND_MIXED -> super.onViewDetachedFromWindow(holder)
            else -> super.onViewDetachedFromWindow(holder)
        }
    }

    /**
     * Carousel holders implementing Recyclable are recycled after the default handling; other
     * modes only run the default.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (kind) {
            KIND_MANY -> {
                super.onViewRecycled(holder)
                if (holder is Recyclable) {
                    holder.recycle()
                }
            }
            KIND_TOPICS -> super.onViewRecycled(holder)
            KIND_MIXED -> super.onViewRecycled(holder)
            else -> super.onViewRecycled(holder)
        }
    }

    /**
     * View types are numbered per mode, so 0 is a product tile, a topic title or a header
     * depending on kind.
     */
    companion object {
        private const val KIND_MANY = 0
        private const val KIND_TOPICS = 1
        private const val KIND_MIXED = 2

        private const val VIEW_TYPE_PRODUCT = 0
        private const val VIEW_TYPE_AD = 1
        private const val VIEW_TYPE_LINK = 2

        private const val VIEW_TYPE_TOPIC_TITLE = 0

        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ARTICLE = 1
    }
}
