/*
 * Row holder for a breast feeding entry. It shows the left and right durations, highlights the
 * side indicators from endSide, and uses the start time as the detail text. The indicator
 * drawables, the time format and a reusable StringBuilder are created once per holder. entry is
 * set before super.bind because getDetailText reads it.
 */
package app.feed.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.activity.Activity2;
import app.activity.BreastEntry;
import app.adapter2.OnRowClickListener;
import ads2.TextFormatter;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.text.SimpleDateFormat;

public final class RangeHolder extends BaseItemHolder {

    public final TextView startView;
    public final TextView endView;

    /**
     * Views that mark the selected side; their background switches between the two drawables
     * below.
     */
    public final View startIndicator;
    public final View endIndicator;

    public final Drawable selectedBackground;
    public final Drawable defaultBackground;

    public final SimpleDateFormat dateFormat;
    /**
     * Scratch buffer passed to TextFormatter.formatTime for both durations.
     */
    public final StringBuilder builder;

    public BreastEntry entry;

    public RangeHolder(View itemView, OnRowClickListener clickListener) {
        super(itemView, clickListener);
        this.builder = new StringBuilder();
        this.startView = itemView.findViewById(R.id.start_time);
        this.endView = itemView.findViewById(R.id.end_time);
        this.startIndicator = itemView.findViewById(R.id.left_selected);
        this.endIndicator = itemView.findViewById(R.id.right_selected);
        Context context = itemView.getContext();
        this.selectedBackground = CommonUtils.getDrawableCompat(context, R.drawable.ic_feeding_indicator_selected);
        this.defaultBackground = CommonUtils.getDrawableCompat(context, R.drawable.ic_feeding_indicator);
        this.dateFormat = TimeEventHolder.createTimeFormat(itemView.getContext());
    }

    @Override
    public final void bind(Activity2 item) {
        this.entry = (BreastEntry) item;
        super.bind(item);

        Resources res = itemView.getResources();


        // The start and end views show the left and right durations, not clock times.
        long startTime = entry.leftDuration;
        long endTime = entry.rightDuration;
        String start = TextFormatter.formatTime(startTime, builder);
        String end = TextFormatter.formatTime(endTime, builder);

        this.startView.setText(start);
        this.endView.setText(end);

        // reset to default first
        startIndicator.setBackground(defaultBackground);
        endIndicator.setBackground(defaultBackground);

        Drawable selected = selectedBackground;
        // A recycled holder keeps its old backgrounds, so both indicators are reset above. endSide
        // 1 marks the start indicator, 2 marks the end indicator and 3 marks both; any other value
        // leaves both at the default.
        switch (entry.endSide) {
            case 1:
                startIndicator.setBackground(selected);
                break;
            case 2:
                endIndicator.setBackground(selected);
                break;
            case 3:
                startIndicator.setBackground(selected);
                endIndicator.setBackground(selected);
        }
    }

    /**
     * Uses the same product color as the bottle row holder.
     */
    @Override
    public final int getBackgroundColor() {
        return R.color.Products;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.ic_notification_breast_48px;
    }

    @Override
    public final int getTitleRes() {
        return R.string.activity_breast_title;
    }

    @Override
    public final String getDetailText() {
        return dateFormat.format(entry.startTime);
    }
}
