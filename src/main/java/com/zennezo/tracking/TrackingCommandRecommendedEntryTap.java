/*
 * Records a tap on an entry in a recommended feed section. execute hands screen, source id,
 * section, article and entry to trackRecommendedItemTap. It has no delay, groups by the article's
 * guid when present, and is always reported supported. Its id ignores screen, sourceId and
 * article, so taps are told apart only by section and link.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandRecommendedEntryTap implements TrackingCommand {
    @Nullable
    public final String screen;
    @Nullable
    public final String sourceId;
    @Nullable
    public final String section;
    @Nullable
    public final NativeArticle article;
    @NonNull
    public final PregnancyFeed.Entry entry;

    public TrackingCommandRecommendedEntryTap(@Nullable String screen,
                                              @Nullable String sourceId,
                                              @Nullable String section,
                                              @Nullable NativeArticle article,
                                              @NonNull PregnancyFeed.Entry entry) {
        this.screen = screen;
        this.sourceId = sourceId;
        this.section = section;
        this.article = article;
        this.entry = entry;
    }

    @Override
    public void execute(Context context, TrackingManager2 trackingManager2) {
        // All five fields are forwarded unchanged, including any nulls.
        trackingManager2.trackRecommendedItemTap(screen, sourceId, section, article, entry);
    }

    @Override
    public long getDelay() {
        return 0;
    }

    /**
     * Example: section "top" gives "top:7:<hash of link>". A null section gives "null:7:<hash>".
     * Two taps on the same link in the same section share an id even when they come from different
     * screens or sources.
     */
    @Override
    public String getId() {
        // {section}:{type}:{link hash}
        return section + ":" + getType() + ":" + ObjectsCompat.hash(entry.getLink());
    }

    @NonNull
    @Override
    public String getGroupId() {
        // Falls back to "tap", the group the other tap commands use, when no article is attached.
        return article != null ? article.getGuid() : "tap";
    }

    @Override
    public int getType() {
        // Type 7, one above the recommended view's 6.
        return 7;
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    @Override
    public boolean isSupported() {
        // Always true. Unlike the recommended view and the sublanding commands, neither the entry
        // nor the article is checked here.
        return true;
    }

    @NonNull
    @Override
    public String toString() {
        return "REC_TAP[" + getId() + "] - " + entry.getTitle();
    }
}
