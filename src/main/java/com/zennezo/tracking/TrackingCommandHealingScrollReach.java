/*
 * Base for scroll-reach commands on the Healing feed. It fixes a 1000 ms delay, type 5, the screen
 * name, the grouping rule and the support check, and leaves execute and getId to subclasses. Its
 * subclasses pass getScreen() to the manager in execute and return a section-specific id.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public abstract class TrackingCommandHealingScrollReach implements TrackingCommand {
    @Nullable
    public final NativeArticle article;

    public TrackingCommandHealingScrollReach(@Nullable NativeArticle article) {
        this.article = article;
    }

    @Override
    abstract public void execute(Context context, TrackingManager2 manager);

    @Override
    public long getDelay() {
        return 1000;
    }

    @Override
    abstract public String getId();

    @Override
    public String getGroupId() {
        // Groups by the article's guid when an article is given. Otherwise it uses the shared key
        // "scroll_reach", so a null article is accepted.
        return article != null ? article.getGuid() : "scroll_reach";
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // The possibly null article goes straight to the static check.
        return TrackingManager2.isTrackingAllowed(article);
    }

    @Override
    public int getType() {
        return 5;
    }

    @NonNull
    @Override
    public String toString() {
        // Example: a group-feed command with a null article prints
        // "ScrollReach[scroll_reach;group_feed]".
        return "ScrollReach[" + getGroupId() + ";" + getId() + "]";
    }

    public String getScreen() {
        // Fixed screen name that every Healing scroll-reach subclass reports.
        return "Healing_feed";
    }
}
