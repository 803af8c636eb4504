/*
 * Records a tap on a feed promo. execute forwards only the promo title and source to
 * trackFeedPromoTap. The article is used only to decide whether the command is supported, and
 * promoId and the timestamp appear only in the id. The command runs with zero delay and is not
 * delayed.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandPromoTap implements TrackingCommand {
    public final NativeArticle article;
    public final String promoId;
    @Nullable
    public final String promoTitle;
    @Nullable
    public final String promoSource;
    public final long timestamp;

    public TrackingCommandPromoTap(
            NativeArticle article,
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
        manager.trackFeedPromoTap(promoTitle, promoSource);
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public String getId() {
        // Example: source "src", id "p1" and timestamp 5000 give "src:11:p1:5000". A null source
        // or id becomes "null". Because the timestamp is included, two taps on the same promo at
        // different times get different ids.
        return promoSource + ":" + getType() + ":" + promoId + ":" + timestamp;
    }

    @Override
    public String getGroupId() {
        return "tap";
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    @Override
    public boolean isSupported() {
        // Support depends on the article alone, not on any promo field.
        return TrackingManager2.isTrackingAllowed(article);
    }

    @Override
    public int getType() {
        // Type 11, one above the promo view's 10, so a view and a tap with equal fields still
        // differ in id.
        return 11;
    }
}
