/*
 * Holds one related-content row: icon, badge and title views, plus a read-more button that acts as
 * the click target. A click sends a FeedingTrackerEvent built from the current item and the
 * optional tracking item, then passes the item to the listener. A VisibilityTracker started in the
 * constructor reports visibility changes, which send or cancel any pending impression through the
 * shared TrackingHub. The enclosing ad container is looked up once and cached until recycle.
 */
package com.zennezo.ui.feeding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.tracking4.FeedingTrackerEvent;
import app.tracking4.Trackable;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

public final class RelatedContentViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener,
            VisibilityListener, Recyclable, ContainerLocator {

    public final ImageView iconView;
    public final ImageView badgeView;
    public final TextView titleView;
    public final ImageLoader imageLoader;
    public final RelatedItemClickListener clickListener;
    /**
     * Icon size in pixels, read from resources once per holder.
     */
    public final int iconSize;
    public final Trackable trackingItem;
    public View containerView;

    public final TrackingHub trackingHub;
    /**
     * Item currently shown in the row; clicks are ignored while it is null.
     */
    public FeedingItem currentItem;

    @Nullable
    public FeedingTrackerEvent pendingImpression;

    public RelatedContentViewHolder(
            @NonNull final View itemView,
            @NonNull final RelatedItemClickListener listener,
            @NonNull final ImageLoader imageLoader,
            @Nullable Trackable trackingItem) {
        super(itemView);
        this.imageLoader = imageLoader;
        this.clickListener = listener;
        this.iconSize = itemView.getResources().getDimensionPixelSize(R.dimen.icon_size);
        this.iconView = (ImageView) itemView.findViewById(android.R.id.icon);
        this.badgeView = (ImageView) itemView.findViewById(R.id.badge);
        this.titleView = (TextView) itemView.findViewById(android.R.id.title);
        // Only the read-more button, not the whole row, triggers onClick.
        itemView.findViewById(R.id.read_more).setOnClickListener(this);

        this.trackingItem = trackingItem;
        this.trackingHub = TrackingHub.getInstance(itemView.getContext());

        final VisibilityTracker hook =
                new VisibilityTracker(itemView, this);
        itemView.getContext();
        // Because tracking starts here, visibility callbacks can arrive before any item is shown;
        // onVisibilityChange does nothing while no impression is pending.
        hook.start();
    }

    @Override
    @NonNull
    public View lookupContainer(@NonNull final View parent) {
        // The first call walks up to the ad unit container and caches it; later calls return the
        // cached view until recycle clears it.
        if (this.containerView == null) {
            this.containerView = CommonUtils.findAncestorWithId(R.id.ad_unit_container, parent);
        }
        return this.containerView;
    }

    @Override
    public void onClick(View view) {
        // Track the click and notify the listener
        final FeedingItem item = this.currentItem;
        if (item != null) {
            // Without a tracking item, the event is built with a null subtitle and a null label.
            final String subtitle2 = this.trackingItem == null ? null : this.trackingItem.getSubtitle2();
            final String label2 = this.trackingItem == null ? null : this.trackingItem.getLabel2();
            final FeedingTrackerEvent command = new FeedingTrackerEvent(
                    subtitle2, label2, item, 0);
            trackingHub.sendCommand(command);
            this.clickListener.onItemClick(this.currentItem);
        }
    }

    // Sends or cancels the pending impression as visibility changes
    @Override
    public void onVisibilityChange(@NonNull final View view, final boolean isVisible) {
        if (this.pendingImpression != null) {

            if (isVisible) {
                trackingHub.sendCommand(this.pendingImpression);
            } else {
                trackingHub.cancelCommand(this.pendingImpression);
            }
        }
    }

    @Override
    public void recycle() {
        ((ImageLoaderImpl) this.imageLoader).loadInto(this.iconView);
        // Dropping the cached container forces a fresh lookup once the holder is placed in a new
        // parent.
        this.containerView = null;
    }
}
