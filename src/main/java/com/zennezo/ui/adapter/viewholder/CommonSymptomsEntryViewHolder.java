/*
 * Binds one list-article item into the base entry views and makes the whole row a click target
 * that asks the base class to toggle its description, with the expanded state read from the
 * description's line limit.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

/**
 * One symptom of the common symptoms card: icon, title and a description that a tap opens past
 * its three collapsed lines.
 */
public class CommonSymptomsEntryViewHolder extends BaseEntryViewHolder {

    public CommonSymptomsEntryViewHolder(@NonNull View itemView,
                                         @Nullable WeekByWeekBuilder.Callback callback,
                                         @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView, callback, lifecycleProvider);
        itemView.setOnClickListener(this);
    }

    public void bindItem(@NonNull PregnancyWeekSummary.ListArticle.Item item, int position) {
        bind(item.imageUrl, item.getTitle(), item.getDescription(), position);
    }

    @Override
    public void onClick(View v) {
        WeekByWeekBuilder.Callback callback = getCallback();
        // Without a callback a tap does nothing, and the entry keeps its state.
        if (callback != null) {
            onExpand(v, callback);
        }
    }

    @Override
    public boolean isExpanded() {
        // Expanded means no line limit; any finite maxLines, such as the collapsed three, reads as
        // collapsed.
        return descriptionView.getMaxLines() == Integer.MAX_VALUE;
    }
}
