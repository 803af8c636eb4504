/*
 * Base for view holders that show a titled block of resource links as text chips in a ChipGroup
 * and pass chip taps to an optional callback. bindHeader fills the title and description.
 * bindResourcesChipGroup reuses existing chips by position, creates missing ones and trims extras,
 * storing each item's link and tracking title as view tags that onClick reads back. A
 * VisibilityMeasurer is attached in the constructor with this holder as both container lookup and
 * listener, and lookupContainer caches the enclosing coordinator layout until recycle clears it.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.comscore.R;
import com.google.android.material.chip.ChipGroup;
import com.zennezo.content.model.ResourceItem;
import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;

import java.util.List;

public abstract class BaseResourcesViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        ContainerLookup,
        VisibilityListener,
        Recyclable {
    @Nullable
    public final WeekByWeekBuilder.Callback callback;
    public final TextView titleView;
    public final TextView descriptionView;
    public final ChipGroup resourcesGroup;

    /**
     * Chip paddings in pixels, read from dimension resources in the constructor; createChip reads
     * them, so changing them later affects only chips made afterwards.
     */
    public int horizontalPadding;
    public int verticalPadding;
    /**
     * Cached result of lookupContainer; null before the first lookup and after recycle.
     */
    public View containerView;

    public BaseResourcesViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView);
        this.callback = callback;
        titleView = itemView.findViewById(R.id.title);
        descriptionView = itemView.findViewById(com.qualalia.view.R.id.description);
        resourcesGroup = itemView.findViewById(com.qualalia.view.R.id.resources_group);

        verticalPadding = itemView.getResources().getDimensionPixelSize(com.qualalia.view.R.dimen.resources_item_vertical_padding);
        horizontalPadding = itemView.getResources().getDimensionPixelSize(com.qualalia.view.R.dimen.default_padding2);

        // The holder is both the measurer's container lookup and its listener; the measurer itself
        // is kept only in this local.
        VisibilityMeasurer visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer.setVisibleArea(0.1f);
        visibilityMeasurer.setVisibilityListener(this);
    }

    public void bindHeader(@NonNull PopularResources resources) {
        titleView.setText(resources.getTitle());
        descriptionView.setText(resources.getDesc());
    }

    public void bindResourcesChipGroup(@NonNull PopularResources resources) {
        final List<ResourceItem> resourceItems = resources.getItems();
        final int numResources = resourceItems.size();
        // Chips match items by index: child i is reused for item i, and a new chip is appended
        // when the group is short. Three children and five items reuse three chips and add two.
        for (int i = 0; i < numResources; i++) {
            final ResourceItem resourceItem = resourceItems.get(i);
            // Children are cast to AppCompatTextView, the type createChip makes.
            AppCompatTextView chip = (AppCompatTextView) resourcesGroup.getChildAt(i);
            if (chip == null) {
                chip = createChip(itemView.getContext());
                chip.setOnClickListener(this);
                resourcesGroup.addView(chip);
            }
            chip.setText(resourceItem.getItemTitle());
            // Link and tracking title travel on the chip as tags for onClick, and each bind
            // overwrites them on reused chips.
            chip.setTag(com.qualalia.view.R.id.popular_res_link, resourceItem.getItemLink());
            chip.setTag(com.qualalia.view.R.id.popular_res_tracking_title, resourceItem.getItemTrackingTitle());
        }
        final int numChildViews = resourcesGroup.getChildCount();
        // Chips left over from a longer list are removed: five children and two items remove three
        // views starting at index 2. An empty list removes every chip.
        if (numChildViews > numResources) {
            resourcesGroup.removeViews(numResources, numChildViews - numResources);
        }
    }

    @Nullable
    public WeekByWeekBuilder.Callback getCallback() {
        return callback;
    }

    @Override
    public View lookupContainer(View child) {
        // The parent search runs once; later calls return the cached view even for another child,
        // until recycle.
        if (containerView == null) {
            containerView = UIUtils.findParentWithId(child, com.qualalia.view.R.id.coordinator_layout);
        }
        return containerView;
    }

    @NonNull
    public final AppCompatTextView createChip(@NonNull Context context) {
        AppCompatTextView chip = new AppCompatTextView(context);
        TextViewCompat.setTextAppearance(chip, com.qualalia.view.R.style.WTETextAppearance5_Button4_Inverse1);
        chip.setBackgroundResource(com.qualalia.view.R.drawable.popular_resource_item_bg);
        chip.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return chip;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // Reads the tags set in bindResourcesChipGroup; taps are ignored when there is no
            // callback.
            final String link = (String) v.getTag(com.qualalia.view.R.id.popular_res_link);
            final String trackingTitle = (String) v.getTag(com.qualalia.view.R.id.popular_res_tracking_title);
            callback.onResourceClick(v, link, trackingTitle);
        }
    }

    @Override
    public void recycle() {
        // Drops the cached container so the next lookup searches again once the holder is reused.
        containerView = null;
    }
}
