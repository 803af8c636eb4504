/*
 * Records that an entry in a sublanding screen section was seen. execute hands screen, source id,
 * section, article and entry to trackSublandingItemView. It reports a 2000 ms delay and isDelayed
 * true. It groups by the article's guid, or by "view" without one, and requires both the entry and
 * the article to pass TrackingManager2.isTrackingAllowed.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;

public class TrackingCommandSublandingView implements TrackingCommand {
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

    public TrackingCommandSublandingView(@Nullable String screen,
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
        // All five fields are forwarded unchanged.
        trackingManager2.trackSublandingItemView(screen, sourceId, section, article, entry);
    }

    @Override
    public long getDelay() {
        // 2000 ms against 0 for the sublanding tap, matching isDelayed returning true.
        return 2000;
    }

    /**
     * Example: section "s" gives "s:4:<link hash>". This differs from the tap's "s:3:<link hash>"
     * only by type.
     */
    @Override
    public String getId() {
        // {section}:{type}:{link hash}
        return section + ":" + getType() + ":" + ObjectsCompat.hash(entry.getLink());
    }

    @NonNull
    @Override
    public String getGroupId() {
        // Views of entries under one article share its guid as group. Otherwise the "view" group
        // is used.
        return article != null ? article.getGuid() : "view";
    }

    @Override
    public int getType() {
        // Type 4 separates this id from the sublanding tap's type 3.
        return 4;
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // Both checks must pass. && stops at a failing entry, and a null article is handed to the
        // static check as is.
        return TrackingManager2.isTrackingAllowed(entry) &&
                TrackingManager2.isTrackingAllowed(article);
    }

    @NonNull
    @Override
    public String toString() {
        return "SUB_VIEW[" + getId() + "] - " + entry.getTitle();
    }
}
