/*
 * Adds space above ad rows in the feeding history list. For each child, getItemOffsets checks the
 * child's view holder. Only native or banner ad holders get the feeding_tracker_ad_top_padding
 * dimension as top offset; every other row keeps zero offsets.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.qualalia.view.R;

public class FeedingHistoryAdsItemDecoration extends RecyclerView.ItemDecoration {
    public final int topPadding;
    /**
     * Set to 0 in the constructor, so adding it to the bottom offset changes nothing.
     */
    public final int bottomPadding;

    public FeedingHistoryAdsItemDecoration(@NonNull Context context) {
        Resources res = context.getResources();
        // Resolved once to pixels from the context given at construction.
        this.topPadding = res.getDimensionPixelSize(R.dimen.feeding_tracker_ad_top_padding);
        this.bottomPadding = 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        if (isAdViewHolder(vh)) {
            // The base call zeroes outRect first, so an ad row's top offset ends up exactly
            // topPadding.
            outRect.top += topPadding;
            outRect.bottom += bottomPadding;
        }
    }

    public final boolean isAdViewHolder(RecyclerView.ViewHolder vh) {
        return vh instanceof NativeAdViewHolder || vh instanceof BannerAdsViewHolder;
    }
}
