/*
 * Turns one Article, plus its body already split into one Spannable per block, into a flat list of
 * SectionItem2 rows for a RecyclerView. Each row carries a view-type int and a value. buildContent
 * fills a given list in a fixed order: article metadata rows, then one or more rows per body
 * block, then an optional promo row, then the trailing rows. onCreateViewHolder maps each view
 * type to a layout and holder, and onBindViewHolder fills it from the article or from the row's
 * value. Registries keyed by embed or table index hold data and bound holders, so data that
 * arrives later can refresh rows already on screen through setTagsAt, refreshEmbedHolder and
 * refreshTableHolder; setRelatedItems and setAdConfig do the same for the video carousel row.
 */
package app.article.adapter

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.adapter2.AttachListener
import app.adapter2.ItemListener
import app.adapter2.SectionItem2
import app.collections.ActivityRegistry
import android.util.Pair as ContributorKey
import app.feed.ui.AuthorSocialLinksViewHolder
import app.feed.ui.AuthorViewHolder
import app.feed.ui.ArticleFeedbackViewHolder
import app.feed.ui.ArticleHolder
import app.feed.ui.ArticleImageHolder
import app.feed.ui.ArticleViewHolder
import app.feed.ui.ArticleViewHolder2
import app.feed.ui.CarouselViewHolder
import app.feed.ui.EmptyViewHolder
import app.feed.ui.ItemEventListener
import app.feed.ui.LabelItemHolder
import app.feed.ui.LinkifiedTextViewHolder
import app.feed.ui.PostViewHolder
import app.feed.ui.PromoTrackerViewHolder
import app.feed.ui.SpotlightFeedHolder
import app.feed.ui.TextHolder2
import app.feed.ui.TextViewHolder2
import app.feed.ui.TitleViewHolder
import app.feed.ui.VideoCarouselHolder
import app.feed.ui.WebViewHolder
import app.feed.ui.TextUpdateTask
import app.hash.HashUtils
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import transformations.CircleCropDefault
import com.zennezo.utils.spans.BulletSpan as BulletListSpan
import spans.LinkSpan
import com.zennezo.utils.spans.NumberSpan as NumberListSpan
import com.zennezo.html.HtmlSplitter
import com.zennezo.html.marker.EmbedSocial
import com.zennezo.html.marker.Header
import com.zennezo.html.marker.Image
import com.zennezo.html.marker.ListItem
import com.zennezo.html.marker.RootMarker
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.ContentEntry
import app.ads2.ContentSource
import app.ads2.LabelArray
import app.ads2.StringPairArray
import app.ads2.VideoEntry
import androidx.core.content.ContextCompat as ColorResources
import app.tracking4.ArticleFeedbackEvent
import app.tracking4.ContentItem
import app.tracking4.TrackableItem
import helpers.IntValueHelper
import content.articles.Article
import content.articles.ArticleFootnote
import content.articles.ArticleImage
import content.articles.ArticleMeta
import content.articles.ArticleSponsor
import content.articles.ImageInfo
import content.articles.PromoTrackerInfo
import content.articles.SocialEmbed

import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.ui.fragment.MultiLoaderCallbacks2
import com.zennezo.ui.fragment.ProfileLoaderCallbacks
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ViewActionListener

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

/**
 * Everything passed in here is fixed for the adapter's life. The enable flags and the provider,
 * fragment and listener fields below can be changed afterwards, but they only take effect for rows
 * built or holders created after the change.
 */
open class ArticleAdapter(context: Context, imageManager: ImageLoader, article: Article, bodies: Array<Spannable>, adsConfig: ContentItem, clickListener: ViewActionListener, imageLoaderFactory: FeedCardListener?, embedController: ItemCallback, embedLoader: ItemListener, actionListener: TrackableItem, fragmentHost: ProfileLoaderCallbacks?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField val context: Context

    /**
     * Created once from the context and reused by onCreateViewHolder for every layout, with
     * attachToRoot false so RecyclerView can add the view itself.
     */
    @JvmField val inflater: LayoutInflater

    @JvmField val article: Article

    /**
     * Holds one Spannable per body block. addAllSpans turns each block into no row, one row, or
     * several rows when a list qualifies as hashtags.
     */
    @JvmField val bodies: Array<Spannable>

    @JvmField val clickListener: ViewActionListener

    /**
     * Returned by getImageLoader. onCreateViewHolder asserts it is non-null for view types 2 and
     * 3, so it must be supplied whenever an article can have a photo.
     */
    @JvmField val imageLoaderFactory: FeedCardListener?

    @JvmField val embedController: ItemCallback

    /**
     * Handed only to the CarouselViewHolder rows (view type 20).
     */
    @JvmField val embedLoader: ItemListener

    /**
     * Handed to the holders of view types 21 and 26; it may be null there.
     */
    @JvmField val fragmentHost: ProfileLoaderCallbacks?

    @JvmField val actionListener: TrackableItem?

    @JvmField val imageManager: ImageLoader

    /**
     * These are the rows actually displayed. getItemCount, getItemViewType and getItem all read
     * this list, while buildContent fills whatever list it is given, so rows appear only once they
     * are in this one.
     */
    @JvmField val items = ArrayList<SectionItem2>()

    /**
     * Passed unchanged to the VideoCarouselHolder created for view type 22.
     */
    @JvmField val adsConfig: ContentItem

    /**
     * When false, table blocks produce no row and do not advance nextTableId. Later tables are
     * then numbered only among the tables that were emitted.
     */
    @JvmField var tablesEnabled: Boolean

    /**
     * When false, embed blocks produce no row and nextEmbedId stays put. articleByIndex and
     * tagsByIndex are then never read for those blocks.
     */
    @JvmField var embedsEnabled: Boolean

    /**
     * Adds the type 22 video carousel row near the end of the list. That row stays hidden until
     * relatedItems is non-empty.
     */
    @JvmField var inlineAdEnabled: Boolean

    /**
     * Adds the type 27 feedback row, but only together with a non-null articleFragment and, when
     * reviewerSet is present, a title found in it.
     */
    @JvmField var profileAdEnabled: Boolean
    /**
     * Controls the type 28 row and the type 29 canonical-link row that start the trailing section.
     */
    @JvmField var headerEnabled: Boolean

    /**
     * When set, the feedback row is limited to titles found in labels by binary search. labels
     * must be sorted by the same comparison probe uses, otherwise the search result is undefined.
     */
    @JvmField var reviewerSet: LabelArray? = null

    /**
     * This colour and the five sizes below are read once in init and reused for each list row.
     * bulletColor, bulletGapTop and bulletIndent style bullets; listMarkerColor, listPadding and
     * listSpacing style numbered items in type 15 rows.
     */
    val bulletColor: Int

    val listMarkerColor: Int

    val bulletGapTop: Int

    val bulletIndent: Int

    val listPadding: Int

    val listSpacing: Int

    /**
     * Holds the article for each embed index. It is read when a type 20 row is built and again in
     * refreshEmbedHolder.
     */
    @JvmField val articleByIndex: ActivityRegistry<Any>

    /**
     * Holds the tag array for each embed index, written through setTagsAt. A missing entry yields
     * null, and the carousel is bound with null tags.
     */
    val tagsByIndex: ActivityRegistry<Any>

    /**
     * Holds the CarouselViewHolder last bound for each embed index, recorded in the type 20
     * binding so that refreshEmbedHolder can rebind it in place.
     */
    val embedHoldersByIndex: ActivityRegistry<Any>

    /**
     * Holds the table data for each table index, read through getTable. Until an entry exists,
     * table rows are built and bound with null data.
     */
    val videoByIndex: ActivityRegistry<Any>

    /**
     * Holds the ArticleHolder last bound for each table index. refreshTableHolder checks that the
     * holder still shows that index before rebinding it.
     */
    @JvmField val tableHoldersByIndex: ActivityRegistry<Any>

    /**
     * Stores the expanded state per table index. SparseBooleanArray.get returns false for missing
     * keys, so every table starts collapsed.
     */
    @JvmField val expandedStates: SparseBooleanArray

    /**
     * Next index handed to an embed block. It rises by one per type 20 row, so index n is the
     * (n+1)th emitted embed in body order. Nothing in this class resets it.
     */
    @JvmField var nextEmbedId: Int = 0

    /**
     * Next index for a body table, raised by one per emitted table row. addExpandableSection
     * builds its row with index 0 without advancing this counter.
     */
    @JvmField var nextTableId: Int = 0

    /**
     * Records the feedback holder when onCreateViewHolder creates a type 27 row.
     */
    @JvmField var articleInfoHolder: ArticleFeedbackViewHolder? = null

    /**
     * Records the carousel holder when a type 22 row is created, so setRelatedItems and
     * setAdConfig can rebind it without a full refresh.
     */
    @JvmField var adHolder: VideoCarouselHolder? = null

    /**
     * These are the content entries shown by the type 22 carousel. When the list is null or empty,
     * bindAdHolder hides the row's view.
     */
    @JvmField
    var relatedItems: ArrayList<*>? = null

    /**
     * Passed to the carousel's setSortOrder on every bindAdHolder call.
     */
    @JvmField
    var adConfig: StringPairArray? = null

    /**
     * Feeds the type 22 carousel. The type 29 holder also uses it when secondaryAdProvider is
     * null.
     */
    @JvmField var primaryAdProvider: FeedCallbacks? = null

    /**
     * Feeds the type 25 rows. The type 29 holder uses it first, before primaryAdProvider.
     */
    @JvmField var secondaryAdProvider: FeedCallbacks? = null

    /**
     * Must be non-null for addHeader to emit the feedback row. It is also passed to the feedback
     * holder.
     */
    @JvmField var articleFragment: MultiLoaderCallbacks2? = null

    @JvmField var hasFooter = false

    /**
     * Together with extraItem, this enables the type 30 row. onCreateViewHolder asserts it
     * non-null when creating that holder.
     */
    @JvmField var recyclerListener: ItemEventListener? = null

    /**
     * The promo data for the type 30 row. addExtraItem adds the row only when both this and
     * recyclerListener are set.
     */
    @JvmField var extraItem: PromoTrackerInfo? = null

    /**
     * Defaults: tables, embeds and header rows on, both ad rows off. The list dimensions and
     * colours are resolved here once rather than on every bind.
     */
    init {
        this.context = context
        this.inflater = LayoutInflater.from(context)

        this.article = article
        this.bodies = bodies
        this.clickListener = clickListener
        this.imageLoaderFactory = imageLoaderFactory
        this.embedController = embedController

        tablesEnabled = true
        embedsEnabled = true
        inlineAdEnabled = false
        profileAdEnabled = false
        headerEnabled = true

        val res = context.resources

        bulletGapTop = res.getDimensionPixelSize(2131165288)
        bulletIndent = res.getDimensionPixelSize(2131165289)
        listPadding = res.getDimensionPixelSize(2131165293)
        listSpacing = res.getDimensionPixelSize(2131165294)
        bulletColor = ColorResources.getColor(context, 2131099688)
        listMarkerColor = ColorResources.getColor(context, 2131101281)

        // All four registries start empty, so lookups return null until data is put in or a holder
        // is bound.
        articleByIndex = ActivityRegistry<Any>(null)
        tagsByIndex = ActivityRegistry<Any>(null)
        embedHoldersByIndex = ActivityRegistry<Any>(null)
        videoByIndex = ActivityRegistry<Any>(null)
        expandedStates = SparseBooleanArray()
        // Uses the same registry type as the others, keyed by table index instead of embed index.
        tableHoldersByIndex = ActivityRegistry<Any>(null)

        this.embedLoader = embedLoader
        this.fragmentHost = fragmentHost
        this.actionListener = actionListener
        this.imageManager = imageManager
        this.adsConfig = adsConfig
    }

    /**
     * This base version keeps no state and returns null. It is open so subclasses can override it
     * together with restoreState.
     */
    open fun saveState(): Bundle? {
        return null
    }

    /**
     * Does nothing here; it is the override point paired with saveState.
     */
    open fun restoreState(savedState: Bundle?) {}

    /**
     * Open so subclasses can supply a different loader. Holders for types 2, 3, 8 and 10 all get
     * their loader through this call.
     */
    open fun getImageLoader(): FeedCardListener? {
        return imageLoaderFactory
    }

    /**
     * The order of these calls fixes the row order. Body blocks come after the metadata rows, the
     * promo row follows the body, and the addHeader rows close the list even though their name
     * suggests otherwise.
     */
    open fun buildContent(builder: ArrayList<SectionItem2>) {
        val a = article

        buildItems(builder, a)

        // Embed and table indexes are handed out here, in body order. Running buildContent again
        // on the same adapter keeps counting from where the counters stopped.
        addAllSpans(builder, bodies)

        addExtraItem(builder)

        addHeader(builder, a)
    }

    /**
     * addSlideshow and addExpandableSection report whether they emitted a row. A photo therefore
     * replaces the published-date row, and a links list replaces the footnote row. An article with
     * a photo and two links gets rows 0?, 26?, 1?, 2, 8, 7?, then the sources rows, and no 6 or 9.
     */
    open fun buildItems(builder: ArrayList<SectionItem2>, a: Article) {
        addSubtitle(builder, a)
        addCardSet(builder, a)
        addEditorNote(builder, a)
        if (!addSlideshow(builder, a)) {
            addPublishedDate(builder, a)
        }
        if (!addExpandableSection(builder, a)) {
            addFootnotes(builder, a)
        }
        addCategory(builder, a)
        addSourcesList(builder, a)
    }

    /**
     * Uses view type 0 only when the header has non-empty text. The type 0 binding still handles a
     * null header by hiding the text view.
     */
    open fun addSubtitle(builder: ArrayList<SectionItem2>, a: Article) {
        val t1 = a.header
        if (t1 != null && !TextUtils.isEmpty(t1.text)) {
            // Hands view type 0 and a null value to HashUtils.addItem with the builder; the
            // binding reads the subtitle from the article instead.
            HashUtils.addItem(0, null, builder)
        }
    }

    /**
     * Any non-null photo yields the type 2 post row. The returned true suppresses the date row in
     * buildItems.
     */
    open fun addSlideshow(builder: ArrayList<SectionItem2>, a: Article): Boolean {
        val photo = a.photo
        if (photo != null) {
            HashUtils.addItem(2, null, builder)
            return true
        }
        return false
    }

    /**
     * Reads a.body here, and the type 1 binding shows the same field.
     */
    open fun addEditorNote(builder: ArrayList<SectionItem2>, a: Article) {
        val editorNote = a.body
        if (!TextUtils.isEmpty(editorNote)) {
            HashUtils.addItem(1, null, builder)
        }
    }

    open fun addPublishedDate(builder: ArrayList<SectionItem2>, a: Article) {
        // Long.MIN_VALUE marks a missing date.
        if (a.lastSyncTime != Long.MIN_VALUE) {
            HashUtils.addItem(6, null, builder)
        }
    }

    /**
     * Depends only on a.items being non-empty; the type 9 holder gets the whole article when
     * bound.
     */
    open fun addFootnotes(builder: ArrayList<SectionItem2>, a: Article) {
        if (a.items.size > 0) {
            HashUtils.addItem(9, null, builder)
        }
    }

    /**
     * Adds a single table row (type 8) at table index 0 with its current data and expanded state.
     * getSectionCount uses the same links test and returns 1 for it.
     */
    open fun addExpandableSection(builder: ArrayList<SectionItem2>, a: Article): Boolean {
        if (a.links.size > 0) {
            builder.add(SectionItem2(8, RoundupEntry(0, getTable(0), expandedStates.get(0))))
            return true
        }
        return false
    }

    /**
     * A non-null leadImage yields a type 18 heading with its title, then one type 19 row per item.
     * The last row added gets the expanded flag, which reaches its view as a tag through
     * applyHolderFlag.
     */
    open fun addSourcesList(builder: ArrayList<SectionItem2>, a: Article) {
        val s = a.leadImage
        if (null != s) {
            val sources = s.items
            builder.add(SectionItem2(18, s.title))
            // The cast assumes items is an ArrayList of ArticleMeta; any other runtime type throws
            // ClassCastException here.
            for (u in sources as ArrayList<ArticleMeta>) {
                builder.add(SectionItem2(19, u))
            }
            // With two items the rows are 18, 19, 19, and only the second 19 is flagged. With no
            // items, the heading itself gets the flag.
            builder[builder.size - 1].expanded = true
        }
    }

    /**
     * Only the first related entry is shown, as a type 21 row. An empty list adds nothing.
     */
    open fun addCallout(builder: ArrayList<SectionItem2>, a: Article) {
        val cs = a.related
        if (cs != null && cs.size > 0) {
            builder.add(SectionItem2(21, cs[0]))
        }
    }

    /**
     * Runs only when the article has a sponsor. sponsorOf copies its name and url into an
     * ArticleSponsor for the AuthorViewHolder.
     */
    open fun addCardSet(builder: ArrayList<SectionItem2>, a: Article) {
        val sponsor = a.sponsor
        if (sponsor != null) {
            val detail = a.detail
            // The sponsor and the article's labels (detail.items) travel as a pair. The binding
            // for this type skips the row if either part is null.
            builder.add(SectionItem2(26, ContributorKey(sponsorOf(sponsor), detail.items)))
        }
    }

    /**
     * Emits the closing rows in this order: 28, 29 if there is a canonical url, 21 for the
     * callout, a type 24 heading with its type 25 items, 22, and 27.
     */
    open fun addHeader(builder: ArrayList<SectionItem2>, a: Article) {
        if (headerEnabled) {
            HashUtils.addItem(28, null, builder)

            if (!TextUtils.isEmpty(a.canonicalUrl)) {
                HashUtils.addItem(29, null, builder)
            }
        }

        addCallout(builder, a)

        val footerImage = a.footerImage

        if (footerImage != null) {
            // An empty title falls back to a string resource, so the type 24 heading always has
            // text.
            val placement = footerImage.title
            builder.add(
                    SectionItem2(24, if (TextUtils.isEmpty(placement))
                        context.getString(2132018982)
                    else
                        placement))
            // Each footer item becomes a ContentSource built with 2, position 0, and name, value,
            // category and enabled copied across. The type 25 holder binds it.
            for (u in footerImage.items as ArrayList<ArticleMeta>) {
                val aa = ContentSource(2)
                aa.position = 0
                aa.title = u.name
                aa.name = u.value
                aa.imageUrl = u.category
                aa.enabled = u.enabled
                builder.add(SectionItem2(25, aa))
            }
        }

        if (this.inlineAdEnabled) {
            HashUtils.addItem(22, null, builder)
        }

        // The feedback row needs both the fragment and the flag. With no reviewerSet, every
        // article gets the row.
        if (articleFragment != null && profileAdEnabled) {
            val labelArray = reviewerSet
            if (labelArray == null) {
                HashUtils.addItem(27, null, builder)
            } else {
                // Only articles whose title is in the sorted label list get the feedback item.
                val a_title = article.title
                // An empty or null title skips the search and keeps allow true, so untitled
                // articles still get the row.
                var allow = true
                if (!TextUtils.isEmpty(a_title)) {
                    // The shared probe object is reused as the search key by setting its name.
                    // This changes reviewerSet's state on each call.
                    labelArray.probe.name = a_title
                    // binarySearch returns a negative number when the key is absent, so only a
                    // match of 0 or above allows the row.
                    allow = Arrays.binarySearch(labelArray.labels, labelArray.probe) >= 0
                }
                if (allow) {
                    HashUtils.addItem(27, null, builder)
                }
            }
        }
    }

    /**
     * Compares the lists with equals, so an equal list does not trigger a rebind. The carousel is
     * rebound in place only if its holder has already been created.
     */
    fun setRelatedItems(items: ArrayList<*>?) {
        if (relatedItems != items) {
            relatedItems = items
            if (adHolder != null) {
                bindAdHolder(adHolder!!)
            }
        }
    }

    /**
     * Blocks are handled strictly in array order, which is what numbers embeds and tables.
     */
    open fun addAllSpans(builder: ArrayList<SectionItem2>, spans: Array<Spannable>) {
        for (span in spans) {
            addSpanItem(builder, span)
        }
    }

    /**
     * Only the first block marker in the whole span picks the row type, using its type's ordinal.
     * When there is no marker, or the ordinal has no case below, the block becomes a plain type 23
     * text row flagged expanded.
     */
    open fun addSpanItem(builder: ArrayList<SectionItem2>, span: Spannable) {
        val headerSpan = HtmlSplitter.getFirstBlockSpan(span, 0, span.length)
        var item: SectionItem2? = null
        if (headerSpan != null) {
            when (headerSpan.type().ordinal) {
                // Headers map by level: level 2 gives type 12, 3 gives 13, 4 gives 14, and any
                // other level, for example 1 or 5, gives 11.
                1 -> {
                    item = SectionItem2(
                            when ((headerSpan as Header).level) {
                                2 -> 12
                                3 -> 13
                                4 -> 14
                                else -> 11
                            },
                            span)
                }
                // A list block first gets the hashtag check. If that adds rows, this block adds
                // nothing more. Otherwise it becomes a type 15 list row flagged expanded.
                2, 3 -> run {
                    val valid = addHashTags(builder, span, headerSpan)
                    if (!valid) {
                        item = SectionItem2(15, span)
                        item!!.expanded = true
                        // A plain text row (23) directly before the list loses its expanded flag,
                        // so only the list carries the flag through applyHolderFlag.
                        if (!builder.isEmpty()) {
                            val anchor = builder[builder.size - 1]
                            if (anchor.sectionType == 23) {
                                anchor.expanded = false
                            }
                        }
                    }
                }
                // Looks up the article embed whose id matches the marker's id. Every embed is
                // checked, so with duplicate ids the last match wins. With no match, item stays
                // null and no row is added.
                4 -> run {
                    val articleSpan = headerSpan as EmbedSocial
                    val id = articleSpan.id
                    val embeds = article.embeds
                    for (embed in embeds) {
                        val embedId = embed.id
                        if (TextUtils.equals(id, embedId)) {
                            val type = embed.type
                            // Ordinal 1 gives type 16 and ordinal 2 gives type 17, and both bind
                            // the same way. Any other type throws IllegalStateException and stops
                            // the whole build.
                            when (IntValueHelper.ordinal(type)) {
                                1 -> item = SectionItem2(16, embed)
                                2 -> item = SectionItem2(17, embed)
                                else -> throw IllegalStateException("Unsupported social embed type: " +
                                        type + ", article: " + article.summary)
                            }
                        }
                    }
                }
                // Copies the marker's link, caption, credit and credit link into a new
                // ArticleImage for the type 10 row. Alt text is not set here.
                5 -> {
                    val articleSpan = headerSpan as Image
                    val image = ArticleImage()
                    image.url = articleSpan.link
                    image.caption = articleSpan.caption
                    image.credit = articleSpan.credit
                    image.link = articleSpan.creditLink
                    item = SectionItem2(10, image)
                }
                // The embed index is taken after the increment is read, so the first embed gets 0.
                // Article and tags come from the registries and may still be null.
                6 -> {
                    if (embedsEnabled) {
                        val position = nextEmbedId++
                        val embedArticle = articleByIndex.get(position) as Article?
                        val tags = tagsByIndex.get(position) as Array<AbstractAdEntry<*>>?
                        val section = RoundupSection(position, embedArticle, tags)
                        item = SectionItem2(20, section)
                    }
                }
                // Table rows take the next table index, starting at 0, along with any table data
                // and expanded state already stored for it.
                7 -> {
                    if (tablesEnabled) {
                        val tablePos = nextTableId++
                        val entry = getTable(tablePos)
                        val entryExpanded = expandedStates.get(tablePos)
                        val section = RoundupEntry(tablePos, entry, entryExpanded)
                        item = SectionItem2(8, section)
                    }
                }
                else -> run {
                    item = SectionItem2(23, span)
                    item!!.expanded = true
                }
            }
        } else {
            item = SectionItem2(23, span)
            item!!.expanded = true
        }
        val section = item
        if (section != null) {
            // The row's title is the block marker's anchor id. Rows without a marker keep whatever
            // title SectionItem2 starts with.
            if (headerSpan != null) section.title = headerSpan.anchorId
            builder.add(section)
        }
    }

    // Lists whose links all point to anchors ("#...") are shown as a hashtag section.
    private fun addHashTags(
            builder: ArrayList<SectionItem2>,
            span: Spannable,
            headerSpan: RootMarker
    ): Boolean {
        // Both counts cover the whole span. The list qualifies as hashtags only if it has items,
        // has exactly one link per item, and every link is non-empty and starts with '#'.
        val listItems = span.getSpans(0, span.length, ListItem::class.java)
        val links = span.getSpans(0, span.length, com.zennezo.html.marker.Link::class.java)
        var isHashTags = listItems != null && links != null && listItems.size > 0 && listItems.size == links.size
        if (isHashTags) {
            for (linkSpan in links) {
                val href = linkSpan.link
                if (TextUtils.isEmpty(href) || !href.startsWith("#")) {
                    isHashTags = false
                    break
                }
            }
        }
        if (isHashTags) {
            // Each tag row copies the article's enabled flag, so LabelItemHolder gets the same
            // value for every tag.
            val enabled = article != null && article.enabled
            val ssb = SpannableStringBuilder.valueOf(span)
            // The per-item scan is limited to the range of the block marker, unlike the check
            // above, which used the whole span.
            val listSpans = ssb.getSpans(
                    ssb.getSpanStart(headerSpan),
                    ssb.getSpanEnd(headerSpan),
                    ListItem::class.java)
            val linkSpans = span.getSpans(
                    ssb.getSpanStart(headerSpan),
                    ssb.getSpanEnd(headerSpan),
                    com.zennezo.html.marker.Link::class.java)
            if (listSpans.size > 0) {
                // A type 18 heading precedes the tags whenever at least one list item is in range.
                builder.add(SectionItem2(
                        18,
                        context.getString(2132018705)))
            }
            for (i in listSpans.indices) {
                val listSpan = listSpans[i]
                var linkSpan: com.zennezo.html.marker.Link? = null
                // Links are paired with list items by index only when the counts in this range
                // match. Otherwise tag values stay unset.
                if (linkSpans != null && linkSpans.size == listSpans.size) {
                    linkSpan = linkSpans[i]
                }
                val start = ssb.getSpanStart(listSpan)
                val end = ssb.getSpanEnd(listSpan)
                val tag = ArticleMeta()
                // The name drops the final character of the item's range. An item spanning 0 to 6
                // gives characters 0 to 4.
                tag.name = ssb.subSequence(start, end - 1).toString()
                if (linkSpan != null) {
                    tag.value = linkSpan.link
                }
                tag.enabled = enabled
                builder.add(SectionItem2(19, tag))
            }
            // Flags the last row added, normally the last tag, as in addSourcesList.
            builder[builder.size - 1].expanded = true
        }
        return isHashTags
    }

    /**
     * Adds the promo row only when both the listener and the data are present, so the type 30
     * binding can cast its value as non-null.
     */
    open fun addExtraItem(builder: ArrayList<SectionItem2>) {
        val cancer = extraItem
        if (recyclerListener != null && cancer != null) {
            builder.add(SectionItem2(30, cancer))
        }
    }

    /**
     * Reads items, not the list that buildContent fills.
     */
    final override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A row's sectionType is its view type, and onBindViewHolder reads it back through
     * holder.itemViewType.
     */
    final override fun getItemViewType(position: Int): Int {
        return items[position].sectionType
    }

    /**
     * Each view type gets a layout and a holder type. Types 16 and 17 share a layout, as do 15 and
     * 23. Any type not listed, for example 4 or 5, throws IllegalStateException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = when (viewType) {
            0 -> {
                val v = inflater.inflate(2131624728, parent, false)
                TextViewHolder2(v)
            }

            1 -> {
                val v = inflater.inflate(2131624763, parent, false)
                TextViewHolder2(v)
            }

            2 -> {
                val v = inflater.inflate(2131624720, parent, false)
                PostViewHolder(v, imageManager, getImageLoader()!!)
            }

            3 -> {
                val v = inflater.inflate(2131624770, parent, false)
                AuthorSocialLinksViewHolder(v, imageManager, getImageLoader()!!)
            }

            6 -> {
                val v = inflater.inflate(2131624766, parent, false)
                TitleViewHolder(v)
            }

            7 -> {
                val v = inflater.inflate(2131624726, parent, false)
                TextViewHolder2(v)
            }
            8 -> {
                val v =
                        inflater.inflate(2131624767, parent, false)
                ArticleHolder(
                        v, actionListener, getImageLoader(), embedController, imageManager
                )
            }
            9 -> {
                val v = inflater.inflate(2131624738, parent, false)
                ArticleImageHolder(v, embedController, imageManager)
            }
            10 -> {
                val v = inflater.inflate(2131624737, parent, false)
                ArticleViewHolder2(
                        v, clickListener, getImageLoader(), embedController, imageManager
                )
            }
            11 -> {
                val v = inflater.inflate(2131624759, parent, false)
                TextViewHolder2(v)
            }
            12 -> {
                val v = inflater.inflate(2131624760, parent, false)
                TextViewHolder2(v)
            }
            13 -> {
                val v = inflater.inflate(2131624761, parent, false)
                TextViewHolder2(v)
            }
            14 -> {
                val v = inflater.inflate(2131624762, parent, false)
                TextViewHolder2(v)
            }
            15, 23 -> {
                val v = inflater.inflate(2131624758, parent, false)
                TextViewHolder2(v)
            }
            16 -> {
                val v = inflater.inflate(2131624769, parent, false)
                val webView = WebViewHolder(v, embedController)
                // Each embed WebView is set up once at creation, and the type 16 and 17 bindings
                // then load content into it.
                CommonUtils.configureEmbedWebView(webView.webView)
                webView
            }
            17 -> {
                val v = inflater.inflate(2131624769, parent, false)
                val webView = WebViewHolder(v, embedController)
                CommonUtils.configureEmbedWebView(webView.webView)
                webView
            }
            18 -> {
                val v = inflater.inflate(2131624740, parent, false)
                TitleViewHolder(v)
            }
            19 -> {
                val v = inflater.inflate(2131624741, parent, false)
                LabelItemHolder(v, clickListener)
            }
            20 -> {
                val v = inflater.inflate(2131624797, parent, false)
                CarouselViewHolder(v, embedLoader, actionListener, imageManager)
            }
            21 -> {
                val v = inflater.inflate(2131624756, parent, false)
                ArticleViewHolder(v, imageManager, fragmentHost, embedController)
            }
            22 -> {
                val v = inflater.inflate(2131624872, parent, false)
                // The created holder is also stored in adHolder, so later setRelatedItems and
                // setAdConfig calls reach it. If several are created, the last one wins.
                VideoCarouselHolder(
                        v, 2132019462, primaryAdProvider, false, imageManager, adsConfig
                ).also { adHolder = it }
            }
            24 -> {
                val v = inflater.inflate(2131624808, parent, false)
                TextHolder2(v)
            }
            25 -> {
                val v = inflater.inflate(2131624646, parent, false)
                SpotlightFeedHolder(
                        v, "Inline_article", secondaryAdProvider, imageManager
                )
            }
            26 -> {
                val v = inflater.inflate(2131624844, parent, false)
                AuthorViewHolder(v, imageManager, fragmentHost)
            }
            27 -> {
                val v = inflater.inflate(2131624537, parent, false)
                val fbHolder =
                        ArticleFeedbackViewHolder(v, articleFragment, actionListener)
                // Only the most recently created feedback holder is kept in articleInfoHolder.
                articleInfoHolder = fbHolder
                fbHolder
            }
            28 -> {
                val v = inflater.inflate(2131624684, parent, false)
                EmptyViewHolder(v)
            }
            29 -> {
                val v =
                        inflater.inflate(2131624827, parent, false)
                // Prefers secondaryAdProvider and falls back to primaryAdProvider when it is null.
                LinkifiedTextViewHolder(v, secondaryAdProvider ?: primaryAdProvider)
            }
            30 -> {
                val v = inflater.inflate(2131624754, parent, false)
                PromoTrackerViewHolder(v, recyclerListener!!)
            }
            else -> {
                throw IllegalStateException("Unknown view type $viewType")
            }
        }
        return holder
    }

    /**
     * Like setRelatedItems: compares with equals and rebinds the existing carousel holder only on
     * a change.
     */
    open fun setAdConfig(b: StringPairArray?) {
        if (adConfig != b) {
            adConfig = b
            if (adHolder != null) {
                bindAdHolder(adHolder!!)
            }
        }
    }

    /**
     * Forwards attach events to holders that implement AttachListener; other holders ignore them.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AttachListener) {
            (holder as AttachListener).onAttached()
        }
    }

    /**
     * The detach counterpart of onViewAttachedToWindow, again only for AttachListener holders.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AttachListener) {
            (holder as AttachListener).onDetached()
        }
    }

    /**
     * Stores the row's expanded flag as a tag on the item view, under a fixed key. An out-of-range
     * position leaves any earlier tag on the recycled view as it was.
     */
    fun applyHolderFlag(holder: RecyclerView.ViewHolder, position: Int) {
        val index = position
        val item: SectionItem2? = if (index < 0 || index >= items.size) null else items[index]
        if (item != null) {
            holder.itemView.setTag(2131624398,
                    item.expanded)
        }
    }

    /**
     * The flag is applied before the type-specific binding, so holders can read the tag while they
     * bind. Most article-level rows read from the article directly, and the others read the row
     * value through getItem.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        applyHolderFlag(holder, position)

        val viewType = holder.itemViewType
        val a = article
        val clickListener = clickListener
        when (viewType) {
            0 -> {
                run {
                    val viewHolder = holder as TextViewHolder2
                    val header = a.header
                    if (header != null) {
                        val subTitle = SpannableStringBuilder.valueOf(header.text)
                        // The whole subtitle becomes one link to header.url, with no underline.
                        // LinkMovementMethod is what makes the span clickable.
                        val linkSpan = LinkSpan(header.url, clickListener)
                        linkSpan.underlined = false
                        subTitle.setSpan(linkSpan, 0, subTitle.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        viewHolder.textView.visibility = View.VISIBLE
                        viewHolder.textView.movementMethod = LinkMovementMethod.getInstance()
                        viewHolder.bindText(subTitle)
                    } else {
                        // A null header hides the text view and clears it, so a recycled view
                        // shows nothing stale.
                        viewHolder.textView.visibility = View.GONE
                        viewHolder.bindText(null)
                    }
                }
            }

            1 -> {
                (holder as TextViewHolder2).bindText(a.body)
            }

            2 -> {
                run {
                    val viewHolder = holder as PostViewHolder
                    viewHolder.bindPost(a)
                }
            }

            3 -> {
                run {
                    val viewHolder = holder as AuthorSocialLinksViewHolder
                    // Only a non-null photo binds. A profile url containing "reviewers" selects
                    // the verified byline, the icon and its label; otherwise a shorter byline is
                    // used.
                    val contributor = a.photo
                    if (contributor != null) {
                        val profileUrl = contributor.profileUrl
                        val isVerified = profileUrl.contains("reviewers")
                        val name = viewHolder.nameText
                        val job = viewHolder.jobText
                        val location = viewHolder.locationText
                        if (isVerified) {
                            val bylineWithDate = location.context.getString(
                                    2132017253,
                                    contributor.name, contributor.credentials,
                                    contributor.professionalTitle, contributor.specialty,
                                    contributor.organization
                            ).replace("\\s+".toRegex(), " ")
                            name.text = bylineWithDate
                            job.setCompoundDrawablesWithIntrinsicBounds(
                                    2131231482, 0, 0, 0)
                            job.text = job.context.getText(2132017252)
                        } else {
                            val bylineWithoutDate = location.context.getString(
                                    2132018700,
                                    contributor.name, contributor.professionalTitle
                            )
                            name.text = bylineWithoutDate
                            job.text = job.context.getText(2132017254)
                        }
                        val bylineFormat = location.context.getString(2132017251,
                                contributor.name, contributor.professionalTitle)
                        location.text = bylineFormat
                        val image = contributor.imageUrl
                        // The cast assumes the holder's loader is an ImageLoaderImpl. The avatar
                        // is circle-cropped and shows a placeholder while loading.
                        val request = (viewHolder.imageLoader as ImageLoaderImpl).loadUrl(image)
                        request.placeholder(2131231841)
                        request.transform(CircleCropDefault.INSTANCE)
                        request.into(viewHolder.avatarImage)
                        contributor.socialProfiles?.let { viewHolder.bindSocialLinks(it) }
                        viewHolder.bindSocialLinks(contributor.socialProfiles)
                    }
                }
            }

            6 -> {
                run {
                    val viewHolder = holder as TitleViewHolder
                    var dateText: String? = null
                    // Long.MIN_VALUE leaves dateText null, which clears the title view. Otherwise
                    // the value is read as epoch milliseconds.
                    val localTime = a.lastSyncTime
                    if (localTime != Long.MIN_VALUE) {
                        val pattern = if (CommonUtils.isUnitedStates(
                                        viewHolder.itemView.context)) {
                            // E.g. April 1, 2017
                            "MMMM d, yyyy"
                        } else {
                            // E.g. 1 April, 2017
                            "d MMMM, yyyy"
                        }
                        // The month name is formatted in the default locale, and only the
                        // day-month order depends on the country check.
                        val df = SimpleDateFormat(pattern, Locale.getDefault())
                        val date = Date(localTime)
                        dateText = viewHolder.itemView.context.getString(
                                2132017635,
                                df.format(date)
                        )
                    }
                    viewHolder.titleView.text = dateText
                }
            }

            7 -> {
                run {
                    val spacedCategory = a.category
                    (holder as TextViewHolder2).bindText(spacedCategory)
                }
            }

            8 -> {
                run {
                    // The row value's count is its table index. Recording the holder under that
                    // index lets refreshTableHolder find it after the table data arrives.
                    val entry = getItem(position) as RoundupEntry
                    val pos = entry.count
                    val viewHolder = holder as ArticleHolder
                    tableHoldersByIndex.put(pos, viewHolder)
                    viewHolder.bind(entry.detail, entry.enabled)
                }
            }

            9 -> {
                (holder as ArticleImageHolder).bind(a)
            }

            10 -> run {
                val viewHolder = holder as ArticleViewHolder2
                // A null value hides the whole item view at the end. For a non-null image, an
                // empty url makes the image INVISIBLE, so it still takes up its space, while empty
                // text fields are GONE.
                val image = getItem(position) as ArticleImage?
                viewHolder.article = image
                viewHolder.imageBinder.attach(image)
                if (image != null) {
                    viewHolder.titleView.visibility =
                            if (TextUtils.isEmpty(image.altText)) View.GONE else View.VISIBLE
                }
                if (image != null) {
                    viewHolder.imageBinder.imageView.visibility =
                            if (TextUtils.isEmpty(image.url)) View.INVISIBLE else View.VISIBLE
                }
                if (image != null) {
                    val caption = image.caption
                    val captionView = viewHolder.summaryView
                    captionView.visibility = if (TextUtils.isEmpty(caption)) View.GONE else View.VISIBLE
                    captionView.text = caption
                }
                if (image != null) {
                    val credit = image.credit
                    val creditView = viewHolder.creditView
                    // A credit becomes a link only when both the link and the holder's listener
                    // exist; otherwise it is plain text.
                    if (TextUtils.isEmpty(credit)) {
                        creditView.visibility = View.GONE
                    } else {
                        creditView.visibility = View.VISIBLE
                        if (!TextUtils.isEmpty(image.link)) {
                            val listener = viewHolder.viewActionListener
                            if (listener != null) {
                                val text = SpannableString(credit)
                                text.setSpan(LinkSpan(image.link, listener), 0, text.length,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                creditView.text = text
                            } else {
                                creditView.text = credit
                            }
                        } else {
                            creditView.text = credit
                        }
                    }
                }
                viewHolder.itemView.visibility = if (image == null) View.GONE else View.VISIBLE
            }

            11, 12, 13, 14, 23 -> {
                val viewHolder = holder as TextViewHolder2
                val text = getItem(position) as Spannable
                // LinkSpans are repointed at the current clickListener. The movement method is set
                // only when the text has at least one link.
                if (rebindSpanListeners(text, clickListener)) {
                    viewHolder.textView.movementMethod = LinkMovementMethod.getInstance()
                }
                viewHolder.bindText(text)
            }

            // Each ListItem marker inside the list block is swapped for a drawing span with the
            // same range and flags. Order 0 or above gives a number of order+1, so order 0 shows
            // 1; a negative order gives a bullet.
            15 -> {
                val viewHolder = holder as TextViewHolder2
                val text = getItem(position) as Spannable
                val headerSpan = HtmlSplitter.getFirstBlockSpan(text, 0, text.length)
                // When the row value is already a SpannableStringBuilder, valueOf returns that
                // same object, so these edits change the stored row value too.
                val builder = SpannableStringBuilder.valueOf(text)
                val listItems = text.getSpans(
                        builder.getSpanStart(headerSpan),
                        builder.getSpanEnd(headerSpan),
                        ListItem::class.java
                )
                for (item in listItems) {
                    val number = item.order
                    val spanStart = builder.getSpanStart(item)
                    val spanEnd = builder.getSpanEnd(item)
                    val spanFlags = builder.getSpanFlags(item)
                    builder.removeSpan(item)
                    val listItem: Any = if (number >= 0) {
                        NumberListSpan(number + 1, listMarkerColor, listPadding, listSpacing)
                    } else {
                        BulletListSpan(bulletColor, bulletGapTop, bulletIndent)
                    }
                    builder.setSpan(listItem, spanStart, spanEnd, spanFlags)
                    // Inserts a newline at the item's start when the character two places before
                    // it is not a newline, so items start on their own line. Each later item's
                    // offsets are read after earlier inserts.
                    if (spanStart - 2 >= 0 && builder[spanStart - 2] != '\n') {
                        builder.insert(spanStart, "\n")
                    }
                }
                if (rebindSpanListeners(builder, clickListener)) {
                    viewHolder.textView.movementMethod = LinkMovementMethod.getInstance()
                }
                viewHolder.bindText(builder)
            }

            16, 17 -> {
                run {
                    val viewHolder = holder as WebViewHolder
                    val embed = getItem(position) as SocialEmbed
                    // The embed's url field is loaded as the HTML data, with the article's summary
                    // as the base URL, as text/html in utf-8.
                    viewHolder.webView.loadDataWithBaseURL(
                            a.summary, embed.url, "text/html", "utf-8",
                            null
                    )
                    // After loading, any attached fragment receives the holder's lifecycle, first
                    // as updated and then as selected.
                    viewHolder.fragment?.let {
                        val lifecycle = viewHolder.lifecycle
                        it.onItemUpdated(lifecycle)
                        it.onItemSelected(lifecycle)
                    }
                }
            }

            18 -> {
                val viewHolder = holder as TitleViewHolder
                val title = getItem(position) as String?
                viewHolder.titleView.text = title
            }

            19 -> {
                run {
                    val labelHolder = holder as LabelItemHolder
                    val source = getItem(position) as ArticleMeta
                    // The label is the source name plus a string resource. A bullet covers the
                    // whole text, and an ImageSpan covers its last character, so that character is
                    // drawn as the drawable.
                    val context = labelHolder.itemView.context
                    val color = ColorResources.getColor(context, 2131099855)
                    val indent = context.resources.getDimensionPixelSize(2131165646)
                    val thickness = context.resources.getDimensionPixelSize(2131165645)
                    val labelText = TextUtils.concat(
                            source.name,
                            context.getString(2132018094)
                    )
                    val spannable = SpannableString(labelText)
                    val bullet = BulletListSpan(color, thickness, indent)
                    spannable.setSpan(bullet, 0, labelText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val image = ImageSpan(context, 2131231424,
                            ImageSpan.ALIGN_BASELINE)
                    spannable.setSpan(image, labelText.length - 1, labelText.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    labelHolder.bindText(spannable)
                    // The holder keeps the ArticleMeta so that its click listener can act on it.
                    labelHolder.item = source
                }
            }

            20 -> {
                run {
                    val imageEntry = getItem(position) as RoundupSection
                    val pos = imageEntry.position
                    val viewHolder = holder as CarouselViewHolder
                    // Records the holder under its embed index so that setTagsAt can rebind it
                    // through refreshEmbedHolder.
                    embedHoldersByIndex.put(pos, viewHolder)
                    viewHolder.bindItems(imageEntry.product, imageEntry.variants)
                }
            }

            21 -> {
                run {
                    val item = getItem(position) as ArticleFootnote
                    val labelHolder = holder as ArticleViewHolder
                    labelHolder.item = item
                    val label: String? = item.title
                    labelHolder.titleView.text = label
                    labelHolder.titleView.visibility =
                            if (TextUtils.isEmpty(label)) View.GONE else View.VISIBLE
                    val subtitle: String? = item.subtitle
                    labelHolder.subtitleView.text = subtitle
                    labelHolder.subtitleView.visibility =
                            if (TextUtils.isEmpty(subtitle)) View.GONE else View.VISIBLE
                    val actionLabel: String? = item.actionLabel
                    labelHolder.actionButton.text = actionLabel
                    // The icon appears only when an image url exists; otherwise it is GONE and the
                    // loader is not attached.
                    val imagePath: String? = item.imageUrl
                    if (!TextUtils.isEmpty(imagePath)) {
                        labelHolder.iconView.visibility = View.VISIBLE
                        labelHolder.thumbnailLoader.attach(imagePath as String)
                    } else {
                        labelHolder.iconView.visibility = View.GONE
                    }
                    val card = labelHolder.cardView
                    val context = card.context
                    val badgeImage = item.badgeImage
                    val hasBadgeImage = !TextUtils.isEmpty(badgeImage)
                    val badgeLabel = item.badgeLabel
                    val hasBadgeLabel = !TextUtils.isEmpty(badgeLabel)
                    val badgeText = labelHolder.badgeText
                    // A badge label with no badge image is shown through a format string. In every
                    // other case the default text is set first, and with an image TextUpdateTask
                    // receives the label after the load.
                    if (hasBadgeLabel && !hasBadgeImage) {
                        badgeText.text = badgeText.context.getString(2132018717,
                                badgeLabel)
                    } else {
                        badgeText.setText(2132018716)
                    }
                    if (hasBadgeImage) {
                        val request = (labelHolder.glideRequests as ImageLoaderImpl).loadUrl(badgeImage)
                        request.placeholder(2131231843)
                        request.error(2131231843)
                        // A width of 0 lets the height alone set the size. centerInside and
                        // onlyScaleDown keep small badges at their own size.
                        request.resize(0, context.resources
                                .getDimensionPixelSize(2131166634))
                        request.centerInside()
                        request.onlyScaleDown()
                        val badgeIcon = labelHolder.badgeIcon
                        request.into(badgeIcon, TextUpdateTask(badgeIcon, badgeText, badgeLabel))
                    }
                    // Uses non-short-circuit or; all three values are already computed. The card
                    // hides only when there is no link url, no badge image and no badge label.
                    val showBadge = !TextUtils.isEmpty(item.linkUrl) or hasBadgeImage or hasBadgeLabel
                    card.visibility = if (showBadge)
                        View.VISIBLE
                    else
                        View.GONE
                }
            }

            22 -> {
                bindAdHolder(holder as VideoCarouselHolder)
            }

            24 -> {
                (holder as TextHolder2).setTextValue(getItem(position) as CharSequence?)
            }

            25 -> {
                run {
                    val viewHolder = holder as SpotlightFeedHolder
                    val item = getItem(position) as ContentEntry?
                    viewHolder.itemBinder = a
                    viewHolder.bind(item)
                }
            }

            26 -> {
                run {
                    val detail = getItem(position) as ContributorKey<*, *>?
                    if (detail != null) {
                        val sponsor = detail.first as ArticleSponsor?
                        val meta = detail.second as List<*>?
                        if (sponsor != null && meta != null) {
                            (holder as AuthorViewHolder).bind(sponsor, meta as List<ArticleMeta>)
                        }
                    }
                }
            }

            27 -> {
                run {
                    val viewHolder = holder as ArticleFeedbackViewHolder
                    viewHolder.article = a
                    val t = viewHolder.eventTracker
                    // Without an event tracker the pending event is cleared. Otherwise it is built
                    // from the tracker's fields, the host fragment's sub-source when a host
                    // exists, and the article; the title's group is then removed from the
                    // visibility tracker.
                    if (t == null) {
                        viewHolder.pendingVisibility = null
                    } else {
                        val articleCategory = t.subtitle2
                        val key = t.label2
                        val host = viewHolder.fragmentHost
                        val userSegment = if (host != null) host.fragment.subSource else null
                        viewHolder.pendingVisibility = ArticleFeedbackEvent(articleCategory, key, userSegment, a)
                        val title = a.title
                        viewHolder.visibilityTracker.removeGroup(title)
                    }
                }
            }

            // This row needs no data; EmptyViewHolder only takes up its place.
            28 -> {
            }

            29 -> {
                run {
                    val viewHolder = holder as LinkifiedTextViewHolder
                    viewHolder.linkUrl = a.canonicalUrl
                }
            }

            30 -> {
                run {
                    // addExtraItem adds this row only with non-null data.
                    val values = getItem(position) as PromoTrackerInfo
                    val viewHolder = holder as PromoTrackerViewHolder
                    viewHolder.bindPromo(values)
                }
            }

            else -> {
                throw IllegalStateException("Unknown view type " + holder.itemViewType + ", for position " + position)
            }
        }
    }

    /**
     * Returns null for any out-of-range position, including -1, which makes the nullable casts in
     * the bindings and in refreshTableHolder fall through.
     */
    fun getItem(position: Int): Any? {
        if (position < 0 || position >= items.size) {
            return null
        }
        return items[position].value
    }

    /**
     * Returns null until data for that table index has been stored in videoByIndex.
     */
    fun getTable(position: Int): VideoEntry? {
        return videoByIndex.get(position) as VideoEntry?
    }

    /**
     * Counts 1 exactly when addExpandableSection would add its table row, and 0 otherwise.
     */
    open fun getSectionCount(a: Article): Int {
        return if (a.links.size > 0) 1 else 0
    }

    /**
     * Kotlin arrays compare by identity, so passing the same array instance again does not
     * refresh, even after its contents change. A change rebinds a carousel already bound under
     * that index.
     */
    fun setTagsAt(position: Int, tags: Array<AbstractAdEntry<*>>?) {
        if (tagsByIndex.get(position) != tags) {
            tagsByIndex.put(position, tags)
            refreshEmbedHolder(position)
        }
    }

    /**
     * Rebinds the holder last recorded for this embed index with the current article and tags. It
     * does nothing if that index has never been bound.
     */
    fun refreshEmbedHolder(position: Int) {
        val holder = embedHoldersByIndex.get(position) as CarouselViewHolder?
        if (holder != null) {
            val embedArticle = articleByIndex.get(position) as Article?
            val tags = tagsByIndex.get(position) as Array<AbstractAdEntry<*>>?
            holder.bindItems(embedArticle, tags)
        }
    }

    open fun refreshTableHolder(position: Int) {
        val holder = tableHoldersByIndex.get(position) as ArticleHolder?
        // The holder may since have been rebound to another table.
        if (holder != null && (getItem(holder.adapterPosition) as? RoundupEntry)?.count == position) {
            holder.bind(getTable(position), expandedStates.get(position))
        }
    }

    /**
     * Visibility follows the list: null or empty sets GONE, while the entries and sort order are
     * still passed to the holder. It is called on bind and from both setters.
     */
    fun bindAdHolder(holder: VideoCarouselHolder) {
        val list = relatedItems
        val vis = list != null && !list.isEmpty()
        val containerView = holder.itemView
        containerView.visibility = if (vis) View.VISIBLE else View.GONE
        // The related items are the video carousel's content entries.
        @Suppress("UNCHECKED_CAST")
        holder.setItems(relatedItems as List<ContentEntry>?)
        holder.setSortOrder(adConfig)
    }

    companion object {

        /**
         * The sponsor row's sponsor (what AuthorViewHolder binds) from the article's sponsor: its
         * name and logo url.
         */
        @JvmStatic
        fun sponsorOf(info: ImageInfo?): ArticleSponsor? {
            // A null input gives a null sponsor, and the type 26 binding then skips the row.
            if (info == null) {
                return null
            }
            val sponsor = ArticleSponsor()
            sponsor.sponsorName = info.name
            sponsor.sponsorLogoUrl = info.url
            return sponsor
        }

        /**
         * Uses view type 7 only for a non-empty category; the binding reads a.category again.
         */
        @JvmStatic
        fun addCategory(builder: ArrayList<SectionItem2>, a: Article) {
            val category = a.category
            if (!TextUtils.isEmpty(category)) {
                HashUtils.addItem(7, null, builder)
            }
        }

        /**
         * Points every LinkSpan's weak reference at the given listener, replacing it only when it
         * refers to a different object. The reference is weak, so the listener stays alive only
         * while something else, such as the adapter's clickListener field, holds it.
         */
        @JvmStatic
        fun rebindSpanListeners(
                span: Spannable,
                clickListener: ViewActionListener
        ): Boolean {
            val spans = span.getSpans(0, span.length, LinkSpan::class.java)
            for (s in spans) {
                if (clickListener !== s.listenerRef.get()) {
                    s.listenerRef = WeakReference(clickListener)
                }
            }
            // Reports whether the text has any LinkSpan. Callers set LinkMovementMethod only in
            // that case.
            return spans.size != 0
        }
    }
}
