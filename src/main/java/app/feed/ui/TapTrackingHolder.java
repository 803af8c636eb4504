/*
 * Tracking here depends on feedSource and on the ad slot from callbacks. createImpression does not
 * use its screen, element, result or slot arguments; it takes the slot from callbacks instead. No
 * preview impression is created. trackClick reads the screen names from callbacks and sends the
 * event through the shared TrackingManager.
 */
package app.feed.ui;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;

import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.ads2.ContentEntry;
import app.tracking4.ModuleFeature;
import app.tracking4.FeedScrollReachEvent;
import app.tracking4.Trackable;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

/**
 * Feed item holder whose impression is a FeedScrollReachEvent tagged with feedSource. A click
 * sends a tap event named from feedSource.
 */
public final class TapTrackingHolder extends FeedItemViewHolder {

    /**
     * Read at each impression and each click, so a change affects only later events.
     */
    public String feedSource;

    public TapTrackingHolder(
            View itemView,
            String source,
            FeedActionListener feedAdapterListener,
            ImageLoader imageLoader) {
        super(itemView, source, feedAdapterListener, imageLoader);
    }

    @Override
    public final ModuleFeature createImpression(
            String fromScreen,
            String fromElem,
            String resultOfAction,
            ContentEntry adSlot) {
        // The third argument is 0 here, while SpannableHolder passes 2 for its events.
        return new FeedScrollReachEvent(callbacks.getAdSlot(), feedSource, 0);
    }

    @Override
    public final ModuleFeature createPreviewImpression(
            String fromScreen,
            String fromElem,
            String resultOfAction,
            ContentEntry adSlot) {
        return null;
    }

    @Override
    public final void trackClick(ContentEntry adSlot) {
        Trackable item = callbacks;
        if (item != null) {
            String from = item.getSubtitle2();
            String to = item.getLabel2();
            Context context = itemView.getContext();
            TrackingManager trackingManager = TrackingManager.getInstance(context);
            String feedSource = this.feedSource;
            // Nothing is sent when callbacks is null or when isMissingOrInactive is false for the
            // given ad slot.
            if (TrackingManager.isMissingOrInactive(adSlot)) {
                LinkedHashMap trackingParams = trackingManager.buildScreenParams(from, to);
                trackingManager.dispatchEvent(null, TrackingHelper.formatTemplate("Feed_^1_tap", feedSource), trackingParams);
            }
        }
    }
}
