/*
 * Healing-feed scroll-reach command for the group feed. execute sends only the base class's screen
 * name, and the id is always "group_feed".
 */
package com.zennezo.tracking;

import android.content.Context;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachGroupFeed extends TrackingCommandHealingScrollReach {
    public TrackingCommandScrollReachGroupFeed(NativeArticle article) {
        super(article);
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // Only the screen is sent; the article is used for grouping and the support check.
        manager.trackScrollReachGroupFeed(getScreen());
    }

    @Override
    public String getId() {
        return "group_feed";
    }
}
