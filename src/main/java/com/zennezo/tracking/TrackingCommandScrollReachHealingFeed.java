/*
 * Healing-feed scroll-reach command for a named feed. execute sends the base class's screen name
 * together with feedName, and the id is derived from feedName.
 */
package com.zennezo.tracking;

import android.content.Context;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachHealingFeed extends TrackingCommandHealingScrollReach {
    public final String feedName;

    public TrackingCommandScrollReachHealingFeed(NativeArticle article, String feedName) {
        super(article);
        this.feedName = feedName;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        manager.trackScrollReachHealingFeed(getScreen(), feedName);
    }

    @Override
    public String getId() {
        // Example: feedName "sleep" gives "feed:sleep". A null name gives "feed:null".
        return "feed:" + feedName;
    }
}
