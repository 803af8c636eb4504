/*
 * TTC scroll-reach command for a resources feed. The article and conception method go to
 * TrackingCommandTTCScrollReach. execute sends feedName and the conception method. feedName may be
 * null.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachTTCResources extends TrackingCommandTTCScrollReach {
    @Nullable
    public final String feedName;

    public TrackingCommandScrollReachTTCResources(@Nullable NativeArticle article,
                                                 int conceptionMethod,
                                                 @Nullable String feedName) {
        super(article, conceptionMethod);
        this.feedName = feedName;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // Only feedName and the conception method go to the manager.
        manager.trackScrollReachTTCResources(feedName, getConceptionMethod());
    }

    @Override
    public String getId() {
        // Example: a null feedName gives "feed:null". The form matches the TTC feed command's, so
        // only the manager method differs.
        return "feed:" + feedName;
    }
}
