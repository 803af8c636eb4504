package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import com.zennezo.R;

import ads2.TextFormatter;
import app.activity.Activity2;
import app.activity.DurationActivity;
import app.adapter2.OnRowClickListener;

public class TimestampViewHolder extends BaseEventViewHolder {

    public final TextView timeView;
    public final StringBuilder textBuilder = new StringBuilder();

    public TimestampViewHolder(View itemView, OnRowClickListener clickListener) {
        super(itemView, clickListener);
        timeView = (TextView) itemView.findViewById(R.id.duration);
    }

    /**
     * Works only for a DurationActivity; any other Activity2 fails the cast. A duration of zero or
     * less hides the time view so no empty or negative time is shown.
     */
    @Override
    public final void bind(Activity2 article) {
        long duration = ((DurationActivity) article).duration;
        if (duration > 0) {
            timeView.setText(TextFormatter.formatDuration(itemView.getResources(), textBuilder, duration));
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
        super.bind(article);
    }

    /**
     * The timeline's duration rows are sleeps (5) and tummy times (7): their icon is the tracker's
     * own for the kind (the loss-event icons of the base class are not theirs).
     */
    @Override
    public int getIconRes() {
        return item.getType() == 7 ? R.drawable.ic_widget_tummy_time : R.drawable.ic_widget_sleep;
    }

    /** An untitled duration row is labelled with its kind, as its entry screen names it. */
    @Override
    public int getLabelResIdForType(int type) {
        return type == 7 ? R.string.feeding_generic_item_title_tummy_time : R.string.feeding_generic_item_title_sleep;
    }
}
