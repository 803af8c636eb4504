/*
 * Declares how an article adapter takes its video state: the count of supported videos, a status,
 * videos resolved by position, and carousel videos, all of which may be null.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.VideoStatus;
import com.zennezo.content.model.articles.NativeArticle;

import java.util.List;

public interface VideoAdapter {
    /**
     * Return the number of supported videos in {@link NativeArticle}.
     */
    int getSupportedArticleVideosCount(@NonNull NativeArticle article);

    void setVideoStatus(@Nullable VideoStatus videoStatus);
    /**
     * Gives the resolved video for one position, along with a flag that lets the survey be
     * skipped.
     */
    void setResolvedVideo(int position, @Nullable PregnancyFeed.VideoEntry video, boolean canSurveySkip);
    void setVideoCarouselVideos(@Nullable List<PregnancyFeed.VideoEntry> videos);
}
