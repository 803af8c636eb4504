/*
 * Generic item card with an extra hours view for activities that have a duration. bindView stores
 * the DurationActivity, shows or hides the hours view from its duration, then lets the parent bind
 * the rest.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.DurationActivity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.zennezo.ui.feeding.FeedingUtils;
import com.qualalia.view.R;

public class FeedingGenericDurationItemCardViewHolder extends FeedingGenericItemCardViewHolder {
    @NonNull
    public final TextView hoursView;

    /**
     * One builder is handed to every formatDurationHoursMins call this holder makes.
     */
    public final StringBuilder durationBuilder = new StringBuilder();

    public DurationActivity durationActivity;

    public FeedingGenericDurationItemCardViewHolder(@NonNull View itemView, @Nullable BabyFeedingCardCallback callback) {
        super(itemView, callback);
        hoursView = itemView.findViewById(R.id.tracked_hours);
    }

    @Override
    public void bindView(@NonNull Activity activity) {
        // Throws ClassCastException for any other activity type. It must come first, because
        // setTimeValue reads this field.
        this.durationActivity = (DurationActivity) activity;
        setTimeValue(hoursView);
        super.bindView(activity);
    }

    public void setTimeValue(TextView view) {
        long amountTimeMs = durationActivity.getDurationMs();
        // A zero or negative duration hides the view with GONE, so it takes no space. Only a
        // positive duration is formatted and shown.
        if (amountTimeMs > 0) {
            CharSequence chs = FeedingUtils.formatDurationHoursMins(
                    itemView.getResources(),
                    durationBuilder,
                    amountTimeMs);
            view.setText(chs);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
