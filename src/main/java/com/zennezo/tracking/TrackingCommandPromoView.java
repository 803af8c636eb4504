/*
 * Records that a feed promo was seen by passing its title and source to trackFeedPromoView. It has
 * the same fields and id layout as the promo tap, but it reports a 2000 ms delay and isDelayed
 * true. The article, which may be null, only decides whether the command is supported.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandPromoView implements TrackingCommand {
    public final NativeArticle article;
    public final String promoId;
    @Nullable
    public final String promoTitle;
    @Nullable
    public final String promoSource;
    public final long timestamp;

    public TrackingCommandPromoView(
            @Nullable NativeArticle article,
            long timestamp,
            @Nullable String promoId,
            @Nullable String promoTitle,
            @Nullable String promoSource) {
        this.article = article;
        this.timestamp = timestamp;
        this.promoId = promoId;
        this.promoTitle = promoTitle;
        this.promoSource = promoSource;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        // promoId, the timestamp and the article are not sent. They serve only the id and the
        // support check.
        manager.trackFeedPromoView(promoTitle, promoSource);
    }

    @Override
    public long getDelay() {
        return 2000;
    }

    @Override
    public String getId() {
        // Example: source "src", id "p1" and timestamp 5000 give "src:10:p1:5000". Nulls appear as
        // "null".
        return promoSource + ":" + getType() + ":" + promoId + ":" + timestamp;
    }

    @Override
    public String getGroupId() {
        // Fixed "view" group, unlike the recommended and sublanding views, which group by article
        // guid when they have one.
        return "view";
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // The static check receives the article even when it is null.
        return TrackingManager2.isTrackingAllowed(article);
    }

    @Override
    public int getType() {
        return 10;
    }
}
