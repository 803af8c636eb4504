/*
 * Shows a product as a list row and reports taps and visibility with rank and slot. Clicks on the
 * row, the learn-more button or the website CTA reach onClick. It forwards a CTA tap to the
 * ItemListener as a click and any other tap as a long click, then tracks a product tap labelled
 * with a button's text. A VisibilityTracker started in the constructor calls onVisibilityChange,
 * which schedules or cancels a tap event on the same key. item, dataSource and position are
 * assigned from outside and read when an event occurs.
 */
package app.ads.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import app.imageloader.ImageLoader;
import app.sync2.ParcelableConfig;
import app.tracking4.ItemKey;
import app.tracking4.TrackableItem;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

import content.articles.Article;

/**
 * ViewHolder for a product item shown as a part of the list.
 */
public final class ProductListViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        ContainerLocator,
        VisibilityListener {

    public final app.adapter2.ItemListener listener;

    public final TrackableItem adItem;
    public final TrackingHub analytics;
    /**
     * Not assigned in this class; rank and slot updates and all tracking stay off until it is set
     * from outside.
     */
    public ItemKey trackingEvent;

    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView imageView;
    public final TextView thirdView;
    public final TextView ctaView;

    /**
     * Text of the learn-more button, read at construction; used as the label for taps other than
     * on the website CTA.
     */
    public final String ctaText;
    /**
     * Text of the website CTA view, read at construction; used as the label for CTA taps.
     */
    public final String subtitleText;

    public final ImageLoader imageLoader;

    public Article item;
    public ParcelableConfig dataSource;
    /**
     * Zero-based index set from outside and reported as slot position + 1.
     */
    public int position;

    /**
     * Constructor
     *
     * @param container   the view holder container
     * @param listener    the item's listener
     * @param trackable   The trackable item. Can contains info for the analytics.
     * @param imageLoader the image loader
     */
    public ProductListViewHolder(View container,
                                 app.adapter2.ItemListener listener,
                                 TrackableItem trackable,
                                 ImageLoader imageLoader) {
        super(container);
        this.listener = listener;
        this.analytics = TrackingHub.getSecondaryInstance(container.getContext());
        this.adItem = trackable;
        this.titleView = (TextView) container.findViewById(R.id.article_title);
        this.subtitleView = (TextView) container.findViewById(R.id.item_attr);
        this.imageView = (ImageView) container.findViewById(R.id.image);
        TextView actionView = (TextView) container.findViewById(R.id.learn_more_btn);
        this.ctaView = (TextView) container.findViewById(R.id.website_link_cta);
        this.imageLoader = imageLoader;
        this.thirdView = (TextView) container.findViewById(R.id.item_sponsor);
        // Both labels are copied once, so later text changes on these views do not change the
        // tracked labels.
        this.ctaText = actionView.getText().toString();
        this.subtitleText = this.ctaView.getText().toString();
        // The whole row and the learn-more button share the same handler; only the website CTA
        // counts as the primary action.
        container.setOnClickListener(this);
        actionView.setOnClickListener(this);
        this.ctaView.setOnClickListener(this);
        VisibilityTracker tracker = new VisibilityTracker(container, this);
        container.getContext();
        tracker.listener = this;
        tracker.start();
    }

    @Override
    public View lookupContainer(View befView) {
        return (View) befView.getParent();
    }

    /*
    * Click capture
    */

    @Override
    public void onClick(View v) {
        ItemKey eventKey;

        // Read once so that the listener and the tracking see the same position. When the holder
        // is not bound, it is RecyclerView.NO_POSITION (-1), which gives rank 0 below.
        final int adapterPosition = getBindingAdapterPosition();
        final boolean isPrimaryCta = v == ctaView;
        final app.adapter2.ItemListener listener = this.listener;

        if (listener != null) {
            if (isPrimaryCta) {
                // Non-primary taps, on the row or the learn-more button, go to onItemLongClick
                // rather than onItemClick.
                listener.onItemClick(v, this.item, this.dataSource, adapterPosition);
            } else {
                listener.onItemLongClick(v, this.item, this.dataSource, adapterPosition);
            }
        }

        eventKey = this.trackingEvent;
        if (eventKey != null) {
            // Rank and slot are one-based: adapter position 2 and position 0 give rank 3 and slot
            // 1. The shared key object is changed in place each time.
            eventKey.rank = adapterPosition + 1;
            eventKey.slot = position + 1;
            final TrackingHub analytics = this.analytics;
            if (isPrimaryCta) {
                analytics.trackProductTap(eventKey, this.subtitleText);
            } else {
                analytics.trackProductTap(eventKey, this.ctaText);
            }
        }
    }

    /*
     * Visibility listener
     */

    @Override
    public void onVisibilityChange(View view, boolean visible) {
        final ItemKey eventKey = this.trackingEvent;
        if (eventKey != null) {
            eventKey.rank = getBindingAdapterPosition() + 1;
            eventKey.slot = position + 1;
            final TrackingHub analytics = this.analytics;
            if (visible) {
                // Visibility reuses the same key, with rank and slot refreshed first, to schedule
                // or cancel a tap event.
                analytics.scheduleTapEvent(eventKey);
            } else {
                analytics.cancelPendingTap(eventKey);
            }
        }
    }
}
