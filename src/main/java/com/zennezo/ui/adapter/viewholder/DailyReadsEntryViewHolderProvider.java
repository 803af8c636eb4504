/*
 * Declares the factory methods that create Daily Reads row view holders, with one method for video
 * items and one for the other entries. Both methods receive the inflater and parent to build the
 * row from, an optional callback for the row's actions, and flags that say whether the row sits in
 * the left or the right column.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public interface DailyReadsEntryViewHolderProvider {
    /**
     * Used for video entries, while onCreateViewHolder covers the remaining entry kinds.
     */
    RecyclerView.ViewHolder onCreateVideoViewHolder(@NonNull LayoutInflater inflater,
                                                    @NonNull ViewGroup parent,
                                                    @Nullable WeekByWeekBuilder.Callback callback,
                                                    boolean isLeftColumn,
                                                    boolean isRightColumn);
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                               @NonNull ViewGroup parent,
                                               @Nullable WeekByWeekBuilder.Callback callback,
                                               boolean isLeftColumn,
                                               boolean isRightColumn);
}
