/*
 * Drives one of three RecyclerView lists, fixed by the constructor used. Type 0 is a week list
 * with images, titles and subtitles; type 1 is a reactions timeline mixing user rows, count labels
 * and a hint; type 2 is a picker of six reaction buttons. The private constructor stores an
 * untyped loader and items, and each public constructor pairs them. An ImageLoader goes with an
 * Array<WeekItem> for type 0 or an ArrayList<SectionItem> for type 1, and an f_2 callback goes
 * with a Reaction array for type 2. Every override branches on type and casts loader and items
 * back, so they must match that pairing.
 */
package app.adapter2

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads2.WeekItem
import app.feed.model.Reaction
import app.feed.model.ContentReaction
import app.feed.ui.ImageTextViewHolder
import app.feed.ui.IconTextViewHolder
import app.feed.ui.TextViewHolder
import app.imageloader.BitmapTarget
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.reactions.ReactionUtils
import app.ui.widgets.InitialsAvatarDrawable
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.ui.fragment.discussion.ActionButtonViewHolder
import com.zennezo.utils.CommonUtils
import transformations.CircleCropDefault

/**
 * One adapter for three lists, chosen by [type]:
 * 0 = week items, 1 = reactions timeline, 2 = reaction picker.
 */
internal class MixedContentAdapter2 private constructor(

    private val type: Int,

    private val loader: Any?,

    private val inflater: LayoutInflater,

    val items: Any?

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The timeline starts with an empty list, and nothing in this class adds rows to it; callers
     * must fill items.
     */
    constructor(context: Context, imageLoader: ImageLoader) : this(1, imageLoader, LayoutInflater.from(context), ArrayList<SectionItem>())

    /**
     * Week list: items may be null, which getItemCount reports as zero rows.
     */
    constructor(context: Context?, loader: ImageLoader?, items: Array<WeekItem>?)
        : this(0, loader, LayoutInflater.from(context), items)

    /**
     * Picker with a fixed order of six reactions; the callback is later handed to each
     * ActionButtonViewHolder.
     */
    constructor(ctx: Context, callback: f_2)
        : this(2, callback, LayoutInflater.from(ctx), arrayOf(
        Reaction.LIKE,
        Reaction.LOVE,
        Reaction.WOW,
        Reaction.HAHA,
        Reaction.SAD,
        Reaction.ANGRY
    ))



    override fun getItemCount(): Int {
        return when (type) {
            0 -> {
                (items as Array<WeekItem>?)?.size ?: 0
            }

            1 -> {
                (items as ArrayList<*>).size
            }

            else -> {
                (items as Array<Reaction>).size
            }
        }
    }

    /**
     * Only the timeline has several row types, taken from each SectionItem's type. The other lists
     * use the default view type of RecyclerView.Adapter, which is 0.
     */
    override fun getItemViewType(position: Int): Int {
        when (type) {
            1 -> {
                return (items as ArrayList<SectionItem>)[position].type
            }
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            0 -> {
                val holder = holder as IconTextViewHolder
                val item = (items as Array<WeekItem>)[position]
                // Only the first row gets the shared transition name. Every other row sets null,
                // so a recycled holder that once sat at position 0 loses the name.
                val imageTransitionName = when {
                    position == 0 -> "babysizessciencedetailsimage"
                    else -> null
                }
                ViewCompat.setTransitionName(holder.iconView, imageTransitionName)
                val imageUrl = item.imageUrl
                when {
                    // TextUtils.isEmpty treats null as empty. Clearing the request on the holder's
                    // current target before showing the placeholder stops an earlier load on this
                    // recycled view from replacing it later.
                    TextUtils.isEmpty(imageUrl) -> {
                        val imageLoader = holder.glideRequests as ImageLoaderImpl
                        val target = holder.iconScaler.delegate as BitmapTarget?
                        if (target != null) {
                            imageLoader.requestManager.clear(target)
                        }
                        holder.iconView.setImageResource(app.com.R2.drawable.ic_image_placeholder)
                    }
                    else -> {
                        // Non-empty URLs load at card_image_width in both dimensions,
                        // centre-cropped and without animation. The placeholder shows while
                        // loading and on error.
                        val target = (holder.glideRequests as ImageLoaderImpl).loadUrl(imageUrl!!)
                        target.resizeDimen(app.com.R2.dimen.card_image_width, app.com.R2.dimen.card_image_width)
                        target.centerCrop()
                        target.dontAnimate()
                        target.error(app.com.R2.drawable.ic_image_placeholder)
                        target.placeholder(app.com.R2.drawable.ic_image_placeholder)
                        target.into(holder.iconScaler)
                    }
                }

                val title = item.title
                holder.titleView.text = title

                val subTitle = item.subtitle
                holder.subtitleView.text = subTitle
            }

            1 -> {
                val items = items as ArrayList<SectionItem>
                val viewType = getItemViewType(position)
                // Rows of any other view type, such as the hint, are not bound here; their content
                // is set once in onCreateViewHolder.
                when (viewType) {
                    1 -> {
                        val holder = holder as ImageTextViewHolder
                        val sectionItem = items[position]
                        val item = sectionItem.value as ContentReaction
                        val reaction = ReactionUtils.findReaction(item.reactionId)
                        val iconView = holder.iconView
                        val context = iconView.context
                        val imageDrawable = iconView.drawable
                        // The InitialsAvatarDrawable already on a recycled view is reused and only
                        // renamed, so a new one is created only the first time a view is bound.
                        val drawable = if (imageDrawable is InitialsAvatarDrawable) {
                            imageDrawable
                        } else {
                            InitialsAvatarDrawable(context)
                        }
                        drawable.setName(item.user.name)
                        val imageUrl = item.user.avatarUrl
                        when {
                            // A null or empty avatar URL clears any pending load and shows the
                            // initials drawable, so the next branch only sees non-empty URLs.
                            TextUtils.isEmpty(imageUrl) -> {
                                (holder.imageLoader as ImageLoaderImpl).requestManager.clear(iconView)
                                iconView.setImageDrawable(drawable)
                            }
                            imageUrl != null -> {
                                val iconLp = iconView.layoutParams
                                // requirePositiveSize is called on the layout params before their
                                // width and height become the load's override size. A failed load
                                // falls back to the initials drawable, and a circle crop is
                                // applied.
                                CommonUtils.requirePositiveSize(iconLp)
                                val width = iconLp.width
                                val height = iconLp.height
                                val target = (holder.imageLoader as ImageLoaderImpl).loadUrl(imageUrl)
                                target.override(width, height)
                                target.centerCrop()
                                target.placeholder(app.com.R2.drawable.ic_author_placeholder)
                                target.error(drawable)
                                target.transform(CircleCropDefault.INSTANCE)
                                target.into(iconView)
                            }
                        }
                        // If the reaction type is not found, the reaction icon is cleared on this bind.
                        if (reaction != null) {
                            holder.imageView.setImageResource(reaction.iconSmallRes)
                        } else {
                            holder.imageView.setImageDrawable(null)
                        }
                        holder.titleText.text = item.user.name
                    }
                    2 -> {
                        val holder = holder as TextViewHolder
                        val item = items[position]
                        val count = item.count
                        val res = holder.itemView.context.resources
                        // The count selects the plural form and, formatted by formatCount, also
                        // fills the label. For example, a count of 1 takes the locale's "one"
                        // form.
                        val text = res.getQuantityString(
                            app.com.R2.plurals.discussion_timeline_label,
                            count,
                            CommonUtils.formatCount(holder.itemView.context.resources, count)
                        )
                        holder.textView.text = text
                    }
                }
            }
            else -> {
                val holder = holder as ActionButtonViewHolder
                val item = (items as Array<Reaction>)[position]
                // The icon is set only when the holder shows a different Reaction, so rebinding
                // the same row does no work.
                if (holder.item != item) {
                    holder.item = item
                    val iconResId = item.iconPopupRes
                    holder.actionButton.setImageResource(iconResId)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (type) {
            0 -> {
                val view = inflater.inflate(app.com.R2.layout.list_item_topic, parent, false)
                IconTextViewHolder(view, loader as ImageLoader)
            }

            1 -> {
                when (viewType) {
                    1 -> {
                        val holder: RecyclerView.ViewHolder
                        val vew = inflater.inflate(app.com.R2.layout.list_item_feed_3, parent, false)
                        holder = ImageTextViewHolder(vew, loader as ImageLoader)
                        return holder
                    }

                    2 -> {
                        val view = inflater.inflate(app.com.R2.layout.timeline_label_item, parent, false)
                        TextViewHolder(view)
                    }

                    else -> {
                        // Every view type other than 1 and 2 becomes a hint row. In dark mode, its
                        // layout text is wrapped in a gradient span once, at creation.
                        val view = inflater.inflate(app.com.R2.layout.list_item_hint, parent, false)
                        val holder = TextHintViewHolder(view, 0)
                        val textView = view.findViewById(android.R.id.text1) as TextView
                        if (CommonUtils.isDarkMode(view.context)) {
                            val spannableStringBuilder = SpannableStringBuilder
                                .valueOf(textView.text)
                            spannableStringBuilder.setSpan(
                                CommonUtils.createGradientSpan(view.context),
                                0,
                                spannableStringBuilder.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            textView.text = spannableStringBuilder
                        }
                        holder
                    }
                }
            }

            else -> {
                // Picker buttons receive the stored loader cast to f_2, which only the type 2
                // constructor supplies.
                val view = inflater.inflate(app.com.R2.layout.list_item_reaction, parent, false)
                ActionButtonViewHolder(view, loader as f_2)
            }
        }
    }

    /**
     * The week and timeline lists tell holders that implement AttachListener when they attach,
     * after the default handling; the picker only runs the default behaviour.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (type) {
            0 -> {
                super.onViewAttachedToWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onAttached()
                }
            }

            1 -> {
                super.onViewAttachedToWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onAttached()
                }
            }

            else -> super.onViewAttachedToWindow(holder)
        }
    }

    /**
     * Detach mirrors attach: AttachListener holders in types 0 and 1 get onDetached after the
     * default handling.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (type) {
            0 -> {
                super.onViewDetachedFromWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onDetached()
                }
            }

            1 -> {
                super.onViewDetachedFromWindow(holder)
                if (holder is AttachListener) {
                    (holder as AttachListener).onDetached()
                }
            }

            else -> super.onViewDetachedFromWindow(holder)
        }
    }

}
