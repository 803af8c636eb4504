/*
 * Binds a Topic2 into a feed row: selection state on a checkable icon, a count label, a
 * relative-time header, an author line with a badge span and role drawable, an initials avatar or
 * loaded image, and an optional reactions summary. The final overrides implement ItemViewHolder's
 * Parcelable hooks and cast the item to Topic2, so any other Parcelable type throws
 * ClassCastException. bind sets the selection before calling super.bind, then fills the views this
 * class owns. The open Topic2 hooks let subclasses change the date, title and caption parts.
 */
package app.feed.ui

import app.adapter2.ObjectActionListener
import app.adapter2.ParcelableActionListener
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import app.imageloader.ImageLoader
import app.util.AbstractEncoder
import app.feed.model.Topic2
import spans.BadgeSpan
import app.ui.widgets.IconRowDrawable
import app.ui.widgets.InitialsAvatarDrawable
import kotlin.math.min

open class ArticleViewHolder3(itemView: View, imageLoader: ImageLoader,
                               clickListener: ObjectActionListener?,
                               actionListener: ParcelableActionListener?):ItemViewHolder(itemView, itemView, imageLoader, clickListener, actionListener) {
    val dateView = itemView.findViewById<TextView?>(R.id.label)
    val titleView = itemView.findViewById<TextView?>(R.id.title)
    val iconView = itemView.findViewById<View?>(android.R.id.icon)
    val dividerView = itemView.findViewById<View?>(R.id.divider)
    val statsView = itemView.findViewById<TextView?>(R.id.stats)

    /**
     * Mirrors item.featured from the last bind. statsVisible must be set before bind for the
     * reactions summary to appear.
     */
    var selected = false
    var statsVisible = false

    final override fun bindPrimary(primaryView: TextView, item: Parcelable) {
        primaryView.text = (item as Topic2).title
    }

    override fun bindSecondary(secondaryView: TextView?, item: Parcelable) {
        bindCaption(secondaryView, item as Topic2)
    }

    open fun bind(item: Topic2) {
        selected = item.featured
        if (iconView is Checkable) {
            (iconView as Checkable).isChecked = selected
        }

        super.bind(item)

        val dateView = dateView
        bindDate(dateView, item)

        val titleView = titleView
        // With a Topic2 argument, Kotlin resolves this call to the open Topic2 overload, not to
        // the final Parcelable bindTitle.
        bindTitle(titleView, item)

        dividerView?.visibility = if (item.pinned) View.VISIBLE else View.GONE

        val statsView = statsView
        if (statsView != null) {
            // The stats view shows only when statsVisible is on, the item is not pinned and its
            // metadata count is above zero. Otherwise it is INVISIBLE while the date view is
            // visible, so it keeps its space, and GONE when the date view is not visible.
            var statsVisibility = false
            if (statsVisible) {
                val metadata = item.metadata
                var total = 0L
                if (!item.pinned && metadata != null) {
                    total = metadata.totalCount()
                    statsVisibility = total > 0L
                }

                val icon:IconRowDrawable?
                if (statsVisibility) {
                    // Only the first three reactions get icons: five reactions give three icons,
                    // and two give two.
                    val maxIcons =  metadata!!.reactions.let { it.subList(0, min(it.size, 3)) }
                    icon = IconRowDrawable.create(statsView.context, maxIcons)
                } else {
                    icon = null
                }

                // Passing null when hidden clears any icons left on a recycled view from an
                // earlier item.
                statsView.setCompoundDrawablesRelative(icon, null, null, null)
                statsView.text = total.toString()
            }

            statsView.visibility = if (statsVisibility) View.VISIBLE else if (dateView != null && dateView.visibility == View.VISIBLE) View.INVISIBLE else View.GONE
        }
    }

    open fun bindDate(dateView: TextView?, item: Topic2) {
        dateView?.text = CommonUtils.formatCount(itemView.resources, item.position)
    }

    open fun bindTitle(titleView: TextView?, item: Topic2) {
        titleView?.let {
            val relTime = ItemViewHolder.formatRelativeTime(it.resources, item.updatedAt)
            val text = SpannableString(relTime)
            text.setSpan(BadgeSpan(itemView.context, 2131296271), 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            it.text = TextUtils.expandTemplate(it.resources.getText(R.string.topic2_header), text)
        }
    }

    open fun bindCaption(captionView: TextView?, item: Topic2) {

    }

    final override fun bindIcon(iconView: ImageView?, item: Parcelable) {
        (item as Topic2)
        iconView?.apply {
            var icon = drawable
            val ctx = context
            // A recycled ImageView that already holds an InitialsAvatarDrawable reuses it; any
            // other drawable is replaced by a new one.
            if (icon !is InitialsAvatarDrawable) {
                icon = InitialsAvatarDrawable(ctx)
            }

            val avatarDrawable = icon
            avatarDrawable.setName(item.content.name)


            val avatarUrl = item.content.avatarUrl
            // With no avatar URL the initials drawable is shown directly; otherwise it is handed
            // to loadImageWithFallback together with the URL.
            if (TextUtils.isEmpty(avatarUrl)) {
                setImageDrawable(avatarDrawable)

            } else {
                loadImageWithFallback(this, avatarUrl, avatarDrawable)
            }
        }
    }

    final override fun bindTitle(titleView: TextView?, item: Parcelable) {
        val author = (item as Topic2).content
        // When content is null the whole title step is skipped, so the view keeps whatever text it
        // had.
        if (titleView != null && author != null )  {
            val name = SpannableString(author.name)
            name.setSpan(BadgeSpan(itemView.context, 2131296271), 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            val pattern = titleView.resources.getText(R.string.topic2_author_title)
            titleView.text = TextUtils.expandTemplate(pattern, name)

            with(AbstractEncoder) { titleView.applyAuthorRoleDrawable(author) }
        }
    }
}
