/*
 * Base class for scroll-reach tracking commands tied to an optional article. It turns an integer
 * conception-method code into its tracking name once, in the constructor. The type (5), grouping
 * and support check are fixed here, and each instance reports a delay of 1000. Subclasses supply
 * only getId and execute, usually through the TrackingManager2 passed in.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.articles.NativeArticle;

public abstract class TrackingCommandTTCScrollReach implements TrackingCommand {
    @Nullable
    public final NativeArticle article;
    @Nullable
    public final String conceptionMethod;

    public TrackingCommandTTCScrollReach(@Nullable NativeArticle article, int conceptionMethod) {
        this.article = article;
        // An unknown code is stored as null, because getTTCMethodName has no mapping for it.
        this.conceptionMethod = TrackingManager2Helper.getTTCMethodName(conceptionMethod);
    }

    @Override
    public abstract void execute(Context context, TrackingManager2 manager);

    @Nullable
    public String getConceptionMethod() {
        return conceptionMethod;
    }

    @Override
    public long getDelay() {
        return 1000L;
    }

    @Override
    public String getGroupId() {
        // Commands with no article share the "scroll_reach" group, so they are grouped together
        // rather than per article guid.
        return article == null ? "scroll_reach" : article.getGuid();
    }

    @Override
    public abstract String getId();

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // With a null article, whether the command runs depends entirely on how
        // TrackingManager2.isTrackingAllowed treats null.
        return TrackingManager2.isTrackingAllowed(article);
    }

    @NonNull
    @Override
    public String toString() {
        return "ScrollReach[" + getGroupId() + ";" + getId() + "]";
    }
}
