/*
 * Video entry holder that changes only bindIcon from EntryVideoItemViewHolder2. bindIcon loads a
 * small image into the icon view through DailyReadsTestUtil.loadSmallImage with the holder's image
 * loader, passing the nullable entry unchanged.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.adapter.DailyReadsTestUtil;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class GenericSmallVideoViewHolder extends EntryVideoItemViewHolder2 {

    public GenericSmallVideoViewHolder(@NonNull View itemView,
                                       @Nullable String kickCounterFlurryKey,
                                       @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, kickCounterFlurryKey, callback);
    }

    @Override
    public void bindIcon(@Nullable PregnancyFeed.Entry article) {
        DailyReadsTestUtil.loadSmallImage(article, getImageLoader(), getIconView());
    }
}
