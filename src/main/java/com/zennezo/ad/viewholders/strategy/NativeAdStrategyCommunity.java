/*
 * Community-feed variant of the V4 strategy: it sets the item's side and bottom margins from
 * dimension resources, then runs V4's usual binding.
 */
package com.zennezo.ad.viewholders.strategy;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.R;
import com.zennezo.ad.viewholders.NativeAdViewHolder;

import app.imageloader.ImageLoader;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

class NativeAdStrategyCommunity extends NativeAdStrategyV4 {

    public final int sideMargin;
    public final int bottomMargin;

    public NativeAdStrategyCommunity(@NonNull Context context,
                                     @NonNull ImageLoader imageLoader) {
        super(context, imageLoader);
        Resources res = context.getResources();
        sideMargin = res.getDimensionPixelSize(R.dimen.card_comm_general_side_margin);
        bottomMargin = res.getDimensionPixelSize(R.dimen.card_comm_bottom_margin);
    }

    @Override
    public void bind(@NonNull NativeAdViewHolder viewHolder,
                     @NonNull AbstractAdEntry<?> adEntry) {
        // Inject custom margins into the ad view.
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // Only margin-capable params are changed, in place on the item's current params object.
        // Other params types keep their margins, and the top margin is never touched. The margins
        // are set before super.bind fills the views.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            mp.leftMargin = mp.rightMargin = sideMargin;
            mp.bottomMargin = bottomMargin;
        }
        super.bind(viewHolder, adEntry);
    }
}
