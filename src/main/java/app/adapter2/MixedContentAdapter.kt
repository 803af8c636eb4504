/*
 * Adapts several kinds of feed content to a RecyclerView through one class, where adapterType,
 * fixed at construction, routes item counting, view-type lookup, holder creation, binding and the
 * attach, detach and recycle hooks to one branch each. Row data lives in two untyped fields, items
 * and secondaryItems, which each branch casts to the list shape its constructor created, so a
 * method must only run with a variant whose constructor set up the field it reads.
 * onCreateViewHolder builds the holder for a view type, passing the shared imageLoader and the
 * listener cast to that variant's type. onBindViewHolder then fills that holder from the item at
 * the position. setItems replaces the contents and hands the old and new lists to submitLists.
 */
package app.adapter2

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.ContentEntry
import app.ads2.Item as ListArticleItem
import app.article.adapter.FeedActionListener
import app.delegate.DelegatingListener
import app.consent.util.Logger2
import app.feed.ui.ActionClickListener
import app.feed.ui.AvatarViewHolder
import app.feed.ui.IconTextViewHolder2
import app.feed.ui.ImageItemHolder
import app.feed.ui.ImageViewHolder
import app.feed.ui.LineHeightSpacing
import app.feed.ui.TextHolder2
import app.feed.ui.VideoCarouselHolder
import app.feed.ui.VideoCarouselViewHolder
import com.zennezo.html.parser.HtmlTagsParser
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.registry.ItemViewHolder
import com.bumptech.glide.RequestBuilder
import com.zennezo.ui.UpdateAvatarActivity
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import content.articles.ArticleCard
import content.articles.ArticleMeta
import transformations.CircleCropDefault
import com.zennezo.R

/**
 * Holds several list variants in one class, and adapterType picks the behaviour of every callback.
 * The constructors set it as follows: the UpdateAvatarActivity one sets 0, the LinearDuration
 * one 1, the DelegatingListener one 2 and the two-argument FeedActionListener one 3. The typed one
 * takes any value, and the listener's type must match whatever the chosen variant casts it to.
 */
class MixedContentAdapter : DiffAdapter {

    /**
     * Fixed for the life of the adapter, and every override below switches on it; values that no
     * branch matches, such as 5, fall to the else branches.
     */
    val adapterType: Int
    /**
     * Passed unchanged to every holder created in onCreateViewHolder, and the bind code then loads
     * images through the holder's own loader reference.
     */
    val imageLoader: ImageLoader
    /**
     * Stored untyped and cast in onCreateViewHolder to UpdateAvatarActivity, LinearDuration,
     * DelegatingListener or FeedActionListener, depending on adapterType.
     */
    val listener: Any?
    val inflater: LayoutInflater

    /**
     * Primary row data, an ArrayList for most variants but an immutable emptyList for type 5,
     * which is why the type-5 and else paths cast it to List rather than ArrayList.
     */
    var items: Any? = null
    /**
     * Row source for variants 2 and 4, whose count, view type and binding all read it; for variant
     * 0 it holds a copy of the raw strings passed to setItems.
     */
    var secondaryItems: Any? = null

    constructor(context: Context, callback: FeedActionListener?, imageLoader: ImageLoader) : super() {
        adapterType = 3
        this.imageLoader = imageLoader
        listener = callback
        inflater = LayoutInflater.from(context)
        items = ArrayList<Any>()
    }

    constructor(context: Context, imageLoader: ImageLoader, itemListener: DelegatingListener) : super() {
        adapterType = 2
        items = ArrayList<Any>()
        this.imageLoader = imageLoader
        listener = itemListener
        inflater = LayoutInflater.from(context)
    }

    /**
     * adapterType comes straight from the caller, and only type 5 gets an items list, so with any
     * other value both lists start null; getItemCount then reports 0 for types 2 and 4.
     */
    constructor(context: Context, imageLoader: ImageLoader, callback: FeedActionListener?, type: Int) : super() {
        adapterType = type
        this.imageLoader = imageLoader
        listener = callback
        inflater = LayoutInflater.from(context)
        // Only the header/article list variant starts with an empty item list
        if (type == 5) {
            items = emptyList<Any>()
        }
    }

    constructor(context: Context, imageLoader: ImageLoader, delegate: LinearDuration) : super() {
        adapterType = 1
        items = ArrayList<Any>()
        inflater = LayoutInflater.from(context)
        this.imageLoader = imageLoader
        listener = delegate
    }

    /**
     * The only constructor that creates secondaryItems, which the cast to ArrayList<String> in
     * setItems depends on.
     */
    constructor(activity: UpdateAvatarActivity, imageLoader: ImageLoader, ac: UpdateAvatarActivity) : super() {
        adapterType = 0
        items = ArrayList<Any>()
        secondaryItems = ArrayList<Any>()
        this.imageLoader = imageLoader
        listener = ac
        inflater = LayoutInflater.from(activity)
    }

    /**
     * Replaces the contents with one TextItem2 per string, in order, and a null list clears
     * everything. For example, listOf("a", "b") leaves secondaryItems = [a, b] and items =
     * [TextItem2(a), TextItem2(b)].
     */
    fun setItems(list: List<String>?) {
        val list = list ?: ArrayList<String>()
        // The local shadows the field but refers to the same ArrayList, so clear and addAll update
        // the field in place.
        val secondaryItems = secondaryItems as ArrayList<String>
        secondaryItems.clear()
        secondaryItems.addAll(list)

        // Captured before reassignment so submitLists receives the previous list object; it stays
        // unchanged because a fresh list is built below.
        val oldItems = this.items as ArrayList<*>

        val items = ArrayList<TextItem2>()
        if (secondaryItems.isNotEmpty()) {
            for (item in secondaryItems) {
                items.add(TextItem2(item))
            }
        }

        // The field points at the new list before submitLists runs, so any count or bind from then
        // on reads the new data.
        this.items = items
        submitLists(oldItems, items)
    }


    /**
     * Variants 2 and 4 count secondaryItems and report 0 when it is null; every other variant
     * counts items, with the else branch accepting any List because type 5 starts from emptyList.
     */
    override fun getItemCount(): Int {
        return when (adapterType) {
            0 -> (items as ArrayList<*>).size
            1 -> (items as ArrayList<*>).size
            2 -> (secondaryItems as ArrayList<*>?)?.size ?: 0
            3 -> (items as ArrayList<*>).size
            4 -> (secondaryItems as ArrayList<*>?)?.size ?: 0
            else -> (items as List<*>).size
        }
    }

    /**
     * Variants 0, 3, 4 and 5 read viewType from the ComparableItem at the position, while variant
     * 2 reads it from a CategoryItem and returns -1 when secondaryItems is null. Variant 1 has no
     * branch and uses the superclass value, which onCreateViewHolder only accepts as 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (adapterType) {
            0 -> {
                val item = (items as ArrayList<*>)[position]
                (item as ComparableItem).viewType
            }
            2 -> (secondaryItems as ArrayList<*>?)?.let { (it[position] as CategoryItem).viewType } ?: -1
            3 -> {
                val item = (items as ArrayList<*>)[position]
                (item as ComparableItem).viewType
            }
            4 -> {
                val item = (secondaryItems as ArrayList<*>)[position]
                (item as ComparableItem).viewType
            }
            5 -> {
                val item = (items as List<*>)[position]
                (item as ComparableItem).viewType
            }
            else -> {
                super.getItemViewType(position)
            }
        }
    }


    /**
     * Each branch checks or assumes the view type that onCreateViewHolder created for the same
     * variant, casts holder and item to match, and writes each view it touches so a reused holder
     * carries no state from an earlier row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (adapterType) {
            0 -> {  // AvatarAdapterImpl
                if (holder.itemViewType != 3) {
                    throw IllegalStateException("Unsupported view type " + holder.itemViewType)
                }
                val avatarHolder = holder as AvatarViewHolder
                val item = (items as ArrayList<*>)[position] as ComparableItem
                val link = item.value as String
                // link and pending are set before the load starts, and the holder itself is passed
                // to into below as its second argument.
                avatarHolder.link = link
                avatarHolder.pending = true

                // Bind the image
                val targetImageView = holder.avatarView
                // The width and height from these params become the resize target, so the load
                // matches the avatar view's declared size.
                val lp = targetImageView.layoutParams
                CommonUtils.requirePositiveSize(lp)

                val request = (holder.listener as ImageLoaderImpl).loadUrl(link)
                request.apply {
                    resize(lp.width, lp.height)
                    centerCrop()
                    // The results are assigned back to builder, so the placeholder, used both
                    // while loading and on error, applies to the request that into starts.
                    builder = builder.placeholder(holder.placeholder)
                    builder = builder.error(holder.placeholder)
                    transform(CircleCropDefault.INSTANCE)
                    into(targetImageView, holder)
                }
            }
            1 -> {  // ArticlesAdapterImpl
                val VH = holder as IconTextViewHolder2
                val item = (items as ArrayList<*>)[position]
                val articleMeta = (item as PositionItem).value as ArticleMeta
                VH.item = articleMeta

                // The icon URL comes from the meta's category field, and the image is resized to a
                // square from one dimension resource and circle-cropped.
                val request = (VH.adapterCallbacks as ImageLoaderImpl).loadUrl(articleMeta.category)
                request.apply {
                    val size = VH.itemView.resources.getDimensionPixelSize(2131165642)
                    resize(size, size)
                    transform(CircleCropDefault.INSTANCE)
                    placeholder(R.drawable.placeholder_board)
                    error(R.drawable.placeholder_board)
                    centerCrop()
                    into(VH.iconView)
                }
                VH.titleView.text = articleMeta.name

                val desc = articleMeta.note
                // TextUtils.isEmpty is true for both null and "", so either one hides the
                // subtitle. Visibility is set in both branches because a reused holder may still
                // be hidden from an earlier row.
                if (TextUtils.isEmpty(desc)) {
                    VH.subtitleView.visibility = View.GONE
                } else {
                    VH.subtitleView.visibility = View.VISIBLE
                    VH.subtitleView.text = desc
                }
            }
            2 -> {
                if (holder.itemViewType != 0) {
                    throw IllegalStateException("Unsupported viewType: ${holder.itemViewType}")
                }
                val imageHolder = holder as ImageItemHolder
                // A null secondaryItems gives a null item, which leaves the holder's entry null
                // and skips bindImage.
                val item = (secondaryItems as ArrayList<*>?)?.let { it[position] as CategoryItem }
                val item2 = item?.source
                imageHolder.entry = item2
                item2?.content?.let { imageHolder.bindImage(it) }
            }
            3 -> {
                if (holder.itemViewType != 0) {
                    throw IllegalStateException(
                        "Unsupported view type ${holder.itemViewType}, position $position"
                    )
                }

                val itemWrapper = (items as ArrayList<*>)[position] as Item
                holder as ImageViewHolder
                val nArchiveEntry = itemWrapper.value as ArticleCard

                val imageUrl = nArchiveEntry.url


                (holder.imageLoader as ImageLoaderImpl).loadUrl(imageUrl)
                    .into(holder.imageView)

                // The two listeners wrap the same entry and differ only in their third argument: 0
                // for a tap on the subtitle view, 1 for a tap anywhere else on the row.
                val articleClickListener = ActionClickListener(nArchiveEntry, holder, 0)
                holder.subtitleView.setOnClickListener(articleClickListener)
                holder.itemView.setOnClickListener(ActionClickListener(nArchiveEntry, holder, 1))

                val description = nArchiveEntry.description
                // A non-empty description is parsed from HTML, trimmed and turned into one
                // bulleted line per line of text. An empty or null description clears the title so
                // a reused holder shows no old text.
                if (!TextUtils.isEmpty(description)) {
                    val parser = description?.let { HtmlTagsParser(it) }
                    parser?.setTagSoftRejectEnabled(true)

                    // A bullet is placed after every line break, and the next statement adds one
                    // before the first line, so "a\nb" becomes "a\n•  b" and then "•  a\n•  b".
                    // Since the description is non-empty, parser is non-null here.
                    var parsedText = parser?.parse().toString().trim().replace("\n", "\n\u2022  ")
                    // The first append adds the zero-length range 0..0, so the result is just the
                    // bullet prefix followed by the whole string.
                    parsedText = StringBuilder()
                        .append(parsedText, 0, 0)
                        .append("\u2022  ")
                        .append(parsedText, 0, parsedText.length)
                        .toString()

                    val spannable = SpannableString(parsedText)

                    // Draw the bullet dot manually
                    val bulletDrawable = CommonUtils.getDrawableCompat(
                        holder.itemView.context,
                        R.drawable.bullet_point
                    )!!
                    // ImageSpan draws the drawable at its bounds, so they are set once to its
                    // intrinsic size, and this one instance is shared by every bullet span.
                    bulletDrawable.setBounds(0, 0, bulletDrawable.intrinsicWidth, bulletDrawable.intrinsicHeight)

                    val length = spannable.length
                    // Every bullet character, including any that the description already had, is
                    // covered by a one-character image span, while the text itself keeps the
                    // character.
                    for (i in 0 until length) {
                        if (spannable[i].toString() == "\u2022") {
                            spannable.setSpan(ImageSpan(bulletDrawable), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    }

                    // Space the lines
                    spannable.setSpan(LineHeightSpacing(), 0, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    holder.titleView.setText(spannable)
                } else {
                    holder.titleView.setText("")
                }
            }
            4 -> {  // Video
                if (holder.itemViewType != 0) {
                    throw IllegalStateException(
                        "Unsupported view type ${holder.itemViewType}, position $position"
                    )
                }
                val vHolder = holder as VideoCarouselViewHolder
                // The whole items list, null when this variant's constructor did not create it,
                // goes to the holder together with the entry at this position.
                val videoItems = items as ArrayList<*>?
                val item = (secondaryItems as ArrayList<*>)[position] as ComparableItem
                // The entry may be null; itemKey receives it as it is, and videoTitle stays null
                // in that case.
                val content = item.value as ContentEntry?

                vHolder.videoId = VideoCarouselHolder.itemKey(content)
                // When there is an entry, its content type is logged and the title is a fixed
                // string, the same for every entry.
                val videoTitle = content?.let {
                    Logger2.log(it.contentType)
                    "jwplayer"
                }
                vHolder.videoTitle = videoTitle
                vHolder.items = videoItems
                vHolder.bind(content)
            }
            else -> {
                // This variant branches on the holder's view type: 0 is a title row backed by a
                // TextItem, and 1 is an article row backed by a ComparableItem wrapping a list
                // item. Other types bind nothing.
                when (holder.itemViewType) {
                    0 -> {
                        (holder as TextHolder2).setTextValue(((items as List<*>)[position] as TextItem).title)
                    }
                    1 -> {
                        val VH = holder as ItemViewHolder
                        val item = (items as List<*>)[position]
                        val feedItem = (item as ComparableItem).value as ListArticleItem
                        // If the holder already holds an equal item, the row is current and the
                        // whole bind, image request included, is skipped.
                        if (VH.item == feedItem) return
                        VH.item = feedItem

                        VH.titleView.text = feedItem.title
                        val iconUrl = feedItem.imageUrl
                        val iconView = VH.iconView

                        // Without a URL the placeholder is set directly and no request is made.
                        // With one, the image loads resized to the icon's layout size and
                        // center-cropped, with the placeholder shown while it loads.
                        if (iconUrl.isNullOrEmpty()) {
                            iconView.setImageResource(R.drawable.placeholder_board)
                        } else {
                            val lp = iconView.layoutParams
                            CommonUtils.requirePositiveSize(lp)

                            val request = (VH.imageLoader as ImageLoaderImpl).loadUrl(iconUrl)
                            request.resize(lp.width, lp.height)
                            request.centerCrop()
                            request.placeholder(R.drawable.placeholder_board)
                            request.into(iconView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Variant 2 releases the holder's resources through Recyclable before returning the
     * superclass's answer on whether the view may still be recycled; other variants defer to the
     * superclass entirely.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        when (adapterType){
            2 -> {
                if (holder is Recyclable) {
                    (holder as Recyclable).recycle()
                }
                return super.onFailedToRecycleView(holder)
            }
            else -> { return super.onFailedToRecycleView(holder) }
        }
    }

    /**
     * For variants 2, 3 and 4, holders that implement AttachListener are notified after the
     * superclass handles the attach, and onViewDetachedFromWindow mirrors this with onDetached.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (adapterType){
            2 -> {
                super.onViewAttachedToWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onAttached()
                }
            }
            3 -> {
                super.onViewAttachedToWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onAttached()
                }
            }
            4 -> {
                super.onViewAttachedToWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onAttached()
                }
            }
            else -> { super.onViewAttachedToWindow(holder) }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (adapterType){
            2 -> {
                super.onViewDetachedFromWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onDetached()
                }
            }
            3 -> {
                super.onViewDetachedFromWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onDetached()
                }
            }
            4 -> {
                super.onViewDetachedFromWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onDetached()
                }
            }
            else -> { super.onViewDetachedFromWindow(holder) }
        }
    }

    /**
     * Only variant 2 calls recycle on Recyclable holders here, the same call it makes when
     * recycling fails.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (adapterType){
            2 -> {
                super.onViewRecycled(holder)
                if (holder is Recyclable) {
                    (holder as Recyclable).recycle()
                }
            }
            else -> { super.onViewRecycled(holder) }
        }
    }

    /**
     * The int parameter is the view type, and each variant accepts only the types its
     * getItemViewType can produce, throwing otherwise. Layouts are inflated with attachToRoot
     * false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(group: ViewGroup, int: Int): RecyclerView.ViewHolder {
        when (adapterType) {
            0 -> {  // AvatarAdapterImpl
                if (int == 3) {
                    val view = inflater.inflate(R.layout.item_user_avatar, group, false)
                    return AvatarViewHolder(view, imageLoader, listener as UpdateAvatarActivity)
                }
                throw IllegalStateException("Unsupported view type $int")
            }
            1 -> {  // ArticlesAdapterImpl.create
                return when (int) {
                    0 -> {
                        val view = inflater.inflate(R.layout.simple_item_text, group, false)
                        IconTextViewHolder2(view, imageLoader, listener as LinearDuration)
                    }
                    else -> throw IllegalStateException("Unsupported viewType:$int")
                }
            }
            2 -> {
                if (int == 0) {
                    val view = inflater.inflate(R.layout.item_article_simple, group, false)
                    val itemListener = listener as DelegatingListener
                    val VH = ImageItemHolder(view, null, itemListener, imageLoader)
                    // The holder itself is the click listener for the image view, so taps on the
                    // picture go to ImageItemHolder.
                    view.findViewById<ImageView>(R.id.image).setOnClickListener(VH)

                    return VH
                }
                throw IllegalStateException("Unsupported viewType: $int")
            }
            3 -> {
                if (int == 0) {
                    val view = inflater.inflate(R.layout.feed_action_entry, group, false)
                    return ImageViewHolder(listener as FeedActionListener, view, imageLoader)
                }
                throw IllegalStateException("Unsupported view type $int")
            }
            // Variant 4 also casts its listener to FeedActionListener, so only the typed
            // constructor can supply a listener that fits.
            4 -> {
                if (int == 0) {
                    val view = inflater.inflate(R.layout.item_feed_video, group, false)
                    return VideoCarouselViewHolder(
                        listener as FeedActionListener,
                        view,
                        imageLoader
                    )
                }
                throw IllegalStateException("Unsupported view type $int")
            }
            else -> {
                // For type 5 and any other unmatched variant, view type 0 gets a plain title
                // holder reading R.id.title, and 1 gets an article row with the listener cast to
                // FeedActionListener. Any other type throws UnsupportedOperationException rather
                // than IllegalStateException.
                return when (int) {
                    0 -> {
                        val view = inflater.inflate(R.layout.simple_item_title, group, false)
                        TextHolder2(view, R.id.title)
                    }
                    1 -> {
                        val view = inflater.inflate(R.layout.feed_entry, group, false)
                        ItemViewHolder(listener as FeedActionListener, view, imageLoader)
                    }
                    else -> throw UnsupportedOperationException("Unsupported viewType = $int")
                }
            }
        }
    }
}
