/*
 * Healing-feed scroll-reach command for a resources feed. The article may be null. execute sends
 * the base class's screen name and feedName to trackScrollReachHealingResources.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandScrollReachHealingResources extends TrackingCommandHealingScrollReach {
    public final String feedName;

    public TrackingCommandScrollReachHealingResources(@Nullable NativeArticle article, String feedName) {
        super(article);
        this.feedName = feedName;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        manager.trackScrollReachHealingResources(getScreen(), feedName);
    }

    @Override
    public String getId() {
        // Same "feed:" form as the Healing feed command: feedName "x" gives "feed:x" in both, and
        // only the target manager method differs.
        return "feed:" + feedName;
    }
}
