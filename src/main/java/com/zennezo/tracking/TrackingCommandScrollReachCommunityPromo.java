/*
 * Healing-feed scroll-reach command for the community promo module. execute reports only the base
 * class's fixed screen name, and the id is always "promo_module", whatever the article.
 */
package com.zennezo.tracking;

import android.content.Context;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachCommunityPromo extends TrackingCommandHealingScrollReach {
    public TrackingCommandScrollReachCommunityPromo(NativeArticle article) {
        super(article);
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // Only the screen is sent. The article affects grouping and support, not the event.
        manager.trackScrollReachCommunityPromo(getScreen());
    }

    @Override
    public String getId() {
        return "promo_module";
    }
}
