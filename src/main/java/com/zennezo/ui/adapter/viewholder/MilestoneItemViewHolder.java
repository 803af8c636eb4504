package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

/**
 * One milestone of the milestones card. Its rows are list-article items like the common symptoms
 * card's, in the same entry layout, so it is that entry.
 */
public class MilestoneItemViewHolder extends CommonSymptomsEntryViewHolder {

    public MilestoneItemViewHolder(@NonNull View itemView,
                                   @Nullable WeekByWeekBuilder.Callback callback,
                                   @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
    }
}
