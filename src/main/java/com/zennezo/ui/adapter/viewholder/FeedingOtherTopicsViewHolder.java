/*
 * Shows a header and a row of tappable topic chips built from a link-list widget. bindView reuses
 * chips already in the ChipGroup, creates missing ones and removes extras, storing each link item
 * as a view tag. The holder is the click listener of every chip it creates. onClick reads that
 * tag, sends a tracking event and passes the item's anchor link to the callback.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.feeding.OtherTopicCallback;
import com.qualalia.view.R;

import java.util.List;

public class FeedingOtherTopicsViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public final TextView titleView;
    public final ChipGroup chipGroup;
    /**
     * Pixel paddings read once in the constructor and applied to every chip that createChip
     * builds.
     */
    public final int verticalPadding;
    public final int horizontalPadding;

    @Nullable
    public final TrackingPageParams trackingParams;
    @Nullable
    public final OtherTopicCallback callback;

    public FeedingOtherTopicsViewHolder(@NonNull View v,
                                        @Nullable OtherTopicCallback callback,
                                        @Nullable TrackingPageParams trackingParams) {
        super(v);
        this.callback = callback;
        this.trackingParams = trackingParams;
        Context context = v.getContext();
        verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.resources_item_vertical_padding);
        horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.default_padding2);
        chipGroup = v.findViewById(R.id.explore_topics_chips);
        titleView = v.findViewById(R.id.explore_topics_title);
    }

    @Override
    public void onClick(View v) {
        // Only views that bindView tagged with a WidgetLinkItem react, so taps on anything else
        // are ignored.
        Object tag = v.getTag(R.id.popular_res_link);
        if (tag instanceof WidgetLinkItem) {
            // Tracking runs before the callback, and only when tracking parameters were supplied.
            if (trackingParams != null) {
                TrackingManager2.getInstance(v.getContext()).trackFeedingRecommendedTopicTap(trackingParams.getSection(),
                        trackingParams.getScreen(), (WidgetLinkItem) tag);
            }
            if (callback != null) {
                callback.onOtherTopicClicked(((WidgetLinkItem) tag).getAnchorLink());
            }
        }
    }

    @NonNull
    public final AppCompatTextView createChip(@NonNull Context context) {
        AppCompatTextView chipView = new AppCompatTextView(context);
        TextViewCompat.setTextAppearance(chipView, R.style.WTETextAppearance5_Button4_Inverse1);
        chipView.setBackgroundResource(R.drawable.feeding_other_topics_item_bg);
        //noinspection SuspiciousNameCombination
        chipView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return chipView;
    }

    public void bindView(@NonNull LinkListWidget widget) {
        String title = widget.getHeader();

        titleView.setVisibility(View.VISIBLE);
        chipGroup.setVisibility(View.VISIBLE);

        titleView.setText(title);
        List<WidgetLinkItem> items = widget.getLinks();
        int itemCount = items.size();
        for (int i = 0; i < itemCount; ++i) {
            WidgetLinkItem item = items.get(i);
            // Chips are matched to items by index, so a rebind reuses existing chip views and only
            // sets their new text and tag.
            AppCompatTextView chipView = (AppCompatTextView) chipGroup.getChildAt(i);
            if (chipView == null) {
                chipView = createChip(chipGroup.getContext());
                // The listener is attached only when a chip is created, since reused chips already
                // have it.
                chipView.setOnClickListener(this);
                chipGroup.addView(chipView);
            }
            chipView.setText(item.getTitle());
            chipView.setTag(R.id.popular_res_link, item);
        }
        // Trims chips left over from an earlier, longer list: with 5 existing chips and 3 links,
        // the 2 chips from index 3 onward are removed.
        itemCount = chipGroup.getChildCount();
        if (itemCount > items.size()) {
            chipGroup.removeViews(items.size(), itemCount - items.size());
        }
    }
}
