/*
 * Feed entry holder that loads a large image into the icon view supplied by EntryItemViewHolder2,
 * through DailyReadsTestUtil.loadLargeImage; bindIcon and loadImage both take this same path.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.adapter.DailyReadsTestUtil;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class GenericLargeImageViewHolder extends EntryItemViewHolder2 {

    public GenericLargeImageViewHolder(@NonNull View itemView,
                                       @Nullable String kickCounterFlurryKey,
                                       @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, kickCounterFlurryKey, callback);
    }

    @Override
    public void bindIcon(@Nullable PregnancyFeed.Entry article) {
        loadImage(article);
    }

    /**
     * Receives the same entry bindIcon passes, which may be null.
     */
    @Override
    public void loadImage(PregnancyFeed.Entry article) {
        DailyReadsTestUtil.loadLargeImage(article, getIconView());
    }
}
