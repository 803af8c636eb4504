/*
 * Video variant of the feed entry holder. Like the non-video one, it stores a page URL at bind
 * time and uses it for tracking. It produces no tap command and reports taps directly through
 * TrackingManager2, with the screen and conception method name from the callback, or nulls when
 * there is no callback. The view command is a scroll-reach command built from the callback's
 * article, its conception type and the URL.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachTTCFeed;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class TTCFeedVideoItemViewHolder extends EntryItemViewHolder2 {
    public String pageUrl;

    public TTCFeedVideoItemViewHolder(@NonNull View itemView,
                                      @Nullable String keywordFilter,
                                      @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, keywordFilter, callback);
    }

    public void bindView(@Nullable PregnancyFeed.Entry entry, @NonNull String pageUrl) {
        // Set before the base bind, so tracking sees this row's URL.
        this.pageUrl = pageUrl;
        super.bindView(entry);
    }

    @Nullable
    @Override
    public TrackingCommand prepareTapTrackingCommand(
            @Nullable String pageName,
            @Nullable String section,
            @Nullable String moduleName,
            @NonNull PregnancyFeed.Entry entry) {
        return null;
    }

    @Nullable
    @Override
    public TrackingCommand prepareViewTrackingCommand(
            @Nullable String pageName,
            @Nullable String section,
            @Nullable String moduleName,
            @Nullable PregnancyFeed.Entry entry) {
        // The entry argument is not used. The command depends only on the callback's article, its
        // conception type and the stored URL.
        return new TrackingCommandScrollReachTTCFeed(
                mCallback.getNativeArticle(),
                mCallback.getConceptionType(),
                pageUrl);
    }

    @Override
    public void trackTap(@NonNull PregnancyFeed.Entry entry) {
        String screen = null;
        String conception = null;
        if (mCallback != null) {
            screen = mCallback.getScreen();
            int conceptionType = mCallback.getConceptionType();
            conception = TrackingManager2Helper.getTTCMethodName(conceptionType);
        }
        TrackingManager2.getInstance(itemView.getContext())
                .trackTTCFeedTap(entry, screen, pageUrl, conception);
    }
}
