/*
 * Entry row for recommended reading that keeps the native article it belongs to and adds that
 * article to the view and tap tracking commands the base holder asks for. bindView stores the
 * article before the base bind, so commands built from then on carry the current article.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandRecommendedEntryTap;
import com.zennezo.tracking.TrackingCommandRecommendedEntryView;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class RecommendedReadingItemViewHolder extends EntryItemViewHolder2 {

    /**
     * Null until bindView runs and may stay null; it is passed to both tracking commands as is.
     */
    @Nullable public NativeArticle article;

    public RecommendedReadingItemViewHolder(@NonNull View itemView,
                                            @Nullable String sub,
                                            @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, sub, callback);
    }

    public void bindView(@Nullable NativeArticle article, @Nullable PregnancyFeed.Entry entry) {
        this.article = article;
        super.bindView(entry);
    }

    @Nullable
    @Override
    public TrackingCommand prepareViewTrackingCommand(@Nullable String section,
                                                      @Nullable String subSection,
                                                      @Nullable String viewName,
                                                      @Nullable PregnancyFeed.Entry entry) {
        // A null entry produces no view command; a null article still produces one.
        return entry == null ? null :
                new TrackingCommandRecommendedEntryView(section, subSection, viewName, article, entry);
    }

    @Nullable
    @Override
    public TrackingCommand prepareTapTrackingCommand(@Nullable String section,
                                                     @Nullable String subSection,
                                                     @Nullable String viewName,
                                                     @NonNull PregnancyFeed.Entry entry) {
        // Builds a command on every tap; the entry is non-null by contract, and the article may be
        // null.
        return new TrackingCommandRecommendedEntryTap(section, subSection, viewName, article, entry);
    }
}
