/*
 * Shows one recently viewed entry and turns taps on it into listener calls. The constructor wires
 * only the remove button to this holder's onClick. A click on that button calls onRemove; any
 * other view that reaches onClick counts as a selection, is tracked when tracking is set, and is
 * passed to onSelect with the entry's content. bind loads only the image, so entry has to be
 * assigned separately before clicks do anything.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualalia.view.R;

import listeners.RecentlyViewedListener;

import holders.RecentlyViewedImageTarget;
import holders.Preconditions;
import holders.EntryViewHolder;

import model.RecentlyViewedItem;
import model.RecentlyViewedEntry;

import analytics.AnalyticsTracker;

public class RecentlyViewedEntryViewHolder extends EntryViewHolder {
    public RecentlyViewedEntry entry;

    @Keep
    private RecentlyViewedImageTarget mTarget;

    public RecentlyViewedEntryViewHolder(
            @NonNull View itemView,
            @Nullable RecentlyViewedListener listener
    ) {
        super(itemView, null, listener);
        ImageView removeButton = itemView.findViewById(R.id.remove_button);
        removeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        RecentlyViewedListener listener = this.listener;
        // With no listener or no entry the click is dropped, for the remove button as well.
        if (listener != null && this.entry != null) {
            if (view.getId() == R.id.remove_button) {
                listener.onRemove(view, this.entry);
            } else {
                // The tap event is sent before onSelect, and a removal is never tracked.
                if (this.tracking != null) {
                    AnalyticsTracker tracker = AnalyticsTracker.get(this.itemView.getContext());
                    tracker.track(null,
                            "Recently_viewed_tap",
                            tracker.getParams(listener.getScreen(), listener.getCategory()));
                }

                listener.onSelect(view, this.entry.content);
            }
        }
    }

    @Override
    public final void onVisibilityChange(boolean becomesVisible) {
    }

    @Override
    public final void bind(@NonNull RecentlyViewedItem item) {
        final ImageView imageView = this.imageView;
        // The layout params give the pixel size of the request, so the layout must fix the image
        // view's width and height; MATCH_PARENT and WRAP_CONTENT are negative constants, not
        // sizes.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        Preconditions.checkNotNull(params);
        this.picasso.load(item.imageUrl)
                .resize(params.width, params.height)
                .centerCrop()
                .onlyScaleDown()
                .placeholder(R.drawable.placeholder_community_rect)
                .error(R.drawable.placeholder_community_rect)
                .into(mTarget = new RecentlyViewedImageTarget(imageView));
    }
}
