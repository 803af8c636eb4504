/*
 * Binds a daily tip card with a personalized title and description, a label that reads "today's
 * tip" or "daily tip", and the publish day and month. After the title has been laid out, a posted
 * callback uses the title's line count and the layout type to choose how many description lines to
 * show and whether the read-more text or the chevron appears. Clicks go to onDailyTipClick for
 * daily-tip content and to onEntryClick for everything else. lookupContainer caches the
 * coordinator layout ancestor until recycle clears it.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.registrations.newflow.FunctionUtil;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;

public class DailyTipItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Recyclable, ContainerLookup  {

    /**
     * Standard date-format patterns: day of month without padding, and the abbreviated month name.
     */
    public static final String DAY = "d";
    public static final String MONTH = "MMM";
    /**
     * The title and description share this line budget.
     */
    public static final int MAX_ALLOWED_LINES = 4;
    @Nullable
    public final WeekByWeekBuilder.Callback callback;
    public final TextView titleView;
    public final TextView topTitleView;
    public final TextView descriptionView;
    public final TextView dayView;
    public final TextView monthView;
    public final TextView readMoreView;
    public final ImageView chevronView;
    public final ImageView iconView;
    /**
     * A value of 1 shows the read-more text and uses one fewer description line, 2 shows the
     * chevron, and any other value shows neither.
     */
    public final int layoutType;
    @Nullable
    public DailyTipEntryWrapper entry;
    public View container;
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat monthFormat;
    /**
     * Compared for exact equality with the publish date in getDateLabel.
     */
    public long today;

    public DailyTipItemViewHolder(@NonNull View itemView,
                                  @Nullable WeekByWeekBuilder.Callback callback,
                                  int layoutType, @NonNull SimpleDateFormat dayFormat, @NonNull SimpleDateFormat monthFormat) {
        super(itemView);
        this.callback = callback;
        this.layoutType = layoutType;
        itemView.setOnClickListener(this);
        this.iconView = (ImageView) itemView.findViewById(android.R.id.icon);
        this.titleView = (TextView) itemView.findViewById(android.R.id.text1);
        this.topTitleView = (TextView) itemView.findViewById(R.id.tv_top_title);
        this.descriptionView = (TextView) itemView.findViewById(android.R.id.text2);
        this.dayView = (TextView) itemView.findViewById(R.id.tv_day);
        this.monthView = (TextView) itemView.findViewById(R.id.tv_month);
        this.readMoreView = (TextView) itemView.findViewById(R.id.tv_read_more_daily_tip);
        this.chevronView = (ImageView) itemView.findViewById(R.id.imgv_daily_tip_shevron);
        this.dayFormat = dayFormat;
        this.monthFormat = monthFormat;
    }

    private void updateEntry(@NonNull DailyTipEntryWrapper entry, Integer lineCount) {
            // The line limit is applied before the text is set, so the description is laid out
            // with the final limit.
            applyLayoutLines(lineCount);
            bindDescription(entry);

    }

    public void bindView(@NonNull DailyTipEntryWrapper entry, long today) {
        // A new day value also triggers a rebind, so the same entry can switch between the
        // "today's tip" and "daily tip" labels.
        if (this.entry != entry || this.today != today) {
            this.entry = entry;
            this.today = today;
            bindEntry(entry, lineCount -> updateEntry(entry, lineCount));
        }
    }

    public final void applyLayoutLines(Integer lineCount) {
        // For example, a 2-line title leaves 2 lines. Layout type 1 then gives the description 1
        // line plus the read-more text, and type 2 gives it 2 lines plus the chevron.
        int maxAllowedLines = MAX_ALLOWED_LINES - lineCount;
        switch (this.layoutType) {
            case 1: {
                this.descriptionView.setMaxLines(maxAllowedLines - 1);
                this.readMoreView.setVisibility(View.VISIBLE);
                this.chevronView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                this.descriptionView.setMaxLines(maxAllowedLines);
                this.readMoreView.setVisibility(View.GONE);
                this.chevronView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                this.descriptionView.setMaxLines(maxAllowedLines);
                this.readMoreView.setVisibility(View.GONE);
                this.chevronView.setVisibility(View.GONE);
                break;
            }
        }
    }

    public final void bindDescription(@NonNull DailyTipEntryWrapper entry) {
        if (this.descriptionView != null) {
            this.descriptionView.setText(entry.getPersonalizedDescription());
        }
    }

    public final void bindEntry(@NonNull DailyTipEntryWrapper entry, FunctionUtil.Consumer<Integer> lineCount) {

        if (this.titleView != null) {
            this.titleView.setText(entry.getPersonalizedTitle());
            // Posted so that getLineCount runs after the title has been laid out with its new
            // text.
            this.titleView.post(() -> notifyLineCount(lineCount));
        }

        if (this.topTitleView != null) {
            this.topTitleView.setText(getDateLabel(entry.getPublishDate(),itemView.getContext()));
        }

        if (this.dayView != null) {
            dayView.setText(dayFormat.format(entry.getPublishDate()));
        }
        if (this.monthView != null) {
            monthView.setText(monthFormat.format(entry.getPublishDate()));
        }
    }

    @NonNull
    public final String getDateLabel(long publishDate, @NonNull Context context) {
        // Only an exact match with the stored day value counts as today. Any other value gives the
        // generic label.
        if (publishDate == today) {
            return context.getString(R.string.todays_tip);
        }
        return context.getString(R.string.daily_tip);
    }

    @Override
    public View lookupContainer(View v) {
        // The ancestor search runs once and its result is reused until recycle resets it.
        if (this.container == null) {
            this.container = UIUtils.findParentWithId(v, R.id.coordinator_layout);
        }
        return this.container;
    }

    @Override
    public void onClick(View v) {

        if (this.callback != null && this.entry != null) {
            // Daily-tip content has its own callback, and every other content type falls back to
            // the generic entry click.
            if (this.entry.getContentType() == ContentType.DAILY_TIP) {
                this.callback.onDailyTipClick(v, this.entry);
            } else {
                this.callback.onEntryClick(v, this.entry);
            }
        }
    }

    private void notifyLineCount(FunctionUtil.Consumer<Integer> consumer) {
        consumer.accept(titleView.getLineCount());
    }

    @Override
    public void recycle() {
        // Clearing the cache makes a reused holder find its container again the next time it is
        // attached under a different parent.
        this.container = null;
    }
}
