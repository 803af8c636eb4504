/*
 * Footer row of the Daily Reads list, holding a single "see more" action. Clicks on that action
 * are forwarded to the optional callback. setTopicSectionPosition stores a position in the action
 * view's tag, so whoever handles the callback can read it from the view it receives.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.qualalia.view.R;

public class DailyReadsFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Nullable
    public final WeekByWeekBuilder.Callback callback;
    public View actionView;

    public DailyReadsFooterViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView);
        this.callback = callback;
        this.actionView = itemView.findViewById(R.id.action);
        // The layout must contain R.id.action, because the lookup result is used here without a
        // null check.
        this.actionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.action) {
            if (callback != null) {
                // Passes actionView, which carries the position tag, instead of the clicked view.
                callback.onDailyReadsSeeMore(actionView);
            }
        }
    }

    public void setTopicSectionPosition(int position) {
        this.actionView.setTag(position);
    }
}
