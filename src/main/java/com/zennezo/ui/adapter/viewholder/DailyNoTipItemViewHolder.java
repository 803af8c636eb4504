/*
 * Binds a daily tip wrapper into a row with a title, a description and a formatted publish date.
 * The description's line limit depends on how many lines the title wraps to. That count is only
 * known after layout, so the title view posts a callback that then sizes and fills the
 * description. Rebinding is skipped when the same wrapper object is passed again.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.ui.fragment.registrations.newflow.FunctionUtil;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;

public class DailyNoTipItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView dayView;
    @Nullable
    public DailyTipEntryWrapper entry;
    public final SimpleDateFormat dayFormat;
    public final SimpleDateFormat monthFormat;

    public DailyNoTipItemViewHolder(@NonNull View itemView, @NonNull SimpleDateFormat dayFormat, @NonNull SimpleDateFormat monthFormat) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(android.R.id.text1);
        this.descriptionView = (TextView) itemView.findViewById(android.R.id.text2);
        this.dayView = (TextView) itemView.findViewById(R.id.tv_day);
        this.dayFormat = dayFormat;
        this.monthFormat = monthFormat;
    }

    public void bindView(@Nullable DailyTipEntryWrapper entry) {
        // Compared by identity, so rebinding the same object does nothing. A null entry is stored
        // but leaves the views showing the old content.
        if (this.entry != entry) {
            this.entry = entry;
            if (entry != null) {
                // The description is filled later, inside this callback, once the title's line
                // count is known.
                bindTitle(entry, lineCount ->updateDescriptionForLines(entry, lineCount));

                if (dayView!=null) {
                    // The date string receives the month first and then the day.
                    dayView.setText(dayView.getResources().getString(
                            R.string.daily_tip_description_screen_locked_date_fmt,
                            monthFormat.format(entry.getPublishDate()),
                            dayFormat.format(entry.getPublishDate())
                    ));
                }
            }
        }
    }

    /**
     * The boxed line count from the consumer is unboxed here for updateDescription.
     */
    private void updateDescriptionForLines(@NonNull DailyTipEntryWrapper entry, Integer lineCount) {

        updateDescription(entry, lineCount);
    }

    public final void updateDescription(@NonNull DailyTipEntryWrapper entry, int titleLines) {
        // For example, a title that wraps to 1 line leaves 3 lines for the description, and a
        // 2-line title leaves 2.
        if (descriptionView != null) {
            // title and description share four lines
            descriptionView.setMaxLines(4 - titleLines);
            descriptionView.setText(entry.getDescription());
        }
    }

    public final void bindTitle(@NonNull DailyTipEntryWrapper entry, final FunctionUtil.Consumer<Integer> lineCount) {
        if (titleView != null) {
            titleView.setText(entry.getTitle());
            // Posting defers the line count until the title has been laid out with its new text.
            // Read right away, the count could describe the old text or be 0.
            titleView.post(() -> notifyLineCount(lineCount));
        }
    }

    private void notifyLineCount(FunctionUtil.Consumer<Integer> consumer) {
        consumer.accept(titleView.getLineCount());
    }
}
