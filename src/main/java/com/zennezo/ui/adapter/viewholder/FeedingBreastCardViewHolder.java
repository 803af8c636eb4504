/*
 * Breastfeeding card. It shows the left and right timer durations in minutes and highlights the
 * side or sides used last, and its tracked value is the start time. bindView stores the activity
 * before calling super, because the base class reads it through getTrackedValueText.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.BreastfeedingActivity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;

public class FeedingBreastCardViewHolder extends FeedingCardBaseViewHolder {
    @NonNull
    public final View leftBackground;
    @NonNull
    public final View rightBackground;
    @NonNull
    public final TextView leftValueView;
    @NonNull
    public final TextView rightValueView;
    @NonNull
    public final SimpleDateFormat timeFormat;

    /**
     * One builder is handed to every formatDurationMins call this holder makes.
     */
    @NonNull
    public final StringBuilder durationBuilder = new StringBuilder();
    /**
     * Both side drawables are loaded once in the constructor and reused on every bind.
     */
    @NonNull
    public Drawable highlightedBackground;
    @NonNull
    public Drawable defaultBackground;

    @Nullable
    public BreastfeedingActivity feedingActivity;

    public FeedingBreastCardViewHolder(@NonNull View itemView, @Nullable BabyFeedingCardCallback callback) {
        super(itemView, callback);

        leftValueView = itemView.findViewById(R.id.l_value);
        rightValueView = itemView.findViewById(R.id.r_value);
        leftBackground = itemView.findViewById(R.id.l_bg);
        rightBackground = itemView.findViewById(R.id.r_bg);

        Context context = itemView.getContext();
        highlightedBackground = UIUtils.getDrawable(context, R.drawable.feeding_selected_side_background);
        defaultBackground = UIUtils.getDrawable(context, R.drawable.feeding_default_side_background);

        timeFormat = DiaperCardViewHolder.buildTimeFormater(context);
    }

    @Override
    public void bindView(@NonNull Activity activity) {
        // Throws ClassCastException for any other activity type. It is set before super.bindView,
        // which calls getTrackedValueText.
        feedingActivity = (BreastfeedingActivity) activity;
        super.bindView(activity);

        Resources res = itemView.getResources();
        String leftDuration = FeedingUtils.formatDurationMins(
                res,
                durationBuilder,
                feedingActivity.getLeftTimerDurationMs());
        String rightDuration = FeedingUtils.formatDurationMins(
                res,
                durationBuilder,
                feedingActivity.getRightTimerDurationMs());

        // Bind current values.
        leftValueView.setText(leftDuration);
        rightValueView.setText(rightDuration);

        Drawable selectedSide = highlightedBackground;
        // Both sides are reset to the default background first, so a recycled holder drops the
        // previous binding's highlight. A lastSide value other than 1, 2 or 3 leaves both sides at
        // the default.
        leftBackground.setBackground(defaultBackground);
        rightBackground.setBackground(defaultBackground);
        // Highlight the side(s) used last: 1 - left, 2 - right, 3 - both.
        switch (feedingActivity.getLastSide()) {
            case 1: {
                leftBackground.setBackground(selectedSide);
                break;
            }
            case 2: {
                rightBackground.setBackground(selectedSide);
                break;
            }
            case 3: {
                leftBackground.setBackground(selectedSide);
                // For both sides, the one highlighted drawable instance is set on both views.
                rightBackground.setBackground(selectedSide);
                break;
            }
        }
    }

    @ColorRes
    @Override
    public int getIconBackgroundRes() {
        return R.color.feeding_feeding_icon_bg;
    }

    @DrawableRes
    @Override
    public int getIconRes() {
        return R.drawable.ic_baby_feeding_tracker_breastfeeding;
    }

    @StringRes
    @Override
    public int getLabelResId() {
        return R.string.feeding_item_label_breastfeeding;
    }

    @Override
    public CharSequence getTrackedValueText() {
        // The field is nullable, but it is always assigned in bindView before the base class calls
        // this.
        return timeFormat.format(feedingActivity.getStartDate());
    }
}
