/*
 * Describes a delayed feedback-prompt impression for one native article. When executed, it calls
 * TrackingManager2.trackFeedbackPromptImpression with the section, the screen and the article
 * guid, plus tracking data built from the article, screen and sub-source. It is supported only
 * when TrackingManager2 allows tracking for the article.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.fragment.BaseNativeArticleFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingCommandArticleFeedback implements TrackingCommand {

    public final @NotNull NativeArticle article;

    public final @Nullable String trackingScreen;
    public final @Nullable String trackingSection;
    public final @Nullable String trackingSubSource;

    public TrackingCommandArticleFeedback(
            @NotNull NativeArticle article,
            @Nullable String trackingScreen,
            @Nullable String trackingSection,
            @Nullable String trackingSubSource
    ) {
        this.article = article;
        this.trackingScreen = trackingScreen;
        this.trackingSection = trackingSection;
        this.trackingSubSource = trackingSubSource;
    }

    @Override
    public void execute(Context context, TrackingManager2 tm) {
        // The call takes section before screen, the reverse of the constructor's order.
        tm.trackFeedbackPromptImpression(
                trackingSection, trackingScreen, article.getGuid(),
                BaseNativeArticleFragment.buildTrackingDataForArticleFeedback(
                        article, trackingScreen, trackingSubSource));
    }

    @Override
    public String getId() {
        // The id joins the type with a hash of the article link, e.g. 12 followed by the link's
        // hash, so commands for the same link share an id whatever their screen or section.
        return getType() + ":" + ObjectsCompat.hash(article.getLink());
    }

    @Override
    public int getType() {
        return TYPE_ARTICLE_FEEDBACK_TAP;
    }

    @Override
    public String getGroupId() {
        // Groups by article guid rather than a shared group constant, so each article forms its
        // own group.
        return article.getGuid();
    }

    @Override
    public boolean isSupported() {
        return TrackingManager2.isTrackingAllowed(article);
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public long getDelay() {
        return TrackingCommand.IMPRESSION_DELAY;
    }

    @NonNull
    @Override
    public String toString() {
        return "VOTED_ARTICLE_FEEDBACK[" + getId()  + "] - " + article.getGuid();
    }
}
