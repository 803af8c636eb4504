/*
 * Card holder for a generic activity entry. bindView casts the activity to GenericActivity and
 * stores it before calling the base bind, so the overridden hooks below can read it if the base
 * class invokes them. The label shows the activity's own title, or a string chosen by activity
 * type when that title is empty. The icon is also chosen by type, and the tracked value is the
 * start time in a shared time format.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.GenericActivity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;

public class FeedingGenericItemCardViewHolder extends FeedingCardBaseViewHolder {
    /**
     * Built once per holder from the item's context and reused on every bind.
     */
    public final SimpleDateFormat timeFormat;
    public GenericActivity genericActivity;

    public FeedingGenericItemCardViewHolder(@NonNull View itemView,
                                            @Nullable BabyFeedingCardCallback callback) {
        super(itemView, callback);
        timeFormat = DiaperCardViewHolder.buildTimeFormater(itemView.getContext());
    }

    @Override
    public void bindView(@NonNull Activity activity) {
        // Assigned before super.bindView because the hooks below dereference genericActivity if
        // the base bind calls them. A non-GenericActivity argument throws ClassCastException here.
        genericActivity = ((GenericActivity) activity);
        super.bindView(activity);
    }

    @Override
    public void onBindLabelText(@NonNull TextView labelView) {
        String title = genericActivity.getTitle();
        // A null or empty title falls back to the type-based resource: an untitled activity of
        // type 7 shows feeding_generic_item_title_tummy_time.
        labelView.setText(TextUtils.isEmpty(title)
            ? labelView.getContext().getString(getTitleRes(genericActivity.getActivityType()))
            : title);
    }

    @StringRes
    public final int getTitleRes(int activityType) {
        // Types 5, 7, 8 and 6 each map to their own title resource, and any other type yields -1.
        switch (activityType) {
            case 5:
                return R.string.feeding_generic_item_title_sleep;
            case 7:
                return R.string.feeding_generic_item_title_tummy_time;
            case 8:
                return R.string.feeding_generic_item_title_food;
            case 6:
                return R.string.feeding_generic_item_title_custom;
            default:
                return -1;
        }
    }

    @Override
    @ColorRes
    public int getIconBackgroundRes() {
        return R.color.feeding_generic_item_icon_bg;
    }

    @Override
    @DrawableRes
    public int getIconRes() {
        // Uses the same type-to-case mapping as getTitleRes and returns -1 for unlisted types.
        final int type = genericActivity.getActivityType();
        switch (type) {
            case 5:
                return R.drawable.ic_sleep;
            case 7:
                return R.drawable.ic_tummy_time;
            case 8:
                return R.drawable.ic_food;
            case 6:
                return R.drawable.ic_feeding_custom_item;
            default:
                return -1;
        }
    }

    @Override
    public int getLabelResId() {
        // Throws on any call, because onBindLabelText sets this card's label instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public CharSequence getTrackedValueText() {
        // Formats the start date with the holder's time format, not with a date or duration.
        return timeFormat.format(genericActivity.getStartDate());
    }
}
