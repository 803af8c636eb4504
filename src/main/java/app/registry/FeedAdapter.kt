/*
 * Turns an article's sections, an optional registry feeding card, a chosen footnote and pre-loaded
 * native ads into one flat RecyclerView list, then binds each row to its holder. rebuildItems
 * walks the parallel section arrays in order and wraps most rows in WrappedItem so each row keeps
 * its section index. Whenever the running count of content rows matches the next entry of
 * sectionStarts, it calls fillNativeAds. onCreateViewHolder and onBindViewHolder switch on the
 * row's view type; getItem unwraps rows and getSectionIndex reads the stored index. Per-section
 * expanded state lives in the shared sectionStates array, created on demand by getSelectionState,
 * and the data fields must be set before rebuildItems runs.
 */
package app.registry

import android.content.Context
import android.text.Spannable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.adapter2.KeyedItem
import app.adapter2.PositionItem
import app.adapter2.ClickListener
import app.article.adapter.FeedActionListener as SectionCallbacks
import app.adapter2.SelectionState
import app.adapter2.SpannedRowItem
import app.adapter2.TextItem
import app.adapter2.TimedContentItem
import app.adapter2.ValueItem
import app.adapter2.WrappedItem
import content.articles.Article
import content.articles.ArticleFootnote
import content.articles.ArticleLink
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.Child
import app.ads2.ContentEntry
import app.ads2.ContentGroup
import app.ads2.ContentSource
import app.ads2.VideoEntry
import app.feed.ui.ActionViewHolder2
import app.feed.ui.DescriptionViewHolder
import app.feed.ui.EmptyViewHolder
import app.feed.ui.Expandable
import app.feed.ui.GlossaryHolder
import app.feed.ui.ImageCardViewHolder
import app.feed.ui.InlineArticleHolder
import app.feed.ui.MessageHolder
import app.feed.ui.OptionalTextViewHolder
import app.feed.ui.RetailerCarouselViewHolder
import app.feed.ui.SpannableHolder
import app.feed.ui.SponsoredCardHolder
import app.feed.ui.TapTrackingHolder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.article.ArticleMetadata
import app.tracking4.FeedScrollReachEvent
import app.tracking4.TrackingHub
import app.ui.animation.ScaleItemAnimator
import app.preferences.PreferencesAccess
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PregnancyTimeline
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Objects
import schedule.Matcher2
import schedule.TrimesterWeekMatcher
import app.error.MappingUtils
import app.adapter2.PregnancyModeAdapter
import app.tracking4.ContentItem
import com.zennezo.utils.EmptyPregnancyProgress

/**
 * sectionStarts and slots are paired by index: entry i of sectionStarts is the number of content
 * rows, counted after the previous ad slot, at which slot i is inserted, and slots[i] holds that
 * slot's content.
 */
class FeedAdapter(
        context: Context,
        val sectionStarts: IntArray,
        val adStrategy: NativeAdStrategy,
        val articleListener: ItemCallback,
        val sectionStates: SparseArray<SelectionState>,
        val expandController: ScaleItemAnimator,
        feedCallbacks: FeedCallbacks,
        val configProvider: MultiCallbacks,
        val imageLoader: ImageLoader,
        val widgetCommand: ContentItem
) : DiffAdapter() {
    companion object {
        /**
         * Sentinel for slots: fillNativeAds stops at a PLACEHOLDER slot and uses it up without
         * adding a row, so the slot is spent but left empty.
         */
        @JvmField
        val PLACEHOLDER = Any()

        /**
         * Row view types; any value not listed here goes to NativeAdFactory in both
         * onCreateViewHolder and onBindViewHolder, and a value NativeAdFactory does not recognise
         * throws IllegalArgumentException.
         */
        private const val VIEW_TYPE_SPONSORED_BANNER = 0
        private const val VIEW_TYPE_NORMAL = 1
        private const val VIEW_TYPE_EMPTY = 2
        private const val VIEW_TYPE_MESSAGE = 3
        private const val VIEW_TYPE_LIGHT = 4
        private const val VIEW_TYPE_IMAGE_LIGHT = 5
        private const val VIEW_TYPE_DARK = 6
        private const val VIEW_TYPE_IMAGE_DARK = 7
        private const val VIEW_TYPE_GLOSSARY = 8
        private const val VIEW_TYPE_ARTICLE_SPANNED = 9
        private const val VIEW_TYPE_CTA = 10
        private const val VIEW_TYPE_IMAGE_GRID = 11
        private const val VIEW_TYPE_CATEGORIES_CTA = 12
        private const val VIEW_TYPE_LINK = 13
        private const val VIEW_TYPE_FOOTNOTE = 14
        private const val VIEW_TYPE_CAROUSEL = 15

        /**
         * Section kinds read from sectionTypes; rebuildItems picks how to render each section from
         * these, and any other value throws UnsupportedOperationException.
         */
        private const val SECTION_TYPE_TEXT = 0
        private const val SECTION_TYPE_GLOSSARY = 1
        private const val SECTION_TYPE_SPANNED = 2
        private const val SECTION_TYPE_FEEDING_TAIL = 3
        private const val SECTION_TYPE_CAROUSEL = 4
        private const val SECTION_TYPE_CATEGORIES_CTA = 5

        /**
         * Caps a text section: once this many entries with their own name have been added,
         * rebuildItems adds a show-more row and skips the rest.
         */
        private const val MIN_POPULAR_ITEMS_COUNT = 2

        /**
         * True when the ad slot at sectionIndex exists and its start count equals itemIndex.
         * Example: with sectionStarts [0, 3], (0, 0) and (1, 3) are true, while (2, anything) is
         * false because index 2 is past the end, so an empty array never yields a slot.
         */
        fun isSectionStart(sectionIndex: Int, itemIndex: Int, sectionStarts: IntArray): Boolean {
            return sectionIndex < sectionStarts.size && itemIndex == sectionStarts[sectionIndex]
        }
    }

    val context: Context = context
    val inflater: LayoutInflater = LayoutInflater.from(context)

    // Data set.
    var feedData: Article? = null
    var sectionIds: IntArray? = null
    /**
     * Parallel per-section arrays, all indexed by the same section index that also indexes
     * feedData.groups; rebuildItems loops over sectionTypes, so the others must be at least as
     * long. sectionLabels is read with !! by every section kind except the carousel.
     */
    var sectionTypes = IntArray(0)
    var sectionKeys = arrayOfNulls<String>(0)
    var sectionData = arrayOfNulls<Any>(0)
    var sectionLabels: Array<Spannable?>? = null
    /**
     * Footnote picked during rebuildItems; both the footnote row and the sponsored banner row bind
     * from this field rather than from their list item.
     */
    var selectedBanner: ArticleFootnote? = null
    /**
     * A feeding card is added at the top only when both target and config are non-null.
     */
    var target: Target? = null
    var profile: RegistrySummary? = null
    var config: RegistryBuilderModuleConfig? = null
    /**
     * Passed into the feeding card item along with config, profile and target.
     */
    var sourceKey: String? = null
    val viewHolderListener = ClickListener(this, feedCallbacks, 5)
    /**
     * Used as the id of the feeding card item.
     */
    var currentSectionId: Int = -1
    /**
     * One ad slot per sectionStarts entry: null means nothing to insert and the search moves on,
     * PLACEHOLDER uses up the slot with no row, and an AbstractAdEntry becomes a native ad row.
     */
    val slots = arrayOfNulls<Any>(sectionStarts.size)

    // Adapter's items.
    var pendingItems: List<Any?>? = null
    /**
     * Current rows, null until the first rebuildItems. A row is either a WrappedItem, whose type
     * is the section index and whose inner item is what gets bound, or a plain item such as the
     * feeding card, an ad row, a spanned row or the footnote.
     */
    var items: ArrayList<ComparableItem>? = null
    /**
     * Lookup by URL for text-section entries that have no name of their own: rebuildItems replaces
     * such an entry with the one stored under its linked URL.
     */
    val adsByUrl = HashMap<String, ContentEntry>()

    /**
     * Zero rows while items is null, so getItemViewType and the bind methods are not reached
     * before the first rebuild.
     */
    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        return items!![position].viewType
    }

    /**
     * Inflates the layout for viewType and wraps it in its holder; every holder created here
     * shares viewHolderListener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val widgetCommand = widgetCommand
        val imageLoader = imageLoader
        val inflater = inflater
        val listener = viewHolderListener
        return when (viewType) {
            // The title layout is inflated into the snippet container of the text layout, so the
            // holder finds both in one view tree.
            VIEW_TYPE_NORMAL -> {
                val sp = inflater.inflate(R.layout.feed_section_text, parent, false)
                inflater.inflate(R.layout.feed_section_title, sp.findViewById<View>(R.id.snippet) as ViewGroup, true)
                DescriptionViewHolder(sp, listener)
            }
            VIEW_TYPE_MESSAGE -> {
                val messageView = inflater.inflate(R.layout.feed_section_message, parent, false)
                ActionViewHolder2(messageView, listener)
            }
            VIEW_TYPE_EMPTY -> {
                val emptyView = inflater.inflate(R.layout.feed_section_empty, parent, false)
                EmptyViewHolder(emptyView)
            }
            VIEW_TYPE_GLOSSARY -> {
                val v = inflater.inflate(R.layout.feed_section_glossary, parent, false)
                GlossaryHolder(v, imageLoader, listener, articleListener)
            }
            // Light and dark rows share a holder and snippet; only the outer card layout differs.
            VIEW_TYPE_LIGHT, VIEW_TYPE_DARK -> {
                val articleView = inflater.inflate(
                        if (viewType == VIEW_TYPE_LIGHT) R.layout.feed_section_text_card_light else R.layout.feed_section_text_card_dark,
                        parent, false
                )
                inflater.inflate(R.layout.feed_snippet, articleView.findViewById<View>(R.id.snippet) as ViewGroup, true)
                TapTrackingHolder(articleView, "Inline_article", listener, imageLoader)
            }
            // Same light and dark card pair, but with the image snippet and InlineArticleHolder.
            VIEW_TYPE_IMAGE_LIGHT, VIEW_TYPE_IMAGE_DARK -> {
                val contentItem = inflater.inflate(
                        if (viewType == VIEW_TYPE_IMAGE_LIGHT) R.layout.feed_section_text_card_light else R.layout.feed_section_text_card_dark,
                        parent, false
                )
                inflater.inflate(R.layout.feed_snippet_with_image, contentItem.findViewById<View>(R.id.snippet) as ViewGroup, true)
                InlineArticleHolder(contentItem, imageLoader, listener)
            }
            VIEW_TYPE_IMAGE_GRID -> {
                val registryItem = inflater.inflate(R.layout.feed_snippet, parent, false)
                ImageCardViewHolder(registryItem, "Inline_article", listener, imageLoader)
            }
            VIEW_TYPE_ARTICLE_SPANNED -> {
                val spannedArticleView = inflater.inflate(R.layout.feed_section_spannable, parent, false)
                // The tracking hub is set on the spannable holder after construction, before it is
                // returned.
                val spannableHolder: MessageHolder = SpannableHolder(spannedArticleView, listener, widgetCommand)
                spannableHolder.analytics = TrackingHub.getInstance(spannedArticleView.context)
                spannableHolder
            }
            VIEW_TYPE_CTA -> {
                val ctaItem = inflater.inflate(R.layout.feed_section_optional_text, parent, false)
                OptionalTextViewHolder(ctaItem, listener)
            }
            VIEW_TYPE_CATEGORIES_CTA -> {
                val categoriesCtaItem = inflater.inflate(R.layout.feed_section_categories, parent, false)
                CategoriesSectionHolder(categoriesCtaItem, imageLoader, listener, widgetCommand)
            }
            VIEW_TYPE_LINK -> {
                val linkCard = inflater.inflate(R.layout.feed_section_registry_builder_cta, parent, false)
                val c: MultiCallbacks = configProvider
                WeekCardViewHolder(linkCard, listener, c)
            }
            VIEW_TYPE_FOOTNOTE -> {
                val footnoteView = inflater.inflate(R.layout.feed_section_registry_builder_footnote, parent, false)
                RegistryViewHolder(footnoteView, imageLoader, listener)
            }
            VIEW_TYPE_CAROUSEL -> {
                val carouselView = inflater.inflate(R.layout.feed_section_carousel, parent, false)
                RetailerCarouselViewHolder(carouselView, imageLoader, listener, widgetCommand)
            }
            VIEW_TYPE_SPONSORED_BANNER -> {
                val bannerView = inflater.inflate(R.layout.feed_banner_sponsored, parent, false)
                SponsoredCardHolder(listener, bannerView, imageLoader)
            }
            else -> {
                if (!NativeAdFactory.isNativeAdViewType(viewType)) {
                    throw IllegalArgumentException("No view holder for type: $viewType")
                }
                val sponsorView = NativeAdFactory.createNativeAdViewHolder(
                        inflater, viewType, parent
                )
                // Ad holders forward close taps to the shared listener and get the top margin
                // applied before use.
                sponsorView.setOnCloseListener(listener)
                PregnancyModeAdapter.applyTopMargin(sponsorView)
                sponsorView
            }
        }
    }

    /**
     * Binds by the holder's view type, reading most rows through getItem so wrapped rows yield
     * their inner item; message and empty rows carry no data to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when (viewType) {
            VIEW_TYPE_NORMAL -> {
                val section = getItem(position) as TextItem
                val html = section.text
                val name = section.title
                holder as DescriptionViewHolder
                holder.bind(html, name)
            }
            VIEW_TYPE_MESSAGE -> {}
            VIEW_TYPE_EMPTY -> {}
            VIEW_TYPE_GLOSSARY -> {
                // The glossary row reads its ContentGroup payload and labels from the
                // TimedContentItem built in rebuildItems, and its expand strings from the
                // section's SelectionState.
                val data = getItem(position) as TimedContentItem
                val group = data.payload as ContentGroup
                val name = group.title
                val selectionState = getSelectionState(position)
                val sectionLabel = data.text
                val source = data.label
                holder as GlossaryHolder
                holder.impression = FeedScrollReachEvent(holder.host.adSlot, source, 1)
                holder.url = source
                holder.bindSection(
                        inflater,
                        name,
                        sectionLabel,
                        group,
                        selectionState.strings,
                        0
                )
            }
            // rebuildItems creates card rows only inside a WrappedItem, which keeps
            // getSectionIndex non-negative when the section key is read as the tracking source.
            VIEW_TYPE_LIGHT, VIEW_TYPE_DARK -> {
                val item = items!![position].getValue()
                val entry = item as ContentEntry
                holder as TapTrackingHolder
                holder.feedSource = sectionKeys[getSectionIndex(position)]
                holder.bind(entry)
            }
            VIEW_TYPE_IMAGE_LIGHT, VIEW_TYPE_IMAGE_DARK -> {
                val value = items!![position].getValue()
                val content = value as ContentEntry
                holder as InlineArticleHolder
                holder.trackingSource = sectionKeys[getSectionIndex(position)]
                holder.bind(content)
            }
            VIEW_TYPE_IMAGE_GRID -> {
                holder as ImageCardViewHolder
                val gridItem = items!![position].getValue()
                val gridEntry = gridItem as ContentEntry
                val trackingSource = sectionKeys[getSectionIndex(position)]
                holder.bind(gridEntry)
            }
            VIEW_TYPE_ARTICLE_SPANNED -> {
                val spannedArticle = getItem(position) as SpannedRowItem
                val metadata = spannedArticle.value as ArticleMetadata
                val hidden = spannedArticle.text
                holder as SpannableHolder
                holder.bindMessage(metadata, hidden)
            }
            VIEW_TYPE_CTA -> {
                val ctaItem = getItem(position) as TextItem
                val ctaTitle = ctaItem.title
                holder as OptionalTextViewHolder
                holder.bindText(ctaTitle)
            }
            VIEW_TYPE_CATEGORIES_CTA -> {
                val categoriesItem = getItem(position) as TimedContentItem
                val categoriesPayload = categoriesItem.payload as ContentGroup
                holder as CategoriesSectionHolder
                holder.bindSection(categoriesPayload)
            }
            VIEW_TYPE_LINK -> {
                val registryItem = getItem(position) as FeedingItemBase
                val target = registryItem.value as Target
                val stage = registryItem.stage
                val linkState = registryItem.profile
                val defaults = registryItem.config
                holder as WeekCardViewHolder
                // Skip rebinding when nothing changed.
                val dirty = (holder.target != target || holder.stage != stage || holder.linkState != linkState || holder.defaults != defaults)
                if (dirty) {
                    holder.target = target
                    holder.stage = stage
                    holder.linkState = linkState
                    holder.defaults = defaults
                    // Content is resolved from the child, config and stage, then each view is
                    // filled; both buttons go through bindButton with their own text and URL.
                    val child = target.child
                    val content = resolveContent(child, defaults, stage)
                    holder.titleView.text = content.headline
                    holder.bindHtml(holder.subtitleView, content.description)
                    WeekCardViewHolder.bindButton(holder.primaryButton, content.ctaPrimaryText, content.ctaPrimaryUrl)
                    WeekCardViewHolder.bindButton(holder.secondaryButton, content.ctaSecondaryText, content.ctaSecondaryUrl)
                    holder.bindHtml(holder.bodyView, content.disclaimer)
                }
            }
            VIEW_TYPE_FOOTNOTE -> {
                // The footnote holder is refreshed only when selectedBanner differs from what it
                // last showed. The action view is shown only when both its label and URL are
                // non-empty, and the URL is kept as a tag keyed by the footnote layout id.
                val item = selectedBanner
                holder as RegistryViewHolder
                if (holder.item != item) {
                    holder.item = item
                    val title = item?.title
                    holder.titleView.text = title
                    val actionText = item?.actionLabel
                    val actionUrl = item?.linkUrl
                    val action: TextView = holder.actionView
                    if (actionText != null && !actionText.isEmpty() && actionUrl != null && !actionUrl.isEmpty()) {
                        action.visibility = View.VISIBLE
                        action.text = actionText
                        action.setTag(R.layout.feed_section_registry_builder_footnote, actionUrl)
                    } else {
                        action.visibility = View.GONE
                    }
                    // The image is loaded square at the footnote size, center-cropped, with a
                    // placeholder; a null banner passes a null URL to the loader.
                    val imageUrl = if (item != null) item.imageUrl else null
                    val builder = (holder.imageLoader as ImageLoaderImpl).loadUrl(imageUrl)
                    val imageSize = holder.itemView.resources.getDimensionPixelSize(R.dimen.registry_footnote_image_size)
                    builder.resize(imageSize, imageSize)
                    builder.centerCrop()
                    builder.placeholder(R.drawable.registry_footnote_placeholder)
                    builder.into(holder.imageView)
                }
            }
            VIEW_TYPE_CAROUSEL -> {
                // The carousel row's id is its section index and picks the group from feedData, so
                // feedData must be non-null while carousel rows exist.
                val carousel = getItem(position) as PositionItem
                val carousels = feedData!!.groups
                val data = carousels[carousel.id.toInt()]
                holder as RetailerCarouselViewHolder
                holder.bind(data)
            }
            VIEW_TYPE_SPONSORED_BANNER -> (holder as SponsoredCardHolder).bind(selectedBanner, 0)
            else -> {
                if (!NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
                    throw IllegalArgumentException("Not supported holder type: " + holder.getItemViewType())
                }
                val item = getItem(position) as ValueItem
                val nativeAd = item.payload as AbstractAdEntry<*>
                val nativeAdHolder = holder as NativeAdViewHolder
                nativeAdHolder.bindView(nativeAd, adStrategy)
            }
        }
        if (holder is Expandable) {
            // Bind expanded state.
            val expanded = getSelectionState(position).getFlag(holder.itemViewType)
            expandController.applyMargin(holder, expanded)
            holder.setExpanded(expanded)
        }
    }

    /**
     * Returns the SelectionState of the row's section, creating and storing an empty one on first
     * use so later binds reuse it. State is keyed by section index, not position, so it follows
     * the section when rows shift. Position -1 (RecyclerView.NO_POSITION) throws; unwrapped rows
     * resolve to section -1, which gets its own shared entry.
     */
    fun getSelectionState(position: Int): SelectionState {
        if (position == -1) {
            throw IllegalArgumentException("Invalid position = $position")
        }
        val sectionIndex = getSectionIndex(position)
        val sectionStates = sectionStates
        var selectionState = sectionStates[sectionIndex]
        if (selectionState == null) {
            selectionState = SelectionState()
            sectionStates.put(sectionIndex, selectionState)
        }
        return selectionState
    }

    /**
     * Attach and detach are forwarded to holders that implement AttachListener, after the base
     * adapter's own handling.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // inform
        if (holder is AttachListener) {
            holder.onAttached()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        // inform
        if (holder is AttachListener) {
            holder.onDetached()
        }
    }

    /**
     * Unwraps a WrappedItem to the item rebuildItems put inside it; plain rows come back
     * unchanged.
     */
    fun getItem(position: Int): ComparableItem {
        val item = items!![position]
        // Returns inner item.
        return if (item is WrappedItem) {
            item.inner as ComparableItem
        } else item
    }

    /**
     * Gives -1 for an out-of-range position and for unwrapped rows.
     */
    fun getSectionIndex(position: Int): Int {
        if (position >= 0 && position < items!!.size) {
            val listItem = items!![position]
            if (listItem is WrappedItem) {
                val item = listItem
                // real section index stored in outer item type.
                return item.type
            }
        }
        return -1
    }

    /**
     * Rebuilds the whole row list from the data fields and hands the old and new lists to
     * submitLists. Each time index reaches sectionStarts[section], an ad slot is filled, section
     * advances, index resets to 0, and slot moves one past the slot fillNativeAds used.
     */
    fun rebuildItems() {
        val old: List<ComparableItem> = items ?: Collections.emptyList()

        val items = ArrayList<ComparableItem>()
        val sectionStarts = sectionStarts
        val sectionEnd = sectionStarts.size - 1
        val target = target
        val config = config
        // Index of the next ad slot in sectionStarts.
        var section: Int
        // Number of items added since the last ad slot.
        var index: Int
        // Slot to search the next ad from.
        var slot: Int

        // Should we see target feeding info?
        if (target != null && config != null) {
            // A start count of 0 for the first slot puts an ad above the feeding card. The card
            // then counts as one content row, so sectionStarts [0, 1] gives ad, card, ad.
            if (isSectionStart(0, 0, sectionStarts)) {
                slot = fillNativeAds(items, 0, sectionEnd) + 1
                section = 1
            } else {
                slot = 0
                section = 0
            }
            val feedId = currentSectionId
            items.add(
                    FeedingItemBase(
                            feedId,
                            sourceKey,
                            config,
                            profile,
                            target
                    )
            )
            index = 1
        } else {
            index = 0
            slot = 0
            section = 0
        }
        // Handles a slot due at the current count, such as a leading ad when there is no feeding
        // card and sectionStarts[0] is 0.
        if (isSectionStart(section, index, sectionStarts)) {
            section++
            slot = fillNativeAds(items, slot, sectionEnd) + 1
            index = 0
        }

        // content
        val feedData = feedData
        // Without feedData, no sections, footnote or trailing ad are added; the list holds only
        // the feeding card and any ads before or after it.
        if (feedData != null) {
            for (sectionIndex in sectionTypes.indices) {
                // The ad check runs before each section, so an ad lands between sections, never
                // inside one.
                if (isSectionStart(section, index, sectionStarts)) {
                    section++
                    slot = fillNativeAds(items, slot, sectionEnd) + 1
                    index = 0
                }
                // oldCount lets the code below count a section as one content row only if it added
                // at least one row.
                val oldCount = items.size
                when (sectionTypes[sectionIndex]) {
                    // Tail sections add an optional header row of the CTA type, keyed by the hash
                    // of the plain title, then one image grid row per entry that has a name;
                    // nameless entries are dropped.
                    SECTION_TYPE_FEEDING_TAIL -> {
                        val group = feedData.groups[sectionIndex]
                        val articles = sectionData[sectionIndex] as List<ContentEntry>
                        val title = group.title
                        val htmlTitle = sectionLabels!![sectionIndex]
                        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(htmlTitle)) {
                            val id = Objects.hash(title)
                            val item = TextItem(VIEW_TYPE_CTA, title, htmlTitle, sectionIndex, id)
                            items.add(WrappedItem(sectionIndex, item))
                        }
                        for (articleIndex in articles.indices) {
                            val entry = articles[articleIndex]
                            if (!TextUtils.isEmpty(entry.name)) {
                                val item = KeyedItem(entry, VIEW_TYPE_IMAGE_GRID, 0)
                                items.add(WrappedItem(sectionIndex, item))
                            }
                        }
                    }
                    SECTION_TYPE_TEXT -> {
                        val group = feedData.groups[sectionIndex]
                        val articles = sectionData[sectionIndex] as List<ContentEntry>
                        val title = group.title
                        val htmlTitle = sectionLabels!![sectionIndex]
                        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(htmlTitle)) {
                            b_2.u(2, null, 2L, items)
                        } else {
                            // The header is a NORMAL row keyed by the hash of the plain title, so
                            // two sections with the same title share an id.
                            val id = Objects.hash(title)
                            val item = TextItem(VIEW_TYPE_NORMAL, title, htmlTitle, sectionIndex, id)
                            items.add(WrappedItem(sectionIndex, item))
                        }
                        // hiddenCount counts entries that had their own name; sectionItemCount
                        // counts every entry visited, named or not, so it reaches articles.size on
                        // the last entry.
                        var hiddenCount = 0
                        var sectionItemCount = 0
                        for (articleIndex in articles.indices) {
                            var entry = articles[articleIndex]
                            sectionItemCount++
                            val empty = TextUtils.isEmpty(entry.name)
                            var okByContent = !empty
                            if (empty && entry is ContentSource) {

                                // An entry without content may point to another one by its url.
                                if (entry.position == 131073) {
                                    // The linked entry's address is the ArticleLink the parser stores as image.
                                    val img = entry.image as? ArticleLink
                                    if (img != null) {
                                        // Only a linked entry with a non-empty name replaces the
                                        // original; otherwise the entry is skipped.
                                        val linked = adsByUrl[img.url]
                                        if (linked != null && !TextUtils.isEmpty(linked.name)) {
                                            entry = linked
                                            okByContent = true
                                        }
                                    }
                                }
                            }
                            if (okByContent) {
                                var type: Int
                                // Entries with that same position value and video entries get the
                                // image card; when a replacement was found, the check runs on the
                                // replacing entry.
                                type = if (entry is ContentSource && entry.position == 131073
                                        || entry is VideoEntry) {
                                    VIEW_TYPE_IMAGE_LIGHT
                                } else {
                                    VIEW_TYPE_LIGHT
                                }
                                // empty was taken before any replacement, so entries shown through
                                // a linked URL do not count toward the limit.
                                if (!empty) {
                                    hiddenCount++
                                }
                                // True on the last entry of the section.
                                val addCta = sectionItemCount >= articles.size

                                // Limit popular articles length
                                if (hiddenCount >= MIN_POPULAR_ITEMS_COUNT || addCta) {
                                    val showMore: Boolean
                                    if (addCta) {
                                        // The last entry uses the dark card.
                                        if (type == VIEW_TYPE_LIGHT) {
                                            type = VIEW_TYPE_DARK
                                        } else if (type == VIEW_TYPE_IMAGE_LIGHT) {
                                            type = VIEW_TYPE_IMAGE_DARK
                                        }
                                        showMore = false
                                    } else {
                                        showMore = true
                                    }
                                    val item = KeyedItem(entry, type, 0)
                                    items.add(WrappedItem(sectionIndex, item))
                                    if (showMore) {
                                        // The show-more row uses the section index as its id.
                                        val moreItem = PositionItem(VIEW_TYPE_MESSAGE, sectionIndex.toLong(), null)
                                        items.add(WrappedItem(sectionIndex, moreItem))
                                    }
                                    break
                                }
                                val item = KeyedItem(entry, type, 0)
                                items.add(WrappedItem(sectionIndex, item))
                            }
                        }
                    }
                    SECTION_TYPE_GLOSSARY -> {
                        // Glossary and categories sections each become one wrapped row that uses
                        // the section index as id and carries the section's ContentGroup, label
                        // and key.
                        val terms = sectionData[sectionIndex] as ContentGroup
                        val title = sectionLabels!![sectionIndex]
                        val id = sectionKeys[sectionIndex]
                        val glossaryItem = TimedContentItem(VIEW_TYPE_GLOSSARY, sectionIndex.toLong(), terms, title, id)
                        items.add(WrappedItem(sectionIndex, glossaryItem))
                    }
                    SECTION_TYPE_CAROUSEL -> {
                        // The carousel row holds only the section index as id; its group is read
                        // from feedData at bind time.
                        val carouselItem = PositionItem(VIEW_TYPE_CAROUSEL, sectionIndex.toLong(), null)
                        items.add(WrappedItem(sectionIndex, carouselItem))
                    }
                    SECTION_TYPE_CATEGORIES_CTA -> {
                        val links = sectionData[sectionIndex] as ContentGroup
                        val label = sectionLabels!![sectionIndex]
                        val key = sectionKeys[sectionIndex]
                        val categoriesItem = TimedContentItem(VIEW_TYPE_CATEGORIES_CTA, sectionIndex.toLong(), links, label, key)
                        items.add(WrappedItem(sectionIndex, categoriesItem))
                    }
                    SECTION_TYPE_SPANNED -> {
                        // Spanned rows are added without a WrappedItem, so getSectionIndex returns
                        // -1 for them.
                        val data = sectionData[sectionIndex] as ArticleMetadata
                        val label = sectionLabels!![sectionIndex]
                        val item = SpannedRowItem(data, label, VIEW_TYPE_ARTICLE_SPANNED)
                        items.add(item)
                    }
                    else -> throw UnsupportedOperationException("Unsupported section type: " + sectionTypes[sectionIndex])
                }
                if (oldCount != items.size) {
                    // content rendered
                    index++
                }
            }

            // footnotes
            val footnotes = feedData.related
            if (footnotes != null && footnotes.size > 0) {
                // The footnote may get an ad before it, like any other section.
                if (isSectionStart(section, index, sectionStarts)) {
                    section++
                    slot = fillNativeAds(items, slot, sectionEnd) + 1
                    index = 0
                }

                val context = context
                // The launch counter is recorded first; then the stored count, or 1 if unset, goes
                // with the list size to getCyclicIndex, which picks the footnote.
                CommonUtils.recordLaunchCount(2, context)
                selectedBanner = footnotes[CommonUtils.getCyclicIndex(
                        PreferencesAccess.getPreferences(context).getInt("cpm_app_launches_2", 1),
                        footnotes.size
                )]
                // The footnote row's id is the hash of the chosen footnote, so a different pick
                // gives a different row id; this row is not wrapped.
                val footnoteId: Long = Objects.hash(selectedBanner, 0).toLong()
                val footnoteItem = PositionItem(VIEW_TYPE_FOOTNOTE, footnoteId, null)
                items.add(footnoteItem)
                index++
            }

            // trailing ad slot
            if (isSectionStart(section, index, sectionStarts)) {
                fillNativeAds(items, slot, sectionEnd)
            }
        }
        this.items = items
        submitLists(old, items)
    }

    /**
     * Returns parenting content once birth is reported. Otherwise, when pregnancy config exists,
     * it returns content matched to the child's pregnancy timeline. It falls back to selectImage
     * with no pregnancy data when the child is null, pregnancy config is null, or the match yields
     * nothing.
     */
    private fun resolveContent(
            child: Child?,
            defaults: RegistryBuilderModuleConfig,
            stage: Int
    ): RegistryBuilderContent {
        if (child != null) {
            if (child.hasReportedBirth) {
                return defaults.parenting
            }
            val pregnancyRegistryData = defaults.pregnancy
            if (pregnancyRegistryData != null) {
                val targetDate = child.expectedBirthday
                val currentDate = System.currentTimeMillis()

                // An expected birthday of Long.MIN_VALUE (none) uses the empty timeline instead of
                // one from that date.
                val dates = if (targetDate == Long.MIN_VALUE) EmptyPregnancyProgress.INSTANCE else PregnancyTimeline(targetDate, currentDate)
                // The timeline is reduced to a count by getPageCount and matched by
                // TrimesterWeekMatcher against the pregnancy config; a null selection gives null
                // data.
                val calculatedMonth = MappingUtils.getPageCount(dates, 7)
                val matcher: Matcher2 = TrimesterWeekMatcher(calculatedMonth)
                val pregnancyData = matcher.select(pregnancyRegistryData) as PregnancyRegistryData?
                val data = pregnancyData?.data
                val found = WeekCardViewHolder.selectImage(defaults, stage, data)
                if (found != null) {
                    return found
                }
            }
        }
        return WeekCardViewHolder.selectImage(defaults, stage, null)
    }

    /**
     * Scans slots from startIndex up to the last slot, bounded by endIndex, and stops at the first
     * non-null one, returning its index. An AbstractAdEntry there is added as a native ad row,
     * PLACEHOLDER or any other non-null value adds nothing, and a BannerAdRequest throws. With no
     * non-null slot it returns the last index. Example: slots [null, PLACEHOLDER, ad] from 0
     * returns 1 with nothing added, and the next call from 2 adds the ad and returns 2.
     */
    fun fillNativeAds(items: ArrayList<ComparableItem>, startIndex: Int, endIndex: Int): Int {

        // Insert the ad of the first filled slot.
        val slots = slots
        val insertPosition = Math.min(endIndex, slots.size - 1)
        var index = startIndex
        while (index <= insertPosition) {
            val adContent = slots[index]
            if (adContent != null) {
                if (adContent !== PLACEHOLDER) {
                    if (adContent is AbstractAdEntry<*>) {
                        val u = adContent
                        // The ad row's view type depends on the ad, the strategy's layout type and
                        // whether a cover image is shown; onCreateViewHolder later picks the ad
                        // layout from it.
                        val coverImage = AdUtils.shouldDisplayCoverImage(adStrategy, u)
                        items.add(
                                ValueItem(
                                        u,
                                        NativeAdFactory.getViewType(
                                                u,
                                                adStrategy.layoutType,
                                                coverImage
                                        )
                                )
                        )
                        return index
                    }
                    if (adContent is BannerAdRequest) {
                        throw UnsupportedOperationException("BannerAdRequest is not supported")
                    }
                }
                return index
            }
            index++
        }
        return insertPosition
    }
}
