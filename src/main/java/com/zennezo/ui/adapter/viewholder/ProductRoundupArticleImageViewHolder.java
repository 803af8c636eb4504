/*
 * Binds product roundup articles through the shared article image holder, then adjusts two details
 * by whether the article has a product sponsor: the image line color and the row's top margin.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.qualalia.view.R;

public class ProductRoundupArticleImageViewHolder extends ArticleImageViewHolder {

    public ProductRoundupArticleImageViewHolder(@NonNull View itemView, @NonNull ViewLifecycleProvider provider) {
        super(itemView, provider);
    }

    @Override
    public void bind(@NonNull NativeArticle article) {
        super.bind(article);
        applyArticleMargin(article);
    }

    @Override
    @ColorRes
    public int getImageLineColorRes(@NonNull NativeArticle article) {
        // Sponsored articles use the second line color, others the default.
        return article.getProductSponsor() != null ?
                R.color.native_article_image_line_color2 :
                R.color.native_article_image_line_color;
    }

    public final void applyArticleMargin(@NonNull NativeArticle article){
        final boolean hasSponsors = article.getProductSponsor() != null;
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // Both branches assign the margin, so a recycled row never keeps the previous
            // article's value: sponsored rows get 0, others the article_title_margin_top3
            // dimension in pixels. Rows whose layout params lack margins are left untouched.
            params.topMargin = hasSponsors ? 0 :
                    itemView.getResources().getDimensionPixelSize(R.dimen.article_title_margin_top3);
        }
    }
}
