/*
 * Feed item holder with its own tracking. It never creates a preview impression, it reports a
 * scroll-reach event keyed by its tag as the impression, and on click it sends a tap event named
 * from the tag. Both tracking paths read the public tag field, so the owner should set it before
 * the holder is tracked.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.ads2.ContentEntry;
import app.tracking4.FeedScrollReachEvent;
import app.tracking4.ModuleFeature;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

public final class HealingViewHolder extends FeedItemViewHolder {

    /**
     * Module tag used for the scroll-reach event and for the Feed_^1_tap event id. The moduleTag
     * constructor argument goes to the superclass, not into this field.
     */
    public String tag;

    public HealingViewHolder(@NonNull View itemView, @Nullable String moduleTag,
                             @Nullable FeedActionListener callbacks, @Nullable ImageLoader glideRequests) {
        super(itemView, moduleTag, callbacks, glideRequests);
    }

    @Override
    public ModuleFeature createPreviewImpression(String moduleId, String position, String contentId,
            ContentEntry item) {
        // Returning null means no preview impression is produced for this holder.
        return null;
    }

    @Override
    public ModuleFeature createImpression(String moduleId, String position, String contentId,
            ContentEntry item) {
        // callbacks is dereferenced here and in trackClick, so both need a FeedActionListener even
        // though the constructor accepts null.
        return new FeedScrollReachEvent(this.callbacks.getAdSlot(), this.tag, 0);
    }

    /**
     * Uses the held item rather than the argument, and dispatches only when
     * TrackingManager.isMissingOrInactive accepts it.
     */
    @Override
    public void trackClick(ContentEntry item) {
        TrackingManager trackingManager = TrackingManager.getInstance(this.itemView.getContext());
        ContentEntry entry = this.item;
        String screenId = "Healing";
        String position = this.callbacks.getLabel2();
        String moduleId = this.tag;
        if (TrackingManager.isMissingOrInactive(entry)) {
            LinkedHashMap params = trackingManager.buildScreenParams(screenId, position);
            // The module tag fills the ^1 slot of the event template.
            String eventId = TrackingHelper.formatTemplate("Feed_^1_tap", moduleId);
            trackingManager.dispatchEvent(null, eventId, params);
        }
    }
}
