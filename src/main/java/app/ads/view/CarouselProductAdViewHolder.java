/*
 * Shows a custom-template native ad in a carousel cell and reports its clicks and visibility to
 * the secondary TrackingHub instance. The constructor looks up four asset views and registers this
 * holder as their click listener. It builds an ItemKey when a TrackableItem is given, and starts a
 * VisibilityTracker that calls back into onVisibilityChange. Clicks are ignored until
 * isInitialized() is true and getAd() returns an ad. Accepted clicks go through performClick,
 * which runs the superclass handling and then records a DFP click on the same key.
 */
package app.ads.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennezo.R;
import com.zennezo.ad.viewholders.CustomTemplateNativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.imageloader.ImageLoader;
import app.tracking4.ItemKey;
import app.tracking4.TrackableItem;
import app.tracking4.TrackingHub;
import app.visibility.VisibilityTracker;

/**
 * ViewHolder for a custom template product ad shown in a carousel.
 */
public final class CarouselProductAdViewHolder extends CustomTemplateNativeAdViewHolder {

    public final TextView titleView;
    public final TextView nameView;
    public final ImageView imageView;
    public final TextView ctaView;

    public final ImageLoader imageLoader;
    public final TrackingHub analytics;
    public final TrackableItem trackable;
    /**
     * Null when no TrackableItem was passed; every tracking call below checks for null, so such a
     * holder reports nothing.
     */
    public ItemKey trackingEvent;

    /**
     * Constructor
     *
     * @param container   the view container
     * @param imageLoader the image loader
     * @param trackable   The trackable item. Can contains info for the analytics.
     */
    public CarouselProductAdViewHolder(View container, ImageLoader imageLoader, TrackableItem trackable) {
        super(container);
        this.imageLoader = imageLoader;
        // The sponsored label is made visible for every instance of this holder, whatever ad is
        // later shown.
        container.findViewById(R.id.item_sponsored_by).setVisibility(View.VISIBLE);
        analytics = TrackingHub.getSecondaryInstance(container.getContext());
        this.trackable = trackable;
        if (trackable != null) {
            // The key is built from the trackable's second subtitle and second label, with
            // category from its tracking name; region is always "Carousel".
            ItemKey itemKey = new ItemKey(trackable.getSubtitle2(), trackable.getLabel2());
            itemKey.category = trackable.getTrackingName();
            itemKey.region = "Carousel";
            trackingEvent = itemKey;
        }
        titleView = (TextView) container.findViewById(R.id.article_title);
        nameView = (TextView) container.findViewById(R.id.item_attr);
        imageView = (ImageView) container.findViewById(R.id.image);
        ctaView = (TextView) container.findViewById(R.id.learn_more_btn);
        titleView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        ctaView.setOnClickListener(this);
        // The tracker gets this holder both as a constructor argument and as its listener. start()
        // is called last, after the views and the key exist, so any callback it triggers finds
        // trackingEvent already built.
        VisibilityTracker tracker = new VisibilityTracker(container, this);
        container.getContext();
        tracker.listener = this;
        tracker.start();
    }

    @Override
    public View lookupContainer(View befView) {
        // Returns the direct parent of the given view; the cast requires that parent to be a View.
        return (View) befView.getParent();
    }

    @Override
    public void bindView(AbstractAdEntry<?> wrapper, NativeAdStrategy strategy) {
        // Always throws; this holder is not bound through the generic ad entry and strategy path.
        throw new UnsupportedOperationException();
    }

    /*
    * Click capture
    */

    @Override
    public void onClick(View v) {
        // Each of the four views maps to a fixed asset name passed to performClick:
        // "ProductTitle", "ProductName", "ProductImage" or "CTA". Any other view does nothing.
        if (isInitialized() && getAd() != null) {
            if (v == this.titleView) {
                performClick(v, "ProductTitle");
            } else if (v == this.nameView) {
                performClick(v, "ProductName");
            } else if (v == this.imageView) {
                performClick(v, "ProductImage");
            } else if (v == this.ctaView) {
                performClick(v, "CTA");
            }
        }
    }

    /*
    * Visibility listener
    */

    @Override
    public void onVisibilityChange(View view, boolean visible) {
        ItemKey eventKey = this.trackingEvent;
        if (eventKey != null) {
            final TrackingHub analytics = this.analytics;
            // Becoming visible schedules a delayed track on the key, and becoming hidden cancels
            // what is pending for it. Both calls use the same ItemKey instance.
            if (visible) {
                analytics.scheduleDelayedTrack(eventKey);
            } else {
                analytics.cancelPending(eventKey);
            }
        }
    }

    /*
    * Track actions
    */

    @Override
    public void performClick(View clickedView, String clickedAssetName) {
        // The superclass click handling runs first; the DFP click is then tracked only when a key
        // exists.
        super.performClick(clickedView, clickedAssetName);
        ItemKey eventKey = this.trackingEvent;
        if (eventKey != null) {
            this.analytics.trackDfpClick(eventKey);
        }
    }
}
