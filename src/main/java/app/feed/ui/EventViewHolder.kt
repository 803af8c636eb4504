/*
 * Binds one discussion message (Message2) inside a topic (Topic2) to a feed row: avatar, author
 * name, relative time, body text or a login hint, a kudos footer, a horizontal strip of attachment
 * images, reaction and badge buttons, and a link preview card inflated on first use. update is the
 * entry point: it returns early when nothing changed, stores the display flags, calls the
 * inherited bind, then sets up each optional view in turn. Link previews are requested from a
 * LinkPreviewLoaderHolder taken from listenerRef and come back through onPreviewLoading and
 * onPreviewLoaded. The two button clicks go to their own listeners; other clicks go to the base
 * class.
 */
package app.feed.ui

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.DispatchingClickListener
import app.adapter2.ObjectActionListener
import app.adapter2.ObjectClickListener
import app.adapter2.OnPositionListener
import app.adapter2.ParcelableActionListener
import app.adapter2.ParcelableClickListener
import app.adapter2.ShareListener
import app.adapter2.SuggestionAdapter
import supplier.AccountSupplier
import androidx.core.content.ContextCompat as ColorResources
import app.dailydeals.SpacingItemDecoration
import app.delegate2.Delegate
import app.feed.model.Author
import app.feed.model.Message2
import app.feed.model.Topic2
import app.imageloader.ImageLoader
import app.linkcard.LinkCardViewHolder
import app.linkpreview.LinkPreviewCallback
import app.linkpreview.LinkPreviewLoaderHolder
import app.linkpreview.Request
import app.linkpreview.model.LinkPreview
import app.reactions.ReactionUtils
import spans.BadgeSpan
import spans.LinkSpan
import app.ui.widgets.IconRowDrawable
import app.ui.widgets.InitialsAvatarDrawable
import app.util.AbstractEncoder
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ViewActionListener
import java.lang.ref.WeakReference
import java.util.Arrays

open class EventViewHolder(
    itemView: View,
    imageLoader: ImageLoader,
    itemClickListener: OnPositionListener,
    longClickListener: ParcelableActionListener?,
    @JvmField val spanOwner: ViewActionListener?,
    shareListener: ShareListener?,
    val linkCallback: ObjectClickListener?,
    val refreshCallback: ItemCallback?,
    val clickListener2: ObjectActionListener?,
    val longPressListener: ParcelableClickListener?,
    val secondaryClickListener: ObjectActionListener?
) : ItemViewHolder(itemView,
    itemView.findViewById(R.id.buttons),
    imageLoader,
    itemClickListener,
    longClickListener),
    LinkPreviewCallback,
    View.OnLongClickListener {

    /**
     * Resolved once through CommonUtils.getThemeColor and passed to buildLinkText to color the
     * in-reply-to name.
     */
    @JvmField val bodyColor: Int
    /**
     * Colors the author name inside the login hint built by bindText.
     */
    val linkColor: Int

    // Buttons
    val primaryButton: TextView?
    val actionContainer: View?
    val secondaryButton: TextView?

    val footerTextView: TextView?
    val footerView: TextView

    /**
     * Optional horizontal attachment strip; adapter is non-null exactly when this list exists in
     * the layout.
     */
    val listView: RecyclerView?
    var stubView: View?

    var profile: Topic2? = null

    /**
     * When true, bindFooter shows the kudos count on top-level messages.
     */
    var showKudos: Boolean = false
    /**
     * When true, bindText shows a login prompt instead of the message, and update clears the
     * attachments and skips the link preview.
     */
    @JvmField var hintEnabled: Boolean = false
    /**
     * Compact mode: updateEmptyState shows a separator, and the attachments and link preview are
     * suppressed.
     */
    @JvmField var collapsed: Boolean = false
    /**
     * Recomputed in update from the topic's "Locked" label; a locked or pinned topic hides the
     * action buttons.
     */
    @JvmField var locked: Boolean = false
    /**
     * Decides whether the link card's action view is shown.
     */
    var expanded: Boolean = false
    /**
     * The reply group last passed to update; it selects the reaction badge and is part of update's
     * change check.
     */
    var stage: Int = 0
    /**
     * Enables the badge on the right button and the reaction count on the left button; when false
     * both are hidden.
     */
    @JvmField var showStats: Boolean = false
    // Set by the threaded discussion adapter: parent rows (types 6, 7) and all its message rows.
    @JvmField var isParentHolder: Boolean = false
    @JvmField var threaded: Boolean = false

    var linkCard: LinkCardViewHolder? = null
    /**
     * Must yield a LinkPreviewLoaderHolder for previews to load; unset or yielding null,
     * loadUrlPreview hides the card instead.
     */
    var listenerRef: AccountSupplier? = null

    @JvmField var pendingRefresh: Boolean = false
    /**
     * Handed to the link card when loadUrlPreview creates it.
     */
    val refreshCallback2 = Delegate(this, 15)

    val adapter: SuggestionAdapter?

    init {
        val context = itemView.context
        bodyColor = CommonUtils.getThemeColor(2130968880, context)
        linkColor = ColorResources.getColor(context, R.color.colorTextLinkAlt)

        // The left and right buttons are optional; both route clicks to onClick, and only the
        // right one also takes long clicks.
        primaryButton = itemView.findViewById<TextView>(R.id.left_button)?.also {
            it.setOnClickListener(this)
        }

        actionContainer = itemView.findViewById(R.id.buttons)
        secondaryButton = itemView.findViewById<TextView>(R.id.right_button)?.also {
            it.setOnClickListener(this)
            it.setOnLongClickListener(this)
        }

        footerTextView = itemView.findViewById(R.id.kudos)
        // The layout must contain R.id.info; the cast to a non-null TextView fails otherwise.
        footerView = itemView.findViewById(R.id.info) as TextView

        listView = itemView.findViewById<RecyclerView>(android.R.id.list)
        if (listView != null) {
            listView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The adapter's header listener is the shareListener given to the constructor, and
            // items are spaced by indentDefault pixels.
            adapter = SuggestionAdapter(context, imageLoader).also {
                it.headerListener = shareListener
                listView.adapter = it
                val spacing = context.resources.getDimensionPixelSize(R.dimen.indentDefault)
                listView.addItemDecoration(SpacingItemDecoration(spacing, 1))
            }
        } else {
            adapter = null
        }

        // Holds the ViewStub until loadUrlPreview inflates it and sets this to null, so the link
        // card is created at most once per holder.
        stubView = itemView.findViewById(R.id.stub_link)
    }

    /**
     * Hint mode requires a non-null author and clears the text so the hint is visible; normal mode
     * shows the body with an optional in-reply-to prefix.
     */
    open fun bindText(textView: TextView, item: Message2) {
        if (hintEnabled) {
            val context = textView.context
            val authorName = item.author!!
            val spannableName = SpannableString(authorName.name)
            spannableName.setSpan(ForegroundColorSpan(linkColor), 0, spannableName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // A message with an empty threadId gets the comment prompt, any other the reply
            // prompt.
            val spanId = if (TextUtils.isEmpty(item.threadId)) R.string.prompt_comment_login_hint else R.string.prompt_reply_login_hint
            textView.hint = TextUtils.expandTemplate(context.getString(spanId), spannableName)
            textView.setText(null)
        } else {
            val replyingTo = item.replyTo
            val finalText = buildLinkText(textView.resources, item.text, replyingTo, bodyColor)
            // The link movement method is set only when the text has link spans to click.
            if (bindSpanOwner(finalText, spanOwner)) {
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
            textView.text = finalText
            textView.hint = null
        }
    }

    /**
     * Makes the author name clickable only when applyAuthorRoleDrawable returns true and the
     * inherited clickListener is an OnPositionListener; otherwise the listener is cleared so a
     * recycled row keeps no old target.
     */
    fun bindClickTarget(textView: TextView, replyingTo: Author) {
        if (with(AbstractEncoder) { textView.applyAuthorRoleDrawable(replyingTo) }) {
            val listener = clickListener
            if (listener is OnPositionListener) {
                textView.setOnClickListener(DispatchingClickListener(4, listener, replyingTo))
                return
            }
        }
        textView.setOnClickListener(null)
    }

    /**
     * A preview loads only with a loader holder available, a non-empty URL, and neither collapsed
     * nor hint mode; any other case hides an existing card.
     */
    open fun loadUrlPreview(inputUrl: String?) {
        val args = listenerRef?.get() as LinkPreviewLoaderHolder?
        if (args != null && !TextUtils.isEmpty(inputUrl) && !collapsed && !hintEnabled) {
            if (stubView is ViewStub) {
                linkCard = LinkCardViewHolder(
                    (stubView as ViewStub).inflate().also { stubView = null },
                    imageLoader,
                    refreshCallback2)
            }
            linkCard?.let { card ->
                card.itemView.visibility = View.VISIBLE
                // expanded is applied on each call, so the action view follows the current flag.
                card.actionView.visibility = if (expanded) View.VISIBLE else View.GONE
                // The request holds the holder only weakly, so a pending load does not keep a
                // recycled row reachable; results arrive through the LinkPreviewCallback methods.
                val target = WeakReference<LinkPreviewCallback>(this)
                if (inputUrl == null || inputUrl.isEmpty()) {
                    throw IllegalArgumentException("Url must not be null or empty")
                }
                val request = Request(inputUrl, target)
                args.load(request)
                return
            }
        } else {
            linkCard?.itemView?.visibility = View.GONE
        }
    }

    /**
     * Collapsed rows show a separator in firstView and hide secondView; otherwise firstView is
     * hidden and secondView shown.
     */
    open fun updateEmptyState(firstView: TextView, secondView: TextView?) {
        if (collapsed) {
            firstView.text = ItemViewHolder.createSeparator(itemView.context)
            firstView.visibility = View.VISIBLE
            if (secondView != null) {
                secondView.visibility = View.GONE
                return
            }
        } else {
            firstView.visibility = View.GONE
            if (secondView != null) {
                secondView.visibility = View.VISIBLE
            }
        }
    }

    open fun bindSubtitle(target: TextView, item: Message2) {
        val author = item.author!!
        target.text = author.name
        bindClickTarget(target, author)
    }

    /**
     * Plain decimal kudos count; subclasses can override it to change the footer text.
     */
    open fun formatCount(item: Message2): String {
        return item.kudos.toString()
    }

    override fun bindSecondary(target: TextView?, item: Parcelable) {
        bindText(target!!, item as Message2)
    }

    /**
     * An InitialsAvatarDrawable already on the view is reused across rebinds; it shows the
     * author's initials when there is no avatar URL and is passed to loadImageWithFallback when
     * there is one.
     */
    final override fun bindIcon(target: ImageView, item: Parcelable) {
        val msg = item as Message2
        val context = target.context
        val drawable = target.drawable
        val resolvedDrawable = if (drawable is InitialsAvatarDrawable) drawable else InitialsAvatarDrawable(context)
        resolvedDrawable.setName(msg.author!!.name)
        val url = msg.author!!.avatarUrl
        if (TextUtils.isEmpty(url)) {
            target.setImageDrawable(resolvedDrawable)
        } else {
            loadImageWithFallback(target, url, resolvedDrawable)
        }
    }

    final override fun bindTitle(target: TextView?, item: Parcelable) {
        val msg = item as Message2
        target!!.text = ItemViewHolder.formatRelativeTime(target.resources, msg.updatedAt)
    }

    override fun bindPrimary(target: TextView?, item: Parcelable) {
        bindSubtitle(target!!, item as Message2)
    }

    /**
     * All arguments and flags are compared with the stored values; when every one matches, the row
     * is left untouched.
     */
    open fun update(topic: Topic2, item: Message2, hint: Boolean, compact: Boolean, revealed: Boolean, replyGroup: Int) {
        if (this.profile == topic &&
            this.item == item &&
            this.hintEnabled == hint &&
            this.collapsed == compact &&
            this.expanded == revealed &&
            this.stage == replyGroup) {
            return
        }

        // Flags are stored before bind(item) so any override reached from bind reads the new
        // values.
        this.profile = topic
        this.hintEnabled = hint
        this.collapsed = compact
        this.locked = CommonUtils.containsLabel(topic, "Locked")
        this.expanded = revealed
        this.stage = replyGroup

        bind(item)

        listView?.let {
            adapter?.let { adapter ->
                val media: Array<String>
                val query: String
                // Hint and collapsed rows get an empty strip and an empty query.
                if (!hintEnabled && !collapsed) {
                    media = item.attachmentUrls ?: EMPTY_STRINGS
                    query = item.author!!.name
                } else {
                    media = EMPTY_STRINGS
                    query = ""
                }
                adapter.query = query
                // profile was just set to topic, so the assertion holds here.
                adapter.subtitle = profile!!.slug
                adapter.suggestions = media
                // Example: with 5 URLs allSuggestions gets indices 0 to 2 and filteredSuggestions
                // indices 2 to 4; with 2 URLs only allSuggestions is set; with none both get
                // SuggestionAdapter.EMPTY.
                val limit = minOf(media.size, 3)
                if (limit > 0) {
                    adapter.allSuggestions = Arrays.copyOfRange(media, 0, limit)
                    if (media.size - 2 > 0) {
                        adapter.filteredSuggestions = Arrays.copyOfRange(media, 2, media.size)
                    }
                } else {
                    adapter.filteredSuggestions = SuggestionAdapter.EMPTY
                    adapter.allSuggestions = SuggestionAdapter.EMPTY
                }
                adapter.notifyDataSetChanged()
            }
        }

        secondaryButton?.let { btn ->
            if (showStats) {
                // Shown only when the topic is neither pinned nor locked.
                btn.visibility = if (!topic.pinned && !locked) View.VISIBLE else View.GONE
                val badge = ReactionUtils.findReaction(replyGroup)
                val context = btn.context
                val drawable: Drawable?
                val label: Int
                val labelColor: Int
                val spanStyle: Int
                // A reaction found for replyGroup supplies the icon, label and color; otherwise a
                // default icon with the profile_edit_badge label in the secondary text color is
                // used.
                if (badge != null) {
                    drawable = CommonUtils.getDrawableCompat(context, badge.iconBigRes)
                    label = badge.labelRes
                    labelColor = badge.labelColorRes
                    spanStyle = 2131296271
                } else {
                    drawable = CommonUtils.getDrawableCompat(context, 2131231896)
                    label = R.string.profile_edit_badge
                    labelColor = R.color.textColorSecondary
                    spanStyle = 2131296270
                }
                btn.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
                val labelText = SpannableString(context.getText(label))
                labelText.setSpan(
                    BadgeSpan(context, spanStyle),
                    0, labelText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                btn.text = labelText
                btn.setTextColor(ColorResources.getColor(context, labelColor))
            } else {
                btn.visibility = View.GONE
            }
        }

        actionContainer?.visibility = if (!topic.pinned && !locked) View.VISIBLE else View.GONE

        // The footer is bound before the left button because that button's hidden state depends on
        // the footer's visibility.
        bindFooter(footerTextView, item)

        primaryButton?.let { primary ->
            val hasContent: Boolean
            if (showStats) {
                val engagement = item.media
                var count = 0L
                if (engagement != null) {
                    count = engagement.totalCount()
                }
                hasContent = engagement != null && count > 0
                var icons: IconRowDrawable? = null
                if (hasContent) {
                    val reactions = engagement!!.reactions
                    // At most the first 3 reactions are drawn as icons beside the total count.
                    val limit = minOf(reactions.size, 3)
                    val listSubset = reactions.subList(0, limit)
                    icons = IconRowDrawable.create(primary.context, listSubset)
                }
                primary.setCompoundDrawablesRelative(icons, null, null, null)
                primary.text = count.toString()
            } else {
                hasContent = false
            }
            // Example: no reactions and a visible kudos footer give INVISIBLE, which keeps the
            // button's space; with no footer shown it becomes GONE.
            primary.visibility = if (hasContent) View.VISIBLE else
                if (footerTextView != null && footerTextView.visibility == View.VISIBLE) View.INVISIBLE else View.GONE
        }

        // secondaryText is the inherited view passed in as the second view.
        updateEmptyState(footerView, secondaryText)
        loadUrlPreview(item.linkUrl)
    }

    /**
     * right_button goes to clickListener2 and left_button to secondaryClickListener, each only
     * when an item is bound.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.right_button -> {
                clickListener2?.let { listener ->
                    item?.let { listener.onItemClick2(v, it) }
                }
            }
            R.id.left_button -> {
                secondaryClickListener?.let { listener ->
                    item?.let { listener.onItemClick2(v, it) }
                }
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Returns true only for the right button with both a listener and a bound item.
     */
    final override fun onLongClick(v: View): Boolean {
        return if (v.id == R.id.right_button) {
            longPressListener?.let { listener ->
                item?.let {
                    listener.onParcelableClick(v, it)
                    true
                }
            } ?: false
        } else false
    }

    final override fun onPreviewLoading(url: String) {
        linkCard?.let { card ->
            card.itemView.visibility = View.VISIBLE
            // A different URL resets the card to a blank state with the host and URL shown; the
            // same URL leaves the current content in place.
            if (card.url != url) {
                card.url = url
                card.preview = null
                card.loadImage(card.imageView, null, false)
                val authority = Uri.parse(url).authority
                // A URL without an authority leaves the host text empty.
                card.hostView.text = authority ?: ""
                card.urlView.text = url
                val descriptionView = card.descriptionView
                descriptionView.visibility = View.GONE
                descriptionView.text = null
            }
        }
    }

    /**
     * A null preview hides the card; any other preview is bound and shown.
     */
    final override fun onPreviewLoaded(url: String, preview: LinkPreview?, hasError: Boolean) {
        linkCard?.let { card ->
            if (preview != null) {
                card.itemView.visibility = View.VISIBLE
                card.bind(preview)
                return
            }
            card.itemView.visibility = View.GONE
        }
    }

    open fun bindFooter(target: TextView?, item: Message2) {
        target?.let { view ->
            if (showKudos && TextUtils.isEmpty(item.threadId)) {
                view.text = formatCount(item)
                view.visibility = View.VISIBLE
            } else {
                view.text = null
                view.visibility = View.GONE
            }
        }
    }

    companion object {
        @JvmField
        val EMPTY_STRINGS: Array<String> = arrayOf()

        @JvmStatic
        fun buildLinkText(resources: Resources, text: CharSequence?, replyTo: Author?, color: Int): SpannableStringBuilder {
            return if (replyTo != null) {
                val replyName = SpannableString(
                    resources.getString(R.string.generic_in_reply_to_placeholder, replyTo.name))
                replyName.setSpan(ForegroundColorSpan(color), 0, replyName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The generic_in_reply_to template receives the colored name as ^1 and the message
                // text as ^2.
                SpannableStringBuilder.valueOf(TextUtils.expandTemplate(
                    resources.getText(R.string.generic_in_reply_to),
                    replyName,
                    text))
            } else {
                // Without a reply target the text is copied as it is.
                SpannableStringBuilder(text)
            }
        }

        @JvmStatic
        fun bindSpanOwner(target: Spannable, owner: ViewActionListener?): Boolean {
            val spans = target.getSpans(0, target.length, LinkSpan::class.java)
            for (item in spans) {
                if (owner !== item.listenerRef.get()) {
                    item.listenerRef = WeakReference<ViewActionListener>(owner)
                }
            }
            return spans.isNotEmpty()
        }
    }
}
