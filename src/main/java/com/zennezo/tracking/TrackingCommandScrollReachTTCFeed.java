/*
 * TTC scroll-reach command for a named feed. The article and conception method go to
 * TrackingCommandTTCScrollReach. execute sends feedName with the conception method read back from
 * it. Both the article and feedName may be null.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachTTCFeed extends TrackingCommandTTCScrollReach {
    public final String feedName;

    public TrackingCommandScrollReachTTCFeed(@Nullable NativeArticle article,
                                             int conceptionMethod,
                                             @Nullable String feedName) {
        super(article, conceptionMethod);
        this.feedName = feedName;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // feedName comes first and the conception method second. The article is not sent.
        manager.trackScrollReachTTCFeed(feedName, getConceptionMethod());
    }

    @Override
    public String getId() {
        // Example: feedName "week1" gives "feed:week1". A null name gives "feed:null".
        return "feed:" + feedName;
    }
}
