/*
 * Timeline row for a duration entry, showing a fixed sleep icon, color and label, with a start and
 * end time range as its detail text.
 */
package app.feed.ui;

import android.view.View;

import app.activity.DurationActivity;
import app.adapter2.OnRowClickListener;

import com.zennezo.R;

import java.text.SimpleDateFormat;

public final class DateRangeViewHolder extends TimestampViewHolder {

    public final SimpleDateFormat dateFormat2;

    public DateRangeViewHolder(View itemView, OnRowClickListener listener) {
        super(itemView, listener);
        dateFormat2 = TimeEventHolder.createTimeFormat(itemView.getContext());
    }

    @Override
    public int getIconRes() {
        return R.drawable.bg_tracker_icon_sleep_or_bookmark_12dp;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.readyToDeliverColor;
    }

    @Override
    public int getLabelResIdForType(int type) {
        // Every type maps to the same label.
        return R.string.time_sleep;
    }

    @Override
    public String getDetailText() {
        // this.item must be a DurationActivity or the cast throws ClassCastException.
        DurationActivity item = (DurationActivity) this.item;
        long d = item.duration;
        // Example: a duration of eight hours prints the formatted start and the formatted start
        // plus eight hours joined by " - "; a duration of zero or below prints the start alone.
        boolean hasEnd = d > 0;
        return hasEnd ?
                dateFormat2.format(item.startTime) + " - " + dateFormat2.format(item.startTime + d) :
                dateFormat2.format(item.startTime);
    }
}
