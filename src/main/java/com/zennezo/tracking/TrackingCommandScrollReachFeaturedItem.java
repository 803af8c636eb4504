/*
 * Scroll-reach command for the featured item. The article and conception method go to
 * TrackingCommandTTCScrollReach. execute reports the conception method read back from it, and the
 * id is always "featured_item".
 */
package com.zennezo.tracking;

import android.content.Context;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachFeaturedItem extends TrackingCommandTTCScrollReach {
    public TrackingCommandScrollReachFeaturedItem(NativeArticle article, int conceptionMethod) {
        super(article, conceptionMethod);
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // The article takes no part in the event.
        manager.trackScrollReachFeaturedItem(getConceptionMethod());
    }

    @Override
    public String getId() {
        return "featured_item";
    }
}
