/*
 * Scroll-reach command for the featured discussion, built on TrackingCommandTTCScrollReach, which
 * receives the article and conception method. execute sends only the conception method read back
 * through getConceptionMethod. The id is always "featured_discussion".
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachFeaturedDiscussion extends TrackingCommandTTCScrollReach {
    public TrackingCommandScrollReachFeaturedDiscussion(@Nullable NativeArticle article, int conceptionMethod) {
        super(article, conceptionMethod);
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // The article is not sent.
        manager.trackScrollReachFeaturedDiscussion(getConceptionMethod());
    }

    @Override
    public String getId() {
        return "featured_discussion";
    }
}
