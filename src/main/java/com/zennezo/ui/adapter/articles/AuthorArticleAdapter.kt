/*
 * Specializes SimpleArticleAdapter for an author page by replacing the header rows with an author
 * detail block and creating that block's view holder. Every constructor argument goes unchanged to
 * the parent. Only the header preparation and the creation of view type 3 differ from the parent.
 */
package com.zennezo.ui.adapter.articles

import android.content.Context
import android.text.Spannable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.content.model.articles.NativeArticle
import com.zennezo.tracking.AdsTrackingInfoProvider
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock
import com.zennezo.ui.adapter.NativeProductsCallback
import com.zennezo.ui.adapter.PromoModuleCallback
import com.zennezo.ui.adapter.viewholder.ArticleAuthorDetailViewHolder
import com.zennezo.ui.fragment.ViewLifecycleProvider
import com.zennezo.utils.ClickableSpanCallback
import com.qualalia.view.R

class AuthorArticleAdapter(
    context: Context,
    article: NativeArticle,
    paragraphs: Array<Spannable?>,
    linkCallback: ClickableSpanCallback?,
    actionListener: ArticleActionListener?,
    lifecycleProvider: ViewLifecycleProvider?,
    recommendedProductsCallback: NativeProductsCallback?,
    trackingInfoProvider: AdsTrackingInfoProvider?,
    promoModuleCallback: PromoModuleCallback?
) : SimpleArticleAdapter(
    context, article, paragraphs, linkCallback, actionListener, lifecycleProvider,
    recommendedProductsCallback, trackingInfoProvider, promoModuleCallback
) {
    /**
     * Replaces the parent's header rows with the single author detail block added by
     * prepareAuthorDetail.
     */
    override fun prepareHeaderItems(
        out: MutableList<ArticleViewTypeDataBlock<*>?>,
        article: NativeArticle
    ) {
        prepareAuthorDetail(out, article)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // View type 3 is the author detail row; every other type falls through to the parent.
            3 -> {
                val view = inflater.inflate(
                    R.layout.view_native_detail_article_author,
                    parent, false
                )
                // An actionListener is required here, so a null listener throws when this row is
                // created.
                ArticleAuthorDetailViewHolder(view, actionListener!!)
            }
            else -> {
                super.onCreateViewHolder(parent, viewType)
            }
        }
    }
}
