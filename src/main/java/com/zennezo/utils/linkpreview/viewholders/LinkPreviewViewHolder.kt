/*
 * Shows one link preview row in a RecyclerView, first as a stub built from a bare URL and later
 * with the full Preview data. The fields currentUrl and currentPreview record what is bound, so
 * binding the same data again does nothing. bindStub clears currentPreview, so title and close
 * clicks reach the listener only after bindView has supplied a Preview. The icon comes from the
 * image loader, or from a shared animated gradient placeholder while no image is known.
 */
package com.zennezo.utils.linkpreview.viewholders

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zennezo.commons.utils.CompatibilityUtils
import com.zennezo.ui.adapter.EntryClickListener2
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder
import com.zennezo.ui.view.GradientDrawable
import com.zennezo.ui.view.GradientLoadingDrawable
import com.zennezo.utils.UIUtils
import com.zennezo.utils.linkpreview.Image
import com.zennezo.utils.linkpreview.Preview
import com.qualalia.view.R

class LinkPreviewViewHolder(
    root: View,
    val clickListener: EntryClickListener2<Preview>
) : RecyclerView.ViewHolder(root), View.OnClickListener {
    private val iconView = root.findViewById<ImageView>(R.id.link_preview_icon)
    private val domainView = root.findViewById<TextView>(R.id.link_preview_domain)
    private val titleView = root.findViewById<TextView>(R.id.link_preview_title)
    private val descriptionView = root.findViewById<TextView>(R.id.link_preview_description)

    private val closeButton = root.findViewById<View>(R.id.link_preview_close)

    private val imageLoader = UIUtils.getImageLoader(root.context)

    /**
     * currentUrl is written only by bindStub; currentPreview is set by bindView and cleared by
     * bindStub, and it also decides whether clicks are forwarded.
     */
    private var currentPreview: Preview? = null
    private var currentUrl: String? = null

    val preview: Preview?
        get() = currentPreview

    init {
        // The title is drawn underlined, and both the title and the close button send their clicks
        // to onClick below.
        titleView.paintFlags = titleView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        titleView.setOnClickListener(this)
        closeButton.setOnClickListener(this)
    }

    /**
     * Created on first use and then reused for every placeholder this holder shows, so repeated
     * stubs don't build new drawables.
     */
    private var loadingDrawable: GradientLoadingDrawable? = null

    fun getPlaceholderDrawable(
        context: Context, width: Int, height: Int
    ): Drawable {
        var drawable = loadingDrawable
        if (drawable == null) {
            val c1 = UIUtils.getColor(context, R.color.link_preview_image_gradient_color1)
            val c2 = UIUtils.getColor(context, R.color.link_preview_image_gradient_color2)
            val c3 = UIUtils.getColor(context, R.color.link_preview_image_gradient_color3)

            // The colour stops run c1, c2, c3, c2, c1 at equal quarter steps, so the gradient is
            // symmetric about its middle.
            drawable = GradientLoadingDrawable(
                intArrayOf(c1, c2, c3, c2, c1), floatArrayOf(0f, 0.25f, 0.5f, 0.75f, 1f),
                GradientDrawable.Orientation.TL_BR, 1500
            )
            loadingDrawable = drawable
        }
        // The animation is started here only when HAS_NOUGAT is false. Bounds are set on every
        // call because the shared drawable may be placed in icons of different sizes.
        if (!CompatibilityUtils.HAS_NOUGAT) {
            drawable.startAnimation(true)
        }
        drawable.setBounds(0, 0, width, height)

        return drawable
    }

    fun setDescription(descriptionView: TextView, description: String?) {
        // A null or empty description makes the view GONE, so it takes no space in the layout.
        descriptionView.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        descriptionView.text = description
    }

    fun bindStub(url: String) {
        // The URL is compared only with the last stub URL, because bindView never updates
        // currentUrl.
        if (currentUrl != url) {
            currentUrl = url
            currentPreview = null

            // Passing false with a null image shows the animated placeholder instead of hiding the
            // icon.
            loadIcon(iconView, null, false)

            // When Uri.parse finds no authority part, the domain view is left blank.
            val domain = Uri.parse(url).authority
            setDomain(domainView, domain ?: "")
            setTitle(titleView, url)
            setDescription(descriptionView, null)
        }
    }

    fun bindView(preview: Preview) {
        // A Preview equal to the one already bound leaves the views untouched.
        if (currentPreview != preview) {
            currentPreview = preview
            // Passing true means a preview without an image hides the icon entirely.
            loadIcon(iconView, preview.image, true)
            setDomain(domainView, preview.site)
            setTitle(titleView, preview.title)
            setDescription(descriptionView, preview.description)
        }
    }

    fun setDomain(domainView: TextView, site: String) {
        domainView.text = site
    }

    fun setTitle(titleView: TextView, title: String) {
        titleView.text = title
    }

    fun loadIcon(iconView: ImageView, image: Image?, hideIfMissing: Boolean) {
        // A missing image with hideIfMissing set hides the icon and returns before the image
        // loader is used.
        if (image == null && hideIfMissing) {
            if (hideIfMissing) {
                iconView.visibility = View.GONE
            }
            return
        }
        iconView.visibility = View.VISIBLE

        // The width and height of the returned layout params size the placeholder drawable.
        val layoutParams = CommunityEntryViewHolder.validate(iconView.layoutParams)
        if (image == null) {
            // Cancelling any pending request stops an earlier load from replacing the placeholder
            // later on a recycled view.
            imageLoader.cancelRequest(iconView)
            val context = iconView.context
            iconView.setImageDrawable(
                getPlaceholderDrawable(context, layoutParams.width, layoutParams.height)
            )
        } else {
            // The placeholder and error images use the same resource, so a failed load looks the
            // same as one still in progress.
            imageLoader
                .load(image.url)
                .fit()
                .centerInside()
                .placeholder(R.drawable.placeholder_community_rect)
                .error(R.drawable.placeholder_community_rect)
                .into(iconView)
        }
    }


    fun setCloseButtonEnabled(value: Boolean) {
        closeButton.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun onClick(view: View?) {
        val preview = currentPreview
        // Clicks are ignored while only a stub is bound, because currentPreview is null then.
        if (preview != null && view != null) {
            when (view.id) {
                // The close button maps to onActionClick and the title maps to onEntryClick, and
                // both receive the bound Preview.
                R.id.link_preview_close -> {
                    clickListener.onActionClick(view, preview)
                }

                R.id.link_preview_title -> {
                    clickListener.onEntryClick(view, preview)
                }
            }
        }
    }
}
