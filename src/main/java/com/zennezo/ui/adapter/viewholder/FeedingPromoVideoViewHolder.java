/*
 * Video holder for the feeding promo. It reuses the article video holder and also registers itself
 * as the click listener of the whole item view, so a tap anywhere on the item reaches its
 * inherited onClick handling.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.articles.ArticleVideoListener;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

public class FeedingPromoVideoViewHolder extends ArticleVideoViewHolder {

    public FeedingPromoVideoViewHolder(@NonNull View itemView,
                                       @Nullable TrackingPageParams params,
                                       @Nullable ArticleVideoListener listener,
                                       @NonNull ViewLifecycleProvider viewLifecycleProvider) {
        super(itemView, params, listener, viewLifecycleProvider);
        itemView.setOnClickListener(this);
    }
}
