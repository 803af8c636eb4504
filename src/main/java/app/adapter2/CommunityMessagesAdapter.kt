/*
 * Turns the pages of one discussion topic into RecyclerView rows and binds each row to its holder.
 * The paging base class calls addItems, createItems and createFooters with a loaded page; these
 * map each message through createMessageItem and add root headers, a pinned native ad or banner,
 * related content and a video row. onCreateViewHolder and onBindViewHolder switch on the view-type
 * constants in the companion object, and any other type is handed to NativeAdFactory. Setters such
 * as setPinnedAd and setBannerAds change adapter state and then call notifyDataChanged so the rows
 * are rebuilt. The two position helpers map between a page-and-offset message address and an
 * adapter index, assuming 20 messages per page.
 */
package app.adapter2

import supplier.AccountSupplier
import com.zennezo.utils.ViewActionListener as StringUtils2
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.ContactInfo
import app.ads2.VideoEntry
import android.content.Context
import android.graphics.Paint
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.webkit.internal.i_2
import callbacks.BannerAdCloseHandler
import callbacks.NativeAdCloseHandler
import com.google.android.gms.ads.AdSize
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.NativeAdFactory
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ad.viewholders.OnBannerAdCloseListener
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider
import com.zennezo.ui.fragment.discussion.DiscussionDetailCallbacks
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeListener
import com.zennezo.ui.fragment.LinkClickHandler
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import app.consent2.ArgsBuilder
import content.articles.ArticleMeta
import app.loaders2.IdSetFilter
import app.loaders2.ItemKeySet2
import app.loaders2.MessageIdSetFilter
import app.ads.view.PhotoGalleryCallback
import app.feed.ui.ActionHolder
import app.feed.ui.ActionsViewHolder
import app.feed.ui.ArticleViewHolder3
import app.feed.ui.ClickableTextHolder
import app.feed.ui.EmptyViewHolder
import app.feed.ui.EventViewHolder
import app.feed.ui.ItemViewHolder2
import app.feed.ui.TextHolder2
import app.feed.ui.TopicViewHolder2
import app.feed.ui.VideoHolder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.article.adapter.ItemActionListener
import app.feed.model.AccountSettings
import app.feed.model.FeedPageCache
import app.feed.model.Group2
import app.feed.model.UserReactions
import app.feed.model.Message2
import app.feed.model.ResultSet
import app.feed.model.Topic2
import spans.BadgeSpan
import spans.LinkSpan
import transformations.CircleCropDefault
import transformations.RoundedCornersTransformation
import app.ui.widgets.InitialsAvatarDrawable
import app.tracking4.Trackable
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Objects

/**
 * Adapter for the message list of a single topic, held in currentUser. The flags passed in at
 * construction fix which layouts, ads and link text the rows get. The nullable listener fields are
 * read when holders are created, so each one must be set before the rows that use it are first
 * inflated.
 */
open class CommunityMessagesAdapter(
        @JvmField val context: Context,
        @JvmField val imageLoader: ImageLoader,
        @JvmField var currentUser: Topic2,
        @JvmField val showAuthorBadge: Boolean,
        @JvmField val highlightEnabled: Boolean,
        @JvmField val showAds: Boolean,
        @JvmField val showSections: Boolean,
        @JvmField val adConfig: ItemCallback,
        @JvmField val pageHolder: AccountSupplier,
        @JvmField val pageParams: Group2?
) : SectionedAdapter(), OnPositionListener, ParcelableActionListener {

    /**
     * Read by the root-message and filtered-message rows, and folded into the root item's hash.
     * When it is null the filtered-message row hides its stats and footer.
     */
    @JvmField var highlightFilter: ItemKeySet2? = null
    /**
     * Receives the item clicks and page changes that this adapter forwards; while it is null, both
     * are dropped.
     */
    @JvmField var listener: OnPositionListener? = null
    /**
     * Receives the parcelable actions forwarded from onParcelableAction; nothing happens while it
     * is null.
     */
    @JvmField var delegateListener: ParcelableActionListener? = null
    @JvmField var messageListener: ObjectActionListener? = null
    @JvmField var itemListener: ObjectActionListener? = null
    @JvmField var pollListener: DiscussionDetailCallbacks? = null
    /** The topic's like/action row and the rows' action callback (ActionHolder, TopicViewHolder2 take an ActionCallback). */
    @JvmField var viewState: ActionCallback? = null
    @JvmField var discussionView: LinkClickHandler? = null
    /**
     * Native ad placed at index 2 of the first page when showAds is true. Change it through
     * setPinnedAd so that the rows are rebuilt.
     */
    @JvmField var pinnedAd: AbstractAdEntry<*>? = null
    /**
     * Related content shown on the last page: its items become contact rows and its related
     * entries become content rows.
     */
    @JvmField var adTracker: ResultSet? = null
    @JvmField var onNativeCloseListener: OnNativeAdCloseListener? = null
    /**
     * Banner requests. When showAds is false, the first one goes on the first page and the second
     * one in the footers. When showAds is true, the first one goes in the footers.
     */
    @JvmField var bannerAds: Array<BannerAdRequest>? = null
    @JvmField var onBannerCloseListener: OnBannerAdCloseListener? = null
    @JvmField var nativeAdProvider: ItemActionListener? = null
    /**
     * When set, it adds one video row to the footers of the last page.
     */
    @JvmField var articleItem: VideoEntry? = null
    @JvmField var tagLoader: PhotoGalleryCallback? = null
    /** The screen whose names the video row's impression is tracked under (VideoHolder's tracker). */
    @JvmField var videoTracker: Trackable? = null
    @JvmField var adCallbacks: StringListener? = null
    /**
     * When set, a root header row is inserted after the block of root messages. The root header
     * holder reads it with !!, so it must not be cleared while such rows exist.
     */
    @JvmField var headerData: ArticleMeta? = null
    @JvmField var linkHandler: ObjectClickListener? = null
    @JvmField var actionHandler: app.feed.ui.ItemCallback? = null
    @JvmField var likeListener: ObjectActionListener? = null
    @JvmField var replyListener: ParcelableClickListener? = null
    @JvmField var reportListener: ObjectActionListener? = null

    /**
     * Read only when a holder is created and copied into the holder's stats flag. Changing it
     * later affects only holders inflated afterwards.
     */
    @JvmField var expanded = false

    /**
     * These listener objects are built once per adapter and shared by every holder made in
     * onCreateViewHolder, which keeps holder creation free of per-row allocations.
     */
    @JvmField val onClickAction = ArgsBuilder(this, 7)

    @JvmField val onLongClickAction = ClickListenerWrapper(this, 0)

    @JvmField val onTouchAction = i_2(this, 8)

    @JvmField val onAdClose = NativeAdCloseHandler(this, 10)

    @JvmField val onBannerClose = BannerAdCloseHandler(this, 10)

    /**
     * Inflater for all row layouts. It is created once from the constructor context.
     */
    @JvmField val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Community layout strategy for native ads. It is used both to pick the ad's view type in
     * addItems and to bind the ad in onBindViewHolder.
     */
    @JvmField val adStrategy: NativeAdStrategy = NativeAdStrategyProvider.getCommunity(context, imageLoader)
    /**
     * Used to check whether an author or a reply's author is in the blocked set. It starts empty
     * and is replaced from outside. Existing rows keep their flags until the pages are rebuilt.
     */
    @JvmField var urlMatcher: IdSetFilter = IdSetFilter.EMPTY
    /**
     * Its ids decide which messages count as hidden. It starts empty, and like urlMatcher it only
     * takes effect when the items are created again.
     */
    @JvmField var wordFilter: MessageIdSetFilter = MessageIdSetFilter.EMPTY
    /**
     * Shared store of banner states, obtained for adConfig. setBannerAds recycles it when the
     * requests change.
     */
    @JvmField val adStatePool: BannerAdsViewHolder.StatePool = BannerAdsViewHolder.StatePool.getInstance(adConfig)
    /**
     * Gives each message's reaction state by message id. Messages with no entry get state 0.
     */
    @JvmField val idCache: UserReactions = UserReactions()

    init {
        // Ids are not stable here, so RecyclerView matches rows by position and not by id.
        setHasStableIds(false)
    }

    /**
     * Footer rows are built only when the topic's visible flag is false. Their order is banner,
     * then the related header, contacts and content, then video, and each one is gated on the page
     * being the last. For example, if showAds is false and bannerAds holds two requests, index 1
     * picks the second request, because addItems already uses the first one on page 1.
     */
    override fun createFooters(page: FeedPageCache, size: Int): List<ComparableItem>? {
        if (!currentUser.visible) {
            val items = LinkedList<Any>()
            val requests = bannerAds
            val count = requests?.size ?: 0
            val index = if (showAds) 0 else 1
            addBannerAd(items, if (index < count) requests!![index] else null, page)
            addPostItems(items, adTracker, page)
            addPollItem(items, articleItem, page)
            if (!items.isEmpty()) {
                // The list holds only ComparableItem subclasses, so the unchecked cast is what the
                // caller receives. An empty list becomes null, which means there are no footers.
                return items as List<ComparableItem>
            }
        }
        return null
    }

    /**
     * Adds one ITEM_CONTENT row per related entry, keeping their order. Each entry is paired with
     * whether urlMatcher matches its content, and onBindViewHolder later reads the wrapped value
     * back as a Topic2.
     */
    fun addMessageItems(adTracker: ResultSet, items: LinkedList<Any>) {
        for (post in adTracker.related) {
            val like = urlMatcher.containsItem(post.content)
            val node = PostItem(post, like)
            items.add(WrapperItem(ITEM_CONTENT, node))
        }
    }

    /**
     * The item must be a Message2 or the cast throws. The click is forwarded to listener, and
     * nothing happens when listener is null.
     */
    final override fun onItemClick2(view: View, item: Any) {
        val message = item as Message2
        val current = listener
        current?.onItemClick2(view, message)
    }

    /**
     * Maps a message address to an adapter index. range.start is a page number and range.end is an
     * offset within that page. If the page is not loaded, or no message sits at that offset, it
     * returns -1. An end of Integer.MAX_VALUE means the last row and returns the final data index,
     * before the trailing empty row when showEmpty is set.
     */
    open fun findItemPosition(range: MessageRange): Int {
        val pages = items
        val position = range.start
        if (pages.pages.size > 0) {
            val firstPageNumber = pages.firstPageNumber
            val lastPageNumber = pages.lastPageNumber
            if (position >= firstPageNumber && position <= lastPageNumber) {
                val endPosition = range.end
                if (endPosition == Integer.MAX_VALUE) {
                    return data.size - headerCount - 1 - (if (showEmpty) 1 else 0)
                }
                val page = pages.getPage(position)
                val pageSize = page.items.size
                // The MAX_VALUE case has already returned above, so here the offset is always
                // range.end.
                val positionOnPage = if (endPosition == Integer.MAX_VALUE) pageSize - 1 else endPosition
                val item = if (positionOnPage >= 0 && positionOnPage < pageSize) page.getItem(positionOnPage) as Message2? else null
                if (item != null) {
                    val listing = data
                    // Each page holds 20 messages
                    val startSearchPosition = (position - firstPageNumber) * 20 + endPosition
                    val endSearchPosition = Math.min(startSearchPosition + 4, listing.size)

                    for (j in startSearchPosition until endSearchPosition) {
                        if (item === (listing[j] as ComparableItem).value) {
                            return j
                        }
                    }
                }
            }
        }
        return -1
    }

    /**
     * Builds the extra text for root-message holders. With highlightEnabled, the options label
     * becomes a link, wired to onLongClickAction and expanded into the options template. With
     * showAuthorBadge, the badge label is appended, on a new line only if the link text came
     * first. If both flags are false, the result is empty.
     */
    fun buildLinkText(context: Context, showAuthorBadge: Boolean, highlightEnabled: Boolean): SpannableStringBuilder {
        val text = SpannableStringBuilder()
        if (highlightEnabled) {
            val optionsLinkTemplate = context.getText(R.string.options_link_template)
            val optionsLabel = SpannableString(context.getString(R.string.options_link_label))
            optionsLabel.setSpan(LinkSpan(context.getString(R.string.info_block_action), onLongClickAction), 0, optionsLabel.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val counterpart = TextUtils.expandTemplate(optionsLinkTemplate, optionsLabel)
            text.append(counterpart)
        }

        if (showAuthorBadge) {
            val authorBadgeLabel = context.getString(R.string.message_author_badge_label)
            if (highlightEnabled) {
                text.append('\n')
            }
            text.append(authorBadgeLabel)
        }
        return text
    }

    /**
     * Forwards the selected page number to listener, if one is set.
     */
    final override fun onPageSelected(page: Int) {
        val current = listener
        current?.onPageSelected(page)
    }

    /**
     * Finds the message nearest an adapter index and returns its absolute message number, or -1 if
     * the index is out of range or no message is found. It first looks back from the index over at
     * most five rows, then ahead over up to three rows. The found message is then searched for by
     * identity in the loaded pages.
     */
    open fun findPreviousMessagePosition(currentAdapter: Int): Int {
        val adapterItems = data
        val adapterCount = adapterItems.size
        if (currentAdapter < 0 || currentAdapter >= adapterCount) {
            return -1
        }
        var itemAtCursor: Message2? = null
        val lower = Math.max(0, currentAdapter - 4)

        // Look back first, then a few items ahead
        var i = currentAdapter
        loop@ while (i >= lower) {
            val item = adapterItems[i] as ComparableItem
            val itemToTest = item.value
            if (itemToTest is Message2) {
                itemAtCursor = itemToTest
                break@loop
            }
            i--
        }
        if (itemAtCursor == null) {
            val upper = Math.min(currentAdapter + 4, adapterCount)
            var k = currentAdapter + 1
            loop@ while (k < upper) {
                val item = adapterItems[k] as ComparableItem
                val itemToTest = item.value
                if (itemToTest is Message2) {
                    itemAtCursor = itemToTest
                    break@loop
                }
                k++
            }
        }
        if (itemAtCursor != null) {
            val pages = items
            var j = lower
            val end = Math.min(currentAdapter + 4, pages.itemCount)
            while (j < end) {
                if (pages.getItemAt(j) === itemAtCursor) {
                    // Example: if the first loaded page is 2 and the message is found at page
                    // index 5, the result is (2-1)*20+5 = 25.
                    val pageNumber = pages.firstPageNumber - 1
                    return pageNumber * 20 + j
                }
                j++
            }
        }
        return -1
    }

    /**
     * The topic's position is treated as a message count and divided into pages of 20. For
     * example, position 45 gives ceil(2.25) = 3, so pages 3 and above count as last. Position 0
     * gives 0, so every page counts as last.
     */
    fun isLastPage(page: Int): Boolean {
        // Each page holds 20 messages
        return page >= Math.ceil((currentUser.position / 20.0f).toDouble())
    }

    /**
     * Rebuilds the rows by handing the current pages back to the base class through setSelected.
     */
    fun notifyDataChanged() {
        setSelected(items)
    }

    /**
     * The banner is added only on the last page, and only when the topic's position is at least
     * 10, so short threads get no footer banner.
     */
    open fun addBannerAd(items: LinkedList<Any>, bannerAd: BannerAdRequest?, page: FeedPageCache) {
        val lastPageNumber = page.lastPageNumber
        if (bannerAd != null && isLastPage(lastPageNumber) && currentUser.position >= 10) {
            items.add(ValueItem(bannerAd, ITEM_TYPE_BANNER))
        }
    }

    /**
     * Makes the row for one message and chooses its layout. A blocked, removed, hidden or
     * blocked-reply message gets the ITEM_FOOTER layout. The root message, whose id equals the
     * topic's subtitle, gets an outcome layout. All other messages get an event layout. In each of
     * the last two cases, the no-header variant is used when the message has attachments.
     */
    fun createMessageItem(message: Message2): ComparableItem {
        val topic = currentUser
        val isRoot = message.messageId == topic.subtitle
        // The root message takes its removed state from the topic's visible flag, while other
        // messages use their own edited flag.
        val removed = if (isRoot) currentUser.visible else message.edited
        val blocked = urlMatcher.containsItem(message.author)
        val filter = wordFilter
        val hidden = filter.ids.contains(message.messageId)
        val account = pageHolder.get() as AccountSettings
        val replyAuthor = message.replyTo
        var ownMessage = true
        var hash = 0
        // A reply to a blocked author is filtered out, unless isReplyToAccount accepts the reply
        // for the current account.
        val blockedReply = if (replyAuthor != null) {
            urlMatcher.ids.contains(replyAuthor.role) && !CommunityMessagesTreeFragment.isReplyToAccount(account, message)
        } else {
            false
        }
        val filtered = blocked || removed || hidden || blockedReply
        val hasAttachments = (message.attachmentUrls?.size ?: 0) > 0
        // The message counts as the user's own only if the topic is not pinned and the account's
        // user id, as a string, equals the author's role. A null author never matches.
        if (currentUser.pinned || !TextUtils.equals(account.userId.toString(), message.author?.role)) {
            ownMessage = false
        }
        val viewType: Int
        if (filtered) {
            viewType = ITEM_FOOTER
        } else if (isRoot) {
            viewType = if (hasAttachments) ITEM_OUTCOME_MESSAGE_NO_HEADER else ITEM_OUTCOME_MESSAGE
            // Only the root row carries a hash, built from pageParams and highlightFilter, so its
            // item value differs whenever either of them changes. Other rows keep hash 0.
            hash = Objects.hash(pageParams, highlightFilter)
        } else {
            viewType = if (hasAttachments) ITEM_EVENT_NO_HEADER else ITEM_EVENT
        }
        val item = ListingItem(message, viewType, hash)
        // The flags travel with the item so that bind can pass them to the holder without working
        // them out again: flagA is blocked, flagB is hidden and flagC is the own-message flag.
        item.flagA = blocked
        item.flagB = hidden
        item.flagC = ownMessage
        item.state = idCache.reactionIds[message.messageId] ?: 0
        return item
    }

    /**
     * Adds the video row on the last page. Its id is the hash of the entry, so the same entry
     * keeps the same id across rebuilds.
     */
    open fun addPollItem(items: LinkedList<Any>, pollData: VideoEntry?, page: FeedPageCache) {
        if (pollData != null && isLastPage(page.lastPageNumber)) {
            items.add(PositionItem(VIDEO, Objects.hash(pollData).toLong(), pollData))
        }
    }

    /**
     * Adds a section to the last page when the tracker has either kind of content. It starts with
     * a title header and then has contact rows followed by content rows. A null tracker, or one
     * with both lists empty, adds nothing.
     */
    open fun addPostItems(items: LinkedList<Any>, adTracker: ResultSet?, page: FeedPageCache) {
        val lastPageNumber = page.lastPageNumber
        if (adTracker != null) {
            val relatedPosts = adTracker.items
            if ((relatedPosts.size > 0 || adTracker.related.size > 0) && isLastPage(lastPageNumber)) {
                items.add(TextItem(ITEM_MESSAGE_HEADER, context.getString(R.string.title_item), null, lastPageNumber, 0))
                for (ad in relatedPosts) {
                    items.add(WrapperItem(ITEM_CONTACT, ContentItem2(ad)))
                }
                addMessageItems(adTracker, items)
            }
        }
    }

    /**
     * The comparison is by reference, so setting the same ad again does not rebuild the rows.
     */
    open fun setPinnedAd(ad: AbstractAdEntry<*>?) {
        if (pinnedAd !== ad) {
            pinnedAd = ad
            notifyDataChanged()
        }
    }

    /**
     * The item must be a Message2. The action is forwarded to delegateListener when it is set.
     */
    final override fun onParcelableAction(sender: View, item: Parcelable) {
        val message = item as Message2
        val current = delegateListener
        current?.onParcelableAction(sender, message)
    }

    /**
     * Arrays.equals compares element by element and treats two nulls as equal, so an equal array
     * does not recycle the state pool or rebuild the rows.
     */
    fun setBannerAds(data: Array<BannerAdRequest>?) {
        if (!Arrays.equals(bannerAds, data)) {
            // The stored banner states are released before the new requests replace the old ones.
            adStatePool.recycle()
            bannerAds = data
            notifyDataChanged()
        }
    }

    final override fun onAttachedToRecyclerView(parent: RecyclerView) {
        super.onAttachedToRecyclerView(parent)

        val pool = parent.recycledViewPool

        // Lets the banner helper set up the shared recycled-view pool for the banner view type
        // once the adapter is attached.
        BannerAdsViewHolder.configureRecyclerViewPool(pool, ITEM_TYPE_BANNER)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_LOAD_MORE -> {
                // The load-more row keeps its space but is only visible at the selected position.
                holder.itemView.visibility = if (!isSelectedPosition(position)) View.INVISIBLE else View.VISIBLE
            }
            ITEM_MESSAGE_HEADER -> {
                val headerItem = getItemAt(position) as TextItem
                val headerMessageHolder = holder as TextHolder2
                headerMessageHolder.setTextValue(headerItem.text)
            }
            ITEM_CONTACT -> {
                val wrapperItem = getItemAt(position) as WrapperItem
                val clickHolder = holder as ItemViewHolder2
                val contactItem = wrapperItem.wrapped.value as ContactInfo
                clickHolder.item = contactItem
                clickHolder.titleView.text = contactItem.lastName
                val imageView = clickHolder.iconView
                // With an address, the icon is loaded at the size of its layout params, with
                // rounded corners. The early return skips the fallback background. Without an
                // address, only the background resource is set.
                if (!TextUtils.isEmpty(contactItem.address)) {
                    val layoutParams = imageView.layoutParams
                    // The resize below needs real pixel sizes, so the layout params are checked
                    // for a positive size first.
                    CommonUtils.requirePositiveSize(layoutParams)
                    val request = (clickHolder.imageLoader as ImageLoaderImpl).loadUrl(contactItem.address)
                    request.resize(layoutParams.width, layoutParams.height)
                    request.centerCrop()
                    request.placeholder(2131231539)
                    request.transform(RoundedCornersTransformation(imageView.resources.getDimension(2131165344)))
                    request.into(imageView)
                    return
                }
                imageView.setBackgroundResource(2131231539)
            }
            ITEM_CONTENT -> {
                val wrapperItem = getItemAt(position) as WrapperItem
                val contentHolder = holder as ArticleViewHolder3
                val topic = wrapperItem.wrapped.value as Topic2
                contentHolder.bind(topic)
            }
            ITEM_LIKE_TOPIC -> {
                val holder2 = holder as ActionHolder
                val user = currentUser
                val textView = holder2.textView
                // The row shows the topic's first tag as a badge in the holder's text color,
                // wrapped in the tag template. When there are no tags, or the first label is
                // empty, the text view is removed from the layout.
                if (TextUtils.isEmpty(user.tags.firstOrNull()?.label)) {
                    textView.visibility = View.GONE
                } else {
                    val text = SpannableString(user.tags.first().label)
                    var span: Any = BadgeSpan(textView.context, 2131296271)
                    text.setSpan(span, 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    span = ForegroundColorSpan(holder2.textColor)
                    text.setSpan(span, 0, text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    val counterpart = textView.context.getText(R.string.discussion_tag_template)
                    textView.text = TextUtils.expandTemplate(counterpart, text)
                    textView.visibility = View.VISIBLE
                }
            }
            ITEM_OUTCOME_MESSAGE, ITEM_OUTCOME_MESSAGE_NO_HEADER -> {
                val item = getItemAt(position) as ListingItem
                val topicHolder = holder as TopicViewHolder2
                val message = item.value as Message2
                // Root-message rows receive the topic, the flags stored by createMessageItem,
                // pageParams, highlightFilter and the reaction state.
                topicHolder.bindTopic(currentUser, message, item.flagA, item.flagB,
                        item.flagC, pageParams, highlightFilter, item.state)
            }
            ITEM_EVENT, ITEM_EVENT_NO_HEADER -> {
                val item = getItemAt(position) as ListingItem
                val eventHolder = holder as EventViewHolder
                val message = item.value as Message2
                eventHolder.update(currentUser, message, item.flagA, item.flagB, item.flagC, item.state)
            }
            VIDEO -> {
                val videoPositionItem = getItemAt(position) as PositionItem
                val videoHolder = holder as VideoHolder
                videoHolder.bind(videoPositionItem.value as VideoEntry)
            }
            ITEM_TYPE_BANNER -> {
                val valueItem = getItemAt(position) as ValueItem
                val request = valueItem.payload as BannerAdRequest
                val bannerHolder = holder as BannerAdsViewHolder
                bannerHolder.bindView(request, adStatePool, AdSize.MEDIUM_RECTANGLE)
            }
            ITEM_MESSAGE_ROOT -> {
                val rootHolder = holder as ClickableTextHolder
                // addItems inserts these rows only while headerData is set, so here it is expected
                // to be non-null.
                val data = headerData!!
                rootHolder.setText(data.value)
                rootHolder.titleView.text = data.name
            }
            // Filtered messages use this row. The group stats, title and join state are shown only
            // when pageParams and highlightFilter are set and isPostAccessible approves the post.
            // Otherwise the stats container and footer are hidden.
            ITEM_FOOTER -> {
                val viewHolder = holder as ActionsViewHolder
                val textAccessible = CommonUtils.isPostAccessible(urlMatcher, wordFilter, currentUser)
                val filter = highlightFilter
                val group = pageParams
                viewHolder.item = group
                val footer = viewHolder.footer
                val statsContainer = viewHolder.container
                if (group != null && filter != null && textAccessible) {
                    viewHolder.likesView.text = viewHolder.buildCountText(group.replyCount, 2131886081)
                    viewHolder.countsView.text = viewHolder.buildCountText(group.count, 2131886080)
                    val nameView = viewHolder.replyView
                    nameView.text = group.title
                    val paint = nameView.paint
                    paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
                    // Membership in highlightFilter decides the buttons: when joined, the leave
                    // button and joined label are shown; when not joined, only the join button is
                    // shown.
                    val joined = filter.containsKey(group)
                    val joinButton = viewHolder.shareButton
                    val leaveButton = viewHolder.moreButton
                    val joinedLabel = viewHolder.divider
                    if (joined) {
                        joinedLabel.visibility = View.VISIBLE
                        leaveButton.visibility = View.VISIBLE
                        joinButton.visibility = View.GONE
                    } else {
                        joinedLabel.visibility = View.GONE
                        leaveButton.visibility = View.GONE
                        joinButton.visibility = View.VISIBLE
                    }
                    val bindedItem = viewHolder.item
                    val iconView = viewHolder.iconView
                    val iconContext = iconView.context
                    val drawable = iconView.drawable
                    // A recycled holder's initials drawable is reused when the icon already has
                    // one. The initials are used directly when the group has no link, and as the
                    // error image when the link fails to load.
                    val dr = if (drawable is InitialsAvatarDrawable) drawable else InitialsAvatarDrawable(iconContext)
                    dr.setName(bindedItem.title.toString())
                    val iconUrl = bindedItem.link
                    if (TextUtils.isEmpty(iconUrl)) {
                        iconView.setImageDrawable(dr)
                    } else {
                        val layoutParams = iconView.layoutParams
                        CommonUtils.requirePositiveSize(layoutParams)
                        val width = layoutParams.width
                        val height = layoutParams.height
                        val request = (viewHolder.imageLoader as ImageLoaderImpl).loadUrl(iconUrl)
                        request.resize(width, height)
                        request.placeholder(R.drawable.default_avatar_medium)
                        request.error(dr)
                        request.transform(CircleCropDefault.INSTANCE)
                        request.into(iconView)
                    }
                    statsContainer.visibility = View.VISIBLE
                    footer.visibility = View.VISIBLE
                } else {
                    statsContainer.visibility = View.GONE
                    footer.visibility = View.GONE
                }
            }
            else -> if (NativeAdFactory.isNativeAdViewType(holder.itemViewType)) {
                val item = getItemAt(position) as ValueItem
                val adHolder = holder as NativeAdViewHolder
                val data = item.payload as AbstractAdEntry<*>
                adHolder.bindView(data, adStrategy)
            }
        }
    }

    /**
     * Each view type gets its own layout and holder, built with the listener fields as they are at
     * this moment. A type that neither the companion constants nor NativeAdFactory knows throws
     * IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val ctx = context
        val linkEnabled = highlightEnabled
        val showBadge = showAuthorBadge
        val inflater = this.inflater
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            ITEM_LOAD_MORE -> {
                val view = inflater.inflate(2131624118, parent, false)
                viewHolder = EmptyViewHolder(view)
            }
            ITEM_MESSAGE_HEADER -> {
                val view = inflater.inflate(
                        R.layout.message_header_item, parent, false)
                val holder = TextHolder2(view)
                viewHolder = holder
            }
            ITEM_CONTACT -> {
                val view = inflater.inflate(
                        R.layout.contact_item, parent, false)
                val holder = ItemViewHolder2(view, imageLoader, itemListener)
                viewHolder = holder
            }
            ITEM_CONTENT -> {
                val view = inflater.inflate(
                        R.layout.holder_discussion_article, parent, false)
                val holder = ArticleViewHolder3(view, imageLoader,
                        messageListener, null)
                holder.statsVisible = expanded
                viewHolder = holder
            }
            ITEM_LIKE_TOPIC -> {
                val view = inflater.inflate(
                        R.layout.holder_discussion_like_topic,
                        parent, false)
                val holder = ActionHolder(view, viewState)
                viewHolder = holder
            }
            ITEM_OUTCOME_MESSAGE -> {
                val view = inflater.inflate(
                        R.layout.message_outcome_item, parent, false)
                val holder = TopicViewHolder2(view, imageLoader,
                        this, this, onLongClickAction, onTouchAction,
                        viewState, linkHandler, actionHandler,
                        likeListener, replyListener, reportListener)
                // The link text is built once for each holder, from the constructor flags, and is
                // not rebuilt on bind.
                holder.linkText = buildLinkText(ctx, showBadge, linkEnabled)
                holder.showFooter = showBadge
                holder.discussionListener = pollListener
                holder.showLinks = linkEnabled
                holder.listenerRef = onClickAction
                holder.showStats = expanded
                viewHolder = holder
            }
            ITEM_OUTCOME_MESSAGE_NO_HEADER -> {
                val view = inflater.inflate(
                        R.layout.message_outcome_item_no_header, parent, false)
                val holder = TopicViewHolder2(view, imageLoader,
                        this, this, onLongClickAction, onTouchAction,
                        viewState, linkHandler, actionHandler,
                        likeListener, replyListener, reportListener)
                holder.linkText = buildLinkText(ctx, showBadge, linkEnabled)
                holder.showFooter = showBadge
                holder.discussionListener = pollListener
                holder.showLinks = linkEnabled
                holder.listenerRef = onClickAction
                holder.showStats = expanded
                viewHolder = holder
            }
            ITEM_EVENT -> {
                val view = inflater.inflate(
                        R.layout.holder_discussion_outcome, parent, false)
                // Event holders get the same shared listeners as root-message holders, but no link
                // text, badge or poll listener.
                val holder = EventViewHolder(view, imageLoader, this, this,
                        onLongClickAction, onTouchAction, linkHandler,
                        actionHandler, likeListener, replyListener, reportListener)
                holder.listenerRef = onClickAction
                holder.showStats = expanded
                viewHolder = holder
            }
            ITEM_EVENT_NO_HEADER -> {
                val h = inflater.inflate(
                        R.layout.holder_discussion_outcome_no_header, parent, false)
                val holder = EventViewHolder(h,
                        imageLoader, this, this, onLongClickAction,
                        onTouchAction, linkHandler, actionHandler, likeListener,
                        replyListener, reportListener)
                holder.listenerRef = onClickAction
                holder.showStats = expanded
                viewHolder = holder
            }
            VIDEO -> {
                val view = inflater.inflate(R.layout.video_item, parent, false)
                val holder = VideoHolder(view, videoTracker, nativeAdProvider, imageLoader)
                viewHolder = holder
            }
            ITEM_TYPE_BANNER -> {
                val view = inflater.inflate(R.layout.banner_list_item, parent, false)
                // Every banner holder shares the single onBannerClose handler, so a close comes
                // back to this adapter.
                val holder = BannerAdsViewHolder(view, adConfig)
                holder.setOnCloseListener(onBannerClose)
                viewHolder = holder
            }
            ITEM_MESSAGE_ROOT -> {
                val h = inflater.inflate(R.layout.clickable_title_holder, parent, false)
                // adCallbacks must be set before the first root header row is inflated, or the !!
                // throws.
                val holder = ClickableTextHolder(h, adCallbacks!!)
                viewHolder = holder
            }
            ITEM_FOOTER -> {
                val layout = inflater.inflate(R.layout.holder_discussion_actions, parent, false)
                val holder = ActionsViewHolder(layout, imageLoader, this)
                holder.discussionListener = pollListener
                viewHolder = holder
            }
            else -> if (NativeAdFactory.isNativeAdViewType(viewType)) {
                // Native ad holders are built by the factory for their exact view type and share
                // the onAdClose handler.
                val holder = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent)
                holder.setOnCloseListener(onAdClose)
                viewHolder = holder
            } else {
                throw IllegalArgumentException("No view holder for type: $viewType")
            }
        }
        return viewHolder
    }

    /**
     * Even when the view cannot be recycled, the holder's own recycle step still runs. The base
     * result is returned unchanged.
     */
    final override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        val fail = super.onFailedToRecycleView(holder)
        if (holder is Recyclable) {
            holder.recycle()
        }
        return fail
    }

    /**
     * Holders that implement AttachListener are told when their view is attached or detached.
     * Other holders are ignored.
     */
    final override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is AttachListener) {
            holder.onAttached()
        }
    }

    final override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is AttachListener) {
            holder.onDetached()
        }
    }

    /**
     * Holders that implement Recyclable release their own resources when RecyclerView recycles
     * them.
     */
    final override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is Recyclable) {
            holder.recycle()
        }
    }

    /**
     * The base class hands messages in as Parcelable, and they are turned into rows the same way
     * addItems does it.
     */
    final override fun createItem(item: Parcelable): ComparableItem {
        val message = item as Message2
        return createMessageItem(message)
    }

    /**
     * Adds the first size messages of the page, in order. A root header is inserted only between a
     * root message and a following non-root message. A root message that ends the page therefore
     * gets no header on this page.
     */
    override fun addItems(page: FeedPageCache, size: Int, items: ArrayList<ComparableItem>) {
        var j = 0
        while (j < size) {
            val message = page.getItemAt(j) as Message2
            items.add(createMessageItem(message))
            if (headerData != null && j + 1 < size) {
                val currentOutcome = message.messageId == currentUser.subtitle
                val next = page.getItemAt(j + 1) as Message2
                val nextOutcome = next.messageId == currentUser.subtitle
                // Header goes right after the root message block
                if (currentOutcome && !nextOutcome) {
                    val now = headerData
                    items.add(PositionItem(ITEM_MESSAGE_ROOT, Objects.hash(now).toLong(), now))
                }
            }
            j++
        }
        // On page 1 with at least two rows, one ad goes at index 2 of the list: the pinned native
        // ad if showAds is true and one is set, and otherwise, when showAds is false, the first
        // banner request. If showAds is true and no ad is pinned, nothing is inserted.
        if (page.firstPageNumber == 1 && size >= 2) {
            var bannerAd: BannerAdRequest? = null
            val pinned = if (showAds) pinnedAd else null
            if (pinned != null) {
                // The native view type depends on the strategy's layout and on whether a cover
                // image should be shown. The early return keeps the banner from also being added.
                items.add(2, ValueItem(pinned, NativeAdFactory.getViewType(pinned, adStrategy.layoutType, AdUtils.shouldDisplayCoverImage(adStrategy, pinned))))
                return
            }
            if (!showAds) {
                val requests = bannerAds
                if (requests != null && requests.size > 0) {
                    bannerAd = requests[0]
                }
            }
            if (bannerAd != null) {
                items.add(2, ValueItem(bannerAd, ITEM_TYPE_BANNER))
            }
        }
    }

    /**
     * Only page 1 of a pinned topic gets a single SimpleItem with a null value. All other pages
     * get null.
     */
    final override fun createItems(page: FeedPageCache, size: Int): List<ComparableItem>? {
        return if (currentUser.pinned && page.firstPageNumber == 1) {
            Collections.singletonList(SimpleItem(null))
        } else {
            null
        }
    }

    /**
     * Distinct view-type ids that onCreateViewHolder and onBindViewHolder switch on. Any value not
     * listed here is checked against NativeAdFactory's native ad types.
     */
    companion object {

        private val ITEM_LIKE_TOPIC = 5
        private val ITEM_MESSAGE_ROOT = 12
        private val ITEM_TYPE_BANNER = 11

        private val ITEM_CONTENT = 4
        private val ITEM_CONTACT = 3
        private val ITEM_MESSAGE_HEADER = 2
        private val ITEM_OUTCOME_MESSAGE = 6
        private val ITEM_OUTCOME_MESSAGE_NO_HEADER = 7
        private val ITEM_EVENT = 8
        private val ITEM_EVENT_NO_HEADER = 9
        private val ITEM_FOOTER = 13
        private val ITEM_LOAD_MORE = 1
        private val VIDEO = 10
    }
}
