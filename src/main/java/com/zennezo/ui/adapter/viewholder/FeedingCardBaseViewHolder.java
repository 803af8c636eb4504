/*
 * Abstract base for feeding activity cards. It finds the shared views, installs a card click
 * handler and picks the liquid unit once from the callback's measurement system. bindView stores
 * the activity, optionally toggles the notes icon, and fills the icon, icon background, label and
 * tracked-value text through hooks that subclasses supply. Because getTrackedValueText is called
 * from bindView, subclasses assign their typed activity field before calling super.bindView.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.feeding.SwipeViewHolder;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.ui.feeding.LiquidUnit;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public abstract class FeedingCardBaseViewHolder extends RecyclerView.ViewHolder
        implements SwipeViewHolder {

    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ImageView statusIcon;
    @NonNull
    public final TextView labelView;
    @NonNull
    public final TextView trackedValueView;

    @Nullable
    public final BabyFeedingCardCallback callback;

    /**
     * Resolved once in the constructor, so later changes to the measurement system do not reach
     * existing holders.
     */
    public final LiquidUnit liquidUnit;

    public Activity activity;
    /**
     * Off by default. While it is off, bindView never touches statusIcon visibility.
     */
    public boolean noteEnabled = false;

    public FeedingCardBaseViewHolder(@NonNull View itemView,
                                     @Nullable BabyFeedingCardCallback callback) {
        super(itemView);

        Context context = itemView.getContext();
        this.callback = callback;

        iconView = itemView.findViewById(R.id.image);
        statusIcon = itemView.findViewById(android.R.id.icon1);
        labelView = itemView.findViewById(R.id.label);
        trackedValueView = itemView.findViewById(R.id.tracked_value);

        // Used as the measurement system when there is no callback.
        String measurementSystem = "i";
        if (callback != null) {
            measurementSystem = callback.getMeasurementSystem();
            // The click handler is installed only when a callback exists. It reads the activity
            // field at click time, so it reports the latest bound activity and does nothing before
            // the first bind.
            itemView.setOnClickListener(v -> {
                if (activity != null) {
                    callback.onCardClicked(activity);
                }
            });
        }
        liquidUnit = FeedingUtils.getLiquidUnit(context, measurementSystem);
    }

    public void bindView(@NonNull Activity activity) {
        if (noteEnabled) {
            // INVISIBLE hides the icon without removing its space, so the layout does not shift
            // between cards with and without notes.
            statusIcon.setVisibility(TextUtils.isEmpty(activity.getNotes()) ?
                    View.INVISIBLE : View.VISIBLE);
        }
        // Stored before the hooks run, so a click after this bind reports this activity.
        this.activity = activity;
        Context context = itemView.getContext();
        iconView.setImageDrawable(UIUtils.getDrawable(context, getIconRes()));
        iconView.setBackgroundColor(UIUtils.getColor(context, getIconBackgroundRes()));
        onBindLabelText(labelView);
        trackedValueView.setText(getTrackedValueText());
    }

    @NonNull
    public final LiquidUnit getLiquidUnit() {
        return liquidUnit;
    }

    @ColorRes
    public abstract int getIconBackgroundRes();

    @DrawableRes
    public abstract int getIconRes();

    @StringRes
    public abstract int getLabelResId();

    /**
     * Overridable. By default it sets the label from getLabelResId.
     */
    public void onBindLabelText(@NonNull TextView labelView) {
        labelView.setText(getLabelResId());
    }

    @Nullable
    public abstract CharSequence getTrackedValueText();

    /**
     * Takes effect on the next bindView, not on views that are already bound.
     */
    public void setNoteEnabled(boolean noteEnabled) {
        this.noteEnabled = noteEnabled;
    }
}
